/*
 * SQLiteOpenHelper singleton that defines the SDK database. On first creation it builds the event
 * table and the tag table, each keyed by an auto-increment id, and it routes version changes
 * through a per-version upgrade loop. FTDDBUtil reads the table and column name fields here to
 * build its queries.
 */
package com.peldevo.www.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peldevo.www.logical.PELDEVOLogical;

public class FTDDatabaseHelper extends SQLiteOpenHelper {

    protected static String TABLENAME = "ftdsdkdata";
    protected static String SDKTAGS_TABLENAME = "ftdsdktags";

    protected static String FTDSDKDATA_FIELD_HEADER = "header";
    protected static String FTDSDKDATA_FIELD_BODY = "body";
    protected static String FTDSDKTAGS_FIELD_TAGS = "tags";


    private static final String DBNAME = "FTDSDKDB";
    private static final int VERSION = 1;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed helper
     * to other threads.
     */
    private static volatile FTDDatabaseHelper mHelper;

    public static FTDDatabaseHelper getInstance() {
        if (mHelper == null) {
            synchronized (FTDDatabaseHelper.class) {
                if (mHelper == null) {
                    mHelper = new FTDDatabaseHelper();
                }
            }
        }
        return mHelper;
    }

    /**
     * PELDEVOLogical.appContext must be set before the first getInstance call.
     */
    private FTDDatabaseHelper() {
        super(PELDEVOLogical.appContext, DBNAME, null, VERSION);
    }

    // 完成数据表的创建
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Runs only when this database is first created and removes a database file stored
            // under another name. deleteDatabase returns false when that file is absent; any
            // exception is printed and creation continues.
            PELDEVOLogical.appContext.deleteDatabase("FOTOABLESDKDB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 初始化数据库，创建数据表和标签表
        // create table 表名 (字段1 类型1,字段2 类型2.....)
        String CREATETABLE = "CREATE TABLE " + TABLENAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT," + FTDSDKDATA_FIELD_HEADER + " TEXT, " + FTDSDKDATA_FIELD_BODY + " TEXT)";
        db.execSQL(CREATETABLE);

        String SDKTAGS_CREATETABLE = "CREATE TABLE " + SDKTAGS_TABLENAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT," + FTDSDKTAGS_FIELD_TAGS + " TEXT)";
        db.execSQL(SDKTAGS_CREATETABLE);

        int FIRST_DATABASE_VERSION = 1;
        // Replays upgrades from version 1 on a fresh database so new installs end up like upgraded
        // ones; with VERSION at 1 the loop runs zero times.
        onUpgrade(db, FIRST_DATABASE_VERSION, VERSION);
    }

    /**
     * 顺次执行我们的每个升级方法
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each pass moves one version up, so going from 1 to 3 runs the case for 1 and then the
        // case for 2, in order. Versions without a case do nothing.
        for (int version = oldVersion; version < newVersion; version++) {
            switch (version) {
                case 1:
                    upgrade2Version2(db);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 升级版本1到版本2的安排方法
     *
     * @param db
     */
    private void upgrade2Version2(SQLiteDatabase db) {

    }

}
