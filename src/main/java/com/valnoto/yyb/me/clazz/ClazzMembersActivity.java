/*
 * Lists a class's members and offers a toolbar popup for toggling the sort order and, for user
 * type 2, a multi-select delete mode. The "more" button opens the popup, but in delete mode it
 * instead asks to confirm deleting the selection. Back and toolbar-menu presses leave delete mode
 * before navigating. ClazzMemberPresenter fills the list through showClazzMember and removes
 * members; onRemoveSuccess resets the sort and selection state and reloads. Sorting reorders
 * members in place and restores the earlier order from the snapshot in originalMembers.
 */
package com.valnoto.yyb.me.clazz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.me.clazz.adapter.ClazzMemberAdapter;
import com.valnoto.yyb.me.clazz.model.bean.ClazzMemberBean;
import com.valnoto.yyb.me.clazz.presenter.ClazzMemberPresenter;
import com.valnoto.yyb.me.clazz.view.ClazzMemberView;
import com.valnoto.yyb.me.clazz.widget.InputDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class ClazzMembersActivity extends BaseActivity implements ClazzMemberView {

	private MyRecyclerView recyclerView;
	private ClazzMemberAdapter adapter;
	private ClazzMemberPresenter memberPresenter;
	/**
	 * Snapshot of members in server order, taken just before a name sort and copied back on the
	 * next toggle.
	 */
	private List<ClazzMemberBean.ListBean> originalMembers;
	private List<ClazzMemberBean.ListBean> members;
	/**
	 * True means the next toggle sorts by name; sortText always names the order the next tap
	 * applies.
	 */
	private boolean sortByName = true;


	private PopupWindow popupWindow;
	private ImageView popupImage;
	private TextView sortText;
	private ImageButton moreButton;
	private LinearLayout deleteLayout;
	private InputDialog dialog;
	/**
	 * Adapter positions of checked rows, in tap order; they index members as it is currently
	 * ordered.
	 */
	private Vector<Integer> selectedPositions = new Vector<>();
	private String clazzNo;
	private boolean deleteMode;
	private static final String TAG = ClazzMembersActivity.class.getSimpleName();

	public static boolean needRefresh = false;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_clazz_members;
	}

	@Override
	protected void initViews() {
		needRefresh = false;
		// Must run before showClazzMember and onApplySuccess, which use sortText and popupWindow.
		initPopupWindow();
		recyclerView = getRecyclerView(R.id.recyclerview);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
		setTitle2("班级成员");
		moreButton = getImageButton(R.id.ib_more);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setOnClickListener(this);
		memberPresenter = new ClazzMemberPresenter(ClazzMembersActivity.this);
	}

	@Override
	protected void initData() {
		clazzNo = getIntent().getStringExtra("clazzNo");
		showLoading();
		memberPresenter.loadClazzMembers(clazzNo);

		originalMembers = new ArrayList<>();
		// The empty view is shown until showClazzMember installs an adapter.
		showEmptyView(recyclerView, null, "暂无班级成员");
	}

	@Override
	public void showClazzMember(ClazzMemberBean bean) {
		// The bean's list is used directly, so later sorts reorder it in place.
		members = bean.getList();
		sortByName = true;
		sortText.setText("按姓名拼音排序");
		adapter = new ClazzMemberAdapter(members, this);
		recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		setTitle2("班级成员(" + bean.getCount() + ")");
		hideLoading();
	}

	public static Intent newIntent(Context context, String clazzNo, String clazzId) {
		Intent intent = new Intent(context, ClazzMembersActivity.class);
		intent.putExtra("clazzNo", clazzNo);
		intent.putExtra("clazzId", clazzId);
		return intent;
	}

	@Override
	public void onBackPressed() {

		// A back press in delete mode only leaves the mode.
		if (deleteMode) {
			resetDeleteMode();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (deleteMode) {
			resetDeleteMode();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ib_more:
				if (deleteMode) {
					// With nothing selected, the tap does nothing.
					if (selectedPositions.size() != 0) {
						onNoticeRemoved();
					}
				} else {
					onApplySuccess();
				}
				break;
			case R.id.ll_rank:
				if (members != null) {
					// Example: members [C, A, B] is copied to the snapshot and then sorted by
					// ListBean's own ordering; the next tap copies [C, A, B] back.
					if (sortByName) {
						originalMembers.clear();
						originalMembers.addAll(members);
						Collections.sort(members);
						sortText.setText("按加入时间排序");
					} else {
						members.clear();
						members.addAll(originalMembers);
						sortText.setText("按姓名拼音排序");
					}
					adapter.notifyDataSetChanged();
					sortByName = !sortByName;
				}
				// The popup closes even when no members have loaded.
				popupWindow.dismiss();
				break;
			case R.id.ll_delete:
				// Before the first load there is no adapter, so delete mode cannot start.
				if (adapter == null) {
					popupWindow.dismiss();
					break;
				}
				adapter.toggleSelectionMode();
				moreButton.setBackgroundResource(R.drawable.delete);
				deleteMode = true;
				adapter.setOnItemClickListener(new ClazzMemberAdapter.OnMemberClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// The adapter's checked state and selectedPositions flip together;
						// clearSelection resets both.
						adapter.toggleItem(position);
						if (selectedPositions.contains(position)) {
							// Integer.valueOf makes this remove the value, not the element at that
							// index.
							selectedPositions.remove(Integer.valueOf(position));
						} else {
							selectedPositions.add(position);
						}
					}
				});
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				break;
		}
	}

	/**
	 * 在标题栏下方右侧弹出菜单
	 */
	public void onApplySuccess() {
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Point size = new Point();
		manager.getDefaultDisplay().getSize(size );
		int offsetX = size.x - popupWindow.getWidth();
		// 10 dp converted to pixels is used as a negative vertical offset, lifting the popup that
		// far.
		int offsetY = com.valnoto.yyb.CommonUtils.dipToPx(this, 10);
		popupWindow.showAsDropDown(toolbar, offsetX, -offsetY);
	}

	public void onNoticeRemoved() {
		// Kept in a field so onRemoveSuccess and onError2 can dismiss it.
		dialog = new InputDialog(this, 2);
		TextView textView = dialog.getTextView();

		if (textView != null) {
			textView.setText("确认删除所选" + selectedPositions.size() + "人吗?");
		}
		dialog.setSendListener(new InputDialog.SendListener() {
			@Override
			public void onSend(View view) {
				showLoading();
				StringBuilder builder = new StringBuilder();
				// Example: positions 2 then 0 with ids 17 and 5 produce "17,5"; no trailing comma.
				for (int i = 0; i < selectedPositions.size(); i++) {
					builder.append(members.get(selectedPositions.get(i)).getId());
					if (i < selectedPositions.size() - 1) {
						builder.append(",");
					}
				}
				// clazzId comes from the launching intent set in newIntent.
				String clazzId = getIntent().getStringExtra("clazzId");
				memberPresenter.removeMember(clazzId, builder.toString());
			}
		});
		dialog.show();
	}

	@Override
	public void onRemoveSuccess() {
		hideLoading();
		dialog.getDialog().dismiss();
		showError("删除成功！");
		// Selection is cleared and sort state set back to name-next, because the reload replaces
		// members in server order.
		resetDeleteMode();
		setResult(RESULT_CANCELED);
		sortByName = true;
		sortText.setText("按姓名拼音排序");
		memberPresenter.loadClazzMembers(clazzNo);
	}

	private void showPopup(View view) {
		// Focusable, outside-touchable and a transparent background together let a tap outside
		// dismiss the popup.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.update();
	}


	@Override
	public void onError2(String msg) {
		hideLoading();
		showError(msg);
		// A failure while the confirm dialog is open also leaves delete mode.
		if (dialog != null && dialog.isShowing()) {
			resetDeleteMode();
			dialog.getDialog().dismiss();
		}
	}

	private void resetDeleteMode() {
		// toggleSelectionMode flips, so it is called once to enter and once here to leave. adapter
		// is non-null because delete mode can only start after it exists.
		adapter.setOnItemClickListener(null);
		adapter.toggleSelectionMode();
		moreButton.setBackgroundResource(R.drawable.more);
		deleteMode = false;
		clearSelection();

	}


	private void initPopupWindow() {
		View view = getLayoutInflater().inflate(R.layout.popupwindow, null);
		sortText = (TextView) view.findViewById(R.id.tv_sort);
		view.findViewById(R.id.ll_rank).setOnClickListener(this);
		deleteLayout = (LinearLayout) view.findViewById(R.id.ll_delete);

		// Only user type 2 sees the delete entry.
		if (UserCache.getUser().getType() != 2) {
			deleteLayout.setVisibility(View.GONE);
		}
		deleteLayout.setOnClickListener(this);
		popupImage = (ImageView) view.findViewById(R.id.image);
		showPopup(view);
	}

	private void clearSelection() {
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				// Every row index from 0 to size-1 is unchecked before the list is redrawn.
				adapter.getCheckedMap().put(i, false);
			}
			selectedPositions.clear();
			adapter.notifyDataSetChanged();
		}

	}
}
