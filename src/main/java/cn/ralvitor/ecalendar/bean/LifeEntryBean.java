package cn.ralvitor.ecalendar.bean;

import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;

/**
 * Holds a plain name, icon and url entry, or carries an ad or post item.
 */
public class LifeEntryBean {
    public int type = 0;
    public String name = "";
    public String iconUrl = "";
    public String url = "";

    public AdData lifeCategory = null;
    public LifePost lifeItem = null;

    /** A post of the follow feed that carries an ad: its id, callback data and ad SDK types. */
    public int id = 0;
    public String callbackData = "";
    public String sdkType = "";
    public String otherSdkTypes = "";
    public LifePost lifePost = null;
}
