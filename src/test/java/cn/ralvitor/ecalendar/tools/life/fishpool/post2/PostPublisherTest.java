package cn.ralvitor.ecalendar.tools.life.fishpool.post2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.bean.gson.CommunityFeedContentBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedResultBean;
import cn.ralvitor.ecalendar.bean.net.PublishPostRespBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

/** The publishing job: a text post that a user publishes is in the find feed afterwards. */
@RunWith(RobolectricTestRunner.class)
public class PostPublisherTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    @Test
    public void aPublishedPostIsInTheFindFeed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Logged in as the app keeps a login: in the settings cache and the user preferences.
        AccountManagerTest.loginAs("801");
        AtomicReference<PublishPostRespBean> published = new AtomicReference<>();
        PostPublisher publisher = new PostPublisher(context, new NetRequestHelper.NetCallback<PublishPostRespBean>() {
            @Override
            public void onSuccess(PublishPostRespBean response) {
                published.set(response);
            }
        });
        PostPublisher.PostParams params = new PostPublisher.PostParams();
        params.content = "The lake froze over tonight";
        params.images = new ArrayList<>();

        publisher.publishParams(params);

        PublishPostRespBean reply = await(published);
        assertNotNull(reply);
        assertEquals(1000, reply.status);
        AtomicReference<CommunityFeedResultBean> feed = new AtomicReference<>();
        FeedApi.loadFeeds(context, 1, new NetRequestHelper.NetCallback<CommunityFeedResultBean>() {
            @Override
            public void onSuccess(CommunityFeedResultBean response) {
                feed.set(response);
            }
        });
        boolean found = false;
        for (CommunityFeedContentBean post : await(feed).data.content) {
            found |= reply.data.tid.equals(post.item.post_id)
                    && "The lake froze over tonight".equals(post.item.base.content);
        }
        assertTrue(found);
    }
}
