/*
 * Shows upcoming CasNotification entries, one row each, with the time colored by how far ahead it
 * lies, the date, the Liek name and the dosing text from ZoznamLiekovAdapter.getDavkovanie.
 * Tapping a row reads its position back from the view tag and opens RekapitulaciaActivity in edit
 * mode for that entry's Liek, with request code 4.
 */
package sk.daltenex.liekovka.DataAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import sk.daltenex.liekovka.Activities.RekapitulaciaActivity;
import sk.daltenex.liekovka.Activities.ZoznamLiekovActivity;
import sk.daltenex.liekovka.Models.CasNotification;
import sk.daltenex.liekovka.Models.Liek;
import sk.daltenex.liekovka.R;

public class CasNotificationAdapter extends ArrayAdapter<CasNotification>  implements Serializable {

    /**
     * Kept as an Activity, not a plain Context, because the click handler calls
     * startActivityForResult on it.
     */
    private final Activity context;
    /**
     * The same array handed to ArrayAdapter; getView and the click handler both index it by row
     * position.
     */
    private final CasNotification[] values;

    public CasNotificationAdapter(Activity context, CasNotification[] values) {
        super(context, R.layout.caspodania_adapter, values);
        this.context = context;
        this.values = values;
    }



    /**
     * Inflates a new row on each call, fills it from values[position] and stores the position as
     * the row tag so onEditClick can find the entry.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.caspodania_adapter, parent, false);

        Date date = new Date();
        date.setTime(values[position].getTime());

        // The current time is cut to the whole minute, so the difference below counts from the
        // start of this minute.
        Calendar calNow = Calendar.getInstance();
        calNow.set(Calendar.SECOND,0);
        calNow.set(Calendar.MILLISECOND,0);

        // Milliseconds until the entry's time; this is negative once the time has passed.
        long diff = values[position].getTime() - calNow.getTimeInMillis();

        int casColor;
        // More than 5 hours (18,000,000 ms) ahead picks the Zajtra color and more than 2 hours
        // picks the Dnes color. Anything else, past times included, picks the Teraz color. For
        // example, 3 hours ahead gives 10,800,000 ms, which picks Dnes.
        if(diff > (1000 * 60 * 60 * 5) ){
            casColor = context.getResources().getColor(R.color.commingNotificationZajtra);
        }
        else
        if(diff > (1000 * 60 * 60 * 2) ){
            casColor = context.getResources().getColor(R.color.commingNotificationDnes);
        }
        else{
            casColor = context.getResources().getColor(R.color.commingNotificationTeraz);
        }


        ((TextView)rowView.findViewById(R.id.nCasPodania)).setText(new SimpleDateFormat("HH:mm").format(date) );
        ((TextView)rowView.findViewById(R.id.nCasPodania)).setTextColor(casColor);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "kenyan_coffee_bd.ttf");
        ((TextView)rowView.findViewById(R.id.nCasPodania)).setTypeface(tf);

        ((TextView)rowView.findViewById(R.id.nNazovLieku)).setText(values[position].getLiek().getName() + " " );

        ((TextView)rowView.findViewById(R.id.nKedyPodanie)).setText(new SimpleDateFormat("dd.MM.yyyy").format(date));

        ((TextView)rowView.findViewById(R.id.nZavislostSJedlom)).setText(ZoznamLiekovAdapter.getDavkovanie(values[position].getLiek(), values[position].getCasPodania(), context));


        rowView.setOnClickListener(onEditClick);
        rowView.setTag(position);
        return rowView;
    }


    /**
     * Rebuilds the editor extras from the Liek: start and end as epoch milliseconds, enums by
     * their toString names, and dose times as JSON strings. It adds oprava=true with the id to
     * mark an edit.
     */
    View.OnClickListener onEditClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = Integer.parseInt("" + v.getTag());

            Liek actual = values[position].getLiek();
            Intent intent = new Intent(context, RekapitulaciaActivity.class);
            intent.putExtra("name", actual.getName());
            intent.putExtra("start", actual.getStart().getTime());
            intent.putExtra("end", actual.getStop().getTime());
            intent.putExtra("freq_podania", actual.getFrequency());
            intent.putExtra("typ_lieku",actual.getTypLieku().toString());
            intent.putExtra("podavanie_s_jedlom", actual.getPodavanie().toString());
            intent.putExtra("casy_podanvaia", ZoznamLiekovActivity.getCasyPodaniaSerializaInJSON(actual));
            intent.putExtra("id", actual.getId());
            intent.putExtra("poznamka", actual.getPoznamka());
            intent.putExtra("oprava",true);
            // The request code comes back in the host Activity's onActivityResult;
            // ZoznamLiekovAdapter opens the same screen with code 2.
            context.startActivityForResult(intent,4);
        }
    };

}
