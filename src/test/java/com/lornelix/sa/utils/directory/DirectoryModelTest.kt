/*
 * Drives DirectoryModel over the app's raw directory file. It starts at the root, descends into
 * docs and then guides with setCurrentNode, and climbs back with onBackPressed. After each step it
 * checks the path text in observablePath and the names in dataList. A last check builds paths on
 * Node's root directly, showing that adding a folder line after a file line under it leaves that
 * file in place.
 */
package com.lornelix.sa.utils.directory

import com.lornelix.sa.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DirectoryModelTest {

    @Test
    fun loadsPathsListsFoldersKeepsPathTextAndGoesBack() {
        val model = DirectoryModel()
        model.loadRawFile(TestSupport.app)
        // Names are compared as sets, so the order of dataList is not tested.
        fun names() = model.dataList.map { it.name }.toSet()
        fun child(name: String) = model.dataList.first { it.name == name }

        assertEquals("/", model.observablePath.value)
        assertEquals(setOf("docs", "sales", "events"), names())
        model.setCurrentNode(child("docs"))
        model.setCurrentNode(child("guides"))
        assertEquals("/docs/guides/", model.observablePath.value)
        assertEquals(setOf("setup.pdf", "quick_start.pdf"), names())
        assertTrue(model.dataList.all { it.isLeafNode })

        assertTrue(model.onBackPressed())
        assertEquals("/docs/", model.observablePath.value)
        assertEquals(setOf("guides", "datasheets"), names())
        assertTrue(model.onBackPressed())
        assertEquals("/", model.observablePath.value)
        assertEquals(setOf("docs", "sales", "events"), names())
        // At the root, back returns false and the path stays "/".
        assertFalse(model.onBackPressed())
        assertEquals("/", model.observablePath.value)

        // A line naming a folder that is already known keeps its files.
        val root = Node.getRoot()
        root.addChild("docs/guides/setup.pdf")
        root.addChild("docs/guides")
        assertEquals(setOf("setup.pdf"), root.descendants.getValue("docs").descendants.getValue("guides").descendants.keys)
    }
}
