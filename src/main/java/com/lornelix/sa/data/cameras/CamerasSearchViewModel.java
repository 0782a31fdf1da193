/*
 * Holds a camera list and publishes filtered subsets through LiveData: setCameras supplies the
 * data, performSearch or clearSearch replace the result, and observers registered through
 * observeSearchResult receive each new list.
 */
package com.lornelix.sa.data.cameras;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

public class CamerasSearchViewModel extends ViewModel {

    private List<CameraSpec> cameras = new ArrayList<>();
    private MutableLiveData<List<CameraSpec>> resultList = new MutableLiveData<>();

    /**
     * Null until the first search or clear.
     */
    public List<CameraSpec> getSearchResultList() {
        return resultList.getValue();
    }

    /**
     * Case-insensitive substring match on make or model, so an empty key matches every camera;
     * because it uses setValue, callers must be on the main thread.
     */
    public void performSearch(String searchKey) {
        List<CameraSpec> filteredList = new ArrayList<>();
        for (CameraSpec cameraSpec : cameras) {
            if (cameraSpec.getMake().toLowerCase().contains(searchKey.toLowerCase()) || cameraSpec.getModel().toLowerCase().contains(searchKey.toLowerCase())) {
                filteredList.add(cameraSpec);
            }
        }
        resultList.setValue(filteredList);
    }

    public void observeSearchResult(LifecycleOwner lifecycleOwner, Observer<List<CameraSpec>> observer) {
        resultList.observe(lifecycleOwner, observer);
    }

    public void clearSearch() {
        // Clear the search results
        resultList.setValue(new ArrayList<>());
    }

    public void setCameras(List<CameraSpec> cameras) {
        this.cameras = cameras;
    }
}
