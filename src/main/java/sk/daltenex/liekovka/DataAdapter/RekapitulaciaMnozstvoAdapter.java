/*
 * Read-only counterpart of the MnozstvoAdapter rows: it shows each CasPodania's time, amount and
 * unit word from Enums.sklonujTypLieku, with no buttons or listeners.
 * getCasyPodaniaSerializaInJSON exports the entries as one JSON string each, in array order.
 */
package sk.daltenex.liekovka.DataAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import sk.daltenex.liekovka.Enums;
import sk.daltenex.liekovka.Models.CasPodania;
import sk.daltenex.liekovka.R;

public class RekapitulaciaMnozstvoAdapter extends ArrayAdapter<CasPodania> implements Serializable {

    private final Context context;
    /**
     * The same array given to ArrayAdapter, so the rows and the JSON export read the same entries.
     */
    private CasPodania[] values;
    private Enums.eTypLieku typLieku;

    public RekapitulaciaMnozstvoAdapter(Context context, CasPodania[] values, Enums.eTypLieku typLieku) {
        super(context, R.layout.r_mnozstvo_adapter, values);
        this.context = context;
        this.values = values;
        this.typLieku = typLieku;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.r_mnozstvo_adapter, parent, false);

        // Only hour and minute come from the entry; the rest is today's date, used just to format
        // HH:mm.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, values[position].getHodina());
        cal.set(Calendar.MINUTE, values[position].getMinuta());

        ((TextView) rowView.findViewById(R.id.casPodania)).setText(new SimpleDateFormat("HH:mm").format(cal.getTime()));
        ((TextView) rowView.findViewById(R.id.pocetTabliet)).setText(values[position].getMnozstvo() + " ");

        ((TextView) rowView.findViewById(R.id.typTablety)).setText(Enums.sklonujTypLieku(context, typLieku, values[position].getMnozstvo()));

        return rowView;
    }

    /**
     * Produces one string per entry through CasPodania.serializeToJSON; an empty array gives an
     * empty result.
     */
    public String[] getCasyPodaniaSerializaInJSON() {
        String[] ret = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            ret[i] = values[i].serializeToJSON();
        }
        return ret;
    }


}
