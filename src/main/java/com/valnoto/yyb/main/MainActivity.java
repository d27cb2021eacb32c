/*
 * Hosts the app's four main tabs under one toolbar. initViews builds the bottom bar and adds the
 * fragments to a single container, and tab switches then hide the old tab's fragment and show the
 * new one. The fragments list must follow the bar's item order, because tab positions index it.
 * Update, message and point-rule loads run through presenters, and their callbacks (showUpdate,
 * onMessage, onResult2) land back here; showUpdate also starts the message and point reloads. The
 * options menu is captured in onCreateOptionsMenu and is later read by the tab listener and the
 * one-time switch-book guide, so both need it to exist first.
 */
package com.valnoto.yyb.main;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.listentext.alarm.AlarmHintDialog;
import com.valnoto.yyb.expand.manager.ExpandManagerActivity;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.jpush.JpushMessageShowActivity;
import com.valnoto.yyb.framework.model.LocationReporter;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.widget.GuideView;
import com.valnoto.yyb.main.book.BookFragment;
import com.valnoto.yyb.main.book.BookSwitchActivity;
import com.valnoto.yyb.main.expand.ExpandFragment;
import com.valnoto.yyb.main.find.FindFragment;
import com.valnoto.yyb.main.messages.MessageListener;
import com.valnoto.yyb.main.messages.MessagePresenter;
import com.valnoto.yyb.me.update.UpdateDialog;
import com.valnoto.yyb.me.update.UpdateItem;
import com.valnoto.yyb.me.update.UpdatePresenter;
import com.valnoto.yyb.me.update.UpdateView;
import com.valnoto.yyb.message.MessageAwardsDialog;
import com.valnoto.yyb.message.MessageDialog;
import com.valnoto.yyb.message.MessageItem;
import com.valnoto.yyb.point.model.PointRuleEnum;
import com.valnoto.yyb.point.model.PointRulePresenter;
import com.valnoto.yyb.point.model.SignPointInfo;
import com.valnoto.yyb.point.sign.SignDialog;

import java.util.ArrayList;

/**
 * 主界面
 */

public class MainActivity extends BaseActivity<PointRulePresenter> implements MessageListener, UpdateView {


    /**
     * Uptime in milliseconds of the back press that armed the double-press exit; only
     * onBackPressed reads or writes it.
     */
    private long lastBackPressTime;
    /**
     * Captured in onCreateOptionsMenu. The tab listener toggles items 0 and 2 and the guide uses
     * item 1, so these indices depend on the item order in menu_switch_book.
     */
    private Menu menu;
    private BookFragment bookFragment;
    private ExpandFragment expandFragment;
    private FindFragment findFragment;
    private ProfileFragment profileFragment;
    /**
     * Indexed by bottom-bar position, so its order (book, find, expand, profile) follows the bar
     * items rather than the order in which setupFragments adds the fragments.
     */
    private ArrayList<Fragment> fragments;
    private BroadcastReceiver refreshReceiver;
    public static MainActivity instance;
    private BottomNavigationBar bottomNavigationBar;
    private MessagePresenter mainPresenter;
    /**
     * Title used while the book tab is selected. It stays empty until a cached book is applied by
     * onApplySuccess or by a 1002 result.
     */
    private String currentBookName = "";
    /**
     * Held in a field so that the dismiss listener, which is created before build() returns, can
     * reach the built guide and hide it.
     */
    private GuideView guideView;


    /**
     * Settup Fragments
     */
    private void setupFragments() {
        // A fragment is created and added only while its field is still null. After a recreation,
        // onAttachFragment has already bound the fragments that the FragmentManager reattached, so
        // they are reused instead of being added a second time.
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (bookFragment == null) {
            bookFragment = (BookFragment) BookFragment.lazyLoad();
            ft.add(R.id.fragment_container, bookFragment);
        }
        // Book is the visible tab at start, matching setFirstSelectedPosition(0). The other three
        // are hidden in the same transaction, so only one fragment shows.
        bookFragment.setUserVisibleHint(true);
        ft.show(bookFragment);

        if (expandFragment == null) {
            expandFragment = ExpandFragment.lazyLoad();
            ft.add(R.id.fragment_container, expandFragment);
        }
        ft.hide(expandFragment);

        if (findFragment == null) {
            findFragment = (FindFragment) FindFragment.lazyLoad();
            ft.add(R.id.fragment_container, findFragment);
        }
        ft.hide(findFragment);


        if (profileFragment == null) {
            profileFragment = (ProfileFragment) ProfileFragment.lazyLoad();
            ft.add(R.id.fragment_container, profileFragment);
        }
        ft.hide(profileFragment);


        // Rebuilt on every call. Its order mirrors the bar items and differs from the add order
        // above: find sits at index 1 and expand at index 2.
        fragments = new ArrayList<>();

        fragments.add(bookFragment);
        fragments.add(findFragment);
        fragments.add(expandFragment);
        fragments.add(profileFragment);
        // A single commit applies every add, show and hide above together.
        ft.commit();

    }


    /**
     * Reloads point rules through the base presenter. It runs on each RECEIVER_REFRESH_POINT
     * broadcast and after every update check.
     */
    public void refreshPointData() {
        presenter.loadRules();
    }

    @Override
    protected int getTitleResId() {
        return R.string.bookshelf;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }


    @Override
    protected void initViews() {
        try {
            // presenter is the base class's field typed by BaseActivity<PointRulePresenter>.
            // MessagePresenter receives this activity as both of its arguments.
            presenter = new PointRulePresenter(UserCache.getUid(), this);
            mainPresenter = new MessagePresenter(this, this);
            toolbar.setNavigationIcon(null);
            bottomNavigationBar = (BottomNavigationBar) findCachedView(R.id.bottom_navigation_bar);
            // Everything here runs inside one try block, and a failure at any step is logged and
            // rethrown by the catch below.
            bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
            bottomNavigationBar.setActiveColor(R.color.tab_text).setInActiveColor(R.color.white).setBarBackgroundColor(R.color.tab_bg);

            // The order of the addItem calls fixes the tab positions 0 to 3 that onTabSelected
            // switches on and that index the fragments list.
            bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.icon_main_booklist_select, getResources().getString(R.string.bookshelf)).setInactiveIcon(ContextCompat.getDrawable(this, R.drawable.icon_main_booklist)))
                    .addItem(new BottomNavigationItem(R.drawable.find_pressed, getResources().getString(R.string.find)).setInactiveIcon(ContextCompat.getDrawable(this, R.drawable.find_normal)))
                    .addItem(new BottomNavigationItem(R.drawable.icon_expand_selected, getResources().getString(R.string.expand)).setInactiveIcon(ContextCompat.getDrawable(this, R.drawable.icon_expand)))
                    .addItem(new BottomNavigationItem(R.drawable.icon_main_me_select, getResources().getString(R.string.me)).setInactiveIcon(ContextCompat.getDrawable(this, R.drawable.icon_main_me)))
                    .setFirstSelectedPosition(0).initialise();

            bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
                @Override
                public void onTabSelected(int position) {
                    // Menu item 0 is shown only on the book tab and item 2 only on the expand tab.
                    // This dereferences the menu captured in onCreateOptionsMenu.
                    menu.getItem(0).setVisible(position == 0);
                    menu.getItem(2).setVisible(position == 2);
                    // The book tab shows the current book name instead of a fixed label. Every
                    // other tab uses its own label string.
                    switch (position) {
                        case 0:
                            setTitle2(currentBookName);
                            break;
                        case 1:
                            setTitleRes(R.string.find);
                            break;
                        case 2:
                            setTitleRes(R.string.expand);
                            break;
                        case 3:
                            setTitleRes(R.string.me);
                            break;
                    }

                    // Positions past the end of the list are ignored. A fragment that is not yet
                    // in the container is added before being shown, although setupFragments
                    // normally adds all four up front.
                    if (fragments != null && position < fragments.size()) {
                        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment fragment = fragments.get(position);
                        // Marks the fragment as the visible tab. onTabUnselected sends the
                        // matching false when the user leaves it.
                        fragment.setUserVisibleHint(true);
                        if (!fragment.isAdded()) {
                            ft.add(R.id.fragment_container, fragment);
                        }
                        ft.show(fragment).commit();
                    }
                }

                @Override
                public void onTabUnselected(int position) {
                    // Hides the fragment of the tab being left and clears its visible hint, so
                    // only the selected tab's fragment stays shown.
                    if (fragments != null && position < fragments.size()) {
                        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment fragment = fragments.get(position);
                        fragment.setUserVisibleHint(false);
                        ft.hide(fragment).commit();
                    }

                }

                @Override
                public void onTabReselected(int position) {

                }
            });
            setupFragments();

            // Every broadcast with action RECEIVER_REFRESH_POINT reloads point rules. The receiver
            // is kept in a field so that onDestroy can unregister it.
            IntentFilter filter = new IntentFilter();
            filter.addAction("RECEIVER_REFRESH_POINT");

            refreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("RECEIVER_REFRESH_POINT".equals(intent.getAction())) {
                        refreshPointData();
                    }
                }
            };
            registerReceiver(refreshReceiver, filter);
            // Only an isAlarm extra of true (the default is false) opens the alarm hint. It goes
            // through the framework FragmentManager, not the support manager that holds the tabs,
            // and commitAllowingStateLoss lets the add go ahead even after state has been saved.
            boolean isAlarm = getIntent().getBooleanExtra("isAlarm", false);
            if (isAlarm) {
                AlarmHintDialog dialog = AlarmHintDialog.lazyLoad();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(dialog, "AlarmHintDialog");
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Log.e("initView", "initViews failed", e);
            throw new RuntimeException(e);
        }
    }


    @Override
    protected void initData() {
        // Applies the cached book name to the title, then starts the update check, whose callback
        // also loads messages and point rules. Any non-empty push_content extra is then shown in
        // the push message screen.
        onApplySuccess();
        checkAppUpdate();

        String content = getIntent().getStringExtra("push_content");
        if (!TextUtils.isEmpty(content)) {
            startActivity(JpushMessageShowActivity.newIntent(this, content));
        }
    }

    @Override
    protected boolean isToolbarVisible() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Branches on resultCode only. 1002 also refreshes the title from the cached book, 2001
        // only notifies the book fragment, and 20 is forwarded to the profile fragment.
        // super.onActivityResult is not called, so results reach that fragment only through the
        // explicit call below.
        if (resultCode == 1002) {

            if (UserCache.getBookInfo() != null) {
                currentBookName = UserCache.getBookInfo().getName();
                setTitle2(currentBookName);
            }
            if (bookFragment != null) {
                bookFragment.onFirstHidden();
            }
        } else if (resultCode == 2001) {
            if (bookFragment != null) {
                bookFragment.onFirstHidden();
            }
        } else if (resultCode == 20) {
            if (profileFragment != null) {
                profileFragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Uptime ignores wall-clock changes. Example: a press at 10,000 ms stores the time and
        // toasts. A second press at 11,500 ms (1,500 < 2,000) finishes the activity, while one at
        // 12,500 ms re-arms the window and toasts again.
        long currentTimeMillis = SystemClock.uptimeMillis();
        if (currentTimeMillis - lastBackPressTime < 2000) {
            finish();
        } else {
            lastBackPressTime = currentTimeMillis;
            CommonUtils.showToastByResId(MainActivity.this, R.string.tip_double_click_exit);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            default:
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stores the menu for the tab listener and the guide before showing the guide, because the
        // guide reads items 0 and 1 of this menu.
        getMenuInflater().inflate(R.menu.menu_switch_book, menu);
        this.menu = menu;
        showSwitchBookGuide();
        return true;
    }


    @Override
    protected void onDestroy() {
        // The null check covers the case where registration in initViews never happened.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        // Clears the static reference only if it still points to this instance, so a newer
        // MainActivity that has already replaced it keeps its entry.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_switch_book:
                // Passes the current book id, or an empty string when no book is cached, and uses
                // request code 1002. The returned result code is what onActivityResult branches
                // on.
                startActivityForResult(BookSwitchActivity.newIntent(this, (UserCache.getBookInfo() != null ? UserCache.getBookInfo().getId() : "")), 1002);
                break;
            case R.id.menu_item_set:
                startActivity(ExpandManagerActivity.newIntent(this));
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    protected Permission[] getPermissions() {
        return new Permission[]{Permission.EREADWRITESTORAGE, Permission.RECORDAUDIO, Permission.LOCATION};
    }

    @Override
    protected void onPermissionResult(boolean hasAllPermission) {
        // Location reporting starts only when every permission was granted and recording is not
        // denied. If some permission is missing, only a denied RECORDAUDIO brings up the blocking
        // tip; missing storage or location alone is ignored.
        if (hasAllPermission) {
            if (!hasDeniedPermission(Permission.RECORDAUDIO)) {
                LocationReporter mLocationReporter = new LocationReporter(this);
                mLocationReporter.start();
            }
        } else {
            if (hasDeniedPermission(Permission.RECORDAUDIO)) {
                showPermissionTip();
            }
        }
    }

    private void showPermissionTip() {
        // The dialog cannot be cancelled, so the user either opens this app's system details page,
        // built from a package: URI, or quits. Both buttons finish this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限被禁用");
        builder.setMessage("程序运行需要录音权限，请在设置界面将其打开。");
        builder.setPositiveButton("设置", (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
            finish();
        });
        builder.setNegativeButton("退出", (dialog, which) -> finish());
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        RetrofitManager.reset();
        // The static reference is replaced by every new MainActivity and is cleared in onDestroy
        // if it still points to this instance.
        instance = this;

    }

    public void onApplySuccess() {
        // Does nothing when no book is cached, which leaves the previous name and title in place.
        if ((UserCache.getBookInfo() != null)) {
            currentBookName = UserCache.getBookInfo().getName();
            setTitle2(currentBookName);
        }
    }

    public void onNoticeRemoved() {
        // MessagePresenter was given this activity as its listener, so loaded messages come back
        // through onMessage.
        mainPresenter.loadMessage();

    }

    public void checkAppUpdate() {
        // Creates a new UpdatePresenter on each call, with this activity as its UpdateView, so the
        // result arrives in showUpdate.
        new UpdatePresenter(this).requestUpdate();
    }

    @Override
    public void showUpdate(UpdateItem item) {
        // The message and point reloads below run whether or not an update is needed, so they
        // always follow the update check.
        if (item.isneedupdate()) {
            UpdateDialog.show(this, item, false);
        }
        onNoticeRemoved();
        refreshPointData();
    }


    @Override
    public void onMessage(MessageItem item) {
        // Type 2 opens the awards dialog. Every other type, including unrecognised ones, opens the
        // plain message dialog.
        if (item.getType() == 2) {
            MessageAwardsDialog.show(this, item);

        } else {
            MessageDialog.show(this, item);

        }

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // When the FragmentManager reattaches saved tab fragments after a recreation, they are
        // bound to the still-null fields here, which lets setupFragments reuse them. Only the
        // first instance of each type is taken.
        if (fragment != null) {
            if (bookFragment == null && (fragment instanceof BookFragment)) {
                bookFragment = (BookFragment) fragment;
            } else if (expandFragment == null && (fragment instanceof ExpandFragment)) {
                expandFragment = (ExpandFragment) fragment;
            } else if (findFragment == null && (fragment instanceof FindFragment)) {
                findFragment = (FindFragment) fragment;
            } else if (profileFragment == null && (fragment instanceof ProfileFragment)) {
                profileFragment = (ProfileFragment) fragment;
            }
        }
    }

    @Override
    public void showPointReward(PointRuleEnum pointRule, int delta) {
        super.showPointReward(pointRule, delta);
    }

    @Override
    public void onResult2(Object data) {
        // data must be a SignPointInfo. The sign dialog is added only while today is still
        // unsigned, but the profile fragment gets the info in every case so that its view stays
        // current.
        SignPointInfo signPointInfo = (SignPointInfo) data;
        if (!signPointInfo.isTodaySign()) {
            SignDialog signDailog = SignDialog.newInstance(signPointInfo, this);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(signDailog, "SignDialog");
            ft.commitAllowingStateLoss();
        }
        if (profileFragment != null) {
            profileFragment.updateSignInfo(signPointInfo);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }


    public void showSwitchBookGuide() {
        // Runs once per menu creation until the guide is dismissed. Only the dismiss listener
        // saves IS_HIDE_CHANGE_BOOK_TIP as true, so the guide comes back on each launch until the
        // user closes it.
        if (!CommonUtils.getBoolean2(this, "IS_HIDE_CHANGE_BOOK_TIP", false)) {
            LinearLayout helpView = new LinearLayout(this);
            helpView.setGravity(Gravity.LEFT);
            helpView.setOrientation(LinearLayout.VERTICAL);
            ImageView arrow = new ImageView(this);
            arrow.setImageResource(R.drawable.arrow);
            TextView text = new TextView(this);
            text.setText("切换课本");
            text.setTextColor(ContextCompat.getColor(this, R.color.white));
            text.setGravity(Gravity.CENTER);
            helpView.addView(arrow);
            helpView.addView(text);


            // While the guide is up, item 1 takes the place of item 0. Its action view must be a
            // TextView, because it is cast and styled below to serve as the highlighted target.
            MenuItem miItem = menu.getItem(1);
            menu.getItem(0).setVisible(false);

            miItem.setVisible(true);


            TextView tv = (TextView) miItem.getActionView();
            tv.setTextColor(ContextCompat.getColor(this, R.color.white));
            tv.setText("切换课本");
            tv.setPadding(0, 0, com.valnoto.yyb.CommonUtils.dipToPx(this, 5), 0);


            guideView = GuideView.Builder.newInstance(this)
                    .setTargetView(tv)
                    .setCustomGuideView(helpView).setDirection(GuideView.Direction.BOTTOM)
                    .setOffset(0, com.valnoto.yyb.CommonUtils.dipToPx(this, -10.0F))
                    .setShape(GuideView.MyShape.RECTANGULAR).setBgColor(ContextCompat.getColor(this, R.color.colorTranslucent_black2))
                    .setOnDismissListener(new GuideView.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Undoes the menu swap made above: item 0 comes back and item 1 is
                            // hidden again.
                            guideView.hide();
                            MainActivity.this.menu.getItem(0).setVisible(true);
                            MainActivity.this.menu.getItem(1).setVisible(false);
                            CommonUtils.saveBoolean(MainActivity.this, "IS_HIDE_CHANGE_BOOK_TIP", true);

                        }
                    }).build();
            guideView.show();
        }
    }

}
