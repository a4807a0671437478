/*
 * Checks, for both WeChat callback activities, that the manifest exports them so WeChat can start
 * them, and that each finishes during its first create-start-resume pass.
 */
package uni.app.simai.wxapi

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WxCallbackTest {
    @Test
    fun wechatStartsEachDeclaredCallbackActivityAndItFinishes() {
        val app = RuntimeEnvironment.getApplication()
        for (cls in listOf<Class<out Activity>>(WXEntryActivity::class.java, WXPayEntryActivity::class.java)) {
            // getActivityInfo throws when the class is not declared in the app's manifest.
            assertTrue(app.packageManager.getActivityInfo(ComponentName(app, cls), 0).exported)
            val intent = Intent().setClassName("uni.app.simai", cls.name)
            assertTrue(Robolectric.buildActivity(cls, intent).setup().get().isFinishing)
        }
    }
}
