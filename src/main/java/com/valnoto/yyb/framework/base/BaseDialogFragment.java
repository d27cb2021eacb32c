/*
 * Base class for dialog fragments. It inflates a layout from the subclass, drops the title,
 * applies a window animation and makes the dialog non-cancelable by default, then sizes the window
 * on start. Data loading waits until both activity creation and the first visible signal have
 * happened. The lifecycle runs in this order: onCreate captures the activity, onCreateView
 * inflates, onViewCreated calls initView, onActivityCreated starts the lazy load, onStart resizes
 * and onDestroy calls release. It also implements UiCallback with loading, toast and point-reward
 * broadcast helpers, and caches view lookups by id.
 */
package com.valnoto.yyb.framework.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.point.model.PointRuleEnum;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseDialogFragment<T extends ValueHolder> extends DialogFragment implements View.OnClickListener, UiCallback {

    public View rootView;
    public T presenter;
    public Activity activity;
    /**
     * Set by the first lazyLoad call; every lazyLoad call after that runs loadData.
     */
    private boolean loaded = false;
    /**
     * Cleared by the first visible signal, from either onActivityCreated or
     * setUserVisibleHint(true), so later visible signals go to onResumeVisible instead.
     */
    private boolean firstShow = true;
    /**
     * Cleared by the first hide, which goes to the empty onFirstHidden; only later hides reach
     * onHidden.
     */
    private boolean firstHide = true;
    /**
     * Views by id for findView, filled on demand and kept for the life of this object.
     */
    private Map<Integer, View> viewCache = new HashMap<>();

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView);

    protected abstract void loadData();

    protected abstract void onResumeVisible();

    protected abstract void onHidden();

    protected abstract void release();

    // 第一次调用只做标记，第二次调用（onActivityCreated 与首次可见都已发生）时才加载数据
    private synchronized void lazyLoad() {
        if (loaded) {
            loadData();
        } else {
            loaded = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 懒加载需要
        lazyLoad();
        // A framework fragment's user-visible hint is true unless it was set false, so a directly
        // shown dialog takes this branch. Example: the first lazyLoad sets loaded, firstShow turns
        // false, and the second lazyLoad runs loadData right after activity creation.
        if (firstShow && getUserVisibleHint()) {
            firstShow = false;
            lazyLoad();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here; showPointReward dereferences this field, so it relies on onCreate
        // having run.
        activity = getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstShow) {
                firstShow = false;
                lazyLoad();
            } else {
                onResumeVisible();
            }
        } else {
            if (firstHide) {
                firstHide = false;
                onFirstHidden();
            } else {
                onHidden();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout id of 0 falls back to the default DialogFragment view and skips the title,
        // animation and cancel setup. Inflating with a null parent drops the root's XML layout
        // params.
        if (getLayoutId() != 0) {
            //xml创建View，初始化View
            rootView = inflater.inflate(getLayoutId(), null);
            // The title feature has to be requested before the dialog's content is set, which
            // DialogFragment does after onCreateView; shouldShowTitle returns false here, so
            // subclasses opt in.
            if (!shouldShowTitle()) {
                //去掉Dialog的标题
                getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            //动画
            getDialog().getWindow().getAttributes().windowAnimations = getAnimStyle();
            // isCancelable is overridden below to return false, so back presses and outside taps
            // do not close the dialog unless a subclass returns true.
            setCancelable(isCancelable());
        } else {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onDestroy() {
        // Subclass cleanup runs before the framework teardown, while the fields are still set.
        release();
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void onFirstHidden() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * An id that matches nothing gives null, which is stored and searched again on each later
     * call. The cast is unchecked, so a wrong view type fails at the caller with
     * ClassCastException.
     */
    protected <T extends View> T findView(int resId) {
        View view = viewCache.get(resId);
        if (view == null) {
            view = rootView.findViewById(resId);
            viewCache.put(resId, view);
        }
        return (T) view;
    }

    public ImageView findImageView(int resId) {
        return (ImageView) findView(resId);
    }

    public TextView findTextView(int resId) {
        return (TextView) findView(resId);
    }

    public Button findButton(int resId) {
        return (Button) findView(resId);
    }

    public EditText findEditText(int resId) {
        return (EditText) findView(resId);
    }

    /**
     * Throws NullPointerException when no view has this id, because the looked-up EditText is used
     * without a check.
     */
    public String getInputText(int resId) {
        EditText editText = findEditText(resId);
        return editText.getText().toString();
    }

    public LinearLayout findLinearLayout(int resId) {
        return (LinearLayout) findView(resId);
    }

    public MyRecyclerView findRecyclerView(int resId) {
        return (MyRecyclerView) findView(resId);
    }

    @Override
    public void showLoading() {
        // Calls the app-level CommonUtils by its full name, a different class from the imported
        // framework.utils one that showError uses.
        com.valnoto.yyb.CommonUtils.showLoading(activity);
    }

    @Override
    public void hideLoading() {
        com.valnoto.yyb.CommonUtils.dismissLoading();
    }

    @Override
    public void showError(String error) {
        CommonUtils.showToastIfNotEmpty(activity, error);
    }

    @Override
    public void onResult2(Object object) {
    }

    public boolean shouldShowTitle() {
        return false;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    /**
     * The window animation style that onCreateView applies; subclasses return another style
     * resource to change it.
     */
    public int getAnimStyle() {
        return R.style.dialogFadeAnim;
    }

    /**
     * Sets the window to 90 percent of screen width with wrapped height; for example, 1080 px
     * gives 972. It is skipped when getDialog is null, as when the fragment is not shown as a
     * dialog.
     */
    public void resizeDialog() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            dialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Removes this fragment through a transaction instead of dismiss(). commitAllowingStateLoss
     * lets this run after state is saved, though the removal may then be lost on restore. Nothing
     * happens once the activity is gone or finishing.
     */
    public void dismissSelf() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, which shows the dialog, so the layout set here applies to the
        // shown window.
        resizeDialog();
    }

    @Override
    public void showPointReward(PointRuleEnum pointRuleEnum, int pointsCount) {
        // No toast for the sign-in-day rule or for a count of 0 or less; the refresh broadcast
        // below is sent in every case.
        if (!pointRuleEnum.getKey().equals(PointRuleEnum.eSignInDay.getKey())) {
            if (pointsCount > 0) {
                CommonUtils.showToastWithIcon(activity, R.drawable.icon_coins, "获得" + pointsCount + "积分");
            }
        }
        Intent intent = new Intent();
        intent.setAction("RECEIVER_REFRESH_POINT");
        activity.sendBroadcast(intent);
    }

    /**
     * Adds the given fragment under its current tag, which is null for one never added. A
     * finishing activity skips it, and state loss is allowed as in dismissSelf.
     */
    public void showFragment(Activity activity, DialogFragment dialogFragment) {
        if (activity.isFinishing()) {
            return;
        }
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        fragmentTransaction.add(dialogFragment, dialogFragment.getTag());
        fragmentTransaction.commitAllowingStateLoss();
    }

}
