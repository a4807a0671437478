package uts.sdk.modules.wtMomentIntentShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * ok defaults to false; error, detail and uriStrategy stay null unless set.
 */
open class ShareVideoToWeChatResult(
    @JsonNotNull
    open var ok: Boolean = false,
    open var error: String? = null,
    open var detail: String? = null,
    open var uriStrategy: String? = null
) : UTSObject()
