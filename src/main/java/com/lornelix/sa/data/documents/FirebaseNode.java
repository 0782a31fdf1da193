/*
 * Builds an in-memory tree of storage references from slash-separated relative paths: a factory
 * picks the starting reference, repeated addChild calls create directory and file nodes beneath
 * it, and the query methods report position and kind. Each node computes a URL-decoded display
 * name once, at construction.
 */
package com.lornelix.sa.data.documents;

import com.lornelix.sa.utils.CommonUtils;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Tree node over a storage reference. Children are keyed by their stored name, and every factory
 * below returns a parentless root.
 */
public class FirebaseNode {

    /**
     * Reference for this node; child references are derived from it by appending path segments.
     */
    private StorageReference reference;
    private HashMap<String, FirebaseNode> descendants;
    /**
     * True only for nodes created as intermediate path segments; file nodes and factory roots are
     * false.
     */
    private boolean isDir;
    private String printName;
    /**
     * Null for roots; set at construction and never reassigned.
     */
    private FirebaseNode parent;

    public FirebaseNode getParent() {return parent;}

    public static FirebaseNode getRoot() {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference ref = storage.getReferenceFromUrl("gs://storage-bucket.example").child("product_library/" + FirebaseRepository.LANG_SKIP + "/");
        return new FirebaseNode(ref, false, null);
    }

    public static FirebaseNode getNode(String subDir) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // Folder under the product library for the LANG_SKIP value current at this call; subDir
        // may itself contain slashes.
        StorageReference ref = storage.getReferenceFromUrl("gs://storage-bucket.example").child("product_library/" + FirebaseRepository.LANG_SKIP + "/" + subDir + "/");
        return new FirebaseNode(ref, false, null);
    }

    public static FirebaseNode getEventsSummitNode() {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference ref = storage.getReferenceFromUrl("gs://storage-bucket.example").child("events_test//SUMMIT 2023/");
        return new FirebaseNode(ref, false, null);
    }

    public static FirebaseNode getEventsRootNode() {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference ref = storage.getReferenceFromUrl("gs://storage-bucket.example").child("events_test//");
        return new FirebaseNode(ref, false, null);
    }

    public static FirebaseNode getEventsNode(String subEvent) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // subEvent is a path from the bucket root, not from the events folder.
        StorageReference ref = storage.getReferenceFromUrl("gs://storage-bucket.example").child(subEvent);
        return new FirebaseNode(ref, false, null);
    }

    public static FirebaseNode getJSONRoot() {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference ref = storage.getReferenceFromUrl("gs://storage-bucket.example").child("camera_info/");
        return new FirebaseNode(ref, false, null);
    }

    public HashMap<String, FirebaseNode> getDescendants() {
        return descendants;
    }

    public FirebaseNode(StorageReference reference, boolean isDir, FirebaseNode parent) {
        this.reference = reference;
        this.isDir = isDir;
        this.parent = parent;
        descendants = new HashMap<>();
        String fname = CommonUtils.extractFileName(reference.getName());
        try {
            // The display name is URL-decoded, e.g. "a%20b" shows as "a b". A name that is no valid
            // escape, such as "50%", shows as it is stored.
            this.printName = URLDecoder.decode(fname, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            this.printName = fname;
        }
    }

    public String getPrintName() {
        return printName;
    }

    /**
     * True for direct children of a root, the first level under the starting folder.
     */
    public boolean isBaseDir() {
        return parent != null && parent.getParent() == null;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public StorageReference getReference() {
        return reference;
    }

    public boolean isDir() {
        return isDir;
    }

    /**
     * Also true for a directory node built from a path ending in a slash, which gets no children.
     */
    public boolean isLeafNode() {
        return descendants.size() == 0;
    }

    /**
     * Splits off the first segment and recurses on the rest. For "a/b/c.pdf" this node creates or
     * reuses directory "a", which creates or reuses "b", which stores leaf "c.pdf". An empty path
     * adds nothing.
     */
    public void addChild(String path) {
        if (path.isEmpty()) {
            return;
        }
        if (!path.contains("/")) {
            // A leaf replaces any existing entry of the same name, including a directory with its
            // subtree.
            descendants.put(path, new FirebaseNode(reference.child(path), false, this));
        } else {
            String[] parts = path.split("/");
            FirebaseNode nextLevelNode = descendants.get(parts[0]);
            if (nextLevelNode == null) {
                nextLevelNode = new FirebaseNode(reference.child(parts[0]), true, this);
                // Keyed and cut by the stored segment, which the display name may not equal.
                descendants.put(parts[0], nextLevelNode);
            }
            nextLevelNode.addChild(path.substring(parts[0].length() + 1));
        }
    }

    /**
     * Keys the child by its reference name but leaves its parent as constructed.
     */
    public void addChild(FirebaseNode child) {
        descendants.put(child.reference.getName(), child);
    }
}
