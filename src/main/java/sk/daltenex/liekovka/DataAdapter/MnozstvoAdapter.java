/*
 * Backs an editable list of a Liek's CasPodania entries. Each row shows a time and an amount with
 * the unit word from Enums.sklonujTypLieku, plus and minus buttons that step the amount by 0.5,
 * and a time field that opens a 24-hour picker. Every edit writes straight into the shared values
 * array and calls notifyDataSetChanged so the list redraws. getCasyPodaniaSerializaInJSON later
 * reads the same array to export the edited entries.
 */
package sk.daltenex.liekovka.DataAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import sk.daltenex.liekovka.Enums;
import sk.daltenex.liekovka.Models.CasPodania;
import sk.daltenex.liekovka.R;

public class MnozstvoAdapter extends ArrayAdapter<CasPodania> implements Serializable {

    /**
     * Must be an ActionBarActivity at run time, because the time field casts it to reach the
     * support fragment manager.
     */
    private final Context context;
    /**
     * Edited in place, so any caller holding this array sees every change.
     */
    private final CasPodania[] values;
    /**
     * Decides only the unit word on each row. setTypLieku does not redraw, so rows already shown
     * keep the old word until the list refreshes.
     */
    private Enums.eTypLieku typLieku;

    public MnozstvoAdapter(Context context, CasPodania[] values, Enums.eTypLieku typLieku) {
        super(context, R.layout.mnozstvo_adapter, values);
        this.context = context;
        this.values = values;
        this.typLieku = typLieku;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.mnozstvo_adapter, parent, false);
        // Only hour and minute come from the entry; the date stays today's and serves just to
        // format HH:mm.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY,values[position].getHodina());
        cal.set(Calendar.MINUTE,values[position].getMinuta());


        ((TextView) rowView.findViewById(R.id.casPodania)).setText( new SimpleDateFormat("HH:mm").format(cal.getTime()) );
        ((TextView) rowView.findViewById(R.id.pocetTabliet)).setText(values[position].getMnozstvo() + " " );
        ((TextView) rowView.findViewById(R.id.typTablety)).setText(Enums.sklonujTypLieku(context, typLieku, values[position].getMnozstvo()));

        ImageButton plus = (ImageButton) rowView.findViewById(R.id.plusMnozstvo);
        ImageButton minus = (ImageButton) rowView.findViewById(R.id.minusMnozstvo);
        TextView selectTime = (TextView) rowView.findViewById(R.id.casPodania);

        // The tag carries the row position to the shared listeners, which parse it back with
        // Integer.parseInt.
        plus.setTag(position);
        minus.setTag(position);
        selectTime.setTag(position);

        plus.setOnClickListener(onPlusMnozstvoClick);
        minus.setOnClickListener(onMinusMnozstvoClick);
        selectTime.setOnTouchListener(onSelectTimeClick);

        return rowView;
    }

    View.OnClickListener onPlusMnozstvoClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = Integer.parseInt("" + v.getTag());
            CasPodania actual = values[position];
            actual.setMnozstvo(actual.getMnozstvo() + 0.5);
            notifyDataSetChanged();
        }
    };

    View.OnClickListener onMinusMnozstvoClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = Integer.parseInt("" + v.getTag());
            CasPodania actual = values[position];
            // Keeps the amount at 0.5 or more: 1.0 drops to 0.5, while 0.5 stays unchanged and no
            // redraw happens.
            if (actual.getMnozstvo() > 0.5) {
                actual.setMnozstvo(actual.getMnozstvo() - 0.5);
                notifyDataSetChanged();
            }
        }
    };

    View.OnTouchListener onSelectTimeClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Acts only on the first touch, yet returning true for every event consumes the whole
            // gesture, so the field gets no ordinary click handling.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                int position = Integer.parseInt("" + view.getTag());
                CasPodania actual = values[position];
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, actual.getHodina());
                cal.set(Calendar.MINUTE, actual.getMinuta());
                // The picker starts at the entry's current time, and its callback writes the
                // chosen hour and minute back into values[position].
                DialogFragment newFragment = new MnozstvoAdapter.TimePickerFragment(new MnozstvoAdapter.ISelectTime() {


                    @Override
                    public void onSelectTime(int hour, int minute) {
                        values[position].setHodina(hour);
                        values[position].setMinuta(minute);
                        notifyDataSetChanged();
                    }
                }, cal);
                newFragment.show(((ActionBarActivity) context).getSupportFragmentManager(), "time picker");
            }
            return true;
        }
    };

    public interface ISelectTime {
        void onSelectTime(int hour, int minute);
    }

    /**
     * Shows a TimePickerDialog and forwards the picked time to the ISelectTime callback given at
     * construction.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        private MnozstvoAdapter.ISelectTime callBack;
        private Calendar cal;

        /**
         * The framework needs a no-argument constructor to recreate the fragment. An instance
         * created this way has no callback and no calendar, so it closes at once.
         */
        public TimePickerFragment() {
        }

        /**
         * Suppresses the lint check on fragments with non-default constructors; the callback and
         * calendar exist only on instances built through this constructor.
         */
        @SuppressLint("ValidFragment")
        public TimePickerFragment(MnozstvoAdapter.ISelectTime callBack, Calendar cal) {
            this.callBack = callBack;
            this.cal = cal;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A null callback means the framework rebuilt the fragment through the empty
            // constructor, so it closes instead of building a picker with no calendar.
            if (callBack == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Start the picker at the currently set time of the dose
            return new TimePickerDialog(getActivity(), this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                    true);
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {

            // Do something with the time chosen by the user
            callBack.onSelectTime(hour, minute);
        }
    }

    /**
     * Returns one JSON string per entry in row order; an empty array gives an empty result.
     */
    public String[] getCasyPodaniaSerializaInJSON() {
        String[] ret = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            ret[i] = values[i].serializeToJSON();
        }
        return ret;
    }

    public Enums.eTypLieku getTypLieku() {
        return typLieku;
    }

    public void setTypLieku(Enums.eTypLieku typLieku) {
        this.typLieku = typLieku;
    }
}
