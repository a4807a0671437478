package uts.sdk.modules.wtMomentIntentShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * ok defaults to false; reason, message and uriSource stay null unless set.
 */
open class ShareVideoToWeChatResult(
    @JsonNotNull
    open var ok: Boolean = false,
    open var reason: String? = null,
    open var message: String? = null,
    open var uriSource: String? = null
) : UTSObject()
