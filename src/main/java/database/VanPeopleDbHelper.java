package database;

import android.content.Context;

/** The name some screens use for DbHelper (the same database and tables). */
public class VanPeopleDbHelper extends DbHelper {

    public VanPeopleDbHelper(Context context, int version) {
        super(context, version);
    }
}
