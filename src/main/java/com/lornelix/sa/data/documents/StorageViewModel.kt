/*
 * Drives a folder browser over Firebase Storage. setCurrentNode records the node and publishes its
 * children to observableListData, either from the node's stored descendants or, for a directory
 * marked as a leaf, by listing it remotely. onBackPressed climbs to the parent through the same
 * path.
 */
package com.lornelix.sa.data.documents

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.storage.ListResult

class StorageViewModel : ViewModel() {
    var context: Context? = null
    val observableListData: MutableLiveData<List<FirebaseNode>> = MutableLiveData()
    private val currentNode: MutableLiveData<FirebaseNode> = MutableLiveData()
    val dataList: List<FirebaseNode>?
        get() = observableListData.value

    fun setCurrentNode(firebaseNode: FirebaseNode) {
        currentNode.value = firebaseNode
        // Leaf directories have no stored children, so their contents are fetched; any other node
        // reuses the values of its descendants map.
        if(firebaseNode.isDir && firebaseNode.isLeafNode) {
            loadNodeInfo(firebaseNode)
        } else {
            val descendants = mutableListOf<FirebaseNode>()
            descendants.addAll(firebaseNode.descendants.values)
            observableListData.value = descendants
        }
    }

    private fun loadNodeInfo(firebaseNode: FirebaseNode) {
        val storageReference = firebaseNode.reference

        storageReference.listAll()
            .addOnSuccessListener { listResult: ListResult ->
                // A listing that arrives after the user moved to another folder is dropped.
                if (currentNode.value !== firebaseNode) return@addOnSuccessListener
                val data = mutableListOf<FirebaseNode>()
                // Folders are added first and files after them, each with the listed node as its
                // parent.
                for (prefix in listResult.prefixes) {
                    // Note. you cannot determine if all these firebaseNodes are leafNode already at this stage.
                    data.add(FirebaseNode(prefix, true, firebaseNode))
                }
                for (item in listResult.items) {
                    data.add(FirebaseNode(item, false, firebaseNode))
                }
                observableListData.value = data
            }
            .addOnFailureListener {  }
            .addOnCompleteListener {}
            .addOnCanceledListener {}
    }

    fun onBackPressed() : Boolean {
        val node = currentNode.value
        // Returns false when no node is set or the node is the root, leaving the back press to the
        // caller; otherwise it shows the parent and consumes the press.
        if (node != null && !node.isRoot) {
            setCurrentNode(node.parent)
            return true
        }
        return false
    }
}
