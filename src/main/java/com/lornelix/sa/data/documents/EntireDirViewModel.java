/*
 * Walks a storage folder tree and collects the full path of every file into one set, published
 * through LiveData. init must run before loadAll or getObservableLiveData, since both fields start
 * null.
 */
package com.lornelix.sa.data.documents;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;

import java.util.HashSet;
import java.util.Set;

public class EntireDirViewModel extends ViewModel {
    private MutableLiveData<Set<String>> filePaths;
    private Set<String> paths;

    public void init() {
        paths = new HashSet<>();
        filePaths = new MutableLiveData<>();
    }

    public void loadAll(FirebaseNode node) {
        load(node.getReference());
    }

    public MutableLiveData<Set<String>> getObservableLiveData() {
        return filePaths;
    }

    /**
     * Lists a folder asynchronously, adds its files and recurses into each subfolder. Publishing
     * happens on every listing without subfolders, so with two leaf folders the same set is
     * published twice, the second time possibly holding more paths.
     */
    private void load(StorageReference start) {
        Log.d("DA", "kiwi loding for ref " + start.getName());
        start.listAll().addOnSuccessListener(new OnSuccessListener<ListResult>() {
            @Override
            public void onSuccess(ListResult listResult) {
                for (StorageReference fs : listResult.getItems()) {
                    paths.add(fs.getPath());
                }
                if (listResult.getPrefixes().size() > 0) {
                    for (StorageReference fs : listResult.getPrefixes()) {
                        load(fs);
                    }
                } else {
                    filePaths.setValue(paths);
                }
            }
        });
    }
}
