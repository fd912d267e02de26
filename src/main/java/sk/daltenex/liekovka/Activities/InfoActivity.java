/*
 * Shows the legal information text from resources; the only action is the cancel handler, which
 * closes the screen.
 */
package sk.daltenex.liekovka.Activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import sk.daltenex.liekovka.DataAdapter.HistoriaAdapter;
import sk.daltenex.liekovka.Models.PodanieLieku;
import sk.daltenex.liekovka.R;

public class InfoActivity extends ActionBarActivity {
    private HistoriaAdapter dataAdapter;
    private ArrayList<PodanieLieku> values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);
        ((TextView) findViewById(R.id.textInfo)).setText(this.getResources().getString(R.string.pravneInfoText));
    }

    /**
     * Ignore the hardware menu key
     */
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the menu key, so the superclass never handles it.
        if (keyCode==KeyEvent.KEYCODE_MENU)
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

}
