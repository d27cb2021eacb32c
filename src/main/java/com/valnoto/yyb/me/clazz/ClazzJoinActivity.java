/*
 * Lets a logged-in user apply to join a class. The screen opens either from inside the app with a
 * serialized ClazzInfoBean, or from a VIEW link carrying className and classNo query parameters.
 * On the link path it shows the spinner, hides the info block and asks the presenter for the
 * user's apply state, which showApplyState maps to the button's label and clickability. Tapping
 * the button opens a name dialog whose send calls updateApplyState, answered by onNoticeRemoved or
 * onError2. Back and up from a link return to the splash screen when it is not running.
 */
package com.valnoto.yyb.me.clazz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.LoginActivity;
import com.valnoto.yyb.base.SplashActivity;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.me.clazz.model.bean.ApplyStateBean;
import com.valnoto.yyb.me.clazz.model.bean.ClazzInfoBean;
import com.valnoto.yyb.me.clazz.presenter.ApplyStatePresenter;
import com.valnoto.yyb.me.clazz.view.ApplyStateView;
import com.valnoto.yyb.me.clazz.widget.InputDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

public class ClazzJoinActivity extends BaseActivity<ApplyStatePresenter> implements ApplyStateView {

    private Button joinButton;
    private ClazzInfoBean clazzInfo;
    private ApplyStatePresenter applyStatePresenter;
    private InputDialog joinDialog;
    private String applyState;
    private String action;
    private String clazzNo;
    private String clazzName;

    /**
     * The bean is stored under "clazzInfoBean" and read back in initData's non-link branch.
     */
    public static Intent createIntent(Context context, ClazzInfoBean clazzInfoBean) {
        Intent intent = new Intent(context, ClazzJoinActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("clazzInfoBean", clazzInfoBean);
        intent.putExtras(bundle);
        return intent;
    }

    private void backToSplash(){
        Intent intent=new Intent(this, SplashActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing splash instance in the
        // task before it is shown again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void showApplyState(ApplyStateBean applyStateBean) {
        hideLoading();
        applyState = applyStateBean.getApplyState();
        // States "0", "2" and "3" leave the button usable, with "2" and "3" also explaining the
        // earlier outcome in a dialog. States "1", "4" and "5" disable it and gray it out. Any
        // other code leaves the button unchanged.
        switch (applyState) {
            case "0":
                joinButton.setText("加入班级");
                joinButton.setClickable(true);
                break;
            case "1":
                joinButton.setText("审核中");
                joinButton.setClickable(false);
                joinButton.setBackgroundResource(R.color.gray4);
                break;
            case "2":
                joinButton.setText("加入班级");
                joinButton.setClickable(true);
                showRejectDialog(2);
                break;
            case "4":
                joinButton.setText("已有班级，不能加入");
                joinButton.setClickable(false);
                joinButton.setBackgroundResource(R.color.gray4);
                break;
            case "3":
                joinButton.setText("加入班级");
                joinButton.setClickable(true);
                showRejectDialog(3);
                break;
            case "5":
                joinButton.setText("已申请别的班级");
                joinButton.setClickable(false);
                joinButton.setBackgroundResource(R.color.gray4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError2(String error) {
        hideLoading();
        // Only this exact server text opens the deleted-class dialog, which closes the screen; any
        // other error shows as a message.
        if (error.equals("班级已删除")) showDeletedDialog();
        else showError(error);
    }

    public void showRejectDialog(int state) {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
        // State 2 produces the removed-or-left wording, and every other state produces the refused
        // wording.
        dialog.setTitle(state == 2 ? "被删除" : "申请被拒");
        dialog.setMessage(state == 2 ? "您已自己退出该班级或被该班级老师删除，请重新申请！" : "您所申请的班级没有通过审批,请重新申请！");
        dialog.setPositiveButton("确定", null);
        dialog.setCancelable(true);
        dialog.create().show();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_clazz_join;
    }

    @Override
    protected void initViews() {
        joinButton = getButton(R.id.bt_join_clazz);
        joinButton.setOnClickListener(this);
        getTextView(R.id.tv_toolbar_title).setText("班级群信息");
        applyStatePresenter = new ApplyStatePresenter(this);
    }

    @Override
    protected void initData() {
        // Without a uid the user is sent to login and this screen finishes, so nothing below runs.
        if (UserCache.getUid()==null){
            startActivity(new Intent(this,LoginActivity.class));
            finish();
        }else {
            Intent intent = getIntent();
            action = intent.getAction();
            if(Intent.ACTION_VIEW.equals(action)){
                showLoading();
                Uri uri = intent.getData();
                if (uri != null) {
                    try {
                        clazzName = uri.getQueryParameter("className");
                        // URLDecoder.decode throws on null, so it runs only when the link carries
                        // className. The name is decoded once here.
                        if (clazzName != null) clazzName= URLDecoder.decode(clazzName,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    clazzNo = uri.getQueryParameter("classNo");
                }
                // The apply state is fetched only on the link path. The in-app path sets the
                // button directly and leaves applyState null, so onClick always opens the name
                // dialog there.
                getLinearLayout(R.id.rl_clazz_info).setVisibility(View.GONE);
                applyStatePresenter.loadApplyState(clazzNo,UserCache.getUid());
            }else{
                clazzInfo = (ClazzInfoBean) getIntent().getSerializableExtra("clazzInfoBean");
                clazzNo=clazzInfo.getClazzNo();
                clazzName =clazzInfo.getClazzName();
                joinButton.setText("申请加入");
                joinButton.setClickable(true);
                getTextView(R.id.tv_clazz_info).setText(clazzInfo.getRemarks());
            }
            // Both paths end by showing the class number and name they collected.
            getTextView(R.id.tv_clazz_no).setText(clazzNo);
            getTextView(R.id.tv_clazz_name).setText(clazzName);
        }

    }

    @Override
    public void onBackPressed() {
        // Only link launches go back to splash, and only when SplashActivity's static flag says it
        // is not already running; otherwise back behaves normally.
        if(Intent.ACTION_VIEW.equals(action)){
            if (!SplashActivity.splashRunning) {
                backToSplash();
            }else super.onBackPressed();
        }else super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_join_clazz) {
            // A pending application ("1") shows a message instead of a new dialog. Every other
            // state, including null, opens the name dialog.
            if (applyState!=null && applyState.equals("1")){
                showError("取消审核");
            }else onApplySuccess();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar up arrow follows the same rule as onBackPressed and reports true when it
        // handled the tap itself.
        if (Intent.ACTION_VIEW.equals(action)){
            if (item.getItemId() == android.R.id.home) {
                if (!SplashActivity.splashRunning) {
                    backToSplash();
                    result=true;
                }else result=super.onOptionsItemSelected(item);
            }else result=super.onOptionsItemSelected(item);
        }else result=super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    protected void onStop() {
        // Finishing whenever the screen stops means it is never left in the back stack. Returning
        // to it requires a new launch, which fetches the state again.
        finish();
        super.onStop();
    }

    public void onApplySuccess() {
        // InputDialog is created in mode 0. A blank name after trimming shows an error and keeps
        // the dialog open without calling the presenter.
        joinDialog = new InputDialog(this, 0);
        joinDialog.setSendListener(new InputDialog.SendListener() {
            @Override
            public void onSend(View v) {
                String userName=joinDialog.getEditText().getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    showError("姓名不能为空！");
                    return;
                }
                showLoading();
                applyStatePresenter.updateApplyState(UserCache.getUid(),userName,clazzNo);
            }
        });
        joinDialog.show();
        // After 500 ms the Timer's own thread asks the dialog to take focus and show the keyboard.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                joinDialog.focusAndShowKeyboard();
            }
        }, 500);
    }

    @Override
    public void onNoticeRemoved() {
        hideLoading();
        // This callback answers updateApplyState, which only the dialog's send triggers, so
        // joinDialog has been set by then.
        joinDialog.getDialog().dismiss();
        joinButton.setClickable(false);
        joinButton.setText("审核中");
        joinButton.setBackgroundResource(R.color.gray4);
        // Result 3 signals the opener. The "RECEIVER_REFRESH_LIST" broadcast lets any registered
        // receiver reload its list.
        setResult(3);
        showError("申请成功！");
        Intent intent = new Intent();
        intent.setAction("RECEIVER_REFRESH_LIST");
        sendBroadcast(intent);
    }

    public void showDeletedDialog() {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
        dialog.setTitle("班级被删除");
        dialog.setMessage("该班级已被删除！请加入其他班级！");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        // Confirming finishes the screen, but cancelling with back only closes the dialog and
        // leaves the screen open.
        dialog.setCancelable(true);
        dialog.create().show();
    }
}
