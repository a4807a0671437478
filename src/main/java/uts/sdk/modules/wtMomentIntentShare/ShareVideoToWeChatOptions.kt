/*
 * Typed options for a video share: a required path, optional caption and optional forceMediaStore
 * flag.
 */
package uts.sdk.modules.wtMomentIntentShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ShareVideoToWeChatOptions(
    @JsonNotNull
    open var videoPath: String,
    open var contentText: String? = null,
    open var forceMediaStore: Boolean? = null
) : UTSObject()
