/*
 * Receives the result of an advertising-ID lookup started by GinsightDataManager and stores a
 * non-empty ID in the SDK preferences and then in the in-memory runtime info.
 */
package com.getui.gis.sdk.core;

import android.text.TextUtils;

import com.getui.gis.sdk.util.AdIdInfo;
import com.getui.gis.sdk.util.AdIdListener;
import com.getui.gis.sdk.util.LogUtil;

class ConfigUpdateListener implements AdIdListener {

  final GinsightDataManager dataManager;
  
  ConfigUpdateListener(GinsightDataManager dataManager){
    this.dataManager = dataManager;
  }

  @Override
  public void onFailure() {

  }

  /**
   * 保存获取到的广告ID
   */
  @Override
  public void onSuccess(AdIdInfo adid) {
    
    try {
      String adId = adid.getId();
      if(TextUtils.isEmpty(adId)){
        return;
      }
      // The runtime info is updated only when the preference write reports success, so memory
      // never holds an ID the preferences lack.
      if(dataManager.prefStore.setAdvertisingId(adId)){
        dataManager.runtimeInfo.setAdvertisingId(adid.getId());
      }
    } catch (Throwable e) {
      LogUtil.logException(e);
    }
  }

}
