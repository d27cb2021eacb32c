/*
 * Binds each AlarmWeekItem to a CheckBox labelled with the item's name, with white text when
 * checked and the primary text color otherwise. A toggle writes straight into the item, so the
 * caller reads the selection back from its own list.
 */
package com.valnoto.yyb.book.listentext.alarm;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;

import java.util.List;

public class AlarmWeekAdapter extends BaseRecyclerAdapter<AlarmWeekItem> {
    /**
     * Resolved once in the constructor so convert does not look colors up for every row.
     */
    private int normalTextColor, checkedTextColor;

    @Override
    public int getItemLayout(int position) {
        return R.layout.alarm_week_item;
    }

    public AlarmWeekAdapter(Context context, List<AlarmWeekItem> data) {
        super(context, data);
        normalTextColor = ContextCompat.getColor(context, R.color.textPrimary);
        checkedTextColor = ContextCompat.getColor(context, R.color.white);
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, final AlarmWeekItem item) {
        final CheckBox checkBox = (CheckBox) holder.getView(R.id.alarm_week);
        checkBox.setText(item.getName());
        // Cleared before setChecked so binding a recycled view does not run the previous item's
        // listener and overwrite that item's state.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isChecked());
        checkBox.setTextColor(item.isChecked() ? checkedTextColor : normalTextColor);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                item.setChecked(b);

                // The adapter is not notified on a toggle, so the text is recolored here directly.
                checkBox.setTextColor(item.isChecked() ? checkedTextColor : normalTextColor);
            }
        });
    }
}
