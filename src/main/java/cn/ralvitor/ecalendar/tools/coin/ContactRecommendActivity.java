package cn.ralvitor.ecalendar.tools.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.ContactResultBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.tools.coin.adapter.ContactRecommendAdapter;
import cn.ralvitor.ecalendar.tools.coin.api.ContactNetUnit;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

/**
 * For a user whose address book is uploaded already: the contacts the server recommends inviting,
 * each opening an SMS invite; "more" reads the address book again.
 */
public class ContactRecommendActivity extends EFragmentActivity implements View.OnClickListener {
    private ContactRecommendAdapter adapter;
    private TextView tipsText;
    private TextView emptyText;

    public static void openContactRecommendActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ContactRecommendActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_recommend);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);
        tipsText = findViewById(R.id.tv_reward_tips);
        emptyText = findViewById(R.id.tv_empty);
        RecyclerView recyclerView = findViewById(R.id.rv_contacts);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ContactRecommendAdapter(this);
        recyclerView.setAdapter(adapter);
        loadRecommend();
    }

    private void loadRecommend() {
        ContactNetUnit.uploadContacts(this, new NetRequestHelper.NetCallback<ContactResultBean>() {
            @Override
            public void onSuccess(ContactResultBean result) {
                if (!alive) return;
                if (result == null || result.data == null) {
                    emptyText.setVisibility(View.VISIBLE);
                    return;
                }
                if (!TextUtils.isEmpty(result.data.reward_tips)) {
                    tipsText.setText(result.data.reward_tips);
                }
                adapter.setContacts(result.data.un_registered, true);
                emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                if (alive) emptyText.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_more) {
            ContactReadActivity.openContactReadActivity(this);
            finish();
        }
    }
}
