package com.valnoto.yyb.framework.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.utils.ActivityCollector;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.point.model.PointRuleEnum;
import com.valnoto.yyb.point.model.PointRulePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for the app's screens. The subclass layout goes under a toolbar whose centred title is
 * tv_toolbar_title. initViews then initData run once in onCreate, and the permissions from
 * getPermissions are asked for afterwards. Views are cached by id as in BaseFragment.
 */
public abstract class BaseActivity<P> extends AppCompatActivity implements View.OnClickListener, UiCallback {
    private static final int REQUEST_PERMISSIONS = 0x7f01;

    public P presenter;
    public Toolbar toolbar;
    private Map<Integer, View> viewCache = new HashMap<>();
    private List<Permission> deniedPermissions = new ArrayList<>();
    private View emptyView;

    public enum Permission {
        EREADWRITESTORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
        RECORDAUDIO(Manifest.permission.RECORD_AUDIO),
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
        CAMERA(Manifest.permission.CAMERA);

        private final String[] names;

        Permission(String... names) {
            this.names = names;
        }
    }

    protected abstract int getLayoutResId();

    protected abstract void initViews();

    protected abstract void initData();

    protected int getTitleResId() {
        return 0;
    }

    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    protected boolean isToolbarVisible() {
        return true;
    }

    protected boolean isFullScreen() {
        return false;
    }

    /**
     * A colour resource for the status bar; 0 keeps the theme's.
     */
    protected int getStatusBarColor() {
        return 0;
    }

    protected Permission[] getPermissions() {
        return null;
    }

    /**
     * Called once the permissions from getPermissions are answered, with true only when all were
     * granted. Not called when getPermissions returns none.
     */
    protected void onPermissionResult(boolean granted) {
    }

    /**
     * Runs before the layout is set: full screen or the status bar colour.
     */
    protected void setupWindow() {
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (getStatusBarColor() != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, getStatusBarColor()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.INSTANCE.push(this);
        setupWindow();
        setContentView(R.layout.activity_base);
        getLayoutInflater().inflate(getLayoutResId(), (FrameLayout) findViewById(R.id.base_content), true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (isToolbarVisible()) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
            if (getTitleResId() != 0) {
                setTitleRes(getTitleResId());
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }

        initViews();
        initData();
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.INSTANCE.getStackList().remove(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void requestPermissions() {
        Permission[] permissions = getPermissions();
        if (permissions == null || permissions.length == 0) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (Permission permission : permissions) {
            for (String name : permission.names) {
                if (ContextCompat.checkSelfPermission(this, name) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(name);
                }
            }
        }
        if (missing.isEmpty()) {
            onPermissionResult(true);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // A permission counts as denied when any of its manifest names was refused.
        deniedPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                for (Permission permission : getPermissions()) {
                    for (String name : permission.names) {
                        if (name.equals(permissions[i]) && !deniedPermissions.contains(permission)) {
                            deniedPermissions.add(permission);
                        }
                    }
                }
            }
        }
        onPermissionResult(grantResults.length > 0 && deniedPermissions.isEmpty());
    }

    public boolean hasDeniedPermission(Permission permission) {
        return deniedPermissions.contains(permission);
    }

    @Override
    public void onClick(View v) {
    }

    public void setTitle2(String title) {
        getTextView(R.id.tv_toolbar_title).setText(title);
    }

    public void setTitleRes(int resId) {
        setTitle2(getString(resId));
    }

    /**
     * Caches lookups by id like BaseFragment.findView. A wrong target type throws
     * ClassCastException at the caller.
     */
    public View findCachedView(int resId) {
        View view = viewCache.get(resId);
        if (view == null) {
            view = findViewById(resId);
            viewCache.put(resId, view);
        }
        return view;
    }

    public TextView getTextView(int resId) {
        return (TextView) findCachedView(resId);
    }

    public ImageView getImageView(int resId) {
        return (ImageView) findCachedView(resId);
    }

    public ImageButton getImageButton(int resId) {
        return (ImageButton) findCachedView(resId);
    }

    public Button getButton(int resId) {
        return (Button) findCachedView(resId);
    }

    public RadioButton getRadioButton(int resId) {
        return (RadioButton) findCachedView(resId);
    }

    public EditText getEditText(int resId) {
        return (EditText) findCachedView(resId);
    }

    public LinearLayout getLinearLayout(int resId) {
        return (LinearLayout) findCachedView(resId);
    }

    public RelativeLayout getRelativeLayout(int resId) {
        return (RelativeLayout) findCachedView(resId);
    }

    public MyRecyclerView getRecyclerView(int resId) {
        return (MyRecyclerView) findCachedView(resId);
    }

    public void showToast(String msg) {
        CommonUtils.showToast(this, msg);
    }

    @Override
    public void showLoading() {
        com.valnoto.yyb.CommonUtils.showLoading(this);
    }

    @Override
    public void hideLoading() {
        com.valnoto.yyb.CommonUtils.dismissLoading();
    }

    @Override
    public void showError(String error) {
        CommonUtils.showToastIfNotEmpty(this, error);
    }

    @Override
    public void onResult2(Object object) {
    }

    /**
     * Asks the server for the points of rule; the answer comes back in showPointReward.
     */
    public void loadPointRule(PointRuleEnum rule) {
        new PointRulePresenter(UserCache.getUid(), this).loadRule(rule);
    }

    /**
     * Sign-in-day rewards get no toast, and neither do zero or negative counts. The refresh
     * broadcast is always sent.
     */
    @Override
    public void showPointReward(PointRuleEnum pointRuleEnum, int pointsCount) {
        if (!pointRuleEnum.getKey().equals(PointRuleEnum.eSignInDay.getKey())) {
            if (pointsCount > 0) {
                CommonUtils.showToastWithIcon(this, R.drawable.icon_coins, "获得" + pointsCount + "积分");
            }
        }
        Intent intent = new Intent();
        intent.setAction("RECEIVER_REFRESH_POINT");
        sendBroadcast(intent);
    }

    public void showEmptyView(ViewGroup listView, ViewGroup container) {
        showEmptyView(listView, container, "没有数据", R.drawable.icon_no_data, null);
    }

    public void showEmptyView(ViewGroup listView, ViewGroup container, String text) {
        showEmptyView(listView, container, text, R.drawable.icon_no_data, null);
    }

    public void showEmptyView(ViewGroup listView, String text, ViewGroup container) {
        showEmptyView(listView, container, text, R.drawable.icon_no_data, null);
    }

    /**
     * The empty view is built once per activity, as in BaseFragment. Later calls only change
     * text, icon and click handling.
     */
    public void showEmptyView(ViewGroup listView, ViewGroup container, String text, int drawableId, View.OnClickListener listener) {
        if (listView == null) {
            return;
        }
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(R.layout.view_list_empty, null);
            ((TextView) emptyView.findViewById(R.id.no_data_title)).setText(text);
            ((ImageView) emptyView.findViewById(R.id.no_data_image)).setImageResource(drawableId);
            emptyView.setVisibility(View.GONE);
            if (listener != null) {
                emptyView.setOnClickListener(listener);
            }
            if (container != null) {
                container.addView(emptyView);
            } else {
                ViewParent viewParent = listView.getParent();
                if (viewParent instanceof ViewGroup) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.gravity = Gravity.CENTER;
                    ((ViewGroup) viewParent).addView(emptyView, lp);
                }
            }
            if (listView instanceof ListView) {
                ((ListView) listView).setEmptyView(emptyView);
            } else if (listView instanceof MyRecyclerView) {
                ((MyRecyclerView) listView).setEmptyView(emptyView);
            }
        } else {
            ((TextView) emptyView.findViewById(R.id.no_data_title)).setText(text);
            ((ImageView) emptyView.findViewById(R.id.no_data_image)).setImageResource(drawableId);
            if (listener != null) {
                emptyView.setClickable(true);
                emptyView.setOnClickListener(listener);
            } else {
                emptyView.setClickable(false);
            }
        }
    }
}
