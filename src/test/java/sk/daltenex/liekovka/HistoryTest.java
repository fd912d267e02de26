/*
 * Checks the per-medicine dose history screen and its record editor under Robolectric. openHistory
 * seeds two medicines and writes two dose records for the first one straight through
 * LiekDataSource. It then walks from the launcher through the medicine list into that medicine's
 * history, and both tests start from the list it returns. The zoznam field it sets lets the first
 * test go back to the list afterwards. The second test edits a record, recreates the editor and
 * checks the database after OK and after zrusit.
 */
package sk.daltenex.liekovka;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import sk.daltenex.liekovka.Activities.HistoriaLiekuActivity;
import sk.daltenex.liekovka.Activities.HistoriaLiekuDetailActivity;
import sk.daltenex.liekovka.Activities.RekapitulaciaActivity;
import sk.daltenex.liekovka.Activities.ZoznamLiekovActivity;
import sk.daltenex.liekovka.Data.LiekDataSource;
import sk.daltenex.liekovka.Models.Liek;
import sk.daltenex.liekovka.Models.PodanieLieku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sk.daltenex.liekovka.App.*;

/** A medicine's dose history and editing one record. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Set by openHistory and read by record, so the medicine must be saved before any record is
     * written.
     */
    private Liek paralen;
    private ZoznamLiekovActivity zoznam;

    @After
    public void close() {
        closeAll();
    }

    /** Paralen with a dose given at 08:05 for 08:00 and one missed for 20:00, as the dose screen records them. */
    private ListView openHistory() {
        paralen = save("Paralen", 1, Enums.eTypLieku.tablety, Enums.ePodavanie.predJedlom, 1, 8, 20);
        save("Vitamín C", 1, Enums.eTypLieku.tablety, Enums.ePodavanie.none, 1, 12);
        // Records are written through the data source before any screen launches, and the
        // connection is closed before launch.
        LiekDataSource ds = new LiekDataSource(context());
        ds.open();
        // Given dose: planned at at(0, 8) and taken 5 × 60000 ms = 5 minutes later, which the
        // history row must show as 08:05.
        record(ds, true, at(0, 8), new Date(at(0, 8).getTime() + 5 * 60000));
        // Missed dose planned for 20:00; its real time is just the moment of seeding.
        record(ds, false, at(0, 20), new Date());
        ds.close();
        clickButton(launch(), R.string.zoznamLiekov);
        zoznam = next(ZoznamLiekovActivity.class);
        // Opens the history from the first list row's historyLiek view, the first of the three
        // routes the first test uses.
        tap(row((ListView) zoznam.findViewById(R.id.zoznamLiekov), 0).findViewById(R.id.historyLiek));
        return (ListView) next(HistoriaLiekuActivity.class).findViewById(R.id.zoznamHistorie);
    }

    /**
     * Builds one PodanieLieku for the paralen field's medicine and inserts it; the caller opens
     * and closes the data source.
     */
    private void record(LiekDataSource ds, boolean podane, Date planned, Date real) {
        PodanieLieku podanie = new PodanieLieku();
        podanie.setPodane(podane);
        podanie.setIdLiek(paralen.getId());
        podanie.setCasPodania(planned);
        podanie.setRealnyCasPodania(real);
        ds.createPodanie(podanie);
    }

    @Test
    public void historyListsRecordsNewestFirstFromEachEntry() {
        ListView history = openHistory();
        // The list's context is the history activity itself, and its views and resources are read
        // from it.
        HistoriaLiekuActivity historia = (HistoriaLiekuActivity) history.getContext();
        assertEquals("Paralen", text(historia, R.id.hNazovLieku));
        assertEquals(2, history.getAdapter().getCount());
        // A positive width proves the dosage line was laid out, not only filled with text.
        assertTrue("dosage shown", history.getChildAt(0).findViewById(R.id.hDavkovanie).getWidth() > 0);

        // Row 0 is the missed record: its planned 20:00 is later than 08:00, so newest-first puts
        // it on top.
        View missed = row(history, 0);
        assertEquals(View.VISIBLE, missed.findViewById(R.id.imgNone).getVisibility());
        assertEquals(View.GONE, missed.findViewById(R.id.imgThick).getVisibility());
        assertEquals(s(R.string.nepodane), text(missed.findViewById(R.id.hPodane)));
        assertEquals(historia.getResources().getColor(R.color.nepodane), ((TextView) missed.findViewById(R.id.hPodane)).getCurrentTextColor());

        View given = row(history, 1);
        assertEquals(View.GONE, given.findViewById(R.id.imgNone).getVisibility());
        assertEquals(s(R.string.podane) + " - 08:05", text(given.findViewById(R.id.hPodane)));
        assertEquals(historia.getResources().getColor(R.color.podane), ((TextView) given.findViewById(R.id.hPodane)).getCurrentTextColor());
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(at(0, 8)), text(given.findViewById(R.id.hDatum)));
        // The planned text carries its own trailing separator, a bar with two spaces on each side.
        assertEquals(s(R.string.planovane) + " - 08:00  |  ", text(given.findViewById(R.id.hPlanovane)));
        assertEquals(s(R.string.pred_jedlom) + " | 1.0 " + s(R.string.typLieku_tablety_1), text(given.findViewById(R.id.hDavkovanie)));

        // Tapping the second medicine's row itself opens its history, which has no records, so
        // histories are kept per medicine.
        tap(row((ListView) zoznam.findViewById(R.id.zoznamLiekov), 1));
        assertEquals(0, ((ListView) next(HistoriaLiekuActivity.class).findViewById(R.id.zoznamHistorie)).getAdapter().getCount());

        // Third route: the row's nastavenieLieku view, then the recap screen's historia button.
        tap(row((ListView) zoznam.findViewById(R.id.zoznamLiekov), 0).findViewById(R.id.nastavenieLieku));
        clickButton(next(RekapitulaciaActivity.class), R.string.historia);
        assertEquals(2, ((ListView) next(HistoriaLiekuActivity.class).findViewById(R.id.zoznamHistorie)).getAdapter().getCount());
    }

    @Test
    public void recordEditStoresRealTimeAndGivenOnlyOnOk() {
        ListView history = openHistory();
        HistoriaLiekuActivity historia = (HistoriaLiekuActivity) history.getContext();
        // Position 1 is the given 08:05 record; the detail screen must load its real time, date,
        // name and state.
        history.performItemClick(row(history, 1), 1, 1);
        HistoriaLiekuDetailActivity detail = next(HistoriaLiekuDetailActivity.class);
        assertEquals("08:05", text(detail, R.id.casPodania));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(at(0, 8)), text(detail, R.id.datumPodania));
        assertEquals("Paralen", text(detail, R.id.hNazovLieku));
        assertTrue("dosage shown", detail.findViewById(R.id.hDavkovanie).getWidth() > 0);
        assertTrue(((RadioButton) detail.findViewById(R.id.rbPodane)).isChecked());

        // Date and time are changed through the pickers, then the radio button switches the record
        // to not given.
        tap(detail, R.id.datumPodania);
        pickDate(day(-1));
        clickButton(detail, R.string.cas);
        pickTime(9, 15);
        assertEquals("09:15", text(detail, R.id.casPodania));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(at(-1, 8)), text(detail, R.id.datumPodania));
        tap(detail, R.id.rbNepodane);
        // Recreating the editor before OK checks that the picked date, time and radio choice
        // survive it.
        detail = recreate(detail);
        clickButton(detail, R.string.ok);
        // Back on the history, row 1 must already show the change without the screen being
        // reopened.
        back(detail, historia);

        assertEquals(s(R.string.nepodane), text(row(history, 1).findViewById(R.id.hPodane)));
        LiekDataSource ds = new LiekDataSource(context());
        ds.open();
        // Index 1 is taken as the same record as list row 1, so the test relies on the data source
        // returning records in the list's order.
        PodanieLieku stored = ds.getHistoriaLieku(paralen.getId()).get(1);
        // Dividing and multiplying by 60000 drops seconds and milliseconds, e.g. 09:15:42.317
        // becomes 09:15:00.000, so only the picked minute is compared.
        assertEquals(at(-1, 9).getTime() + 15 * 60000, stored.getRealnyCasPodania().getTime() / 60000 * 60000);
        assertEquals(false, stored.isPodane());

        // Second edit: change the time and tick given, then zrusit; the stored record must keep
        // the values saved by the OK above.
        history.performItemClick(row(history, 1), 1, 1);
        detail = next(HistoriaLiekuDetailActivity.class);
        tap(detail, R.id.casPodania);
        pickTime(10, 0);
        tap(detail, R.id.rbPodane);
        clickButton(detail, R.string.zrusit);
        assertEquals(false, ds.getHistoriaLieku(paralen.getId()).get(1).isPodane());
        assertEquals(stored.getRealnyCasPodania(), ds.getHistoriaLieku(paralen.getId()).get(1).getRealnyCasPodania());
        ds.close();
    }
}
