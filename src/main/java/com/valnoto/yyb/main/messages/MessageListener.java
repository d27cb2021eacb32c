/*
 * Callback for a view that receives a server message item.
 */
package com.valnoto.yyb.main.messages;

import com.valnoto.yyb.framework.base.UiCallback;
import com.valnoto.yyb.message.MessageItem;

public interface MessageListener extends UiCallback {
  void onMessage(MessageItem messageItem);
}
