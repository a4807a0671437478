/*
 * Tests the moment-share plug-in functions under Robolectric, checking each call's result and the
 * intent it starts, as recorded by the shadow activity. setUp installs a fresh host activity and
 * clears FileProvider's static root cache, and tearDown clears the host again. FailingMediaStore,
 * once registered, makes MediaStore inserts return null; this drives the FileProvider fallbacks
 * and the media-store errors. The file helper writes real files under the activity's directories
 * so the path checks pass.
 */
package uts.sdk.modules.wtMomentIntentShare

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import io.dcloud.uts.UTSAndroid
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MomentIntentShareTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.hostActivity = activity
        // FileProvider caches each authority's roots statically; every test has new app directories.
        val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (cache.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun tearDown() {
        UTSAndroid.hostActivity = null
    }

    /** A MediaStore whose inserts fail, keeping the values of the last one. */
    class FailingMediaStore : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returning null reports the insert as failed; the values are kept so a test can read the
         * MIME type the plug-in chose.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null.also { lastInsert = values }
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun getType(uri: Uri): String? = null

        companion object {
            /**
             * Lives in the companion so a test can read it without the provider instance; each
             * insert overwrites it.
             */
            var lastInsert: ContentValues? = null
        }
    }

    private fun failMediaStoreInserts() {
        // Registers FailingMediaStore for MediaStore's authority, so the plug-in's later inserts
        // there fail.
        Robolectric.setupContentProvider(FailingMediaStore::class.java, MediaStore.AUTHORITY)
    }

    /**
     * Writes a short file and returns its path; the default filesDir is inside the FileProvider
     * roots, while a getDir directory is outside them, as the fallback tests rely on.
     */
    private fun file(name: String, dir: File = activity.filesDir) = File(dir, name).apply { writeText("data") }.path

    /**
     * Takes the oldest started intent not yet taken, so each call consumes one.
     */
    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    /**
     * Fails the test if the intent carries no stream URI.
     */
    private fun stream(intent: Intent): Uri = intent.getParcelableExtra(Intent.EXTRA_STREAM)!!

    /**
     * A null requireMediaStore leaves the option unset, which lets an image fall back to
     * FileProvider.
     */
    private fun image(path: String, requireMediaStore: Boolean? = null) =
        shareSingleImageToMomentsByJs(ShareSingleImageToMomentsOptionsJSONObject().also {
            it.imagePath = path
            it.contentText = "caption"
            it.requireMediaStore = requireMediaStore
        })

    private fun text(contentText: String) =
        shareTextToMomentsByJs(ShareTextToMomentsOptionsJSONObject().also { it.contentText = contentText })

    private fun video(path: String, contentText: String? = null, force: Boolean? = null, chooser: Boolean = false): ShareVideoToWeChatResult {
        val options = ShareVideoToWeChatOptionsJSONObject().also {
            it.videoPath = path
            it.contentText = contentText
            it.forceMediaStore = force
        }
        // Both video functions take the same options and return ShareVideoToWeChatResult.
        return if (chooser) shareVideoWithSystemChooserByJs(options) else shareVideoToWeChatSessionByJs(options)
    }

    @Test
    fun imageIsCopiedToMediaStoreAndSharedToMoments() {
        val result = image(file("a.png"))
        assertTrue(result.ok)
        assertEquals(true, result.usedMediaStore)
        val intent = started()
        assertEquals(ComponentName(WECHAT_PACKAGE, WECHAT_MOMENTS_ACTIVITY), intent.component)
        assertEquals("image/*", intent.type)
        assertEquals("caption", intent.getStringExtra(DESCRIPTION_EXTRA))
        // With working inserts the shared URI comes from MediaStore, not FileProvider.
        assertEquals(MediaStore.AUTHORITY, stream(intent).authority)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun imageFallsBackToFileProviderUnlessMediaStoreIsRequired() {
        failMediaStoreInserts()
        // Upper-case name: the MIME type checked below is still image/png, so the extension is
        // matched regardless of case.
        val path = file("A.PNG")
        val result = image(path)
        assertTrue(result.ok)
        assertEquals(false, result.usedMediaStore)
        assertEquals("image/png", FailingMediaStore.lastInsert!!.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        // The FileProvider authority is the application id followed by FILE_PROVIDER_SUFFIX.
        assertEquals("uni.app.simai" + FILE_PROVIDER_SUFFIX, stream(started()).authority)

        // Requiring MediaStore turns the same failed insert into an error whose detail is the
        // image path.
        val required = image(path, requireMediaStore = true)
        assertEquals("mediastore_insert_failed", required.error)
        assertEquals(path, required.detail)
        // Outside the provider's roots there is no URI left to share.
        assertEquals("intent_failed", image(file("b.png", activity.getDir("other", 0))).error)
    }

    @Test
    fun missingActivityAndPathsAreReported() {
        // Empty paths and missing files give distinct errors, for images and videos alike.
        assertEquals("image_path_empty", image("").error)
        val missing = File(activity.filesDir, "none.png").path
        assertEquals("image_not_found", image(missing).error)
        assertEquals("video_path_empty", video("").error)
        assertEquals("video_not_found", video(missing).error)
        // The files below exist, so these errors come from the missing host activity alone.
        UTSAndroid.hostActivity = null
        assertEquals("activity_unavailable", image(file("a.png")).error)
        assertEquals("activity_unavailable", text("hi").error)
        assertEquals("activity_unavailable", video(file("a.mp4")).error)
    }

    @Test
    fun textIsSharedToMoments() {
        assertTrue(text("hello").ok)
        val intent = started()
        assertEquals(ComponentName(WECHAT_PACKAGE, WECHAT_MOMENTS_ACTIVITY), intent.component)
        assertEquals("text/plain", intent.type)
        assertEquals("hello", intent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("hello", intent.getStringExtra(DESCRIPTION_EXTRA))
    }

    @Test
    fun textIsTrimmedCutTo3000CharactersAndNotEmpty() {
        // Trimming leaves 2999 a's plus bc, 3001 characters; the cut to 3000 drops the final c.
        text("  " + "a".repeat(2999) + "bc  ")
        assertEquals("a".repeat(2999) + "b", started().getStringExtra(Intent.EXTRA_TEXT))
        // Whitespace-only text is empty once trimmed.
        assertEquals("description_empty", text(" \n\t ").error)
        // The first call's intent was already taken, so null proves the empty text started
        // nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun videoIsSharedToWeChatSessionThroughFileProvider() {
        val result = video(file("clip.mp4"), "look")
        assertTrue(result.ok)
        // A video inside the provider roots is shared through FileProvider by default.
        assertEquals("file_provider", result.uriStrategy)
        val intent = started()
        assertEquals(ComponentName(WECHAT_PACKAGE, WECHAT_SESSION_ACTIVITY), intent.component)
        assertEquals("video/mp4", intent.type)
        assertEquals("uni.app.simai" + FILE_PROVIDER_SUFFIX, stream(intent).authority)
        assertEquals("look", intent.getStringExtra(DESCRIPTION_EXTRA))
        // The caption goes into both the description extra and EXTRA_TEXT.
        assertEquals("look", intent.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun videoIsSharedThroughSystemChooser() {
        assertTrue(video(file("clip.mp4"), "look", chooser = true).ok)
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("分享视频", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The chooser intent itself carries the read grant.
        assertTrue(chooser.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val inner: Intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
        // No component, so the chooser offers any app that handles the inner intent rather than
        // only WeChat.
        assertNull(inner.component)
        assertEquals("uni.app.simai" + FILE_PROVIDER_SUFFIX, stream(inner).authority)
        assertEquals("look", inner.getStringExtra(DESCRIPTION_EXTRA))
    }

    @Test
    fun videoGoesThroughMediaStoreWhenForcedOrOutsideProviderRoots() {
        val forced = video(file("clip.mp4"), force = true)
        // forceMediaStore routes even a file inside the provider roots through MediaStore.
        assertEquals("media_store", forced.uriStrategy)
        assertEquals(MediaStore.AUTHORITY, stream(started()).authority)
        // Outside the provider roots MediaStore is used without being forced.
        assertEquals("media_store", video(file("clip.mp4", activity.getDir("other", 0))).uriStrategy)
        failMediaStoreInserts()
        val outside = file("clip.mp4", activity.getDir("other", 0))
        // With inserts failing as well, no URI can be made for a file outside the roots.
        assertEquals("video_uri_unavailable", video(outside).error)
    }

    @Test
    fun videoCaptionOnlyForTextAndMimeFromExtension() {
        // An empty caption adds neither the description extra nor EXTRA_TEXT; the MOV extension,
        // matched in any case, gives video/quicktime.
        video(file("CLIP.MOV"), "")
        val intent = started()
        assertEquals("video/quicktime", intent.type)
        assertFalse(intent.hasExtra(DESCRIPTION_EXTRA))
        assertFalse(intent.hasExtra(Intent.EXTRA_TEXT))
    }
}
