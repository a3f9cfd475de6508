/*
 * Wraps one SQLite table behind an SQLiteOpenHelper built in the constructor. insertOrder writes
 * through the writable database. queryAllHistoryItems returns every row in rowid order, and close
 * releases the helper.
 */
package com.quaratra.system.purchases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaratra.system.purchases.Consts.PurchaseState;

/**
 * The orders the store has reported, oldest first. Column 0 of every row is the order id.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final String HISTORY_TABLE = "history";

	private final SQLiteOpenHelper helper;

	public PurchaseDatabase(Context context) {
		// The schema is version 1, and onUpgrade does nothing, so raising the version number
		// leaves the existing table unchanged.
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// orderId is declared first, which makes it column 0 of a select-all, and as
				// primary key it is what triggers the replace in insertOrder.
				db.execSQL("CREATE TABLE " + HISTORY_TABLE + " (orderId TEXT PRIMARY KEY, state TEXT, "
						+ "productId TEXT, purchaseTime INTEGER, developerPayload TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** A reported order goes last, replacing an earlier report of the same order id. */
	public void insertOrder(String orderId, String productId, PurchaseState state,
			long purchaseTime, String developerPayload) {
		ContentValues values = new ContentValues();
		values.put("orderId", orderId);
		// The state is stored by enum name, for example "PURCHASED", so renaming a constant
		// changes the stored text.
		values.put("state", state.name());
		values.put("productId", productId);
		values.put("purchaseTime", purchaseTime);
		values.put("developerPayload", developerPayload);
		// On a duplicate orderId, REPLACE deletes the old row and inserts a new one with a higher
		// rowid. Inserting a, b, a therefore leaves two rows ordered b, a.
		helper.getWritableDatabase().insertWithOnConflict(HISTORY_TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public Cursor queryAllHistoryItems() {
		return helper.getReadableDatabase().query(HISTORY_TABLE, null, null, null, null, null,
				"rowid");
	}

	public void close() {
		helper.close();
	}
}
