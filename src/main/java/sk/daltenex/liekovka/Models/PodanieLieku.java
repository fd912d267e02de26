/*
 * A mutable record with a boolean podane, two Dates, its own id and the id of a Liek in idLiek.
 * Each setter assigns the reference it is given, null included, without checks or copying.
 */
package sk.daltenex.liekovka.Models;

import java.util.Date;

public class PodanieLieku
{

    private boolean podane;
    public boolean isPodane() {
        return podane;
    }

    public void setPodane(boolean podane) {
        this.podane = podane;
    }

    private Date casPodania;
    public Date getCasPodania() {
        return casPodania;
    }

    public void setCasPodania(Date casPodania) {
        this.casPodania = casPodania;
    }

    private Date realnyCasPodania;
    public Date getRealnyCasPodania() {
        return realnyCasPodania;
    }

    public void setRealnyCasPodania(Date realnyCasPodania) {
        this.realnyCasPodania = realnyCasPodania;
    }

    private long id;
    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    private long idLiek;
    public long getIdLiek()
    {
        return idLiek;
    }

    public void setIdLiek(long idLiek)
    {
        this.idLiek = idLiek;
    }
}
