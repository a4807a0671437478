/*
 * JSON-object form of the video-share options; videoPath is lateinit, the other fields stay null
 * unless set.
 */
package uts.sdk.modules.wtMomentIntentShare

import io.dcloud.uts.UTSJSONObject

open class ShareVideoToWeChatOptionsJSONObject : UTSJSONObject() {
    open lateinit var videoPath: String
    open var contentText: String? = null
    open var forceMediaStore: Boolean? = null
}
