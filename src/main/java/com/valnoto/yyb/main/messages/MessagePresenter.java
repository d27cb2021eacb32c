/*
 * Collects the app version, device model and OS release, asks MessageModel for a message for the
 * cached user, and forwards any item received to the MessageListener given in the constructor. The
 * info and error callbacks do nothing.
 */
package com.valnoto.yyb.main.messages;

import android.content.Context;
import android.os.Build;

import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.message.MessageItem;

public class MessagePresenter extends ValueHolder<MessageModel, MessageListener> {

  private Context context;

  public MessagePresenter(Context context, MessageListener second) {
    this.context = context;
    // first becomes the MessageModel and second the view listener; loadMessage and the callback
    // below use them.
    setValues(new MessageModel(), second);
  }

  public void loadMessage() {
    String version = CommonUtils.getVersionName(context);
    String model = Build.MODEL;
    String system = Build.VERSION.RELEASE;
    // The platform is always sent as "android".
    first.requestMessage(UserCache.getUid(), version, model, "android", system, messageCallback);
  }

  /**
   * A field initializer, so it is already set when loadMessage passes it to the model.
   */
  public MessageModel.MessageResultListener messageCallback = new MessageModel.MessageResultListener() {
    @Override
    public void onMessage(MessageItem messageItem) {
      second.onMessage(messageItem);
    }

    @Override
    public void onInfo(String info) {

    }

    @Override
    public void onError(String msg) {

    }
  };
}
