/*
 * Defines the table and column names of the medicine database and the SQL that creates its three
 * tables at schema version 9. An upgrade from version 8 to 9 keeps all data and only marks that
 * notifications need resetting, while any other upgrade drops every table and recreates it empty.
 * The mark is acted on in getWritableDatabaseAndCheckUpdatePripomienky, right after the open that
 * may have run the upgrade.
 */
package sk.daltenex.liekovka.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import sk.daltenex.liekovka.Alarm.Alarm;

public class MySQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_LIEK = "polozky";
	public static final String TABLE_PODANIE_LIEKU = "podanie_lieku";
	public static final String TABLE_CAS = "cas_podania";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CAS_PODANIA = "cas_podania";
	public static final String COLUMN_PODANE = "podane";
	public static final String COLUMN_REALNY_CAS_PODANIA = "realny_cas_podania";
	public static final String COLUMN_LIEK = "liek";

	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_START = "start";
	public static final String COLUMN_STOP = "end";
	/**
	 * Holds the comma-separated ids of rows in the time table that belong to one medicine.
	 */
	public static final String COLUMN_TIMES = "casy_podanvaia";
	public static final String COLUMN_FREQUENCIA = "freq_podania";
	public static final String COLUMN_PODAVANIE_S_JEDLOM = "podavanie_s_jedlom";
	public static final String COLUMN_POZNAMKA = "poznamka";
	public static final String COLUMN_TYP_LIEKU = "typ_lieku";

	public static final String COLUMN_HODINA = "hodina";
	public static final String COLUMN_MINUTA = "minuta";
	public static final String COLUMN_MNOZSTVO = "mnozstvo";

	/**
	 * Set only by an 8 to 9 upgrade, and cleared once the alarms have been reset.
	 */
	private boolean needUpdate = false;

	/**
	 * Kept so that resetAllNotifications can build an Alarm after the constructor returns.
	 */
	private Context ctx;

	private static final String DATABASE_NAME = "liekovka01.db";
	/**
	 * Raising this makes the next open call onUpgrade, and every old version except 8 there loses
	 * all stored data.
	 */
	private static final int DATABASE_VERSION = 9;

	// Database creation sql statements
	private static final String CREATE_TABLE_LIEK = "create table "
			+ TABLE_LIEK + " (" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_NAME + " text, "
			+ COLUMN_START + " text, " + COLUMN_STOP + " text, "
			+ COLUMN_PODAVANIE_S_JEDLOM + " text, " + COLUMN_POZNAMKA
			+ " text, " + COLUMN_FREQUENCIA + " integer, " + COLUMN_TIMES
			+ " text, " + COLUMN_TYP_LIEKU + " text);";

	private static final String CREATE_TABLE_CAS = "create table " + TABLE_CAS
			+ " (" + COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_HODINA + " integer, " + COLUMN_MINUTA + " integer, "
			+ COLUMN_MNOZSTVO + " real" + ");";

	private static final String CREATE_TABLE_PODANIE_LIEKU = "create table "
			+ TABLE_PODANIE_LIEKU + " (" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_PODANE
			+ " integer, " + COLUMN_CAS_PODANIA + " text, "
			+ COLUMN_REALNY_CAS_PODANIA + " text, " + COLUMN_LIEK + " integer"
			+ ");";

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE_LIEK);
		database.execSQL(CREATE_TABLE_CAS);
		database.execSQL(CREATE_TABLE_PODANIE_LIEKU);
		database.execSQL("PRAGMA encoding = \"UTF-8\"");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only this exact step keeps the tables; nothing is changed in the schema, and the flag
		// alone schedules the notification reset.
		if (oldVersion == 8 && newVersion == 9) {
			needUpdate = true;
		} else {

			Log.w(MySQLiteHelper.class.getName(), "Upgrading database from version "
					+ oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			// Tables are dropped and rebuilt by onCreate, so all medicines, times and records are
			// deleted.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIEK);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PODANIE_LIEKU);
			onCreate(db);
		}

	}

	private void resetAllNotifications() {
		// Drops all notifications first and then sets all alarms again, in that order.
		Alarm al = new Alarm(ctx);
		al.dropAllNotifications();
		al.setAllAlarms();
	}

	public SQLiteDatabase getWritableDatabaseAndCheckUpdatePripomienky() {
		// getWritableDatabase is what runs onCreate or onUpgrade, so the flag must be checked
		// after it and not before.
		SQLiteDatabase ret = getWritableDatabase();
		if (this.needUpdate) {
			// Cleared before the reset so that later opens on this helper do not repeat it.
			this.needUpdate = false;
			resetAllNotifications();
		}
		return ret;
	}

}
