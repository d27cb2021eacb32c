package com.valnoto.yyb.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnoto.yyb.framework.widget.CircleImageView;

/**
 * Holder for BaseRecyclerAdapter rows. Views of the row are looked up once by id and cached.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final Context context;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public View getView(int resId) {
        View view = views.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            views.put(resId, view);
        }
        return view;
    }

    public TextView getTextView(int resId) {
        return (TextView) getView(resId);
    }

    public ImageView getImageView(int resId) {
        return (ImageView) getView(resId);
    }

    public CircleImageView getCircleImageView(int resId) {
        return (CircleImageView) getView(resId);
    }

    public Button getButton(int resId) {
        return (Button) getView(resId);
    }

    public CheckBox getCheckBox(int resId) {
        return (CheckBox) getView(resId);
    }

    public ProgressBar getProgressBar(int resId) {
        return (ProgressBar) getView(resId);
    }

    public LinearLayout getLinearLayout(int resId) {
        return (LinearLayout) getView(resId);
    }

    public FrameLayout getFrameLayout(int resId) {
        return (FrameLayout) getView(resId);
    }

    public RecyclerView getRecyclerView(int resId) {
        return (RecyclerView) getView(resId);
    }
}
