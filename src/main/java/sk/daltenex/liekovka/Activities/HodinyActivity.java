/*
 * Lets the user pick administration hours by toggling buttons with ids hodina_1 to hodina_24, for
 * the medication named in the "name" extra. In edit mode ("oprava") the buttons start checked from
 * the JSON time entries passed in "casy_podanvaia". onGoToStep3 collects the checked hours and
 * passes them on to MnozstvoActivity. It also forwards the medication type, food timing and name
 * received from the caller. When that step returns OK, this screen relays its data back and
 * closes, so the chain finishes together.
 */
package sk.daltenex.liekovka.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

import sk.daltenex.liekovka.Models.CasPodania;
import sk.daltenex.liekovka.R;

public class HodinyActivity extends ActionBarActivity {
    /**
     * True when editing existing times; it is passed on as "opravaZHodin".
     */
    private boolean oprava = false;
    private String[] casy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hodiny);

        ((TextView) findViewById(R.id.nazovLiekuHeader)).setText(getIntent().getStringExtra("name"));

        oprava = getIntent().getBooleanExtra("oprava",false);
        if (oprava)
        {
            // Each string is one JSON-encoded CasPodania; only its hour is used here.
            casy = getIntent().getStringArrayExtra("casy_podanvaia");
            
            for (int i = 0; i < casy.length; i++)
            {
            	CasPodania cas = new CasPodania();
            	cas.loadFromJSON(casy[i]);
            	
            	// getIdentifier returns 0 when there is no hodina_ id for that hour, for example
            	// hour 0 or 25, and the check below skips such hours.
            	int resId = this.getResources().getIdentifier("hodina_" + cas.getHodina(), "id", this.getPackageName());
            	
            	if (resId > 0)
            	{
            		ToggleButton b = (ToggleButton)findViewById(resId);
            		b.setChecked(true);
            	}
            }
        }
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
     * handler for Cancel button click
     */

    public void onCancelClick(View v)
    {
        finish();
    }

    public void onGoToStep3(View v)
    {
        ArrayList<Integer> casy = getCasy();

        if (casy.size()>0) {
            Intent myIntent = new Intent(this, MnozstvoActivity.class);
            // The next step is told it is not editing; whether this screen was editing travels
            // separately in "opravaZHodin".
            myIntent.putExtra("oprava", false);
            myIntent.putExtra("opravaZHodin",oprava);
            // The same hour list goes out under two keys, once as a serializable extra and once as
            // an integer list.
            myIntent.putExtra("casy_podanvaia", casy);
            myIntent.putExtra("typ_lieku", getIntent().getStringExtra("typ_lieku"));
            myIntent.putExtra("podavanie_s_jedlom",getIntent().getStringExtra("podavanie_s_jedlom"));
            myIntent.putExtra("name",getIntent().getStringExtra("name"));
            myIntent.putIntegerArrayListExtra("casy", casy);
            startActivityForResult(myIntent, 1);
        }
        else
        {
            Toast.makeText(this,getResources().getText(R.string.zadajteHodinu), 5).show();
        }
    }

    /**
     * Walks hours 1 to 24 in order, so the list comes out ascending; for example, with 20 and 8
     * toggled on the result is [8, 20].
     */
    private ArrayList<Integer> getCasy() {
        ArrayList<Integer> ret = new ArrayList<Integer>();
        for (int i =1; i <= 24; i++ )
        {
            int resId = this.getResources().getIdentifier("hodina_" + i, "id", this.getPackageName());

            ToggleButton b = (ToggleButton)findViewById(resId);
            if (b.isChecked())
            {
                ret.add(i);
            }
        }

        return ret;
    }

    /**
     * Vrat vysledok z dalsieho kroku a zavri aktivitu
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1) {

            if(resultCode == RESULT_OK){

                // Vraciame hodnotu ok - vykoname reload dat
                Intent returnIntent = new Intent();
                // These values come from the intent MnozstvoActivity returned, not from this
                // screen's own extras; "casy_podanvaia" is read back as a string array.
                returnIntent.putExtra("typ_lieku", data.getStringExtra("typ_lieku"));
                returnIntent.putExtra("podavanie_s_jedlom",data.getStringExtra("podavanie_s_jedlom"));
                returnIntent.putExtra("casy_podanvaia",data.getStringArrayExtra("casy_podanvaia"));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }
}
