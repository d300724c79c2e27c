/*
 * Wraps one SQLite table of translation pairs whose favorite flag is stored as text. Callers must
 * call openReadable or openWritable first: each builds a new DatabaseHelper and stores the
 * connection that every query and update uses, and close releases it through the helper. The
 * helper creates the table on first open; on a version change it drops and recreates the table,
 * and all stored rows are lost. getFavorites and getAll return open cursors that the caller reads
 * and closes.
 */
package valdedex.punjabi.german.translator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TranslationDatabase {
    private DatabaseHelper dbHelper;
    private Context context;
    private SQLiteDatabase database;

    public TranslationDatabase(Context context)
    {
        this.context=context;

    }

    void clear() {
        // A null where clause deletes every row in the table.
        database.delete("translator",null,null);
    }

    public void updateFavorite(String source,String result,String sourceTag,String resultTag,String isFavorite)
    {
        // isFavorite goes first because it fills the SET placeholder.
        String[] args=new String[]{isFavorite,source,result,sourceTag,resultTag};
        // SQLite column names are case-insensitive, so strLang2 matches strlang2; a row that does
        // not match all four keys exactly is left unchanged.
        database.execSQL("update translator set fav = ? where strlang1 = ? and strLang2 = ? and taglang1 = ? and taglang2 = ?",args);




    }
    public Cursor getFavorites(String isFavorite) {
        String[] args=new String[]{isFavorite};
        Cursor cursor = database.rawQuery("select * from translator where fav = ? ",args);
        return cursor;
    }

    public Cursor getAll() {
        Cursor cursor = database.rawQuery("select * from translator",null);
        return cursor;
    }

    public void close() {
        dbHelper.close();

    }

    public void deleteById(int id) {

        // The int id is joined straight into the clause; an id that matches no row deletes
        // nothing.
        database.delete("translator","_id="+id,null);

    }

    public long insert(String source, String result, String sourceTag, String resultTag, String isFavorite)
    {
        ContentValues cv=new ContentValues();
        cv.put("strlang1", source);
        cv.put("strlang2", result);
        cv.put("taglang1", sourceTag);
        cv.put("taglang2", resultTag);
        cv.put("fav", isFavorite);

        // Because of UNIQUE(strlang1, strlang2), a repeated text pair replaces the old row. SQLite
        // does this by deleting the old row and inserting a new one, so the row gets a new _id.
        // Returns the new row id, or -1 on error.
        return database.insertWithOnConflict("translator", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }
    public TranslationDatabase openReadable() throws SQLException {
        // Version 2: opening a file stored at a lower version runs onUpgrade.
        dbHelper = new DatabaseHelper(context,"MY_DATABASE",null,2);
        database = dbHelper.getReadableDatabase();

        return this;
    }
    public TranslationDatabase openWritable() throws SQLException {
        dbHelper = new DatabaseHelper(context,"MY_DATABASE",null,2);
        database = dbHelper.getWritableDatabase();
        return this;

    }


    public class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context,  String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {

            database.execSQL("create table translator (_id integer primary key autoincrement, "
                    + "strlang1 text not null , strlang2 text not null , taglang1 text not null, "
                    + "taglang2 text not null, fav text not null,UNIQUE ( strlang1, strlang2));");

        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            database.execSQL("drop table if exists translator");
            onCreate(database);
        }

    }

}
