package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: likes and reports already sent (zan_news for news and infos,
 * zan_shop_pingjia for shop reviews; type 1 like, 2 report) and the browsing histories shown by
 * MyVisitList. openDatabase gives a writable database (the caller closes it), or null when it
 * cannot be opened.
 */
public class DbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "selmevia.db";

    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS zan_news (_id INTEGER PRIMARY KEY AUTOINCREMENT, infoid TEXT, type INTEGER)",
            "CREATE TABLE IF NOT EXISTS zan_shop_pingjia (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid TEXT, type INTEGER)",
            "CREATE TABLE IF NOT EXISTS browsing_history_news (_id INTEGER PRIMARY KEY AUTOINCREMENT, adId TEXT, title TEXT, tag TEXT, date TEXT)",
            "CREATE TABLE IF NOT EXISTS browsing_history_forum (_id INTEGER PRIMARY KEY AUTOINCREMENT, tId TEXT, title TEXT, tag TEXT, date TEXT)",
            "CREATE TABLE IF NOT EXISTS browsing_history_person_yellowpage (_id INTEGER PRIMARY KEY AUTOINCREMENT, adId TEXT, title TEXT, tag1 TEXT, tag2 TEXT, date TEXT, isyp TEXT)",
            "CREATE TABLE IF NOT EXISTS browsing_history_dianpu (_id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, title TEXT, catid TEXT, catname TEXT, date TEXT)"
    };

    public DbHelper(Context context, int version) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public static SQLiteDatabase openDatabase(Context context, int version) {
        try {
            return new DbHelper(context, version).getWritableDatabase();
        } catch (Exception e) {
            System.out.println("print info exception = " + e.toString());
            return null;
        }
    }

    public static SQLiteDatabase getDatabase(Context context, int version) {
        return openDatabase(context, version);
    }
}
