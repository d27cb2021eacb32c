/*
 * Binds each grid cell of the book list: the cover image, a price tag label and the download
 * controls. What it shows depends on whether the item is free or bought, whether it is already
 * saved on disk, and its download status. The fragment's download callbacks call
 * addProgressPosition and removeProgressPosition around a download and rebind the cell after every
 * change. A position in that set keeps the progress ring visible. While the cell still holds the
 * same item instance, such a position also skips reloading the cover and labels. Positions refer
 * to this adapter's list, so the set belongs to one adapter instance.
 */
package com.valnoto.yyb.dubbing.main.model;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.valnoto.yyb.R;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.framework.widget.CircleProgressView;

import java.util.ArrayList;
import java.util.List;

public class DubbingListAdapter extends BaseRecyclerAdapter<KanTuPeiYinListItem> {

    /**
     * Adapter positions that have had at least one progress callback and not yet a completed,
     * paused or error callback; addProgressPosition keeps duplicates out.
     */
    private List<Integer> progressPositions = new ArrayList<>();

    public DubbingListAdapter(Context context, List<KanTuPeiYinListItem> list) {
        super(context, list);
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, KanTuPeiYinListItem item) {

        CircleProgressView progressView = (CircleProgressView) holder.getView(R.id.dubbing_progress);
        // The ring value is set on every bind, including the short progress-only binds, so it is
        // the one view that follows each progress callback.
        progressView.setProgress(item.getDownLoadProgress());

        // While the cell still shows this item, progress only shows the ring, and the cover and
        // labels are not rebound. Repeated progress updates therefore don't reload the cover image.
        ImageView coverView = holder.getImageView(R.id.dubbing_image);
        // The tag is compared by reference, so a recycled cell that last showed another item fails
        // the check and gets a full bind. The tag is overwritten right after, so the next bind
        // compares against this item. The fragment's callbacks pass back the same instance they
        // read with getItem, which keeps the check true between progress updates.
        boolean sameItem = coverView.getTag(R.id.dubbing_image) == item;
        coverView.setTag(R.id.dubbing_image, item);
        boolean inProgress = progressPositions.contains(position);
        // A full bind happens whenever the position has no active progress or the cell is new to
        // this item, e.g. position 4 scrolling into view while its download runs.
        if(!inProgress || !sameItem){

            if (!TextUtils.isEmpty(item.getCoverImage())) {
                ImageLoader2.loadImage(holder.getImageView(R.id.dubbing_image), item.getCoverImage());
            } else {
                holder.getImageView(R.id.dubbing_image).setImageResource(R.drawable.icon_book_default);
            }
            if (item.isFree()) {
                //免费显示下载按钮
                holder.getTextView(R.id.dubbing_tip_text).setText("免费");
                holder.getTextView(R.id.dubbing_tip_text).setBackgroundColor(ContextCompat.getColor(context, R.color.green2));
                holder.getTextView(R.id.dubbing_tip_text).setVisibility(View.VISIBLE);
                // A non-empty save path means the book is already unpacked on disk, so neither the
                // download prompt nor the progress box is shown.
                if(!TextUtils.isEmpty(item.getSaveFilePath())){
                    holder.getLinearLayout(R.id.dubbing_un_download_box).setVisibility(View.GONE);
                    holder.getFrameLayout(R.id.dubbing_progress_box).setVisibility(View.GONE);
                }else{
                    holder.getLinearLayout(R.id.dubbing_un_download_box).setVisibility(View.VISIBLE);
                    holder.getFrameLayout(R.id.dubbing_progress_box).setVisibility(View.VISIBLE);

                    // Both boxes start visible and each case hides what its state does not need. A
                    // paused or failed task and a pending or started one keep only the progress
                    // box, with the play or pause icon. A task in progress keeps only the ring.
                    // Any other status hides the progress box and leaves the download prompt.
                    switch (item.getDownLoadStatus()){
                        case FileDownloadStatus.paused:
                        case FileDownloadStatus.error:
                            //下载失败或暂停
                            holder.getLinearLayout(R.id.dubbing_un_download_box).setVisibility(View.GONE);
                            holder.getImageView(R.id.dubbing_download).setImageResource(R.drawable.icon_play4);
                            break;
                        case FileDownloadStatus.pending:
                        case FileDownloadStatus.started:
                            //下载中
                            holder.getLinearLayout(R.id.dubbing_un_download_box).setVisibility(View.GONE);
                            holder.getImageView(R.id.dubbing_download).setImageResource(R.drawable.icon_pause4);
                            break;
                        case FileDownloadStatus.progress:
                            holder.getLinearLayout(R.id.dubbing_un_download_box).setVisibility(View.GONE);
                            break;
                        default:
                            holder.getFrameLayout(R.id.dubbing_progress_box).setVisibility(View.GONE);
                            break;
                    }

                }

            } else if (item.isBuy()) {
                //已购买显示下载按钮
                holder.getTextView(R.id.dubbing_tip_text).setText("已购买");
                holder.getTextView(R.id.dubbing_tip_text).setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                holder.getTextView(R.id.dubbing_tip_text).setVisibility(View.VISIBLE);
                // From here the download controls follow exactly the same rules as the free
                // branch; only the label text and colour above differ.
                if(!TextUtils.isEmpty(item.getSaveFilePath())){
                    holder.getLinearLayout(R.id.dubbing_un_download_box).setVisibility(View.GONE);
                    holder.getFrameLayout(R.id.dubbing_progress_box).setVisibility(View.GONE);
                }else{
                    holder.getLinearLayout(R.id.dubbing_un_download_box).setVisibility(View.VISIBLE);
                    holder.getFrameLayout(R.id.dubbing_progress_box).setVisibility(View.VISIBLE);

                    switch (item.getDownLoadStatus()){
                        case FileDownloadStatus.paused:
                        case FileDownloadStatus.error:
                            //下载失败或暂停
                            holder.getLinearLayout(R.id.dubbing_un_download_box).setVisibility(View.GONE);
                            holder.getImageView(R.id.dubbing_download).setImageResource(R.drawable.icon_play4);
                            break;
                        case FileDownloadStatus.pending:
                        case FileDownloadStatus.started:
                            //下载中
                            holder.getLinearLayout(R.id.dubbing_un_download_box).setVisibility(View.GONE);
                            holder.getImageView(R.id.dubbing_download).setImageResource(R.drawable.icon_pause4);
                            break;
                        case FileDownloadStatus.progress:
                            holder.getLinearLayout(R.id.dubbing_un_download_box).setVisibility(View.GONE);
                            break;
                        default:
                            holder.getFrameLayout(R.id.dubbing_progress_box).setVisibility(View.GONE);
                            break;
                    }
                }

            } else {
                //未购买显示
                holder.getLinearLayout(R.id.dubbing_un_download_box).setVisibility(View.GONE);
                holder.getFrameLayout(R.id.dubbing_progress_box).setVisibility(View.GONE);
                holder.getTextView(R.id.dubbing_tip_text).setVisibility(View.GONE);
            }
        }
        // This also runs after a full bind, so a cell in progress shows the progress box even when
        // the status switch above hid it.
        if(inProgress){
            holder.getFrameLayout(R.id.dubbing_progress_box).setVisibility(View.VISIBLE);
            holder.getLinearLayout(R.id.dubbing_un_download_box).setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemLayout(int viewType) {
        // Every item uses the same grid cell layout, whatever the view type.
        return R.layout.item_dubbing_gridview;
    }


    /**
     * This is called on each progress callback; the contains check keeps one download's many
     * callbacks from listing its position more than once.
     */
    public void addProgressPosition(int position){
        if(!progressPositions.contains(position)){
            progressPositions.add(position);
        }
    }

    public void removeProgressPosition(int position){
        if(progressPositions.contains(position)){
            // Removal goes through indexOf because remove(int) on a List of Integer removes by
            // index. Passing the position directly would drop whatever entry sits at that index;
            // e.g. position 7 in a two-entry list would throw.
            progressPositions.remove(progressPositions.indexOf(position));
        }
    }

}
