/*
 * Receives the push SDK's broadcasts and dispatches on the intent action, after logging every
 * broadcast with its extras flattened by buildExtrasString. Custom messages are passed to
 * processMessage, and a tapped notification opens a screen that shows its alert text.
 * Registration, notification arrival, rich-push callbacks and connection changes are only logged.
 * The tap route depends on shared Bootstrap state: once initialised, the text goes straight to
 * JpushMessageShowActivity, otherwise it goes to SplashActivity under the "push_content" extra.
 */
package com.valnoto.yyb.framework.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.valnoto.yyb.base.SplashActivity;
import com.valnoto.yyb.framework.utils.Bootstrap;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JpushReceiver extends BroadcastReceiver {
	
	

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("JPush", "[JpushReceiver] onReceive - " + intent.getAction() + ", extras: " + buildExtrasString(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d("JPush", "[JpushReceiver] 接收Registration Id : " + regId);
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d("JPush", "[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
			processMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d("JPush", "[JpushReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d("JPush", "[JpushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d("JPush", "[JpushReceiver] 用户点击打开了通知");
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			// Before initialisation, the alert text is handed to SplashActivity instead of the
			// message screen.
			if(Bootstrap.getInstance().isInitialized()){
				Intent targetIntent = JpushMessageShowActivity.newIntent(context, content);
				// A receiver's Context is not an Activity, so Android requires
				// FLAG_ACTIVITY_NEW_TASK to start an activity from here, and the splash branch
				// sets it for the same reason.
				targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(targetIntent);
			}else{
				Intent targetIntent = new Intent(context, SplashActivity.class);
				targetIntent.putExtra("push_content", content);
				targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(targetIntent);
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d("JPush", "[JpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w("JPush", "[JpushReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d("JPush", "[JpushReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	private void processMessage(Context context, Bundle bundle){
	}

	// 将所有的 intent extra 数据拼成字符串
	private static String buildExtrasString(Bundle bundle) {
		// Builds one "\nkey:..., value:..." line per extra and reads each key with its own type:
		// the notification ID as an int, the connection flag as a boolean, and every other key as
		// a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty JSON extra is logged and adds no line.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i("JPush", "This message has no Extra data");
					continue;
				}
				
				// Each top-level JSON field becomes its own line; for example {"a":"1","b":"2"}
				// yields "[a - 1]" and "[b - 2]" lines, both tagged with the extra's key.
				// Malformed JSON is logged and adds nothing.
				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();
					
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e("JPush", "Get message extra JSON error!");
				}
			
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
