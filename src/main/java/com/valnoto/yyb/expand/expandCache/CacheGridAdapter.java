/*
 * Binds a grid of episode cells, labelling each with its 1-based position. A play marker shows
 * only on the cell whose position equals the index given at construction. The download icon is
 * chosen from the item's saved path and download id.
 */
package com.valnoto.yyb.expand.expandCache;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;

import java.util.List;

public class CacheGridAdapter extends BaseRecyclerAdapter<ExpandVideoItem> {
	private int selectedIndex = 0;
    public CacheGridAdapter(Context context, List<ExpandVideoItem> datas,int selectedIndex) {
        super(context, datas);
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.expand_play_grid_cache_item;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, ExpandVideoItem item) {
        // The label is position+1, so the cell at position 0 reads "1".
        holder.getTextView(R.id.cache_title).setText(""+(position+1));
        if(selectedIndex ==position){
        	holder.getImageView(R.id.cache_play).setVisibility(View.VISIBLE);
        }else{
            holder.getImageView(R.id.cache_play).setVisibility(View.GONE);
        }
		
		// A non-empty saved path takes priority over a download id, so a finished file always
		// shows the done icon. With no path and an id of -1, the icon is hidden.
		if (!TextUtils.isEmpty(item.getSaveFilePath())) {
			holder.getImageView(R.id.cache_download).setImageResource(R.drawable.icon_download_done);
			holder.getImageView(R.id.cache_download).setVisibility(View.VISIBLE);
        }else if(item.getDownLoadId()!=-1){
			holder.getImageView(R.id.cache_download).setVisibility(View.VISIBLE);
			holder.getImageView(R.id.cache_download).setImageResource(R.drawable.icon_download3);
        }else{
			holder.getImageView(R.id.cache_download).setVisibility(View.GONE);
        }
    }

}
