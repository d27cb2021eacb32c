/*
 * Shows the profile tab as a single RecyclerView whose ProfileAdapter receives the cached user,
 * the latest sign info and the rows built by onFirstHidden. Header actions go through
 * menuClickListener. Row clicks dispatch on each row's numeric id rather than its position, so a
 * row can be left out without shifting the mapping. The hosting activity pushes new data through
 * updateSignInfo, and through onActivityResult after the user-info screen returns; both refresh
 * only adapter position 0.
 */
package com.valnoto.yyb.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valnoto.yyb.App;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.WebViewActivity;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseFragment;
import com.valnoto.yyb.framework.model.HelpUrls;
import com.valnoto.yyb.framework.model.User;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.mall.MallBookListActivity;
import com.valnoto.yyb.me.AboutActivity;
import com.valnoto.yyb.me.AccountSecurityActivity;
import com.valnoto.yyb.me.CustomerServiceActivity;
import com.valnoto.yyb.me.SettingActivity;
import com.valnoto.yyb.me.ShareActivity;
import com.valnoto.yyb.me.clazz.ClazzManagementActivity;
import com.valnoto.yyb.me.user.UserInfoActivity;
import com.valnoto.yyb.point.AccumulateSignActivity;
import com.valnoto.yyb.point.ContinuitySignActivity;
import com.valnoto.yyb.point.MallActivity;
import com.valnoto.yyb.point.RecordListActivity;
import com.valnoto.yyb.point.model.PointRuleEnum;
import com.valnoto.yyb.point.model.SignPointInfo;
import com.valnoto.yyb.point.sign.SignDialog;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends BaseFragment {

    private MyRecyclerView recyclerView;
    private ProfileAdapter adapter;
    private User user;
    /**
     * Null until the activity calls updateSignInfo. initView passes whatever is stored at that
     * moment, so info that arrives before the view exists still reaches the adapter.
     */
    private SignPointInfo signPointInfo;


    public static Fragment lazyLoad() {
        return new ProfileFragment();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_recycler_view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 20:
                adapter.setUser(UserCache.getUser());
                adapter.notifyItemChanged(0);
                break;
        }
    }

    @Override
    public void showPointReward(PointRuleEnum pointRule, int delta) {
        super.showPointReward(pointRule, delta);
    }

    public void updateSignInfo(SignPointInfo signPointInfo) {
        // Stores the info even when the adapter is not built yet, so that initView can hand it
        // over later.
        this.signPointInfo = signPointInfo;
        if (adapter != null) {
            adapter.setSignInfo(signPointInfo);
            adapter.notifyItemChanged(0);
        }
    }

    private List<ProfileMenuItem> onFirstHidden() {
        // The first argument of each row is the id matched in the click switch, and -1 matches no
        // case. List order is display order, not id order. The account security row (id 0) appears
        // only for a loaded user whose login type is an empty string.
        List<ProfileMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new ProfileMenuItem(-1, "个人中心", R.drawable.icon_me_mall));
        menuItems.add(new ProfileMenuItem(6, "积分商城", R.drawable.icon_me_mall));
        if (user != null && user.getLoginType().length() == 0) {
            menuItems.add(new ProfileMenuItem(0, "账户安全", R.drawable.icon_pwd3));
        }
        menuItems.add(new ProfileMenuItem(1, "客服中心", R.drawable.icon_me_service));
        menuItems.add(new ProfileMenuItem(2, "分享中心", R.drawable.icon_me_share));
        menuItems.add(new ProfileMenuItem(3, "友情链接", R.drawable.icon_me_friendly_link));
        menuItems.add(new ProfileMenuItem(4, "关于一学英语宝", R.drawable.icon_me_about));
        menuItems.add(new ProfileMenuItem(5, "系统设置", R.drawable.icon_me_setting));
        menuItems.add(new ProfileMenuItem(7, "班级管理", R.drawable.icon_me_service));
        menuItems.add(new ProfileMenuItem(8, "星禾商城", R.drawable.icon_me_setting));

        return menuItems;
    }

    @Override
    protected void onResumeVisible() {

    }


    @Override
    protected void onHidden() {
    }

    @Override
    protected void release() {

    }


    /**
     * The user-info screen opens with request code 20, and its reply is recognised by result code
     * 20 in MainActivity.onActivityResult.
     */
    private ProfileAdapter.ProfileActionListener menuClickListener = new ProfileAdapter.ProfileActionListener() {

        @Override
        public void onUserClick() {
            startActivityForResult(UserInfoActivity.createIntent(activity), 20);
        }

        @Override
        public void onSignClick() {
            // Passes the current signPointInfo, which is null until updateSignInfo has run. The
            // dialog goes through the activity's framework FragmentManager.
            SignDialog signDialog = SignDialog.newInstance(signPointInfo, ProfileFragment.this);
            signDialog.show(activity.getFragmentManager(), "signDialog");
        }

        @Override
        public void onPointClick() {
            startActivity(RecordListActivity.newIntent(activity));
        }

        @Override
        public void onAccumulateClick() {
            startActivity(AccumulateSignActivity.newIntent(activity));
        }

        @Override
        public void onContinuityClick() {
            startActivity(ContinuitySignActivity.newIntent(activity));
        }
    };

    @Override
    protected void initView(View v) {
        // The user is read once here, so whether the account security row appears is fixed at this
        // point. Later changes reach only the adapter through setUser.
        user = UserCache.getUser();
        findView(R.id.toolbar).setVisibility(View.GONE);
        recyclerView = findRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 0));
        adapter = new ProfileAdapter(activity, onFirstHidden(), user, signPointInfo, menuClickListener);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                switch (adapter.getItem(position).getId()) {

                    case 0:
                        startActivity(AccountSecurityActivity.createIntent(activity));
                        break;
                    case 1:
                        startActivity(CustomerServiceActivity.createIntent(activity));
                        break;
                    case 2:
                        startActivity(ShareActivity.createIntent(activity));
                        break;
                    case 3:
                        startActivity(WebViewActivity.createIntent(App.getAppContext(), "友情链接", HelpUrls.getFriendlyLinkUrl(), false, true, -1));
                        break;
                    case 4:
                        startActivity(AboutActivity.createIntent(activity));
                        break;
                    case 5:
                        startActivity(SettingActivity.createIntent(activity));
                        break;
                    case 6:
                        // The mall screen gets the same sign info the fragment last received,
                        // which may be null.
                        startActivity(MallActivity.newIntent(activity, signPointInfo));
                        break;
                    case 7:
                        startActivity(ClazzManagementActivity.newIntent(activity));
                        break;
                    case 8:
                        startActivity(MallBookListActivity.createIntent(activity));
                        break;

                }

            }
        });
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }


}
