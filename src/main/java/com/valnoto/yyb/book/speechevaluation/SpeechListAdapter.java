package com.valnoto.yyb.book.speechevaluation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationListItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationListUnitItem;

import java.util.List;

/**
 * Speech evaluation units grouped by their group: one header per group, one row per unit with its
 * sentence count; groups from the third on show a lock while the book is not bought.
 */
public class SpeechListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private BookInfoItem bookItem;
    private List<SpeechEvaluationListItem> items;

    public SpeechListAdapter(Context context, BookInfoItem bookItem, List<SpeechEvaluationListItem> items) {
        this.context = context;
        this.bookItem = bookItem;
        this.items = items;
    }

    public SpeechEvaluationListUnitItem getUnitItem(int groupPosition, int childPosition) {
        return items.get(groupPosition).getListUnit().get(childPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).getListUnit().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getUnitItem(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.list_content)).setText(items.get(groupPosition).getName());
        ((TextView) convertView.findViewById(R.id.list_sub)).setText("");
        ImageView rightImage = (ImageView) convertView.findViewById(R.id.list_right_image);
        rightImage.setBackgroundResource(!bookItem.isBuy() && groupPosition >= 2 ? R.drawable.icon_lock : R.drawable.icon_right_arrow);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_list_item, parent, false);
        }
        SpeechEvaluationListUnitItem unitItem = getUnitItem(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.list_content)).setText(unitItem.getName());
        ((TextView) convertView.findViewById(R.id.list_sub)).setText("共" + unitItem.getQuantity() + "句");
        ((ImageView) convertView.findViewById(R.id.list_right_image)).setBackgroundResource(R.drawable.icon_right_arrow);
        return convertView;
    }
}
