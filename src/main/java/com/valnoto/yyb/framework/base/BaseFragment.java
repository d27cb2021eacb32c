/*
 * Base class for support fragments that use user-visible hints, such as pager pages. It inflates a
 * layout from the subclass and runs initView. Data loads once both onActivityCreated and the first
 * setUserVisibleHint(true) have happened, in either order; later hint changes go to
 * onResumeVisible or onHidden. View lookups are cached and reset each time the view is created. It
 * implements UiCallback with loading, toast and point-reward broadcast helpers, and it can attach
 * a single empty-state view to a list.
 */
package com.valnoto.yyb.framework.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.point.model.PointRuleEnum;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment<T extends ValueHolder> extends Fragment implements View.OnClickListener, UiCallback {

    public View rootView;
    public T presenter;
    public Activity activity;
    /**
     * Flipped by the first lazyLoad call; every lazyLoad call after that runs loadData.
     */
    private boolean loaded = false;
    /**
     * Cleared by the first setUserVisibleHint(true), which joins the lazy load; later true hints
     * go to onResumeVisible.
     */
    private boolean firstShow = true;
    /**
     * Cleared by the first false hint, which goes to the empty onFirstHidden; only later false
     * hints reach onHidden.
     */
    private boolean firstHide = true;
    private Map<Integer, View> viewCache = new HashMap<>();

    /**
     * Empty-state view reused by showEmptyView; null until its first call after each onCreateView.
     */
    private View emptyView;

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView);

    protected abstract void loadData();

    protected abstract void onResumeVisible();

    protected abstract void onHidden();

    protected abstract void release();


    // 第一次调用只做标记，第二次调用（onActivityCreated 与首次可见都已发生）时才加载数据
    private synchronized void lazyLoad() {
        // synchronized keeps the check and set of loaded together. The order decides which call
        // loads. If the hint arrives first, the lazyLoad in onActivityCreated loads; if activity
        // creation comes first, the first true hint loads. Without any true hint, loadData does
        // not run.
        if (loaded) {
            loadData();
        } else {
            loaded = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured for UiCallback and showEmptyView, which use it to show toasts, send broadcasts
        // and inflate.
        activity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // There is no visibility check here, unlike the dialog base; this fragment only counts as
        // shown once setUserVisibleHint(true) arrives.
        super.onActivityCreated(savedInstanceState);
        // 懒加载需要
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A first false hint goes to onFirstHidden even if the page was never visible; the first
        // true hint starts the lazy load rather than onResumeVisible.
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
        // Reset so that lookups and the empty view refer to the new root, not to views from an
        // earlier onCreateView.
        viewCache.clear();
        emptyView = null;
        // A layout id of 0 falls back to the default Fragment view; inflating with a null parent
        // drops the root's XML layout params.
        if (getLayoutId() != 0) {
            //xml创建View，初始化View
            rootView = inflater.inflate(getLayoutId(), null);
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

    private void onFirstHidden() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Caches lookups by id. A null result is stored but retried on the next call. Entries are
     * cleared whenever the view is created again, so they match the current rootView. A wrong target type
     * throws ClassCastException at the caller.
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

    public ImageButton findImageButton(int resId) {
        return (ImageButton) findView(resId);
    }

    public EditText findEditText(int resId) {
        return (EditText) findView(resId);
    }

    public LinearLayout findLinearLayout(int resId) {
        return (LinearLayout) findView(resId);
    }

    public MyRecyclerView findRecyclerView(int resId) {
        return (MyRecyclerView) findView(resId);
    }

    public RelativeLayout findRelativeLayout(int resId) {
        return (RelativeLayout) findView(resId);
    }

    @Override
    public void showLoading() {
        // Calls the app-level CommonUtils by its full name, not the imported framework.utils
        // class.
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

    @Override
    public void showPointReward(PointRuleEnum pointRuleEnum, int pointsCount) {
        // No toast for the sign-in-day rule or for a count of 0 or less; the refresh broadcast is
        // sent regardless.
        if (!pointRuleEnum.getKey().equals(PointRuleEnum.eSignInDay.getKey())) {
            if (pointsCount > 0) {
                CommonUtils.showToastWithIcon(activity, R.drawable.icon_coins, "获得" + pointsCount + "积分");
            }
        }
        Intent intent = new Intent();
        intent.setAction("RECEIVER_REFRESH_POINT");
        activity.sendBroadcast(intent);
    }


    public void showDefaultEmptyView(ViewGroup listView, ViewGroup container) {
        // Uses fixed no-data text and icon with no click handler; a null container makes
        // showEmptyView add the view to the list's parent.
        showEmptyView(listView, container, "没有数据", R.drawable.icon_no_data, null);
    }

    /**
     * The empty view is built once per fragment view. Later calls only change text, icon and click
     * handling; container and the list are ignored then.
     */
    public void showEmptyView(ViewGroup listView, ViewGroup container, String text, int drawableId, View.OnClickListener listener) {
        // A null list returns before anything is built or changed.
        if (listView == null) {
            return;
        }
        if (emptyView == null) {
            emptyView = activity.getLayoutInflater().inflate(R.layout.view_list_empty, null);
            TextView message = (TextView) emptyView.findViewById(R.id.no_data_title);
            message.setText(text);
            ImageView icon = (ImageView) emptyView.findViewById(R.id.no_data_image);
            icon.setImageResource(drawableId);
            // Starts hidden; ListView.setEmptyView below then shows it only while the adapter is
            // empty.
            emptyView.setVisibility(View.GONE);
            if (listener != null) {
                emptyView.setOnClickListener(listener);
            }
            //把空布局放入父容器中
            if (container != null) {
                // A given container receives the view with its own default layout params.
                container.addView(emptyView);
            } else {
                // With no container, the view goes into the list's parent with LinearLayout params
                // that fill it and are centred. If the parent is not a ViewGroup, the view is not
                // attached but is still kept in emptyView.
                ViewParent viewParent = listView.getParent();
                if (viewParent instanceof ViewGroup) {
                    container = (ViewGroup) viewParent;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.gravity = Gravity.CENTER;
                    container.addView(emptyView, lp);
                }
            }
            //设置空view
            if (listView instanceof ListView) {
                ((ListView) listView).setEmptyView(emptyView);
            } else if (listView instanceof MyRecyclerView) {
                ((MyRecyclerView) listView).setEmptyView(emptyView);
            }
        } else {
            // On reuse, only the text and icon are replaced; the container and list binding from
            // the first call stay.
            TextView message = (TextView) emptyView.findViewById(R.id.no_data_title);
            message.setText(text);
            ImageView icon = (ImageView) emptyView.findViewById(R.id.no_data_image);
            icon.setImageResource(drawableId);
            // Without a listener the view is only made non-clickable; a listener set earlier stays
            // attached.
            if (listener != null) {
                emptyView.setClickable(true);
                emptyView.setOnClickListener(listener);
            } else {
                emptyView.setClickable(false);
            }
        }
    }

}
