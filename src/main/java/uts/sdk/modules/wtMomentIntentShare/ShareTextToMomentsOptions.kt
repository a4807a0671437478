/*
 * Typed options carrying the required text for a moments share.
 */
package uts.sdk.modules.wtMomentIntentShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ShareTextToMomentsOptions(
    @JsonNotNull
    open var contentText: String
) : UTSObject()
