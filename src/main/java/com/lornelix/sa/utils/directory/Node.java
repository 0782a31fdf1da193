/*
 * Forms a tree of named folders in which each node keeps its parent and a name-keyed map of
 * children. Paths are inserted from the root with addChild, which splits on slashes and reuses
 * existing children. toString renders the tree as indented text.
 */
package com.lornelix.sa.utils.directory;

import java.util.HashMap;

public class Node {

    public static final String ROOT = "/";

    private HashMap<String, Node> descendants;
    private Node parent;
    private String name;

    final static String SPACING = "\t ";

    public static Node getRoot() {
        return new Node(ROOT, null);
    }

    private Node(String name, Node parent) {
        this.parent = parent;
        this.name = name;
        this.descendants = new HashMap<>();
    }

    /**
     * The root is recognised by name alone; it is also the only node built with a null parent.
     */
    public boolean isRoot() {
        return ROOT.equals(this.name);
    }

    public Node getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public HashMap<String, Node> getDescendants() {
        return descendants;
    }

    /**
     * Compares by name only, so a different node with the same name counts as contained.
     */
    public boolean contains(Node descendant) {
        return this.descendants.containsKey(descendant.name);
    }

    public boolean isLeafNode() {
        return this.descendants.isEmpty();
    }

    private Node getChild(String childName) {
        Node descendantFound = null;
        if (descendants.containsKey(childName)) {
            descendantFound = this.descendants.get(childName);
        }
        return descendantFound;
    }

    /**
     * "a/b/c" reuses or creates "a", then recurses with "b/c". A trailing slash ends in an empty
     * path, which is ignored. A slash-free path naming an existing child keeps it and its subtree.
     */
    public void addChild(String path) {
        if (!path.isEmpty()) {
            if (!path.contains("/")) {
                this.descendants.putIfAbsent(path, new Node(path, this));
            } else {
                String[] arrayPath = path.split("/");
                // A leading or doubled slash yields an empty segment, which becomes a child named
                // by the empty string.
                Node child = getChild(arrayPath[0]);
                if (child == null) {
                    child = new Node(arrayPath[0], this);
                    this.descendants.put(child.name, child);
                }
                child.addChild(path.substring(child.name.length() + 1));
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder stringTree = new StringBuilder(this.name);

        if (!this.descendants.isEmpty()) {
            stringTree.append(ROOT);
            stringTree.append("\n");
            // Every child starts on a new line after a blank line, indented by SPACING. A child's
            // own nested lines begin with that same single indent, so deeper levels are not
            // indented further.
            for (var descendant : this.descendants.values()) {
                stringTree.append("\n");
                stringTree.append(SPACING);
                stringTree.append(descendant.toString());
            }
        }

        return stringTree.toString();
    }

}
