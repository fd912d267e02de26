/*
 * Shows one administration record, loaded by the "id" extra together with its medication, and lets
 * the user change when it was actually given and whether it was given. The chosen time lives in
 * the realnyCasPodania Calendar. The date and time picker dialogs edit that Calendar in place, and
 * it survives recreation through onSaveInstanceState. onOk copies the Calendar and the radio
 * choice into the record and commits it through LiekDataSource. It then returns RESULT_OK, which
 * the calling history screen uses to reload. Cancel finishes without saving.
 */
package sk.daltenex.liekovka.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import sk.daltenex.liekovka.Data.LiekDataSource;
import sk.daltenex.liekovka.DataAdapter.MnozstvoAdapter;
import sk.daltenex.liekovka.DataAdapter.ZoznamLiekovAdapter;
import sk.daltenex.liekovka.Models.Liek;
import sk.daltenex.liekovka.Models.PodanieLieku;
import sk.daltenex.liekovka.R;

public class HistoriaLiekuDetailActivity extends ActionBarActivity {
    private PodanieLieku podanie;
    private Liek liek;
    /**
     * Working copy of the actual time; the record itself is not changed until onOk.
     */
    private Calendar realnyCasPodania;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_historia_detail);

        LiekDataSource ds = new LiekDataSource(this);

        ds.open();

        podanie = ds.getPodanieById(getIntent().getLongExtra("id", 0));
        // The medication is found through the record's own medication id, so the record must be
        // read first.
        liek = ds.getLiekById(podanie.getIdLiek());

        ds.close();

        realnyCasPodania = Calendar.getInstance();
        // Starts from the actual time stored in the record.
        realnyCasPodania.setTime(podanie.getRealnyCasPodania());
        // A recreated screen (turned, or its process restarted) takes back the picked time.
        if (savedInstanceState != null) {
            realnyCasPodania.setTimeInMillis(savedInstanceState.getLong("realny_cas_podania"));
        }

        ((EditText) findViewById(R.id.datumPodania)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // set(y, m, d) changes only year, month and day, so an hour and minute already
                // chosen are kept; the same Calendar is also passed to the fragment.
                DialogFragment newFragment = new NovyLiekActivity.DatePickerFragment(
                        new NovyLiekActivity.ISelectDate() {
                            @Override
                            public void onSelectDate(int y, int m, int d) {
                                realnyCasPodania.set(y, m, d);
                                updateFields(false);
                            }
                        },
                        realnyCasPodania
                );

                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        ((EditText) findViewById(R.id.casPodania)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only hour and minute are set, leaving the date as it was.
                DialogFragment newFragment = new MnozstvoAdapter.TimePickerFragment(
                        new MnozstvoAdapter.ISelectTime() {
                            @Override
                            public void onSelectTime(int h, int m) {
                                realnyCasPodania.set(Calendar.HOUR_OF_DAY, h);
                                realnyCasPodania.set(Calendar.MINUTE, m);
                                updateFields(false);
                            }
                        },
                        realnyCasPodania
                );

                newFragment.show(getSupportFragmentManager(), "time picker");
            }
        });

        // The first draw uses the full refresh, which fills status, planned time, dosage and name;
        // the pickers later leave those alone.
        updateFields();
    }

    /**
     * Ignore the hardware menu key
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as epoch milliseconds under the key that onCreate reads back.
        outState.putLong("realny_cas_podania", realnyCasPodania.getTimeInMillis());
    }

    /**
     * handler for Cancel button click
     */
    public void onCancelClick(View v) {
        finish();
    }

    private void updateFields() {
        updateFields(true);
    }

    /**
     * The date and time fields always show the working Calendar. With refreshAll false the header
     * is left as loaded, so the time beside "given" keeps showing the value stored in the record,
     * not the edited one.
     */
    private void updateFields(boolean refreshAll) {
        ((EditText) findViewById(R.id.datumPodania)).setText(new SimpleDateFormat("dd.MM.yyyy").format(realnyCasPodania.getTime()));
        ((EditText) findViewById(R.id.casPodania)).setText(new SimpleDateFormat("HH:mm").format(realnyCasPodania.getTime()));

        if (refreshAll) {
            // A given record shows the tick image, the "given" colour and its stored actual time,
            // and selects rbPodane; otherwise it shows the none image and the "not given" colour
            // and selects rbNepodane. Both radio buttons are set explicitly so exactly one is
            // checked.
            if (podanie.isPodane()) {
                findViewById(R.id.imgNone).setVisibility(View.GONE);
                findViewById(R.id.imgThick).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.hPodane)).setTextColor(getResources().getColor(R.color.podane));
                ((TextView) findViewById(R.id.hPodane)).setText(getResources().getText(R.string.podane) + " - " + new SimpleDateFormat("HH:mm").format(podanie.getRealnyCasPodania()));

                ((RadioButton) findViewById(R.id.rbPodane)).setChecked(true);
                ((RadioButton) findViewById(R.id.rbNepodane)).setChecked(false);
            } else {
                findViewById(R.id.imgNone).setVisibility(View.VISIBLE);
                findViewById(R.id.imgThick).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.hPodane)).setTextColor(getResources().getColor(R.color.nepodane));
                ((TextView) findViewById(R.id.hPodane)).setText(getResources().getText(R.string.nepodane));

                ((RadioButton) findViewById(R.id.rbPodane)).setChecked(false);
                ((RadioButton) findViewById(R.id.rbNepodane)).setChecked(true);
            }

            ((TextView) findViewById(R.id.hDatum)).setText(new SimpleDateFormat("dd.MM.yyyy").format(podanie.getCasPodania()));
            ((TextView) findViewById(R.id.hPlanovane)).setText(getResources().getText(R.string.planovane) + " - " + new SimpleDateFormat("HH:mm").format(podanie.getCasPodania()) + "  |  ");
            ((TextView) findViewById(R.id.hDavkovanie)).setText(ZoznamLiekovAdapter.getDavkovanie(liek, this));
            ((TextView) findViewById(R.id.hNazovLieku)).setText(liek.getName());
        }
    }

    /**
     * Same time picker as the casPodania listener in onCreate, in a form that takes a View so it
     * can serve as a click handler.
     */
    public void onSelectTime(View v) {
        DialogFragment newFragment = new MnozstvoAdapter.TimePickerFragment(new MnozstvoAdapter.ISelectTime() {
            @Override
            public void onSelectTime(int h, int m) {
                realnyCasPodania.set(Calendar.HOUR_OF_DAY, h);
                realnyCasPodania.set(Calendar.MINUTE, m);
                updateFields(false);
            }
        },
                realnyCasPodania
        );

        newFragment.show(getSupportFragmentManager(), "time picker");
    }

    /**
     * Same date picker as the datumPodania listener in onCreate, taking a View for use as a click
     * handler.
     */
    public void onSelectDate(View v) {
        DialogFragment newFragment = new NovyLiekActivity.DatePickerFragment(
                new NovyLiekActivity.ISelectDate() {
                    @Override
                    public void onSelectDate(int y, int m, int d) {
                        realnyCasPodania.set(y, m, d);
                        updateFields(false);
                    }
                },
                realnyCasPodania
        );

        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    public void onOk(View v) {
        podanie.setRealnyCasPodania(realnyCasPodania.getTime());
        // The radio state read at save time decides whether the record counts as given.
        podanie.setPodane(((RadioButton) findViewById(R.id.rbPodane)).isChecked());

        LiekDataSource ds = new LiekDataSource(this);

        ds.open();

        ds.commitPodanie(podanie);

        ds.close();

        // Vraciame hodnotu ok - vykoname reload dat
        Intent returnIntent = new Intent();
        // The result intent carries no extras; the caller only checks the result code.
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
