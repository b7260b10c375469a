package database;

import android.content.Context;

/** The name some screens use for DbHelper (the same database and tables). */
public class AppDbHelper extends DbHelper {

    public AppDbHelper(Context context, int version) {
        super(context, version);
    }
}
