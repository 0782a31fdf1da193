/*
 * Room row for the firebase_document table: an integer id chosen by the caller and a document URL
 * string.
 */
package com.lornelix.sa.data.documents;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "firebase_document")
public class FirebaseDocument {

    @PrimaryKey(autoGenerate = false)
    private int doc_id;

    private String documentUrl;

    public FirebaseDocument(int doc_id, String documentUrl) {
        this.doc_id = doc_id;
        this.documentUrl = documentUrl;
    }

    public int getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(int doc_id) {
        this.doc_id = doc_id;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }
}
