/*
 * Checks the dose-alarm path. MedicineListTest.paralen saves a medicine and schedules its alarm.
 * The alarm is fired either through its PendingIntent or by giving a copy of the saved intent to
 * NotificationReceiver. NotificationActivity then plays the tone, vibrates and sets a snooze
 * alarm, and its OK and Cancel buttons store the dose in the history as given or not given. Snooze
 * length and tone come from the "odlozenie" and "zvonenie" keys of the "MyPrefsFile" preferences.
 * The last tests cover Alarm.getNextTime and what the app does with an older database version.
 */
package sk.daltenex.liekovka;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import sk.daltenex.liekovka.Activities.BlankActivity;
import sk.daltenex.liekovka.Activities.NotificationActivity;
import sk.daltenex.liekovka.Alarm.Alarm;
import sk.daltenex.liekovka.Alarm.NotificationReceiver;
import sk.daltenex.liekovka.Data.LiekDataSource;
import sk.daltenex.liekovka.Models.CasPodania;
import sk.daltenex.liekovka.Models.Liek;
import sk.daltenex.liekovka.Models.PodanieLieku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.daltenex.liekovka.App.*;

/** The dose alarm rings, its screen records the answer, the upgrade resets alarms. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * A second tone, registered in sounds() so that the shadow media player accepts it as a
     * source.
     */
    static final Uri TONE = Uri.parse("content://media/internal/audio/media/7");

    @After
    public void close() {
        closeAll();
    }

    static List<ScheduledAlarm> alarms() {
        return MedicineListTest.alarms();
    }

    static Intent intent(ScheduledAlarm alarm) {
        // Unwraps the PendingIntent to the Intent it carries, whose extras ("needOpen", "name",
        // "timePodania") the tests read.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** The alarm goes off; the phone hands a copy of its intent to a new receiver. */
    static void ring(Intent alarm) {
        new NotificationReceiver().onReceive(context(), new Intent(alarm));
        // The receiver's work, and any screen it starts, only runs once the main looper is idled.
        idle();
    }

    /** The snooze alarm set about minutes from now, that opens a screen or not. */
    static ScheduledAlarm snooze(int minutes, boolean needOpen) {
        for (ScheduledAlarm alarm : alarms()) {
            // Matches an alarm within 10 s of now plus the given minutes; for example, snooze(5,
            // false) wants a trigger 300000 ms ahead, give or take 10000 ms. It also needs the
            // same needOpen flag, since a snooze for an open screen and one for a closed screen
            // can both exist.
            if (Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - minutes * 60000L) < 10000
                    && intent(alarm).getBooleanExtra("needOpen", false) == needOpen) {
                return alarm;
            }
        }
        return null;
    }

    static Ringtone ringtone(NotificationActivity dose) throws Exception {
        // Reads the private "ringtone" field by reflection, so renaming that field breaks these
        // tests.
        Field r = NotificationActivity.class.getDeclaredField("ringtone");
        r.setAccessible(true);
        return (Ringtone) r.get(dose);
    }

    static LiekDataSource data() {
        LiekDataSource ds = new LiekDataSource(context());
        ds.open();
        return ds;
    }

    /** The phone's sounds, its ringer not muted: the default notification sound and one the picker offers. */
    @Before
    public void sounds() {
        ((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        for (Uri uri : new Uri[]{Settings.System.DEFAULT_NOTIFICATION_URI, TONE}) {
            // The MediaInfo gives each source a 1000 ms length and no preparation delay, so the
            // shadow player can play both the default sound and TONE.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    @Test
    public void alarmRingsTheDoseScreenAndOkRecordsTheDose() throws Exception {
        Liek paralen = MedicineListTest.paralen();
        assertEquals(1, alarms().size());
        long time = alarms().get(0).getTriggerAtMs();
        Intent alarm = intent(alarms().get(0));
        // Fires the PendingIntent the way the system does when the alarm time comes; idle then
        // lets the receiver start the dose screen.
        alarms().get(0).operation.send();
        idle();

        NotificationActivity dose = next(NotificationActivity.class);
        assertEquals("Paralen", text(dose, R.id.msgNazovLieku));
        assertEquals("1.0 " + s(R.string.typLieku_tablety_1) + " | " + s(R.string.pred_jedlom), text(dose, R.id.msgDavka));
        // The screen carries the planned time of the dose, which is later stored as its planned
        // time.
        assertEquals(time, dose.getIntent().getLongExtra("timePodania", 0));
        Ringtone sound = ringtone(dose);
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, sound.getUri());
        assertTrue(sound.isPlaying());
        assertTrue(shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // With no stored setting, opening the screen sets a 5-minute snooze that does not open a
        // new screen, and it also schedules the medicine's following dose.
        assertNotNull(snooze(5, false));
        assertNotNull("the following dose", alarms().stream().filter(a -> a.getTriggerAtMs() / 1000 == new Alarm(context()).getNextTime(paralen, new CasPodania()) / 1000).findAny().orElse(null));

        clickButton(dose, R.string.ok);
        assertTrue(dose.isFinishing());
        assertTrue(!sound.isPlaying());
        LiekDataSource ds = data();
        PodanieLieku podanie = ds.getHistoriaLieku(paralen.getId()).get(0);
        assertTrue(podanie.isPodane());
        assertEquals(time, podanie.getCasPodania().getTime());
        // OK stores the dose as given, with the planned time equal to the alarm's trigger and a
        // real time within 10 s of now.
        assertTrue(System.currentTimeMillis() - podanie.getRealnyCasPodania().getTime() < 10000);

        ds.deleteLiek(paralen);
        ds.close();
        // Once the medicine is deleted, its old alarm intent opens nothing.
        ring(alarm);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void twoMedicinesDueAtOneTimeEachRingWithTheirOwnDose() {
        MedicineListTest.paralen();
        Liek euthyrox = save("Euthyrox", 1, Enums.eTypLieku.tablety, Enums.ePodavanie.none, 0.5, 8, 20);
        new Alarm(context()).setNotification(euthyrox);
        // One alarm per medicine, each for its next time.
        assertEquals(2, alarms().size());

        Set<String> rung = new HashSet<>();
        // Iterates over a copy, because ringing and OK change the scheduled alarms while the loop
        // runs.
        for (ScheduledAlarm alarm : new ArrayList<>(alarms())) {
            ring(intent(alarm));
            NotificationActivity dose = next(NotificationActivity.class);
            rung.add(text(dose, R.id.msgNazovLieku) + ": " + text(dose, R.id.msgDavka));
            clickButton(dose, R.string.ok);
        }
        // The form word follows the amount: tablety_1 for 1.0, tablety_2 for 0.5. Each ring shows
        // only its own medicine.
        assertEquals(Set.of("Paralen: 1.0 " + s(R.string.typLieku_tablety_1) + " | " + s(R.string.pred_jedlom),
                "Euthyrox: 0.5 " + s(R.string.typLieku_tablety_2) + " | " + s(R.string.jedlo_none)), rung);
        assertEquals("the following doses", Set.of("Paralen", "Euthyrox"), alarms().stream()
                .filter(a -> intent(a).getBooleanExtra("needOpen", false)).map(a -> intent(a).getStringExtra("name")).collect(Collectors.toSet()));
    }

    @Test
    public void answersRecordTheDoseOrSnoozeAndClose() throws Exception {
        Liek paralen = MedicineListTest.paralen();
        Intent alarm = intent(alarms().get(0));
        // commit writes the settings before the next ring reads them: 20-minute snoozes and TONE
        // as the sound.
        context().getSharedPreferences("MyPrefsFile", 0).edit().putString("odlozenie", "min20").putString("zvonenie", TONE.toString()).commit();

        ring(alarm);
        NotificationActivity dose = next(NotificationActivity.class);
        assertEquals(TONE, ringtone(dose).getUri());
        assertNotNull(snooze(20, false));
        // Cancel closes the screen and stores the dose as not given.
        clickButton(dose, R.string.zrusit);
        assertTrue(dose.isFinishing());
        LiekDataSource ds = data();
        assertEquals(false, ds.getHistoriaLieku(paralen.getId()).get(0).isPodane());
        ds.close();

        ring(alarm);
        dose = next(NotificationActivity.class);
        // Later stores nothing but sets a 20-minute snooze that opens the screen anew.
        clickButton(dose, R.string.neskor);
        assertTrue(dose.isFinishing());
        assertNotNull(snooze(20, true));

        ring(alarm);
        dose = next(NotificationActivity.class);
        dose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dose.isFinishing());

        // The close-system-dialogs broadcast with either the Home or the recent-apps reason closes
        // the screen and stops the tone.
        for (String reason : new String[]{"homekey", "recentapps"}) {
            ring(alarm);
            dose = next(NotificationActivity.class);
            Ringtone sound = ringtone(dose);
            context().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            idle();
            assertTrue(reason, dose.isFinishing());
            assertTrue(!sound.isPlaying());
        }
        // Only the Cancel answer added an entry; Later, Back, Home and recent apps leave the
        // history unchanged.
        assertEquals(1, data().getHistoriaLieku(paralen.getId()).size());
    }

    @Test
    public void snoozeRingsTheOpenScreenAgainOrOpensItAnew() throws Exception {
        MedicineListTest.paralen();
        ring(intent(alarms().get(0)));
        NotificationActivity dose = next(NotificationActivity.class);
        ScheduledAlarm later = snooze(5, false);

        // While the screen is still open, its snooze starts BlankActivity and leaves the same
        // screen ringing instead of opening a second one.
        ring(intent(later));
        next(BlankActivity.class);
        assertTrue(ringtone(dose).isPlaying());
        assertTrue(!dose.isFinishing());

        clickButton(dose, R.string.neskor);
        // After Later, the old snooze for the open screen starts nothing, and only the new snooze
        // with needOpen set opens a new dose screen.
        ring(intent(later));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ring(intent(snooze(5, true)));
        dose = next(NotificationActivity.class);
        assertEquals("Paralen", text(dose, R.id.msgNazovLieku));
        clickButton(dose, R.string.ok);
    }

    @Test
    public void snoozeFollowsTheStoredSetting() {
        Liek paralen = MedicineListTest.paralen();
        CasPodania cas = paralen.getTimes().get(0);
        for (String odlozenie : new String[]{"none", "min60"}) {
            context().getSharedPreferences("MyPrefsFile", 0).edit().putString("odlozenie", odlozenie).commit();
            new Alarm(context()).setNeskorNotification(paralen, cas.getCas().getTime(), cas, true);
            // With "none" no snooze is added, so only the dose alarm is left (1). With "min60" one
            // is added (2), and it is due an hour ahead and opens the screen.
            assertEquals(odlozenie, odlozenie.equals("none") ? 1 : 2, alarms().size());
        }
        assertNotNull(snooze(60, true));
    }

    @Test
    public void nextTimeFollowsStartStopAndFrequency() {
        Alarm alarm = new Alarm(context());
        // Every third day at 0:00 and 6:00.
        Liek liek = save("Paralen", 3, Enums.eTypLieku.tablety, Enums.ePodavanie.none, 1, 0, 6);
        liek.setStart(at(2, 0));
        CasPodania cas = new CasPodania();
        // A start in the future gives its first time. getNextTime also fills the passed CasPodania
        // with the id of the dose time it chose.
        assertEquals(at(2, 0).getTime(), alarm.getNextTime(liek, cas));
        assertEquals(liek.getTimes().get(0).getId(), cas.getId());

        liek.setStart(at(-4, 0));
        // Starting four days ago, the dose days are −4, −1 and +2, so the next time is day 2 at
        // 0:00.
        assertEquals(at(2, 0).getTime(), alarm.getNextTime(liek, new CasPodania()));
        liek.setStart(at(-3, 0));
        assertEquals(at(3, 0).getTime(), alarm.getNextTime(liek, new CasPodania()));
        liek.setStart(at(-3, 23));
        // With the start at 23:00 the expectation changes: today at 6:00 if that is still ahead,
        // otherwise day 3 at 0:00.
        assertEquals((at(0, 6).getTime() > System.currentTimeMillis() ? at(0, 6) : at(3, 0)).getTime(), alarm.getNextTime(liek, new CasPodania()));

        liek.setStop(at(-1, 0));
        // A stop already passed yields 0, meaning that no time is left.
        assertEquals(0, alarm.getNextTime(liek, new CasPodania()));
    }

    @Test
    public void upgradeFrom8KeepsDataAndSetsAlarmsOtherVersionsStartEmpty() {
        for (int version : new int[]{7, 8}) {
            save("Paralen", 1, Enums.eTypLieku.tablety, Enums.ePodavanie.predJedlom, 1, 8, 20);
            SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("liekovka01.db").getPath(), null, 0);
            // Sets a version on the saved database before the app opens it, so that launching runs
            // the app's handling of that version.
            db.setVersion(version);
            db.close();
            ListView list = (ListView) launch().findViewById(R.id.nextPodania);
            // Version 8 keeps the medicine and sets its alarm, while version 7 leaves no medicine
            // and no alarm. The version-7 pass runs first, so the version-8 pass sees only its own
            // Paralen.
            assertEquals(version == 8 ? 1 : 0, list.getAdapter().getCount());
            assertEquals(version == 8 ? 1 : 0, alarms().size());
            closeAll();
        }
        new Alarm(context()).dropAllNotifications();
        assertEquals(0, alarms().size());
    }
}
