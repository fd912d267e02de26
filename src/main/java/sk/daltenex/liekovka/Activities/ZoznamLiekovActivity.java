package sk.daltenex.liekovka.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import sk.daltenex.liekovka.Alarm.Alarm;
import sk.daltenex.liekovka.Data.LiekDataSource;
import sk.daltenex.liekovka.DataAdapter.ZoznamLiekovAdapter;
import sk.daltenex.liekovka.IUpdatePocetZaznamov;
import sk.daltenex.liekovka.Models.CasPodania;
import sk.daltenex.liekovka.Models.Liek;
import sk.daltenex.liekovka.R;

/***
 * Trieda sluzi na vykreslenie zoznamu liekov, ktore su zadane uzivatelom
 */
public class ZoznamLiekovActivity extends ActionBarActivity implements IUpdatePocetZaznamov {
    private ArrayList<Liek> values;
    private ZoznamLiekovAdapter dataAdapter;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoznam_liekov);
        loadData();
        update();
    }

    /**
     * Tlacidlo menu sa ignoruje
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the Menu key, so no options menu opens.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Funkcia sluzi na nacitanie dat
     */
    private void loadData()
    {
        // load all liek from database
        LiekDataSource dataSource = new LiekDataSource(this);
        dataSource.open();
        values = dataSource.getAllLieky();
        dataSource.close();
        // set adapter
        dataAdapter = new ZoznamLiekovAdapter(this, values, this);
        // controll list of liek
        ListView listView = (ListView) findViewById(R.id.zoznamLiekov);
        listView.setAdapter(dataAdapter);
    }

    /**
     * Funkcia zatvori zoznam liekov
     * @param v
     */
    public void onCancelClick(View v)
    {
        finish();
    }


    /**
     * Funkcia sluzi na update poctu liekov obsiahnutych zoznama
     */
    @Override
    public void update() {
        TextView pocetZaznamov = (TextView) findViewById(R.id.pocetZaznamov);
        // Picks the grammatical form by count: 1 uses zaznam_1, 2 to 4 use zaznam_2, and 0 or 5
        // and more use zaznam_5.
        pocetZaznamov.setText( "" + values.size() +" " + this.getResources().getString(
                values.size() == 1 ? R.string.zaznam_1 : ( values.size() < 5 && values.size() > 0 ? R.string.zaznam_2 : R.string.zaznam_5 )
        ));
    }

    /**
     * Funkcia sluzi na otvorenie formulara pre vytvorenie noveho lieku
     * @param v
     */
    public void onCreateLiek(View v)
    {
        Intent intent = new Intent(this, NovyLiekActivity.class);
        // Request code 3 selects the insert branch in onActivityResult; code 2 is handled as an
        // edit.
        startActivityForResult(intent, 3);
    }

    /**
     * Funkcia sluzi na zachycovanie vysledkov z Activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ( requestCode == 2 ) { // editor
            if (resultCode == RESULT_OK) {
                long id = data.getLongExtra("id", 0);

                // vymazanie notifikacii
                Alarm alarm = new Alarm(this);
                LiekDataSource dataSource = new LiekDataSource(this);
                dataSource.open();
                // Old values must be read and their notification dropped before commitLiek
                // overwrites them, because dropNotification recomputes the pending alarm from the
                // stored times.
                Liek liekOldValues = dataSource.getLiekById(id);
                alarm.dropNotification(liekOldValues);

                // vymazanie  casov zo starzeho
                dataSource.deleteCasyLieku(liekOldValues);

                // commit new values
                Liek liek = LiekovkaActivity.getLiek(data);
                // The id comes from the result extra, not from getLiek, and is 0 if the extra is
                // missing.
                liek.setId(id);
                dataSource.commitLiek(liek);
                dataSource.close();

                // set new alarm
                alarm.setNotification(liek);

                // load data
                loadData();
                // loadData replaces values with a new list, so the count must be refreshed after
                // it.
                update();
                // toast
                Toast.makeText(this, getResources().getText(R.string.liekBolZmeneny), 5).show();
            }
        } else if ( requestCode == 3 ) { // insert
            if (resultCode == RESULT_OK) {

                LiekDataSource dataSource = new LiekDataSource(this);
                dataSource.open();
                // The object returned by createLiek is the one scheduled, since the alarm extras
                // carry its id.
                Liek liek = dataSource.createLiek(LiekovkaActivity.getLiek(data));
                dataSource.close();
                // set new alarm
                Alarm alarm = new Alarm(this);
                alarm.setNotification(liek);
                // reload data
                loadData();
                update();
                // toast
                Toast.makeText(this, getResources().getText(R.string.liekBolPridany), 5).show();
            }
        }

    }

    /**
     * Funkcia sluzi na serializaciu casov podania do JSON formatu
     * @param liek
     * @return
     */
    public static String[] getCasyPodaniaSerializaInJSON(Liek liek)
    {
        // One JSON string per time of administration, in list order; an empty array when there are
        // none.
        String []ret = new String[liek.getTimes().size()];
        for(int i = 0; i < liek.getTimes().size(); i++) {
            ret[i] = liek.getTimes().get(i).serializeToJSON();
        }
        return ret;
    }


}
