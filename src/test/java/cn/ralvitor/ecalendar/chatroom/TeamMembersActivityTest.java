package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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

    /** Signs in as owner, creates a group named so with friend and opens its member list, waiting for both rows. */
    static TeamMembersActivity openMembers(String owner, String name, long friend) throws Exception {
        TeamCreateActivityTest.loginAs(owner);
        RecentContactsResultBean.RecentContactsBean team = (RecentContactsResultBean.RecentContactsBean)
                TeamCreateActivityTest.createGroup(name, friend).getSerializableExtra(MultiChatActivity.EXTRA_TEAM);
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
        return activity;
    }

    @Test
    public void aNewGroupListsItsOwnerAndThePickedFriend() throws Exception {
        TeamMembersActivity activity = openMembers("880431", "Chess night", 880432);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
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

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
    public void theOwnerRemovesAMemberFromTheMembersMenu() throws Exception {
        TeamMembersActivity activity = openMembers("880435", "Book club", 880436);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.getChildAt(2).findViewById(R.id.btn_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        StartTest.writeDialog(activity, menu, "team-member-menu");
        // A group's owner may make the member an admin or remove them; each option is a row with its words.
        for (int id : new int[] {R.id.rl_admin_add, R.id.rl_kick, R.id.tv_cancel}) {
            View row = menu.findViewById(id);
            TextView words = row instanceof TextView ? (TextView) row : (TextView) ((ViewGroup) row).getChildAt(0);
            assertTrue(row.isShown() && row.getHeight() > 0 && words.length() > 0 && words.getWidth() > 0);
        }
        assertEquals("设置为管理员", ((TextView) menu.findViewById(R.id.tv_admin_add)).getText().toString());
        assertFalse(menu.findViewById(R.id.rl_mute).isShown());
        menu.findViewById(R.id.rl_kick).performClick();
        assertFalse(menu.isShowing());
        for (int i = 0; i < 300 && memberRows(list) > 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, memberRows(list));
        // The server has let the member go: the list, opened again, shows the owner alone.
        RecyclerView listAgain = Robolectric.buildActivity(TeamMembersActivity.class, activity.getIntent()).setup().get()
                .findViewById(R.id.recyclerView);
        for (int i = 0; i < 300 && memberRows(listAgain) < 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, memberRows(listAgain));
    }
}
