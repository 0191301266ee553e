/*
 * Handles a push tap whose payload arrives as a JSON string in the parm1 extra. It reports an ack
 * event, copies the fields of the inner C object into intent extras under
 * PushNotificationHandler's keys, and hands that intent to
 * PushNotificationHandler.handlePushClick. It then finishes without showing anything itself.
 */
package cn.ralvitor.ecalendar.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.LoadingActivity;
import cn.ralvitor.ecalendar.SplashView;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.device.RomUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPushActivity  extends EFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing or empty payload, or one without a C object, does nothing except finish.
            String payload = getIntent().getStringExtra("parm1");
            if(!TextUtils.isEmpty(payload)){

                try {
                    JSONObject json = new JSONObject(payload);
                    JSONObject jsonObject = json.optJSONObject("C");
                    if(jsonObject != null){
                        //可以从这个类中取到下发信息里的内容自定义处理逻辑
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("msg_id", jsonObject.optString("e", ""));
                        jsonData.put("c_m", jsonObject.optString("c_m", ""));
                        // Manufacturers other than the five listed leave push_channel out of the
                        // ack event.
                        switch (RomUtils.getManufacturer()){
                            case "XIAOMI":
                                jsonData.put("push_channel", "xiaomi");
                                break;
                            case "OPPO":
                                jsonData.put("push_channel", "oppo");
                                break;
                            case "VIVO":
                                jsonData.put("push_channel", "vivo");
                                break;
                            case "HUAWEI":
                                jsonData.put("push_channel", "huawei");
                                break;
                            case "MEIZU":
                                jsonData.put("push_channel", "meizu");
                                break;
                        }
                        EventReporter.report("push-message-ack",jsonData,1);

                        // Keys of C: a is the jump type (0 when absent), b the jump data, e the
                        // message id, c_m the content, g the back type and h the tag. An absent g
                        // or h gives -1.
                        int firstJumpType = jsonObject.optInt("a");
                        String jumpData = jsonObject.optString("b", "");
                        String contentMsg = jsonObject.optString("c_m", "");
                        String msgId = jsonObject.optString("e", "");

                        int back = jsonObject.optInt("g", -1);

                        int pushTag = jsonObject.optInt("h", -1);
                        String imgUrl = jsonObject.optString("img");

                        // The intent targets LoadingActivity, but handlePushClick only reads its
                        // extras and starts its own target. The e value is stored under msg_id,
                        // not messageid, so the handler's messageid is empty and no ad_item_id is
                        // added.
                        Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
                        intent.putExtra(SplashView.START_ACTIVITY_EXTRA, 6);
                        intent.putExtra(PushNotificationHandler.firstJumpTypeKey, firstJumpType);
                        intent.putExtra(PushNotificationHandler.backJumpTypeKey, back);
                        intent.putExtra(PushNotificationHandler.jumpDataKey, jumpData);
                        intent.putExtra(PushNotificationHandler.contentMsgKey, contentMsg);
                        intent.putExtra(PushNotificationHandler.msgIdKey, msgId);
                        intent.putExtra(PushNotificationHandler.pushTagKey, pushTag);
                        intent.putExtra(LoadingActivity.FROM_CLASS_NAME, PushHelper.class.getName());
                        intent.setAction("push_" + System.currentTimeMillis());
                        PushNotificationHandler.handlePushClick(this, intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path reaches this call, so the activity never stays open.
        finish();
    }

}
