package cn.ralvitor.ecalendar.bean.gson;

/**
 * Push payload with short field names; fs has no initializer, so it is 0 (SEX_FEMALE), not
 * SEX_UNKNOWN, when absent.
 */
public class NimPushBean {

    /**
     * 默认
     */
    public static final int SEX_UNKNOWN = -1;
    /**
     * 女
     */
    public static final int SEX_FEMALE = 0;
    /**
     * 男
     */
    public static final int SEX_MALE = 1;


    /**
     * 强制推送,强制推送时有用
     */
    public boolean isCanceled = false;


    /**
     * 发送人名字
     */
    public String nat;

    /**
     * 发送人性别，取值见 SEX_* 常量
     */
    public int fs ;

    /**
     * 发送时间
     */
    public long fu ;

    /**
     * 昵称
     */
    public String fn ;

    /**
     * 内容
     */
    public String fa ;

    /**
     * 发送人 ID
     */
    public String fnai ;

    /**
     * 云信通讯 ID
     */
    public String nai ;

    /**
     * 客户端透传消息 公司标签
     */
    public String fd;

    /**
     * json格式的透传信息,含表情标签等
     */
    public String msg = "";

    /**
     * 心跳
     */
    public String starAmount;

    /**
     * 心跳
     */
    public String starTips;

    /**
     * 是否为志愿者消息，主要用于红点
     * 0=普通消息，1=志愿者消息
     */
    public int fv = 0;

    /**
     * Only fv == 1 marks a volunteer message; 0 and any other value do not.
     */
    public boolean isVolunteer(){
        return fv==1;
    }

}
