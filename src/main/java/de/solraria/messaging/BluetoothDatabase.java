/*
 * Creates a SQLite database file with one table that maps a text pinId, its primary key, to a text
 * pin. On any version change onUpgrade drops the table, which loses every stored row, and then
 * recreates it empty.
 */
package de.solraria.messaging;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BluetoothDatabase extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "bluetooth.db";

	private static final String QUERY = "CREATE TABLE BluetoothTable (pinId TEXT PRIMARY KEY, pin TEXT);";
	private static final String DROP = "DROP TABLE IF EXISTS ";

	// Constructor
	public BluetoothDatabase(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(QUERY);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP + "BluetoothTable");
		onCreate(db);
	}

}
