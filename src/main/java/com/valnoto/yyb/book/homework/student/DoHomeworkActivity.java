/*
 * Reads the book and book-model objects passed in as serializable intent extras, keeps them in
 * fields, and sets the screen title on a pull-down recycler view layout. It also inflates the
 * class menu into the action bar.
 */
package com.valnoto.yyb.book.homework.student;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.book.BookModelItem;
import com.valnoto.yyb.framework.base.BaseActivity;

public class DoHomeworkActivity extends BaseActivity {
    private BookInfoItem bookInfoItem;
    private BookModelItem bookModelItem;

    @Override
    protected int getLayoutResId() {
        return R.layout.simple_pull_down_recyclerview;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // Both extras are cast directly. A missing extra leaves the field null, and an extra of
        // another serializable type throws ClassCastException here.
        bookInfoItem = (BookInfoItem) intent.getSerializableExtra("bookItem");
        bookModelItem = (BookModelItem) intent.getSerializableExtra("bookModelItem");
        setTitle2("班级");
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_class, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_item_class) {

        }
        // Every selection, including the class item, is passed on to the base activity, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

}
