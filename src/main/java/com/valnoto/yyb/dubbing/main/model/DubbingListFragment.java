/*
 * Shows the picture-book list in a three-column grid and drives each item's purchase, download,
 * unpack and cache steps. initView creates the presenter and sets up a broadcast receiver and
 * pull-to-refresh, both of which reload through the presenter. The presenter's result arrives in
 * onListLoaded, which builds a fresh adapter with the tap and long-press handlers. Downloads are
 * FileDownloader tasks tagged with the adapter position; the shared listener reads the tag back,
 * updates the item's status, progress and save path, and rebinds it through the adapter. The
 * adapter exists only after the first successful load, and every later handler and callback reads
 * it.
 */
package com.valnoto.yyb.dubbing.main.model;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.dubbing.DubbingdActivity;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseFragment;
import com.valnoto.yyb.framework.db.entity.FileUpdateInfo;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.utils.ZipUtils;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;
import com.valnoto.yyb.pay.PayActivity;

import java.io.IOException;
import java.util.List;

public class DubbingListFragment extends BaseFragment<DubbingListPresenter> implements DubbingListView  {

    private PullDownListView pullDownView;
    private MyRecyclerView recyclerView;
    /**
     * This is passed as the divider decoration's last argument and never changes from zero.
     */
    private final int emptyStatus = 0;
    private DubbingListAdapter adapter;
    private BroadcastReceiver refreshReceiver;
    /**
     * Position of the latest tap; completed() opens the detail screen only for a download at this
     * position. For example, tap 2 and then tap 5: when 2's download finishes it is unpacked but
     * not opened.
     */
    private int selectedPosition = -1;

    @Override
    protected void loadData() {
        showLoading();
        // The presenter hides this loading state through hideLoading on both success and error.
        lazyLoad();
    }

    private void lazyLoad(){
        // Results come back through onListLoaded or showError on this fragment.
        presenter.loadDubbingList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dubbing_list;
    }

    @Override
    protected void onResumeVisible() {

    }

    @Override
    protected void onHidden() {

    }

    @Override
    protected void release() {
        // The receiver is null only if initView never ran, since initView creates and registers
        // it.
        if(null != refreshReceiver) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    protected void initView(View rootView) {
        // The user id is passed as the presenter's group id, which the presenter sends with the
        // list request.
        presenter = new DubbingListPresenter(getContext(), this, UserCache.getUid());
        //监听列表刷新广播
        IntentFilter filter = new IntentFilter("com.valnoto.yyb.dubbing.list");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already limits the action; this check ignores anything else that
                // reaches the receiver.
                if("com.valnoto.yyb.dubbing.list".equals(intent.getAction())){
                    lazyLoad();
                }
            }
        };
        getActivity().registerReceiver(refreshReceiver, filter);

        pullDownView = (PullDownListView) rootView.findViewById(R.id.pull_down_view);
        pullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload waits 500 ms and is skipped if the activity has gone or is finishing
                // by then.
                pullDownView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() != null && !getActivity().isFinishing()) {
                            //停止下载
                            FileDownloader.getImpl().pauseAll();
                            lazyLoad();
                        }
                    }
                }, 500);

            }
        });

        recyclerView = findRecyclerView(R.id.recyclerview);
        // Download callbacks rebind an item up to dozens of times per download; with no item
        // animator each rebind is applied in place.
        recyclerView.setItemAnimator(null);
        showEmptyView(recyclerView, null, "暂无绘本", R.drawable.icon_no_data, null);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        // The 10 dp spacing is converted to pixels for the current display.
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 0, R.drawable.bookshelf_bg, com.valnoto.yyb.CommonUtils.dipToPx(activity, 10), emptyStatus));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This switches on the result code, not the request code, so 2003 is handled whatever
        // request started the activity.
        switch(resultCode){

            //支付成功
            case 2003:
                if(null != data){
                    final int position = data.getIntExtra("position", -1);
                    // The default of -1 covers a result with no position, which is ignored.
                    // Otherwise the item is marked bought and rebound, so its tag and download
                    // controls change without reloading the list.
                    if(position >= 0 ){
                        KanTuPeiYinListItem item = adapter.getItem(position);
                        item.setBuy(true);
                        adapter.set(position, item);
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onListLoaded(List<KanTuPeiYinListItem> list) {
        // Each load builds a new adapter, so progress positions held by the previous one are
        // dropped.
        adapter = new DubbingListAdapter(activity, list);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                selectedPosition = position;
                final KanTuPeiYinListItem item = adapter.getItem(position);
                // The position travels in the payment intent and comes back in the data read by
                // onActivityResult.
                if(!item.isBuy() && !item.isFree()){
                    //未购买跳转充值
                    Intent payIntent = PayActivity.createIntent(getActivity(), 1, item.getId(), item.getName(), item.getPayMoney() + "", "5.0", item.getCoverImage());
                    payIntent.putExtra("position", position);
                    startActivityForResult(payIntent, 0);
                }else{
                    //判断缓存
                    if(!TextUtils.isEmpty(item.getSaveFilePath())){
                        // The presenter sets needUpdate when the stored update time differs from
                        // the server's. Updating deletes the unpacked files and the record first,
                        // then downloads again.
                        if(item.isNeedUpdate()) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("提示")
                                    .setMessage("当前内容有更新，是否更新？")
                                    .setPositiveButton("更新新内容", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteCache(position);
                                            downloadItem(position);
                                        }
                                    }).setNegativeButton("使用旧内容", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //跳转详情
                                    Intent intent = DubbingdActivity.createIntent(getActivity(), item);
                                    startActivity(intent);
                                }
                            }).show();
                        }else {

                            //跳转详情
                            Intent intent = DubbingdActivity.createIntent(getActivity(), item);
                            startActivity(intent);
                        }
                    }else{
                        //查看下载状态
                        switch (item.getDownLoadStatus()){
                            // The task and its partial archive are cleared and the status reset to
                            // 0, so the next tap falls to the default branch and starts a new
                            // download.
                            case -1:
                                //下载失败，清除任务并重置状态
                                FileDownloader.getImpl().clear(item.getDownLoadId(),presenter.zipFilePath + item.getId());
                                item.setSaveFilePath("");
                                item.setDownLoadStatus(0);
                                adapter.set(position,item);
                                break;
                            case 1:
                            case 3:
                            case 6:
                                //下载中
                                FileDownloader.getImpl().pause(item.getDownLoadId());
                                break;
                            default:
                                downloadItem(position);
                                break;
                        }
                    }
                }
            }
        });

        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                KanTuPeiYinListItem item = adapter.getItem(position);
                // The delete dialog is offered only for a usable item that has files on disk.
                if((item.isBuy() || item.isFree())
                        && !TextUtils.isEmpty(item.getSaveFilePath())){
                    new AlertDialog.Builder(getActivity())
                            .setTitle("删除缓存")
                            .setMessage("是否删除缓存？")
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteCache(position);
                                }
                            }).setNegativeButton("取消", null).show();
                }
            }
        });

        recyclerView.setAdapter(adapter);
        pullDownView.setRefreshing(false);

    }


    /**
     * One listener serves every task and maps each callback back to its cell through the Integer
     * tag set in downloadItem. completed, paused, progress and error return early once the
     * activity is gone or finishing.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {

        @Override
        protected void completed(BaseDownloadTask task) {

            if(getActivity() == null || getActivity().isFinishing()){
                return;
            }

            // The tag is the item's position in the adapter when the download was built.
            int position = (int) task.getTag();
            adapter.removeProgressPosition(position);

            KanTuPeiYinListItem item = adapter.getItem(position);
            final String unzipPath = presenter.zipFilePath + item.getId();
            // The archive at zipFilePath plus the id is unpacked into a folder built from the item
            // id, then deleted.
            final String dirPath = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, item.getId());
            item.setDownLoadStatus(-3);
            try {
                ZipUtils.unzip(unzipPath, dirPath);
                FileUtils.deleteFile(unzipPath);
                //压缩包内多余资源删除
                FileUtils.processFilesWithSuffix(dirPath, ".jpg");
                FileUtils.processFilesWithSuffix(dirPath, ".mp3");
                item.setSaveFilePath(dirPath);

                //保存最新更新时间
                FileUpdateInfo updateInfo = presenter.saveUpdateInfo(item.getFilePath(), item.getUpdateTime());
                item.setSqlId(updateInfo.id);
                if(selectedPosition == position){
                    //跳转详情
                    final Intent intent = DubbingdActivity.createIntent(getActivity(), item);
                    startActivity(intent);
                }

            } catch (IOException e) {
                // On failure the archive is deleted and the save path cleared, and status -1 is
                // stored, so the next tap clears the task and resets the item.
                FileUtils.deleteFile(unzipPath);
                item.setSaveFilePath("");
                item.setMsg("解压失败");
                item.setDownLoadStatus(-1);
            }

            // Both outcomes rebind here; the position was already removed from the progress set,
            // so the cell gets a full bind.
            adapter.set(position, item);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFar, int total) {
            if(getActivity() == null || getActivity().isFinishing()){
                return;
            }
            int position = (int) task.getTag();
            adapter.removeProgressPosition(position);
            KanTuPeiYinListItem item = adapter.getItem(position);
            item.setDownLoadStatus(-2);
            adapter.set(position, item);
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFar, int total) {
            // Unlike the other callbacks this one has no activity check. It stores the task id,
            // which a later tap uses to pause or clear the task.
            int position = (int) task.getTag();
            KanTuPeiYinListItem item = adapter.getItem(position);
            item.setDownLoadProgress(0);
            item.setDownLoadId(task.getId());
            item.setDownLoadStatus(1);
            adapter.set(position, item);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFar, int total) {

            if(getActivity() == null || getActivity().isFinishing()){
                return;
            }

            int position = (int) task.getTag();
            adapter.addProgressPosition(position);
            KanTuPeiYinListItem item = adapter.getItem(position);
            item.setDownLoadStatus(3);
            // Percent is truncated toward zero; e.g. 512 of 2048 bytes gives 0.25 × 100 = 25. A
            // total of 0 makes the double division produce Infinity or NaN before the cast.
            item.setDownLoadProgress((int) (soFar / (double) total * 100));
            adapter.set(position, item);
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean fromBreakpoint, int soFar, int total) {

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            if(getActivity() == null || getActivity().isFinishing()){
                return;
            }
            int position = (int) task.getTag();
            adapter.removeProgressPosition(position);
            KanTuPeiYinListItem item = adapter.getItem(position);
            item.setDownLoadStatus(-1);
            item.setMsg("下载失败");
            adapter.set(position, item);
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable e, int soFar, int total) {
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
        }

    };

    private void downloadItem(int position){
        KanTuPeiYinListItem item = adapter.getItem(position);
        // The archive path is zipFilePath plus the item id; completed() and the failed-status tap
        // rebuild the same path to unzip or clear it.
        final String filePath = presenter.zipFilePath + item.getId();
        // Asking for identity encoding requests an uncompressed response, so soFar and total count
        // the file's own bytes.
        final BaseDownloadTask task = FileDownloader.getImpl()
                .create(item.getFilePath())
                .setListener(downloadListener)
                .addHeader("Accept-Encoding", "identity")
                .setPath(filePath)
                .setCallbackProgressTimes(50)
                .setTag(position);
        // The built task goes to showNotWifiDialog; this method does not start it itself.
        CommonUtils.showNotWifiDialog(getActivity(), task);
    }

    /**
     * 删除缓存
     * @param position
     */
    private void deleteCache(int position){
        // The files and the update record are both removed, and sqlId and needUpdate are reset. A
        // later load therefore sees no cache and no stale record, and a new download stores a
        // fresh record.
        KanTuPeiYinListItem item = adapter.getItem(position);
        FileUtils.deleteFile(item.getSaveFilePath());
        item.setSaveFilePath("");
        //清理标识
        presenter.removeUpdateInfo(item.getFilePath());
        item.setSqlId(-1);
        item.setNeedUpdate(false);
        adapter.set(position, item);
    }

}
