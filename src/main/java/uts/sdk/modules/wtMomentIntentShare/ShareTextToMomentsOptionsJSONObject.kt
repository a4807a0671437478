/*
 * JSON-object form of the text-share options; contentText must be assigned before reading.
 */
package uts.sdk.modules.wtMomentIntentShare

import io.dcloud.uts.UTSJSONObject

open class ShareTextToMomentsOptionsJSONObject : UTSJSONObject() {
    open lateinit var contentText: String
}
