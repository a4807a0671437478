/*
 * Tests openWechatContactCardByJs against Robolectric's package manager and started-activity
 * record. Each test sets a fresh host activity. installWechat adds the WeChat package, and
 * checkActivities(true) makes a start fail when nothing resolves, which is how the fallback and
 * failure reporting are reached.
 */
package uts.sdk.modules.wtWechatContactCard

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import io.dcloud.uts.UTSAndroid
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactCardTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.hostActivity = activity
    }

    @After
    fun tearDown() {
        UTSAndroid.hostActivity = null
    }

    private fun installWechat() =
        shadowOf(activity.packageManager).installPackage(PackageInfo().also { it.packageName = WECHAT_PACKAGE })

    private fun open(payload: String, profileId: String? = null) =
        openWechatContactCardByJs(OpenWechatContactCardOptionsJSONObject().also {
            it.payload = payload
            it.profileId = profileId
        })

    /**
     * Null once every recorded start has been taken.
     */
    private fun started(): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun profileIdOpensTheProfileUri() {
        installWechat()
        assertTrue(open("https://u.wechat.com/card", "wxid_1").ok)
        val intent = started()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("weixin://contacts/profile/wxid_1"), intent.data)
        assertNull(intent.`package`)
    }

    @Test
    fun emptyPayloadAndMissingWechatAreReported() {
        // WeChat is not installed here, so the empty payload is checked before WeChat's presence.
        assertEquals("payload_empty", open("", "wxid_1").reason)
        assertEquals("wechat_not_found", open("https://u.wechat.com/card").reason)
        assertNull(started())
    }

    @Test
    fun profilePayloadIsOpenedOnceAsThePayload() {
        installWechat()
        // A payload that is already a profile URI is used as is, ahead of profileId, and only one
        // start follows.
        assertTrue(open("weixin://contacts/profile/wxid_2", "wxid_1").ok)
        assertEquals(Uri.parse("weixin://contacts/profile/wxid_2"), started()!!.data)
        assertNull(started())
    }

    @Test
    fun failedImplicitStartIsFollowedByOnePinnedToWechat() {
        installWechat()
        // From now on startActivity throws when no activity resolves the intent, so the implicit
        // start fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val pinned = Intent(Intent.ACTION_VIEW, Uri.parse("weixin://contacts/profile/wxid_1")).setPackage(WECHAT_PACKAGE)
        val handler = ResolveInfo().also {
            it.activityInfo = ActivityInfo().also { a -> a.packageName = WECHAT_PACKAGE; a.name = "ProfileUI" }
        }
        // Only the intent pinned to WeChat's package resolves, so the retry succeeds and is the
        // first recorded start.
        shadowOf(activity.packageManager).addResolveInfoForIntent(pinned, handler)
        assertTrue(open("https://u.wechat.com/card", "wxid_1").ok)
        assertEquals(WECHAT_PACKAGE, started()!!.`package`)
    }

    @Test
    fun onlyTheLastFailureIsReported() {
        installWechat()
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // Nothing resolves, so every attempt fails; only the last failure is reported, its message
        // prefixed payload_package.
        val result = open("https://u.wechat.com/card", "wxid_1")
        assertEquals("launch_failed", result.reason)
        assertTrue(result.message!!, result.message!!.startsWith("payload_package: "))
    }
}
