package uts.sdk.modules.wtMomentIntentShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * ok defaults to false; reason, message and mediaStoreInserted stay null unless set.
 */
open class ShareSingleImageToMomentsResult(
    @JsonNotNull
    open var ok: Boolean = false,
    open var reason: String? = null,
    open var message: String? = null,
    open var mediaStoreInserted: Boolean? = null
) : UTSObject()
