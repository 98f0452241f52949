/*
 * Lazily created singleton wrapping the SDK's SQLite database: an event table whose rows hold
 * header and body text, and a tag table of unique strings. Every public method is synchronized on
 * the one instance, so inserts, reads and deletes from different threads run one at a time over
 * the database handle opened in the constructor. Reads return new lists of FTDDBDataModel or
 * strings. Errors in inserts and reads are printed and swallowed, while deleteById lets them
 * propagate.
 */
package com.peldevo.www.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.peldevo.www.utils.LogUtil;

import java.util.ArrayList;

public class FTDDBUtil {

    private FTDDatabaseHelper myOpenHelper;
    private SQLiteDatabase db;
    private static FTDDBUtil mFTDDBUtil;

    private FTDDBUtil() {
        // Building the helper requires PELDEVOLogical.appContext to be set already.
        myOpenHelper = FTDDatabaseHelper.getInstance();
        // getReadableDatabase returns a writable database unless opening for write fails, so this
        // one handle also serves the insert and delete calls.
        db = myOpenHelper.getReadableDatabase();
    }

    public static FTDDBUtil getInstance() {
        if (mFTDDBUtil == null) {
            mFTDDBUtil = new FTDDBUtil();
        }
        return mFTDDBUtil;
    }

    public synchronized void insertData(String header, String body) {
        try {
            ContentValues values = new ContentValues();
            //第一个参数:列的名字
            //第二个参数:该列要插入的值
            values.put(FTDDatabaseHelper.FTDSDKDATA_FIELD_HEADER, header);
            values.put(FTDDatabaseHelper.FTDSDKDATA_FIELD_BODY, body);
            // insert returns the new row id, or -1 on failure; this method reports neither to its
            // caller.
            db.insert(FTDDatabaseHelper.TABLENAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void insertTags(String... tags) {

        if (tags == null || tags.length < 1) {
            return;
        }

        Cursor mCursor = null;
        for (String tag : tags) {
            // Tags are compared and stored trimmed, and blank ones are skipped. For example, the
            // tags " a", "a" and " " add a single row "a", and only if it is not already stored.
            if (TextUtils.isEmpty(tag.trim()))
                continue;
            try {
                // Looking the tag up first keeps the table free of duplicates, since the column
                // itself has no unique constraint.
                mCursor = db.query(FTDDatabaseHelper.SDKTAGS_TABLENAME, null, FTDDatabaseHelper.FTDSDKTAGS_FIELD_TAGS + "=?", new String[]{tag.trim()}, null, null, null);
                if (!mCursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put(FTDDatabaseHelper.FTDSDKTAGS_FIELD_TAGS, tag.trim());
                    db.insert(FTDDatabaseHelper.SDKTAGS_TABLENAME, null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing and clearing the cursor after each tag keeps at most one cursor open
                // during the loop.
                if (mCursor != null) {
                    mCursor.close();
                    mCursor = null;
                }
            }
        }
    }


    public synchronized ArrayList<String> selectTags() {
        // Stays null only if the query throws before the list is built. An empty table yields an
        // empty list, so callers must handle both cases.
        ArrayList<String> tags = null;
        Cursor mCursor = null;
        try {
            mCursor = db.rawQuery("select * from " + FTDDatabaseHelper.SDKTAGS_TABLENAME,
                    null);
            tags = new ArrayList<>();
            while (mCursor.moveToNext()) {
                String result = mCursor.getString(mCursor.getColumnIndex(FTDDatabaseHelper.FTDSDKTAGS_FIELD_TAGS));
                tags.add(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
        }
        return tags;
    }


    public synchronized ArrayList<FTDDBDataModel> selectData() {

        // Created up front, so a failed query still returns an empty list rather than null.
        ArrayList<FTDDBDataModel> models = new ArrayList<>();

        Cursor mCursor = null;
        try {
            // No ORDER BY is given, so rows come back in whatever order SQLite returns them.
            mCursor = db.rawQuery("select * from " + FTDDatabaseHelper.TABLENAME,
                    null);
            while (mCursor.moveToNext()) {
                String header = mCursor.getString(mCursor.getColumnIndex(FTDDatabaseHelper.FTDSDKDATA_FIELD_HEADER));
                String body = mCursor.getString(mCursor.getColumnIndex(FTDDatabaseHelper.FTDSDKDATA_FIELD_BODY));
                int id = mCursor.getInt(mCursor.getColumnIndex("id"));
                FTDDBDataModel model = new FTDDBDataModel();
                model.setBody(body);
                model.setHeader(header);
                model.setId(id);
                models.add(model);
                LogUtil.print("header:" + header + " body:" + body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
        }

        return models;
    }

    public synchronized ArrayList<FTDDBDataModel> selectDataLimit(int limit) {

        ArrayList<FTDDBDataModel> models = new ArrayList<>();

        Cursor mCursor = null;
        try {
            // Newest rows come first: ordering by id DESC with limit "0,n" takes the n highest
            // ids. For example, ids 1 to 5 with limit 3 give 5, 4, 3, and a limit of 0 returns no
            // rows.
            mCursor = db.query(FTDDatabaseHelper.TABLENAME, null, null, null, null, null, "id DESC", "0," + limit);
            while (mCursor.moveToNext()) {
                String header = mCursor.getString(mCursor.getColumnIndex("header"));
                String body = mCursor.getString(mCursor.getColumnIndex("body"));
                int id = mCursor.getInt(mCursor.getColumnIndex("id"));
                FTDDBDataModel model = new FTDDBDataModel();
                model.setBody(body);
                model.setHeader(header);
                model.setId(id);
                models.add(model);
                LogUtil.print("header:" + header + " body:" + body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
        }
        return models;
    }

    /**
     * 按id删除一条数据
     *
     * @param id
     */
    public synchronized void deleteById(int id) {
        // Deletes nothing when no row has that id. Database errors are not caught here, unlike in
        // the insert and select methods.
        db.delete(FTDDatabaseHelper.TABLENAME, "id = ?", new String[]{id + ""});
    }
}
