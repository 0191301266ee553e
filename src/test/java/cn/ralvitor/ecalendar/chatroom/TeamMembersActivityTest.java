package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;

@RunWith(RobolectricTestRunner.class)
public class TeamMembersActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The member rows that the list shows, once laid out. */
    static int memberRows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_name) != null) {
                rows++;
            }
        }
        return rows;
    }

    @Test
    public void aNewGroupListsItsOwnerAndThePickedFriend() throws Exception {
        TeamCreateActivityTest.loginAs("880431");
        RecentContactsResultBean.RecentContactsBean team = (RecentContactsResultBean.RecentContactsBean)
                TeamCreateActivityTest.createGroup("Chess night", 880432).getSerializableExtra(MultiChatActivity.EXTRA_TEAM);

        Intent intent = new Intent().putExtra("groupId", String.valueOf(team.group_id)).putExtra("myType", "OWNER")
                .putExtra("teamType", team.group_type).putExtra("communicateType", "");
        TeamMembersActivity activity = Robolectric.buildActivity(TeamMembersActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        int rows = 0;
        for (int i = 0; i < 300 && rows < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            rows = memberRows(list);
        }
        assertEquals(2, rows);
    }
}
