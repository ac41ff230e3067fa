/*
 * Keeps the device's pay orders in one SQLite table, pay_order, keyed by order id, through a
 * single helper for the whole process. insertPayData writes a whole order row and replaces any row
 * with the same id. updatePayStatus later sets only that row's status and message.
 */
package com.weltaria.pay;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device's record of its pay orders.
 */
public class PaySqliteHelper extends SQLiteOpenHelper {

    public static final String TABLE = "pay_order";

    /**
     * Built on the first getInstance call and synchronized so two threads cannot make two helpers;
     * later calls ignore the context they pass.
     */
    private static PaySqliteHelper instance;

    private PaySqliteHelper(Context context) {
        // The application context is kept, so the helper holds no Activity; the database file is
        // dbt_pay.db at schema version 1.
        super(context.getApplicationContext(), "dbt_pay.db", null, 1);
    }

    public static synchronized PaySqliteHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PaySqliteHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (order_id TEXT PRIMARY KEY, cp_order_id TEXT, product_name TEXT,"
                + " price REAL, pay_channel TEXT, status INTEGER, server_status INTEGER, time TEXT, message TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertPayData(PayOrder order) {
        ContentValues values = new ContentValues();
        values.put("order_id", order.orderId);
        values.put("cp_order_id", order.cpOrderId);
        values.put("product_name", order.productName);
        values.put("price", order.price);
        values.put("pay_channel", order.payChannel);
        values.put("status", order.status);
        values.put("server_status", order.serverStatus);
        // The time is set here, as epoch milliseconds stored as text, not taken from the order.
        values.put("time", String.valueOf(System.currentTimeMillis()));
        values.put("message", order.message);
        // With CONFLICT_REPLACE, inserting an order id that already exists overwrites that row,
        // time included.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The order's outcome: 1 paid, 2 failed. */
    public void updatePayStatus(String orderId, int status, String message) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("message", message);
        // Matches by order id; an unknown id changes no row and raises no error.
        getWritableDatabase().update(TABLE, values, "order_id = ?", new String[]{orderId});
    }
}
