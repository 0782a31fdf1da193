/*
 * Holds search results in a LiveData list whose observers, bound to a lifecycle owner, receive
 * each change. A helper must be injected before performSearch does anything, and the results can
 * also be replaced directly or cleared to an empty list.
 */
package com.lornelix.sa.data.search;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.lornelix.sa.data.documents.FirebaseNode;

import java.util.ArrayList;
import java.util.List;

public class SearchViewModel extends ViewModel {

  private FileSearchHelper fileSearchHelper;
  private MutableLiveData<List<FirebaseNode>>  resultList = new MutableLiveData<>();


  public void setFileSearchHelper(FileSearchHelper fileSearchHelper) {
    this.fileSearchHelper = fileSearchHelper;
  }

  public void performSearch(String query) {
    // Without a helper the call does nothing and the previous results stay.
    if (fileSearchHelper != null) {
      resultList.setValue(fileSearchHelper.search(query));
    }
  }

  public void setCurrentNode(List<FirebaseNode> nodes) {resultList.setValue(nodes);}

  public List<FirebaseNode> getSearchResultList() { return resultList.getValue();}

  public void observeSearchResult(LifecycleOwner lifeCycleOwner, Observer<List<FirebaseNode>> observer) {
    resultList.observe(lifeCycleOwner, observer);
  }

  public void clearSearch() { resultList.setValue(new ArrayList<>());}
}
