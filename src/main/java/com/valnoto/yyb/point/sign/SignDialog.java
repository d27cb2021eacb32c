package com.valnoto.yyb.point.sign;

import android.os.Bundle;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.BaseDialogFragment;
import com.valnoto.yyb.framework.base.UiCallback;
import com.valnoto.yyb.point.model.PointRuleEnum;
import com.valnoto.yyb.point.model.PointRulePresenter;
import com.valnoto.yyb.point.model.SignPointInfo;

/**
 * Daily sign-in: shows the sign counts and points, signs today in (rule sign_in_day) and tells
 * the caller of the reward.
 */
public class SignDialog extends BaseDialogFragment<PointRulePresenter> {
    private SignPointInfo info;
    private UiCallback caller;

    public static SignDialog newInstance(SignPointInfo info, UiCallback caller) {
        SignDialog dialog = new SignDialog();
        Bundle args = new Bundle();
        args.putSerializable("info", info);
        dialog.setArguments(args);
        dialog.caller = caller;
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sign_dialog;
    }

    @Override
    protected void initView(View rootView) {
        info = (SignPointInfo) getArguments().getSerializable("info");
        if (info == null) {
            info = new SignPointInfo();
        }
        presenter = new PointRulePresenter(UserCache.getUid(), this);
        findView(R.id.sign_btn).setOnClickListener(this);
        findView(R.id.sign_close).setOnClickListener(this);
        showInfo();
    }

    private void showInfo() {
        findTextView(R.id.sign_continuous).setText("已连续签到" + info.getContinuous() + "天");
        findTextView(R.id.sign_count).setText("累计签到" + info.getUserSignCount() + "天，今日" + info.getTodaySignCount() + "人已签到");
        findTextView(R.id.sign_point).setText("我的积分：" + info.getUserPoint());
        findButton(R.id.sign_btn).setEnabled(!info.isTodaySign());
        findButton(R.id.sign_btn).setText(info.isTodaySign() ? "今日已签到" : "签到");
    }

    @Override
    public void showPointReward(PointRuleEnum pointRuleEnum, int pointsCount) {
        // The day counts once; a repeated sign-in earns nothing more.
        if (!info.isTodaySign()) {
            info.setTodaySign(true);
            info.setContinuous(info.getContinuous() + 1);
            info.setUserSignCount(info.getUserSignCount() + 1);
            info.setTodaySignCount(info.getTodaySignCount() + 1);
        } else {
            return;
        }
        info.setUserPoint(info.getUserPoint() + pointsCount);
        showInfo();
        findTextView(R.id.sign_reward).setText("+" + pointsCount + "积分");
        if (caller != null) {
            caller.showPointReward(pointRuleEnum, pointsCount);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_btn:
                showLoading();
                presenter.loadRule(PointRuleEnum.eSignInDay);
                break;
            case R.id.sign_close:
                dismissSelf();
                break;
        }
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    protected void loadData() {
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
}
