/*
 * Shows the next medicine dose in the header labels and every upcoming dose in a list, and drives
 * the add and edit flows for medicines. updateLiekyData reads all Liek records through
 * LiekDataSource, asks Alarm for each one's next time, keeps future times only and sorts them into
 * the data array. updateAllData then wraps that array in a fresh CasNotificationAdapter. A Timer
 * repeats this every ten seconds on the UI thread, and inUpdating stops a refresh from starting
 * while another runs. onActivityResult links the screens: request 1 forwards the new medicine's
 * extras to RekapitulaciaActivity, request 2 stores the medicine and schedules its alarms, and
 * request 4 replaces an existing medicine's times.
 */
package sk.daltenex.liekovka.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import sk.daltenex.liekovka.Alarm.Alarm;
import sk.daltenex.liekovka.Data.LiekDataSource;
import sk.daltenex.liekovka.DataAdapter.CasNotificationAdapter;
import sk.daltenex.liekovka.Enums;
import sk.daltenex.liekovka.Models.CasNotification;
import sk.daltenex.liekovka.Models.CasPodania;
import sk.daltenex.liekovka.Models.Liek;
import sk.daltenex.liekovka.R;

public class LiekovkaActivity extends Activity {

    public static final String PREFS_NAME = "MyPrefsFile";

    public static final String CAS_ID = "cas_id";
    public static final String OPRAVA = "oprava";
    public static final String OPRAVA_Z_HODIN = "opravaZHodin";
    public static final String NEED_OPEN = "needOpen";
    public static final String ODLOZENIE = "odlozenie";
    public static final String TIME = "timePodania";
    public static final String IS_NESKOR = "jeToNeskor";
    public static final String ZVONENIE = "zvonenie";
    public static final String DAVKA = "davka";

    private CasNotificationAdapter dataAdapter = null;
    /**
     * Upcoming doses sorted by time, rebuilt from scratch on each refresh; the adapter is
     * recreated around it each time rather than notified.
     */
    private CasNotification[] data;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * True while a refresh runs; updateAllData does nothing while it is set.
     */
    private boolean inUpdating = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_liekovka);

        // Define multi color intro text
        String text = getResources().getString(R.string.introText);
        SpannableStringBuilder str = new SpannableStringBuilder(getResources().getString(R.string.introText));
        // Colors only the last 10 characters of the intro text, so introText must be at least 10
        // characters long or setSpan throws.
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.datumZaciatkuColor)), text.length()-10, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)findViewById(R.id.introText)).setText(str);

        // Define new font
        Typeface tf = Typeface.createFromAsset(getAssets(),"kenyan_coffee_bd.ttf");// font located in assets folder
        ((TextView)findViewById(R.id.lKedyCas)).setTypeface(tf); //change font of the time label

        // First update all notification data
        inUpdating = true;
        // Must run after setContentView, because it writes the header TextViews, and before the
        // adapter is built, because it assigns data.
        updateLiekyData();
        dataAdapter = new CasNotificationAdapter(this, data);

        ListView mnozstva = (ListView) findViewById(R.id.nextPodania);
        mnozstva.setAdapter(dataAdapter);
        inUpdating = false;

        // Timer runs this on its own background thread, so the refresh is posted to the UI thread,
        // where the views it changes may be touched.
        timerTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        updateAllData();
                    }
                });
            }
        };

        // Cancels any earlier timer so only one ten-second schedule posts refreshes.
        if(timer != null)
            timer.cancel();

        timer = new Timer();
        // Initial delay 0 means a second refresh follows right after the one done above.
        timer.schedule(timerTask, 0, 10000);//Update data every ten seconds
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True when the settings item was handled here; any other item gets the base class result.
        boolean isSet = false;

        // Handle item selection
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(this,
                    NastaveniaActivity.class);
            startActivity(intent);
            isSet = true;
        } else
            isSet =  super.onOptionsItemSelected(item);

        return isSet;
    }

    @Override
    public void onDestroy() {
        // Stops the timer so no more refreshes are posted once the activity is gone.
        if(timer != null)
            timer.cancel();

        super.onDestroy();
    }

    /**
     * A call while inUpdating is set is dropped, not queued, so the next timer tick catches up.
     */
    private void updateAllData() {
        if(!inUpdating)
        {
            inUpdating = true;
            updateLiekyData();
            dataAdapter = new CasNotificationAdapter(this, data);
            ListView mnozstva = (ListView) findViewById(R.id.nextPodania);
            mnozstva.setAdapter(dataAdapter);
            inUpdating = false;
        }
    }


    /**
     * Builds data and the header from the database. If every medicine's next time is already past,
     * the list is empty and the header is cleared.
     */
    private void updateLiekyData() {
        // Get all lieky

        LiekDataSource ds = new LiekDataSource(this);
        ds.open();
        ArrayList<Liek> lieky = ds.getAllLieky();
        ds.close();


        if(lieky.size() > 0) {
            Alarm alarm = new Alarm(this);

            Hashtable<Long, CasNotification> casyPodania = new Hashtable<Long, CasNotification>();

            int i;
            // Prepare data for alarm notifications
            for(i = 0; i<lieky.size(); i++)
            {
                CasPodania cp = new CasPodania();
                // cp is passed in and then stored with the time in the CasNotification, so the
                // dose shown comes from this call.
                long nextTime = alarm.getNextTime(lieky.get(i), cp);
                // Filter past times. Allow show only future times
                if(nextTime > System.currentTimeMillis()) {
                    // update nextTime if they are already in the list
                    while(casyPodania.containsKey(nextTime)) {
                        // Keys must be unique. If two medicines are both due at 08:00:00.000, the
                        // second key becomes one millisecond later, so both stay in the list, in
                        // loop order. The header shows minutes only, so the shift is not visible.
                        nextTime ++;
                    }

                    casyPodania.put(nextTime, new CasNotification(cp, lieky.get(i), nextTime));
                }
            }

            // Hashtable keys have no order, so they are sorted ascending; keys[0] is the earliest
            // dose.
            Long[] keys =  casyPodania.keySet().toArray(new Long[0]);
            Arrays.sort(keys);

            if(keys.length > 0)
                updateZvoniec(casyPodania.get(keys[0]));
            else
                clearZvoniec();

            data = new CasNotification[keys.length];
            for (i=0; i<keys.length; i++)
            {
                data[i] = casyPodania.get(keys[i]);
            }
        }
        else {
            // With no medicines at all the list and the header labels are empty.
            data = new CasNotification[0];
            clearZvoniec();
        }
    }

    /**
     * Blanks the header labels that updateZvoniec fills.
     */
    private void clearZvoniec()
    {
        ((TextView) findViewById(R.id.lNazovLieku)).setText("");
        ((TextView) findViewById(R.id.lKedyCas)).setText("");
        ((TextView) findViewById(R.id.lKedyDatum)).setText("");
        ((TextView) findViewById(R.id.lKedyJedlo)).setText("");
        ((TextView) findViewById(R.id.lMnozstvoLieku)).setText("");
        ((TextView) findViewById(R.id.lTypLieku)).setText("");
    }

    /**
     * Fills the header from one notification: name, time and date of the dose, meal relation,
     * quantity and the medicine form.
     */
    private void updateZvoniec(CasNotification casNot) {

        ((TextView) findViewById(R.id.lNazovLieku)).setText(casNot.getLiek().getName());

        Date caspodaniaLieku = new Date();
        // The time is in epoch milliseconds; both formats below use the device's default time
        // zone.
        caspodaniaLieku.setTime(casNot.getTime());

        ((TextView) findViewById(R.id.lKedyCas)).setText(new SimpleDateFormat("HH:mm").format(caspodaniaLieku));
        ((TextView) findViewById(R.id.lKedyDatum)).setText(new SimpleDateFormat("dd.MM.yyyy").format(caspodaniaLieku));

        // Display when to take the medicine relative to a meal
        ((TextView) findViewById(R.id.lKedyJedlo)).setText(Enums.getEnumDescription(this, casNot.getLiek().getPodavanie()));

        String mnozstvo;
        // Whole quantities are shown without a decimal part: 2.0 gives "2 " and 0.5 gives "0.5 ".
        if(Math.round(casNot.getCasPodania().getMnozstvo()) == casNot.getCasPodania().getMnozstvo())
        {
            mnozstvo = Math.round(casNot.getCasPodania().getMnozstvo()) + " ";
        }
        else {
            mnozstvo = casNot.getCasPodania().getMnozstvo() + " ";
        }

        ((TextView) findViewById(R.id.lMnozstvoLieku)).setText(mnozstvo);
        ((TextView) findViewById(R.id.lTypLieku)).setText(Enums.sklonujTypLieku(this, casNot.getLiek().getTypLieku(), casNot.getCasPodania().getMnozstvo()));
    }

    public void onCreateLiek(View v) {
        // Request code 1 starts the two-step add flow handled in onActivityResult.
        Intent intent = new Intent(this, NovyLiekActivity.class);
        startActivityForResult(intent, 1);
    }

    public void onZoznamLiekov(View v) {
        // Request code 3 refreshes the list whatever the result, since medicines may have changed
        // there.
        Intent intent = new Intent(this, ZoznamLiekovActivity.class);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, RekapitulaciaActivity.class);

                    intent.putExtra("name", data.getStringExtra("name"));
                    // Missing start or end times default to the current time.
                    intent.putExtra("start", data.getLongExtra("start", new Date().getTime()));
                    intent.putExtra("end", data.getLongExtra("end", new Date().getTime()));
                    intent.putExtra("freq_podania",data.getIntExtra("freq_podania", 1));
                    intent.putExtra("typ_lieku", data.getStringExtra("typ_lieku"));
                    intent.putExtra("podavanie_s_jedlom",data.getStringExtra("podavanie_s_jedlom"));
                    // The extra key is spelled "casy_podanvaia" here, in getLiek and in
                    // MnozstvoActivity. Every producer must use this exact spelling.
                    intent.putExtra("casy_podanvaia",data.getStringArrayExtra("casy_podanvaia"));

                    startActivityForResult(intent, 2);
                }
                break;

            case 2:
                if (resultCode == RESULT_OK) {
                    LiekDataSource ds =  new LiekDataSource(this);
                    ds.open();
                    // The Liek returned by createLiek, not the one built from the intent, is
                    // passed to the alarm.
                    Liek novyLiek = ds.createLiek(getLiek(data));
                    ds.close();

                    Alarm alarm = new Alarm(this);
                    alarm.setNotification(novyLiek);

                    // Refreshes at once so the new dose shows without waiting for the next timer
                    // tick.
                    updateAllData();
                    Toast.makeText(this, getResources().getText(R.string.liekBolPridany), Toast.LENGTH_SHORT).show();
                }
                break;

            case 3:
                updateAllData();
                break;

            case 4:
                if (resultCode == RESULT_OK) {
                    // The id defaults to 0 when the extra is absent.
                    long id = data.getLongExtra("id", 0);

                    Alarm alarm = new Alarm(this);

                    LiekDataSource ds =  new LiekDataSource(this);
                    ds.open();
                    Liek originalLiek = ds.getLiekById(id);

                    // Notifications are dropped using the stored record before its times are
                    // deleted, so they match the old schedule. The edited Liek then takes the same
                    // id.
                    alarm.dropNotification(originalLiek); // drop notification for old times
                    ds.deleteCasyLieku(originalLiek);

                    Liek editLiek = getLiek(data);
                    editLiek.setId(id);

                    ds.commitLiek(editLiek); // add new times
                    ds.close();

                    alarm.setNotification(editLiek);

                    updateAllData();
                    Toast.makeText(this, getResources().getText(R.string.liekBolZmeneny), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds an unsaved Liek from intent extras. Enum valueOf throws if typ_lieku or
     * podavanie_s_jedlom is absent or not a constant name. casy_podanvaia must be present, since
     * its length is read. Each of its entries is a CasPodania in JSON.
     */
    static public Liek getLiek(Intent data)
    {
        Date zaciatok = new Date();
        Date koniec = new Date();

        zaciatok.setTime(data.getLongExtra("start", new Date().getTime()));
        koniec.setTime(data.getLongExtra("end", new Date().getTime()));

        Liek liek = new Liek();
        liek.setTypLieku(Enums.eTypLieku.valueOf(data.getStringExtra("typ_lieku")));
        liek.setPoznamka(data.getStringExtra("poznamka"));
        liek.setPodavanie(Enums.ePodavanie.valueOf(data.getStringExtra("podavanie_s_jedlom")));
        liek.setFrequency(data.getIntExtra("freq_podania", 1));
        liek.setName(data.getStringExtra("name"));
        liek.setStart(zaciatok);
        liek.setStop(koniec);

        String[] casy = data.getStringArrayExtra("casy_podanvaia");

        for (int i = 0; i<casy.length; i++)
        {
            CasPodania cas = new CasPodania();
            cas.loadFromJSON(casy[i]);
            liek.addCasPodania(cas);
        }

        return liek;
    }

    public void onNastaveniaClick(View v)
    {
        Intent intent = new Intent(this, NastaveniaActivity.class);
        startActivity(intent);
    }

    public void onInfoClick(View v)
    {
        Intent intent = new Intent(this, InfoActivity.class);
        startActivity(intent);
    }
}
