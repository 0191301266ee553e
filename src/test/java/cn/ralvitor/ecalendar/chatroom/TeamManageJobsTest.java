package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;

/** The owner's screens of a local group: its notice, its settings (name, intro, recommending) and its invite card. */
@RunWith(RobolectricTestRunner.class)
public class TeamManageJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The server stand-in's answer to a GET (the "data" object). */
    static JsonObject serverData(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("https://task.example" + pathAndQuery).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** A local group that the user owns, made on the server as its create screen makes one; its id. */
    static String localGroup(String uid, String name) throws Exception {
        return serverData("/api/coin/auth/local/group/create?uid=" + uid + "&label_ids=1&name="
                + URLEncoder.encode(name, "UTF-8")).get("group_id").getAsString();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        SingleChatActivityTest.await(condition);
    }

    private static JsonObject settings(String uid, String groupId) throws Exception {
        return serverData("/task/api/coin/auth/local/group/setting/page?uid=" + uid + "&group_id=" + groupId);
    }

    @Test
    public void theOwnerPublishesANoticeThatTheGroupHomeShows() throws Exception {
        TeamCreateActivityTest.loginAs("880601");
        String groupId = localGroup("880601", "Tea lovers");
        EditGroupNoticeActivity activity = Robolectric.buildActivity(EditGroupNoticeActivity.class, new Intent()
                .putExtra("groupId", groupId).putExtra("notice", "")).setup().get();
        ((EditText) activity.findViewById(R.id.et_input_content)).setText("Meet on Sunday at ten");
        activity.findViewById(R.id.btn_ok).performClick();
        await(activity::isFinishing);
        JsonObject home = serverData("/task/api/coin/auth/group/management/home?uid=880601&group_id=" + groupId);
        assertEquals("Meet on Sunday at ten", home.getAsJsonObject("group_notice").get("notice_text").getAsString());
    }

    @Test
    public void theOwnerRenamesTheGroupAndEditsItsIntro() throws Exception {
        TeamCreateActivityTest.loginAs("880611");
        String groupId = localGroup("880611", "Old name");
        TeamSettingsActivity settings = Robolectric.buildActivity(TeamSettingsActivity.class,
                new Intent().putExtra("groupId", groupId)).setup().get();
        TextView name = settings.findViewById(R.id.tv_team_name);
        await(() -> "Old name".contentEquals(name.getText()));

        name.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("Tea garden");
        dialog.findViewById(R.id.btn_ok).performClick();
        await(() -> "Tea garden".contentEquals(name.getText()));

        settings.findViewById(R.id.tv_team_intro).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(EditTeamIntroActivity.class.getName(), edit.getComponent().getClassName());
        EditTeamIntroActivity intro = Robolectric.buildActivity(EditTeamIntroActivity.class, edit).setup().get();
        ((EditText) intro.findViewById(R.id.et_input_content)).setText("We taste green teas");
        intro.findViewById(R.id.btn_ok).performClick();
        assertTrue(intro.isFinishing());
        shadowOf(settings).receiveResult(edit, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        TextView introView = settings.findViewById(R.id.tv_team_intro);
        await(() -> "We taste green teas".contentEquals(introView.getText()));

        JsonObject stored = settings("880611", groupId);
        assertEquals("Tea garden", stored.get("name").getAsString());
        assertEquals("We taste green teas", stored.get("intro").getAsString());
    }

    @Test
    public void theOwnerStopsTheGroupBeingRecommended() throws Exception {
        TeamCreateActivityTest.loginAs("880621");
        String groupId = localGroup("880621", "Quiet readers");
        TeamSettingsActivity settings = Robolectric.buildActivity(TeamSettingsActivity.class,
                new Intent().putExtra("groupId", groupId)).setup().get();
        TextView name = settings.findViewById(R.id.tv_team_name);
        await(() -> "Quiet readers".contentEquals(name.getText()));
        StartTest.assertOnScreen(settings, settings.findViewById(R.id.ll_recommend_team), settings.findViewById(R.id.cb_recommend));
        settings.findViewById(R.id.ll_recommend_team).performClick();
        await(() -> {
            try {
                return !settings("880621", groupId).get("recommend").getAsBoolean();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // A rename on the screen opened again keeps the group out of the recommendations.
        TeamSettingsActivity again = Robolectric.buildActivity(TeamSettingsActivity.class,
                new Intent().putExtra("groupId", groupId)).setup().get();
        TextView renamed = again.findViewById(R.id.tv_team_name);
        await(() -> "Quiet readers".contentEquals(renamed.getText()));
        renamed.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("Calm readers");
        dialog.findViewById(R.id.btn_ok).performClick();
        await(() -> "Calm readers".contentEquals(renamed.getText()));
        assertFalse(settings("880621", groupId).get("recommend").getAsBoolean());
    }

    @Test
    public void aMembersInviteCardShowsTheGroupsNameIdAndQrCode() throws Exception {
        TeamCreateActivityTest.loginAs("880631");
        String groupId = localGroup("880631", "Kite flyers");
        Activity card = Robolectric.buildActivity(ScanJoinTeamActivity.class,
                new Intent().putExtra("groupId", groupId)).setup().get();
        TextView name = card.findViewById(R.id.tv_name);
        await(() -> "Kite flyers".contentEquals(name.getText()));
        assertEquals("群号：" + groupId, ((TextView) card.findViewById(R.id.tv_id)).getText().toString());
        assertNotNull(((ImageView) card.findViewById(R.id.iv_qr)).getDrawable());
        // A card that can't load (no such group) shows its refresh control, with a size, to try again.
        Activity missing = Robolectric.buildActivity(ScanJoinTeamActivity.class,
                new Intent().putExtra("groupId", "9999999")).setup().get();
        View refresh = missing.findViewById(R.id.iv_qr_refresh);
        await(() -> refresh.getVisibility() == View.VISIBLE);
        assertFalse(StartTest.shownAt(missing, refresh).isEmpty());
    }
}
