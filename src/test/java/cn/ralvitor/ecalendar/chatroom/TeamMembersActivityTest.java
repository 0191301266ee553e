package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        // With nothing more to load, the list's footer takes no room below the members.
        assertEquals(0, list.getChildAt(list.getChildCount() - 1).getHeight());
        StartTest.writeScreen(activity, "team-members");
        // The owner's row: the name on one line, 群主 once, in white on its chip, and 我 beside it.
        View owner = list.getChildAt(1);
        assertEquals(1, ((TextView) owner.findViewById(R.id.tv_name)).getLineCount());
        TextView tag = owner.findViewById(R.id.tv_tag);
        assertEquals("群主", tag.getText().toString());
        assertFalse(owner.findViewById(R.id.tv_poi_info).isShown());
        assertEquals("我", ((TextView) owner.findViewById(R.id.tv_myself)).getText().toString());
        int chip = ((BitmapDrawable) tag.getBackground()).getBitmap().getPixel(0, 0);
        assertTrue(Math.abs(Color.luminance(tag.getCurrentTextColor()) - Color.luminance(chip)) > 0.5f);
        StartTest.assertOnScreen(activity, tag, owner.findViewById(R.id.tv_myself), activity.findViewById(R.id.btn_back));
    }
}
