/*
 * Room database holding the firebase_document table, created once per process and shared through
 * getInstance.
 */
package com.lornelix.sa.data.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.lornelix.sa.data.documents.FirebaseDocument;
import com.lornelix.sa.data.documents.FirebaseDocumentDao;

@Database(entities = {FirebaseDocument.class}, version = 11)
public abstract class EensaDatabase extends RoomDatabase {

    private static EensaDatabase INSTANCE;
    private static final String EENSA_DB_NAME = "eensa_db";

    public static synchronized EensaDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (EensaDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the single instance from holding an activity;
                    // destructive migration means a schema version change without a migration
                    // drops and recreates the table, discarding stored documents.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            EensaDatabase.class, EENSA_DB_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    // Room generates the implementation.
    public abstract FirebaseDocumentDao firebaseDocumentDao();
}
