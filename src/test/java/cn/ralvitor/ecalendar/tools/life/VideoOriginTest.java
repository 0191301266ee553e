package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoOriginTest {

    @Test
    public void feedSourceNamesMapToTheirOriginIgnoringCase() {
        assertEquals(VideoOrigin.LI_VIDEO.code, VideoOrigin.parseCode("LiVideo"));
        assertEquals(VideoOrigin.HT_VIDEO.code, VideoOrigin.parseCode("htvideo"));
        assertEquals(VideoOrigin.MG_VIDEO.code, VideoOrigin.parseCode("MGTVVIDEO"));
        assertEquals(VideoOrigin.UN_KNOW.code, VideoOrigin.parseCode("youku"));
        assertEquals(VideoOrigin.UN_KNOW.code, VideoOrigin.parseCode(""));
    }
}
