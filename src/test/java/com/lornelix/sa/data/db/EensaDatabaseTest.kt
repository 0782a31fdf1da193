/*
 * Checks the EensaDatabase singleton and its FirebaseDocument DAO under Robolectric. It covers
 * insert replacing a row with the same id, update touching only existing ids, delete by id, and
 * listing all rows. The singleton's INSTANCE field is reset by reflection around each test, and
 * DAO calls run on one background thread.
 */
package com.lornelix.sa.data.db

import com.lornelix.sa.TestSupport
import com.lornelix.sa.data.documents.FirebaseDocument
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class EensaDatabaseTest {

    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Running both before and after keeps one test's database from reaching the next. The open
     * instance is closed before the field is cleared.
     */
    @Before
    @After
    fun reset() {
        val field = EensaDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as EensaDatabase?)?.close()
        field.set(null, null)
    }

    @After
    fun stop() = executor.shutdown()

    /** Room keeps its queries off the main thread. */
    private fun <T> offMain(block: () -> T): T = executor.submit<T> { block() }.get()

    @Test
    fun insertReplacesUpdateAndDeleteByIdAndListAll() {
        val database = EensaDatabase.getInstance(TestSupport.app)
        assertSame(database, EensaDatabase.getInstance(TestSupport.app))
        val dao = database.firebaseDocumentDao()
        fun rows() = offMain { dao.firebaseDocumentList.associate { it.doc_id to it.documentUrl } }

        offMain {
            dao.insertFirebaseDocument(FirebaseDocument(1, "gs://a/one.pdf"))
            dao.insertFirebaseDocument(FirebaseDocument(2, "gs://a/two.pdf"))
            // This reuses id 1, and the expected map shows the row replaced rather than the insert
            // failing.
            dao.insertFirebaseDocument(FirebaseDocument(1, "gs://a/one-v2.pdf"))
        }
        assertEquals(mapOf(1 to "gs://a/one-v2.pdf", 2 to "gs://a/two.pdf"), rows())

        offMain {
            dao.updateFirebaseDocument(FirebaseDocument(2, "gs://a/two-v2.pdf"))
            // No row has id 3, so this update neither changes nor adds anything.
            dao.updateFirebaseDocument(FirebaseDocument(3, "gs://a/none.pdf"))
        }
        assertEquals(mapOf(1 to "gs://a/one-v2.pdf", 2 to "gs://a/two-v2.pdf"), rows())

        // Only the id decides what is deleted, since the empty URL differs from the stored one.
        offMain { dao.deleteFireBaseDocument(FirebaseDocument(1, "")) }
        assertEquals(mapOf(2 to "gs://a/two-v2.pdf"), rows())
    }
}
