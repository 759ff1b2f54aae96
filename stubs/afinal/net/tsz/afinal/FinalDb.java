// Stand-in for the afinal library's FinalDb (net.tsz.afinal, not served by Maven Central): it
// opens (and creates) the named SQLite database of the app and hands upgrades to the listener.
// Only the members the app calls are here.
package net.tsz.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FinalDb {

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase db;

	/**
	 * isDebug is ignored in this stub, whereas afinal's FinalDb logs the SQL it runs when it is
	 * true.
	 */
	private FinalDb(Context context, String dbName, boolean isDebug, int dbVersion,
			final DbUpdateListener updateListener) {
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {

			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (updateListener != null) {
					updateListener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		};
		db = helper.getWritableDatabase();
	}

	public static FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
			DbUpdateListener updateListener) {
		return new FinalDb(context, dbName, isDebug, dbVersion, updateListener);
	}
}
