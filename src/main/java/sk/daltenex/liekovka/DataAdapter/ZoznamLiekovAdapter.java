/*
 * Shows the list of Liek records, each row with a header (bold colored name, start and stop dates,
 * dose times) and the dosing text. Tapping a row or its history button opens
 * HistoriaLiekuActivity, and the edit button opens RekapitulaciaActivity with the record's fields.
 * The delete button asks for confirmation, then removes the record from the list, its
 * notifications through Alarm and its database row through LiekDataSource, and calls the
 * IUpdatePocetZaznamov callback. The static getDavkovanie methods also serve the other adapters.
 */
package sk.daltenex.liekovka.DataAdapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import sk.daltenex.liekovka.Activities.HistoriaLiekuActivity;
import sk.daltenex.liekovka.Activities.RekapitulaciaActivity;
import sk.daltenex.liekovka.Activities.ZoznamLiekovActivity;
import sk.daltenex.liekovka.Alarm.Alarm;
import sk.daltenex.liekovka.Data.LiekDataSource;
import sk.daltenex.liekovka.Enums;
import sk.daltenex.liekovka.IUpdatePocetZaznamov;
import sk.daltenex.liekovka.Models.CasPodania;
import sk.daltenex.liekovka.Models.Liek;
import sk.daltenex.liekovka.R;

public class ZoznamLiekovAdapter extends ArrayAdapter<Liek> implements Serializable {

    /**
     * Needed as an activity to start the edit and history screens for a result.
     */
    private final ActionBarActivity context;
    /**
     * The same list given to ArrayAdapter, so remove() in onDelete also shrinks it; the position
     * tags index into it.
     */
    private ArrayList<Liek> values;
    /**
     * Set when a delete button is tapped, read by the confirm handler and cleared by the cancel
     * handler.
     */
    private Liek toDelete;
    private View lastClickView;
    /**
     * Called after a delete so the host can refresh its count of records.
     */
    private IUpdatePocetZaznamov update;


    public ZoznamLiekovAdapter(ActionBarActivity context, ArrayList<Liek> values, IUpdatePocetZaznamov update) {
        super(context, R.layout.zoznam_liekov_adapter, values);
        this.context = context;
        this.values = values;
        this.update = update;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.zoznam_liekov_adapter, parent, false);

        rowView.setClickable(true);
        ((TextView) rowView.findViewById(R.id.liekInfo)).setText(getLiekInfo(values.get(position)));
        ((TextView) rowView.findViewById(R.id.davkovanie)).setText(getDavkovanie(values.get(position),context));

        ImageButton deleteButton = (ImageButton) rowView.findViewById(R.id.deleteLiek);
        deleteButton.setOnClickListener(onDeleteClick);
        deleteButton.setTag(position);

        ImageButton editButton = (ImageButton) rowView.findViewById(R.id.nastavenieLieku);
        editButton.setOnClickListener(onEditClick);
        editButton.setTag(position);

        // The row and its history button share one listener and carry the same position tag.
        rowView.setOnClickListener(onHistoryClick);
        rowView.setTag(position);

        ImageButton historyButton = (ImageButton) rowView.findViewById(R.id.historyLiek);
        historyButton.setOnClickListener(onHistoryClick);
        historyButton.setTag(position);

        return rowView;
    }

    /**
     * Builds text such as "<food relation> | 2.0 <unit>" with the first dose time's amount.
     */
    public static String getDavkovanie(Liek liek, Context ctx) {
        return getDavkovanie(liek, liek.getTimes().size() > 0 ? liek.getTimes().get(0) : null, ctx);
    }

    /**
     * Builds the same text with the amount of the given dose time.
     */
    public static String getDavkovanie(Liek liek, CasPodania cas, Context ctx) {
        String ret = "";
        // The food part is left out when podavanie is none.
        if (liek.getPodavanie() != Enums.ePodavanie.none)
            ret = Enums.getEnumDescription(ctx, liek.getPodavanie()) + " | ";

        // With no dose time, only the food part is returned, or an empty string.
        if (cas != null) {
            double mnozstvo = cas.getMnozstvo();
            // The string key is typLieku_<type>_<suffix>. The suffix is 1 for exactly 1.0 and 2
            // for anything below 5 (0.5, 2.5, 4.5). It is p for a fractional amount of 5 or more
            // (5.5) and 5 for a whole amount of 5 or more (6.0).
            int resource = ctx.getResources().getIdentifier("typLieku_" + liek.getTypLieku() + "_" + ((mnozstvo == 1.0) ? "1" : mnozstvo < 5 ? "2" : (mnozstvo % 1) != 0 ? "p" : "5"), "string", ctx.getPackageName());
            // The amount is concatenated as a double, so an amount of 2 prints as 2.0.
            ret += mnozstvo + " " + ctx.getString(resource);
        }

        return ret;
    }

    /**
     * Request code 2 comes back to the host activity's onActivityResult. The extras use the same
     * keys as the edit launch in CasNotificationAdapter.
     */
    View.OnClickListener onEditClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = Integer.parseInt("" + v.getTag());
            Liek actual = values.get(position);
            Intent intent = new Intent(context, RekapitulaciaActivity.class);
            intent.putExtra("name", actual.getName());
            intent.putExtra("start", actual.getStart().getTime());
            intent.putExtra("end", actual.getStop().getTime());
            intent.putExtra("freq_podania", actual.getFrequency());
            intent.putExtra("typ_lieku", actual.getTypLieku().toString());
            intent.putExtra("podavanie_s_jedlom", actual.getPodavanie().toString());
            intent.putExtra("casy_podanvaia", ZoznamLiekovActivity.getCasyPodaniaSerializaInJSON(actual));
            intent.putExtra("id", actual.getId());
            intent.putExtra("poznamka", actual.getPoznamka());
            intent.putExtra("oprava", true);
            context.startActivityForResult(intent, 2);
        }
    };

    /**
     * Passes only the Liek id; the history screen starts with request code 1.
     */
    View.OnClickListener onHistoryClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = Integer.parseInt("" + v.getTag());
            Liek actual = values.get(position);
            Intent intent = new Intent(context, HistoriaLiekuActivity.class);
            intent.putExtra("liek", actual.getId());

            context.startActivityForResult(intent, 1);
        }
    };

    View.OnClickListener onDeleteClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int position = Integer.parseInt("" + v.getTag());
            Liek actual = values.get(position);

            // Stored in fields because the dialog's buttons respond later, after this call
            // returns.
            toDelete = actual;
            lastClickView = v;

            AlertDialog.Builder adb = new AlertDialog.Builder(context);
            adb.setTitle(context.getResources().getString(R.string.delete));
            adb.setMessage(context.getResources().getString(R.string.deleteOtazka) + " " + actual.getName());
            adb.setNegativeButton("Cancel", onCancelDelete);
            adb.setPositiveButton("Ok", onDelete);
            adb.show();

        }
    };

    DialogInterface.OnClickListener onDelete = new DialogInterface.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (toDelete != null) {
                // Removes the entry from the adapter and its list before the alarm and database
                // steps run.
                remove(toDelete);
                notifyDataSetChanged();

                // Drops the record's notifications before its database row is deleted.
                Alarm alarm = new Alarm(context);
                alarm.dropNotification(toDelete);

                // Opens a data source for this one delete and closes it right after.
                LiekDataSource ds = new LiekDataSource(context);
                ds.open();
                ds.deleteLiek(toDelete);
                ds.close();
                notifyDataSetChanged();
                update.update(); // update count of Liek
            }

        }
    };

    DialogInterface.OnClickListener onCancelDelete = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            toDelete = null;
        }
    };


    /**
     * The name comes first in the text, so spans from 0 to the name's length color and bold
     * exactly the name.
     */
    private SpannableStringBuilder getLiekInfo(Liek liek) {
        String value = liek.getName() + " " + this.context.getResources().getString(R.string.od) + " " + new SimpleDateFormat("dd.MM.yyyy").format(liek.getStart()) + " - " + new SimpleDateFormat("dd.MM.yyyy").format(liek.getStop()) + " (" + getCasyWithSeparator(liek.getTimes()) + ")";

        SpannableStringBuilder str = new SpannableStringBuilder(value);
        str.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.datumColor)), 0, liek.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, liek.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * Joins the times as HH:mm with " / " between them. For example, 8:00 and 20:30 give "08:00 /
     * 20:30", and an empty list gives an empty string.
     */
    private String getCasyWithSeparator(ArrayList<CasPodania> casy) {
        String ret = "";
        for (int i = 0; i < casy.size(); i++) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, casy.get(i).getHodina());
            cal.set(Calendar.MINUTE, casy.get(i).getMinuta());
            ret += (new SimpleDateFormat("HH:mm").format(cal.getTime()));
            if (i < casy.size() - 1)
                ret += " / ";
        }
        return ret;

    }


}
