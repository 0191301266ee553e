package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.ralvitor.ecalendar.chatroom.api.GroupChatApi;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

/**
 * Sends a lucky red packet into a group: the coins in total, how many packets, and a greeting.
 */
public class SendRedPacketActivity extends EFragmentActivity implements View.OnClickListener {
    private String groupId;
    private String chatType;
    private EditText amountInput;
    private EditText countInput;
    private EditText greetingInput;
    private View sendButton;
    private GroupChatApi api;

    public static void start(Activity activity, String groupId, String chatType) {
        Intent intent = new Intent(activity, SendRedPacketActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("chatType", chatType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_red_packet);
        groupId = getIntent().getStringExtra("groupId");
        chatType = getIntent().getStringExtra("chatType");
        amountInput = findViewById(R.id.send_red_packet_amount);
        countInput = findViewById(R.id.send_red_packet_count);
        greetingInput = findViewById(R.id.send_red_packet_greeting);
        sendButton = findViewById(R.id.send_red_packet_send);
        sendButton.setOnClickListener(this);
        api = new GroupChatApi();
    }

    @Override
    public void onClick(View v) {
        int amount = parse(amountInput.getText().toString());
        int count = parse(countInput.getText().toString());
        // Every packet holds at least one coin.
        if (amount <= 0 || count <= 0 || count > amount) {
            Toast.makeText(this, R.string.send_red_packet_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        String greeting = greetingInput.getText().toString().trim();
        if (TextUtils.isEmpty(greeting)) {
            greeting = getString(R.string.send_red_packet_greeting);
        }
        sendButton.setEnabled(false);
        api.sendLuckyRedPacket(this, groupId, chatType, amount, count, greeting, new NetRequestHelper.NetCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse response) {
                if (isFinishing()) {
                    return;
                }
                if (response.status == 1000) {
                    finish();
                } else {
                    sendButton.setEnabled(true);
                    Toast.makeText(SendRedPacketActivity.this, response.desc, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (!isFinishing()) {
                    sendButton.setEnabled(true);
                }
            }
        });
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        api.cancelAllRequests();
        super.onDestroy();
    }
}
