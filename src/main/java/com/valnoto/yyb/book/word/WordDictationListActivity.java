/*
 * Lists the dictation units of one book module and opens a unit on tap. While the book is not
 * bought, rows from the third on go to the payment screen instead. initData reads the launch
 * extras and fetches the unit list, and the reply fills items and a new adapter. A purchase
 * reported back through onActivityResult marks the book as bought, sets a success result for the
 * caller and runs initData again to reload the list.
 */
package com.valnoto.yyb.book.word;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.word.model.WordDictationListItem;
import com.valnoto.yyb.book.word.model.WordDownloader;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.pay.PayActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WordDictationListActivity extends BaseActivity {
    private static final String TAG = WordDictationListActivity.class.getSimpleName();

    private ListView listView;

    private WordDictationAdapter adapter;
    private List<WordDictationListItem> items;

    private WordDownloader model;

    private String bookId;
    private String moduleId;
    private boolean isHomework;

    /**
     * 书籍对象
     */
    private BookInfoItem bookItem;

    /**
     * Packs every value the screen reads in initData, so the key strings here must match the ones
     * read there; the book goes into its own Bundle as a Serializable under "bookItem".
     */
    public static Intent newIntent(Context context, String bookId, String bookName, String moduleId, BookInfoItem item, boolean isHomework) {
        Intent intent = new Intent(context, WordDictationListActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("title", bookName);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("isHomework", isHomework);
        Bundle extras = new Bundle();
        extras.putSerializable("bookItem", item);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.simple_list_view;
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        showEmptyView(listView, null, "即将上线");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 0 and 1 stay open for a book not yet bought; for example, tapping position
                // 2 of an unbought book opens the payment screen with request code 2001 instead of
                // the unit.
                if (!bookItem.isBuy() && position >= 2) {
                    Intent intent = PayActivity.createIntent(WordDictationListActivity.this,
                            0, bookItem.getId(), bookItem.getName(), "" + bookItem.getPayMoney(), "20.0", bookItem.getImage());
                    startActivityForResult(intent, 2001);
                } else {
                    // Rows exist only after onSuccess has set the adapter, so adapter is non-null
                    // whenever a row can be tapped.
                    WordDictationListItem item = adapter.getDictationItem(position);
                    Intent intent = WordDictationShowActivity.newIntent(WordDictationListActivity.this, bookId, bookItem.getName(), moduleId, item, isHomework);
                    startActivity(intent);
                }
            }
        });

        model = new WordDownloader(this);
    }

    @Override
    protected void initData() {
        Intent intent = super.getIntent();
        String title = intent.getStringExtra("title");
        bookId = intent.getStringExtra("bookId");
        moduleId = intent.getStringExtra("moduleId");
        bookItem = (BookInfoItem) intent.getSerializableExtra("bookItem");
        // isHomework defaults to false and is passed on unchanged to the word screen.
        isHomework = intent.getBooleanExtra("isHomework", false);

        setTitle2(title);

        com.valnoto.yyb.CommonUtils.showLoading(this);
        RetrofitManager.getInstance().getApiService()
                .getWordUnitList(bookId, moduleId)
                .enqueue(new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(BaseCallModel baseModel) {
                        com.valnoto.yyb.CommonUtils.dismissLoading();
                        // A null or empty payload yields an empty list instead of a parse, so the
                        // adapter is still built and the list simply has no rows.
                        if (baseModel.obj != null && !TextUtils.isEmpty(baseModel.obj.toString()))
                            items = JSON.parseArray(baseModel.obj.toString(), WordDictationListItem.class);
                        else
                            items = new ArrayList<>();
                        // A fresh adapter is made on every load, replacing the one from any
                        // earlier call to initData.
                        adapter = new WordDictationAdapter(WordDictationListActivity.this, items, bookItem);
                        listView.setAdapter(adapter);
                    }

                    @Override
                    public void showError(String msg) {
                        com.valnoto.yyb.CommonUtils.dismissLoading();
                        CommonUtils.showLongToast(WordDictationListActivity.this, msg);
                    }

                    @Override
                    public void onBusinessError(BaseCallModel baseModel) {
                        com.valnoto.yyb.CommonUtils.dismissLoading();
                        CommonUtils.showLongToast(WordDictationListActivity.this, baseModel.msg);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2001 with non-null data counts as a finished purchase; any other result
        // leaves the list as it is.
        switch (resultCode) {
            case 2001:
                if (data != null) {
                    setResult(resultCode, super.getIntent().putExtra("success", true));
                    bookItem.setBuy(true);
                    // Reloading re-reads the launch extras and requests the unit list again, with
                    // the loading indicator shown meanwhile.
                    initData();
                }
                break;
        }
    }
}
