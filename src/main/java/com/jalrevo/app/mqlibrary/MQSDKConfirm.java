package com.jalrevo.app.mqlibrary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.MQdatahelper.DatabaseSqliteHelper;

import java.io.File;

/**
 * Confirms that the app has taken the data packages the SDK handed over: each package of the
 * current monitoring period is flagged in the data table. Codes follow the SDK's scheme: 200
 * success, 402 SDK not initialised, 504 any other failure.
 */
public class MQSDKConfirm {

    private File database;

    public int ToConfirm(int[] packageNumbers, Context context) {
        DatabaseSqliteHelper dsh = new DatabaseSqliteHelper(context, database, null, 1);
        SQLiteDatabase sdb = dsh.getWritableDatabase();
        try {
            Cursor cursor = sdb.query("HyTAXzXnvbRrjTQA", new String[]{"DbQEWBXSeO"}, "ID=?", new String[]{"1"}, null, null, null);
            boolean initialised = cursor.moveToFirst() && "1".equals(cursor.getString(0));
            cursor.close();
            //未初始化
            if (!initialised) {
                return 402;
            }
            // Package numbers count from the start of a period, so only rows of the period in the
            // state row (its snapshot id) are flagged.
            for (int packageNumber : packageNumbers) {
                sdb.execSQL("update ZjYCfFCmdKBCpBju set TqNOYnDKPDULKHOD=1 where swNjqQHahcsQQWwo=? and "
                        + "bYZAfIZxwmYDpaCh=(select bbOtMgBGwT from HyTAXzXnvbRrjTQA where ID=1)", new Object[]{packageNumber});
            }
            return 200;
        } catch (Exception e) {
            e.printStackTrace();
            return 504;
        } finally {
            sdb.close();
        }
    }
}
