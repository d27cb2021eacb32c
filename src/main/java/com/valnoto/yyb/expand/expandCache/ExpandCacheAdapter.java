/*
 * Binds cached videos as either directory groups or single files, depending on groupMode. In group
 * mode, whenever DownloadManager holds any task, position 0 becomes a summary row for the running
 * downloads. That row uses the download-row layout and is filled by bindDownloadItem, not from its
 * VideoCacheInfo. Every other position uses the directory layout. Selection is kept by position
 * and never includes the summary row, and edit mode controls whether checkboxes are visible.
 */
package com.valnoto.yyb.expand.expandCache;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.db.entity.VideoCacheInfo;
import com.valnoto.yyb.framework.utils.DownloadManager;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.framework.utils.image.VideoThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

public class ExpandCacheAdapter extends BaseRecyclerAdapter<VideoCacheInfo> {
    private boolean editMode =false;
    /**
     * Decides which VideoCacheInfo fields fill a row and whether position 0 may become the
     * download summary.
     */
    private boolean groupMode = true;
    private List<Integer> selectedPositions = new ArrayList<>();
    public ExpandCacheAdapter(Context context, List<VideoCacheInfo> datas, boolean groupMode) {
        super(context, datas);
        this.groupMode = groupMode;
        imageLoader = new VideoThumbnailLoader(context);
    }


    @Override
    public int getItemLayout(int viewType) {
        // View type 0 reuses the same row layout as DownloadTaskAdapter.
        if(viewType==0)
        {
            return R.layout.expand_play_cache_download_item;
        }else{
            return R.layout.expand_directory_item;
        }
    }


    public void setEditMode(boolean editMode){
    	this.editMode =editMode;
    }


    @Override
    public int getItemViewType(int position) {
        // The type is recomputed from the live task count on every call. With groupMode on,
        // position 0 is type 0 while 2 tasks exist, but becomes type 1 once the task map is empty.
        if(groupMode && position==0 && DownloadManager.getInstance().getTasks().size()>0){
            return 0;
        } else {

            return 1;
        }
    }


    public List<Integer> getSelectedPositions(){
        return selectedPositions;
    }

    public void toggleSelection(int pos) {
        // The summary row is skipped, so its position can never enter the selection.
        if(getItemViewType(pos)!=0) {
            if (selectedPositions.contains(pos)) {
                selectedPositions.remove(selectedPositions.indexOf(pos));
            } else {
                selectedPositions.add(pos);
            }
            refreshItem(pos);
        }
    }


    @Override
    public void convert(BaseViewHolder holder, final int position, VideoCacheInfo item) {
        // For the summary row, the item passed in for this position is ignored.
        if(getItemViewType(position)==0){
            bindDownloadItem(holder);
        }else{
            // The checkbox shows only in edit mode; the row's own data is bound in both modes.
            if(editMode){
                holder.getCheckBox(R.id.expand_cb).setVisibility(View.VISIBLE);
                holder.getCheckBox(R.id.expand_cb).setChecked(selectedPositions.contains(position));
            }else{
                holder.getCheckBox(R.id.expand_cb).setVisibility(View.GONE);
            }
            // The default image is reset before an optional network load, so a reused row does not
            // keep another row's picture.
            holder.getImageView(R.id.video_thumbnail).setImageResource(R.drawable.pic_default);
            if(groupMode) {
                if (!TextUtils.isEmpty(item.getDirThumbnail())) {
                    ImageLoader2.loadImage(holder.getImageView(R.id.video_thumbnail), item.getDirThumbnail());
                }
                holder.getTextView(R.id.group_title).setText(item.getDirName());
                holder.getTextView(R.id.expand_remark).setText(item.getDirRemark());
                holder.getTextView(R.id.expand_playnum).setText(Formatter.formatFileSize(context,item.getSize()));
                // Shows the episode count padded with spaces, e.g. a getNum of 12 gives "  12集  ".
                holder.getTextView(R.id.expand_size).setText("  "+item.getNum()+"集  ");
            }else{
                if (!TextUtils.isEmpty(item.getThumbnail())) {
                    ImageLoader2.loadImage(holder.getImageView(R.id.video_thumbnail), item.getThumbnail());
                }
                // In file mode the count label is hidden.
                holder.getTextView(R.id.expand_size).setVisibility(View.GONE);
                holder.getTextView(R.id.group_title).setText(item.getName());
                holder.getTextView(R.id.expand_remark).setText(item.getRemark());
                holder.getTextView(R.id.expand_playnum).setText(Formatter.formatFileSize(context,item.getSize()));
            }
        }
    }

    /**
     * Used only when the chosen download task has no thumbnail URL.
     */
    VideoThumbnailLoader imageLoader;

    //绑定下载列表数据,优先取状态为3的任务,否则取第一个有效任务
    private void bindDownloadItem(BaseViewHolder holder) {

        //判单是否有下载任务
        BaseDownloadTask item = null;
        // info stays null unless a task in progress is found, or the fallback task supplies it.
        VideoCacheInfo info = null;
        int itemId = -1;
        // cnt counts every task in the map, including untagged ones, and this number is what the
        // count label shows.
        int cnt = DownloadManager.getInstance().getTasks().size();
        if(cnt>0){
            // Walks the tasks in the map's key order. It remembers the first key whose tag is a
            // VideoCacheInfo and stops at the first such task in progress. item is nulled at the
            // end of each non-matching step, so after the loop it is non-null only if that break
            // happened.
            for (Integer key:DownloadManager.getInstance().getTasks().keySet()) {
                item = DownloadManager.getInstance().getTasks().get(key);
                Object obj = item.getTag();
                if(obj != null & obj instanceof VideoCacheInfo){
                    if(itemId==-1) itemId= key;
                    if(item.getStatus()==FileDownloadStatus.progress){
                        info = (VideoCacheInfo) obj;
                        break;
                    }
                }
                item = null;
            }
            // Fallback to the first tagged task. For example, with keys 5 (untagged), 7 (paused,
            // tagged) and 9 (paused, tagged), no break occurs and task 7 is shown.
            if(item==null && itemId!=-1){
                item = DownloadManager.getInstance().getTasks().get(itemId);
                info = (VideoCacheInfo) item.getTag();
            }
            // With no tagged task, nothing is written and the row keeps whatever it showed before.
            if(item==null) return;
            Object object = holder.getTextView(R.id.download_title).getTag();
            // The tag holds the f() of the task last bound. The same task skips only the
            // thumbnail; its count, status and figures below are updated on every bind.
            if(object ==null || !object.equals(item.getId())){
                holder.getImageView(R.id.video_thumbnail).setImageResource(R.drawable.pic_default);
                if (!TextUtils.isEmpty(info.getThumbnail())) {
                    ImageLoader2.loadImage(holder.getImageView(R.id.video_thumbnail), info.getThumbnail());
                }else{
                    holder.getImageView(R.id.video_thumbnail).setTag(item.getTargetFilePath());
                    imageLoader.loadThumbnail(item.getTargetFilePath(), holder.getImageView(R.id.video_thumbnail));
                }
                holder.getTextView(R.id.download_title).setTag(item.getId());
            }
            //设置初始下载数据
            long total = FileDownloader.getImpl().getTotal(item.getId());
            holder.getTextView(R.id.download_num).setText(""+cnt);
            holder.getTextView(R.id.download_title).setText(info.getName());
            holder.getProgressBar(R.id.task_pb).setMax(DownloadTaskAdapter.toProgressUnits(total, total));
            holder.getTextView(R.id.download_filesize).setText("/"+Formatter.formatFileSize(context,total));
            // Same status mapping as in DownloadTaskAdapter; unlisted statuses leave the tip and
            // icon unchanged.
            switch(item.getStatus()){
                case FileDownloadStatus.paused:
                case FileDownloadStatus.INVALID_STATUS:
                    holder.getTextView(R.id.download_tip).setText("已暂停");
                    holder.getImageView(R.id.download_image).setImageResource(R.drawable.icon_pause6);
                    break;
                case FileDownloadStatus.error:
                    holder.getTextView(R.id.download_tip).setText("下载错误");
                    holder.getImageView(R.id.download_image).setImageResource(R.drawable.icon_info);
                    break;
                case FileDownloadStatus.pending:
                case FileDownloadStatus.connected:
                case FileDownloadStatus.progress:
                case FileDownloadStatus.started:
                    holder.getTextView(R.id.download_tip).setText("缓存中");
                    holder.getImageView(R.id.download_image).setImageResource(R.drawable.icon_download2);
                    break;
                default:
                    break;
            }
            //设置下载数据
            long lDownloadSize = item.getLargeFileSoFarBytes();
            // A zero from o() falls back to FileDownloader.getImpl().getSoFar() for the same f() key.
            if(lDownloadSize==0) lDownloadSize = FileDownloader.getImpl().getSoFar(item.getId());
            // Progress uses the same scaling as the max, which is derived from the same total.
            holder.getProgressBar(R.id.task_pb).setProgress(DownloadTaskAdapter.toProgressUnits(lDownloadSize, FileDownloader.getImpl().getTotal(item.getId())));
            holder.getTextView(R.id.download_size).setText(Formatter.formatFileSize(context,lDownloadSize));
            holder.getTextView(R.id.download_speed).setText(Formatter.formatFileSize(context,item.getSpeed())+"/s");
        }

    }
}
