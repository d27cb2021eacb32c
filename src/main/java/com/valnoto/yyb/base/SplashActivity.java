/*
 * Launch screen that starts AlarmService, records whether it was opened from an alarm or a push,
 * and hides the navigation bar. After 500 ms it routes to the guide, main or login screen.
 * delayHandler picks the route from the stored run count and login flag. navigateToMain is the
 * LoginView callback for the LoginPresenter and carries the same alarm and push extras to
 * MainActivity.
 */
package com.valnoto.yyb.base;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.valnoto.yyb.App;
import com.valnoto.yyb.R;
import com.valnoto.yyb.base.loginModel.LoginPresenter;
import com.valnoto.yyb.base.loginModel.LoginView;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.service.AlarmService;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.main.MainActivity;

public class SplashActivity extends BaseActivity<LoginPresenter> implements LoginView {

    public static boolean splashRunning = false;

    private boolean fromAlarm = false;
    private String pushContent;

    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A run count of 0 opens GuideActivity whatever the login flag says. A count of 3 with
            // IS_LOGIN true opens MainActivity with the alarm and push extras, and otherwise
            // LoginActivity opens.
            int runCount = CommonUtils.getInt2(SplashActivity.this, "RUN_COUNT", 0);

            Intent intent = new Intent();
            if (runCount == 0) {
                intent.setClass(SplashActivity.this, GuideActivity.class);
            } else if (CommonUtils.getBooleanOrFalse(SplashActivity.this, "IS_LOGIN")) {
                intent.setClass(SplashActivity.this, MainActivity.class);
                intent.putExtra("isAlarm", fromAlarm);
                intent.putExtra("push_content", pushContent);
            } else {
                intent.setClass(SplashActivity.this, LoginActivity.class);
            }
            startActivity(intent);
            finish();
        }
    };

    @Override
    public void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isAlarm", fromAlarm);
        intent.putExtra("push_content", pushContent);
        startActivity(intent);
        finish();
    }

    @Override
    public void showLoginFailed() {

    }

    @Override
    public void onError2(String error) {

    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        alarmServiceIntent = AlarmService.createIntent(App.getAppContext());
        startService(alarmServiceIntent);

        fromAlarm = (getIntent().getBooleanExtra("isAlarm", false));
        pushContent = getIntent().getStringExtra("push_content");

        //隐藏虚拟按键
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The immersive flag exists only from KitKat on, so older versions get the plain
        // hide-navigation flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }else {
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().setAttributes(params);

        presenter = new LoginPresenter(this,this);

    }

    public Intent alarmServiceIntent;

    @Override
    protected void initData() {
        // A static flag other code can read; it is set each time the delay starts.
        splashRunning = true;
        delayHandler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this activity re-arms the 500 ms timer, so routing runs again.
        initData();
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages keeps the handler from starting another screen after this one
        // is gone.
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
