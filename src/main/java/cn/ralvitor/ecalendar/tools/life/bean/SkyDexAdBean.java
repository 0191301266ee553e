/*
 * Adapts a SkyDexFeedNetworkResponse to AdData by mapping each getter to a method of the response,
 * and reports under the SDK name "baidu". Show and click first send the base analytics event and
 * then hand the same view to the response. Video status comes from the response's material type,
 * and the click URL is always empty.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import android.text.TextUtils;
import android.view.View;

import cn.tech.weili.kankan.SkyDexFeedNetworkResponse;

import java.util.List;

public class SkyDexAdBean extends AdData {
    private SkyDexFeedNetworkResponse response;

    public SkyDexAdBean(SkyDexFeedNetworkResponse response) {
        this.response = response;
    }

    @Override
    public String getTitle() {
        return response.a();
    }

    @Override
    public String getDesc() {
        return response.b();
    }

    @Override
    public String getIconUrl() {
        return response.c();
    }

    @Override
    public String getImgUrl() {
        String imgUrl = response.d();
        // Same fallback as the other sources: with no single image URL, the first entry of
        // getImgList is used.
        if (TextUtils.isEmpty(imgUrl) && getImgList() != null && getImgList().size() > 0) {
            imgUrl = getImgList().get(0);
        }
        return imgUrl;
    }

    @Override
    public List<String> getImgList() {
        return response.m();
    }

    @Override
    public boolean isApp() {
        return response.j();
    }

    @Override
    public void reportShow(View convertView) {
        super.reportShow(convertView);
        response.a(convertView);
    }

    @Override
    public void reportClick(View convertView) {
        super.reportClick(convertView);
        response.b(convertView);
    }

    @Override
    public boolean isVideo() {
        return response.s() == SkyDexFeedNetworkResponse.MaterialType.VIDEO;
    }

    @Override
    public String getVideoUrl() {
        return response.o();
    }

    @Override
    public int getVideoDuration() {
        return response.p();
    }

    @Override
    public String getThirdSdk() {
        return "baidu";
    }

    @Override
    public String getClickUrl() {
        return "";
    }
}
