/*
 * Shows a two-tab login screen in which a ViewPager holds a student page and a teacher page, each
 * inflated from its own layout, with tab titles taken from a string array. initViews inflates both
 * pages, wires their buttons to the shared onClick and registers the auth-finish receiver.
 * initData builds the adapter from the page fields, so it relies on initViews having set them.
 * Both tabs call the same presenter methods: the student tab offers password and third-party
 * login, the teacher tab password only. Registration and forgotten-password buttons on either tab
 * open the same child activities. The results come back through onActivityResult as on the
 * single-page screen.
 */
package com.valnoto.yyb.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.loginModel.LoginPresenter;
import com.valnoto.yyb.base.loginModel.LoginView;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.model.User;
import com.valnoto.yyb.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ManyLoginActivity extends BaseActivity<LoginPresenter> implements LoginView{

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * List order sets the tab position: index 0 is the student page and index 1 the teacher page,
     * matched by index against tabTitles.
     */
    private List<View> pageViews;
    private String[] tabTitles;
    private View teacherPage;
    private View studentPage;

    private TextView studentUsername;
    private TextView studentPassword;
    private TextView  teacherUsername;
    private TextView  teacherPassword;

    private BroadcastReceiver weixinReceiver;

    @Override
    protected int getLayoutResId() {
        return R.layout.login_activity;
    }

    @Override
    protected void initViews() {
        presenter = new LoginPresenter(this, this);
        tabLayout = (TabLayout) findCachedView(R.id.table_layout);
        viewPager = (ViewPager) findCachedView(R.id.view_pager);


        // Must run before onNoticeRemoved, which reads studentPage and studentUsername and would
        // otherwise hit null.
        onApplySuccess();
        onNoticeRemoved();

        // Same flow as the single-page screen: the broadcast's weixin_code goes to
        // presenter.loginWeixin after a loading dialog.
        IntentFilter filter = new IntentFilter("com.valnoto.yyb.after_weixin_auth_finish");
        weixinReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.valnoto.yyb.after_weixin_auth_finish".equals(intent.getAction())) {
                    CommonUtils.showLoading(ManyLoginActivity.this, "微信登录中...");
                    String code = intent.getStringExtra("weixin_code");
                    presenter.loginWeixin(code);
                }
            }
        };
        registerReceiver(weixinReceiver, filter, "com.valnoto.yyb.permission.WEIXIN_RESULT", null);

        // Sends the RECEIVER_ALARM_ACTION broadcast with type 3 and an empty extras bundle.
        Intent mIntent = new Intent();
        mIntent.setAction("RECEIVER_ALARM_ACTION");
        mIntent.putExtra("type", 3);
        mIntent.putExtras(new Bundle());
        sendBroadcast(mIntent);

    }

    @Override
    protected void initData() {
    // getPageTitle indexes this array by page position, so it needs at least two entries or tab
    // setup throws.
    tabTitles = getResources().getStringArray(R.array.login_activity_tab);

    pageViews = new ArrayList<>();
    getLayoutInflater();
        // These fields are filled by initViews; adding them here in this order fixes student as
        // the first tab.
        pageViews.add(studentPage);

        pageViews.add(teacherPage);

    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The stored page views are their own keys, so identity comparison matches them.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the kept view instead of inflating a new one, so text typed on a page survives
            // its removal and re-adding.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view but keeps it in pageViews so instantiateItem can reuse it.
            container.removeView(pageViews.get(position));
        }
    };

    viewPager.setAdapter(pagerAdapter);
    // The tabs are built from the adapter's count and getPageTitle, so the adapter must be set
    // first.
    tabLayout.setupWithViewPager(viewPager);
    }

    private void onApplySuccess(){
        // Inflated with no parent, so the ViewPager supplies the layout params when it adds the
        // page.
        studentPage = getLayoutInflater().inflate(R.layout.login_student,null,false);

        studentUsername = (TextView) studentPage.findViewById(R.id.et_username);
        studentPassword = (TextView) studentPage.findViewById(R.id.et_password);
        User user = UserCache.getUser();
        if (user != null){
            studentUsername.setText(user.getLoginName());
        }
    }

    private void onNoticeRemoved(){
        teacherPage = getLayoutInflater().inflate(R.layout.login_teacher,null,false);

        // All nine ids wired here, from both pages, are handled by the single onClick switch.
        teacherPage.findViewById(R.id.btn_teacher_login).setOnClickListener(this);
        teacherPage.findViewById(R.id.forget_teacher_pwd).setOnClickListener(this);
        teacherPage.findViewById(R.id.register_teacher_btn).setOnClickListener(this);

        studentPage.findViewById(R.id.btn_login).setOnClickListener(this);
        studentPage.findViewById(R.id.forget_pwd).setOnClickListener(this);
        studentPage.findViewById(R.id.register_btn).setOnClickListener(this);
        studentPage.findViewById(R.id.qq_login_btn).setOnClickListener(this);
        studentPage.findViewById(R.id.weixi_login_btn).setOnClickListener(this);
        studentPage.findViewById(R.id.weibo_login_btn).setOnClickListener(this);


        teacherUsername = (TextView) teacherPage.findViewById(R.id.et_teacher_username);
        teacherPassword = (TextView) teacherPage.findViewById(R.id.et_teacher_password);
        User user = UserCache.getUser();
        if (user != null){
            studentUsername.setText(user.getLoginName());
        }
    }
    /**
     * Unlike the single-page screen there is no text watcher here, so any lengths, including
     * empty, reach loginByPassword.
     */
    private void doStudentLogin(){
        String username = studentUsername.getText().toString().trim();
        String password = studentPassword.getText().toString().trim();
        CommonUtils.showLoading(this, R.string.loading_login);
        presenter.loginByPassword(username, password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is registration with RESULT_OK; request 1 from either forgot-password button
        // has no case and is ignored.
        switch (requestCode) {
            case 0:
                if (Activity.RESULT_OK == resultCode) {
                    presenter.onLoginSuccess();
                }
                break;
            case 11101:
                presenter.handleQQResult(data);
                break;
            case 32973:
                presenter.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                doStudentLogin();
                break;
            // The teacher tab uses the same loginByPassword call; nothing tells the presenter
            // which tab the values came from.
            case R.id.btn_teacher_login:
                CommonUtils.showLoading(this, R.string.loading_login);
                presenter.loginByPassword(teacherUsername.getText().toString().trim(), teacherPassword.getText().toString().trim());
                break;
            // Stacked labels let the teacher and student buttons share one branch; the register
            // pair below does the same.
            case R.id.forget_teacher_pwd:
            case R.id.forget_pwd:
                Intent forgetPasswordIntent = new Intent(ManyLoginActivity.this, ForegetPasswordActivity.class);
                startActivityForResult(forgetPasswordIntent, 1);
                break;
            case R.id.register_teacher_btn:
            case R.id.register_btn:
                Intent intent = new Intent(ManyLoginActivity.this, RegisterActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.qq_login_btn:
                CommonUtils.showLoading(this, "QQ登录中...");
                presenter.loginQQ();
                break;
            case R.id.weixi_login_btn:
                presenter.launchWeixinAuth();
                break;
            case R.id.weibo_login_btn:
                CommonUtils.showLoading(this, "微博登录中...");
                presenter.authorizeSina();
                break;
        }
    }

    @Override
    public void onError2(String msg) {

    }

    @Override
    public void navigateToMain() {
        Intent intent = new Intent(ManyLoginActivity.this, MainActivity.class);
        // Passes push_content on to MainActivity before this screen closes.
        intent.putExtra("push_content", getIntent().getStringExtra("push_content"));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a destroy before initViews registered the receiver.
        if (weixinReceiver != null) {
            unregisterReceiver(weixinReceiver);
        }
    }

    @Override
    public void showLoginFailed() {

    }
}
