package com.valnoto.yyb.book.word;

import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.word.model.WordDictationItem;
import com.valnoto.yyb.framework.base.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * End of a dictation test: lists the words in the order they were played, each with its
 * paraphrase, so the user can check what was written.
 */
public class WordDictationTestResultActivity extends BaseActivity {

    private ListView listView;

    public static Intent createIntent(Context context, String bookId, String unitId, String unitName, List<WordDictationItem> playList) {
        Intent intent = new Intent(context, WordDictationTestResultActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("playList", (Serializable) playList);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.simple_list_view;
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        setTitle2(intent.getStringExtra("unitName"));
        List<WordDictationItem> playList = (List<WordDictationItem>) intent.getSerializableExtra("playList");
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < playList.size(); i++) {
            WordDictationItem item = playList.get(i);
            lines.add((i + 1) + ". " + item.getName() + "  " + item.getParaphrase());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }
}
