/*
 * Adapts a list of units to an ExpandableListView. Each group row shows a unit's name beside an
 * arrow icon that turns while the group is expanded. Every group has exactly one child: an image
 * loaded from the unit's image path after CommonUtils.toAbsoluteUrl converts it. Group data is
 * read straight from the groups list by index, not through getGroup or getChild.
 */
package com.valnoto.yyb.book.grounding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.grounding.model.UnitListBean;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.List;

public class UnitExpandableAdapter extends BaseExpandableListAdapter {
    private static final String TAG = UnitExpandableAdapter.class.getSimpleName();
    private List<UnitListBean> groups;
    private Context context;

    public UnitExpandableAdapter(List<UnitListBean> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the child index itself, boxed, rather than any unit data.
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new ImageView is created on every call and convertView is ignored, so each expand
        // starts a fresh image load.
        ImageView imageView = new ImageView(context);
        ImageLoader2.loadImage(imageView, CommonUtils.toAbsoluteUrl(groups.get(groupPosition).getImage()));
        return imageView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Always returns null; group data comes from the groups list by index.
        return null;
    }

    @Override
    public int getGroupCount() {
        // A null list counts as no groups. The other methods index groups directly, so they are
        // only called for existing positions.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids equal positions, which hasStableIds reports as stable.
        return groupPosition;
    }

    public class GroupViewHolder {
        public ImageView icon;
        public TextView title;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        UnitListBean bean = groups.get(groupPosition);
        UnitExpandableAdapter.GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_answer_group, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.list_left_image);
            holder.title = (TextView) convertView.findViewById(R.id.list_content);
            // The arrow image is set only when the row is inflated; reused rows keep it and only
            // their rotation changes.
            holder.icon.setImageResource(R.drawable.icon_right_triangle);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Turned 90 degrees while expanded, unrotated when collapsed.
        holder.icon.setRotation(isExpanded ? 90 : 0);
        holder.title.setText(bean.getName());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
