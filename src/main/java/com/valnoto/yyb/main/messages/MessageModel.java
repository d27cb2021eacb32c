/*
 * Sends the user id, app version, device model, platform and OS release to the server, and when
 * the response extras hold a message entry, parses it into a MessageItem and passes it to the
 * listener. Responses without that entry, or whose entry parses to null, produce no onMessage
 * call.
 */
package com.valnoto.yyb.main.messages;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.message.MessageItem;

public class MessageModel extends CallbackFactory {
  public interface MessageResultListener extends MessageCallback {
    void onMessage(MessageItem messageItem);
  }

  public void requestMessage(String uid,
                             String version,
                             String model,
                             String platform,
                             String system,
                             MessageResultListener listener) {
    DataCallback dataCallback = new DataCallback() {
      @Override
      public void onModelReceived(BaseCallModel data) {

      }

      @Override
      public void onDataReceived(JSONObject datas, JSONObject extras) {
        if (extras != null && extras.get("message") != null) {
          // The entry is read as JSON text and mapped onto MessageItem.
          MessageItem data = JSON.parseObject(extras.getString("message"), MessageItem.class);
          if (data != null) {
            listener.onMessage(data);
          }
        }
      }
    };
    //调用接口
    RetrofitManager.getInstance().getApiService().addActivityInfo(uid, version, model, platform, system)
            .enqueue(createCallback(true, listener, dataCallback));
  }
}
