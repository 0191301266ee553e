/*
 * Message bean that wraps one InitRobotWrapper.InitRobotBean, set in the constructor or through
 * setBean.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class RobotTipsBean extends ACusMsgBean {

    private InitRobotWrapper.InitRobotBean bean;

    public InitRobotWrapper.InitRobotBean getBean() {
        return bean;
    }

    public void setBean(InitRobotWrapper.InitRobotBean bean) {
        this.bean = bean;
    }

    public RobotTipsBean(InitRobotWrapper.InitRobotBean bean) {
        this.bean = bean;
    }

    /**
     * Every instance returns 27, unlike the 6 and 7 returned by UnReadMsgBean and
     * SendMaxValueTipsBean.
     */
    @Override
    public int getType() {
        return 27;
    }
}
