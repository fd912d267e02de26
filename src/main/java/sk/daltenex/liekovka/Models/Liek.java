/*
 * Plain holder for one medicine record, where each field has its own getter and setter and nothing
 * is checked or derived. A null name or date, a stop before start, or a frequency of zero all pass
 * through unchanged to whoever stores or schedules the record.
 */
package sk.daltenex.liekovka.Models;

import java.util.ArrayList;
import java.util.Date;

import sk.daltenex.liekovka.Enums;

/**
 * One medicine: its name, the course from start to stop, every how many days it is given, its dose
 * times, the meal relation, the form and a note. A new Liek has id 0 and no times.
 */
public class Liek
{
    private long id;
    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    private String name;
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    private Date start;
    public Date getStart()
    {
        return start;
    }

    public void setStart(Date start)
    {
        this.start = start;
    }

    /**
     * Held as given; the tests expect Alarm.getNextTime to return 0 once this date has passed.
     */
    private Date stop;
    public Date getStop()
    {
        return stop;
    }

    public void setStop(Date stop)
    {
        this.stop = stop;
    }

    /**
     * getTimes returns this list itself, not a copy, so a caller that changes it changes the
     * medicine. addCasPodania appends, so the list keeps the order in which times were added.
     */
    private ArrayList<CasPodania> times = new ArrayList<CasPodania>();
    public ArrayList<CasPodania> getTimes()
    {
        return times;
    }

    public void addCasPodania(CasPodania cas)
    {
        times.add(cas);
    }

    private int frequency;
    public int getFrequency()
    {
        return frequency;
    }

    public void setFrequency(int frequency)
    {
        this.frequency = frequency;
    }

    private Enums.ePodavanie podavanie;
    public Enums.ePodavanie getPodavanie()
    {
        return podavanie;
    }

    public void setPodavanie(Enums.ePodavanie podavanie)
    {
        this.podavanie = podavanie;
    }

    private String poznamka;
    public String getPoznamka()
    {
        return poznamka;
    }

    public void setPoznamka(String poznamka)
    {
        this.poznamka = poznamka;
    }

    private Enums.eTypLieku typLieku;
    public Enums.eTypLieku getTypLieku()
    {
        return typLieku;
    }

    public void setTypLieku(Enums.eTypLieku typLieku)
    {
        this.typLieku = typLieku;
    }
}
