/*
 * Process-wide cache of storage listings. getFirebaseDirectories fixes LANG_SKIP and starts three
 * asynchronous listings that append file paths to paths, jsons and events; the build methods turn
 * one list into a FirebaseNode tree by stripping a folder prefix from each path. A build run
 * before the listings finish returns a partial tree.
 */
package com.lornelix.sa.data.documents;

import android.content.Context;

import com.lornelix.sa.utils.CountryCodeHelper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;

public class FirebaseRepository {

    private static FirebaseRepository instance;
    List<String> paths;
    private static final String TAG = FirebaseRepository.class.getSimpleName();
    public static String LANG_SKIP = "";
    List<String> jsons;
    List<String> events;


    public static FirebaseRepository getInstance() {
        if (instance == null) {
            instance = new FirebaseRepository();
        }
        return instance;
    }

    private FirebaseRepository() {
        paths = new ArrayList<>();
        jsons = new ArrayList<>();
        events = new ArrayList<>();
    }

    public void getFirebaseDirectories(Context context) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference root = storage.getReferenceFromUrl("gs://storage-bucket.example");
        // LANG_SKIP is set before load because the product listing and the later tree builds use
        // the same value.
        LANG_SKIP = CountryCodeHelper.skipRegionAndLangDirForceEnglish();
        load(root.child("product_library").child(LANG_SKIP));
        loadCamera(root.child("camera_info"));
        loadEvents(root.child("events_test/"));
    }

    /**
     * Lists only the files directly under the folder, without recursion, keeping paths that
     * contain ".json" anywhere.
     */
    private synchronized void loadCamera(StorageReference start) {
        Task<ListResult> list = start.listAll();
        list.addOnSuccessListener(listResult -> {
            for (StorageReference fs : listResult.getItems()) {
                String fname = fs.getPath();
                if (fname.contains(".json"))
                    jsons.add(fname);
            }
        });
    }

    /**
     * Recursive walk: each listing adds its files, then starts a listing per subfolder.
     * synchronized covers only starting the task; the success callbacks run later, on the main
     * thread by default for Task listeners.
     */
    private synchronized void load(StorageReference start) {
        Task<ListResult> list = start.listAll();
        list.addOnSuccessListener(listResult -> {
            for (StorageReference fs : listResult.getItems()) {
                String fname = fs.getPath();
                paths.add(fname);
            }
            if (listResult.getPrefixes().size() > 0) {
                for (StorageReference fs : listResult.getPrefixes()) {
                    load(fs);
                }
            }
        });
    }

    private synchronized void loadEvents(StorageReference start) {
        Task<ListResult> list = start.listAll();
        list.addOnSuccessListener(listResult -> {
            for (StorageReference fs : listResult.getItems()) {
                String fname = fs.getPath();
                events.add(fname);
            }
            if (listResult.getPrefixes().size() > 0) {
                for (StorageReference fs : listResult.getPrefixes()) {
                    loadEvents(fs);
                }
            }
        });
    }

    /**
     * A leading slash is dropped before the prefix is removed. With LANG_SKIP "L" and specificDir
     * "manuals", "/product_library/L/manuals/x/y.pdf" becomes "x/y.pdf", giving directory x with
     * file y.pdf. String.replace removes every occurrence of the prefix, not only the leading one.
     */
    public FirebaseNode buildSpecificNodeTree(String specificDir) {
        FirebaseNode root = FirebaseNode.getNode(specificDir);
        for (String path : paths) {
            if (path.contains("/" + specificDir + "/")) {
                if (path.startsWith("/")) {
                    path = path.substring(1, path.length());
                }
                String relativePath = path.replace("product_library/" + LANG_SKIP + "/" + specificDir + "/", "");
                root.addChild(relativePath);
            }
        }
        return root;
    }

    /**
     * Unlike the product trees, the leading slash stays in the pattern, so "/events_test/<summit
     * folder>/a/b.pdf" becomes "a/b.pdf".
     */
    public FirebaseNode buildSpecificNodeTreeSummit() {
        FirebaseNode root = FirebaseNode.getEventsSummitNode();
        for (String path : events) {
            if (path.contains("/events_test/SUMMIT 2023/")) {
                root.addChild(path.replace("/events_test/SUMMIT 2023/", ""));
            }
        }
        return root;
    }

    public FirebaseNode buildSpecificNodeTreeEvents() {
        FirebaseNode root = FirebaseNode.getEventsRootNode();
        for (String path : events) {
            // Top-level children are the event folders: "/events_test/Expo/a.pdf" becomes
            // directory Expo with file a.pdf.
            if (path.contains("/events_test/")) {
                root.addChild(path.replace("/events_test/", ""));
            }
        }
        return root;
    }

    /**
     * specificDir is the folder path from the bucket root, matched and removed with a slash on
     * each side.
     */
    public FirebaseNode buildSpecificNodeTreeEvents(String specificDir) {
        FirebaseNode root = FirebaseNode.getEventsNode(specificDir);
        for (String path : events) {
            if (path.contains("/" + specificDir + "/")) {
                root.addChild(path.replace("/" + specificDir + "/", ""));
            }
        }
        return root;
    }

    /**
     * Same as the events overload except no slash is required before specificDir when matching and
     * removing.
     */
    public FirebaseNode buildSpecificNodeTreeStarredEvents(String specificDir) {
        FirebaseNode root = FirebaseNode.getEventsNode(specificDir);
        for (String path : events) {
            if (path.contains(specificDir + "/")) {
                root.addChild(path.replace(specificDir + "/", ""));
            }
        }
        return root;
    }

    /**
     * Whole product library for LANG_SKIP, with each top-level folder as a base directory of the
     * root.
     */
    public FirebaseNode buildNodeTree() {
        FirebaseNode root = FirebaseNode.getRoot();
        for (String path : paths) {
            if (path.startsWith("/")) {
                path = path.substring(1, path.length());
            }
            root.addChild(path.replace("product_library/" + LANG_SKIP + "/", ""));
        }
        return root;
    }

    /**
     * The camera listing keeps only files directly under its folder, so after the prefix is
     * removed each entry becomes a leaf child of the root.
     */
    public FirebaseNode buildJSONNodeTree() {
        FirebaseNode root = FirebaseNode.getJSONRoot();
        for (String path : jsons) {
            if (path.startsWith("/")) {
                path = path.substring(1, path.length());
            }
            root.addChild(path.replace("camera_info/", ""));
        }
        return root;
    }
}
