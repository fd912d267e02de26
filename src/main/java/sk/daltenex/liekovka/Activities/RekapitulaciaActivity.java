/*
 * Shows a summary of one medicine and passes the edited values back to the caller. getInfo reads
 * every value from the intent, into which onCreate first merges any saved state. With "oprava" set
 * the summary is drawn and each edit button opens another screen: NovyLiekActivity with request
 * code 1, or HodinyActivity or MnozstvoActivity with request code 2; onActivityResult copies their
 * results into the fields and redraws. Without the flag, onCreate calls onOk at once and the
 * screen finishes. onOk returns every value plus the note and id under the same keys the intent
 * used.
 */
package sk.daltenex.liekovka.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import sk.daltenex.liekovka.DataAdapter.RekapitulaciaMnozstvoAdapter;
import sk.daltenex.liekovka.Enums;
import sk.daltenex.liekovka.Models.CasPodania;
import sk.daltenex.liekovka.R;

public class RekapitulaciaActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	/**
	 * 0 when the intent has no "id"; onHistory acts only on a positive id.
	 */
	private long liekId;
	private String nazovLieku;
	private Date zaciatok;
	private Date koniec;
	private int freq;
	private Enums.eTypLieku typLieku;
	private Enums.ePodavanie podavanie;
	/**
	 * Raw strings as received; casyPodania holds one parsed entry per string at the same index,
	 * and casy is what gets saved and returned.
	 */
	private String [] casy;
	private CasPodania casyPodania [];
	private RekapitulaciaMnozstvoAdapter dataAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rekapitulacia);
		
		// A recreated screen (turned, or its process restarted) reads the edited data it saved.
		if (savedInstanceState != null) {
			// Saved values overwrite the original extras under the same keys, so getInfo reads the
			// edited data.
			getIntent().putExtras(savedInstanceState);
		}
		getInfo();
		
		// Without the flag nothing is drawn; the data goes straight back through onOk.
		if (getIntent().getBooleanExtra("oprava", false)) {
			((TextView) findViewById(R.id.nazovLiekuHeader)).setText(nazovLieku);
			((TextView) findViewById(R.id.rNazovLieku)).setText(nazovLieku);
			((TextView) findViewById(R.id.rFromTo)).setText(new SimpleDateFormat("dd.MM.yyyy").format(zaciatok) + " - " + new SimpleDateFormat("dd.MM.yyyy").format(koniec));
			((TextView) findViewById(R.id.rPocetDni)).setText(" (" + getPocetDni() + ")");
			((TextView) findViewById(R.id.rFreq)).setText(getResources().getString(R.string.kazdy) + " " + ((freq > 1) ? freq + ". " : "") + getResources().getString(R.string.den_1));
			((TextView) findViewById(R.id.rZavislostOdJedla)).setText(Enums.getEnumDescription(this, podavanie));
			dataAdapter = new RekapitulaciaMnozstvoAdapter(this, casyPodania, typLieku);
			ListView items = (ListView) findViewById(R.id.rMnozstva);
			items.setAdapter(dataAdapter);
			items.setOnItemClickListener(this);

			((EditText) findViewById(R.id.rPoznamka)).setText(getIntent().getStringExtra("poznamka"));
		} else {
			onOk(null);
		}

	}

	///////////////////////////////////////////////////////////////////////////
	/////////////// Swallow the hardware menu key  ////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("name", nazovLieku);
		outState.putLong("start", zaciatok.getTime());
		outState.putLong("end", koniec.getTime());
		outState.putInt("freq_podania", freq);
		// Stored as names; getInfo turns them back into enum values with valueOf.
		outState.putString("typ_lieku", typLieku.toString());
		outState.putString("podavanie_s_jedlom", podavanie.toString());
		outState.putStringArray("casy_podanvaia", casy);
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
	// Method: getInfo
	//--
	// Read and parse input data
	//---------------------------------------------------------------------------
	private void getInfo() {
		Intent intent = getIntent();

		// read and decode info from calling intent
		nazovLieku = intent.getStringExtra("name");
		zaciatok = new Date();
		koniec = new Date();
		freq = intent.getIntExtra("freq_podania", 1);
		// These extras must be present: valueOf rejects a null or unknown name, and casy.length
		// needs an array.
		typLieku = Enums.eTypLieku.valueOf(intent.getStringExtra("typ_lieku"));
		podavanie = Enums.ePodavanie.valueOf(intent.getStringExtra("podavanie_s_jedlom"));
		casy = intent.getStringArrayExtra("casy_podanvaia");
		casyPodania = new CasPodania[casy.length];
		for (int i = 0; i < casy.length; i++) {
			casyPodania[i] = new CasPodania();
			casyPodania[i].loadFromJSON(casy[i]);
		}
		zaciatok.setTime(intent.getLongExtra("start", new Date().getTime()));
		koniec.setTime(intent.getLongExtra("end", new Date().getTime()));
		// 0 when "id" is absent.
		liekId = getIntent().getLongExtra("id", 0);
	}

	//--------------------------------------------------------------------------- 
	// Method: onHistory
	//--
	// Start activity with history of medication
	//---------------------------------------------------------------------------
	public void onHistory(View view) {
		if (liekId > 0) {
			Intent intent = new Intent(this, HistoriaLiekuActivity.class);
			intent.putExtra("liek", liekId);
			startActivity(intent);
		}
	}

	//--------------------------------------------------------------------------- 
	// Method: onOk
	//--
	// Return all data to previous activity
	//---------------------------------------------------------------------------
	public void onOk(View view) {
		// return all data to previous activity
		Intent intent = new Intent();
		intent.putExtra("name", nazovLieku);
		intent.putExtra("start", zaciatok.getTime());
		intent.putExtra("end", koniec.getTime());
		intent.putExtra("freq_podania", freq);
		intent.putExtra("typ_lieku", typLieku.toString());
		intent.putExtra("podavanie_s_jedlom", podavanie.toString());
		intent.putExtra("casy_podanvaia", casy);
		// The note is read from the field only at return time.
		intent.putExtra("poznamka", ((EditText) findViewById(R.id.rPoznamka)).getText().toString());
		intent.putExtra("id", liekId);

		setResult(RESULT_OK, intent);
		finish();
	}

	private String getPocetDni() {
		// Rounds to whole days, since the picked dates keep the time of day they were picked at.
		// For the word, 1 takes den_1, 0 and anything above 4 take den_5, and 2 to 4 take den_2,
		// so 3 gives "3 " plus den_2.
		int pocet = Math.round((koniec.getTime() - zaciatok.getTime()) / 86400000f);
		return "" + pocet + " " + ((pocet == 1) ? getResources().getString(R.string.den_1) : (pocet == 0) || (pocet > 4) ? getResources().getString(R.string.den_5) : getResources().getString(R.string.den_2));
	}

	//--------------------------------------------------------------------------- 
	// Method: onOpravitZakladneUdaje
	//--
	// Start activity to change basic data
	//---------------------------------------------------------------------------
	public void onOpravitZakladneUdaje(View view) {
		// Request code 1; in edit mode NovyLiekActivity returns only name, start, end and
		// freq_podania.
		Intent intent = new Intent(this, NovyLiekActivity.class);
		intent.putExtra("oprava", true);
		intent.putExtra("name", nazovLieku);
		intent.putExtra("start", zaciatok.getTime());
		intent.putExtra("end", koniec.getTime());
		intent.putExtra("freq_podania", freq);
		startActivityForResult(intent, 1);
	}
	

	public void onOpravitCasyMnozstva(View view) {
		Intent intent = new Intent(this, HodinyActivity.class);
		intent.putExtra("oprava", true);
		intent.putExtra("name", nazovLieku);
		intent.putExtra("typ_lieku", typLieku.toString());
		intent.putExtra("podavanie_s_jedlom", podavanie.toString());
		intent.putExtra("casy_podanvaia", casy);
		// HodinyActivity and MnozstvoActivity both use request code 2, because both results are
		// read for the same keys.
		startActivityForResult(intent, 2);
	}
	
	public void onOpravitSposobPodania(View view) {
		Intent intent = new Intent(this, MnozstvoActivity.class);
		intent.putExtra("oprava", true);
		intent.putExtra("name", nazovLieku);
		intent.putExtra("typ_lieku", typLieku.toString());
		intent.putExtra("podavanie_s_jedlom", podavanie.toString());
		intent.putExtra("casy_podanvaia", casy);
		startActivityForResult(intent, 2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if(resultCode == RESULT_OK) {
				// The returned values replace the fields, and the header and summary texts are
				// redrawn.
				nazovLieku = data.getStringExtra("name");
				((TextView) findViewById(R.id.nazovLiekuHeader)).setText(nazovLieku);
				freq = data.getIntExtra("freq_podania", 1);
				zaciatok = new Date();
				koniec = new Date();
				zaciatok.setTime(data.getLongExtra("start", new Date().getTime()));
				koniec.setTime(data.getLongExtra("end", new Date().getTime()));
				((TextView) findViewById(R.id.rNazovLieku)).setText(nazovLieku);
				((TextView) findViewById(R.id.rFromTo)).setText(new SimpleDateFormat("dd.MM.yyyy").format(zaciatok) + " - " + new SimpleDateFormat("dd.MM.yyyy").format(koniec));
				((TextView) findViewById(R.id.rPocetDni)).setText(" (" + getPocetDni() + ")");
				((TextView) findViewById(R.id.rFreq)).setText(getResources().getString(R.string.kazdy) + " " + ((freq > 1) ? freq + ". " : "") + getResources().getString(R.string.den_1));
			}
		} else if (requestCode == 2) {
			if(resultCode == RESULT_OK) {
				// Both arrays and the list adapter are rebuilt, so casy and casyPodania stay the
				// same length.
				casy = data.getStringArrayExtra("casy_podanvaia");
				casyPodania = new CasPodania[casy.length];	
				for (int i = 0; i < casyPodania.length; i++) {
					casyPodania[i] = new CasPodania();
					casyPodania[i].loadFromJSON(casy[i]);
				}
				typLieku = Enums.eTypLieku.valueOf(data.getStringExtra("typ_lieku"));
				podavanie = Enums.ePodavanie.valueOf(data.getStringExtra("podavanie_s_jedlom"));
				((TextView) findViewById(R.id.rZavislostOdJedla)).setText(Enums.getEnumDescription(this, podavanie));
				dataAdapter = new RekapitulaciaMnozstvoAdapter(this, casyPodania, typLieku);
				((ListView) findViewById(R.id.rMnozstva)).setAdapter(dataAdapter);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Tapping any row opens time editing; the position is not used.
		onOpravitCasyMnozstva(view);
	}
}
