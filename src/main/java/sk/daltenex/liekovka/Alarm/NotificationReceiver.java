/*
 * Handles the alarm broadcasts that Alarm schedules. It loads the medicine named by the "id" extra
 * and skips it if it already rang within the last minute. A regular alarm first schedules the next
 * dose through Alarm.setNotification. A snooze alarm for a medicine with an activity registered in
 * Alarm's static map makes that activity ring again at once. Otherwise it starts a
 * NotificationActivity with the alarm's extras. A snooze alarm without needOpen and with no
 * registered activity is dropped.
 */
package sk.daltenex.liekovka.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import sk.daltenex.liekovka.Activities.NotificationActivity;
import sk.daltenex.liekovka.Data.LiekDataSource;
import sk.daltenex.liekovka.Models.Liek;

/**
 * Receiver zachyti prijatie informacie a spusti notifikacnu aktivitu vo formatry dialogu
 */
public class NotificationReceiver extends BroadcastReceiver
{
    /**
     * Maps a medicine id to the time it last rang. It is an instance field, not static, so only
     * repeats reaching the same receiver object are blocked.
     */
    private HashMap<Long, Long> zvonenie = new HashMap<Long, Long>();

    /**
     * Event, pry spusteni receivera
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Long id = intent.getLongExtra("id", 0);
        // 0 is the getLongExtra default, so an intent without an id extra does nothing.
        if ( id > 0 ) {
            LiekDataSource dataSource = new LiekDataSource(context);
            dataSource.open();
            Liek liek = dataSource.getLiekById(id);
            dataSource.close();
            // liek existuje, zvonit
            if ( liek.getId() > 0 && canZazvon(liek.getId()) ) {
                // ak je to neskorsi clovek ... cez toto cukanie sa to deje
                if ( !intent.getBooleanExtra("jeToNeskor", false) || Alarm.isAutomaticDelayedActivity(liek.getId()) == true || intent.getBooleanExtra("needOpen", false) == true) {
                    // nastavit novy alarm
                    if ( intent.getBooleanExtra("jeToNeskor", false) == false ) {
                        // nastaviť ďalšiu notifikáciu
                        Alarm alarm = new Alarm(context);
                        // Each regular alarm sets the following one, so the chain of doses goes on
                        // only while regular alarms fire.
                        alarm.setNotification(liek);
                    }
                    // zvonenie je neskore, chces hned zvonit
                    if ( intent.getBooleanExtra("jeToNeskor", false) == true && Alarm.isAutomaticDelayedActivity(id) == true) {
                        NotificationActivity activity = (NotificationActivity)Alarm.getAutomaticDelayedActivity(id);
                        // The cast holds only if the activity registered for this id is a
                        // NotificationActivity.
                        activity.zazvonHned();
                    } else { // otvorit aktivitu

                        Intent newIntent = new Intent(context, NotificationActivity.class);
                        newIntent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                        newIntent.putExtra("name", intent.getStringExtra("name"));
                        newIntent.putExtra("davka", intent.getStringExtra("davka"));
                        newIntent.putExtra("id", intent.getLongExtra("id", 0));
                        newIntent.putExtra("cas_id", intent.getLongExtra("cas_id", 0));
                        // The same id goes out under both "id" and "liek".
                        newIntent.putExtra("liek", intent.getLongExtra("id", 0));
                        newIntent.putExtra("timePodania", intent.getLongExtra("timePodania", 0));
                        newIntent.putExtra("jeToNeskor", intent.getBooleanExtra("jeToNeskor", false));
                        // spustit aktivitu
                        context.startActivity(newIntent);
                    }
                }
            }
        }

    }

    /**
     * Zabrani opakovanemu zvoneniu pre ten isty liek v priebehu jednej minuty
     * @param idLieku
     * @return
     */
    private Boolean canZazvon(long idLieku)
    {
        Boolean b;
        // If it last rang at t, a call at t+59999 gives false, while a call at t+60000 gives true
        // and stores the new time.
        if ( zvonenie.containsKey(idLieku) == false || zvonenie.get(idLieku) <= (System.currentTimeMillis() - 60000 ) ) {
            if ( zvonenie.containsKey(idLieku) ) {
                zvonenie.remove(idLieku);
            }
            zvonenie.put(idLieku, System.currentTimeMillis());
            b = true;
        } else {
            b = false;
        }
        return b;
    }


}
