/*
 * Genre subclass whose insert adds a genre to the movies_genre table only when no row with the
 * same name exists yet.
 */
package ro.tormerel.android.tvseriescollector.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ro.tormerel.android.library.tmdb.classes.Genre;

public class GenreModel extends Genre {

    /**
     * The arguments arrive as name then id and are passed to the superclass as id then name.
     */
    public GenreModel(String name, long tmdb_id){
        super(tmdb_id, name);
    }

    public static void insert(SQLiteDatabase db, Genre genre) {
        ContentValues row = new ContentValues();
        String selection = "SELECT tmdb_id FROM movies_genre WHERE `name` = ?";
        Cursor selectedID = db.rawQuery(selection, new String[]{String.valueOf(genre.getName())});
        // moveToFirst returns false on an empty result, so only a new name is inserted; a known
        // name with a different id is skipped.
        if (!selectedID.moveToFirst() || (selectedID.getCount() <= 0)) {
            row.put("name", genre.getName());
            row.put("tmdb_id", genre.getTmdbId());
            db.insert("movies_genre", null, row);
        }

        selectedID.close();
    }

}
