/*
 * Binds a list of download ids to rows by looking each id up in DownloadManager's task map. A row
 * whose task is missing, or whose tag is not a VideoCacheInfo, is left exactly as it was. A full
 * bind sets the thumbnail, title, total size, status text and checkbox. Progress, downloaded size
 * and speed are written on every bind. hidePosition lets the next bind of an already-filled row
 * skip the full part; setEditMode and toggleSelection drive the checkbox.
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

public class DownloadTaskAdapter extends BaseRecyclerAdapter<Integer> {
    /**
     * Positions whose next bind should refresh only the progress figures; each entry is removed
     * when it is used.
     */
    private List<Integer> hiddenPositions = new ArrayList<>();
    private boolean editMode =false;
    /**
     * Checked positions, not download ids; getSelectedPositions hands out this same list, so
     * callers read and change the live selection.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    public DownloadTaskAdapter(Context context, List<Integer> datas) {
        super(context, datas);
        imageLoader = new VideoThumbnailLoader(context);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.expand_play_cache_download_item;
    }


    /**
     * No rows are refreshed here, so the checkbox change appears only as rows are bound again.
     */
    public void setEditMode(boolean editMode){
    	this.editMode =editMode;
    }


    public List<Integer> getSelectedPositions(){
        return selectedPositions;
    }

    /**
     * Removing through indexOf deletes the element equal to pos; a plain remove(pos) on a
     * List<Integer> would treat pos as an index.
     */
    public void toggleSelection(int pos) {
        if (selectedPositions.contains(pos)) {
            selectedPositions.remove(selectedPositions.indexOf(pos));
        } else {
            selectedPositions.add(pos);
        }
        refreshItem(pos);
    }

    /**
     * Duplicate positions are ignored, and the row is rebound at once so the short path can take
     * effect.
     */
    public void hidePosition(int pos){
        if(!hiddenPositions.contains(pos)){
            hiddenPositions.add(pos);
        }
        refreshItem(pos);
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, Integer id) {

        if(!DownloadManager.getInstance().getTasks().containsKey(id)) return;
        BaseDownloadTask item = DownloadManager.getInstance().getTasks().get(id);
        Object obj = item.getTag();
        if(obj == null || !(obj instanceof VideoCacheInfo)){
            return;
        }else{
            VideoCacheInfo info = (VideoCacheInfo) obj;
            //已绑定过的条目只刷新下载进度
            if(hiddenPositions.contains((Integer)position) && holder.getProgressBar(R.id.task_pb).getMax()!=0){
                hiddenPositions.remove(hiddenPositions.indexOf(position));
            }else{

                holder.getTextView(R.id.download_num).setVisibility(View.GONE);
                // The default image is set first so a reused row does not keep the previous task's
                // thumbnail while the new one loads.
                holder.getImageView(R.id.video_thumbnail).setImageResource(R.drawable.pic_default);
                if (!TextUtils.isEmpty(info.getThumbnail())) {
                    ImageLoader2.loadImage(holder.getImageView(R.id.video_thumbnail), info.getThumbnail());
                }else{
                    // With no thumbnail URL, the picture is taken from the task's local target
                    // file instead.
                    holder.getImageView(R.id.video_thumbnail).setTag(item.getTargetFilePath());
                    imageLoader.loadThumbnail(item.getTargetFilePath(), holder.getImageView(R.id.video_thumbnail));
                }

                holder.getTextView(R.id.download_title).setText(info.getName());
                //设置初始下载数据
                long total = FileDownloader.getImpl().getTotal(item.getId());
                // Passing total through toProgressUnits keeps the bar's max and its progress on
                // the same scale.
                holder.getProgressBar(R.id.task_pb).setMax(toProgressUnits(total, total));
                holder.getTextView(R.id.download_filesize).setText("/"+Formatter.formatFileSize(context,total));
                // INVALID_STATUS is shown as paused. Any other status hits the default branch and
                // leaves the previous tip and icon in place.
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

                if(editMode){
                    holder.getCheckBox(R.id.expand_cb).setVisibility(View.VISIBLE);
                    holder.getCheckBox(R.id.expand_cb).setChecked(selectedPositions.contains(Integer.valueOf(position)));
                }else{
                    holder.getCheckBox(R.id.expand_cb).setVisibility(View.GONE);
                }
            }
            //设置下载数据
            long lDownloadSize = item.getLargeFileSoFarBytes();
            // If the large-file counter reads 0, the byte count FileDownloader holds for the same
            // task id is used instead.
            if(lDownloadSize==0) lDownloadSize = FileDownloader.getImpl().getSoFar(item.getId());
            holder.getProgressBar(R.id.task_pb).setProgress(toProgressUnits(lDownloadSize, FileDownloader.getImpl().getTotal(item.getId())));
            holder.getTextView(R.id.download_size).setText(Formatter.formatFileSize(context,lDownloadSize));
            holder.getTextView(R.id.download_speed).setText(Formatter.formatFileSize(context,item.getSpeed())+"/s");
        }
    }

    /**
     * Created in the constructor and used only for rows that have no thumbnail URL.
     */
    VideoThumbnailLoader imageLoader;

    /**
     * Shifts both values right by the smallest amount that brings total into int range. For
     * example, a total of 6,000,000,000 needs shift 2, giving 1,500,000,000, so 3,000,000,000
     * bytes become 750,000,000. Any total up to Integer.MAX_VALUE, including zero or a negative
     * value, uses shift 0 and leaves bytes unchanged apart from the int cast.
     */
    static int toProgressUnits(long bytes, long total) {
        int shift = 0;
        while ((total >> shift) > Integer.MAX_VALUE) shift++;
        return (int) (bytes >> shift);
    }

}
