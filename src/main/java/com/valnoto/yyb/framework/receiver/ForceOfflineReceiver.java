package com.valnoto.yyb.framework.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.valnoto.yyb.App;
import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.LoginActivity;
import com.valnoto.yyb.framework.utils.ActivityCollector;

/**
 * 强制下线
 */

public class ForceOfflineReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // No cached user means there is no session to end, so the broadcast is ignored.
        if (UserCache.getUser() == null){
            return;
        }
        CommonUtils.logout(context);
        boolean overlays;
        // Overlay permission is a runtime grant only from API 23. Earlier versions treat it as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlays = Settings.canDrawOverlays(context);
        } else {
            overlays = true;
        }
        Context ctx = context;
        // Without overlay permission the dialog needs an activity window, so the top activity
        // supplies the context.
        if (!overlays){
            ctx = ActivityCollector.INSTANCE.peek();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage("您的账号在另一台设备上登录，请重新登录!");
        // Not cancelable, so the confirm button is the only way to leave the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCollector.INSTANCE.clear();
                CommonUtils.logout(App.getAppContext());
                Intent intent = new Intent(context, LoginActivity.class);
                // NEW_TASK is needed because the context may be the receiver's context rather than
                // an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        AlertDialog dialog = builder.create();
        // The system alert window type is set only when overlays are allowed. Setting it without
        // the permission makes show() fail.
        if (overlays){
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }
}
