/*
 * Shows a reminder for one medicine dose, naming it from the "name" and "davka" extras, while it
 * rings the chosen notification sound and vibrates. On start it calls Alarm.delayedAutomatically
 * and sets up a later reminder, and the screen stays open. onOk and onCancel store a PodanieLieku
 * marked as given or not given. onNeskor, the back key and Home instead reschedule. Every one of
 * these exits stops the sound, stops the HomeWatcher started in onCreate, clears the automatic
 * delay and finishes.
 */
package sk.daltenex.liekovka.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Date;

import sk.daltenex.liekovka.Alarm.Alarm;
import sk.daltenex.liekovka.Alarm.HomeWatcher;
import sk.daltenex.liekovka.Alarm.OnHomePressedListener;
import sk.daltenex.liekovka.Data.LiekDataSource;
import sk.daltenex.liekovka.Models.CasPodania;
import sk.daltenex.liekovka.Models.Liek;
import sk.daltenex.liekovka.Models.PodanieLieku;
import sk.daltenex.liekovka.R;

public class NotificationActivity extends Activity
{
    /**
     * Stays null until zazvon starts a sound, and remains null during a call or when no Ringtone
     * can be made for the URI.
     */
    private Ringtone ringtone;

    private HomeWatcher mHomeWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_message_box);

        // Read from the "id" extra with a default of -1, which is a different key from the "liek"
        // extra used when saving and rescheduling.
        Long idLieku = getIntent().getLongExtra("id", -1);
        Alarm.delayedAutomatically(idLieku, this);
        ((TextView)findViewById(R.id.msgNazovLieku)).setText(getIntent().getStringExtra("name"));
        ((TextView)findViewById(R.id.msgDavka)).setText(getIntent().getStringExtra("davka"));

        // A press or long press on Home is handled like the later button.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                onNeskor(null);
            }

            @Override
            public void onHomeLongPressed() {
                onNeskor(null);
            }
        });
        mHomeWatcher.startWatch();


        zazvon();
        // Passes close=false, so setNeskorNotification runs while the screen, the sound and the
        // HomeWatcher stay active.
        onNeskorAndClose(false);

    }

    /**
     * A partial wake lock is held only while BlankActivity is started and the alert plays. After
     * that, the next reminder is set up without closing, as onCreate does.
     */
    public void zazvonHned(){
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OpakovanieAlarm");
        wl.acquire();
        showMeOnFront();
        zazvon();
        wl.release();
        onNeskorAndClose(false);
    }


    public void onBackPressed() {
        onNeskorAndClose(true);
        return;
    }


    private void showMeOnFront() {
        Intent intent = new Intent(this, BlankActivity.class);
        startActivity(intent);
    }


    private void zazvon(){
        AudioManager am =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // These flags let the window turn the screen on, appear over the lock screen and dismiss
        // it.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);


    // No sound is played during a phone call, but the vibration below still runs.
    if(am.getMode() != AudioManager.MODE_IN_CALL) {

        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        Uri notification = null ;
        // Uses the URI saved by the settings screen when one is present, otherwise the system
        // default notification sound.
        if(settings.getString("zvonenie","").length()>0) {
            notification = Uri.parse(settings.getString("zvonenie","")) ;
        }else{
            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
        if(ringtone != null) {
            ringtone.play();
        }
    }
        Vibrator vibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
        // No initial delay, then 200 ms on, 200 ms off and 200 ms on; the repeat index -1 plays
        // the pattern once.
        long[] pattern = { 0L, 200L, 200L, 200L };
        vibrator.vibrate(pattern, -1);
    }

    private void stopHomeWatcher(){
        mHomeWatcher.stopWatch();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The sound is stopped only when the activity is really finishing, so a pause alone does
        // not silence it.
        if(isFinishing()){
            stopPlaying();
        }


    }


    private void stopPlaying(){

        if(ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }

    }
    /**
     * Records the dose as given. casPodania is the planned time from "timePodania", which becomes
     * the epoch if the extra is missing because the default is 0. realnyCasPodania is the current
     * time.
     */
    public void onOk(View view){
        stopPlaying();
        stopHomeWatcher();
        long idLiek = getIntent().getLongExtra("liek", 0);
        Date casPodania = new Date();
        casPodania.setTime(getIntent().getLongExtra("timePodania",0));
        LiekDataSource ds = new LiekDataSource(this);
        ds.open();
        // vytvorim podtvrdenie
        PodanieLieku podanieLieku = new PodanieLieku();
        podanieLieku.setPodane(true);
        podanieLieku.setIdLiek(idLiek);
        podanieLieku.setCasPodania(casPodania);
        podanieLieku.setRealnyCasPodania(new Date());
        ds.createPodanie(podanieLieku);
        ds.close();

        Alarm.clearAutomaticDelayed(idLiek);

        this.finish();
    }

    /**
     * Works the same as onOk, but records the dose as not given.
     */
    public void onCancel(View view){
        stopPlaying();
        stopHomeWatcher();
        long idLiek = getIntent().getLongExtra("liek", 0);
        Date casPodania = new Date();
        casPodania.setTime(getIntent().getLongExtra("timePodania",0));
        LiekDataSource ds = new LiekDataSource(this);
        ds.open();
        // vytvorim podtvrdenie
        PodanieLieku podanieLieku = new PodanieLieku();
        podanieLieku.setPodane(false);
        podanieLieku.setIdLiek(idLiek);
        podanieLieku.setCasPodania(casPodania);
        podanieLieku.setRealnyCasPodania(new Date());
        ds.createPodanie(podanieLieku);
        ds.close();

        Alarm.clearAutomaticDelayed(idLiek);

        this.finish();
    }

    public void onNeskor(View view){
        onNeskorAndClose(true);
    }

    /**
     * Loads the medicine from the "liek" extra and its dose time from "cas_id", then passes that
     * time in milliseconds and the close flag to setNeskorNotification. With close=true the sound
     * is stopped before the lookup, and afterwards the screen is closed the same way as in onOk.
     */
    private void onNeskorAndClose(boolean close) {

        if(close) {
            stopPlaying();
        }
        long idLiek = getIntent().getLongExtra("liek", 0);
        LiekDataSource ds = new LiekDataSource(this);
        ds.open();
        Liek liek = ds.getLiekById(idLiek);

        long idCas = getIntent().getLongExtra("cas_id", 0);
        CasPodania cas = ds.getCasPodaniaById(idCas);
        ds.close();
        Alarm alarm = new Alarm(this);
        alarm.setNeskorNotification(liek, cas.getCas().getTime(), cas, close);

        if(close) {
            stopHomeWatcher();
            Alarm.clearAutomaticDelayed(idLiek);
            this.finish();
        }

    }


}
