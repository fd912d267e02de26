/*
 * Drives the add-medicine wizard from start to end under Robolectric: the name and course screen,
 * the hours screen and the amounts screen. The test then returns each screen's result to the one
 * that opened it, and finally reads what LiekDataSource saved and which alarm AlarmManager holds.
 * Screens are opened with App.next, which takes the last activity the app asked for, and results
 * go back with App.back, which needs the child already finishing. As a result, the chain is
 * unwound from the last screen to the first, and closeAll destroys every started screen after each
 * test.
 */
package sk.daltenex.liekovka;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;

import sk.daltenex.liekovka.Activities.HodinyActivity;
import sk.daltenex.liekovka.Activities.MnozstvoActivity;
import sk.daltenex.liekovka.Activities.NovyLiekActivity;
import sk.daltenex.liekovka.Activities.RekapitulaciaActivity;
import sk.daltenex.liekovka.Activities.ZoznamLiekovActivity;
import sk.daltenex.liekovka.Alarm.Alarm;
import sk.daltenex.liekovka.Data.LiekDataSource;
import sk.daltenex.liekovka.Models.CasPodania;
import sk.daltenex.liekovka.Models.Liek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.daltenex.liekovka.App.*;

/** Adding a medicine through the wizard. */
@RunWith(RobolectricTestRunner.class)
public class AddMedicineTest {

    @After
    public void close() {
        closeAll();
    }

    /**
     * Opens a new data source for each call and closes it again, so the list shows the database at
     * that moment. Each test adds only one medicine, so get(0) is that medicine.
     */
    static ArrayList<Liek> saved() {
        LiekDataSource ds = new LiekDataSource(context());
        ds.open();
        ArrayList<Liek> lieky = ds.getAllLieky();
        ds.close();
        return lieky;
    }

    @Test
    public void wizardFromMainScreenSavesTheMedicineAndSetsItsAlarm() {
        Activity main = launch();
        clickButton(main, R.string.novyLiek);
        NovyLiekActivity novy = next(NovyLiekActivity.class);

        // With the name still empty, Next only shows a toast; a null from getNextStartedActivity
        // proves that no screen was queued.
        clickButton(novy, R.string.dalej);
        assertEquals(s(R.string.zadajteNazov), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        clickButton(novy, R.string.zoznam);
        pickFromList(0);
        assertEquals("milgamma N cps", text(novy, R.id.nazovLieku));
        clickButton(novy, R.string.vycistit);
        assertEquals("", text(novy, R.id.nazovLieku));
        ((EditText) novy.findViewById(R.id.nazovLieku)).setText("Paralen");

        // The course starts at 10 days. Ten taps on the first child of its row end at 1, not 0, so
        // the count stops at one. The word after the number follows the count: den_5 for 10, den_1
        // for 1, den_2 for 2.
        assertEquals("10 " + s(R.string.den_5), text(novy, R.id.pocetDni) + text(novy, R.id.slovoDni));
        ViewGroup days = (ViewGroup) novy.findViewById(R.id.pocetDni).getParent();
        for (int i = 0; i < 10; i++) {
            tap(days.getChildAt(0));
        }
        assertEquals("1 " + s(R.string.den_1), text(novy, R.id.pocetDni) + text(novy, R.id.slovoDni));
        tap(days.getChildAt(3));
        assertEquals("2 " + s(R.string.den_2), text(novy, R.id.pocetDni) + text(novy, R.id.slovoDni));

        // The end-date field opens its picker on touch-down, and the start date opens its picker
        // on a click. Picking day(4) as the end and then day(-1) as the start gives 4 − (−1) = 5
        // days.
        touch(novy.findViewById(R.id.datumKoniec), MotionEvent.ACTION_DOWN);
        pickDate(day(4));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(day(4).getTime()), text(novy, R.id.datumKoniec));
        tap(novy, R.id.datumZaciatku);
        pickDate(day(-1));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(day(-1).getTime()), text(novy, R.id.datumZaciatku));
        assertEquals("5 " + s(R.string.den_5), text(novy, R.id.pocetDni) + text(novy, R.id.slovoDni));
        // One down/up pair steps the frequency from 1 to 2. Holding the button down for 1.5 s of
        // looper time before releasing it steps from 2 to 4, so a held button keeps repeating.
        View plus = novy.findViewById(R.id.plusFrequencia);
        touch(plus, MotionEvent.ACTION_DOWN);
        touch(plus, MotionEvent.ACTION_UP);
        assertEquals(" 2. ", text(novy, R.id.kolyDen));
        touch(plus, MotionEvent.ACTION_DOWN);
        shadowOf(novy.getMainLooper()).idleFor(Duration.ofMillis(1500));
        touch(plus, MotionEvent.ACTION_UP);
        assertEquals(" 4. ", text(novy, R.id.kolyDen));
        View minus = novy.findViewById(R.id.minusFrequencia);
        // Four minus presses from 4 end at a frequency of one, which is shown as a blank rather
        // than " 1. ". One more plus then gives the 2 that is saved.
        for (int i = 0; i < 4; i++) {
            touch(minus, MotionEvent.ACTION_DOWN);
            touch(minus, MotionEvent.ACTION_UP);
        }
        assertEquals(" ", text(novy, R.id.kolyDen));
        touch(plus, MotionEvent.ACTION_DOWN);
        touch(plus, MotionEvent.ACTION_UP);

        clickButton(novy, R.string.dalej);
        HodinyActivity hodiny = next(HodinyActivity.class);
        assertEquals("Paralen", text(hodiny, R.id.nazovLiekuHeader));
        clickButton(hodiny, R.string.dalej);
        assertEquals(s(R.string.zadajteHodinu), ShadowToast.getTextOfLatestToast());
        tap(hodiny, R.id.hodina_8);
        tap(hodiny, R.id.hodina_20);
        clickButton(hodiny, R.string.dalej);

        MnozstvoActivity mnozstvo = next(MnozstvoActivity.class);
        ListView rows = (ListView) mnozstvo.findViewById(R.id.mnozstva);
        // Rows come in the order of the hours picked, and each starts at an amount of 1.0. Plus on
        // row 1 gives 1.5, a step of 0.5. Two minus presses on row 0 give 0.5 and no lower, and
        // plus brings it back to the 1.0 that is saved.
        assertEquals("08:00", text(row(rows, 0).findViewById(R.id.casPodania)));
        assertEquals("20:00", text(row(rows, 1).findViewById(R.id.casPodania)));
        tap(row(rows, 1).findViewById(R.id.plusMnozstvo));
        assertEquals("1.5 ", text(row(rows, 1).findViewById(R.id.pocetTabliet)));
        tap(row(rows, 0).findViewById(R.id.minusMnozstvo));
        tap(row(rows, 0).findViewById(R.id.minusMnozstvo));
        assertEquals("0.5 ", text(row(rows, 0).findViewById(R.id.pocetTabliet)));
        tap(row(rows, 0).findViewById(R.id.plusMnozstvo));
        touch(row(rows, 0).findViewById(R.id.casPodania), MotionEvent.ACTION_DOWN);
        pickTime(7, 30);
        assertEquals("07:30", text(row(rows, 0).findViewById(R.id.casPodania)));

        // The second form in the list sets the header to the plural word and the row to the
        // singular word for 1.0. Clear then empties only the shown header, and the saved record
        // below still has kvapky.
        clickButton(mnozstvo, R.string.zoznam);
        pickFromList(1);
        assertEquals(s(R.string.typLieku_kvapky_2), text(mnozstvo, R.id.formaLieku));
        assertEquals(s(R.string.typLieku_kvapky_1), text(row(rows, 0).findViewById(R.id.typTablety)));
        clickButton(mnozstvo, R.string.vycistit);
        assertEquals("", text(mnozstvo, R.id.formaLieku));
        touch(mnozstvo.findViewById(R.id.jedloPo), MotionEvent.ACTION_DOWN);
        assertTrue(((RadioButton) mnozstvo.findViewById(R.id.jedloPoButton)).isChecked());
        assertTrue(!((RadioButton) mnozstvo.findViewById(R.id.jedloPredButton)).isChecked());
        clickButton(mnozstvo, R.string.dalej);

        // Results unwind from the amounts screen to the hours screen, then to the name screen,
        // then to main. Main then opens the summary screen, and only after that screen's result
        // returns does main show the "added" toast.
        back(mnozstvo, hodiny);
        back(hodiny, novy);
        back(novy, main);
        RekapitulaciaActivity rekapitulacia = next(RekapitulaciaActivity.class);
        back(rekapitulacia, main);
        assertEquals(s(R.string.liekBolPridany), ShadowToast.getTextOfLatestToast());

        Liek liek = saved().get(0);
        assertEquals("Paralen", liek.getName());
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(day(-1).getTime()), new SimpleDateFormat("dd.MM.yyyy").format(liek.getStart()));
        assertEquals(2, liek.getFrequency());
        assertEquals(Enums.eTypLieku.kvapky, liek.getTypLieku());
        assertEquals(Enums.ePodavanie.poJedle, liek.getPodavanie());
        assertEquals(2, liek.getTimes().size());
        // Minutes are read as plain ints, so 20:00 shows as "20:0". The 07:30 from the time picker
        // replaces the 8 o'clock hour.
        assertEquals("7:30 1.0", liek.getTimes().get(0).getHodina() + ":" + liek.getTimes().get(0).getMinuta() + " " + liek.getTimes().get(0).getMnozstvo());
        assertEquals("20:0 1.5", liek.getTimes().get(1).getHodina() + ":" + liek.getTimes().get(1).getMinuta() + " " + liek.getTimes().get(1).getMnozstvo());

        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm must fall in the same second as the time Alarm.getNextTime
        // computes for the saved medicine; dividing both by 1000 drops the milliseconds.
        assertEquals(new Alarm(context()).getNextTime(liek, new CasPodania()) / 1000, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() / 1000);
        assertEquals("Paralen", text(main, R.id.lNazovLieku));
    }

    @Test
    public void wizardKeepsTheInputWhenTheScreenTurnsWithADialogOpen() {
        Activity main = launch();
        clickButton(main, R.string.novyLiek);
        NovyLiekActivity novy = next(NovyLiekActivity.class);
        ((EditText) novy.findViewById(R.id.nazovLieku)).setText("Paralen");
        // Child 3 adds a day to the default of 10, giving the 11 checked after the screen turns.
        tap(((ViewGroup) novy.findViewById(R.id.pocetDni).getParent()).getChildAt(3));
        touch(novy.findViewById(R.id.plusFrequencia), MotionEvent.ACTION_DOWN);
        touch(novy.findViewById(R.id.plusFrequencia), MotionEvent.ACTION_UP);
        clickButton(novy, R.string.zoznam);
        novy = recreate(novy);
        // A dialog open when the screen turns is no longer showing afterwards, while the counts
        // entered before it are kept.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("11 " + s(R.string.den_5), text(novy, R.id.pocetDni) + text(novy, R.id.slovoDni));
        assertEquals(" 2. ", text(novy, R.id.kolyDen));
        tap(novy, R.id.datumZaciatku);
        novy = recreate(novy);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        clickButton(novy, R.string.dalej);
        HodinyActivity hodiny = next(HodinyActivity.class);
        tap(hodiny, R.id.hodina_8);
        tap(hodiny, R.id.hodina_20);
        clickButton(hodiny, R.string.dalej);
        MnozstvoActivity mnozstvo = next(MnozstvoActivity.class);
        tap(row((ListView) mnozstvo.findViewById(R.id.mnozstva), 1).findViewById(R.id.plusMnozstvo));
        touch(mnozstvo.findViewById(R.id.jedloPo), MotionEvent.ACTION_DOWN);
        touch(row((ListView) mnozstvo.findViewById(R.id.mnozstva), 0).findViewById(R.id.casPodania), MotionEvent.ACTION_DOWN);
        mnozstvo = recreate(mnozstvo);
        clickButton(mnozstvo, R.string.zoznam);
        mnozstvo = recreate(mnozstvo);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1.5 ", text(row((ListView) mnozstvo.findViewById(R.id.mnozstva), 1).findViewById(R.id.pocetTabliet)));
        clickButton(mnozstvo, R.string.dalej);
        back(mnozstvo, hodiny);
        back(hodiny, novy);
        back(novy, main);
        back(next(RekapitulaciaActivity.class), main);

        Liek liek = saved().get(0);
        // The course length is rebuilt from the stored dates. Rounding days of 86400000 ms absorbs
        // a 23- or 25-hour day, so 10.96 or 11.04 both give 11.
        assertEquals(11, Math.round((liek.getStop().getTime() - liek.getStart().getTime()) / 86400000f));
        assertEquals(2, liek.getFrequency());
        assertEquals(Enums.ePodavanie.poJedle, liek.getPodavanie());
        assertEquals(1.5, liek.getTimes().get(1).getMnozstvo(), 0);
    }

    @Test
    public void wizardFromMedicineListSavesThereAndRefreshesTheCount() {
        clickButton(launch(), R.string.zoznamLiekov);
        ZoznamLiekovActivity zoznam = next(ZoznamLiekovActivity.class);
        // The count word follows the number: zaznam_5 for 0, zaznam_1 for 1.
        assertEquals("0 " + s(R.string.zaznam_5), text(zoznam, R.id.pocetZaznamov));
        clickButton(zoznam, R.string.novyLiek);
        NovyLiekActivity novy = next(NovyLiekActivity.class);
        ((EditText) novy.findViewById(R.id.nazovLieku)).setText("Ibalgin");
        clickButton(novy, R.string.dalej);
        HodinyActivity hodiny = next(HodinyActivity.class);
        tap(hodiny, R.id.hodina_12);
        clickButton(hodiny, R.string.dalej);
        MnozstvoActivity mnozstvo = next(MnozstvoActivity.class);
        // The amounts screen accepts its defaults, with no form picked and no meal relation
        // changed.
        clickButton(mnozstvo, R.string.dalej);
        back(mnozstvo, hodiny);
        back(hodiny, novy);
        // The parent here is the list screen, which shows the toast and refreshes both its count
        // and its adapter.
        back(novy, zoznam);

        assertEquals(s(R.string.liekBolPridany), ShadowToast.getTextOfLatestToast());
        assertEquals("1 " + s(R.string.zaznam_1), text(zoznam, R.id.pocetZaznamov));
        assertEquals(1, ((ListView) zoznam.findViewById(R.id.zoznamLiekov)).getAdapter().getCount());
        assertEquals("Ibalgin", saved().get(0).getName());
        assertEquals(12, saved().get(0).getTimes().get(0).getHodina());
    }
}
