/*
 * Stores favorite salons as JSON strings in the favsalon table, through DBAdapter. Each public
 * method opens a writable database, runs one insert, delete or query, and then closes the helper.
 * Because of this, calls are independent and callers need no open or close order.
 */
package com.evvorix.hooter.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvorix.hooter.dbadapter.DBAdapter;

import java.util.LinkedList;
import java.util.List;

public class DAO {

    // Database fields
    private SQLiteDatabase database;
    private DBAdapter dbAdapter;

    public DAO(Context context){
        dbAdapter = new DBAdapter(context);
        // Opening a writable handle here creates or upgrades the database file if needed; each
        // method still reopens, because close() invalidates the handle.
        database = getDatabaseWriteInstance();
    }

    public void open() throws SQLException {
        database = dbAdapter.getWritableDatabase();
    }

    public void close() {
        // Closing the helper also closes the shared database handle, so open() must run before the
        // handle is used again.
        dbAdapter.close();
    }

    private SQLiteDatabase getDatabaseWriteInstance() {
        return dbAdapter.getWritableDatabase();
    }

    public boolean addToFav(final String salonId, final String salonJSONString) {
        open();

        ContentValues values = new ContentValues();
        values.put(DBAdapter.COLUMN_FAV_SALON_ID, salonId);
        values.put(DBAdapter.COLUMN_FAV_SALON_JSON, salonJSONString);
        // insert returns -1 on failure, for example when a null value breaks the not-null columns;
        // a salonId that is already stored is not checked and gets a second row.
        long newRowId = database.insert(DBAdapter.FAV_SALON_TABLE, null, values);

        close();
        return newRowId != -1;
    }

    public void deleteSalonFav(String salonId) {
        open();

        // Removes every row with this salonId, including any duplicates.
        database.delete(DBAdapter.FAV_SALON_TABLE, DBAdapter.COLUMN_FAV_SALON_ID
                + " = ?", new String[]{String.valueOf(salonId)});

        close();
    }

    public boolean isSalonFav(String salonId) {
        open();

        String selectQuery = "SELECT  * FROM " + DBAdapter.FAV_SALON_TABLE + " where "+DBAdapter.COLUMN_FAV_SALON_ID+" = ?";

        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(salonId)});
        int cnt = cursor.getCount();
        cursor.close();

        close();

        // True only when exactly one row matches; no rows, or two rows after a repeated addToFav,
        // give false.
        return cnt == 1;
    }

    public List<String> getFavSalonList() {
        open();

        List<String> salonList = new LinkedList<String>();

        String[] col = {DBAdapter.COLUMN_FAV_SALON_JSON};

        Cursor cursor = database.query(DBAdapter.FAV_SALON_TABLE, col, null, null, null, null, null);

        // loop through rows and add to list
        cursor.moveToFirst();
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        while (!cursor.isAfterLast()) {
            String salon = cursor.getString(cursor.getColumnIndex(DBAdapter.COLUMN_FAV_SALON_JSON));
            salonList.add(salon);
            cursor.moveToNext();
        }
        cursor.close();

        close();
        return salonList;
    }

}
