/*
 * Lists the recorded PodanieLieku entries of one Liek as history rows. Each row shows the planned
 * date and time from getCasPodania. Depending on isPodane, it shows either the given status with
 * the real time from getRealnyCasPodania or the not-given status.
 */
package sk.daltenex.liekovka.DataAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import sk.daltenex.liekovka.Models.Liek;
import sk.daltenex.liekovka.Models.PodanieLieku;
import sk.daltenex.liekovka.R;

public class HistoriaAdapter extends ArrayAdapter<PodanieLieku> {

    private final Context context;
    private final ArrayList<PodanieLieku> values;
    /**
     * Used only for the dosing text, which takes the amount of this Liek's first CasPodania, so
     * every row shows the same dosing text.
     */
    private Liek liek;

    public HistoriaAdapter(Context context, ArrayList<PodanieLieku> values, Liek liek) {
        super(context, R.layout.historia_adapter, values);
        this.context = context;
        this.values = values;
        this.liek = liek;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.historia_adapter, parent, false);

        // Each branch hides one of the two status images, leaving the other as the row's icon, and
        // colors the status text to match.
        if (values.get(position).isPodane()) {
            rowView.findViewById(R.id.imgNone).setVisibility(View.GONE);


            ((TextView) rowView.findViewById(R.id.hPodane)).setTextColor(context.getResources().getColor(R.color.podane));
            ((TextView) rowView.findViewById(R.id.hPodane)).setText(context.getResources().getText(R.string.podane) + " - " + new SimpleDateFormat("HH:mm").format(values.get(position).getRealnyCasPodania()));
        } else {
            rowView.findViewById(R.id.imgThick).setVisibility(View.GONE);

            ((TextView) rowView.findViewById(R.id.hPodane)).setTextColor(context.getResources().getColor(R.color.nepodane));
            ((TextView) rowView.findViewById(R.id.hPodane)).setText(context.getResources().getText(R.string.nepodane));
        }

        ((TextView) rowView.findViewById(R.id.hDatum)).setText(new SimpleDateFormat("dd.MM.yyyy").format(values.get(position).getCasPodania()));

        ((TextView) rowView.findViewById(R.id.hPlanovane)).setText(context.getResources().getText(R.string.planovane) + " - " + new SimpleDateFormat("HH:mm").format(values.get(position).getCasPodania()) + "  |  ");

        ((TextView) rowView.findViewById(R.id.hDavkovanie)).setText(ZoznamLiekovAdapter.getDavkovanie(liek, context));

        return rowView;
    }
}
