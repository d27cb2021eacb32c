/*
 * Shows a list of classes, each with an on/off switch, and tracks which positions are switched on.
 * checkedStates, indexed by position, drives what a rebound row shows. selectedPositions holds the
 * positions that are on, in the order they were turned on. Both user switch changes and
 * toggleSelection keep these two in step.
 */
package com.valnoto.yyb.book.homework.adapter;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.me.clazz.model.bean.ClazzListBean;

import java.util.ArrayList;
import java.util.List;

public class ClazzCheckAdapter extends BaseRecyclerAdapter<ClazzListBean> {

    /**
     * These are boxed positions. Removal looks up indexOf first, because remove(int) removes by
     * index and not by value.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * This holds switch state for adapter positions 0 to 99.
     */
    private boolean[] checkedStates = new boolean[100];

    public ClazzCheckAdapter(Context context, List<ClazzListBean> data) {
        super(context, data);
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, ClazzListBean item) {
        holder.getTextView(R.id.list_content).setText(item.getClazzName());

        ((Switch)holder.getView(R.id.list_switch)).setOnCheckedChangeListener(null);
        ((Switch)holder.getView(R.id.list_switch)).setChecked(checkedStates[position]);
        ((Switch)holder.getView(R.id.list_switch)).setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is detached around setChecked in convert. Because of that,
                // restoring a recycled row's state does not run an earlier row's listener and
                // write state for the wrong position.
                checkedStates[position] = isChecked;
                if (isChecked)
                {
                    if(!selectedPositions.contains(position))selectedPositions.add(position);
                }
                else
                {
                    if(selectedPositions.contains(position))selectedPositions.remove(selectedPositions.indexOf(position));
                }
            }
        });
    }


    @Override
    public int getItemLayout(int position) {
        return R.layout.simple_list_check_item;
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Flips a position in or out of the selection, derives checkedStates from the list, then
     * rebinds the row so its switch matches. For example, toggleSelection(2) on [2] gives [] and
     * false.
     */
    public void toggleSelection(int pos) {
        if (selectedPositions.contains(pos)) {
            selectedPositions.remove(selectedPositions.indexOf(pos));
        } else {
            selectedPositions.add(pos);
        }
        checkedStates[pos] = selectedPositions.contains(pos);
        this.notifyItemChanged(pos);
    }
}
