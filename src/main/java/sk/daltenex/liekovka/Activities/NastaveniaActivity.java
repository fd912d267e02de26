/*
 * Lets the user choose how long a reminder is postponed and which notification sound plays. Both
 * are stored as strings in the private preference file "MyPrefsFile". onCreate reads the stored
 * postponement, defaulting to min5, and the stored sound, then shows the postponement as four
 * radio buttons that the click handlers keep mutually exclusive. The sound is picked in the system
 * ringtone picker, and the result comes back through onActivityResult. The hardware back key and
 * the back button both go through onBack, which writes the settings and closes the screen;
 * onCancelClick closes without writing.
 */
package sk.daltenex.liekovka.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import java.util.ArrayList;

import sk.daltenex.liekovka.DataAdapter.HistoriaAdapter;
import sk.daltenex.liekovka.Enums;
import sk.daltenex.liekovka.Models.PodanieLieku;
import sk.daltenex.liekovka.R;

public class NastaveniaActivity extends ActionBarActivity {

    private HistoriaAdapter dataAdapter;
    private ArrayList<PodanieLieku> values;
    /**
     * Sound URI as text. It is loaded in onCreate and replaced by a picker result, but it is
     * written back only when changeZvonenie is set.
     */
    private String zvonenie;
    /**
     * Becomes true only after the picker returns a non-empty URI, so leaving without picking keeps
     * the stored sound untouched.
     */
    private boolean changeZvonenie=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nastavenia);

        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        Enums.eOdlozenie odlozenie= Enums.eOdlozenie.min5;
        // An empty or absent value keeps the min5 default. Any other stored text must be the exact
        // name of an eOdlozenie constant, because valueOf throws for any other string.
        if(settings.getString("odlozenie","").length()>0){
            odlozenie = Enums.eOdlozenie.valueOf(settings.getString("odlozenie",""));
        }
        // If no sound was saved, zvonenie stays null; NotificationActivity then falls back to the
        // default notification sound.
        if(settings.getString("zvonenie","").length()>0){
            zvonenie = settings.getString("zvonenie","");
        }
        setOdlozenieRadio(odlozenie);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Swallows the menu key so no options menu opens; every other key keeps its normal
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes without saving, so radio changes and a picked sound are discarded.
     */
    public void onCancelClick (View v) {
        finish();
    }

    /**
     * Maps the value to its button id, for example min20 to opakovat20Button, then marks that
     * button as the only checked one.
     */
    private void setOdlozenieRadio(Enums.eOdlozenie odlozenie){
        int key =0;
        switch (odlozenie){
            case none:key=R.id.opakovatNoneButton;
                break;
            case min5 : key=R.id.opakovat5Button;
                break;
            case min20: key=R.id.opakovat20Button;
                break;
            case min60:key=R.id.opakovat60Button;
                break;
        }
        // All four buttons are cleared first, so a previously checked button never stays checked
        // beside the new one.
        RadioButton rb = (RadioButton) findViewById(R.id.opakovatNoneButton);
        rb.setChecked(false);
        rb = (RadioButton) findViewById(R.id.opakovat5Button);
        rb.setChecked(false);
        rb = (RadioButton) findViewById(R.id.opakovat20Button);
        rb.setChecked(false);
        rb = (RadioButton) findViewById(R.id.opakovat60Button);
        rb.setChecked(false);
        rb = (RadioButton) findViewById(key);
        rb.setChecked(true);
    }

    /**
     * Tests the buttons in the order none, 5, 20, 60; the first checked one wins, and none is
     * returned if nothing is checked.
     */
    private Enums.eOdlozenie getOdlozenie(){
        Enums.eOdlozenie ret = Enums.eOdlozenie.none;
        RadioButton rb = (RadioButton) findViewById(R.id.opakovatNoneButton);
        if(rb.isChecked()){
            ret= Enums.eOdlozenie.none;
        }else{
            rb = (RadioButton) findViewById(R.id.opakovat5Button);
            if(rb.isChecked()){
                ret= Enums.eOdlozenie.min5;
            }else{
                rb = (RadioButton) findViewById(R.id.opakovat20Button);
                if(rb.isChecked()){
                    ret= Enums.eOdlozenie.min20;
                }else{
                    rb = (RadioButton) findViewById(R.id.opakovat60Button);
                    if(rb.isChecked()){
                        ret= Enums.eOdlozenie.min60;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Each of the four click handlers checks its own button and clears the other three, so exactly
     * one stays checked for getOdlozenie to read.
     */
    public void on5Click(View view){
        RadioButton rb = (RadioButton) findViewById(R.id.opakovatNoneButton);
        rb.setChecked(false);
        rb = (RadioButton) findViewById(R.id.opakovat5Button);
        rb.setChecked(true);
        rb = (RadioButton) findViewById(R.id.opakovat20Button);
        rb.setChecked(false);
        rb = (RadioButton) findViewById(R.id.opakovat60Button);
        rb.setChecked(false);
    }

    public void onNoneClick(View v){
        RadioButton rb = (RadioButton) findViewById(R.id.opakovatNoneButton);
        rb.setChecked(true);
        rb = (RadioButton) findViewById(R.id.opakovat5Button);
        rb.setChecked(false);
        rb = (RadioButton) findViewById(R.id.opakovat20Button);
        rb.setChecked(false);
        rb = (RadioButton) findViewById(R.id.opakovat60Button);
        rb.setChecked(false);
    }

    public void on20Click(View v){
        RadioButton rb = (RadioButton) findViewById(R.id.opakovatNoneButton);
        rb.setChecked(false);
        rb = (RadioButton) findViewById(R.id.opakovat5Button);
        rb.setChecked(false);
        rb = (RadioButton) findViewById(R.id.opakovat20Button);
        rb.setChecked(true);
        rb = (RadioButton) findViewById(R.id.opakovat60Button);
        rb.setChecked(false);
    }

    public void on60Click(View v){
        RadioButton rb = (RadioButton) findViewById(R.id.opakovatNoneButton);
        rb.setChecked(false);
        rb = (RadioButton) findViewById(R.id.opakovat5Button);
        rb.setChecked(false);
        rb = (RadioButton) findViewById(R.id.opakovat20Button);
        rb.setChecked(false);
        rb = (RadioButton) findViewById(R.id.opakovat60Button);
        rb.setChecked(true);
    }


    /**
     * Opens the system picker limited to notification sounds, with no tone preselected. Request
     * code 5 is the value onActivityResult matches.
     */
    public void onSelectRingtone(View view){
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
        startActivityForResult(intent, 5);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled picker or any other request code changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5:
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // A null URI leaves both zvonenie and the change flag as they were.
                    if (uri != null) {

                        zvonenie = uri.toString();
                        if(zvonenie.length()>0){
                            changeZvonenie=true;
                        }
                    }

                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Always overwrites odlozenie with the current radio choice, but writes zvonenie only when a
     * new sound was picked. commit writes synchronously, so the values are stored before finish
     * closes the screen.
     */
    private void onBack(){

        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("odlozenie",getOdlozenie().toString());
        if(changeZvonenie){
            editor.putString("zvonenie",zvonenie);
        }
        editor.commit();
        finish();
    }

    public void onBackClick(View view){
        onBack();
    }
}
