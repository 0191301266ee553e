// Stand-in for the kankan (SkyDex) feed ad SDK cn.tech.weili.kankan.SkyDexFeedNetworkResponse, under the SDK's shrunk
// member names: a() title, b() description, c() icon, d() image, m() images, j() is an app, o() video URL,
// p() video duration, s() material type, a(View) shown, b(View) clicked. The stand-in loads none.
package cn.tech.weili.kankan;

import android.view.View;

import java.util.List;

public interface SkyDexFeedNetworkResponse {
    enum MaterialType { NORMAL, VIDEO, HTML }

    String a();

    String b();

    String c();

    String d();

    List<String> m();

    boolean j();

    String o();

    int p();

    MaterialType s();

    void a(View view);

    void b(View view);
}
