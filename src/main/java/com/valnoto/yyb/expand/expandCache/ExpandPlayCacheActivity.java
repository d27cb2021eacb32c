/*
 * Shows a directory's videos in a five-column grid and lets the user cache them to local storage,
 * one at a time with a flying icon animation or all at once. Each cache request builds a
 * VideoCacheInfo record, stores it through the presenter and hands it to the shared
 * DownloadManager. A listener on that manager maps each task back to its grid row by file id, then
 * updates the row, the download badge, the downloaded size and the stored record. After the grid
 * is built, unfinished tasks from the presenter are queued again.
 */
package com.valnoto.yyb.expand.expandCache;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.valnoto.yyb.R;
import com.valnoto.yyb.expand.expandCache.model.ExpandCachePresenter;
import com.valnoto.yyb.expand.expandCache.model.ExpandCacheView;
import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoItem;
import com.valnoto.yyb.expand.model.ExpandDirectoryItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.db.entity.VideoCacheInfo;
import com.valnoto.yyb.framework.utils.DownloadManager;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExpandPlayCacheActivity extends BaseActivity<ExpandCachePresenter> implements ExpandCacheView {

	/**
	 * Index handed in by the caller, forwarded unchanged to CacheGridAdapter; 0 when the extra is
	 * absent.
	 */
	private int playPosition = 0;
	private MyRecyclerView recyclerView;
	private CacheGridAdapter adapter;
	private ArrayList<ExpandVideoItem> videoList;
	private ExpandDirectoryItem directoryItem;
	private TextView downloadNumView, downloadSizeView;
	private TextView sdSizeView;
	/**
	 * endPoint is computed on the first animation and reused afterwards, while startPoint is
	 * recomputed per tapped cell.
	 */
	private Point startPoint, endPoint;
	private ImageView downloadAnimView;

	/**
	 * Allows one flight at a time; a tap while a flight is running is dropped and starts no
	 * download.
	 */
	private boolean animating = false;
	/**
	 * File ids in adapter order, so an id's index is also its grid position; the listener relies
	 * on this to find the row for a task.
	 */
	private List<String> cachedFileIds = new ArrayList<>();

	/**
	 * The keys "list", "item" and "playPosition" must match the ones initViews reads back.
	 */
	public static Intent newIntent(Context context, ArrayList<ExpandVideoItem> videoList, ExpandDirectoryItem directoryItem, int playPosition) {
		Intent intent = new Intent(context, ExpandPlayCacheActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("list", videoList);
		bundle.putParcelable("item", directoryItem);
		bundle.putInt("playPosition", playPosition);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.expand_play_cache_activity;
	}

	@Override
	protected void initViews() {
		videoList = getIntent().getParcelableArrayListExtra("list");
		// The directory item must be present, since its name is read right away and cacheVideo
		// copies its fields into every record.
		directoryItem = getIntent().getParcelableExtra("item");
		setTitle2(directoryItem.getName());
		playPosition = getIntent().getIntExtra("playPosition",0);
		presenter = new ExpandCachePresenter(this, directoryItem, this);

		findCachedView(R.id.expand_cache_all).setOnClickListener(this);
		findCachedView(R.id.expand_cache).setOnClickListener(this);

		downloadNumView = getTextView(R.id.download_num);
		downloadSizeView = getTextView(R.id.download_size);
		sdSizeView = getTextView(R.id.sd_size);
		sdSizeView.setText(FileUtils.getSdCardSize(this));

		downloadAnimView = getImageView(R.id.download_anim_view);

		recyclerView = getRecyclerView(R.id.recyclerview);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
		recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, 0, 1, ContextCompat.getColor(this, R.color.gray2)));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 1, ContextCompat.getColor(this, R.color.gray2)));
		recyclerView.setItemAnimator(null);
		showEmptyView((ViewGroup) recyclerView, null);

		// Registered here and removed in onDestroy, so the listener lives exactly as long as the
		// activity.
		DownloadManager.getInstance().addListener(downloadListener);
	}

	@Override
	protected void initData() {
		// The badge shows the manager's task count and is hidden when there are none.
		if (DownloadManager.getInstance().getTasks().size() > 0) {
			downloadNumView.setVisibility(View.VISIBLE);
			downloadNumView.setText(DownloadManager.getInstance().getTasks().size() + "");
		} else {
			downloadNumView.setVisibility(View.GONE);
		}
		presenter.mergeDownloadState(videoList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.expand_cache_all:
				// Starts a download, without animation, for every listed item that has no saved
				// file, a non-empty video path and no active download.
				for (int i = 0; i < adapter.getItemCount(); i++) {
					ExpandVideoItem item = adapter.getItem(i);
					if (TextUtils.isEmpty(item.getSaveFilePath()) && !TextUtils.isEmpty(item.getVideoPath()) && item.getDownLoadId() == -1)
						cacheVideo(item, i);
				}
				break;
			case R.id.expand_cache:
				// Request code 100 is matched in onActivityResult.
				startActivityForResult(ExpandPlayCacheManagerActivity.newIntent(this,directoryItem),100);
				break;
			default:
		}
	}

	@Override
	public void onDeleteFinished() {

	}

	@Override
	public void showPlayItems(List<ExpandVideoItem> playItems) {
		// Rebuilt from scratch so indices line up with the new item list.
		cachedFileIds = new ArrayList<>();
		for (int i = 0; i < playItems.size(); i++) {
			cachedFileIds.add(playItems.get(i).getId());
		}
		adapter = new CacheGridAdapter(this, playItems,playPosition);
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				ExpandVideoItem item = adapter.getItem(position);
				// Same test as the cache-all button, so a tap on an item that is already saved,
				// has no video path or is downloading does nothing.
				if (TextUtils.isEmpty(item.getSaveFilePath()) && !TextUtils.isEmpty(item.getVideoPath()) && item.getDownLoadId() == -1) {
					// The tapped cell's position is where the flying icon starts.
					View iconImage = recyclerView.getLayoutManager().findViewByPosition(position);
					startFlyAnimation(iconImage, item, position);
				}
			}
		});
		recyclerView.setAdapter(adapter);
		// Runs after cachedFileIds is filled, because showUnfinishedTasks reads it.
		presenter.loadUnfinishedTasks();
	}

	@Override
	public void showDirectoryGroups(List<VideoCacheInfo> directoryGroupInfos) {

	}

	@Override
	public void showDirectoryFiles(List<VideoCacheInfo> videoCacheInfos) {

	}

	@Override
	public void showUnfinishedTasks(List<VideoCacheInfo> videoCacheInfos) {
		for (int i = 0; i < videoCacheInfos.size(); i++) {
			VideoCacheInfo data = videoCacheInfos.get(i);
			// Only unfinished tasks whose file id is not in the current grid are queued here; the
			// full URL is rebuilt by putting back the prefix that cacheVideo stripped from dPath.
			if (!cachedFileIds.contains(data.getFileId())) {
				DownloadManager.getInstance().enqueueDownload("http://video-cdn.example/" + data.getdPath(), data.getPath(), data);
			}
		}
		// With no unfinished tasks the badge keeps whatever initData set.
		if (videoCacheInfos.size() > 0) {
			downloadNumView.setVisibility(View.VISIBLE);
			downloadNumView.setText(DownloadManager.getInstance().getTasks().size() + "");
		}
		downloadSizeView.setText(Formatter.formatFileSize(this, DownloadManager.getTotalDownloadedBytes()));
	}

	private void startFlyAnimation(View iconImage, final ExpandVideoItem item, final int position) {
		if (!animating) {
			animating = true;
			if (endPoint == null) {
				int[] location = new int[2];
				downloadNumView.getLocationOnScreen(location);
				// Badge screen position lifted by 30, the icon height and the toolbar height; for
				// a badge at (900, 300), a 40-high icon and a 150-high toolbar this gives (900,
				// 80).
				endPoint = new Point(location[0], location[1] - 30 - downloadAnimView.getHeight() - findCachedView(R.id.toolbar).getHeight());
			}
			// Centres the icon over the cell: a cell at x 200 and 120 wide with a 40-wide icon
			// gives x 240.
			int x = (int) iconImage.getX() + (iconImage.getWidth() - downloadAnimView.getWidth()) / 2;
			int y = (int) iconImage.getY();
			startPoint = new Point(x, y);
			downloadAnimView.setVisibility(View.VISIBLE);
			downloadAnimView.setX(startPoint.x);
			downloadAnimView.setY(startPoint.y);
			// Control point halfway across, shifted 100 left and 200 above the start, so the path
			// arcs upward; start (240, 500) and end (900, 80) give (470, 300).
			int midX = (startPoint.x + endPoint.x) / 2 - 100;
			int midY = startPoint.y - 200;
			Point midPoint = new Point(midX, midY);
			ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(midPoint), startPoint, endPoint);
			valueAnimator.setDuration(500L);
			valueAnimator.start();
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Point p = (Point) animation.getAnimatedValue();
					downloadAnimView.setX(p.x);
					downloadAnimView.setY(p.y);
				}
			});
			valueAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// The download starts only once the flight ends, after the flag is cleared and
					// the icon hidden.
					animating = false;
					downloadAnimView.setVisibility(View.GONE);
					cacheVideo(item, position);
				}
			});
		}
	}

	/**
	 * Quadratic Bezier from start to end pulled toward controlPoint; t = 0 gives the start and t =
	 * 1 the end. With the points above, t = 0.5 gives 0.25·240 + 0.5·470 + 0.25·900 = 520 and
	 * 0.25·500 + 0.5·300 + 0.25·80 = 295.
	 */
	public class BezierEvaluator implements TypeEvaluator {
		private Point controlPoint;

		private BezierEvaluator(Point controlPoint) {
			this.controlPoint = controlPoint;
		}

		public Point interpolate(float time, Point startValue, Point endValue) {
			// The int cast truncates the fractional pixel.
			int x = (int) ((1 - time) * (1 - time) * startValue.x + 2 * time * (1 - time) * controlPoint.x + time * time * endValue.x);
			int y = (int) ((1 - time) * (1 - time) * startValue.y + 2 * time * (1 - time) * controlPoint.y + time * time * endValue.y);
			return new Point(x, y);
		}

		@Override
		public Object evaluate(float time, Object startValue, Object endValue) {
			// The animator passes untyped values, so both must be Points or the cast throws.
			return interpolate(time, (Point) startValue, (Point) endValue);
		}
	}

	private void cacheVideo(ExpandVideoItem item, final int position) {
		// One target file per item id inside the presenter's download directory.
		String saveFileName = presenter.getDownloadDir() + item.getId(); // 文件保存名称
		String oldFileName = item.getVideoPath(); // 文件原始保存名称
		VideoCacheInfo videoCacheInfo = new VideoCacheInfo();
		videoCacheInfo.setFileId(item.getId());
		videoCacheInfo.setName(item.getName());
		videoCacheInfo.setPath(saveFileName);
		// Stores the path without the fixed prefix, and showUnfinishedTasks adds it back; a path
		// without the prefix is stored as is.
		if (oldFileName.startsWith("http://video-cdn.example/")) {
			oldFileName = oldFileName.substring("http://video-cdn.example/".length());
		}
		videoCacheInfo.setdPath(oldFileName);
		// State 0 marks the record unfinished, and the listener sets 1 on completion.
		videoCacheInfo.setState(0);
		videoCacheInfo.setSort(item.getSort());
		videoCacheInfo.setThumbnail(item.getBgkImg());
		videoCacheInfo.setRemark(item.getSubName());
		videoCacheInfo.setDirId(directoryItem.getId());
		videoCacheInfo.setDirRemark(directoryItem.getSubName());
		videoCacheInfo.setDirName(directoryItem.getName());
		videoCacheInfo.setDirThumbnail(directoryItem.getBgkImg());
		videoCacheInfo.setFileTime(item.getUpdateDate());
		videoCacheInfo.setDownloadTime(Calendar.getInstance().getTimeInMillis());
		// The returned record replaces the local one, and its id is copied onto the item.
		videoCacheInfo = presenter.addCacheInfo(videoCacheInfo);
		item.setSqlId(videoCacheInfo.getId());
		adapter.set(position, item);
		// The listener reads each task's tag as a VideoCacheInfo and ignores tasks whose tag is
		// anything else.
		DownloadManager.getInstance().startDownload(item.getVideoPath(), saveFileName, videoCacheInfo);
	}

	DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
		@Override
		public void onTaskUpdated(BaseDownloadTask task) {
			Object tag = task.getTag();
			if (tag == null)
				return;
			if (!(tag instanceof VideoCacheInfo))
				return;
			VideoCacheInfo data = (VideoCacheInfo) tag;
			ExpandVideoItem expandVideoItem = null;
			// -1 when the file is not in the grid; then only the badge, sizes and stored record
			// change.
			int position = cachedFileIds.indexOf(data.getFileId());
			if (position >= 0 && null != adapter) {
				expandVideoItem = adapter.getItem(position);
			}
			switch (task.getStatus()) {
				// pending, connected or started
				case FileDownloadStatus.pending:
				case FileDownloadStatus.connected:
				case FileDownloadStatus.started:
					downloadSizeView.setText(Formatter.formatFileSize(ExpandPlayCacheActivity.this, DownloadManager.getTotalDownloadedBytes()));
					if (expandVideoItem != null) {
						// A download id other than -1 marks the row as busy, which blocks a second
						// start from a tap or from cache-all.
						expandVideoItem.setDownLoadId(task.getId());
						adapter.set(position, expandVideoItem);
					}
					if (DownloadManager.getInstance().getTasks().size() > 0) {
						downloadNumView.setVisibility(View.VISIBLE);
						downloadNumView.setText(DownloadManager.getInstance().getTasks().size() + "");
					}
					break;
				// completed
				case FileDownloadStatus.completed:
					// Tells the caller that at least one video was cached.
					setResult(RESULT_OK);
					if (expandVideoItem != null) {
						expandVideoItem.setDownLoadId(-1);
						expandVideoItem.setSaveFilePath(task.getTargetFilePath());
						adapter.set(position, expandVideoItem);
					}
					data.setState(1);
					presenter.updateCacheInfo(data);
					if (DownloadManager.getInstance().getTasks().size() > 0) {
						downloadNumView.setVisibility(View.VISIBLE);
						downloadNumView.setText(DownloadManager.getInstance().getTasks().size() + "");
					} else {
						downloadNumView.setVisibility(View.GONE);
					}
					break;
				// error
				case FileDownloadStatus.error:
					// On failure the record is deleted and the row reset to -1, so the item can be
					// cached again.
					data.setState(1);
					presenter.deleteCacheInfo(data.getId());
					if (expandVideoItem != null) {
						expandVideoItem.setDownLoadId(-1);
						adapter.set(position, expandVideoItem);
					}
					showError(task.getErrorCause().getMessage());
					break;
			}
		}

		@Override
		public void onTaskCompleted(BaseDownloadTask task) {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			case 100:
				// After the manager screen reports changes, the grid state is reloaded and the
				// result passed on to this screen's caller.
				if (resultCode == RESULT_OK){
					initData();
					setResult(RESULT_OK);
				}
				break;
		}
		super.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared manager from calling back into a destroyed activity.
		DownloadManager.getInstance().removeListener(downloadListener);
	}
}
