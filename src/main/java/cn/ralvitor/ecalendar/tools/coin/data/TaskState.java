package cn.ralvitor.ecalendar.tools.coin.data;

import cn.ralvitor.ecalendar.bean.gson.NewComerReadTaskBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiAidShareDialogBean;

/**
 * 任务状态
 */
public class TaskState {
    /**
     * Fixed request code; it must stay distinct from the other request codes used by the same
     * screen.
     */
    public static final int REQUEST_CODE = 8403;
    //金币
    public int coin = 0;
    //金币数量
    public int goldCoin = 0;
    //阅读数量
    public int amount = 0;
    //任务完成状态
    public boolean finished = false;
    //任务进度，1/3
    public int progress = 0;
    //提示信息
    public String message = "";
    //详细文案
    public String description;
    //提示文案
    public String tip;
    //按钮文案
    public String buttonText;
    //是否开启提示
    public int index = 0;
    //奖励文案
    public String award;
    //任务名称
    public String taskName;
    //标题
    public String title;
    //子标题
    public String subtitle;
    //图片
    public String imageUrl;
    //跳转地址
    public String targetUrl;
    //签到需要的时间
    public long timestamp;
    //任务等级
    public int level;
    //阅读任务状态
    public int status;
    //读取视频情况
    public int count;
    //是否可见
    public boolean visible = true;
    //新人任务内容
    public NewComerReadTaskBean newComerTask;
    //邀请分享dialog,用于新人任务
    public PoiAidShareDialogBean shareDialog;
}
