package com.weldevex.games.addition;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// La base locale : une ligne (_id 1) avec le niveau ouvert, le son et la note de l'application
public class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Score (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "SCORE_LOCAL INTEGER, SAWT INTEGER, NOTER_APP INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Score");
        onCreate(db);
    }
}
