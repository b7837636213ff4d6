package com.MQdatahelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * The meter SDK's local store: the state table with its single row ID 1, the table of data
 * packages and the table of reference readings. The state row starts as the SDK's own reset values
 * leave it (MQSDKSyn): verified flag "1", service life "15", the rest "0", and the init flag "0",
 * so only a successful init check marks the SDK initialised.
 */
public class DatabaseSqliteHelper extends SQLiteOpenHelper {

    private static final String NAME = "mqsdk.db";

    /** Columns of the state row that start at "0". */
    private static final String[] STATE_ZERO = {"DbQEWBXSeO", "CQRgUqrWLE", "QoOAkFKzFw", "EZekDupmqr",
            "qisWkPJpkw", "sYYVXbciDG", "hTVrmSOyCJ", "zntFLfSxFw", "OIBzcWfJyU", "GLkgLCAXwY", "OmashYsrxI",
            "JugQamDLPU", "AZrWawGqgt", "jVqSvVRZRc", "yPggtRORuk", "nKkPKiABJn", "GwYJHodCAl", "VJtSYhORKW",
            "RejgRuRQjo", "phwkLqpTll", "bbOtMgBGwT", "AjRSAYHNNp", "WsRWeqgrJo", "vXFotEmzqE"};

    /**
     * Opens the store named by file, or the SDK's default store when file is null (every SDK class
     * passes its unset database field).
     */
    public DatabaseSqliteHelper(Context context, File file, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, file != null ? file.getPath() : NAME, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder state = new StringBuilder("create table HyTAXzXnvbRrjTQA (ID integer primary key, "
                + "fwLAWmiPvJ text default '1', VwxfzVMwlE text default '15', BbtDBoYSRf text default ''");
        for (String column : STATE_ZERO) {
            state.append(", ").append(column).append(" text default '0'");
        }
        db.execSQL(state.append(")").toString());
        db.execSQL("insert into HyTAXzXnvbRrjTQA (ID) values (1)");
        db.execSQL("create table ZjYCfFCmdKBCpBju (ID integer primary key autoincrement, KeZLlentykylyqiN text, "
                + "bYZAfIZxwmYDpaCh text, YGztotOrLTLghlBW text, swNjqQHahcsQQWwo integer, vwtmkIELAnnDwNvl integer, "
                + "hvoQmPGvNqdqtnAt integer default 0, QXeAiuZgbxqDVDpL integer, JGmaBDTkJreBpuCz integer, "
                + "pRURtmOWthtMLebz integer default 0, SGIFXZqAXukBTXTJ integer default 0, fDazHGDiVrmIsiBT integer, "
                + "FeDcFOiAuAlqMIPE real, WJrGwtnijXjXbhxT real, vXqQKtlfMgaTJdSl text, xwJrOntuaKLOHmrW integer default 0, "
                + "TqNOYnDKPDULKHOD integer default 0, bPqlgKbbSQFVsZzM integer default 0, uzGPttZlvAsZsbBp integer default 0)");
        db.execSQL("create table QNhLeNozZTPZwKLt (ID integer primary key autoincrement, lIbVsqGEwgVP integer default 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every caller opens version 1, the only one there is.
    }
}
