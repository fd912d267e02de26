/*
 * Exercises the medicine list screen: how each row presents a medicine, and deleting one with its
 * times, records and alarm. It also covers editing one through the recap screen and its
 * sub-screens, starting from either the list or the main screen. paralen() saves a medicine and
 * schedules its alarm, openList reaches the list from the launcher, and alarms() reads what
 * Robolectric's AlarmManager shadow holds. After each edit the test reopens LiekDataSource to
 * check stored names, times and amounts, and the last test rings the rescheduled alarm through
 * AlarmTest.
 */
package sk.daltenex.liekovka;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import sk.daltenex.liekovka.Activities.HodinyActivity;
import sk.daltenex.liekovka.Activities.MnozstvoActivity;
import sk.daltenex.liekovka.Activities.NotificationActivity;
import sk.daltenex.liekovka.Activities.NovyLiekActivity;
import sk.daltenex.liekovka.Activities.RekapitulaciaActivity;
import sk.daltenex.liekovka.Activities.ZoznamLiekovActivity;
import sk.daltenex.liekovka.Alarm.Alarm;
import sk.daltenex.liekovka.Data.LiekDataSource;
import sk.daltenex.liekovka.Models.CasPodania;
import sk.daltenex.liekovka.Models.Liek;
import sk.daltenex.liekovka.Models.PodanieLieku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.daltenex.liekovka.App.*;

/** The medicine list, deleting and editing a medicine. */
@RunWith(RobolectricTestRunner.class)
public class MedicineListTest {

    @After
    public void close() {
        closeAll();
    }

    /**
     * This method named day hides the statically imported App.day, so any call meaning that helper
     * must be written App.day.
     */
    private static String day(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy").format(date);
    }

    static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Lists the alarms the shadow AlarmManager holds, so the count reflects alarms set and
        // cancelled by the app.
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Saves Paralen as the app does: the row, then its alarm. */
    static Liek paralen() {
        Liek paralen = save("Paralen", 1, Enums.eTypLieku.tablety, Enums.ePodavanie.predJedlom, 1, 8, 20);
        new Alarm(context()).setNotification(paralen);
        return paralen;
    }

    static ZoznamLiekovActivity openList() {
        clickButton(launch(), R.string.zoznamLiekov);
        return next(ZoznamLiekovActivity.class);
    }

    @Test
    public void listShowsEachMedicineAndTheCount() {
        paralen();
        save("Vitamín C", 2, Enums.eTypLieku.tablety, Enums.ePodavanie.none, 2.5, 12);
        save("Ibalgin", 1, Enums.eTypLieku.tablety, Enums.ePodavanie.none, 1, 12);
        ZoznamLiekovActivity zoznam = openList();

        ListView list = (ListView) zoznam.findViewById(R.id.zoznamLiekov);
        Spanned info = (Spanned) ((TextView) row(list, 0).findViewById(R.id.liekInfo)).getText();
        // One string: the name, the od word, the start and end dates from at(-1, 0) to at(9, 0),
        // and both dose times in brackets.
        assertEquals("Paralen " + s(R.string.od) + " " + day(at(-1, 0)) + " - " + day(at(9, 0)) + " (08:00 / 20:00)", info.toString());
        ForegroundColorSpan color = info.getSpans(0, info.length(), ForegroundColorSpan.class)[0];
        assertEquals(zoznam.getResources().getColor(R.color.datumColor), color.getForegroundColor());
        // The name is seven characters long, and the first colour span and the bold span both end
        // there.
        assertEquals(7, info.getSpanEnd(color));
        assertEquals(Typeface.BOLD, info.getSpans(0, 7, StyleSpan.class)[0].getStyle());
        assertEquals(s(R.string.pred_jedlom) + " | 1.0 " + s(R.string.typLieku_tablety_1), text(row(list, 0).findViewById(R.id.davkovanie)));
        // Three records take the zaznam_2 plural form; one record takes zaznam_1, as the delete
        // test shows.
        assertEquals("3 " + s(R.string.zaznam_2), text(zoznam, R.id.pocetZaznamov));

        clickButton(zoznam, R.string.zrusit);
        assertTrue(zoznam.isFinishing());
    }

    @Test
    public void deleteAsksThenRemovesTheMedicineItsTimesRecordsAndAlarm() {
        Liek paralen = paralen();
        Liek vitamin = save("Vitamín C", 1, Enums.eTypLieku.tablety, Enums.ePodavanie.none, 2.5, 8, 20);
        new Alarm(context()).setNotification(vitamin);
        LiekDataSource ds = new LiekDataSource(context());
        ds.open();
        // One record per medicine, so the delete can be seen to remove only the deleted medicine's
        // history.
        for (Liek liek : new Liek[]{paralen, vitamin}) {
            PodanieLieku podanie = new PodanieLieku();
            podanie.setIdLiek(liek.getId());
            podanie.setCasPodania(new Date());
            podanie.setRealnyCasPodania(new Date());
            ds.createPodanie(podanie);
        }
        ZoznamLiekovActivity zoznam = openList();
        ListView list = (ListView) zoznam.findViewById(R.id.zoznamLiekov);
        // One alarm per medicine before any delete.
        assertEquals(2, alarms().size());

        tap(row(list, 0).findViewById(R.id.deleteLiek));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s(R.string.delete), shadowOf(dialog).getTitle().toString());
        assertEquals(s(R.string.deleteOtazka) + " Paralen", shadowOf(dialog).getMessage().toString());
        // The negative button must leave both the list and the stored row untouched.
        tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Paralen", ds.getLiekById(paralen.getId()).getName());

        tap(row(list, 0).findViewById(R.id.deleteLiek));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1 " + s(R.string.zaznam_1), text(zoznam, R.id.pocetZaznamov));
        // getLiekById gives back an object with id 0 for a missing row and getCasPodaniaById one
        // with id -1; the test reads these as deleted.
        assertEquals(0, ds.getLiekById(paralen.getId()).getId());
        assertEquals(-1, ds.getCasPodaniaById(paralen.getTimes().get(1).getId()).getId());
        assertEquals(0, ds.getHistoriaLieku(paralen.getId()).size());
        assertEquals(1, ds.getHistoriaLieku(vitamin.getId()).size());
        assertEquals(1, alarms().size());
        // The remaining alarm's intent names the other medicine, so the cancelled alarm was the
        // deleted one's.
        assertEquals("Vitamín C", AlarmTest.intent(alarms().get(0)).getStringExtra("name"));
        ds.close();
    }

    @Test
    public void editFromListReplacesTimesAndAlarm() {
        Liek paralen = paralen();
        ZoznamLiekovActivity zoznam = openList();
        ListView list = (ListView) zoznam.findViewById(R.id.zoznamLiekov);
        tap(row(list, 0).findViewById(R.id.nastavenieLieku));
        RekapitulaciaActivity rek = next(RekapitulaciaActivity.class);
        assertEquals("Paralen", text(rek, R.id.rNazovLieku));
        assertEquals(day(at(-1, 0)) + " - " + day(at(9, 0)), text(rek, R.id.rFromTo));
        // The range from at(-1, 0) to at(9, 0) counts as 10 days, the span between the two dates.
        assertEquals(" (10 " + s(R.string.den_5) + ")", text(rek, R.id.rPocetDni));
        assertEquals(s(R.string.kazdy) + " " + s(R.string.den_1), text(rek, R.id.rFreq));
        assertEquals(s(R.string.pred_jedlom), text(rek, R.id.rZavislostOdJedla));
        ListView amounts = (ListView) rek.findViewById(R.id.rMnozstva);
        assertEquals("20:00", text(row(amounts, 1).findViewById(R.id.casPodania)));

        clickButton(rek, R.string.opravitZakladneUdaje);
        NovyLiekActivity novy = next(NovyLiekActivity.class);
        assertEquals("Paralen", text(novy, R.id.nazovLieku));
        assertEquals(day(at(9, 0)), text(novy, R.id.datumKoniec));
        ((EditText) novy.findViewById(R.id.nazovLieku)).setText("Paralen 500");
        // Frequency is raised by a touch down and up rather than a click; one step takes it from 1
        // to 2.
        touch(novy.findViewById(R.id.plusFrequencia), MotionEvent.ACTION_DOWN);
        touch(novy.findViewById(R.id.plusFrequencia), MotionEvent.ACTION_UP);
        clickButton(novy, R.string.dalej);
        // Back on the recap, the new name and frequency must show before anything is saved with
        // OK.
        back(novy, rek);
        assertEquals("Paralen 500", text(rek, R.id.rNazovLieku));
        assertEquals(s(R.string.kazdy) + " 2. " + s(R.string.den_1), text(rek, R.id.rFreq));

        clickButton(rek, R.string.opravitCasyMnozstva);
        HodinyActivity hodiny = next(HodinyActivity.class);
        assertTrue(((ToggleButton) hodiny.findViewById(R.id.hodina_8)).isChecked());
        assertTrue(((ToggleButton) hodiny.findViewById(R.id.hodina_20)).isChecked());
        // Turns 20 off and 21 on, so the second dose moves to 21:00 while 08:00 stays.
        tap(hodiny, R.id.hodina_20);
        tap(hodiny, R.id.hodina_21);
        clickButton(hodiny, R.string.dalej);
        MnozstvoActivity mnozstvo = next(MnozstvoActivity.class);
        assertEquals(s(R.string.typLieku_tablety_2), text(mnozstvo, R.id.formaLieku));
        clickButton(mnozstvo, R.string.dalej);
        back(mnozstvo, hodiny);
        back(hodiny, rek);
        assertEquals("21:00", text(row(amounts, 1).findViewById(R.id.casPodania)));

        clickButton(rek, R.string.opravitSposobPodania);
        mnozstvo = next(MnozstvoActivity.class);
        ListView rows = (ListView) mnozstvo.findViewById(R.id.mnozstva);
        assertEquals("21:00", text(row(rows, 1).findViewById(R.id.casPodania)));
        // One plus step raises that dose from 1.0 to 1.5.
        tap(row(rows, 1).findViewById(R.id.plusMnozstvo));
        // ACTION_DOWN alone selects the s_jedlom option, as the recap shows after going back.
        touch(mnozstvo.findViewById(R.id.jedloSButton), MotionEvent.ACTION_DOWN);
        clickButton(mnozstvo, R.string.dalej);
        back(mnozstvo, rek);
        assertEquals(s(R.string.s_jedlom), text(rek, R.id.rZavislostOdJedla));
        assertEquals("1.5 ", text(row(amounts, 1).findViewById(R.id.pocetTabliet)));

        // Clicking an amount row on the recap opens the hours screen; the test leaves it open and
        // carries on with the recap.
        amounts.performItemClick(row(amounts, 0), 0, 0);
        next(HodinyActivity.class);

        ((EditText) rek.findViewById(R.id.rPoznamka)).setText("zapiť vodou");
        // OK saves everything and returns to the list with the liekBolZmeneny toast.
        clickButton(rek, R.string.ok);
        back(rek, zoznam);
        assertEquals(s(R.string.liekBolZmeneny), ShadowToast.getTextOfLatestToast());

        LiekDataSource ds = new LiekDataSource(context());
        ds.open();
        Liek liek = ds.getLiekById(paralen.getId());
        // The kept 08:00 time no longer exists under its old id, so saving writes the times as new
        // rows.
        assertEquals(-1, ds.getCasPodaniaById(paralen.getTimes().get(0).getId()).getId());
        ds.close();
        assertEquals("Paralen 500", liek.getName());
        assertEquals(2, liek.getFrequency());
        assertEquals(Enums.ePodavanie.sJedlom, liek.getPodavanie());
        assertEquals("zapiť vodou", liek.getPoznamka());
        assertEquals(21, liek.getTimes().get(1).getHodina());
        assertEquals(1.5, liek.getTimes().get(1).getMnozstvo(), 0);
        assertEquals(1, alarms().size());
        // Exactly one alarm remains, set for the next dose the edited medicine computes; dividing
        // by 1000 compares whole seconds and ignores milliseconds.
        assertEquals(new Alarm(context()).getNextTime(liek, new CasPodania()) / 1000, alarms().get(0).getTriggerAtMs() / 1000);
        // The list row updates on return with the new second time.
        assertTrue(text(row(list, 0).findViewById(R.id.liekInfo)).endsWith("(08:00 / 21:00)"));
    }

    @Test
    public void editFromMainListEndsTheSameWay() {
        Liek paralen = paralen();
        Activity main = launch();
        tap(row((ListView) main.findViewById(R.id.nextPodania), 0));
        RekapitulaciaActivity rek = next(RekapitulaciaActivity.class);
        clickButton(rek, R.string.opravitZakladneUdaje);
        NovyLiekActivity novy = next(NovyLiekActivity.class);
        ((EditText) novy.findViewById(R.id.nazovLieku)).setText("Paralen 500");
        // The end date opens its picker on touch down and the start date on a tap; the end is set
        // before the start.
        touch(novy.findViewById(R.id.datumKoniec), MotionEvent.ACTION_DOWN);
        pickDate(App.day(9));
        tap(novy, R.id.datumZaciatku);
        pickDate(App.day(-1));
        clickButton(novy, R.string.dalej);
        back(novy, rek);
        // Same range as before, so still 10 days.
        assertEquals(" (10 " + s(R.string.den_5) + ")", text(rek, R.id.rPocetDni));
        // The recap is recreated while holding unsaved edits, which OK must still save.
        rek = recreate(rek);
        clickButton(rek, R.string.opravitSposobPodania);
        MnozstvoActivity mnozstvo = next(MnozstvoActivity.class);
        ListView rows = (ListView) mnozstvo.findViewById(R.id.mnozstva);
        // Both doses go from 1 to 1.5, which the alarm's dose text must show.
        tap(row(rows, 0).findViewById(R.id.plusMnozstvo));
        tap(row(rows, 1).findViewById(R.id.plusMnozstvo));
        clickButton(mnozstvo, R.string.dalej);
        back(mnozstvo, rek);
        clickButton(rek, R.string.ok);
        back(rek, main);

        assertEquals(s(R.string.liekBolZmeneny), ShadowToast.getTextOfLatestToast());
        assertEquals("Paralen 500", text(main, R.id.lNazovLieku));
        assertEquals(1, alarms().size());
        LiekDataSource ds = new LiekDataSource(context());
        ds.open();
        // As in the list edit, the old time rows are gone and two new ones hold the times.
        assertEquals(-1, ds.getCasPodaniaById(paralen.getTimes().get(0).getId()).getId());
        assertEquals(2, ds.getLiekById(paralen.getId()).getTimes().size());

        // The edited medicine rings with its new values; snoozed, it still names its dose.
        long time = alarms().get(0).getTriggerAtMs();
        String davka = "1.5 " + s(R.string.typLieku_tablety_2) + " | " + s(R.string.pred_jedlom);
        AlarmTest.ring(AlarmTest.intent(alarms().get(0)));
        NotificationActivity dose = next(NotificationActivity.class);
        assertEquals("Paralen 500", text(dose, R.id.msgNazovLieku));
        assertEquals(davka, text(dose, R.id.msgDavka));
        clickButton(dose, R.string.neskor);
        AlarmTest.ring(AlarmTest.intent(AlarmTest.snooze(5, true)));
        dose = next(NotificationActivity.class);
        assertEquals(davka, text(dose, R.id.msgDavka));
        clickButton(dose, R.string.ok);
        // The record made by OK after snoozing keeps the first alarm's planned time, compared to
        // the minute.
        assertEquals(new SimpleDateFormat("HH:mm").format(time), new SimpleDateFormat("HH:mm").format(ds.getHistoriaLieku(paralen.getId()).get(0).getCasPodania()));
        ds.close();
    }
}
