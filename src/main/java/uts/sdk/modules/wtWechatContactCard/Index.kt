/*
 * Opens a WeChat contact card by firing ACTION_VIEW intents from the current uni activity. The JS
 * entry point copies the JSON options into typed options and calls openWechatContactCard. That
 * function checks the payload and the install, then calls startView for each strategy until one
 * launch succeeds. Failures carry a reason code, and launch failures also carry a message prefixed
 * with the strategy name.
 */
package uts.sdk.modules.wtWechatContactCard

import android.content.Intent
import android.net.Uri

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.indexOf
import io.dcloud.uts.numberEquals

/**
 * Copies the fields unchanged, so a missing profileId stays null.
 */
fun openWechatContactCardByJs(options: OpenWechatContactCardOptionsJSONObject): OpenWechatContactCardResult {
    return openWechatContactCard(
        OpenWechatContactCardOptions(
            payload = options.payload,
            profileId = options.profileId
        )
    )
}

// Tries the profile scheme first (when a profile id is given), then the raw payload;
// each attempt runs implicitly before being pinned to the WeChat package.
val openWechatContactCard: (options: OpenWechatContactCardOptions) -> OpenWechatContactCardResult = fun(options: OpenWechatContactCardOptions): OpenWechatContactCardResult {
    if (options.payload.isEmpty()) {
        return OpenWechatContactCardResult(
            ok = false,
            reason = "payload_empty"
        )
    }
    // This check also returns false when no activity exists, so that case reports wechat_not_found
    // rather than activity_unavailable.
    if (!isWechatInstalled()) {
        return OpenWechatContactCardResult(
            ok = false,
            reason = "wechat_not_found"
        )
    }

    val profileId = options.profileId ?: ""
    if (profileId.isNotEmpty() && !isProfileScheme(options.payload)) {
        val profileScheme = "weixin://contacts/profile/$profileId"
        val implicitProfileRet = startView(
            uriText = profileScheme,
            restrictToWechat = false,
            strategy = "profile_implicit"
        )
        if (implicitProfileRet.ok) {
            return implicitProfileRet
        }

        val packageProfileRet = startView(
            uriText = profileScheme,
            restrictToWechat = true,
            strategy = "profile_package"
        )
        if (packageProfileRet.ok) {
            return packageProfileRet
        }
    }

    val implicitPayloadRet = startView(
        uriText = options.payload,
        restrictToWechat = false,
        strategy = "payload_implicit"
    )
    if (implicitPayloadRet.ok) {
        return implicitPayloadRet
    }

    val packagePayloadRet = startView(
        uriText = options.payload,
        restrictToWechat = true,
        strategy = "payload_package"
    )
    // Earlier failures are dropped, so a full failure reports only the payload_package message.
    return packagePayloadRet
}

fun startView(uriText: String, restrictToWechat: Boolean, strategy: String): OpenWechatContactCardResult {
    try {
        val ctx = UTSAndroid.getUniActivity()
            ?: return OpenWechatContactCardResult(
                ok = false,
                reason = "activity_unavailable"
            )

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(uriText)
        if (restrictToWechat) {
            intent.setPackage(WECHAT_PACKAGE)
        }
        // Success only means startActivity did not throw; it does not confirm that a card was
        // shown.
        ctx.startActivity(intent)

        return OpenWechatContactCardResult(
            ok = true
        )
    } catch (e: Exception) {
        // The message reads as, for example, "payload_implicit: " followed by the exception text.
        return OpenWechatContactCardResult(
            ok = false,
            reason = "launch_failed",
            message = "$strategy: ${messageOf(e)}"
        )
    }
}

fun isProfileScheme(uriText: String): Boolean {
    // True only when the prefix sits at index 0; absent (-1) or later positions give false.
    return numberEquals(uriText.indexOf(PROFILE_SCHEME_PREFIX), 0)
}

fun isWechatInstalled(): Boolean {
    return try {
        val ctx = UTSAndroid.getUniActivity() ?: return false
        // Throws when the package is absent, and the catch turns that into false.
        ctx.packageManager.getPackageInfo(WECHAT_PACKAGE, 0)
        true
    } catch (e: Exception) {
        false
    }
}

fun messageOf(e: Exception): String {
    // Falls back to toString when the exception has no message.
    return e.message ?: e.toString()
}

val WECHAT_PACKAGE = "com.tencent.mm"
val PROFILE_SCHEME_PREFIX = "weixin://contacts/profile/"
