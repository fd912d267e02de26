package sk.daltenex.liekovka.Alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sk.daltenex.liekovka.Data.LiekDataSource;
import sk.daltenex.liekovka.Enums;
import sk.daltenex.liekovka.Models.CasPodania;
import sk.daltenex.liekovka.Models.Liek;

/**
 * Trieda sluzi na nastavenie notifikacnych alarmov o podani tabletky / davky
 */

public class Alarm {
    private Context context;
    /**
     * Process-wide map from medicine id to the activity postponing its dose. Entries stay until
     * clearAutomaticDelayed removes them.
     */
    private static Map<Long, Activity> runningActivities = new HashMap<Long, Activity>();


    /**
     * Statiocka funkcia, kedy je pomociu nej zistene, ci pre liek s daym id sme za jeho podanie oneskorili
     * @param liekId id lieku
     * @return true/false
     */
    public static boolean isAutomaticDelayedActivity(Long liekId) {
        return runningActivities.containsKey(liekId);
    }

    /**
     * Funkcia vrati aktivitu
     * @param liekId id lieku
     * @return aktivita resp NULL
     */
    public static Activity getAutomaticDelayedActivity(Long liekId) {
        return (isAutomaticDelayedActivity(liekId) ? runningActivities.get(liekId) : null);
    }

    /**
     * Staticka funkcia sluzi na deklaraciu aktivity do polu neskorenych aktivit
     * @param liekId id lieku
     * @param activity activity
     */
    public static void delayedAutomatically(Long liekId, Activity activity) {
        // The first activity registered for an id is kept; later calls do not replace it.
        if ( ! isAutomaticDelayedActivity(liekId) ) {
            runningActivities.put(liekId, activity);
        }
    }

    /**
     * Funkcia sluzi na odstranenie lieku zo zoznamu oneskorenych
     * @param liekId id lieku
     */
    public static void clearAutomaticDelayed(Long liekId) {
        if (isAutomaticDelayedActivity(liekId)) {
            runningActivities.remove(liekId);
        }
    }

    /**
     * Funkcnstruktor
     * @param context
     */
    public Alarm(Context context)
    {
        this.context = context;
    }


    /**
     * Funkcia sluzi na nastavenie odlozenej notifikacie
     * @param liek liek
     * @param originalTime pociatocny cas, ked sme s notifikaciou zacali
     * @param cas cas podania
     * @param close zatvorit aktivitu a otvorit novu
     *
     */
    public void setNeskorNotification(Liek liek, long originalTime, CasPodania cas, boolean close)
    {
        // Stays 0 for eOdlozenie.none, so no snooze alarm is set.
        long nextTime = 0;

        SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        Enums.eOdlozenie odlozenie = Enums.eOdlozenie.min5;

        // Falls back to 5 minutes when nothing is stored; a stored name that is not an eOdlozenie
        // constant makes valueOf throw.
        if (settings.getString("odlozenie", "").length() > 0) {
            odlozenie = Enums.eOdlozenie.valueOf(settings.getString("odlozenie", ""));
        }

        switch ( odlozenie ) {
            case min5:
                // 60000 ms is one minute, so min5 fires 300000 ms after now.
                nextTime = System.currentTimeMillis() + 60000 * 5;
                break;
            case min20:
                nextTime = System.currentTimeMillis() + 60000 * 20;
                break;

            case min60:
                nextTime = System.currentTimeMillis() + 60000 * 60;
                break;

        }
        if (nextTime > 0) {
            // originalTime, not nextTime, is passed as timeToLog, so repeated postponements keep
            // the original dose time and the request code stays tied to it.
            setAlarm(liek.getName(), nextTime, originalTime, cas.getId(), cas.getMnozstvo() + " " + Enums.sklonujTypLieku(context, liek.getTypLieku(), cas.getMnozstvo()) + " | " + Enums.getEnumDescription(context, liek.getPodavanie()), liek.getId(), true, close);
        }
    }

    /**
     * Funkcia sluzi na nastavenie nativity pre aktualny liek, pre aktualny cas
     * @param liek liek
     */
    public void setNotification(Liek liek)
    {
        CasPodania cas = new CasPodania();
        long nextTime = getNextTime(liek, cas);
        if ( nextTime > 0 ) {
            // needOpen is true here, so the request code gets the +1 offset.
            setAlarm(liek.getName(), nextTime,nextTime, cas.getId(), cas.getMnozstvo() + " " + Enums.sklonujTypLieku(context, liek.getTypLieku(), cas.getMnozstvo()) + " | " + Enums.getEnumDescription(context, liek.getPodavanie()), liek.getId(), false, true);
        }
    }

    /**
     * Funkcia vymaze vsetky notifikacie
     */
    public void dropAllNotifications()
    {
        LiekDataSource dataSource = new LiekDataSource(context);
        dataSource.open();
        ArrayList<Liek> lieky = dataSource.getAllLieky();
        for(int i = 0; i < lieky.size(); i++) {
            dropNotification(lieky.get(i));
        }
        dataSource.close();
    }

    /**
     * Funkcia nastavi vsetky dalsie alarmy pre zoznam liekov
     */
    public void setAllAlarms()
    {
        LiekDataSource dataSource = new LiekDataSource(context);
        dataSource.open();
        ArrayList<Liek> lieky = dataSource.getAllLieky();
        for(int i = 0; i < lieky.size(); i++) {
            setNotification(lieky.get(i));
        }
        dataSource.close();
    }

    /**
     * Funkcia sluzi na vymazanie notifikacie o podani pri redigovani lieku
     * @param liek liek
     */
    public void dropNotification(Liek liek)
    {
        long nextTime = getNextTime(liek, new CasPodania());
        if ( nextTime > 0 ) {
            // setNotification sets the alarm with needOpen, so its request code has the +1 offset.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), getHandlerByTime(nextTime) + 1, new Intent(context, NotificationReceiver.class).setData(Uri.parse("liek:" + liek.getId())), 0);
            AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pendingIntent);
        }
    }


    /**
     * Funkcia sluzi na nastavenie alarmu pre najblizsi cas
     */
    private void setAlarm(String nazovLieku, long time, long timeToLog, long casId, String davka, long id, boolean isNeskor, boolean needOpen)
    {
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The medicine's id in the data keeps alarms of two medicines at one time apart.
        Intent intent = new Intent(context, NotificationReceiver.class).setData(Uri.parse("liek:" + id));
        intent.putExtra("timePodania", timeToLog);
        intent.putExtra("id", id);
        intent.putExtra("name", nazovLieku);
        intent.putExtra("davka", davka);
        intent.putExtra("cas_id", casId);
        intent.putExtra("jeToNeskor", isNeskor);
        intent.putExtra("needOpen", needOpen);


        // The request code comes from timeToLog, plus 1 when needOpen is set. An alarm set with an
        // equal PendingIntent replaces the earlier one in AlarmManager, with these extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), getHandlerByTime(timeToLog) + (needOpen ? 1 : 0), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarm.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * Funkcia sluzi na ziskanie hashu udavajuceho cas
     * @param time cas
     * @return hodnota timu
     */
    private int getHandlerByTime(long time)
    {
        String timeString = "" + time;
        // Keeps six digits: drops the last digit and takes the six before it. For example,
        // 123456789 gives 345678. The time needs at least seven digits or substring throws, and
        // times that differ only in other digits give the same code.
        return Integer.parseInt(timeString.substring(timeString.length() - 7, timeString.length() -1));
    }

    /**
     * Funkcia sluzi na zistenie casu nasledujuceho podania lieku
     * @param liek liek
     * @param cas cas
     * @return nalezeny cas
     */
    public long getNextTime(Liek liek, CasPodania cas)
    {

        // Returns 0 when the medicine has no times or its last dose on the stop day has passed.
        // Before the first dose on the start day, that dose is returned; otherwise the next
        // matching time. cas is filled with the chosen time.
        long timeLastDavka = getTimeLastDavka(liek);
        long ret = 0;
        if ( timeLastDavka > System.currentTimeMillis() ) {
            // getTimeFirstDavka reads getTimes().get(0); it is reached only after getTimeLastDavka
            // found a non-empty list.
            if ( getTimeFirstDavka(liek) > System.currentTimeMillis() ) {
                ret = getTimeFirstDavka(liek);
                cas.setHodina(liek.getTimes().get(0).getHodina());
                cas.setMinuta(liek.getTimes().get(0).getMinuta());
                cas.setMnozstvo(liek.getTimes().get(0).getMnozstvo());
                cas.setId(liek.getTimes().get(0).getId());
            } else {
                if ( cas != null) {
                    ret = getTimeOfDavka(liek, cas);
                }
            }
        }
        return ret;
    }


    /**
     * Static function which returns the number of days between two dates
     * @param startDate
     * @param endDate
     * @return
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        // Counts single-day steps until the date is no longer before endDate, so the result is 0
        // when start is not before end. The clone leaves the caller's calendar unchanged.
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;
        while (date.before(endDate)) {
            date.add(Calendar.DAY_OF_YEAR, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    /**
     * Funkcia sluzi na vratenie casu najblizsej davky podla frekvencie dni
     * @param liek liek
     * @param casPodania cas podania
     * @return najbizzi cas v milisekundach
     */
    private long getTimeOfDavka(Liek liek, CasPodania casPodania)
    {
       Calendar denDavky = Calendar.getInstance();
       if ( liek.getFrequency() > 1) {
           Calendar startDay = Calendar.getInstance();
           startDay.setTime(liek.getStart());

           Calendar today = Calendar.getInstance();
           // Whole calendar days since the start day: the start is taken at now's time of day, and
           // rounding absorbs a daylight saving hour. With frequency 3, 4 days after start gives
           // 4 % 3 = 1, so the dose day is 2 days ahead. 3 days after start gives remainder 0 and 3
           // days, which is reset to today.
           startDay.set(Calendar.HOUR_OF_DAY, today.get(Calendar.HOUR_OF_DAY));
           startDay.set(Calendar.MINUTE, today.get(Calendar.MINUTE));
           startDay.set(Calendar.SECOND, today.get(Calendar.SECOND));
           startDay.set(Calendar.MILLISECOND, today.get(Calendar.MILLISECOND));
           long diffDays = Math.round((today.getTimeInMillis() - startDay.getTimeInMillis()) / 86400000f);
           long dniDoDavky = liek.getFrequency() - (diffDays % liek.getFrequency());
           if ( dniDoDavky == liek.getFrequency() ) {
               dniDoDavky = 0;
           }
           denDavky.setTimeInMillis(Calendar.getInstance().getTimeInMillis() + (86400000 * dniDoDavky));
       }
       CasPodania cas = getCasPodaniaInThatDay(liek, denDavky.getTime());
        if ( cas == null ) {
            // v dany den uz ziadna davka nie je, posun na dalsi den podania
            denDavky.setTimeInMillis(denDavky.getTimeInMillis() + (86400000L * liek.getFrequency()));
            // If that day has no time either, the method returns 0.
            cas = getCasPodaniaInThatDay(liek, denDavky.getTime());
        }
        long ret = 0;
        if ( cas != null ) {
            casPodania.setHodina(cas.getHodina());
            casPodania.setMinuta(cas.getMinuta());
            casPodania.setMnozstvo(cas.getMnozstvo());
            casPodania.setId(cas.getId());
            denDavky.set(Calendar.HOUR_OF_DAY, cas.getHodina());
            denDavky.set(Calendar.MINUTE, cas.getMinuta());
            denDavky.set(Calendar.SECOND, 0);
            // Without this the time keeps now's milliseconds, and dropNotification's request code
            // (taken from the time's digits) would not match the one setNotification used.
            denDavky.set(Calendar.MILLISECOND, 0);
            ret = denDavky.getTimeInMillis();
        }


        return ret;
    }

    /**
     * Funkcia sluzi na vratenie najblixzeho casu podania pre dany den
     * @param liek liek
     * @param datum datum
     * @return cas podania
     */
    private CasPodania getCasPodaniaInThatDay(Liek liek, Date datum)
    {
        CasPodania ret = null;
        for(int i = 0; i < liek.getTimes().size(); i++) {
            Calendar calTime = Calendar.getInstance();
            calTime.setTime(datum);
            calTime.set(Calendar.HOUR_OF_DAY, liek.getTimes().get(i).getHodina());
            calTime.set(Calendar.MINUTE, liek.getTimes().get(i).getMinuta());
            calTime.set(Calendar.SECOND, 0);
            if ( calTime.getTimeInMillis() > System.currentTimeMillis() ) {
                ret = liek.getTimes().get(i);
                break;
            }
        }
        return ret;
    }

    /**
     * Funkcia vrati cas poslednej davky v poslednom dni uzivania, resp. 0 ak liek nema casy podania
     * @param liek liek
     * @return cas v milisekundach
     */
    private long getTimeLastDavka(Liek liek)
    {
        long ret = 0;
        if ( liek.getTimes().size() > 0 ) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(liek.getStop());
            // The last entry is taken as the day's final dose, and getCasPodaniaInThatDay returns
            // the first entry still ahead, so the times are expected in ascending order.
            cal.set(Calendar.HOUR_OF_DAY, liek.getTimes().get(liek.getTimes().size() - 1).getHodina());
            cal.set(Calendar.MINUTE, liek.getTimes().get(liek.getTimes().size() - 1).getMinuta());
            cal.set(Calendar.SECOND, 0);
            ret = cal.getTimeInMillis();
        }
        return ret;
    }

    /**
     * Funkcia vrati cas prvej davky v prvom dni uzivania
     * @param liek liek
     * @return cas v milisekundach
     */
    private long getTimeFirstDavka(Liek liek)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(liek.getStart());
        cal.set(Calendar.HOUR_OF_DAY, liek.getTimes().get(0).getHodina());
        cal.set(Calendar.MINUTE, liek.getTimes().get(0).getMinuta());
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis();
    }
}
