/*
 * JSON-object form of contact-card options; payload must be assigned before use.
 */
package uts.sdk.modules.wtWechatContactCard

import io.dcloud.uts.UTSJSONObject

open class OpenWechatContactCardOptionsJSONObject : UTSJSONObject() {
    open lateinit var payload: String
    open var profileId: String? = null
}
