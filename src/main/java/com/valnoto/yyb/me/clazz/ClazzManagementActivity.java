/*
 * Shows the current user's classes and drives creating a class, joining one and cancelling an
 * application. ClazzListPresenter reloads the list in four cases: at start, on a
 * "RECEIVER_REFRESH_LIST" broadcast, and whenever a child screen returns result code 2 or 3. Each
 * load ends in showClazzList, which rebuilds the adapter and may pop an apply-state dialog. For
 * user type 2 the create/join button opens CreateClazzActivity. For any other type it opens an
 * input dialog whose class number goes through loadClazzDetail to showClazzInfo and then
 * ClazzJoinActivity. clazzList, applyState and homeworkList hold the latest load and are read by
 * the click handlers.
 */
package com.valnoto.yyb.me.clazz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.homework.model.item.HomeworkListItem;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.model.User;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.me.clazz.adapter.ClazzListAdapter;
import com.valnoto.yyb.me.clazz.model.bean.ApplyStateBean;
import com.valnoto.yyb.me.clazz.model.bean.ClazzInfoBean;
import com.valnoto.yyb.me.clazz.model.bean.ClazzListBean;
import com.valnoto.yyb.me.clazz.presenter.ClazzListPresenter;
import com.valnoto.yyb.me.clazz.view.ClazzListView;
import com.valnoto.yyb.me.clazz.widget.InputDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 班级管理
 */

public class ClazzManagementActivity extends BaseActivity<ClazzListPresenter> implements ClazzListAdapter.OnClazzActionListener,
		ClazzListView {

	private MyRecyclerView recyclerView;
	private InputDialog joinDialog;
	/**
	 * Boxed, and unboxed by every `== 2` test, so initData must set it before any click handler
	 * runs.
	 */
	private Integer userType;
	/**
	 * Adapter positions index straight into this list, so it must be the same list the adapter was
	 * built with.
	 */
	private List<ClazzListBean> clazzList;
	private ApplyStateBean applyState;
	private ClazzListAdapter adapter;
	private BroadcastReceiver refreshReceiver;
	private User user;
	private ArrayList<HomeworkListItem> homeworkList;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_clazz_management;
	}

	@Override
	protected void initViews() {
		showLoading();
		presenter = new ClazzListPresenter(ClazzManagementActivity.this);
		recyclerView = getRecyclerView(R.id.recyclerview);
	}

	@Override
	protected void initData() {
		user = UserCache.getUser();
		userType = user.getType();
		if (userType == 2) {
			getTextView(R.id.tv_toolbar_title).setText("班级管理");
		} else {
			getTextView(R.id.tv_toolbar_title).setText("我的班级");
		}
		// The receiver is registered after the first load request and triggers the same load again
		// on each broadcast.
		presenter.loadClazzList(UserCache.getUid());
		registerRefreshReceiver();
	}

	private void registerRefreshReceiver() {
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				presenter.loadClazzList(UserCache.getUid());
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("RECEIVER_REFRESH_LIST");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(refreshReceiver, filter);
	}


	@Override
	public void showClazzList(List<ClazzListBean> clazzes, ApplyStateBean applyStateBean,
							  String teacherName, List<HomeworkListItem> homeworkList, long nextCreateTime) {
		hideLoading();

		this.clazzList = clazzes;
		this.applyState = applyStateBean;
		// Apply state "3" shows the rejection dialog and "2" the removed-or-left dialog; a null
		// bean or any other value shows none.
		if (applyStateBean != null) {
			if (applyStateBean.getApplyState().equals("3")) {
				showApplyStateDialog(3);
			} else if (applyStateBean.getApplyState().equals("2")) {
				showApplyStateDialog(2);
			}
		}

		recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
		// The cast holds only if the presenter hands over an ArrayList or null.
		this.homeworkList = (ArrayList<HomeworkListItem>) homeworkList;
		// The adapter receives the homework count, which is 0 when the list is null.
		adapter = new ClazzListAdapter(clazzes, applyStateBean, teacherName, this, this.homeworkList != null ? this.homeworkList.size() : 0);
		recyclerView.setAdapter(
				adapter);
		adapter.setListener(this);
	}

	public static Intent newIntent(Context context) {
		return new Intent(context, ClazzManagementActivity.class);
	}

	public void showApplyStateDialog(final int state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Only state 2 gets the removal title and text; every other value, including 3, gets the
		// rejection wording.
		builder.setTitle(state == 2 ? "被删除" : "申请被拒");
		String message = state == 2 ? "您已被所加入班级老师删除或自己退出了班级，请重新申请！" : "您所申请的班级没有通过审批,请重新申请！";
		builder.setMessage(message);
		builder.setPositiveButton("确定", null);
		builder.setCancelable(true);
		builder.create().show();
	}

	@Override
	public void onClazzClick(int position) {
		ClazzListBean bean = clazzList.get(position);
		// The flag is true only when homeworkList is non-null and non-empty.
		Intent intent = ClazzInfoActivity.createIntent(this, (homeworkList != null && homeworkList.size() != 0),
				bean.getClazzNo(), bean.getId());
		setResult(3, intent);
		startActivityForResult(intent, 2);
	}

	@Override
	public void onApplyCountClick(int position) {
		ClazzListBean bean = clazzList.get(position);
		startActivityForResult(ApplyStudentActivity.createIntent(this, bean.getId(), bean.getClazzNo()), 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode, so any child that finishes with 2 or 3 reloads
		// the list. For example, CreateClazzActivity finishes with 2 after a create. Other codes,
		// including RESULT_OK, change nothing.
		switch (resultCode) {
			case 2:
			case 3:
				showLoading();
				presenter.loadClazzList(UserCache.getUid());
				break;
		}
	}

	@Override
	public void onHomeworkClick(int position) {
	}

	@Override
	public void onExitSuccess() {
		showError("取消申请成功！");

		// Requires showClazzList to have run, since adapter is only created there. The button
		// becomes a join button that opens the input dialog.
		adapter.getCreateButton().setText("加入班级");
		adapter.getCreateButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onApplySuccess();
			}
		});
		adapter.getApplyHintView().setVisibility(View.GONE);
	}


	/**
	 * 弹出输入群号加入班级的对话框
	 */
	public void onApplySuccess() {
		// Kept in a field so showClazzInfo can dismiss it once the lookup succeeds.
		joinDialog = new InputDialog(this, 1);
		joinDialog.setSendListener(new InputDialog.SendListener() {
			@Override
			public void onSend(View view) {
				String clazzNo = joinDialog.getEditText().getText().toString().trim();
				if (TextUtils.isEmpty(clazzNo)) {
					showError("群号不能为空！");
				} else {
					//获取班级信息
					showLoading();
					presenter.loadClazzDetail(clazzNo);
				}
			}
		});
		joinDialog.show();
		// Focus and keyboard are requested 500 ms after show, giving the dialog time to appear
		// first.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				joinDialog.focusAndShowKeyboard();
			}
		}, 500);
	}

	@Override
	public void showClazzInfo(ClazzInfoBean bean) {
		hideLoading();
		// joinDialog is non-null here because loadClazzDetail is only called from that dialog's
		// send listener.
		joinDialog.getDialog().dismiss();

		startActivityForResult(ClazzJoinActivity.createIntent(ClazzManagementActivity.this, bean), 4);
	}

	@Override
	public void onError2(String s) {
		hideLoading();
		// A deleted-class message from the server is shown as a not-found message; every other
		// message is shown unchanged.
		if (s.equals("班级已删除")) {
			showError("查无此班级！");
		} else {
			showError(s);
		}
	}

	public void onNoticeRemoved() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("取消申请");
		builder.setMessage("您确定取消申请班级吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the clazz id from the apply state of the latest load; a successful
						// exit comes back through onExitSuccess.
						presenter.exitClazz(applyState.getClazzId(), UserCache.getUid());
					}
				}
		);
		builder.setNegativeButton("取消", null);
		builder.setCancelable(true);
		builder.create().show();
	}


	@Override
	public void onCreateOrJoinClick() {
		if (userType == 2) {
			Intent intent;
			// A null list opens an empty form. Otherwise the first class's teacher and school
			// names prefill it.
			if (clazzList == null) {
				intent = CreateClazzActivity.newIntent(this, null, null);
			} else {
				intent = CreateClazzActivity.newIntent(this, clazzList.get(0).getTeacherName(),
						clazzList.get(0).getSchoolName());
			}
			setResult(2, intent);
			startActivityForResult(intent, 1);
		} else {
			onApplySuccess();
		}
	}

	@Override
	public void onCancelApplyClick() {
		onNoticeRemoved();
	}

	@Override
	protected void onDestroy() {
		// The receiver is released before the base class tears down.
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
}
