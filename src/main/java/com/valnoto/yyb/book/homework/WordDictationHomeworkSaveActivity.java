/*
 * Lets the user choose how many times a word-dictation unit is to be listened to and broadcasts
 * the result as a homework item. createIntent stores the unit item, the book name and the word
 * count as extras. initViews sets the title and wires the spinner and buttons. initData reads the
 * extras into fields and fills the title and the tip. The save branch of onClick depends on those
 * fields: it builds a WordDictationHomeworkItem, broadcasts it, closes the dictation list and show
 * pages, then finishes.
 */
package com.valnoto.yyb.book.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.homework.model.item.WordDictationHomeworkItem;
import com.valnoto.yyb.book.word.WordDictationListActivity;
import com.valnoto.yyb.book.word.WordDictationShowActivity;
import com.valnoto.yyb.book.word.model.WordDictationListItem;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.ActivityCollector;

public class WordDictationHomeworkSaveActivity extends BaseActivity {

    private Spinner listenNumberSpinner;
    private WordDictationListItem wordItem;
    private String bookName;
    /**
     * The word count is kept as text. It is shown unchanged in the tip and parsed with
     * Integer.parseInt on save, so it must be a decimal integer string such as "12".
     */
    private String wordCount;
    /**
     * These are the only choices, so the saved listen count is 1, 2 or 3.
     */
    private Integer[] numberOptions = new Integer[]{1,2,3};

    public static Intent createIntent(Context context, WordDictationListItem wordDictationListItem,String bookName,String wordCount){
        Intent intent = new Intent(context,WordDictationHomeworkSaveActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item",wordDictationListItem);
        bundle.putString("bookName",bookName);
        bundle.putString("wordCount",wordCount);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    protected int getLayoutResId() {
        // This reuses the click-read save layout, so every id looked up below must exist in that
        // layout.
        return R.layout.homework_cilckread_save_activity;
    }

    @Override
    protected void initViews() {
        setTitle2("单词听写作业");
        listenNumberSpinner = (Spinner) findCachedView(R.id.homework_listen_number);

        ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter<Integer>(WordDictationHomeworkSaveActivity.this, android.R.layout.simple_list_item_1, numberOptions);
        listenNumberSpinner.setAdapter(arrayAdapter);

        findCachedView(R.id.hw_cr_cancel).setOnClickListener(this);
        findCachedView(R.id.hw_cr_save).setOnClickListener(this);
        findCachedView(R.id.homework_spinner_iv).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        wordItem = (WordDictationListItem) getIntent().getSerializableExtra("item");
        bookName = getIntent().getStringExtra("bookName");
        wordCount = getIntent().getStringExtra("wordCount");
        getTextView(R.id.homework_title).setText(bookName+wordItem.getName());
        // With wordCount "12", the %s is filled to read 已选12个单词，听写.
        getTextView(R.id.homework_page_tip).setText(String.format("已选%s个单词，听写",wordCount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.hw_cr_cancel:
                finish();
                break;
            case R.id.homework_spinner_iv:
                listenNumberSpinner.performClick();
                break;
            case R.id.hw_cr_save:
                // This parses the Integer shown by the spinner back from its text.
                int num = Integer.parseInt(listenNumberSpinner.getSelectedItem().toString());
                Intent intent = new Intent();
                // A receiver must register for this action and read the Parcelable stored under
                // "item".
                intent.setAction("RECEIVER_Add_WORD_DICTATION");
                Bundle bundle = new Bundle();
                WordDictationHomeworkItem completeItem = new WordDictationHomeworkItem();
                completeItem.setListenTimes(num);
                completeItem.setQuantity(wordItem.getQuantity());
                completeItem.setUnitId(wordItem.getId());
                completeItem.setUnitName(wordItem.getName());
                // 23 is the module id on which HomeworkItemAdapter formats a row from wordCount
                // and listenTimes.
                completeItem.setMoudleId(23);
                // This turns the word count from its text form into an int; for example, "12"
                // becomes 12.
                completeItem.setWordCount(Integer.parseInt(wordCount));
                bundle.putParcelable("item",completeItem);
                intent.putExtras(bundle);
                sendBroadcast(intent);

                // Closes the dictation list page and the dictation show page, matching them by
                // simple class name. The i-- re-checks the same index, in case killActivity shifts
                // later entries down in the stack list.
                for (int i = 0; i < ActivityCollector.INSTANCE.getStackList().size(); i++) {
                    // 关闭听写列表页和听写展示页
                    if (ActivityCollector.INSTANCE.getStackList().get(i).getClass().getSimpleName().equals(WordDictationListActivity.class.getSimpleName())) {
                        ActivityCollector.INSTANCE.killActivity(ActivityCollector.INSTANCE.getStackList().get(i));
                        i--;
                    }else if (ActivityCollector.INSTANCE.getStackList().get(i).getClass().getSimpleName().equals(WordDictationShowActivity.class.getSimpleName()))
                    {
                        ActivityCollector.INSTANCE.killActivity(ActivityCollector.INSTANCE.getStackList().get(i));
                        i--;
                    }
                }
                finish();
                break;
        }
    }
}
