package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.chatroom.util.GroupJoinHelper;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.dialog.ChangeGisDialog;

/** The squares: the square group of one's place, moving into it, and its info page. */
@RunWith(RobolectricTestRunner.class)
public class SquareJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aUserMovesIntoTheSquareOfItsPlaceAndSeesItsInfo() throws Exception {
        TeamCreateActivityTest.loginAs("880701");
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).saveLocation("杭州市", "浙江", "西湖区", "101210101",
                "30.259", "120.165", "湖滨路", "330106", "0571", "浙江省", "");
        // As the group panel's square item asks.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        new GroupJoinHelper(chat).requestGroupRemind(false);
        SingleChatActivityTest.await(() -> ShadowDialog.getLatestDialog() instanceof ChangeGisDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("西湖区", ((TextView) offer.findViewById(R.id.tv_city)).getText().toString());
        offer.findViewById(R.id.tv_confirm).performClick();
        SingleChatActivityTest.await(chat::isFinishing);
        assertEquals("恭喜切群成功", ShadowToast.getTextOfLatestToast());

        long squareId = AppPreferences.getInstance(chat).getRemindGroupId();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SquareInfoActivity.openSquareInfoActivity(host, String.valueOf(squareId), "team" + squareId);
        SquareInfoActivity info = Robolectric.buildActivity(SquareInfoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView name = info.findViewById(R.id.tv_square_name);
        SingleChatActivityTest.await(() -> "西湖区广场".contentEquals(name.getText()));
        assertEquals("湖滨路", ((TextView) info.findViewById(R.id.tv_square_location)).getText().toString());
        assertEquals(info.getString(R.string.team_members_count, 1),
                ((TextView) info.findViewById(R.id.tv_square_member_num)).getText().toString());

        info.findViewById(R.id.rl_square_members).performClick();
        Intent members = shadowOf(info).getNextStartedActivity();
        assertEquals(TeamMembersActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("MEMBER", members.getStringExtra("myType"));
    }
}
