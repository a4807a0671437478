/*
 * Runs one plug-in function, or starts one WeChat callback activity, inside a Robolectric activity
 * and prints what came out. The call name and every option come from JVM system properties read
 * through arg and flag. The host activity is set first and, unless -Dwechat=absent, the WeChat
 * package is installed before the call. After a plug-in call, the fields of the returned object
 * are printed by reflection, then every intent the activity started, in order, through describe.
 */
package uni.app.simai

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import io.dcloud.uts.UTSAndroid
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.wtMomentIntentShare.ShareSingleImageToMomentsOptionsJSONObject
import uts.sdk.modules.wtMomentIntentShare.ShareTextToMomentsOptionsJSONObject
import uts.sdk.modules.wtMomentIntentShare.ShareVideoToWeChatOptionsJSONObject
import uts.sdk.modules.wtMomentIntentShare.shareSingleImageToMomentsByJs
import uts.sdk.modules.wtMomentIntentShare.shareTextToMomentsByJs
import uts.sdk.modules.wtMomentIntentShare.shareVideoToWeChatSessionByJs
import uts.sdk.modules.wtMomentIntentShare.shareVideoWithSystemChooserByJs
import uts.sdk.modules.wtWechatContactCard.OpenWechatContactCardOptionsJSONObject
import uts.sdk.modules.wtWechatContactCard.WECHAT_PACKAGE
import uts.sdk.modules.wtWechatContactCard.openWechatContactCardByJs

/**
 * The host's part, on Robolectric: a page's call of one plug-in function, or WeChat starting one of
 * the callback activities. Run as `mvn -q test -Dtest=Example -Dcall=NAME -DFIELD=VALUE ...`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    private fun arg(name: String): String? = System.getProperty(name)

    /**
     * Null when the property is unset; any value other than true, in any case, gives false.
     */
    private fun flag(name: String): Boolean? = arg(name)?.toBoolean()

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Must be set before any plug-in call, since the functions look up their activity through
        // UTSAndroid.
        UTSAndroid.hostActivity = activity
        if (arg("wechat") != "absent") {
            shadowOf(activity.packageManager).installPackage(PackageInfo().also { it.packageName = WECHAT_PACKAGE })
        }
        // Builds the options for both video calls; videoPath is only assigned when given, while
        // contentText and forceMediaStore are assigned even when null.
        fun video() = ShareVideoToWeChatOptionsJSONObject().also { o ->
            arg("videoPath")?.let { o.videoPath = it }
            o.contentText = arg("contentText")
            o.forceMediaStore = flag("forceMediaStore")
        }
        val result: Any = when (val call = arg("call")) {
            "shareSingleImageToMoments" -> shareSingleImageToMomentsByJs(ShareSingleImageToMomentsOptionsJSONObject().also { o ->
                arg("imagePath")?.let { o.imagePath = it }
                o.contentText = arg("contentText")
                o.requireMediaStore = flag("requireMediaStore")
            })
            "shareTextToMoments" -> shareTextToMomentsByJs(ShareTextToMomentsOptionsJSONObject().also { o ->
                arg("contentText")?.let { o.contentText = it }
            })
            "shareVideoToWeChatSession" -> shareVideoToWeChatSessionByJs(video())
            "shareVideoWithSystemChooser" -> shareVideoWithSystemChooserByJs(video())
            "openWechatContactCard" -> openWechatContactCardByJs(OpenWechatContactCardOptionsJSONObject().also { o ->
                arg("payload")?.let { o.payload = it }
                o.profileId = arg("profileId")
            })
            "WXEntryActivity", "WXPayEntryActivity" -> {
                // Throws if the class cannot be found or is not an Activity.
                val cls = Class.forName("uni.app.simai.wxapi.$call").asSubclass(Activity::class.java)
                val started = Robolectric.buildActivity(cls, Intent().setClassName(activity, cls.name)).setup().get()
                println("$call finished=${started.isFinishing}")
                // Returns before the result and started-intent printing, which only apply to
                // plug-in calls.
                return
            }
            else -> throw IllegalArgumentException("unknown -Dcall=$call")
        }
        // Only fields declared by the result's own class are listed, not those of its
        // superclasses.
        for (field in result.javaClass.declaredFields) {
            field.isAccessible = true
            println("${field.name}=${field.get(result)}")
        }
        // Each nextStartedActivity call removes the oldest recorded intent; the sequence ends at
        // the first null.
        generateSequence { shadowOf(activity).nextStartedActivity }.forEach { print(describe(it, "")) }
    }

    private fun describe(intent: Intent, indent: String): String = buildString {
        append("${indent}intent action=${intent.action} component=${intent.component?.flattenToShortString()}")
        append(" package=${intent.`package`} type=${intent.type} data=${intent.data}")
        append(" flags=0x${Integer.toHexString(intent.flags)}\n")
        // An intent without extras yields just its header line.
        val extras = intent.extras ?: return@buildString
        for (key in extras.keySet()) {
            val value = extras.get(key)
            // A nested intent, such as a chooser's target, is described recursively with four more
            // spaces of indent.
            if (value is Intent) append("$indent  extra $key:\n" + describe(value, "$indent    "))
            else append("$indent  extra $key=$value\n")
        }
    }
}
