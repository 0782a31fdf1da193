// Stand-in for Firebase Storage's StorageReference: a path in the local store of FirebaseStorage.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The path is a list of segments: the root is "/" with name "", and child() drops empty segments,
 * so repeated or trailing slashes change nothing. The work is local file I/O, done before the
 * completed Task is returned; its listeners still run on the main thread.
 */
public class StorageReference {

    private final List<String> segments;

    StorageReference(List<String> segments) {
        this.segments = Collections.unmodifiableList(segments);
    }

    public StorageReference child(String pathString) {
        List<String> joined = new ArrayList<>(segments);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                joined.add(segment);
            }
        }
        return new StorageReference(joined);
    }

    public String getPath() {
        return "/" + String.join("/", segments);
    }

    public String getName() {
        return segments.isEmpty() ? "" : segments.get(segments.size() - 1);
    }

    /** Files become items and folders prefixes, each sorted by name; a missing folder is empty. */
    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        List<StorageReference> prefixes = new ArrayList<>();
        File[] children = file().listFiles();
        if (children != null) {
            Arrays.sort(children, (a, b) -> a.getName().compareTo(b.getName()));
            for (File child : children) {
                (child.isDirectory() ? prefixes : items).add(child(child.getName()));
            }
        }
        return Tasks.forResult(new ListResult(items, prefixes));
    }

    /** A file: URL of the stored file, which FirebaseStorage.getReferenceFromUrl accepts back. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location " + getPath()));
        }
        return Tasks.forResult(Uri.parse(file.toURI().toString()));
    }

    /** Copies the object into destinationFile. */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destinationFile) {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location " + getPath()));
        }
        try {
            Files.copy(file.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new FileDownloadTask.TaskSnapshot());
    }

    private File file() {
        File file = FirebaseStorage.rootFolder();
        for (String segment : segments) {
            file = new File(file, segment);
        }
        return file;
    }
}
