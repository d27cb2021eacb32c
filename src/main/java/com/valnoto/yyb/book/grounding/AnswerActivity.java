/*
 * Shows a book's answer units in an expandable list. initData reads the bookId and bookName
 * extras, shows loading and asks the ListLoader for the units. The loader reports back through the
 * callback2 LoadCallback methods, each of which hides loading first. Tapping a unit expands it
 * alone, and tapping one of its children opens that unit's image full screen.
 */
package com.valnoto.yyb.book.grounding;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.base.SimplePhotoViewActivity;
import com.valnoto.yyb.book.grounding.adapter.UnitExpandableAdapter;
import com.valnoto.yyb.book.grounding.callback.LoadCallback;
import com.valnoto.yyb.book.grounding.callback.impl.ListLoader;
import com.valnoto.yyb.book.grounding.model.UnitListBean;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;

import java.util.List;

public class AnswerActivity extends BaseActivity implements com.valnoto.yyb.book.grounding.callback2.LoadCallback {

    private ExpandableListView listView;
    /**
     * Typed as the callback package's LoadCallback, while this activity implements the callback2
     * LoadCallback to receive results. initData needs this field to have been created in initViews
     * first.
     */
    private LoadCallback listLoader;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_answer;
    }

    @Override
    protected void initViews() {
        listView = (ExpandableListView) findViewById(R.id.expand_list_view);
        listLoader = new ListLoader(this);
    }

    @Override
    protected void initData() {
        showLoading();
        Intent intent = getIntent();
        String id = intent.getStringExtra("bookId");
        String title = intent.getStringExtra("bookName");
        setTitle2(title);
        listLoader.load(id);
    }

    /**
     * Builds the launch intent. initData reads the same two extra keys, so the keys must match.
     */
    public static Intent getStartIntent(Context context, String bookId, String bookName) {
        Intent intent = new Intent(context, AnswerActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        return intent;
    }



    @Override
    public void onModelResult(BaseCallModel model) {
        hideLoading();
        showError(model.msg);
    }

    @Override
    public void onError2(String s) {
        hideLoading();
        showError(s);
    }

    @Override
    public void onUnitsLoaded(final List<UnitListBean> list) {
        hideLoading();
        final UnitExpandableAdapter adapter = new UnitExpandableAdapter(list, this);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                boolean groupExpanded = listView.isGroupExpanded(groupPosition);
                // Keep only one group expanded at a time
                if (!groupExpanded) {
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        if (groupPosition != i) {
                            if (listView.isGroupExpanded(i)) {
                                listView.collapseGroup(i);
                            }
                        }
                    }
                    listView.expandGroup(groupPosition);
                    listView.setSelectedGroup(groupPosition);
                }
                // Returning true for a collapsed group marks the click as handled, since the group
                // was expanded here. Returning false for an expanded group lets the list's default
                // handling collapse it.
                return !groupExpanded;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Reads the image from the group, not the child, so every child of group 2 opens
                // group 2's image. An empty or null image opens nothing, and both branches return
                // false.
                if (!TextUtils.isEmpty(list.get(groupPosition).getImage())) {
                    startActivity(SimplePhotoViewActivity.createIntent(AnswerActivity.this, CommonUtils.toAbsoluteUrl(list.get(groupPosition).getImage())));
                    return false;
                }
                else
                    return false;
            }
        });
    }
}
