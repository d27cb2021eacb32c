/*
 * Screen for writing a comment. It gives BaseActivity its layout and title, makes itself the click
 * handler for the picture and face buttons, and adds a save item to the options menu.
 */
package com.valnoto.yyb.expand.expandPlay.comments;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseActivity;

public class ExpandPlayAddCommentsActivity extends BaseActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.expand_play_add_comments_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.pinglun;
    }

    @Override
    protected void initViews() {
        // Both buttons send their clicks to this activity's onClick, which switches on the view
        // id.
        findCachedView(R.id.add_comment_pic).setOnClickListener(this);
        findCachedView(R.id.add_comment_face).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            default:
                return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        // Returning true is what makes the inflated save menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_save) {

        }
        // Every item, save included, still goes on to the parent's handling.
        return super.onOptionsItemSelected(item);
    }
}
