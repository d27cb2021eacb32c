/*
 * Lets a teacher fix how many times a set of read-along pages must be heard, then hands the result
 * back as a broadcast. newIntent packs the book, unit, question count, page indices and an
 * orientation flag; initViews reads them back and fills a spinner with the options 1 to 3. On
 * save, a ClickReadHomeworkItem with module id 8 is built from those values and broadcast under
 * the action RECEIVER_Add_CLICKREAD_HOMEWORK. Before finishing, every GameHomeworkDetailActivity
 * and GameHomeworkListActivity found in ActivityCollector's stack is closed.
 */
package com.valnoto.yyb.book.homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.homework.model.item.ClickReadHomeworkItem;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.ActivityCollector;

public class ClickReadHomeworkSaveActivity extends BaseActivity {

    private BookInfoItem bookInfoItem;
    private Spinner spinner;
    private int listenTimes; // 听读次数
    private String unitId;
    private String unitName;
    private String pages;
    private int count;

    /**
     * Spinner choices; the save handler turns the selected item back into an int by parsing its
     * text.
     */
    private Integer[] listenOptions = new Integer[]{1, 2, 3};

    /**
     * The bundle keys here must match those read in initViews. isHscreen is not read there but is
     * copied into the save broadcast.
     */
    public static Intent newIntent(Context context, BookInfoItem bookInfoItem, int questionCount, String unitId, String unitName,
                                   String pageIndexs, boolean isHscreen) {
        Intent intent = new Intent(context, ClickReadHomeworkSaveActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bookInfoItem", bookInfoItem);
        bundle.putString("unitId", unitId);
        bundle.putString("unitName", unitName);
        bundle.putInt("count", questionCount);
        bundle.putString("pages", pageIndexs);
        bundle.putBoolean("isHscreen", isHscreen);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.homework_cilckread_save_activity;
    }

    @Override
    protected void initViews() {
        bookInfoItem = (BookInfoItem) getIntent().getSerializableExtra("bookInfoItem");
        unitId = getIntent().getStringExtra("unitId");
        unitName = getIntent().getStringExtra("unitName");
        pages = getIntent().getStringExtra("pages");
        // Falls back to 1 when the count extra is missing.
        count = getIntent().getIntExtra("count", 1);

        setTitle2("课本点读作业");

        spinner = (Spinner) findCachedView(R.id.homework_listen_number);
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_list_item_1, listenOptions);
        spinner.setAdapter(adapter);

        findCachedView(R.id.hw_cr_cancel).setOnClickListener(this);
        findCachedView(R.id.hw_cr_save).setOnClickListener(this);
        findCachedView(R.id.homework_spinner_iv).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getTextView(R.id.homework_title).setText(bookInfoItem.getName() + unitName);
        // With count 3 this shows 已选3题，听, followed in the layout by the spinner.
        getTextView(R.id.homework_page_tip).setText(String.format("已选%d题，听", count));
        // Selects the option whose value equals listenTimes; if none matches, the spinner keeps
        // its default first entry.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (Integer.parseInt(spinner.getAdapter().getItem(i).toString()) == listenTimes) {
                spinner.setSelection(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hw_cr_cancel:
                finish();
                break;
            case R.id.hw_cr_save:
                // Reads the chosen option through its text; picking 2 yields selectedTimes 2.
                int selectedTimes = Integer.parseInt(spinner.getSelectedItem().toString());

                Intent intent = new Intent();
                intent.setAction("RECEIVER_Add_CLICKREAD_HOMEWORK");
                Bundle bundle = new Bundle();
                ClickReadHomeworkItem item = new ClickReadHomeworkItem();
                item.setUnitName(unitName);
                item.setUnitId(unitId);
                item.setMoudleId(8);
                item.setListenTimes(selectedTimes);
                item.setPageIndexs(pages);
                item.setCount(count);
                // putParcelable requires ClickReadHomeworkItem to be Parcelable, and any receiver
                // registered for the action reads it under the key item.
                bundle.putParcelable("item", item);
                bundle.putBoolean("isHscreen", getIntent().getBooleanExtra("isHscreen", false));
                intent.putExtras(bundle);
                sendBroadcast(intent);

                // Screens are matched by simple class name. The i-- re-checks the same index,
                // which advances correctly only if killActivity removes the activity from the list
                // getStackList returns; the size is re-read on each pass for the same reason.
                for (int i = 0; i < ActivityCollector.INSTANCE.getStackList().size(); i++) {
                    Activity activity = ActivityCollector.INSTANCE.getStackList().get(i);
                    if (activity.getClass().getSimpleName().equals(GameHomeworkDetailActivity.class.getSimpleName())) {
                        ActivityCollector.INSTANCE.killActivity(activity);
                        i--;
                    } else if (activity.getClass().getSimpleName().equals(GameHomeworkListActivity.class.getSimpleName())) {
                        ActivityCollector.INSTANCE.killActivity(activity);
                        i--;
                    }
                }

                // Runs after the broadcast and the cleanup, so this screen closes last.
                finish();
                break;
            case R.id.homework_spinner_iv:
                // The arrow image opens the spinner dropdown as if the spinner itself were tapped.
                spinner.performClick();
                break;

        }
    }
}
