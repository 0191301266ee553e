package cn.ralvitor.ecalendar.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

/**
 * The network check of the About screen: whether the device is online, and over which network.
 */
public class NetCheckActivity extends EFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_check);
        applyGroupTheme((LinearLayout) findViewById(R.id.ll_root));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.net_check);
        TextView result = findViewById(R.id.tv_result);
        if (CommonUtils.isNetworkConnected(this)) {
            result.setText(getString(R.string.net_check_connected, CommonUtils.getNetworkType(this)));
        } else {
            result.setText(R.string.checknet);
        }
    }
}
