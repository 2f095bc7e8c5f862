/*
 * Fetches file info for one file through apiService from TestServer, after pointing the stored
 * download URL at it. A 3-byte file must come back with fileSize "3", and an ApiResponse with code
 * 1 must not count as a success.
 */
package com.solnovia.waterAffairs.service

import com.solnovia.waterAffairs.TestServer
import com.solnovia.waterAffairs.ext.setLocalStorage
import com.solnovia.waterAffairs.utils.AppConstants
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    @Test fun fileInfo() {
        setLocalStorage(AppConstants.downloadUrl, TestServer.server.baseUrl)
        File(TestServer.folder, "n.txt").writeText("abc")
        val r = runBlocking { apiService.getDownloadUrl(hashMapOf("fileKeys" to arrayListOf("n.txt"))) }
        assertTrue(r.isSucces())
        assertEquals("3", r.data.single().fileSize)
        assertFalse(ApiResponse(1, "", null).isSucces())
    }
}
