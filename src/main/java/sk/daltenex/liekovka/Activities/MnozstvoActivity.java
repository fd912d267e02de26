/*
 * Lets the user set the amount for each dose time, the medicine form and the meal relation, and
 * returns them to the caller. onCreate fills the header from the "name" extra. getCasy builds the
 * times from an hour list (CASY) or, when editing or recreated, from JSON entries, and
 * MnozstvoAdapter shows them. A touch listener keeps the four meal radio buttons exclusive. The
 * form is picked in SelectFormaLiekuFragment, whose ISelectTypLieku callback updates the label and
 * the adapter. onGoToStep4 returns the type, meal relation and serialized times.
 * onSaveInstanceState keeps the same three values for onCreate and getCasy to restore.
 */
package sk.daltenex.liekovka.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sk.daltenex.liekovka.DataAdapter.MnozstvoAdapter;
import sk.daltenex.liekovka.Enums;
import sk.daltenex.liekovka.Models.CasPodania;
import sk.daltenex.liekovka.R;

public class MnozstvoActivity extends ActionBarActivity  {

    /**
     * Extra key for the Integer list of hours used when not editing.
     */
    public static final String CASY = "casy";

    private MnozstvoAdapter dataAdapter;
    /**
     * The type is static, so it outlives this instance. A later non-edit run starts with the last
     * chosen type rather than tablety.
     */
    static private Enums.eTypLieku typLieku = Enums.eTypLieku.tablety;
    /**
     * True when editing an existing medicine; getCasy then decodes the passed JSON entries instead
     * of building them from hours.
     */
    private boolean oprava = false;
    /**
     * Default meal relation for a new medicine.
     */
    private Enums.ePodavanie podavanie = Enums.ePodavanie.predJedlom;

    /**
     * Lets the form dialog hand the chosen type back to the activity.
     */
    private interface ISelectTypLieku {
        public void onSelectTypLieku(Enums.eTypLieku typLieku);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mnozstvo);

        ((TextView) findViewById(R.id.nazovLiekuHeader)).setText(getIntent().getStringExtra("name"));

        // Register touch listener for every widget used to select the relation to a meal
        findViewById(R.id.jedloNone).setOnTouchListener(onSelectJedlo);
        findViewById(R.id.jedloPred).setOnTouchListener(onSelectJedlo);
        findViewById(R.id.jedloS).setOnTouchListener(onSelectJedlo);
        findViewById(R.id.jedloPo).setOnTouchListener(onSelectJedlo);
        findViewById(R.id.jedloNoneButton).setOnTouchListener(onSelectJedlo);
        findViewById(R.id.jedloPredButton).setOnTouchListener(onSelectJedlo);
        findViewById(R.id.jedloSButton).setOnTouchListener(onSelectJedlo);
        findViewById(R.id.jedloPoButton).setOnTouchListener(onSelectJedlo);

        // Read before getCasy, which branches on it.
        oprava = getIntent().getBooleanExtra("oprava", false);

        // With only opravaZHodin set, type and meal relation come from the intent, but the times
        // are still built from the CASY hours, because getCasy checks only oprava.
        if(oprava || getIntent().getBooleanExtra("opravaZHodin", false))
        {
            typLieku = Enums.eTypLieku.valueOf(getIntent().getStringExtra("typ_lieku"));
            podavanie =  Enums.ePodavanie.valueOf(getIntent().getStringExtra("podavanie_s_jedlom"));
        }
        // A recreated screen (turned, or its process restarted) takes back what the user chose.
        if(savedInstanceState != null)
        {
            // Runs after the intent values, so saved choices win.
            typLieku = Enums.eTypLieku.valueOf(savedInstanceState.getString("typ_lieku"));
            podavanie = Enums.ePodavanie.valueOf(savedInstanceState.getString("podavanie_s_jedlom"));
        }

        // Create the adapter to convert the array to views
        dataAdapter = new MnozstvoAdapter(this, getCasy(savedInstanceState),typLieku);

        ListView mnozstva = (ListView)findViewById(R.id.mnozstva);

        mnozstva.setAdapter(dataAdapter);

        // The label resource name is built from the enum constant, e.g. "typLieku_kvapky_2". A
        // constant without such a string yields id 0, and getString then throws.
        int resId = getResources().getIdentifier("typLieku_" + typLieku + "_2", "string", getPackageName());
        ((EditText)findViewById(R.id.formaLieku)).setText(getResources().getString(resId));

        // Checks the radio button that matches the current meal relation.
        switch (podavanie) {
            case none:
                ((RadioButton) findViewById(R.id.jedloNoneButton)).setChecked(true);
                break;

            case predJedlom:
                ((RadioButton) findViewById(R.id.jedloPredButton)).setChecked(true);
                break;

            case sJedlom:
                ((RadioButton) findViewById(R.id.jedloSButton)).setChecked(true);
                break;

            case poJedle:
                ((RadioButton) findViewById(R.id.jedloPoButton)).setChecked(true);
                break;
        }
    }

    /**
     * Serves both the text labels and the radio buttons. It returns true for every event, so a
     * radio button's own touch handling never runs. Exclusivity and the podavanie value come only
     * from the setChecked calls here.
     */
    View.OnTouchListener onSelectJedlo = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            // Acts on the press only. Moves and releases are still consumed by the return below.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                if(view.getId() == R.id.jedloNone || view.getId() == R.id.jedloNoneButton)
                {
                    ((RadioButton)findViewById(R.id.jedloNoneButton)).setChecked(true);
                    ((RadioButton)findViewById(R.id.jedloPredButton)).setChecked(false);
                    ((RadioButton)findViewById(R.id.jedloSButton)).setChecked(false);
                    ((RadioButton)findViewById(R.id.jedloPoButton)).setChecked(false);
                    podavanie = Enums.ePodavanie.none;
                }
                if(view.getId() == R.id.jedloPred || view.getId() == R.id.jedloPredButton)
                {
                    ((RadioButton)findViewById(R.id.jedloNoneButton)).setChecked(false);
                    ((RadioButton)findViewById(R.id.jedloPredButton)).setChecked(true);
                    ((RadioButton)findViewById(R.id.jedloSButton)).setChecked(false);
                    ((RadioButton)findViewById(R.id.jedloPoButton)).setChecked(false);
                    podavanie = Enums.ePodavanie.predJedlom;
                }
                if(view.getId() == R.id.jedloS || view.getId() == R.id.jedloSButton)
                {
                    ((RadioButton)findViewById(R.id.jedloNoneButton)).setChecked(false);
                    ((RadioButton)findViewById(R.id.jedloPredButton)).setChecked(false);
                    ((RadioButton)findViewById(R.id.jedloSButton)).setChecked(true);
                    ((RadioButton)findViewById(R.id.jedloPoButton)).setChecked(false);
                    podavanie = Enums.ePodavanie.sJedlom;
                }
                if(view.getId() == R.id.jedloPo || view.getId() == R.id.jedloPoButton)
                {
                    ((RadioButton)findViewById(R.id.jedloNoneButton)).setChecked(false);
                    ((RadioButton)findViewById(R.id.jedloPredButton)).setChecked(false);
                    ((RadioButton)findViewById(R.id.jedloSButton)).setChecked(false);
                    ((RadioButton)findViewById(R.id.jedloPoButton)).setChecked(true);
                    podavanie = Enums.ePodavanie.poJedle;
                }
            }

            return true;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is swallowed; other keys get default handling.
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            {
                // consume the menu key
                ret = true;
            }
            break;
        }

        if (ret) {
            ret = true;
        }
        else  {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("typ_lieku", typLieku.toString());
        outState.putString("podavanie_s_jedlom", podavanie.toString());
        // Saves the amounts edited in the adapter, so getCasy rebuilds them on recreation instead
        // of resetting every quantity to 1.0.
        outState.putStringArray("casy_podanvaia", dataAdapter.getCasyPodaniaSerializaInJSON());
    }

    public void onCancelClick(View v)
    {
        finish();
    }

    /**
     * Returns only type, meal relation and times; the caller keeps the name and dates itself.
     */
    public void onGoToStep4(View v)
    {
        Intent returnIntent = new Intent();

        returnIntent.putExtra("typ_lieku", typLieku.toString());
        returnIntent.putExtra("podavanie_s_jedlom", podavanie.toString());
        returnIntent.putExtra("casy_podanvaia", dataAdapter.getCasyPodaniaSerializaInJSON());

        setResult(RESULT_OK, returnIntent);

        finish();
    }

    public void onListFormyLieku(View v)
    {
        // The anonymous callback runs when a form is tapped in the dialog.
        DialogFragment newFragment = new SelectFormaLiekuFragment(new ISelectTypLieku()
        {
            public void onSelectTypLieku(Enums.eTypLieku typLieku)
            {
                // Qualified because the parameter shadows the static field; the choice persists
                // for later instances too.
                MnozstvoActivity.typLieku = typLieku;
                int resId = getResources().getIdentifier("typLieku_" + typLieku + "_2", "string", getPackageName());
                ((EditText)findViewById(R.id.formaLieku)).setText(getResources().getString(resId));
                dataAdapter.setTypLieku(typLieku);
                // Rows re-render so their form labels match the new type.
                dataAdapter.notifyDataSetChanged();
            }
        }, getResources().getString(R.string.zvolFormu));

        newFragment.show(getSupportFragmentManager(), "Forma lieku");
    }

    /**
     * The framework recreates fragments through the no-argument constructor, which leaves callBack
     * and title unset, so such a fragment closes at once.
     */
    public static class SelectFormaLiekuFragment extends DialogFragment {
        /**
         * Both are set only by the two-argument constructor.
         */
        ISelectTypLieku callBack;
        String title;
        public SelectFormaLiekuFragment(){}

        @SuppressLint("ValidFragment")
        public SelectFormaLiekuFragment(ISelectTypLieku callBack, String title)
        {
            this.callBack = callBack;
            this.title = title;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callBack == null) {
                dismiss();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_main, container);
            final ListView listview = (ListView) view.findViewById(R.id.listview);


            // Fixed order in which forms are offered in the dialog.
            Enums.eTypLieku[] values = {
                    Enums.eTypLieku.tablety,
                    Enums.eTypLieku.kvapky,
                    Enums.eTypLieku.sacky,
                    Enums.eTypLieku.cajoveLyzicky,
                    Enums.eTypLieku.kavoveLyzicky,
                    Enums.eTypLieku.injekcie,
                    Enums.eTypLieku.sprej,
                    Enums.eTypLieku.krem};

            final ArrayList<Enums.eTypLieku> list = new ArrayList<Enums.eTypLieku>();
            for (int i = 0; i < values.length; ++i) {
                list.add(values[i]);
            }

            final ISelectTypLieku cb = callBack;

            final StableArrayAdapter adapter = new StableArrayAdapter(getActivity(),
                    android.R.layout.simple_list_item_1, list);
            listview.setAdapter(adapter);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // Items are the enum values themselves, so the cast hands the tapped constant
                    // to the callback before the dialog closes.
                    cb.onSelectTypLieku((Enums.eTypLieku)parent.getItemAtPosition(position));
                    dismiss();
                }

            });

            getDialog().setTitle(title);
            return view;
        }

        private class StableArrayAdapter extends ArrayAdapter<Enums.eTypLieku> {

            /**
             * Maps each form to its list position to give stable item ids; the forms listed are
             * distinct, so no entry is overwritten.
             */
            HashMap<Enums.eTypLieku, Integer> mIdMap = new HashMap<Enums.eTypLieku, Integer>();
            Context context;

            public StableArrayAdapter(Context context, int textViewResourceId,
                                      List<Enums.eTypLieku> objects) {
                super(context, textViewResourceId, objects);
                this.context = context;
                for (int i = 0; i < objects.size(); ++i) {
                    mIdMap.put(objects.get(i), i);
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new TextView is built on every call; convertView is not reused.
                TextView view = new TextView(context);
                view.setPadding(0,30,0,30);
                // Same "typLieku_<type>_2" string lookup as the activity's form label.
                int resId = getResources().getIdentifier("typLieku_" + getItem(position) + "_2", "string", context.getPackageName());
                view.setText(getResources().getString(resId));
                return view;
            }

            @Override
            public long getItemId(int position) {
                Enums.eTypLieku item = getItem(position);
                // The id is the item's index in the list passed to the constructor.
                return mIdMap.get(item);
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

        }
    }

    /**
     * Clears only the displayed text; typLieku keeps its value, so onGoToStep4 still returns it.
     */
    public void onClearFormaLieku(View v)
    {
        ((TextView)findViewById(R.id.formaLieku)).setText("");
    }

    /**
     * When editing, or when the screen is recreated, decodes the JSON entries passed in or saved.
     * Otherwise it creates one entry per hour in CASY, at minute 0 with quantity 1.0, e.g. [8, 20]
     * gives 08:00 and 20:00. The required extra must be present, since its length or size is read
     * directly.
     */
    private CasPodania[] getCasy(Bundle savedInstanceState)
    {
        CasPodania[] ret;

        if(oprava || savedInstanceState != null)
        {
            // When both exist, saved state takes precedence over the intent extras.
            String[] casy_podanvaia = (savedInstanceState != null ? savedInstanceState : getIntent().getExtras()).getStringArray("casy_podanvaia");
            ret = new CasPodania[casy_podanvaia.length];

            for(int i = 0; i<casy_podanvaia.length;i++)
            {
                CasPodania cas = new CasPodania();
                cas.loadFromJSON(casy_podanvaia[i]);
                ret[i] = cas;
            }
        }
        else
        {
            // Must be present when not editing, since its size is read directly.
            ArrayList<Integer> casy_podania = getIntent().getIntegerArrayListExtra(CASY);

            ret = new CasPodania[casy_podania.size()];

            for(int i=0; i<casy_podania.size();i++)
            {
                CasPodania cas = new CasPodania();
                cas.setHodina(casy_podania.get(i));
                cas.setMnozstvo(1.0);
                cas.setMinuta(0);
                ret[i] = cas;
            }
        }

        return ret;
    }
}
