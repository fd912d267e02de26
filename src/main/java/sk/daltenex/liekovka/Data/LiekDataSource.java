/*
 * Stores and loads medicines, their dose times and their administration records in three SQLite
 * tables reached through MySQLiteHelper. A medicine row keeps its dose times as a comma-separated
 * list of ids of rows in the time table, so every medicine read or write also touches that table.
 * Every public method uses the database handle set by open, so open must be called first. Each
 * query result is turned into a model object by a private cursorTo* method that reads columns by
 * position. Dates are stored as text holding epoch milliseconds.
 */
package sk.daltenex.liekovka.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import sk.daltenex.liekovka.Enums;
import sk.daltenex.liekovka.Models.CasPodania;
import sk.daltenex.liekovka.Models.Liek;
import sk.daltenex.liekovka.Models.PodanieLieku;

public class LiekDataSource {
	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * The order here, not the column order of the table's create statement, decides the indexes
	 * cursorToLiek reads, 0 for id through 8 for the medicine type, so both must change together.
	 */
	private String[] allColumnsLiek = { MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.COLUMN_NAME, MySQLiteHelper.COLUMN_START,
			MySQLiteHelper.COLUMN_STOP, MySQLiteHelper.COLUMN_TIMES,
			MySQLiteHelper.COLUMN_FREQUENCIA,
			MySQLiteHelper.COLUMN_PODAVANIE_S_JEDLOM,
			MySQLiteHelper.COLUMN_POZNAMKA, MySQLiteHelper.COLUMN_TYP_LIEKU };

	/**
	 * Positions 0 to 3 match the reads in cursorToCasPodania.
	 */
	private String[] allColumnsCas = { MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.COLUMN_HODINA, MySQLiteHelper.COLUMN_MINUTA,
			MySQLiteHelper.COLUMN_MNOZSTVO };

	/**
	 * Positions 0 to 4 match cursorToPodanie, and deleteLiek relies on the id being at index 0.
	 */
	private String[] allColumnsPodanieLieku = { MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.COLUMN_PODANE, MySQLiteHelper.COLUMN_CAS_PODANIA,
			MySQLiteHelper.COLUMN_REALNY_CAS_PODANIA, MySQLiteHelper.COLUMN_LIEK };

	public LiekDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		// Goes through the helper's wrapper rather than plain getWritableDatabase, so that a
		// pending reset of notifications after an upgrade runs on the first open.
		database = dbHelper.getWritableDatabaseAndCheckUpdatePripomienky();
	}

	public void close() {
		dbHelper.close();
	}

	// *************************LIEKY*****************************************
	/**
	 * vracia liek
	 * 
	 * @param id
	 * @return
	 */
	public Liek getLiekById(long id) {
		// When no row has this id, the cursor is empty and cursorToLiek returns a new Liek with
		// none of its fields set.
		Cursor cursor = database.query(MySQLiteHelper.TABLE_LIEK,
				allColumnsLiek, MySQLiteHelper.COLUMN_ID + " = " + id, null,
				null, null, null);

		cursor.moveToFirst();
		Liek ret = cursorToLiek(cursor);
		cursor.close();
		return ret;
	}

	/**
	 * vrátí zoznam všetkých liekov
	 * 
	 * @return
	 */
	public ArrayList<Liek> getAllLieky() {
		ArrayList<Liek> ret = new ArrayList<Liek>();

		Cursor cursor = database.query(MySQLiteHelper.TABLE_LIEK,
				allColumnsLiek, null, null, null, null, null);

		cursor.moveToFirst();
		// On an empty table getCount is 0, so the loop never reads the unpositioned cursor and an
		// empty list is returned.
		for (int i = 0; i < cursor.getCount(); i++) {
			ret.add(cursorToLiek(cursor));
			cursor.moveToNext();
		}

		// assure to close the cursor
		cursor.close();
		return ret;
	}

	/**
	 * pridá nový liek do databázy
	 * 
	 * @param liek
	 * @return vráti vytvorený liek
	 */
	public Liek createLiek(Liek liek) {

		// Create Times first
		String insertCasy = "";
		// Each time is inserted as a new row and its id is joined with commas only between items;
		// for example, new rows 5 and 6 give "5,6", and no times give an empty string.
		for (int i = 0; i < liek.getTimes().size(); i++) {
			insertCasy += insertCas(liek.getTimes().get(i))
					+ (liek.getTimes().size() > i + 1 ? "," : "");
		}

		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_NAME, liek.getName());
		// Dates are saved as the decimal text of their milliseconds, which cursorToLiek reads back
		// with Long.parseLong.
		values.put(MySQLiteHelper.COLUMN_START, "" + liek.getStart().getTime());
		values.put(MySQLiteHelper.COLUMN_STOP, "" + liek.getStop().getTime());
		values.put(MySQLiteHelper.COLUMN_TIMES, insertCasy);
		values.put(MySQLiteHelper.COLUMN_FREQUENCIA, liek.getFrequency());
		values.put(MySQLiteHelper.COLUMN_PODAVANIE_S_JEDLOM, liek
				.getPodavanie().toString());
		values.put(MySQLiteHelper.COLUMN_POZNAMKA, liek.getPoznamka());
		values.put(MySQLiteHelper.COLUMN_TYP_LIEKU, liek.getTypLieku()
				.toString());
		// The row is read back by the id from insert, so the returned Liek carries the new id and
		// its times are reloaded from the time table.
		long insertId = database.insert(MySQLiteHelper.TABLE_LIEK, null, values);

		Cursor cursor = database.query(MySQLiteHelper.TABLE_LIEK,
				allColumnsLiek, MySQLiteHelper.COLUMN_ID + " = " + insertId,
				null, null, null, null);
		cursor.moveToFirst();
		Liek ret = cursorToLiek(cursor);
		cursor.close();
		return ret;
	}

	/**
	 * zapíše upravený liek do databázy
	 * 
	 * @param liek
	 */
	public void commitLiek(Liek liek) {

		// aktualizácia časov
		String insertCasy = "";
		for (int i = 0; i < liek.getTimes().size(); i++) {
			// Unlike createLiek, this leaves a trailing comma, as in "3,4,". cursorToLiek still
			// reads it, since split drops trailing empty pieces. Every call inserts new time rows,
			// and the old ones stay in the table unless deleteCasyLieku removed them first. Each
			// time gets the id of its new row.
			liek.getTimes().get(i).setId(insertCas(liek.getTimes().get(i)));
			insertCasy += liek.getTimes().get(i).getId() + ",";
		}

		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_NAME, liek.getName());
		values.put(MySQLiteHelper.COLUMN_START, "" + liek.getStart().getTime());
		values.put(MySQLiteHelper.COLUMN_STOP, "" + liek.getStop().getTime());
		values.put(MySQLiteHelper.COLUMN_TIMES, insertCasy);
		values.put(MySQLiteHelper.COLUMN_FREQUENCIA, liek.getFrequency());
		values.put(MySQLiteHelper.COLUMN_PODAVANIE_S_JEDLOM, liek
				.getPodavanie().toString());
		values.put(MySQLiteHelper.COLUMN_POZNAMKA, liek.getPoznamka());
		values.put(MySQLiteHelper.COLUMN_TYP_LIEKU, liek.getTypLieku()
				.toString());
		// Replaces every column of the row with this id, including the list of time ids built
		// above.
		database.update(MySQLiteHelper.TABLE_LIEK, values,
				MySQLiteHelper.COLUMN_ID + " = " + liek.getId(), null);

	}

	/**
	 * vymaže všetky časy lieku
	 * 
	 * @param liek
	 */
	public void deleteCasyLieku(Liek liek) {
		// Deletes by the ids the in-memory times currently hold, so it has to run before
		// commitLiek, which gives those times the ids of new rows.
		for (int i = 0; i < liek.getTimes().size(); i++) {
			deleteCas(liek.getTimes().get(i));
		}
	}

	/**
	 * vymaže časy liekov
	 * 
	 * @param cas
	 */
	public void deleteCas(CasPodania cas) {
		database.delete(MySQLiteHelper.TABLE_CAS, MySQLiteHelper.COLUMN_ID
				+ " = " + cas.getId(), null);
	}

	/**
	 * vymaže liek z databázy vrátane podaní a príslušných pripomienok
	 * 
	 * @param liek
	 */
	public void deleteLiek(Liek liek) {

		// vymazanie Časov
		for (int i = 0; i < liek.getTimes().size(); i++) {
			// Time rows go first, while the medicine's list of time ids is still at hand.
			deleteCas(liek.getTimes().get(i));
		}

		// Vymazanie pripomienok podaní
		Cursor cursor = database.query(MySQLiteHelper.TABLE_PODANIE_LIEKU,
				allColumnsPodanieLieku, MySQLiteHelper.COLUMN_LIEK + " = "
						+ liek.getId(), null, null, null, null);

		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			// Index 0 is the id column, because allColumnsPodanieLieku starts with COLUMN_ID.
			deletePodanie(cursor.getLong(0));
			cursor.moveToNext();
		}
		cursor.close();

		// The medicine row itself is removed last, after its time rows and every administration
		// row whose medicine column holds its id.
		database.delete(MySQLiteHelper.TABLE_LIEK, MySQLiteHelper.COLUMN_ID
				+ " = " + liek.getId(), null);

	}

	// ***************************CASY***************************************

	private long commitCas(CasPodania cas) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_HODINA, cas.getHodina());
		values.put(MySQLiteHelper.COLUMN_MINUTA, cas.getMinuta());
		values.put(MySQLiteHelper.COLUMN_MNOZSTVO, cas.getMnozstvo());

		// Returns the number of rows changed, not a row id.
		return database.update(MySQLiteHelper.TABLE_CAS, values,
				MySQLiteHelper.COLUMN_ID + " = " + cas.getId(), null);
	}

	/**
	 * pridá nový čas do databázy
	 * 
	 * @param cas
	 * @return vráti ID časovača
	 */
	private long insertCas(CasPodania cas) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_HODINA, cas.getHodina());
		values.put(MySQLiteHelper.COLUMN_MINUTA, cas.getMinuta());
		values.put(MySQLiteHelper.COLUMN_MNOZSTVO, cas.getMnozstvo());

		// The row id returned here is what createLiek and commitLiek write into the medicine's
		// list of times; insert returns -1 if the row could not be added.
		return database.insert(MySQLiteHelper.TABLE_CAS, null, values);
	}

	// ***************************PODANIA***************************************
	/**
	 * pridá nové podanie lieku do databázy
	 * 
	 * @param podanie
	 * @return
	 */
	public PodanieLieku createPodanie(PodanieLieku podanie) {
		ContentValues values = new ContentValues();
		// The boolean is stored as an integer, which cursorToPodanie reads back as true when it is
		// above zero.
		values.put(MySQLiteHelper.COLUMN_PODANE, podanie.isPodane());
		values.put(MySQLiteHelper.COLUMN_CAS_PODANIA, ""
				+ podanie.getCasPodania().getTime());
		values.put(MySQLiteHelper.COLUMN_REALNY_CAS_PODANIA, ""
				+ podanie.getRealnyCasPodania().getTime());
		values.put(MySQLiteHelper.COLUMN_LIEK, podanie.getIdLiek());

		long insertId = database.insert(MySQLiteHelper.TABLE_PODANIE_LIEKU,
				null, values);

		// Read back by the new id, so the caller gets the record with its assigned id.
		Cursor cursor = database.query(MySQLiteHelper.TABLE_PODANIE_LIEKU,
				allColumnsPodanieLieku, MySQLiteHelper.COLUMN_ID + " = "
						+ insertId, null, null, null, null);
		cursor.moveToFirst();
		PodanieLieku ret = cursorToPodanie(cursor);
		cursor.close();
		return ret;
	}

	/**
	 * zapíše úpravu podanie lieku do databázy
	 * 
	 * @param podanie
	 */
	public void commitPodanie(PodanieLieku podanie) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_PODANE, podanie.isPodane());
		values.put(MySQLiteHelper.COLUMN_CAS_PODANIA, ""
				+ podanie.getCasPodania().getTime());
		values.put(MySQLiteHelper.COLUMN_REALNY_CAS_PODANIA, ""
				+ podanie.getRealnyCasPodania().getTime());
		values.put(MySQLiteHelper.COLUMN_LIEK, podanie.getIdLiek());

		// Matched by the record's own id; the medicine id is rewritten as well, so changing it
		// moves the record to another medicine's history.
		database.update(MySQLiteHelper.TABLE_PODANIE_LIEKU, values,
				MySQLiteHelper.COLUMN_ID + " = " + podanie.getId(), null);

	}

	/**
	 * uloží upravené podanie lieku to databázy
	 * 
	 * @param podanie
	 */
	private void updatePodanie(PodanieLieku podanie) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_PODANE, podanie.isPodane());
		values.put(MySQLiteHelper.COLUMN_CAS_PODANIA, ""
				+ podanie.getCasPodania().getTime());
		values.put(MySQLiteHelper.COLUMN_REALNY_CAS_PODANIA, ""
				+ podanie.getRealnyCasPodania().getTime());
		values.put(MySQLiteHelper.COLUMN_LIEK, podanie.getIdLiek());

		// Writes the same columns as commitPodanie for the row with this record's id.
		database.update(MySQLiteHelper.TABLE_PODANIE_LIEKU, values,
				MySQLiteHelper.COLUMN_ID + " = " + podanie.getId(), null);

	}

	/**
	 * vymaže záznam o podaní z databázy
	 * 
	 * @param podanieId
	 */
	private void deletePodanie(long podanieId) {
		database.delete(MySQLiteHelper.TABLE_PODANIE_LIEKU,
				MySQLiteHelper.COLUMN_ID + " = " + podanieId, null);
	}

	private PodanieLieku cursorToPodanie(Cursor cursor) {
		PodanieLieku item = new PodanieLieku();
		// An empty cursor yields a record whose fields stay unset rather than an error.
		if (cursor.getCount() > 0) {
			item.setId(cursor.getLong(0));
			item.setPodane(cursor.getLong(1) > 0);
			Date casPodanie = new Date();
			// The planned time and the actual time are both stored as millisecond text and parsed
			// back to Date.
			casPodanie.setTime(Long.parseLong(cursor.getString(2)));
			item.setCasPodania(casPodanie);
			Date realnyCasPodanie = new Date();
			realnyCasPodanie.setTime(Long.parseLong(cursor.getString(3)));
			item.setRealnyCasPodania(realnyCasPodanie);
			item.setIdLiek(cursor.getLong(4));
		}
		return item;
	}

	// ***************************PRIVATE********************************************

	private Liek cursorToLiek(Cursor cursor) {
		Liek item = new Liek();
		if (cursor.getCount() > 0) {
			item.setId(cursor.getLong(0));
			item.setName(cursor.getString(1));
			Date start = new Date();
			start.setTime(Long.parseLong(cursor.getString(2)));
			item.setStart(start);
			Date end = new Date();
			end.setTime(Long.parseLong(cursor.getString(3)));
			item.setStop(end);
			// 4 -casy
			String[] times = cursor.getString(4).split(",");
			Cursor cursorCasPodania;
			for (int i = 0; i < times.length; i++) {
				// Skips empty pieces, such as the single one that splitting an empty string gives
				// for a medicine with no times.
				if (times[i].length() > 0) {
					// Ids are parsed as int, so the list must hold plain integer ids.
					cursorCasPodania = database
							.query(MySQLiteHelper.TABLE_CAS, allColumnsCas,
									MySQLiteHelper.COLUMN_ID + " = "
											+ Integer.parseInt(times[i]), null,
									null, null, null);
					cursorCasPodania.moveToFirst();
					item.addCasPodania(cursorToCasPodania(cursorCasPodania));
					cursorCasPodania.close();
				}
			}
			item.setFrequency(cursor.getInt(5));
			// Both enums are restored with valueOf, so the stored text has to match the name of a
			// constant.
			item.setPodavanie(Enums.ePodavanie.valueOf(cursor.getString(6)));
			item.setPoznamka(cursor.getString(7));
			item.setTypLieku(Enums.eTypLieku.valueOf(cursor.getString(8)));
		}
		return item;
	}

	/**
	 * vráti konkrétny čas podania
	 * 
	 * @param id
	 * @return
	 */
	public CasPodania getCasPodaniaById(long id) {
		Cursor cursorCasPodania = database.query(MySQLiteHelper.TABLE_CAS,
				allColumnsCas, MySQLiteHelper.COLUMN_ID + " = " + id, null,
				null, null, null);
		// For an unknown id the cursor is empty and an empty CasPodania comes back.
		cursorCasPodania.moveToFirst();
		CasPodania item = cursorToCasPodania(cursorCasPodania);
		cursorCasPodania.close();
		return item;
	}

	/**
	 * vráti podanie lieku podľa ID
	 * 
	 * @param idPodania
	 * @return
	 */
	public PodanieLieku getPodanieById(long idPodania) {
		Cursor cursor = database.query(MySQLiteHelper.TABLE_PODANIE_LIEKU,
				allColumnsPodanieLieku, MySQLiteHelper.COLUMN_ID + " = "
						+ idPodania, null, null, null, null);

		cursor.moveToFirst();
		PodanieLieku ret = cursorToPodanie(cursor);
		cursor.close();
		return ret;
	}

	/**
	 * vráti do zoznamu históriu podaní lieku
	 * 
	 * @param idLieku
	 * @return
	 */
	public ArrayList<PodanieLieku> getHistoriaLieku(long idLieku) {
		ArrayList<PodanieLieku> ret = new ArrayList<PodanieLieku>();

		Cursor cursor = database.query(MySQLiteHelper.TABLE_PODANIE_LIEKU,
				allColumnsPodanieLieku, MySQLiteHelper.COLUMN_LIEK + " = "
						+ idLieku, null, null, null, MySQLiteHelper.COLUMN_ID
						+ " DESC");
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			ret.add(cursorToPodanie(cursor));
			cursor.moveToNext();
		}
		// assure to close the cursor
		cursor.close();
		return ret;
	}

	/**
	 * vráti objekt času podania naplnený podľa daného cursoru
	 * 
	 * @param cursor
	 * @return
	 */
	private CasPodania cursorToCasPodania(Cursor cursor) {

		CasPodania ret = new CasPodania();
		// Reads hour and minute as integers and the amount as a double, matching the real column
		// type.
		if (cursor.getCount() > 0) {
			ret.setId(cursor.getLong(0));
			ret.setHodina(cursor.getInt(1));
			ret.setMinuta(cursor.getInt(2));
			ret.setMnozstvo(cursor.getDouble(3));
		}
		return ret;
	}

}
