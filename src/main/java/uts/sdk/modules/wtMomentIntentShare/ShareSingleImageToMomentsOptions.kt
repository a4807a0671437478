/*
 * Typed options for the image share: imagePath is required, contentText and requireMediaStore
 * default to null.
 */
package uts.sdk.modules.wtMomentIntentShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ShareSingleImageToMomentsOptions(
	@JsonNotNull
	open var imagePath: String,
	open var contentText: String? = null,
	open var requireMediaStore: Boolean? = null
) : UTSObject()
