package cn.ralvitor.ecalendar.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.bean.RecordVideoResult;
import cn.ralvitor.ecalendar.bean.gson.PublishInfoBean;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import appserver.PublishingEndpoints;

import com.google.gson.JsonObject;

/** In native graphics, as the app starts: the photo is decoded there as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishNewsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aPhotoWithItsTextIsUploadedAndPublished() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("9304");
        File photo = new File(app.getCacheDir(), "taken.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As the camera screen hands a confirmed photo on.
        RecordVideoResult taken = new RecordVideoResult();
        taken.type = 2;
        taken.imagePath = photo.getAbsolutePath();
        Intent start = new Intent(app, PublishNewsActivity.class).putExtra(PublishNewsActivity.EXTRA_RECORD_RESULT, taken);
        PublishNewsActivity activity = Robolectric.buildActivity(PublishNewsActivity.class, start).setup().get();

        // The topic chosen by default, the first, reads in white on a chip filled with the theme colour.
        ViewGroup topics = activity.findViewById(R.id.flow_topic_layout);
        BrokeNewsStatisticsActivityTest.waitFor(() -> topics.getChildCount() > 0);
        TextView chosen = (TextView) topics.getChildAt(0);
        Bitmap chip = Bitmap.createBitmap(chosen.getWidth(), chosen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(chip);
        canvas.drawColor(Color.WHITE);
        chosen.getBackground().setBounds(0, 0, chip.getWidth(), chip.getHeight());
        chosen.getBackground().draw(canvas);
        int fill = chip.getPixel(chip.getWidth() / 2, chip.getHeight() / 2);
        assertTrue(chosen.getText() + " on " + Integer.toHexString(fill),
                Math.abs(Color.luminance(fill) - Color.luminance(chosen.getCurrentTextColor())) > 0.3f);

        // 发布 starts grey and off on the empty post, and turns on once the text is written.
        TextView publish = activity.findViewById(R.id.btn_ok);
        assertTrue(!publish.isEnabled() && publish.getCurrentTextColor() == app.getResources().getColor(R.color.color_acacac));
        ((EditText) activity.findViewById(R.id.editText_content)).setText("桥下的樱花开了");
        assertTrue(publish.isEnabled());
        activity.findViewById(R.id.btn_ok).performClick();
        BrokeNewsStatisticsActivityTest.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject post = PublishingEndpoints.newsOf(9304).get(0);
        assertEquals("桥下的樱花开了", post.get("content").getAsString());
        JsonObject image = post.getAsJsonArray("images").get(0).getAsJsonObject();
        assertTrue(image.get("url").getAsString().startsWith("https://upload.example/img/"));
        assertEquals(40, image.get("width").getAsInt());
    }

    @Test
    public void aSecondFillOfTheGroupsKeepsTheRuleAndDropsWhatItHides() {
        AccountManagerTest.loginAs("9304");
        PublishNewsActivity activity = Robolectric.buildActivity(PublishNewsActivity.class).setup().get();
        PublishInfoBean.ForwardGroup group = new PublishInfoBean.ForwardGroup();
        group.type = "COMMUNICATE_GROUP";
        group.name = "爆料群";
        PublishInfoBean.Response data = new PublishInfoBean.Response();
        data.groups = Collections.singletonList(group);
        data.tags = Collections.singletonList(new PublishInfoBean.Tag());
        PublishOptionsView options = new PublishOptionsView(activity);
        // As the groups come again on the reload after a login.
        options.fillData(data);
        options.fillData(data);

        ((ViewGroup) activity.findViewById(R.id.ll_publish_list)).getChildAt(0).performClick();
        assertEquals("请至少选择一个爆料群", ShadowToast.getTextOfLatestToast());
        assertEquals(1, options.collectSelection().groups.size());

        // Filled again with neither, as for an account that has none, nothing hidden is sent.
        options.fillData(new PublishInfoBean.Response());
        assertTrue(options.collectSelection().groups.isEmpty() && options.collectSelection().tags.isEmpty());
    }
}
