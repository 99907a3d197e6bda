/*
 * Keeps one SQLite file per camera, named from its Did, that holds the alarm messages it sent. The
 * message time is the primary key. AddMsgInFo inserts with conflict-ignore inside one transaction
 * and counts only the rows that were new. ReadMsgInFo rebuilds message objects from every row.
 * Both methods are synchronized on the helper, so a write and a read on the same instance do not
 * interleave.
 */
package com.drarivan.lgSqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drarivan.lgp2plib.LgP2P;

import java.util.ArrayList;

/**
 * One camera's own database on the phone: the alarm messages it has sent.
 */
public class lgDbUtils extends SQLiteOpenHelper {

	private static final String TAG = "lgDbUtils";
	private static final int DB_VERSION = 1;
	private static final String TABLE_MSG = "MsgInFo";

	public lgDbUtils(Context context, String Did) {

		// Uses the application context so the helper does not hold on to a screen; a Did of "X"
		// gives the file lgDev_X.db.
		super(context.getApplicationContext(), "lgDev_" + Did + ".db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE " + TABLE_MSG + " (TimeS INTEGER PRIMARY KEY, FType INTEGER, State INTEGER, IsNew INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Keeps the messages not kept yet (one per time); returns how many were new.
	 */
	public synchronized int AddMsgInFo(LgP2P.lgMsgInFo[] MsgInFo) {

		if (MsgInFo == null) return 0;
		int count = 0;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {

			for (LgP2P.lgMsgInFo msg : MsgInFo) {

				// Null entries and messages flagged IsDel are skipped and never stored.
				if (msg == null || msg.IsDel) continue;
				ContentValues values = new ContentValues();
				values.put("TimeS", msg.TimeS);
				values.put("FType", msg.FType);
				values.put("State", msg.State);
				values.put("IsNew", msg.IsNew ? 1 : 0);
				// Returns -1 when that TimeS is already stored, so a repeated message is neither
				// overwritten nor counted.
				if (db.insertWithOnConflict(TABLE_MSG, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) count++;
			}
			db.setTransactionSuccessful();
		} finally {
			// If the loop throws, setTransactionSuccessful is never reached, and every insert of
			// this call is rolled back.
			db.endTransaction();
		}
		Log.i(TAG, "AddMsgInFo: " + count + "/" + MsgInFo.length);
		return count;
	}

	/**
	 * The kept messages, newest first.
	 */
	public synchronized ArrayList<LgP2P.lgMsgInFo> ReadMsgInFo() {

		ArrayList<LgP2P.lgMsgInFo> list = new ArrayList<>();
		Cursor cursor = getReadableDatabase().query(TABLE_MSG, new String[] { "TimeS", "FType", "State", "IsNew" }, null, null,
				null, null, "TimeS DESC");
		try {

			while (cursor.moveToNext()) {

				// Rows are read back as not deleted, and IsNew is turned back from 0/1 into a
				// boolean.
				list.add(new LgP2P.lgMsgInFo(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3) != 0, false));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public synchronized void Close() {

		close();
	}
}
