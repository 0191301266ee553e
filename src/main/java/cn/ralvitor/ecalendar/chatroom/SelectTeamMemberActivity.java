package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMembersBean;
import cn.ralvitor.ecalendar.chatroom.adapter.GroupMemberAdapter;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks members of a group to mention. The choice goes back to the caller as the serializable
 * list "selectedList"; "allowAll" offers everyone (nim id "-1") as the first row.
 */
public class SelectTeamMemberActivity extends EFragmentActivity implements View.OnClickListener {
    public static final String EXTRA_SELECTED = "selectedList";
    /** The nim id that stands for every member of the group. */
    public static final String ALL_MEMBERS_ID = "-1";
    private static final int PAGE_SIZE = 100;

    private String groupId;
    private String groupType;
    private boolean allowAll;
    private boolean multiSelect;
    private GroupMemberAdapter adapter;

    public static void start(Activity activity, String groupId, String groupType, boolean allowAll, boolean multiSelect,
                             boolean allowInvite, int requestCode) {
        start(activity, groupId, groupType, allowAll, multiSelect, allowInvite, requestCode, "");
    }

    public static void start(Activity activity, String groupId, String groupType, boolean allowAll, boolean multiSelect,
                             boolean allowInvite, int requestCode, String teamTag) {
        Intent intent = new Intent(activity, SelectTeamMemberActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupType", groupType);
        intent.putExtra("allowAll", allowAll);
        intent.putExtra("multiSelect", multiSelect);
        intent.putExtra("allowInvite", allowInvite);
        intent.putExtra("teamTag", teamTag);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_team_member);
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        groupType = intent.getStringExtra("groupType");
        allowAll = intent.getBooleanExtra("allowAll", false);
        multiSelect = intent.getBooleanExtra("multiSelect", false);

        adapter = new GroupMemberAdapter(multiSelect, this);
        ListView listView = findViewById(R.id.select_member_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onMemberClicked(adapter.getMember(position)));
        findViewById(R.id.select_member_back).setOnClickListener(this);
        findViewById(R.id.select_member_done).setOnClickListener(this);
        loadMembers();
    }

    private void loadMembers() {
        GroupApi.fetchGroupMembers(this, groupType, groupId, 1, PAGE_SIZE, new NetRequestHelper.NetCallback<GroupMembersBean>() {
            @Override
            public void onSuccess(GroupMembersBean response) {
                if (isFinishing() || response.status != 1000 || response.data == null) {
                    return;
                }
                List<GroupMember> members = new ArrayList<>();
                if (allowAll) {
                    GroupMember all = new GroupMember();
                    all.nim_account_id = ALL_MEMBERS_ID;
                    all.member_name = getString(R.string.select_member_all);
                    members.add(all);
                }
                if (response.data.content != null) {
                    members.addAll(response.data.content);
                }
                adapter.setMembers(members);
            }
        });
    }

    private void onMemberClicked(GroupMember member) {
        if (member == null) {
            return;
        }
        if (multiSelect) {
            adapter.toggleMember(member);
        } else {
            ArrayList<GroupMember> chosen = new ArrayList<>();
            chosen.add(member);
            deliver(chosen);
        }
    }

    private void deliver(ArrayList<GroupMember> chosen) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SELECTED, chosen);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_member_done) {
            List<GroupMember> selected = adapter.getSelectedMembers();
            deliver(selected == null ? new ArrayList<GroupMember>() : new ArrayList<>(selected));
        } else {
            finish();
        }
    }
}
