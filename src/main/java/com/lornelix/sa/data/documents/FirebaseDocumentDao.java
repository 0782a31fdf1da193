/*
 * Room DAO over firebase_document: insert and update replace on key conflict, delete matches by
 * primary key, and the query returns every row. Room rejects these calls on the main thread unless
 * the database allows it.
 */
package com.lornelix.sa.data.documents;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface FirebaseDocumentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Void insertFirebaseDocument(FirebaseDocument firebaseDocument);

    @Delete
    void deleteFireBaseDocument(FirebaseDocument document);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateFirebaseDocument(FirebaseDocument firebaseDocument);

    @Query("SELECT * FROM firebase_document")
    List<FirebaseDocument> getFirebaseDocumentList();
}
