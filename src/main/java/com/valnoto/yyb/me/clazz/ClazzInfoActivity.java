/*
 * Shows one class's details and notice, and routes to the screens that edit them, list members,
 * open homework, share an invitation, or leave or dissolve the class. initData reads the class
 * number and id from the intent and asks the presenter for the info (by number) and the notice (by
 * id). Users whose type is 2 keep the layout's labels; any other type gets different labels and
 * the new-homework badge. Child screens start for result with request codes 0 (name or remarks), 1
 * (notice) and 2 (members), and onActivityResult reloads the matching data.
 */
package com.valnoto.yyb.me.clazz;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.homework.HomeworkActivity;
import com.valnoto.yyb.book.homework.HomeworkListActivity;
import com.valnoto.yyb.book.homework.student.StudentHomeworkListActivity;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.model.User;
import com.valnoto.yyb.me.clazz.model.bean.ClazzInfoBean;
import com.valnoto.yyb.me.clazz.model.bean.ClazzNoticeBean;
import com.valnoto.yyb.me.clazz.presenter.ClazzInfoPresenter;
import com.valnoto.yyb.me.clazz.view.ClazzInfoView;
import com.valnoto.yyb.me.clazz.widget.ClazzShareDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ClazzInfoActivity extends BaseActivity implements ClazzInfoView {

    private static final String TAG = ClazzInfoActivity.class.getSimpleName();
    private TextView titleView;
    private TextView studentCountView, noticeView, clazzNoView, clazzNameView, clazzInfoView, assignHomeworkButton;
    private Button dissolveButton, invitationButton;
    private ClazzInfoPresenter clazzInfoPresenter;
    private Integer clazzType;
    /**
     * This default text stays when the server returns no notice, and it is also what the notice
     * screen receives.
     */
    private String notice="暂无班级公告";
    private User user;
    ClazzShareDialog shareDialog;
    private String clazzNo;
    private int studentCount;
    private ImageView newIcon;
    private String remarks;
    private String clazzId;
    private String clazzName;
    private TextView shareTipView;

    /**
     * The extra keys here must match the ones initData reads.
     */
    public static Intent createIntent(Context context, boolean hasNewHomework, String clazzNo, String clazzId) {
        Intent intent = new Intent(context, ClazzInfoActivity.class);
        intent.putExtra("clazzNo", clazzNo);
        intent.putExtra("clazzId", clazzId);
        intent.putExtra("hasNewHomework", hasNewHomework);

        return intent;
    }

    /**
     * The share link carries the class name and the user name URL-encoded twice. For example, "A
     * B" becomes "A+B" and then "A%2BB". The photo value is appended without encoding. When the
     * cached user has no name, the login name is used instead.
     */
    private void showShareDialog() {
        shareDialog = ClazzShareDialog.newInstance("一学英语宝",
                "英语宝班级群号:" + clazzNo + "。同学们快加入我的一学英语宝【" + clazzName + ",完成老师布置的作业",
                "http://www.join-share.example/join?className=" + urlEncode(urlEncode(clazzName)) + "&classNo=" + clazzNo + "&userName=" + urlEncode(urlEncode((UserCache.getUser().getName()==null?UserCache.getUser().getLoginName():UserCache.getUser().getName())))+"&userHeadImage="+UserCache.getUser().getPhoto(), "");
        shareDialog.setCopyListener(new ClazzShareDialog.CopyListener() {
            @Override
            public void onCopy() {
                // The copy action puts the invitation text on the clipboard and closes the share
                // dialog before confirming.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("simple text", "【邀请】同学们快加入我的一学英语宝【"+clazzName+"】群号："+clazzNo+",完成老师布置的作业"));
                shareDialog.dismiss();
                showError("复制成功！");
            }
        });
        shareDialog.show(getFragmentManager(), "shareDialog");
    }

    private void showDissolveDialog() {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
        // clazzType 2 selects the dissolve wording, and any other value selects the leave wording.
        dialog.setTitle(clazzType == 2 ? "解散班级" : "退出班级");
        dialog.setMessage("您确定要" + (clazzType == 2 ? "解散" : "退出") + "此班级吗？此操作不可恢复");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                showLoading();
                // Which callback answers depends on the call. removeNotice is answered by
                // onNoticeRemoved (leave), and modifyClazzInfo with the class number is answered
                // by onApplySuccess (dissolve). Either one hides the spinner shown above.
                if (clazzType != 2) {
                    clazzInfoPresenter.removeNotice(clazzId, UserCache.getUid());
                } else clazzInfoPresenter.modifyClazzInfo(clazzNo, UserCache.getUid());
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.setCancelable(true);
        dialog.create().show();
    }

    @Override
    public void showClazzInfo(final ClazzInfoBean student) {
        // The name and remarks are cached in fields because the edit screens opened from onClick
        // take them from these fields.
        studentCount = student.getStudentCount();
        studentCountView.setText("" + studentCount);
        clazzName = student.getClazzName();
        clazzNameView.setText(clazzName);
        remarks = student.getRemarks();
        // The class number shown comes from the intent, not from the loaded bean.
        clazzNoView.setText(clazzNo);
        titleView.setText(clazzName);
        clazzInfoView.setText(remarks);
        // Hides the spinner that initViews started.
        hideLoading();
    }

    @Override
    public void showClazzNotice(ClazzNoticeBean notice) {
        // A null notice keeps the current text, which is the default until a notice has loaded.
        if (notice != null) this.notice = notice.getContent();
        noticeView.setText(this.notice);
    }

    @Override
    public void onError2(String error) {
        hideLoading();
        showError(error);
    }
    /**
     * Round-trips the content through UTF-8 bytes and then URL-encodes it as UTF-8. If the
     * encoding is unsupported, it returns an empty string. A null argument is appended as the text
     * "null" and encoded as such.
     */
    public  String urlEncode(String content) {
        StringBuffer urlOk = new StringBuffer();
        urlOk.append(content);
        String returnStr = "";
        try {
            returnStr = URLEncoder.encode(new String(urlOk.toString().getBytes("UTF-8")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return returnStr;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_clazz_info;
    }

    @Override
    protected void initViews() {

        titleView = getTextView(R.id.tv_toolbar_title);
        studentCountView = getTextView(R.id.tv_people_no);
        clazzNoView = getTextView(R.id.tv_clazz_no);
        noticeView = getTextView(R.id.tv_notice);
        clazzNameView = getTextView(R.id.tv_clazz_name);
        clazzInfoView = getTextView(R.id.tv_clazz_info);
        // The spinner is hidden in showClazzInfo or onError2.
        showLoading();
        assignHomeworkButton = getTextView(R.id.bt_assign_homework);
        // The activity itself listens to each of these views, and onClick dispatches by view id.
        assignHomeworkButton.setOnClickListener(this);
        invitationButton = getButton(R.id.bt_invitation);
        invitationButton.setOnClickListener(this);
        dissolveButton = getButton(R.id.bt_dissolve_clazz);
        dissolveButton.setOnClickListener(this);
        newIcon = getImageView(R.id.iv_new);
        getRelativeLayout(R.id.rl_clazz_name).setOnClickListener(this);
        getRelativeLayout(R.id.rl_clazz_info).setOnClickListener(this);
        getRelativeLayout(R.id.rl_clazz_members).setOnClickListener(this);
        getRelativeLayout(R.id.rl_history).setOnClickListener(this);
        getLinearLayout(R.id.ll_clazz_notice).setOnClickListener(this);

        shareTipView=getTextView(R.id.tv_share);

        // initData calls this presenter, so it is created here.
        clazzInfoPresenter = new ClazzInfoPresenter(this);

    }

    @Override
    protected void initData() {
        user = UserCache.getUser();
        clazzNo = getIntent().getStringExtra("clazzNo");
        clazzId = getIntent().getStringExtra("clazzId");
        boolean hasNewHomework = getIntent().getBooleanExtra("hasNewHomework", false);
        Log.d(TAG, clazzId);
        // The info request uses the class number and the notice request uses the class id; the two
        // answers can arrive in either order.
        clazzInfoPresenter.loadClazzInfo(clazzNo);
        clazzInfoPresenter.loadClazzNotice(clazzId);

        // The screen's mode comes from the cached user's type, not from the class data. Type 2
        // leaves the labels and the badge as the layout defines them.
        clazzType = UserCache.getUser().getType();
        if (clazzType != 2) {
            shareTipView.setText("分享入群邀请或告知同学群号");
            dissolveButton.setText("退出班级");
            assignHomeworkButton.setText("做作业");
            invitationButton.setText("邀请同学入群");
            if (hasNewHomework) newIcon.setVisibility(View.VISIBLE);
            else newIcon.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 0 reloads the info and request 1 reloads the notice. Because
        // Activity.RESULT_CANCELED is 0, any child that returns cancelled also reloads the info.
        // For example, coming back from the members screen (request 2) refreshes the student
        // count.
        if (requestCode == 0) clazzInfoPresenter.loadClazzInfo(clazzNo);
        if (requestCode == 1) clazzInfoPresenter.loadClazzNotice(clazzId);
        if (resultCode == 0) clazzInfoPresenter.loadClazzInfo(clazzNo);
        // The share dialog gets the same result, so its share flow can complete.
        if (shareDialog != null) shareDialog.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_assign_homework:
                // Users other than type 2 open their homework list with the flag false. Type 2
                // opens the homework screen for the cached book.
                if (user.getType() != 2) startActivity(StudentHomeworkListActivity.newIntent(this, false));
                else {
                    startActivity(HomeworkActivity.newIntent(this, UserCache.getBookInfo(), false));
                }
                break;
            case R.id.bt_invitation:
                showShareDialog();
                break;
            case R.id.rl_clazz_name:
                // One edit screen serves both fields: mode 1 edits the name and mode 0 edits the
                // remarks. Both use request code 0 so that onActivityResult reloads the info.
                startActivityForResult(ReviseClazzActivity.createIntent(this, clazzName, remarks, clazzId, 1), 0);
                break;
            case R.id.rl_clazz_info:
                startActivityForResult(ReviseClazzActivity.createIntent(this, clazzName, remarks, clazzId, 0), 0);
                break;
            case R.id.ll_clazz_notice:
                startActivityForResult(ClazzNoticeActivity.newIntent(this, clazzId, notice), 1);
                break;
            case R.id.rl_clazz_members:
                startActivityForResult(ClazzMembersActivity.newIntent(this, clazzNo, clazzId), 2);
                break;
            case R.id.rl_history:
                // History reuses the user homework list with the flag true, while type 2 opens the
                // list filtered by this class id.
                if (user.getType() != 2) startActivity(StudentHomeworkListActivity.newIntent(this, true));
                else
                    startActivity(HomeworkListActivity.createIntent(this,UserCache.getBookInfo(), clazzId));
                break;
            case R.id.bt_dissolve_clazz:
                showDissolveDialog();
                break;
        }
    }

    @Override
    public void onApplySuccess() {
        hideLoading();
        showError("解散成功！");
        // Result 3 tells the opener to refresh before this screen closes.
        setResult(3);
        finish();
    }

    @Override
    public void onNoticeRemoved() {
        hideLoading();
        // Leaving ends the same way as dissolving: result 3, then finish.
        showError("退出成功！");
        setResult(3);
        finish();
    }
}
