/*
 * Typed contact-card options: a required payload URI and an optional profile id.
 */
package uts.sdk.modules.wtWechatContactCard

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class OpenWechatContactCardOptions(
    @JsonNotNull
    open var payload: String,
    open var profileId: String? = null
) : UTSObject()
