package uts.sdk.modules.wtWechatContactCard

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * ok defaults to false; reason and message stay null unless set.
 */
open class OpenWechatContactCardResult(
    @JsonNotNull
    open var ok: Boolean = false,
    open var reason: String? = null,
    open var message: String? = null
) : UTSObject()
