/*
 * Drives the app's main screen through Robolectric. It covers what the screen lists for saved
 * medicines, its ten-second refresh and the end of its timer, and the buttons and menu that open
 * other screens. It also covers the settings screen's snooze and ringtone choices stored in
 * SharedPreferences. Medicines are seeded through the App helpers and LiekDataSource before
 * launch, and each test checks the visible views, the started activity or the stored preferences.
 */
package sk.daltenex.liekovka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import sk.daltenex.liekovka.Activities.InfoActivity;
import sk.daltenex.liekovka.Activities.LiekovkaActivity;
import sk.daltenex.liekovka.Activities.NastaveniaActivity;
import sk.daltenex.liekovka.Activities.NovyLiekActivity;
import sk.daltenex.liekovka.Activities.RekapitulaciaActivity;
import sk.daltenex.liekovka.Activities.ZoznamLiekovActivity;
import sk.daltenex.liekovka.Alarm.Alarm;
import sk.daltenex.liekovka.Data.LiekDataSource;
import sk.daltenex.liekovka.Models.CasPodania;
import sk.daltenex.liekovka.Models.Liek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static sk.daltenex.liekovka.App.*;

/** The main screen, settings and info. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void close() {
        closeAll();
    }

    @Test
    public void mainScreenShowsEachMedicinesNextDoseSoonestFirst() {
        // Three medicines are saved; the one given a stop date before launch must not appear
        // anywhere.
        save("Vitamín C", 2, Enums.eTypLieku.tablety, Enums.ePodavanie.none, 2.5, 12);
        save("Paralen", 1, Enums.eTypLieku.tablety, Enums.ePodavanie.predJedlom, 1, 8, 20);
        Liek ended = save("Skončený", 1, Enums.eTypLieku.tablety, Enums.ePodavanie.none, 1, 8);
        // The stop is set on the saved object, then commitLiek stores it before the screen
        // launches.
        ended.setStop(at(-1, 0));
        LiekDataSource ds = new LiekDataSource(context());
        ds.open();
        ds.commitLiek(ended);
        ds.close();

        Activity main = launch();

        Spanned intro = (Spanned) ((TextView) main.findViewById(R.id.introText)).getText();
        ForegroundColorSpan span = intro.getSpans(0, intro.length(), ForegroundColorSpan.class)[0];
        // Only the intro's tail is coloured: the first colour span starts 10 characters before the
        // end.
        assertEquals(intro.length() - 10, intro.getSpanStart(span));
        assertEquals(main.getResources().getColor(R.color.datumZaciatkuColor), span.getForegroundColor());

        // The top card belongs to the medicine whose next dose comes soonest; the test takes that
        // time from nextDaily(8, 20).
        Date paralen = nextDaily(8, 20);
        assertEquals("Paralen", text(main, R.id.lNazovLieku));
        assertEquals(new SimpleDateFormat("HH:mm").format(paralen), text(main, R.id.lKedyCas));
        // Identity check: the time must use a typeface set by the code, not the shared default
        // instance.
        assertNotSame(Typeface.DEFAULT, ((TextView) main.findViewById(R.id.lKedyCas)).getTypeface());
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(paralen), text(main, R.id.lKedyDatum));
        assertEquals(s(R.string.pred_jedlom), text(main, R.id.lKedyJedlo));
        // The card shows a whole amount without a decimal and with a trailing space, unlike the
        // 1.0 in the history rows.
        assertEquals("1 ", text(main, R.id.lMnozstvoLieku));
        assertEquals(s(R.string.typLieku_tablety_1), text(main, R.id.lTypLieku));

        ListView list = main.findViewById(R.id.nextPodania);
        // Two rows, not three: the medicine with the past stop is left out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Paralen ", text(row(list, 0).findViewById(R.id.nNazovLieku)));
        assertEquals("Vitamín C ", text(row(list, 1).findViewById(R.id.nNazovLieku)));
        assertEquals("12:00", text(row(list, 1).findViewById(R.id.nCasPodania)));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(at(1, 12)), text(row(list, 1).findViewById(R.id.nKedyPodanie)));
        // An amount of 2.5 takes the typLieku_tablety_2 form, while the amount of 1 above takes
        // the _1 form.
        assertEquals("2.5 " + s(R.string.typLieku_tablety_2), text(row(list, 1).findViewById(R.id.nZavislostSJedlom)));
        assertEquals(main.getResources().getColor(R.color.commingNotificationZajtra),
                ((TextView) row(list, 1).findViewById(R.id.nCasPodania)).getCurrentTextColor());

        tap(row(list, 0));
        RekapitulaciaActivity rekapitulacia = next(RekapitulaciaActivity.class);
        assertEquals("Paralen", text(rekapitulacia, R.id.rNazovLieku));
    }

    @Test
    public void mainListRowShowsTheAmountOfItsOwnDose() {
        Liek paralen = save("Paralen", 1, Enums.eTypLieku.kvapky, Enums.ePodavanie.poJedle, 1.5, 0, 23);
        // The second time becomes 23:59 with amount 2, so which dose comes next, and so its
        // amount, depends on the minute the test runs.
        paralen.getTimes().get(1).setMinuta(59);
        paralen.getTimes().get(1).setMnozstvo(2);
        LiekDataSource ds = new LiekDataSource(context());
        ds.open();
        // The stored times are deleted first, then commitLiek writes the medicine with the edited
        // list.
        ds.deleteCasyLieku(paralen);
        ds.commitLiek(paralen);
        ds.close();
        // 23:59 except in the day's last minute.
        CasPodania dose = new CasPodania();
        // getNextTime fills dose with whichever time comes next, and the expected row text takes
        // its amount from there.
        new Alarm(context()).getNextTime(paralen, dose);

        Activity main = launch();
        assertEquals(s(R.string.po_jedle) + " | " + dose.getMnozstvo() + " " + s(R.string.typLieku_kvapky_2),
                text(row((ListView) main.findViewById(R.id.nextPodania), 0).findViewById(R.id.nZavislostSJedlom)));
    }

    @Test
    public void emptyMainScreenRefreshesEveryTenSecondsUntilDestroyed() throws Exception {
        Activity main = launch();
        ListView list = main.findViewById(R.id.nextPodania);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("", text(main, R.id.lNazovLieku));

        save("Paralen", 1, Enums.eTypLieku.tablety, Enums.ePodavanie.predJedlom, 1, 8, 20);
        // Sleeps in real time for one ten-second period plus half a second of slack, so this test
        // alone takes over ten seconds.
        Thread.sleep(10500);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Paralen", text(main, R.id.lNazovLieku));

        clickButton(main, R.string.zoznamLiekov);
        ZoznamLiekovActivity zoznam = next(ZoznamLiekovActivity.class);
        // Deleting through the list and going back must leave the main screen empty again.
        tap(row((ListView) zoznam.findViewById(R.id.zoznamLiekov), 0).findViewById(R.id.deleteLiek));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        clickButton(zoznam, R.string.zrusit);
        back(zoznam, main);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("", text(main, R.id.lNazovLieku));

        closeAll();
        // The private timer is read by reflection; java.util.Timer.schedule throws
        // IllegalStateException once the timer is cancelled, so reaching fail means it was still
        // live.
        Field field = LiekovkaActivity.class.getDeclaredField("timer");
        field.setAccessible(true);
        try {
            ((Timer) field.get(main)).schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            fail("the timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void buttonsAndMenuOpenTheirScreens() {
        Activity main = launch();
        // Every button is clicked on the main activity, and next names the activity each click
        // must start.
        clickButton(main, R.string.novyLiek);
        next(NovyLiekActivity.class);
        clickButton(main, R.string.zoznamLiekov);
        next(ZoznamLiekovActivity.class);
        clickButton(main, R.string.nastavenia);
        next(NastaveniaActivity.class);
        clickButton(main, R.string.info);
        InfoActivity info = next(InfoActivity.class);
        assertEquals(s(R.string.pravneInfoText), text(info, R.id.textInfo));
        clickButton(info, R.string.zrusit);
        assertTrue(info.isFinishing());

        // The options menu's settings item opens the same screen as the button.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        next(NastaveniaActivity.class);
    }

    @Test
    public void settingsKeepSnoozeAndRingtoneOnlyWhenGoingBack() {
        Activity main = launch();
        clickButton(main, R.string.nastavenia);
        NastaveniaActivity settings = next(NastaveniaActivity.class);
        // opakovat5Button is the choice shown while the prefs hold nothing yet.
        assertTrue(((RadioButton) settings.findViewById(R.id.opakovat5Button)).isChecked());
        tap(settings, R.id.opakovat20Button);
        clickButton(settings, R.string.zvolZvonenie);
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Hands the settings screen a picker result carrying a ringtone URI, as the system picker
        // would.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // Back is sent as a key down and up pair; going back is what stores the choices.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());

        // Mode 0 is Context.MODE_PRIVATE; the file and key names must match what the settings
        // screen writes.
        SharedPreferences prefs = context().getSharedPreferences("MyPrefsFile", 0);
        assertEquals("min20", prefs.getString("odlozenie", ""));
        assertEquals(tone.toString(), prefs.getString("zvonenie", ""));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        settings = next(NastaveniaActivity.class);
        assertTrue(((RadioButton) settings.findViewById(R.id.opakovat20Button)).isChecked());
        assertTrue(!((RadioButton) settings.findViewById(R.id.opakovat5Button)).isChecked());
        clickButton(settings, R.string.zvolZvonenie);
        picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An OK result with no picked URI, then 60 and zrusit: cancelling must leave min20 stored.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent());
        tap(settings, R.id.opakovat60Button);
        clickButton(settings, R.string.zrusit);
        assertEquals("min20", prefs.getString("odlozenie", ""));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        settings = next(NastaveniaActivity.class);
        // spat with no changes keeps both stored values.
        clickButton(settings, R.string.spat);
        assertEquals("min20", prefs.getString("odlozenie", ""));
        assertEquals(tone.toString(), prefs.getString("zvonenie", ""));
    }
}
