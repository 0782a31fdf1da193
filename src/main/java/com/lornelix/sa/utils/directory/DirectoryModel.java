/*
 * Keeps three LiveData values in step while the user moves through a tree of Node objects: the
 * current node, its children as a list, and a slash-delimited path string. loadRawFile must run
 * first to fill the tree and select the root. After that, setCurrentNode moves into a node and
 * onBackPressed climbs to its parent, and each rebuilds the path and the list.
 */
package com.lornelix.sa.utils.directory;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lornelix.sa.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds and navigates a directory tree loaded from a raw resource.
 * The children of the current folder are exposed as a list for the adapter.
 */
public class DirectoryModel extends ViewModel {

    private final Node rootNode;
    private MutableLiveData<Node> currentNode = new MutableLiveData<>();
    private MutableLiveData<List<Node>> dataList = new MutableLiveData<>();
    private MutableLiveData<String> dirPath = new MutableLiveData<>();


    public DirectoryModel() {
        this.rootNode = Node.getRoot();
    }

    public void setCurrentNode(Node currentNode) {
        this.currentNode.setValue(currentNode);

        String updatedPath = "/";
        String nodeName = currentNode.getName();
        // The first call, made with the root, leaves the path as "/". Later calls append the node
        // name and a slash, so "/" then a then b gives "/a/b/". The path stays accurate only when
        // the new node is a child of the current one.
        if (dirPath.getValue() != null) {
            updatedPath = this.dirPath.getValue();
            updatedPath = updatedPath.concat(nodeName.concat("/"));
        }
        this.dirPath.setValue(updatedPath);
        resetList();
    }

    public LiveData<Node> getObservableNode() {
        return currentNode;
    }

    public Node getCurrentNode() {
        return currentNode.getValue();
    }

    public List<Node> getDataList() {
        return dataList.getValue();
    }

    public LiveData<List<Node>> getObservableList() {
        return dataList;
    }

    public LiveData<String> getObservablePath() {
        return dirPath;
    }

    synchronized public boolean onBackPressed() {
        var node = currentNode.getValue();
        // Returns false at the root, or before any node has been set, leaving every value
        // unchanged.
        if (node != null && !node.isRoot()) {
            currentNode.setValue(node.getParent());
            String dirPathTemp = dirPath.getValue();
            int dirPathLength = dirPathTemp.length();
            int nodeNameLength = node.getName().length();
            // Drops the last name and its trailing slash: "/a/b/" with node b is cut to length 5 -
            // 1 - 1 = 3, giving "/a/".
            var updatedDirPath = dirPathTemp.substring(0, dirPathLength - nodeNameLength - 1);
            dirPath.setValue(updatedDirPath);
            resetList();
            return true;
        }
        return false;
    }

    private void resetList() {
        // The list follows the HashMap's iteration order and is not sorted.
        List<Node> dataList = new ArrayList<>(getCurrentNode().getDescendants().values());
        this.dataList.setValue(dataList);
    }


    public void loadRawFile(Context context) throws IOException {
        InputStream is = context.getResources().openRawResource(R.raw.file_paths);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        String line;
        boolean isReading = true;
        while (isReading) {
            line = reader.readLine();
            if (line == null) {
                isReading = false;
            } else if (!line.isEmpty()) {
                rootNode.addChild(line);
            }
        }
        // Selecting the root here is what first sets the path to "/" and fills the list.
        setCurrentNode(rootNode);

        reader.close();
    }
}
