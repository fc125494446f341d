/*
 * Opens the app's SQLite database file at schema version 1 and creates its one table, gpsinfo,
 * which holds one recorded activity per row: an autoincrement integer id, with every other column
 * stored as text.
 */
package com.sylero.bbuho.sports;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper  extends SQLiteOpenHelper {

    public DBOpenHelper(Context context) {
        super(context, "gps_bbuho.db", null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS gpsinfo (gpsinfoid integer primary key autoincrement" +
                ", location varchar" +
                ", timeInterval varchar" +
                ",distance varchar" +
                ",time varchar" +
                ",topspeed varchar" +
                ",avgspeed varchar" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
