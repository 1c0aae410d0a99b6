/*
 * Stores play records in one SQLite table through one shared helper built on the application
 * context. Rows are keyed by type and link, so saving the same title again under the same type
 * replaces the old row and gives it a new updated time. queryRecords reads one type newest first
 * into Album values, and deleteRecords drops a whole type.
 */
package record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravovo.yunvd.vod.db.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * The play records database: one row per title and record type (Constant.TYPE_ZJ followed,
 * TYPE_SC favourite, TYPE_LS history), written by the player and read by the VOD screens.
 */
public class RecordDbHelper extends SQLiteOpenHelper {
    static final String TABLE = "play_record";
    private static RecordDbHelper instance;

    public static synchronized RecordDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RecordDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private RecordDbHelper(Context context) {
        super(context, "records.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE(type, link) lets a title appear once per type; position and updated default to 0
        // for rows that give no value.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL,"
                + " link TEXT NOT NULL, title TEXT, pic TEXT, state TEXT, position INTEGER DEFAULT 0,"
                + " updated INTEGER DEFAULT 0, UNIQUE(type, link))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts or replaces the record of this title and type. */
    public void saveRecord(int type, Album album) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("link", album.getAlbumLink());
        values.put("title", album.getAlbumTitle());
        values.put("pic", album.getAlbumPic());
        values.put("state", album.getAlbumState());
        values.put("position", album.getPositionMs());
        // The time of saving orders the records: queryRecords sorts by it descending, so the title
        // saved last comes first.
        values.put("updated", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The records of one type, newest first. */
    public List<Album> queryRecords(int type) {
        List<Album> albums = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"link", "title", "pic", "state", "position"},
                "type = ?", new String[]{String.valueOf(type)}, null, null, "updated DESC");
        try {
            while (c.moveToNext()) {
                // Columns are read by their place in the projection above: link, title, pic,
                // state, position.
                albums.add(new Album(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4)));
            }
        } finally {
            c.close();
        }
        return albums;
    }

    public int deleteRecords(int type) {
        // Returns the number of rows deleted, which is 0 when the type had no records.
        return getWritableDatabase().delete(TABLE, "type = ?", new String[]{String.valueOf(type)});
    }
}
