/*
 * Lets the user set how many times each chosen part of a speech-evaluation unit must be done, then
 * broadcasts the result as a homework item. createIntent packs the book, the unit, the selection
 * list and a name into extras. initViews reads these back into fields and wires the two spinners
 * and the buttons, and initData relies on those fields to set the title and reveal sections. On
 * save, onClick builds a SpeechHomeworkItem and broadcasts it. It then closes every SpeechActivity
 * and SpeechListActivity held by ActivityCollector before finishing itself.
 */
package com.valnoto.yyb.book.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.homework.model.item.SpeechHomeworkItem;
import com.valnoto.yyb.book.speechevaluation.SpeechActivity;
import com.valnoto.yyb.book.speechevaluation.SpeechListActivity;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationListUnitItem;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.ActivityCollector;

import java.util.ArrayList;

public class SpeechHomeworkSaveActivity extends BaseActivity {

    private SpeechEvaluationListUnitItem unitItem;
    /**
     * Index 0 stands for the challenge section and index 1 for the evaluation section; the list is
     * read both when showing the sections and when deciding which counts to save.
     */
    private ArrayList<Integer> selectedList;
    private BookInfoItem bookInfoItem;

    private LinearLayout challengeLayout;
    private LinearLayout evaluatingLayout;

    private Spinner listenNumberSpinner;
    private Spinner challengeNumberSpinner;

    /**
     * Both spinners offer these values, and on save the selected Integer is parsed back from its
     * toString, so a saved count is always 1, 2 or 3.
     */
    private Integer[] numberOptions = new Integer[]{1,2,3};

    /**
     * The extra keys must match the ones read in initViews; "name" is read only at save time,
     * straight from getIntent().
     */
    public static Intent createIntent(Context context, BookInfoItem bookInfoItem, SpeechEvaluationListUnitItem speechEvaluationListUnitItem, ArrayList<Integer> selectedList,String name){
        Intent intent = new Intent(context,SpeechHomeworkSaveActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bookInfoItem",bookInfoItem);
        bundle.putSerializable("speechEvaluationListUnitItem",speechEvaluationListUnitItem);
        bundle.putIntegerArrayList("selectedList",selectedList);
        bundle.putString("name",name);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.homework_speech_save_activity;
    }

    @Override
    protected void initViews() {

        Intent intent = getIntent();
        bookInfoItem = (BookInfoItem) intent.getSerializableExtra("bookInfoItem");
        unitItem = (SpeechEvaluationListUnitItem) intent.getSerializableExtra("speechEvaluationListUnitItem");
        selectedList = intent.getIntegerArrayListExtra("selectedList");

        challengeLayout = getLinearLayout(R.id.ll_challenge);
        evaluatingLayout = getLinearLayout(R.id.ll_evaluating);
        listenNumberSpinner = (Spinner)findCachedView(R.id.homework_listen_number);
        challengeNumberSpinner = (Spinner)findCachedView(R.id.homework_listen_number2);

        // One adapter backs both spinners, and each spinner still keeps its own selected position.
        ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter<Integer>(SpeechHomeworkSaveActivity.this, android.R.layout.simple_list_item_1, numberOptions);
        listenNumberSpinner.setAdapter(arrayAdapter);
        challengeNumberSpinner.setAdapter(arrayAdapter);

        findCachedView(R.id.hw_cr_cancel).setOnClickListener(this);
        findCachedView(R.id.hw_cr_save).setOnClickListener(this);
        // The icons beside the spinners forward the tap through performClick, so touching an icon
        // opens that spinner's dropdown.
        findCachedView(R.id.homework_spinner_iv).setOnClickListener(this);
        findCachedView(R.id.homework_spinner_iv2).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getTextView(R.id.homework_title).setText(bookInfoItem.getName()+unitItem.getName());
        setTitle2("语音评测作业");
        // This only makes sections visible; a section whose index is absent keeps the visibility
        // the layout gives it. A list of [0, 1] shows both sections.
        if(selectedList.contains(0))
        {
            challengeLayout.setVisibility(View.VISIBLE);
        }
        if(selectedList.contains(1))
        {
            evaluatingLayout.setVisibility(View.VISIBLE);
        }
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
            case R.id.homework_spinner_iv2:
                challengeNumberSpinner.performClick();
                break;
            case R.id.hw_cr_save:
                // Both spinners are read even when a section is not selected. Only the counts
                // whose section appears in selectedList are copied onto the item. For example,
                // with selectedList [1] and the spinners at 2 and 3, only evaluationCount 2 is
                // set.
                int evaluationCount = Integer.parseInt(listenNumberSpinner.getSelectedItem().toString());
                int challengeCount = Integer.parseInt(challengeNumberSpinner.getSelectedItem().toString());

                Intent intent = new Intent();
                // A receiver must register for exactly this action string and read the Parcelable
                // stored under "item".
                intent.setAction("RECEIVER_Add_SPEECH_HOMEWORK");
                Bundle bundle = new Bundle();
                SpeechHomeworkItem item = new SpeechHomeworkItem();
                item.setUnitName(getIntent().getStringExtra("name"));
                item.setUnitId(unitItem.getOralunitId());
                item.setName(unitItem.getName());
                // 20 is the module id on which HomeworkItemAdapter renders an item as a speech
                // entry, with separate evaluation and challenge lines.
                item.setMoudleId(20);
                if(selectedList.contains(1))
                {
                    item.setEvaluationCount(evaluationCount);
                }
                if(selectedList.contains(0))
                {
                    item.setChallengeCount(challengeCount);
                }
                bundle.putParcelable("item",item);
                intent.putExtras(bundle);
                sendBroadcast(intent);

                // Closes the evaluation page and the list page, matching them by simple class
                // name. After each kill, i-- re-checks the same index, which matters when
                // killActivity takes the entry out of the stack list and later entries shift down.
                for (int i = 0; i < ActivityCollector.INSTANCE.getStackList().size(); i++) {
                    // 关闭评测列表页和评测页
                    if (ActivityCollector.INSTANCE.getStackList().get(i).getClass().getSimpleName().equals(SpeechActivity.class.getSimpleName())) {
                        ActivityCollector.INSTANCE.killActivity(ActivityCollector.INSTANCE.getStackList().get(i));
                        i--;
                    } else if (ActivityCollector.INSTANCE.getStackList().get(i).getClass().getSimpleName().equals(SpeechListActivity.class.getSimpleName())) {
                        ActivityCollector.INSTANCE.killActivity(ActivityCollector.INSTANCE.getStackList().get(i));
                        i--;
                    }
                }
                // This activity finishes only after the broadcast has been sent and the earlier
                // pages have been closed.
                finish();
                break;
        }
    }
}
