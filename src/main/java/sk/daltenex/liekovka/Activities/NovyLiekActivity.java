/*
 * Collects a medicine's name, start and stop dates and dosing frequency, either for a new entry or
 * for editing one whose values arrive as intent extras with "oprava" set. The dates and frequency
 * live in fields that are changed by date-picker dialogs, repeating +/- touch listeners and day
 * buttons, and every change is redrawn through updateDates or updateFreq. In new mode, onGoToStep2
 * starts HodinyActivity with request code 1, and on its OK result onOK merges those extras with
 * this screen's values into the result; in edit mode onOK returns at once. onCreate applies the
 * defaults first, then the intent values, then any saved state, so later sources override earlier
 * ones.
 */
package sk.daltenex.liekovka.Activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import sk.daltenex.liekovka.R;

public class NovyLiekActivity extends ActionBarActivity {

	// App properties
	private Date startDate;
	/**
	 * End of the course; onMinusDni keeps it more than a day after startDate, but the end-date
	 * picker can set any date.
	 */
	private Date stopDate;
	/**
	 * Never below 1, because onMinusFreq stops there; updateFreq shows the number only when it is
	 * above 1.
	 */
	private int frekvencia = 1;
	/**
	 * Set from the "oprava" extra; when true, onGoToStep2 returns the basic values directly
	 * instead of opening the next step.
	 */
	private boolean oprava = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		startDate = new Date();
		stopDate = new Date();
		// 86400000 ms is one day, so the default stop date is ten days after now, at the same time
		// of day.
		stopDate.setTime(startDate.getTime() + (10 * 86400000L));
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_novy_liek);

		((TextView)findViewById(R.id.datumKoniec)).setOnTouchListener(onSelectDatumKoniec);
		EditText datumZaciatku = (EditText) findViewById(R.id.datumZaciatku);

		datumZaciatku.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(startDate);
				// The picker opens on the current startDate; Calendar.getInstance keeps the
				// current time of day, so the new startDate carries that time, which is why the
				// day counts are rounded.
				DialogFragment newFragment = new DatePickerFragment(new ISelectDate() {
					public void onSelectDate(int year, int month, int day) {
						Calendar cal = Calendar.getInstance();
						cal.set(year, month, day);
						startDate = cal.getTime();
						updateDates();
					}
				}, cal);
				newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});

		// get info from intent
		oprava = getIntent().getBooleanExtra("oprava", false);
		// Edit mode: values from the caller replace the defaults, and a missing start or end falls
		// back to now.
		if (oprava) {
			((EditText) findViewById(R.id.nazovLieku)).setText(getIntent().getStringExtra("name"));
			startDate.setTime(getIntent().getLongExtra("start", new Date().getTime()));
			stopDate.setTime(getIntent().getLongExtra("end", new Date().getTime()));
			frekvencia = getIntent().getIntExtra("freq_podania", 1);
		}
		// A recreated screen (turned, or its process restarted) takes back what the user set.
		if (savedInstanceState != null) {
			// This runs after the intent values, so dates and frequency the user changed before
			// recreation win over the caller's.
			startDate.setTime(savedInstanceState.getLong("start"));
			stopDate.setTime(savedInstanceState.getLong("end"));
			frekvencia = savedInstanceState.getInt("freq_podania");
		}

		// register button listeners
		findViewById(R.id.plusFrequencia).setOnTouchListener(onPlusTouch);
		findViewById(R.id.minusFrequencia).setOnTouchListener(onMinusTouch);

		// Drawn once after every source of values has been applied.
		updateFreq();
		updateDates();
	}

	///////////////////////////////////////////////////////////////////////////
	/////////////// Swallow the hardware menu key  ////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Returning true consumes the menu key so no menu opens from it; other keys get the
			// default handling.
			return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same keys onCreate reads back from savedInstanceState.
		outState.putLong("start", startDate.getTime());
		outState.putLong("end", stopDate.getTime());
		outState.putInt("freq_podania", frekvencia);
	}

	//--------------------------------------------------------------------------- 
	// Method: onOK
	//--
	// When all data (normal end) entered, finish this activity and return all data to previous activity
	//---------------------------------------------------------------------------
	private void onOK(Intent data) {
		// The keys match those the caller reads from the result: name, start, end and
		// freq_podania.
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);  
		returnIntent.putExtra("name", ((EditText) findViewById(R.id.nazovLieku)).getText().toString());
		returnIntent.putExtra("start", startDate.getTime());
		returnIntent.putExtra("end", stopDate.getTime());
		returnIntent.putExtra("freq_podania", frekvencia);
		// from next activity (if executed)
		if (data != null) {
			returnIntent.putExtra("typ_lieku", data.getStringExtra("typ_lieku"));
			returnIntent.putExtra("podavanie_s_jedlom", data.getStringExtra("podavanie_s_jedlom"));
			returnIntent.putExtra("casy_podanvaia", data.getStringArrayExtra("casy_podanvaia"));
		}
		finish();
	}
	//--------------------------------------------------------------------------- 
	// Method: onCancelClick
	//--
	// Cancel actual activity
	//---------------------------------------------------------------------------
	public void onCancelClick(View v) {
		finish();
	}

	//--------------------------------------------------------------------------- 
	// Method: onGoToStep2
	//--
	// Start next activity for entering person's times medication
	//---------------------------------------------------------------------------
	public void onGoToStep2(View v) {
		// With an empty name a toast is shown and the screen stays open.
		if (((EditText) findViewById(R.id.nazovLieku)).getText().length() > 0) {
			if (oprava) {
				onOK(null);
			} else {
				Intent intent = new Intent(this, HodinyActivity.class);
				intent.putExtra("name", ((EditText) findViewById(R.id.nazovLieku)).getText().toString());
				// Request code 1 is the one onActivityResult checks; HodinyActivity gets only the
				// name.
				startActivityForResult(intent, 1);
			}
		} else {
			Toast.makeText(this, getResources().getText(R.string.zadajteNazov), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled step 2 or any other request code leaves this screen open unchanged.
		if (requestCode == 1) {
			if(resultCode == RESULT_OK) {
				onOK(data);
			}
		}
	}

	//--------------------------------------------------------------------------- 
	// Method: onClearNazovLieku
	//--
	// Clear text in name of medication
	//---------------------------------------------------------------------------
	public void onClearNazovLieku(View v) {
		((EditText) findViewById(R.id.nazovLieku)).setText("");
	}

	//--------------------------------------------------------------------------- 
	// Method: onPlusFreq
	//--
	// Handle "+" button for frequency
	//---------------------------------------------------------------------------
	public void onPlusFreq(View v) {
		frekvencia++;
		updateFreq();
	}

	//--------------------------------------------------------------------------- 
	// Method: onMinusFreq
	//--
	// Handle "-" button for frequency
	//---------------------------------------------------------------------------
	public void onMinusFreq(View v) {
		// The guard keeps frekvencia at 1 or more; at 1 a held minus button still repeats but
		// changes nothing.
		if (frekvencia > 1) {
			frekvencia--;
			updateFreq();
		}
	}

	//--------------------------------------------------------------------------- 
	// Method: updateFreq
	//--
	// Update frequency
	//---------------------------------------------------------------------------
	private void updateFreq() {
		((TextView) findViewById(R.id.kolyDen)).setText(" " + ((frekvencia > 1) ? frekvencia + ". " : ""));
	}

	//--------------------------------------------------------------------------- 
	// Method: onSetDatumZaciatkuNovyLiek
	//--
	// Set start date
	//---------------------------------------------------------------------------
	public void onSetDatumZaciatkuNovyLiek(View view) {
		// Same picker flow as the click listener set on the start-date field in onCreate.
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		DialogFragment newFragment = new DatePickerFragment(new ISelectDate() {
			public void onSelectDate(int year, int month, int day) {
				Calendar cal = Calendar.getInstance();
				cal.set(year, month, day);
				startDate = cal.getTime();
				updateDates();
			}
		}, cal);
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	//--------------------------------------------------------------------------- 
	// Method: onPlusDni
	//--
	// Increase number of days for medication
	//---------------------------------------------------------------------------
	public void onPlusDni(View v) {
		// Moves the stop date one day later; there is no upper limit.
		stopDate.setTime(stopDate.getTime() + 86400000L);
		updateDates();
	}

	//--------------------------------------------------------------------------- 
	// Method: onMinusDni
	//--
	// Decrease number of days for medication
	//---------------------------------------------------------------------------
	public void onMinusDni(View v) {
		// Allowed only while the gap stays over one day: with start Mon 10:00 and stop Wed 10:00,
		// the gap of two days is over one day, so stop goes to Tue 10:00; then start equals stop
		// minus a day and further presses do nothing.
		if (startDate.getTime() < (stopDate.getTime() - 86400000L)) {
			stopDate.setTime(stopDate.getTime() - 86400000L);
			updateDates();
		}
	}

	//--------------------------------------------------------------------------- 
	// Method: onListLiekov
	//--
	// Run fragment with list of medication names
	//---------------------------------------------------------------------------
	public void onListLiekov(View v) {
		// The picked name replaces whatever is in the name field.
		DialogFragment newFragment = new SelectLiekFragment(new ISelectLiek() {
			public void onSelectLiek(String liek) {
				((EditText) findViewById(R.id.nazovLieku)).setText(liek);
			}
		}, this.getResources().getString(R.string.zvolLiek));
		newFragment.show(getSupportFragmentManager(), "lieky");

	}

	//--------------------------------------------------------------------------- 
	// Method: updateDates
	//--
	// Update displayed dates
	//---------------------------------------------------------------------------
	private void updateDates() {
		// Both dates are shown as dd.MM.yyyy; the day count below comes from getPocetDni.
		EditText datumZaciatku = (EditText) findViewById(R.id.datumZaciatku);
		datumZaciatku.setText(new SimpleDateFormat("dd.MM.yyyy").format(startDate));
		// For the word after the count, 0 or anything above 4 takes den_5, 1 takes den_1 and the
		// rest takes den_2.
		int pocetDni = getPocetDni();
		((TextView) findViewById(R.id.datumKoniec)).setText(new SimpleDateFormat("dd.MM.yyyy").format(stopDate));
		((TextView) findViewById(R.id.pocetDni)).setText((pocetDni) + " ");
		((TextView) findViewById(R.id.slovoDni)).setText((pocetDni == 0) || (pocetDni > 4) ? R.string.den_5 : pocetDni == 1 ? R.string.den_1 : R.string.den_2);
	}

	//--------------------------------------------------------------------------- 
	// Method: getPocetDni
	//--
	// return number of days
	//---------------------------------------------------------------------------
	private int getPocetDni() {
		
		// Rounds to whole days, since the picked dates keep the time of day they were picked at.
		// A stop date before the start date gives a negative count.
		return Math.round((stopDate.getTime() - startDate.getTime()) / 86400000f);
	}

	//--------------------------------------------------------------------------- 
	// Method: getTo10Slovom
	//--
	// Generates word string for specified integer for values < 10
	//---------------------------------------------------------------------------
	private static int getTo10Slovom(Context context, int frekvencia) {
		// Returns a string resource id, not text: for 1 to 9 it looks up "kolky_N" by name at run
		// time (7 gives kolky_7), and anything else falls back to kolky_1.
		int id;
		if ((frekvencia < 10) && (frekvencia > 0)) {
			id = context.getResources().getIdentifier("kolky_" + (frekvencia), "string", context.getPackageName());
		} else {
			id = R.string.kolky_1;
		}
		return id;
	}

	//--------------------------------------------------------------------------- 
	// Method: getSlovom
	//--
	// Generates word string for specified integer up to 69 (larger values produce an empty string)
	//---------------------------------------------------------------------------
	private static String getSlovom(Context context, int frekvencia) {
		// Numbers that have their own resource (10 to 20 and each ten up to 60) map directly; the
		// default branch builds the rest.
		String slovom = "";
		switch (frekvencia) {
			case 10:
				slovom = context.getResources().getString(R.string.kolky_10);
				break;
			case 11:
				slovom = context.getResources().getString(R.string.kolky_11);
				break;
			case 12:
				slovom = context.getResources().getString(R.string.kolky_12);
				break;
			case 13:
				slovom = context.getResources().getString(R.string.kolky_13);
				break;
			case 14:
				slovom = context.getResources().getString(R.string.kolky_14);
				break;
			case 15:
				slovom = context.getResources().getString(R.string.kolky_15);
				break;
			case 16:
				slovom = context.getResources().getString(R.string.kolky_16);
				break;
			case 17:
				slovom = context.getResources().getString(R.string.kolky_17);
				break;
			case 18:
				slovom = context.getResources().getString(R.string.kolky_18);
				break;
			case 19:
				slovom = context.getResources().getString(R.string.kolky_19);
				break;
			case 20:
				slovom = context.getResources().getString(R.string.kolky_20);
				break;
			case 30:
				slovom = context.getResources().getString(R.string.kolky_30);
				break;
			case 40:
				slovom = context.getResources().getString(R.string.kolky_40);
				break;
			case 50:
				slovom = context.getResources().getString(R.string.kolky_50);
				break;
			case 60:
				slovom = context.getResources().getString(R.string.kolky_60);
				break;
			default:
				// This branch also takes 0 and negative values, which getTo10Slovom turns into
				// kolky_1.
				if (frekvencia < 10) {
					slovom = context.getResources().getString(getTo10Slovom(context, frekvencia));
				} else if (frekvencia < 30) {
					// Tens word, a space, then the unit word: 25 gives kolky_20 + " " + kolky_5;
					// 70 and above match no branch and leave the string empty.
					slovom = context.getResources().getString(R.string.kolky_20) + " " + context.getResources().getString(getTo10Slovom(context, frekvencia % 10));
				} else if (frekvencia < 40) {
					slovom = context.getResources().getString(R.string.kolky_30) + " " + context.getResources().getString(getTo10Slovom(context, frekvencia % 10));
				} else if (frekvencia < 50) {
					slovom = context.getResources().getString(R.string.kolky_40) + " " + context.getResources().getString(getTo10Slovom(context, frekvencia % 10));
				} else if (frekvencia < 60) {
					slovom = context.getResources().getString(R.string.kolky_50) + " " + context.getResources().getString(getTo10Slovom(context, frekvencia % 10));
				} else if (frekvencia < 70) {
					slovom = context.getResources().getString(R.string.kolky_60) + " " + context.getResources().getString(getTo10Slovom(context, frekvencia % 10));
				}
				break;
		}
		return slovom;
	}

	//--------------------------------------------------------------------------- 
	// Class: DatePickerFragment
	//---------------------------------------------------------------------------
	@SuppressLint("ValidFragment")
	public static class DatePickerFragment extends DialogFragment
			implements DatePickerDialog.OnDateSetListener {

		/**
		 * Null when the framework rebuilt the fragment through the no-argument constructor;
		 * onCreate checks for that.
		 */
		private ISelectDate callBack;
		private Calendar cal;

		/**
		 * The framework recreates the fragment through this constructor, which leaves callBack and
		 * cal unset, so such a fragment closes at once.
		 */
		public DatePickerFragment() {
		}

		/**
		 * cal only supplies the date the picker opens on; the caller creates a new Calendar for
		 * each dialog.
		 */
		public DatePickerFragment(ISelectDate callBack, Calendar cal) {
			this.callBack = callBack;
			this.cal = cal;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// setShowsDialog(false) comes before dismiss so no dialog is built from the unset cal.
			if (callBack == null) {
				setShowsDialog(false);
				dismiss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Use the passed date as the default date in the picker
			int year = cal.get(Calendar.YEAR);
			// Calendar months count from 0, as DatePickerDialog expects, so the value passes
			// straight through.
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The month stays 0-based, matching the Calendar.set calls in the callbacks.
			callBack.onSelectDate(year, month, day);
		}
	}

	//--------------------------------------------------------------------------- 
	// Class: SelectLiekFragment
	//---------------------------------------------------------------------------
	@SuppressLint("ValidFragment")
	public static class SelectLiekFragment extends DialogFragment {

		/**
		 * Null after a framework rebuild, in which case onCreate dismisses the fragment.
		 */
		ISelectLiek callBack;
		String title;

		/**
		 * The framework recreates the fragment through this constructor, which leaves callBack and
		 * title unset, so such a fragment closes at once.
		 */
		public SelectLiekFragment() {
		}

		public SelectLiekFragment(ISelectLiek callBack, String title) {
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
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 

			View view = inflater.inflate(R.layout.fragment_main, container); 

			// Get ListView object from xml
			ListView listview = (ListView) view.findViewById(R.id.listview);

			// Defined Array values to show in ListView
			String[] values = new String[] { "milgamma N cps"};
			// The list holds the single fixed entry from values.
			ArrayList<String> list = new ArrayList<>();
			for (int i = 0; i < values.length; i++) {
				list.add(values[i]);
			}

			// Copied into a final local so the anonymous listener can use it.
			final ISelectLiek cb = callBack;
			final StableArrayAdapter adapter = new StableArrayAdapter(getActivity(),
					android.R.layout.simple_list_item_1, list);
			listview.setAdapter(adapter);

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					// The tapped text goes to the activity's callback, then the dialog closes.
					cb.onSelectLiek((String) parent.getItemAtPosition(position));
					SelectLiekFragment.this.dismiss();
				}
			});
			getDialog().setTitle(title);

			return view; 
		}

		private class StableArrayAdapter extends ArrayAdapter<String> {

			/**
			 * Maps each item text to its index; a repeated text keeps the index of its last
			 * occurrence.
			 */
			HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

			public StableArrayAdapter(Context context, int textViewResourceId,
					List<String> objects) {
				super(context, textViewResourceId, objects);
				for (int i = 0; i < objects.size(); ++i) {
					mIdMap.put(objects.get(i), i);
				}
			}

			@Override
			public long getItemId(int position) {
				String item = getItem(position);
				// The id is looked up from the item text, not the position, which is what allows
				// hasStableIds to return true.
				return mIdMap.get(item);
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

		}
	}

	public interface ISelectDate {
		void onSelectDate(int year, int month, int day);
	}

	interface ISelectLiek {
		void onSelectLiek(String liek);
	}

	//--------------------------------------------------------------------------- 
	//--------------- Overwritten system methods for buttom menu  -----------------
	//---------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		
		switch (item.getItemId()) {
			case R.id.action_settings:
				return true;
			default: 
				return super.onOptionsItemSelected(item);
		}
	}

	//---------------------------------------------------------------------------
	//--------------- Views handling methods --------------------------------------
	//---------------------------------------------------------------------------
	View.OnTouchListener onPlusTouch = new View.OnTouchListener()
	{
		// Non-null only while a press is active; onTouch uses it to tell a fresh press from a
		// repeat.
		private Handler mHandler;
		// Number of automatic repeats in the current press; it sets the repeat speed.
		private int count = 0;

		@Override public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					// A second ACTION_DOWN while a repeat is already scheduled is ignored, so only
					// one Runnable chain runs per press. ACTION_UP or ACTION_CANCEL sets mHandler
					// back to null so the next press can start a new chain.
					if (mHandler != null) return true;
					mHandler = new Handler();
					// The press changes the value once at once; auto-repeat starts only if the
					// finger stays down 1500 ms.
					mHandler.postDelayed(mAction, 1500);
					count = 0;
					onPlusFreq(null);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				{
					if (mHandler == null) return true;
					mHandler.removeCallbacks(mAction);
					mHandler = null;
					break;
				}
			}
			// Returning false leaves the event to the view's normal touch handling as well.
			return false;
		}

		Runnable mAction = new Runnable() 
		{ 
			@Override 
			public void run()
			{
				System.out.println("Performing action...");
				onPlusFreq(null);
				// The first ten repeats come every 200 ms; from the eleventh (++count = 11) they
				// come every 50 ms.
				mHandler.postDelayed(this, ++count > 10 ? 50 : 200);
			}
		};
	};

	View.OnTouchListener onMinusTouch = new View.OnTouchListener()
	{
		private Handler mHandler;
		private int count = 0;

		@Override public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					// Same press and repeat handling as onPlusTouch, calling onMinusFreq, which
					// keeps the value at 1 or more.
					if (mHandler != null) return true;
					mHandler = new Handler();
					mHandler.postDelayed(mAction, 1500);
					count = 0;
					onMinusFreq(null);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				{
					if (mHandler == null) return true;
					mHandler.removeCallbacks(mAction);
					mHandler = null;
					break;
				}
			}
			return false;
		}    

		Runnable mAction = new Runnable() 
		{ 
			@Override 
			public void run()
			{
				onMinusFreq(null);
				mHandler.postDelayed(this, ++count > 10 ? 50 : 200);
			}
		};
	};

	/**
	 * Opens the end-date picker as soon as the finger touches the field.
	 */
	View.OnTouchListener onSelectDatumKoniec = new View.OnTouchListener()
	{
		@Override public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					Calendar cal = Calendar.getInstance();
					cal.setTime(stopDate);
					DialogFragment newFragment = new DatePickerFragment(new ISelectDate() {
						public void onSelectDate(int year, int month, int day) {
							Calendar cal = Calendar.getInstance();
							cal.set(year, month, day);
							// As with the start date, the chosen day gets the current time of day
							// from Calendar.getInstance.
							stopDate = cal.getTime();
							updateDates();
						}
					}, cal);
					newFragment.show(getSupportFragmentManager(), "datePicker");
					break;
				}
			}
			// Returning true consumes every touch on the field, so the picker is the only way its
			// text changes.
			return true;
		}
	};
}
