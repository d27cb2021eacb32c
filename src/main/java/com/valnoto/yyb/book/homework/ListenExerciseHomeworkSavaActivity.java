/*
 * Asks how many times to listen to listening exercises picked earlier and broadcasts the result as
 * a ListenExerciseHomeworkItem. initData reads the item IDs, book name, subject count, unit name
 * and unit ID from intent extras and shows them, and the spinner offers 1 to 3. On save, the item
 * is built from those extras and the spinner choice and sent under the same broadcast action. Both
 * picking activities are then closed before this one finishes.
 */
package com.valnoto.yyb.book.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.homework.model.item.ListenExerciseHomeworkItem;
import com.valnoto.yyb.book.listenExercise.ListenExerciseListActivity;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.ActivityCollector;

/**
 * Desc: 听力练习布置作业保存 Activity
 */

public class ListenExerciseHomeworkSavaActivity extends BaseActivity {
    private Spinner numberSpinner;
    private String subjectCount;
    private String unitName;
    private String bookName;
    /**
     * The spinner's only options; whichever is selected on save becomes the item's listen times.
     */
    private Integer[] choices = {1, 2, 3};
    private String items;
    private String unitId;

    @Override
    protected int getLayoutResId() {
        return R.layout.homework_cilckread_save_activity;
    }

    @Override
    protected void initViews() {
        setTitle2("听力训练作业");
        numberSpinner = (Spinner) findCachedView(R.id.homework_listen_number);
        ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, choices);
        numberSpinner.setAdapter(arrayAdapter);
        findCachedView(R.id.hw_cr_cancel).setOnClickListener(this);
        findCachedView(R.id.hw_cr_save).setOnClickListener(this);
        // Tapping the arrow icon opens the spinner's dropdown, just like tapping the spinner
        // itself.
        findCachedView(R.id.homework_spinner_iv).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        items = getIntent().getStringExtra("item");
        bookName = getIntent().getStringExtra("bookName");
        subjectCount = getIntent().getStringExtra("subjectCount");
        unitName = getIntent().getStringExtra("unitName");
        unitId = getIntent().getStringExtra("unitId");
        TextView homeworkTitle = getTextView(R.id.homework_title);
        // Book and unit names are joined with no separator between them.
        homeworkTitle.setText(bookName + unitName);
        TextView pageTip = getTextView(R.id.homework_page_tip);
        pageTip.setText(String.format("已选%s题，做", subjectCount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homework_spinner_iv:
                numberSpinner.performClick();
                break;
            case R.id.hw_cr_cancel:
                finish();
                break;
            case R.id.hw_cr_save:
                // The selected value is always one of the Integer choices, so its text always
                // parses.
                int spinnerSelectedItem = Integer.parseInt(numberSpinner.getSelectedItem().toString());
                Intent intent = new Intent();
                intent.setAction("RECEIVER_Add_LISTEN_EXERCISE");
                Bundle bundle = new Bundle();
                ListenExerciseHomeworkItem item = new ListenExerciseHomeworkItem();
                item.setListenTimes(spinnerSelectedItem);
                item.setMoudleId(26);
                // The subjectCount extra must be a numeric string, because parseInt throws on null
                // or non-digit text.
                item.setSubjectCount(Integer.parseInt(subjectCount));
                item.setItems(items);
                item.setUnitId(unitId);
                item.setUnitName(unitName);
                bundle.putParcelable("item", item);
                intent.putExtras(bundle);
                sendBroadcast(intent);
                // Removes every ListenExerciseListActivity and ListenExerciseHomeworkActivity from
                // the stack, stepping i back after each kill so that a shortened list skips no
                // entry.
                for (int i = 0; i < ActivityCollector.INSTANCE.getStackList().size(); i++) {
                    Activity activity = ActivityCollector.INSTANCE.getStackList().get(i);
                    if (activity.getClass()
                            .getSimpleName()
                            .equals(ListenExerciseListActivity.class.getSimpleName())) {
                        ActivityCollector.INSTANCE.killActivity(activity);
                        i--;
                    } else if (activity.getClass()
                            .getSimpleName()
                            .equals(ListenExerciseHomeworkActivity.class.getSimpleName())) {
                        ActivityCollector.INSTANCE.killActivity(activity);
                        i--;
                    }
                }
                finish();
                break;
        }
    }
}
