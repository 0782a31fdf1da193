/*
 * Checks the paths EntireDirViewModel publishes for the "Partner Resources" node after init and
 * loadAll. Once the main looper runs, it must publish the full path of all three files under the
 * node, including those in the nested Logos folder.
 */
package com.lornelix.sa.data.documents

import com.lornelix.sa.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EntireDirViewModelTest {

    @Test
    fun publishesEveryFilePathUnderTheNode() {
        val model = EntireDirViewModel()
        model.init()
        model.loadAll(FirebaseNode.getNode("Partner Resources"))
        TestSupport.idle()
        val base = "/product_library/EN/Partner Resources/"
        assertEquals(setOf(base + "Partner Program Guide.pdf", base + "Logos/Brand Guidelines.pdf", base + "Logos/Logo Pack.zip"),
            model.observableLiveData.value)
    }
}
