/*
 * Keeps the favourite TV station slots in a SQLite table keyed by slot number. One shared helper,
 * built on the application context, serves all callers. queryAll returns the slots ordered by
 * tvindex, insert writes or overwrites a whole slot, and update rewrites the name and picture of
 * an existing slot.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravovo.yunvd.dao.bean.TVSCollect;

import java.util.ArrayList;
import java.util.List;

/** Local database of the favourite TV station slots, one row per slot (tvindex). */
public class CollectDaoHolder extends SQLiteOpenHelper {
    private static final String TABLE = "tvs_collect";
    private static CollectDaoHolder instance;

    /**
     * Synchronized so two first calls cannot build two helpers; keeping only the application
     * context avoids holding on to the caller's activity.
     */
    public static synchronized CollectDaoHolder getInstance(Context context) {
        if (instance == null) {
            instance = new CollectDaoHolder(context.getApplicationContext());
        }
        return instance;
    }

    private CollectDaoHolder(Context context) {
        super(context, "tvs_collect.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (tvindex INTEGER PRIMARY KEY, channelname TEXT, channelpic TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<TVSCollect> queryAll() {
        List<TVSCollect> list = new ArrayList<>();
        // Try-with-resources closes the cursor even when getColumnIndexOrThrow throws on a missing
        // column.
        try (Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "tvindex")) {
            while (c.moveToNext()) {
                TVSCollect item = new TVSCollect();
                item.setTvindex(c.getInt(c.getColumnIndexOrThrow("tvindex")));
                item.setChannelname(c.getString(c.getColumnIndexOrThrow("channelname")));
                item.setChannelpic(c.getString(c.getColumnIndexOrThrow("channelpic")));
                list.add(item);
            }
        }
        return list;
    }

    public void insert(TVSCollect item) {
        ContentValues values = toValues(item);
        values.put("tvindex", item.getTvindex());
        // tvindex is the primary key, so inserting a slot that already exists replaces the old row
        // instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(int tvindex, TVSCollect item) {
        // Only name and picture are written, so the row keeps its tvindex; an index with no row
        // changes nothing.
        getWritableDatabase().update(TABLE, toValues(item), "tvindex = ?", new String[]{String.valueOf(tvindex)});
    }

    private static ContentValues toValues(TVSCollect item) {
        ContentValues values = new ContentValues();
        values.put("channelname", item.getChannelname());
        values.put("channelpic", item.getChannelpic());
        return values;
    }
}
