/*
 * Deletes every play record of one type through the shared RecordDbHelper, such as all history
 * entries.
 */
package record;

import android.content.Context;

/** Clears the play records of one type. */
public class RecordClearer {
    private final RecordDbHelper db;

    public RecordClearer(Context context) {
        this.db = RecordDbHelper.getInstance(context);
    }

    public void clearRecords(int type) {
        db.deleteRecords(type);
    }
}
