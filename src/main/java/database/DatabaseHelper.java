package database;

import android.content.Context;

/** The name some screens use for DbHelper (the same database and tables). */
public class DatabaseHelper extends DbHelper {

    public DatabaseHelper(Context context, int version) {
        super(context, version);
    }
}
