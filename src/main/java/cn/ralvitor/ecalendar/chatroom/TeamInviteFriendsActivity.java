/*
 * Shows the group owner's starting list of friends to invite, lets them add more from a paged
 * picker, and passes the chosen list on to group creation. On create it fetches friends from
 * GroupCreateApi and switches between the loading, empty, error and list views. The shared
 * invitedFriends list is the one working selection. The network load, the adapter's callback and
 * the picker's result all go through onFriendsLoaded, which caps the list at MAX_INVITE_COUNT and
 * updates the counter text, the next button and the empty-list hint. A NoDataEvent on the event
 * bus closes the screen.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInviteFriendData;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInviteFriendResultBean;
import cn.ralvitor.ecalendar.chatroom.adapter.TeamInviteFriendAdapter;
import cn.ralvitor.ecalendar.chatroom.api.GroupCreateApi;
import cn.ralvitor.ecalendar.chatroom.listener.GroupInviteListener;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.eventbus.event.NoDataEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群主邀请好友
 */
public class TeamInviteFriendsActivity extends EFragmentActivity implements View.OnClickListener,
                                                                            GroupInviteListener{
    private TextView chooseCountText, nextButton;
    private LoadingView loadingView;
    private ETIconButtonTextView backButton;
    private RecyclerView recyclerView;
    private Activity activity;
    private LinearLayout emptyLayout, listEmptyLayout;
    private RelativeLayout listLayout;
    private TextView inviteFriendsText;
    private TeamInviteFriendAdapter adapter;
    /**
     * Working selection shown by the adapter and sent to both the picker and the create screen;
     * onFriendsLoaded keeps it at no more than MAX_INVITE_COUNT entries.
     */
    private List<GroupInviteFriendData> invitedFriends;
    /**
     * Upper bound on invitees; the picker is told how many slots remain, which is this value minus
     * the current selection size.
     */
    private static final int MAX_INVITE_COUNT = 9;
    private static final int RESULT_OK_CODE = 1;
    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    private static final int REQUEST_ADD_FRIENDS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_invite_contacts);
        initViews();
        loadInvitedFriends();
        // Pairs with the unregister in onDestroy, so a NoDataEvent can close the screen at any
        // point while it is alive.
        EventBus.getDefault().register(this);
    }

    private void initViews(){
        activity = this;
        invitedFriends = new ArrayList<>();
        applyGroupTheme((RelativeLayout)findViewById(R.id.rl_root));
        backButton = findViewById(R.id.tv_back);
        nextButton = findViewById(R.id.tv_next);
        chooseCountText = findViewById(R.id.tv_choose_count);
        recyclerView=findViewById(R.id.recyclerView);
        loadingView = findViewById(R.id.loadingView);
        listLayout = findViewById(R.id.rl_list);
        emptyLayout = findViewById(R.id.ll_empty);
        listEmptyLayout = findViewById(R.id.ll_list_empty);
        inviteFriendsText = findViewById(R.id.tv_invoke_friends);
        // The counter reads 0 of MAX_INVITE_COUNT until a load or a pick updates it.
        chooseCountText.setText(getString(R.string.invite_count, 0, MAX_INVITE_COUNT));

        //初始化recyclerView
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1, R.drawable.recycler_list_divider2,
                CommonUtils.dpToPx(activity, 15.0F), 0));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TeamInviteFriendAdapter(activity);
        recyclerView.setAdapter(adapter);
        // The adapter reports list changes back through onFriendsLoaded, so the counter and next
        // button stay in step with what is shown.
        adapter.setInviteListener(this);

        //点击事件，返回，下一步，从通讯录中添加
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        chooseCountText.setOnClickListener(this);
        inviteFriendsText.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so the next button is disabled only after its
        // listener is set; onFriendsLoaded re-enables it once at least one friend is selected.
        nextButton.setClickable(false);
    }

    private void loadInvitedFriends(){
        loadingView.showLoading();
        GroupCreateApi.getGroupCreateFriends(activity, new NetRequestHelper.NetCallback<GroupInviteFriendResultBean>(){

            @Override
            public void onSuccess(GroupInviteFriendResultBean t) {
                // Status 1000 counts as success; any other status shows the server's desc text in
                // the error view.
                if (t.status == 1000){
                    if (t.data == null || t.data.isEmpty()){
                        //没有好友，显示空界面
                        loadingView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        listLayout.setVisibility(View.GONE);
                    }else{
                        //显示好友列表
                        loadingView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                        //设置数据
                        invitedFriends.clear();
                        invitedFriends.addAll(t.data);
                        adapter.setFriends(invitedFriends);
                        // Passing t.data rather than invitedFriends matters: onFriendsLoaded
                        // clears invitedFriends before copying from its argument, so passing the
                        // same list would empty it.
                        onFriendsLoaded(t.data);
                    }
                }else{
                    //显示错误界面，并显示错误信息
                    emptyLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    loadingView.setErrorText(t.desc);
                    loadingView.showError();
                }
            }

            @Override
            public void onError(VolleyError error) {
                //显示网络错误界面
                emptyLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                // A network failure shows the error view without custom text, and hides both the
                // empty and the list layouts.
                loadingView.showError();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NoDataEvent event) {
        // Any delivered NoDataEvent closes this screen.
        if (event != null) {
            exitActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("view", -4101L, 35, 0, "", "");
        EventReporter.report("page_view", -41L, 35, 0, "", "");
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_back:
                //返回
                exitActivity();
                break;
            case R.id.tv_next:
                //点击下一步
                if (invitedFriends == null || invitedFriends.size() < 1){
                    // At least one invitee is required before moving on.
                    CommonUtils.showToastCompat(activity, getString(R.string.invite_count_warning, 1));
                }else{
                    EventReporter.report("click", -4101L, 35, 0, "", "");
                    //进入创建群页面
                    Intent intent = new Intent(activity, TeamCreateActivity.class);
                    // invitedFriends is always created as an ArrayList, so the Serializable cast
                    // holds.
                    intent.putExtra("checkedList", (Serializable) invitedFriends);
                    startActivity(intent);
                }
                break;
            case R.id.tv_choose_count:
                //去添加邀请好友
                if (invitedFriends == null){
                    invitedFriends = new ArrayList<>();
                }
                EventReporter.report("click", -4102L, 35, 0, "", "");
                Intent intent = new Intent(activity, TeamInviteFriendsAddActivity.class);
                // Remaining slots: with 3 friends already invited, the picker gets 9 - 3 = 6.
                intent.putExtra("maxCount", MAX_INVITE_COUNT - invitedFriends.size());
                intent.putExtra("checkedList", (Serializable) invitedFriends);
                // The picker's reply comes back through onActivityResult with REQUEST_ADD_FRIENDS.
                startActivityForResult(intent, REQUEST_ADD_FRIENDS);
                break;
            case R.id.tv_invoke_friends:
                //打开邀请好友网页
                WebViewActivity.openWebView(this, "https://tasks.example/friendContribution.html?sortType=4&is_full_screen=1");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick with the matching request code changes the selection; backing out
        // of the picker leaves it as it was.
        if (resultCode == RESULT_OK ){
            if (requestCode == REQUEST_ADD_FRIENDS){
                if (invitedFriends == null){
                    invitedFriends = new ArrayList<>();
                }
                // Picked friends are appended to the current selection; the picker has already
                // dropped anyone whose servant_uid is in the list it was given.
                invitedFriends.addAll((List<GroupInviteFriendData>)data.getSerializableExtra("addCheckedList"));
                adapter.setFriends(invitedFriends);
                // A copy is needed because onFriendsLoaded clears invitedFriends before re-adding
                // from its argument.
                List<GroupInviteFriendData> friends = new ArrayList<>();
                friends.addAll(invitedFriends);
                // For example, 8 existing friends plus 3 picks gives 11 entries, which
                // onFriendsLoaded trims to the first 9.
                onFriendsLoaded(friends);
            }
        }
    }

    /**
     * Rebuilds invitedFriends from the given list and updates the UI. Null or empty disables the
     * next button and shows 0 or the size. More than MAX_INVITE_COUNT keeps only the first nine.
     * One to nine copies the list as is. Afterwards the in-list empty hint shows only when the
     * selection is empty.
     */
    @Override
    public void onFriendsLoaded(List<GroupInviteFriendData> friends) {
        //控制界面的显示，以及选择好友的状态
        if (friends == null){
            //没有选择好友，选择次数清空
            nextButton.setAlpha(0.3f);
            nextButton.setClickable(false);
            chooseCountText.setText(getString(R.string.invite_count, 0, MAX_INVITE_COUNT));
        }else if (friends.size() < 1){
            //没有选择好友，选择次数清空
            nextButton.setAlpha(0.3f);
            nextButton.setClickable(false);
            invitedFriends.clear();
            invitedFriends.addAll(friends);
            chooseCountText.setText(getString(R.string.invite_count, friends.size(), MAX_INVITE_COUNT));
        }else if (friends.size() > MAX_INVITE_COUNT){
            //超过最大邀请数，只保留前面的好友
            nextButton.setAlpha(1f);
            nextButton.setClickable(true);
            invitedFriends.clear();
            // With 11 friends, subList(0, 9) keeps indices 0 through 8 and drops the last two.
            invitedFriends.addAll(friends.subList(0, MAX_INVITE_COUNT));
            chooseCountText.setText(getString(R.string.invite_count, invitedFriends.size(), MAX_INVITE_COUNT));
        }else{
            //选择好友的数量为1-9
            nextButton.setAlpha(1f);
            nextButton.setClickable(true);
            invitedFriends.clear();
            invitedFriends.addAll(friends);
            chooseCountText.setText(getString(R.string.invite_count, invitedFriends.size(), MAX_INVITE_COUNT));
        }
        // This hint sits inside the list layout and is separate from the full-screen empty layout
        // used when the server returns no friends.
        if (invitedFriends == null || invitedFriends.isEmpty()){
            listEmptyLayout.setVisibility(View.VISIBLE);
        }else{
            listEmptyLayout.setVisibility(View.GONE);
        }
    }
}
