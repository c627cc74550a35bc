/*
 * SQLite helper with two tables: one holds looked-up PNRs with their reply JSON, split by flag,
 * and one holds recent trains with their schedule JSON. Callers may call open() or go straight to
 * any method, since each one opens the database lazily. Reads map cursor columns by position into
 * PnrRecord and SavedTrain, newest first. Inserts never check for existing rows, so the count
 * methods are how duplicates can be detected.
 */
package com.GarneVan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of looked-up PNRs (flag 0: recent, flag 1: saved to the ticket wallet) and of the
 * recent trains of the train search.
 */
public class PnrDatabase extends SQLiteOpenHelper {

	private static final String DB_NAME = "pnr_db";
	/**
	 * Raising this runs onUpgrade, which drops both tables and every stored row.
	 */
	private static final int DB_VERSION = 1;
	private static final String PNR_TABLE = "pnrs";
	private static final String TRAIN_TABLE = "trains";

	public PnrDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is AUTOINCREMENT, so later rows always get larger ids; the lists rely on that for
		// their newest-first order.
		db.execSQL("CREATE TABLE " + PNR_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, pnr TEXT, doj TEXT,"
				+ " json TEXT, from_stn TEXT, to_stn TEXT, flag INTEGER)");
		db.execSQL("CREATE TABLE " + TRAIN_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, train_num TEXT,"
				+ " train_name TEXT, from_stn TEXT, to_stn TEXT, sch_json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + PNR_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + TRAIN_TABLE);
		onCreate(db);
	}

	/**
	 * Opens or creates the database up front and returns this, so construction and opening can be
	 * chained.
	 */
	public PnrDatabase open() {
		getWritableDatabase();
		return this;
	}

	private int countPnr(String pnr, int flag) {
		// Counts rows matching both pnr and flag; 0 when none, and more than 1 if the same pair
		// was saved twice.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), PNR_TABLE, "pnr = ? AND flag = ?",
				new String[] { pnr, String.valueOf(flag) });
	}

	public int countRecent(String pnr) {
		return countPnr(pnr, 0);
	}

	public int countSaved(String pnr) {
		return countPnr(pnr, 1);
	}

	public void savePnr(String pnr, String doj, String json, String fromStn, String toStn, int flag) {
		ContentValues values = new ContentValues();
		values.put("pnr", pnr);
		values.put("doj", doj);
		values.put("json", json);
		values.put("from_stn", fromStn);
		values.put("to_stn", toStn);
		values.put("flag", flag);
		getWritableDatabase().insert(PNR_TABLE, null, values);
	}

	private List<PnrRecord> getPnrs(int flag) {
		List<PnrRecord> list = new ArrayList<PnrRecord>();
		// The projection order fixes the cursor indices read below: 0 id, 1 pnr, 2 doj, 3 json, 4
		// from_stn, 5 to_stn.
		Cursor c = getReadableDatabase().query(PNR_TABLE, new String[] { "id", "pnr", "doj", "json", "from_stn", "to_stn" },
				"flag = ?", new String[] { String.valueOf(flag) }, null, null, "id DESC");
		while (c.moveToNext())
			list.add(new PnrRecord(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
		c.close();
		return list;
	}

	public List<PnrRecord> getRecentPnrs() {
		return getPnrs(0);
	}

	/**
	 * Returns flag 1 rows only, the saved ones.
	 */
	public List<PnrRecord> getAll() {
		return getPnrs(1);
	}

	public void remove(String pnr, int flag) {
		// Deletes every row with this pnr and flag, duplicates included; rows with the other flag
		// stay.
		getWritableDatabase().delete(PNR_TABLE, "pnr = ? AND flag = ?", new String[] { pnr, String.valueOf(flag) });
	}

	public List<SavedTrain> getAllTrains() {
		List<SavedTrain> list = new ArrayList<SavedTrain>();
		Cursor c = getReadableDatabase().query(TRAIN_TABLE, new String[] { "id", "train_num", "train_name", "from_stn", "to_stn", "sch_json" },
				null, null, null, null, "id DESC");
		while (c.moveToNext())
			list.add(new SavedTrain(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
		c.close();
		return list;
	}

	public int getTrainCount(String trainNum) {
		// Matches on train number alone, unlike the PNR counts, which also match the flag.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TRAIN_TABLE, "train_num = ?", new String[] { trainNum });
	}

	public void addTrain(String trainNum, String trainName, String fromStn, String toStn, String schJson) {
		ContentValues values = new ContentValues();
		values.put("train_num", trainNum);
		values.put("train_name", trainName);
		values.put("from_stn", fromStn);
		values.put("to_stn", toStn);
		values.put("sch_json", schJson);
		getWritableDatabase().insert(TRAIN_TABLE, null, values);
	}

	public void deleteTrain(String trainNum) {
		// Removes all rows with this train number at once.
		getWritableDatabase().delete(TRAIN_TABLE, "train_num = ?", new String[] { trainNum });
	}
}
