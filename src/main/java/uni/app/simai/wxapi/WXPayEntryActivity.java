/*
 * Declares an empty payment activity whose behavior comes entirely from its inherited base class.
 */
package uni.app.simai.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
