/*
 * Shows the user's recent chat contacts so some of them can be picked as share targets.
 * openRecentChatListActivity packs the share settings into Intent extras, and onCreate reads them
 * back before it builds the list. Contacts load through ImMessageUtil, and the adapter keeps the
 * selection. The OK button follows that selection through the adapter's listener. Pressing OK
 * either hands the selection to ShareDispatcher and closes after a short delay, or posts it
 * through EventBus and closes at once, depending on the from extra.
 */
package cn.ralvitor.ecalendar.common.share.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.share.adapter.RecentChatListAdapter;
import cn.ralvitor.ecalendar.eventbus.event.RecentContactsResultEvent;
import cn.ralvitor.ecalendar.tools.share.ShareDispatcher;
import cn.ralvitor.ecalendar.tools.share.ShareManager;
import cn.ralvitor.ecalendar.tools.share.contacts.listener.ContactSelectionListener;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RecentChatListActivity extends EFragmentActivity implements View.OnClickListener {
    /**
     * Extra keys shared by openRecentChatListActivity and readIntentExtras; both sides must use
     * the same string.
     */
    private static final String EXTRA_FROM         = "from";
    private static final String EXTRA_ITEM_ID      = "itemId";
    private static final String EXTRA_POST         = "post";
    private static final String EXTRA_SHARE_CHECKED  = "shareChecked";
    private static final String EXTRA_SHARE_CATEGORY = "shareCategory";
    /**
     * Taken from the from extra: 0 shares on OK, 1 posts the selection through EventBus, and any
     * other value makes OK do nothing.
     */
    private int sourceType;
    private RelativeLayout rootLayout;
    private ETIconButtonTextView backButton;
    private TextView okButton;
    private LoadingView loadingView;
    private RecyclerView recyclerView;

    private RecentChatListAdapter adapter;
    private ImMessageUtil contactHelper;

    private int          postType = 0;
    private long         itemId   = 0L;
    /**
     * readIntentExtras overwrites this default, and the value becomes null when the extra is
     * missing; the group check in loadRecentContacts then yields false.
     */
    private String       shareCategory  = "ShareCommon";
    private ShareManager shareManager   = null;
    /**
     * Null when the extra is absent; TextUtils.isEmpty here and in the adapter treats null the
     * same as empty.
     */
    private String shareChecked  = "";

    /**
     * preselectedIds holds comma-separated account ids, or group ids for groups; from 0 shares
     * directly, 1 posts the selection back through EventBus.
     */
    public static void openRecentChatListActivity(Activity activity, String shareCategory, String preselectedIds,
                                                  int postType, long itemId,int from) {
        Intent intent = new Intent();
        intent.setClass(activity, RecentChatListActivity.class);
        intent.putExtra(EXTRA_SHARE_CATEGORY, shareCategory);
        intent.putExtra(EXTRA_SHARE_CHECKED, preselectedIds);
        intent.putExtra(EXTRA_POST, postType);
        intent.putExtra(EXTRA_ITEM_ID, itemId);
        intent.putExtra(EXTRA_FROM, from);
        // Starts without asking for a result; when from is 1, the chosen contacts come back
        // through EventBus instead.
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_contact_list);
        // Extras must be read first, because initViews passes shareChecked to the adapter and
        // loadRecentContacts reads shareCategory. The adapter and the loading view must exist
        // before the load callback can run.
        readIntentExtras();
        initViews();
        loadRecentContacts();
        // The listener reacts only to later taps. Contacts preselected in updateContacts never
        // trigger it, so the initial OK state comes from initViews.
        bindContactsListener();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        shareCategory = intent.getStringExtra(EXTRA_SHARE_CATEGORY);
        shareChecked = intent.getStringExtra(EXTRA_SHARE_CHECKED);
        postType = intent.getIntExtra(EXTRA_POST, postType);
        itemId = intent.getLongExtra(EXTRA_ITEM_ID, 0L);
        shareManager =  ShareManager.getInstance(this);
        sourceType = intent.getIntExtra(EXTRA_FROM, 0);
    }

    private void initViews() {
        contactHelper = new ImMessageUtil();
        rootLayout = findViewById(R.id.rl_root);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(
                new DividerItemDecoration(this, 1,
                        R.drawable.recycler_list_divider));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter applies these preselected ids to the first non-empty contact list it
        // receives.
        adapter = new RecentChatListAdapter(this, shareChecked);
        recyclerView.setAdapter(adapter);
        applyGroupTheme(rootLayout);
        loadingView = findViewById(R.id.loadingView);
        // Stays visible until the contact callback either hides it or switches to the empty state.
        loadingView.showLoading();
        // OK starts visible whenever ids were preselected, even before loading shows whether any
        // of them matches a contact.
        if (TextUtils.isEmpty(shareChecked)) {
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setVisibility(View.VISIBLE);
        }
    }

    private void loadRecentContacts() {
        // The group flag passed last is true only when shareCategory equals ShareGroupInfo,
        // ignoring case.
        contactHelper.loadRecentContacts(new ImMessageUtil.RecentContactsCallback() {
            @Override
            public void onLoaded(ArrayList<RecentContactsResultBean.RecentContactsBean>
                    contacts) {
                // A null or empty result shows the empty state and leaves the adapter untouched. A
                // non-empty list goes through the adapter's duplicate removal and preselection.
                if (contacts != null && !contacts.isEmpty()) {
                    adapter.updateContacts(contacts);
                    loadingView.hideLoading();
                } else {
                    loadingView.showEmpty();
                }
            }
        }, false, "ShareGroupInfo".equalsIgnoreCase(shareCategory));
    }

    private void bindContactsListener() {
        adapter.setSelectionListener(new ContactSelectionListener()  {
            @Override
            public void onSelectionChanged(List<RecentContactsResultBean.RecentContactsBean>
                                                   selectedContacts) {
                // After any tap, OK is shown exactly while the selection is non-empty.
                if (selectedContacts == null || selectedContacts.isEmpty()) {
                    okButton.setVisibility(View.GONE);
                } else {
                    okButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClear() {

            }

            @Override
            public void onCancel() {

            }

        });
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            exitActivity();
        } else if (v == okButton) {
            if (sourceType == 0) {
                loadingView.showLoading();
                // getSelectedContacts returns the adapter's own list, which is passed here without
                // a copy.
                ShareDispatcher.share(shareCategory, adapter.getSelectedContacts(), shareManager, postType, itemId);
                // Closes 500 ms after handing off the share, with the loading view covering the
                // delay. The Handler is created in onClick on the UI thread, so the Runnable runs
                // on that thread too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.hideLoading();
                        exitActivity();
                    }
                }, 500);
            } else if (sourceType == 1) {
                // Posts the adapter's own selection list to EventBus subscribers, then closes
                // immediately.
                EventBus.getDefault().post(new RecentContactsResultEvent(adapter.getSelectedContacts()));
                exitActivity();
            }
        }
    }
}
