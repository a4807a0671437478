package uts.sdk.modules.wtMomentIntentShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * ok defaults to false; error, detail and usedMediaStore stay null unless set.
 */
open class ShareSingleImageToMomentsResult(
    @JsonNotNull
    open var ok: Boolean = false,
    open var error: String? = null,
    open var detail: String? = null,
    open var usedMediaStore: Boolean? = null
) : UTSObject()
