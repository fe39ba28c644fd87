/*
 * Opens the app's SQLite database through SQLiteOpenHelper. On first creation it builds the full
 * schema with DatabaseBuilder, and when a version-1 database is opened it adds the missing
 * columns. Readable and writable handles are cached in static fields, so every instance shares
 * them and a handle is only reopened after it has been closed.
 */
package ro.tormerel.android.tvseriescollector.Helpers.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ro.tormerel.android.library.debug.Logs;

public class SQLiteHelper extends SQLiteOpenHelper {

    private static SQLiteDatabase rDb;
    private static SQLiteDatabase wrDb;

    public SQLiteHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        DatabaseBuilder databaseBuilder = new DatabaseBuilder();
        databaseBuilder.create(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Logs.d(SQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        // Only version 1 is migrated; any other old version leaves the schema as it is.
        if(oldVersion == 1) {
            sqLiteDatabase.execSQL("ALTER TABLE " + DatabaseBuilder.TABLE_TV_SERIES + " ADD COLUMN backdrop TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE " + DatabaseBuilder.TABLE_SEASONS + " ADD COLUMN cover TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE " + DatabaseBuilder.TABLE_SEASONS + " ADD COLUMN overview TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE " + DatabaseBuilder.TABLE_EPISODES + " ADD COLUMN cover TEXT");
        }
    }

    /**
     * Get readable database
     */
    public SQLiteDatabase getRDatabase() {
        // A closed cached handle is replaced by asking SQLiteOpenHelper again.
        if (null == rDb || !rDb.isOpen()) {
            rDb = getReadableDatabase();
        }
        return rDb;
    }

    /**
     * Get write and read database
     */
    public SQLiteDatabase getRWDatabase() {
        if (null == wrDb || !wrDb.isOpen()) {
            wrDb = getWritableDatabase();
        }
        return wrDb;
    }
}
