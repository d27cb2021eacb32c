/*
 * Binds a list of student join applications to rows with an avatar, the student name and approve
 * and refuse buttons. BaseRecyclerAdapter supplies the holder and calls convert for each row. The
 * buttons forward the application id to the single OnApplyActionListener set through
 * setOnItemClickListener, which decides what approving or refusing does.
 */
package com.valnoto.yyb.me.clazz.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.framework.widget.CircleImageView;
import com.valnoto.yyb.me.clazz.model.bean.ApplyStudentBean;

import java.util.List;

public class ApplyStudentAdapter extends BaseRecyclerAdapter<ApplyStudentBean> {


    /**
     * Receives the application id from a row's buttons: onApprove from the confirm button,
     * onRefuse from the refuse button.
     */
    public interface OnApplyActionListener {

        void onApprove(String applyId);

        void onRefuse(String applyId);
    }

    /**
     * Read at click time, so a listener set after binding still receives clicks; while it is null,
     * taps do nothing.
     */
    private OnApplyActionListener applyListener;

    public ApplyStudentAdapter(Context context, List<ApplyStudentBean> mDataList) {
        super(context, mDataList);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, final ApplyStudentBean item) {
        // A null item leaves the recycled row's views as they were.
        if (item != null) {

            CircleImageView view = holder.getCircleImageView(R.id.circle_image);
            // With no photo, the image view shows the default avatar.
            if (view != null && item.getPhoto() != null && item.getPhoto().length() != 0) {

                // Relative photo paths are served from the app's own host
                if (item.getPhoto().contains("http")) {
                    // Any path containing "http" is treated as a full URL and loaded as is.
                    ImageLoader2.loadImage(view, item.getPhoto());
                } else {
                    // Otherwise the path is appended to the fixed host, so a path "/a.jpg" is
                    // loaded from that host followed by "/a.jpg".
                    ImageLoader2.loadImage(view, "http://www.server.example:8088" + item.getPhoto());
                }
            } else if (view != null) {
                view.setImageResource(R.drawable.icon_jfb_icon);
            }
            TextView textView = holder.getTextView(R.id.tv_clazz_name);

            textView.setText(item.getStudentName());

            Button sure = holder.getButton(R.id.btn_sure);
            // New listeners are set on every bind, so each recycled button captures the item now
            // shown rather than an earlier one.
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (applyListener != null) {
                        applyListener.onApprove(item.getId());
                    }
                }
            });
            Button refuse = holder.getButton(R.id.btn_refuse);
            refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (applyListener != null) {
                        applyListener.onRefuse(item.getId());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnApplyActionListener listener) {
        this.applyListener = listener;
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_apply_student;
    }
}
