/*
 * Lists the administration history of one medication, whose id arrives in the "liek" extra, with
 * the medication name as header. refreshData loads the medication and its records from
 * LiekDataSource and binds them through HistoriaAdapter. Tapping a row opens
 * HistoriaLiekuDetailActivity for that record. An OK result from that screen reloads the list so
 * the edit shows.
 */
package sk.daltenex.liekovka.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import sk.daltenex.liekovka.Data.LiekDataSource;
import sk.daltenex.liekovka.DataAdapter.HistoriaAdapter;
import sk.daltenex.liekovka.Models.Liek;
import sk.daltenex.liekovka.Models.PodanieLieku;
import sk.daltenex.liekovka.R;

public class HistoriaLiekuActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
    private HistoriaAdapter dataAdapter;
    /**
     * This is the same list handed to the adapter, so a clicked position indexes the record shown
     * in that row.
     */
    private ArrayList<PodanieLieku> values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_historia);

        ((ListView)findViewById(R.id.zoznamHistorie)).setOnItemClickListener(this);

        Liek liek = refreshData();

        ((TextView)findViewById(R.id.hNazovLieku)).setText(liek.getName());
    }

    /**
     * Ignore the hardware menu key
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the data source only for the two reads and closes it before building the adapter.
     * Returns the medication so onCreate can fill the header. When called again after a detail
     * edit, it replaces the adapter with fresh data.
     */
    private Liek refreshData() {
        LiekDataSource ds = new LiekDataSource(this);

        ds.open();

        Liek liek = ds.getLiekById(getIntent().getLongExtra("liek", 0));

        values = ds.getHistoriaLieku(liek.getId());

        ds.close();

        dataAdapter = new HistoriaAdapter(HistoriaLiekuActivity.this, values, liek);

        ((ListView)findViewById(R.id.zoznamHistorie)).setAdapter(dataAdapter);
        return liek;
    }

    /**
     * handler for Cancel button click
     */
    public void onCancelClick(View v)
    {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, HistoriaLiekuDetailActivity.class);

        intent.putExtra("id", values.get(i).getId());
        // Request code 1 is the one onActivityResult checks before reloading.
        startActivityForResult(intent, 1);
    }


    /**
     * Update podania
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            refreshData();
        }
    }
}
