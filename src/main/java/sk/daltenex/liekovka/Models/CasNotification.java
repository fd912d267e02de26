/*
 * Pairs a CasPodania with a Liek and a long time value; all three are set only in the constructor
 * and then read through getters.
 */
package sk.daltenex.liekovka.Models;

public class CasNotification
{
    private CasPodania casPodania;
    private Liek liek;
    private long time;
    public CasNotification(CasPodania casPodania, Liek liek, long time)
    {
        this.casPodania = casPodania;
        this.liek = liek;
        this.time = time;
    }
    public CasPodania getCasPodania()
    {
        return casPodania;
    }
    public Liek getLiek()
    {
        return liek;
    }
    public long getTime()
    {
        return time;
    }
}
