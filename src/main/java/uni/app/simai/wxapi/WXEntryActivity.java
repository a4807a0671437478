/*
 * Declares an empty activity whose behavior comes entirely from its inherited base class.
 */
package uni.app.simai.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
