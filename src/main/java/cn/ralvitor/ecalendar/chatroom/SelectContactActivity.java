/*
 * Lets the user pick recipients from recent chats and returns the choice to the caller as an
 * activity result. Callers start it for a result and may pass an IMMessage, which is read from the
 * intent and sent back with the selection. onCreate reads the intent, builds the list, loads
 * recent contacts and then attaches the selection listener that shows or hides the OK button. OK
 * returns RESULT_OK with "selectedList" and "message" extras; back exits without setting a result.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.chatroom.util.RecentContactsManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.share.adapter.RecentChatListAdapter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.share.contacts.listener.ContactSelectionListener;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectContactActivity extends EFragmentActivity implements View.OnClickListener {

    /**
     * Request code that callers can pass to start and match in onActivityResult.
     */
    public static final int REQUEST_CODE = 1001;
    
    private ETIconButtonTextView backButton;
    private TextView okButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private RecentChatListAdapter adapter;
    private RelativeLayout rootLayout;
    private ImMessageUtil contactsHelper;

    private IMMessage message;
    /**
     * Passed to the adapter and used for the first OK visibility; while it is empty, OK starts
     * hidden and shows only once a contact is selected.
     */
    private String source = "";

    public static void start(Activity activity, int requestCode) {
        // Starts without a message, so the returned "message" extra is null.
        start(activity, null, requestCode);
    }

    public static void start(Activity activity, IMMessage message, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, SelectContactActivity.class);
        intent.putExtra("message", message);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_contact_list);
        readIntent();
        initViews();
        loadRecentContacts();
        setContactListener();
    }

    private void readIntent() {
        // Null when the activity was started without a message.
        message = (IMMessage) getIntent().getSerializableExtra("message");
    }
    
    private void initViews() {
        contactsHelper = new ImMessageUtil();
        rootLayout = findViewById(R.id.rl_root);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        okButton = findViewById(R.id.btn_ok);
        titleView = findViewById(R.id.tv_title);
        okButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.recycler_list_divider));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecentChatListAdapter(this, source);
        recyclerView.setAdapter(adapter);
        
        applyGroupTheme(rootLayout);
        titleView.setText("请选择要发送的好友");
        loadingView = findViewById(R.id.loadingView);
        // The loading view stays until the contacts callback hides it or shows the empty state.
        loadingView.showLoading();
        if(TextUtils.isEmpty(source)) {
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setVisibility(View.VISIBLE);
        }
    }

    private void loadRecentContacts() {
        contactsHelper.loadRecentContacts(new ImMessageUtil.RecentContactsCallback() {
            @Override
            public void onLoaded(ArrayList<RecentContactsResultBean.RecentContactsBean> data) {
                // A load that finishes after the activity is gone is ignored.
                if (!CommonUtils.isContextAlive(SelectContactActivity.this)) return;

                List<RecentContactsResultBean.RecentContactsBean> localData = data;
                // An empty or null load falls back to the recent contacts that RecentContactsManager
                // holds, and the empty state is shown only if that is also empty. The
                // loading view stays until data or the empty state is shown.
                if (data == null || data.isEmpty()) {
                    localData = RecentContactsManager.getInstance().getContacts();
                    if (localData == null || localData.isEmpty()) {
                        loadingView.showEmpty();
                        return;
                    }
                }

                adapter.updateContacts(localData);
                loadingView.hideLoading();

            }
        }, false);
    }

    private void setContactListener() {
        adapter.setSelectionListener(new ContactSelectionListener() {
            @Override
            public void onSelectionChanged(List<RecentContactsResultBean.RecentContactsBean> items) {
                // OK is visible only while at least one contact is selected, so it cannot return
                // an empty selection from here.
                if (items != null && !items.isEmpty()) {
                    okButton.setVisibility(View.VISIBLE);
                } else {
                    okButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSelectionCleared() {

            }

            @Override
            public void onSelectionCancelled() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Back leaves without calling setResult, so this path sets no result data.
            exitActivity();
        } else if (v == okButton) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The selection goes under "selectedList" and the message passed in goes back under
            // "message", both set as the result before the activity exits.
            bundle.putSerializable("selectedList", (Serializable) adapter.getSelectedContacts());
            bundle.putSerializable("message", message);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            exitActivity();
        }
    }

}
