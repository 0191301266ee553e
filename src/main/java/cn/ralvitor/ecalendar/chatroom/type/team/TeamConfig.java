/*
 * Holds mutable defaults for a team: a Chinese name, title and welcome text, VerifyTypeEnum.Free,
 * the Advanced team type and cancelled all-mute. Each instance also gets its own empty member uid
 * list.
 */
package cn.ralvitor.ecalendar.chatroom.type.team;

import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class TeamConfig {
    public String defaultName = "星河资讯王者群";
    public String defaultTitle = "王者荣耀星河资讯小分队";
    public VerifyTypeEnum verifyType = VerifyTypeEnum.Free;
    public TeamTypeEnum teamType = TeamTypeEnum.Advanced;
    public TeamAllMuteModeEnum muteMode = TeamAllMuteModeEnum.Cancel;
    public String welcomeMessage = "欢迎来到王者荣耀";
    public List<String> memberUids = new ArrayList<>();

}
