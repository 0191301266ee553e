package cn.fenvilix.sdk;

public interface SysParams {
  String PEACOCK_DEX_UPDATE_URL = Utils.INTERNATION_VERSION?"https://pc.alpha.example/peacock/api/dexver?":"https://pc.beta.example/peacock/api/dexver?";
  String PEACOCK_DEX_UPDATE_GATE = Utils.INTERNATION_VERSION?"https://pc.alpha.example/peacock/api/gate?":"https://pc.beta.example/peacock/api/gate?";

  public interface UpdateDex {

    String appid = "appid";
    String channel = "channel";
    String dex = "dex";
    String pkg ="pkg";
    String pkgValue = "jallalor.peacock.sdk";
  }

}
