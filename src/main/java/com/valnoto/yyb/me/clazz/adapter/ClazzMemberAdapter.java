/*
 * Lists class members with a name and avatar, with an optional selection mode that shows a
 * checkbox on each row. Checked state lives in checkedMap keyed by adapter position: seeded false
 * for every member at construction, written by the checkboxes and toggleItem, and read by callers
 * through getCheckedMap. Row clicks go through this adapter's onClick, which passes the position
 * stored in the row's tag to OnMemberClickListener. Turning selection on or off rebinds all rows.
 */
package com.valnoto.yyb.me.clazz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.framework.widget.CircleImageView;
import com.valnoto.yyb.me.clazz.model.bean.ClazzMemberBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClazzMemberAdapter extends RecyclerView.Adapter implements View.OnClickListener {


    private List<ClazzMemberBean.ListBean> memberList = new ArrayList<>();

    private boolean selectionMode = false;
    /**
     * Keyed by position, not by member, so if the list changes an entry describes whichever member
     * now sits at that position.
     */
    private Map<Integer, Boolean> checkedMap = new HashMap<>();
    private Context context;

    public ClazzMemberAdapter(List<ClazzMemberBean.ListBean> memberList, Context context) {
        this.memberList = memberList;
        this.context = context;
        initCheckedMap();
    }

    private void initCheckedMap() {
        // Each initial position starts unchecked, so toggleItem and getCheckedMap find an entry
        // for every member present at construction.
        if (memberList != null && memberList.size() >= 0) {
            for (int i = 0; i < memberList.size(); i++) {
                checkedMap.put(i, false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return memberList == null ? 0 : memberList.size();
    }

    public MemberViewHolder createHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_clazz_members, parent, false);
        MemberViewHolder vh = new MemberViewHolder(view);
        // Every row shares this adapter as its click listener; the row's position comes from its
        // tag, set on each bind.
        view.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindHolder((MemberViewHolder) holder, position);
    }

    private OnMemberClickListener listener;

    public void setOnItemClickListener(OnMemberClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(final MemberViewHolder holder, final int position) {

        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // The position is read back in onClick
        holder.rootView.setTag(position);
        // The listener is replaced before setChecked below, so the restored value is written back
        // to this position and not to the one the recycled holder showed before.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedMap.put(position, isChecked);
            }
        });

        // A position beyond the initial list gets a false entry here the first time it is bound.
        if (checkedMap.get(position) == null) {
            checkedMap.put(position, false);
        }
        holder.checkBox.setChecked(checkedMap.get(position));


        ClazzMemberBean.ListBean bean = memberList.get(position);
        holder.nameView.setText(bean.getStudentName());
        CircleImageView view = holder.avatarView;
        // The default avatar is set first, so a recycled row for a member without a photo never
        // keeps the previous member's image.
        view.setImageResource(R.drawable.icon_jfb_icon);
        if (view != null && bean.getPhoto() != null && bean.getPhoto().length() != 0) {

            // A path containing "http" is loaded as is; any other path is appended to the fixed
            // host.
            if (bean.getPhoto().contains("http")) {
                ImageLoader2.loadImage(view, bean.getPhoto());
            } else {
                ImageLoader2.loadImage(view, "http://www.server.example:8088" + bean.getPhoto());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    public void toggleSelectionMode() {
        selectionMode = !selectionMode;
        // Rebinds every row so the checkboxes appear or disappear together; checked values are
        // kept.
        notifyDataSetChanged();
    }

    public Map<Integer, Boolean> getCheckedMap() {
        return checkedMap;
    }

    /**
     * Precondition: the position must already have an entry, from construction or an earlier bind,
     * because the Boolean is unboxed. Flips it and rebinds only that row.
     */
    public void toggleItem(int position) {
        if (checkedMap.get(position)) {
            checkedMap.put(position, false);
        } else {
            checkedMap.put(position, true);
        }
        notifyItemChanged(position);
    }


    @Override
    public void onClick(View v) {

        if (listener != null) {
            // The tag is the position stored at this row's last bind.
            listener.onItemClick(v, (Integer) v.getTag());
        }
    }


    public interface OnMemberClickListener {

        void onItemClick(View v, int position);
    }
}
