// Stand-in for Firebase Storage's FileDownloadTask: only its TaskSnapshot, the result of StorageReference.getFile.
package com.google.firebase.storage;

public class FileDownloadTask {

    private FileDownloadTask() {
    }

    /** Marks a finished copy; the app reads nothing from it. */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
