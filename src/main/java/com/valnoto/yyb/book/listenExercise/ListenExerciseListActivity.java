/*
 * Lists the listening exercises of one book module and opens the one the user taps. createIntent
 * packs the module, book id, title, homework flag and the serializable book into extras. initData
 * reads them back, sets the title and calls onError2, which fetches the list by book id and
 * installs a fresh adapter when the reply arrives. A tap opens the homework screen when isHomework
 * is set, otherwise the show screen. When a child screen returns result code 0 with data, the book
 * is marked bought and the list is loaded again.
 */
package com.valnoto.yyb.book.listenExercise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.homework.ListenExerciseHomeworkActivity;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.CommonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ListenExerciseListActivity extends BaseActivity {
    private static final String TAG = ListenExerciseListActivity.class.getSimpleName();
    private String moduleId;
    private String bookId;
    private List<ListenExerciseListItem> exercises;
    private ListenExerciseListAdapter adapter;
    private ListView listView;
    private boolean isHomework;
    private BookInfoItem bookItem;

    /**
     * The extra keys here must match the ones initData reads; the book travels in a separate
     * Bundle as Serializable, so BookInfoItem has to stay Serializable.
     */
    public static Intent createIntent(Context context, BookInfoItem item, String moduleId, String bookId, String title, boolean isHomework) {
        Intent intent = new Intent(context, ListenExerciseListActivity.class);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("title", title);
        intent.putExtra("isHomework", isHomework);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bookItem", item);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Requests the exercise list for bookId; each of the three callbacks dismisses the loading
     * indicator first, so it is closed whichever way the call ends.
     */
    private void onError2(String bookId) {
        RetrofitManager.getInstance().getApiService().getExerciseList(bookId).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel entity) {
                com.valnoto.yyb.CommonUtils.dismissLoading();
                // A null obj gives an empty list rather than null, so the adapter always gets a
                // list; otherwise obj's string form is parsed as a JSON array of list items.
                if (entity.obj != null) {
                    exercises = JSON.parseArray(entity.obj.toString(), ListenExerciseListItem.class);
                } else {
                    exercises = new ArrayList<ListenExerciseListItem>();
                }
                // A new adapter replaces any earlier one, so a reload from onActivityResult shows
                // fresh data; listView must already have been found by initViews.
                adapter = new ListenExerciseListAdapter(ListenExerciseListActivity.this, listView, bookItem, exercises);
                listView.setAdapter(adapter);
            }

            @Override
            public void showError(String errorEvent) {
                com.valnoto.yyb.CommonUtils.dismissLoading();
                CommonUtils.showToastIfNotEmpty(ListenExerciseListActivity.this, errorEvent);
            }

            @Override
            public void onBusinessError(BaseCallModel paserModel) {
                com.valnoto.yyb.CommonUtils.dismissLoading();
                CommonUtils.showToastIfNotEmpty(ListenExerciseListActivity.this, paserModel.msg);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.simple_list_view;
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        showEmptyView((ViewGroup) listView, (ViewGroup) null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // adapter is only set once the list has loaded; before that the list has no rows
                // to tap.
                ListenExerciseListItem item = adapter.getListItem(position);
                String exerciseId = item.id;
                String exerciseTitle = item.name;
                Intent intent;
                // The homework screen takes the book's name and the show screen the book id; both
                // get the module and the tapped exercise's id and name.
                if (isHomework) {
                    intent = ListenExerciseHomeworkActivity.newIntent(ListenExerciseListActivity.this, bookItem.getName(), moduleId, exerciseId, exerciseTitle);
                } else {
                    intent = ListenExerciseShowActivity.createIntent(ListenExerciseListActivity.this, bookId, moduleId, exerciseId, exerciseTitle);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        // Reads back the extras createIntent wrote; isHomework falls back to false when absent.
        // Calling this again re-fetches the list.
        Intent intent = super.getIntent();
        moduleId = intent.getStringExtra("moduleId");
        String title = intent.getStringExtra("title");
        bookId = intent.getStringExtra("bookId");
        bookItem = (BookInfoItem) intent.getSerializableExtra("bookItem");
        isHomework = intent.getBooleanExtra("isHomework", false);
        setTitle2(title);
        onError2(bookId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 0 with non-null data is handled: the success flag is added to this
        // activity's own intent, which goes back as its result, the cached book is marked bought,
        // and initData reloads the list with the same extras.
        switch (resultCode) {
            case 0:
                if (data != null) {
                    setResult(0, getIntent().putExtra("success", true));
                    bookItem.setBuy(true);
                    initData();
                }
                break;
        }
    }
}
