/*
 * Activity that closes itself as soon as it is created, showing nothing.
 */
package sk.daltenex.liekovka.Activities;

import android.app.Activity;
import android.os.Bundle;

public class BlankActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
