/*
 * Holds one scheduled dose: hour, minute, a double mnozstvo and an id. getCas turns the hour and
 * minute into a Date on the current day. The JSON methods read and write hour, minute and mnozstvo
 * but never the id, so a round trip leaves id unchanged.
 */
package sk.daltenex.liekovka.Models;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CasPodania
{
    private int hodina;
    public int getHodina()
    {
        return hodina;
    }

    public void setHodina(int hodina)
    {
        this.hodina = hodina;
    }

    private int minuta;
    public int getMinuta()
    {
        return minuta;
    }

    public void setMinuta(int minuta)
    {
        this.minuta = minuta;
    }

    private double mnozstvo;
    public double getMnozstvo()
    {
        return mnozstvo;
    }

    public void setMnozstvo(double mnozstvo)
    {
        this.mnozstvo = mnozstvo;
    }

    /**
     * Starts at -1 and changes only through setId.
     */
    private long id = -1;
    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public Date getCas()
    {
        // Calendar.getInstance starts from the current date and time, so only the time of day is
        // replaced. For example, hodina 8 and minuta 30 give today at 08:30:00.000.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, getHodina());
        cal.set(Calendar.MINUTE, getMinuta());
        // Clearing seconds and milliseconds makes two calls on the same day return equal Dates.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public void loadFromJSON(String json)
    {
        try
        {
            // If the text is malformed or a key is missing, the stack trace is printed and no
            // exception escapes. Fields set before the failing key keep their new values, and
            // later ones keep their old values.
            JSONObject jsonObj = new JSONObject(json);
            setHodina(jsonObj.getInt("hodina"));
            setMinuta(jsonObj.getInt("minuta"));
            setMnozstvo(jsonObj.getDouble("mnozstvo"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public String serializeToJSON()
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("hodina", getHodina());
            jsonObj.put("minuta", getMinuta());
            jsonObj.put("mnozstvo", getMnozstvo());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

}
