/*
 * Binds each AlarmItem to a row showing its zero-padded HH:MM time, its week text and an enable
 * switch. Toggling the switch writes the new state into the item and reports the row position and
 * state to the listener passed to the constructor. The switch's old listener is cleared before
 * setChecked, so binding a recycled row does not fire the previous item's callback.
 */
package com.valnoto.yyb.book.listentext.alarm;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;

import java.util.List;

public class AlarmAdapter extends BaseRecyclerAdapter<AlarmItem> {
    private AlarmSwitchListener listener;

    @Override
    public int getItemLayout(int position) {
        return R.layout.alarm_item;
    }

    public AlarmAdapter(Context context, List<AlarmItem> datas, AlarmSwitchListener listener) {
        super(context, datas);

        this.listener = listener;
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, final AlarmItem item) {
        // Each part is padded to two digits, so hour 7 and minute 5 show as 07:05.
        holder.getTextView(R.id.alarm_time).setText(String.format("%02d", item.getHour()) + ":" + String.format("%02d", item.getMinutes()));
        holder.getTextView(R.id.alarm_week).setText(item.getWeekStr());
        ((Switch) holder.getView(R.id.alarm_switch)).setOnCheckedChangeListener(null);
        ((Switch) holder.getView(R.id.alarm_switch)).setChecked(item.isEnable());
        ((Switch) holder.getView(R.id.alarm_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // 开启/关闭闹钟
                item.setEnable(b);
                // listener is called without a null check, so the constructor must receive a
                // non-null one.
                listener.onSwitchChanged(position, b);
            }
        });
    }

    public interface AlarmSwitchListener {
        void onSwitchChanged(int position, boolean isChecked);
    }
}
