/*
 * JSON-backed form of the image share options, copied field by field by
 * shareSingleImageToMomentsByJs.
 */
package uts.sdk.modules.wtMomentIntentShare

import io.dcloud.uts.UTSJSONObject

open class ShareSingleImageToMomentsOptionsJSONObject : UTSJSONObject() {
	open lateinit var imagePath: String
	open var contentText: String? = null
	open var requireMediaStore: Boolean? = null
}
