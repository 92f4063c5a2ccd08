/*
 * Opens the makeover.sqlite database at version 1 and defines the favsalon table. The table has an
 * autoincrement _id plus non-null salon_id and salon_object text columns, with no uniqueness on
 * salon_id. onCreate builds the table on first open, and onUpgrade drops and rebuilds it.
 */
package com.evvorix.hooter.dbadapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter extends SQLiteOpenHelper {

    private static String DB_NAME = "makeover.sqlite";
    private static int DB_VERSION = 1;

    // Table Favorite Salon
    public static final String FAV_SALON_TABLE = "favsalon";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FAV_SALON_ID = "salon_id";
    public static final String COLUMN_FAV_SALON_JSON = "salon_object";

    private String CREATE_FAV_SALON_TABLE = "create table "
            + FAV_SALON_TABLE + "(" + COLUMN_ID
            + " integer primary key autoincrement,"+COLUMN_FAV_SALON_ID+" text not null,"
            + COLUMN_FAV_SALON_JSON + " text not null)";

    public DBAdapter(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_FAV_SALON_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when DB_VERSION is raised above the stored version, and it discards every
        // saved favorite.
        db.execSQL("DROP table "+FAV_SALON_TABLE);
        onCreate(db);
    }

}
