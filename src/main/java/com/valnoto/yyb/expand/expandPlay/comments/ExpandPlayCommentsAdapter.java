/*
 * Binds each comment to a row of the comments list. convert fills in the avatar, text, author,
 * date and the like and reply counts. It then wires the like and reply areas to the
 * CommentActionListener given by the owner, which is the only state the adapter keeps beyond what
 * BaseRecyclerAdapter holds.
 */
package com.valnoto.yyb.expand.expandPlay.comments;

import android.content.Context;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.expand.expandPlay.comments.model.ExpandPlayCommentsItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.List;

public class ExpandPlayCommentsAdapter extends BaseRecyclerAdapter<ExpandPlayCommentsItem> {
    /**
     * Gets row actions by position. It must not be null, since the click handlers call it without
     * a check.
     */
    private CommentActionListener listener;

    /**
     * Callbacks receive the position that was captured when the row was bound, not the item
     * itself.
     */
    public interface CommentActionListener {
        void onLike(int position);

        void onReply(int position);
    }

    public ExpandPlayCommentsAdapter(Context context, List<ExpandPlayCommentsItem> list, CommentActionListener listener) {
        super(context, list);
        this.listener = listener;
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.expand_play_comments_item;
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, ExpandPlayCommentsItem item) {
        ImageLoader2.loadImage(holder.getImageView(R.id.comment_image), item.getImage());
        holder.getTextView(R.id.comment_content).setText(item.getContent());
        holder.getTextView(R.id.comment_name).setText(item.getName());
        holder.getTextView(R.id.comment_date).setText(item.getDate());
        // Joining with the empty string turns the int counts into text. An int passed straight to
        // setText would be read as a string resource id.
        holder.getTextView(R.id.comment_like_tv).setText(item.getLikes() + "");
        holder.getTextView(R.id.comment_reply_tv).setText(item.getComments() + "");
        // The position is fixed at bind time. If rows shift without being rebound, the reported
        // position can differ from the item's current index.
        holder.getLinearLayout(R.id.comment_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLike(position);
            }
        });
        holder.getLinearLayout(R.id.comment_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReply(position);
            }
        });
    }
}
