package com.valnoto.yyb.me.clazz.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.widget.CircleImageView;

/**
 * Holds the three child views of one member row, looked up once when the row is inflated so
 * ClazzMemberAdapter can bind without repeated lookups; rootView is the same view passed to the
 * superclass.
 */
class MemberViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public  CircleImageView avatarView;
    public  CheckBox checkBox;
    public  TextView nameView;

    public MemberViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        avatarView = (CircleImageView) rootView.findViewById(R.id.circle_image);
        checkBox = (CheckBox) rootView.findViewById(R.id.checkbox);
        nameView = (TextView) rootView.findViewById(R.id.tv_clazz_name);
    }
}
