// Stand-in for Firebase Storage: a small working store over one local folder (system property stubs.storage.root, default stubs/storage).
package com.google.firebase.storage;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * One folder serves every bucket: "gs://any-bucket/a/b" and the file URL given by
 * {@link StorageReference#getDownloadUrl()} both name the object a/b under that folder.
 */
public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /**
     * Accepts gs://bucket[/path] (the bucket is ignored) and file: URLs of files under the root.
     */
    public StorageReference getReferenceFromUrl(String url) {
        if (url.startsWith("gs://")) {
            String rest = url.substring("gs://".length());
            int slash = rest.indexOf('/');
            StorageReference root = new StorageReference(new ArrayList<String>());
            return slash < 0 ? root : root.child(rest.substring(slash + 1));
        }
        if (url.startsWith("file:")) {
            Path root = rootFolder().toPath();
            Path file = new File(URI.create(url)).toPath().toAbsolutePath().normalize();
            if (file.startsWith(root)) {
                List<String> segments = new ArrayList<>();
                for (Path segment : root.relativize(file)) {
                    if (!segment.toString().isEmpty()) {
                        segments.add(segment.toString());
                    }
                }
                return new StorageReference(segments);
            }
        }
        throw new IllegalArgumentException("Not a storage URL: " + url);
    }

    /** The storage folder, read from the setting at each use. */
    static File rootFolder() {
        String root = System.getProperty("stubs.storage.root", "stubs/storage");
        return new File(root).toPath().toAbsolutePath().normalize().toFile();
    }
}
