// Stand-in for the uni-app SDK's WeChat Pay module: an activity that handles nothing, never reports
// a payment as made, and finishes once WeChat has started it.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
