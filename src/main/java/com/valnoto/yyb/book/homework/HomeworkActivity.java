/*
 * Builds a homework set from a book's modules. initData keeps only the modules whose ids are 8,
 * 13, 20, 23, 25, 26 or 32 and shows them in a three-column grid; tapping one opens that module's
 * picker screen through openModule. The picker screens send their choices back as broadcasts,
 * which the receiver set up in initViews stores in homeworkMap under the item's unit id plus
 * module id. refreshAdapter then flattens the map into titled groups for the details list. The
 * create button passes every non-title row on to HomeworkLayoutActivity, and a long press on a row
 * removes it after a confirmation dialog.
 */
package com.valnoto.yyb.book.homework;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.book.BookModelItem;
import com.valnoto.yyb.book.download.DownLoadListActivity;
import com.valnoto.yyb.book.homework.adapter.HomeworkItemAdapter;
import com.valnoto.yyb.book.homework.model.item.BaseHomeworkItem;
import com.valnoto.yyb.book.homework.model.item.ClickReadHomeworkItem;
import com.valnoto.yyb.book.homework.model.item.GameHomeworkItem;
import com.valnoto.yyb.book.homework.model.item.HomeworkTitleItem;
import com.valnoto.yyb.book.homework.model.item.ListenExerciseHomeworkItem;
import com.valnoto.yyb.book.homework.model.item.SpeechHomeworkItem;
import com.valnoto.yyb.book.homework.model.item.WordDictationHomeworkItem;
import com.valnoto.yyb.book.listenExercise.ListenExerciseListActivity;
import com.valnoto.yyb.book.speechevaluation.SpeechListActivity;
import com.valnoto.yyb.book.word.WordDictationListActivity;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.main.book.BookModelAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 布置作业
 */

public class HomeworkActivity extends BaseActivity {
    /**
     * moduleView holds the module grid and detailsView holds the chosen homework rows, with a
     * title row before each group.
     */
    MyRecyclerView moduleView, detailsView;
    BookModelAdapter bookModelAdapter;
    HomeworkItemAdapter homeworkAdapter;
    /**
     * The key is the unit id joined directly to the module id as a string. LinkedHashMap keeps
     * groups in the order their keys were first inserted, and that order is the order
     * refreshAdapter shows them in.
     */
    Map<String,List<BaseHomeworkItem>> homeworkMap = new LinkedHashMap<>();
    private BookInfoItem bookInfo;
    /**
     * Holds the flattened rows from the last refreshAdapter call. It is replaced by a new list on
     * every call and stays null until the first call in initData.
     */
    private List<BaseHomeworkItem> homeworkItems;
    private BroadcastReceiver receiver;
    private boolean isHscreen;
    /**
     * The book goes in as a Serializable under "bookItem", which initViews reads. The flag goes
     * under "isAgainPublishHomework" and is only checked in onNewIntent.
     */
    public static Intent newIntent(Context context, BookInfoItem bookItem ,boolean isAgainPublishHomework){
        Intent intent = new Intent(context, HomeworkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bookItem", bookItem);
        bundle.putBoolean("isAgainPublishHomework", isAgainPublishHomework);
        intent.putExtras(bundle);
        return intent;
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.homework_activity;
    }

    @Override
    protected void initViews() {
        // initData dereferences bookInfo without a check, so callers must supply this extra.
        bookInfo = (BookInfoItem) getIntent().getSerializableExtra("bookItem");
        setTitle2("布置作业");
        moduleView = getRecyclerView(R.id.homework_module);
        detailsView = getRecyclerView(R.id.homework_details);
        getButton(R.id.homework_create_btn).setOnClickListener(this);
        moduleView.setLayoutManager(new GridLayoutManager(this, 3));
        detailsView.setLayoutManager(new MyLinearLayoutManager(this));
        // Shows the placeholder text in place of detailsView while it has no rows.
        showEmptyView(detailsView,"暂未选择作业",getLinearLayout(R.id.homework_box));
        // Every action except the game action carries one Parcelable under "item". The game action
        // carries a list. Each handler stores the pick and then rebuilds the whole details list.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if("RECEIVER_Add_CLICKREAD_HOMEWORK".equals(intent.getAction())){
                    ClickReadHomeworkItem item = intent.getParcelableExtra("item");
                    isHscreen = intent.getBooleanExtra("isHscreen",false);
                    List<BaseHomeworkItem> homeworkItems = new ArrayList<>();
                    homeworkItems.add(item);
                    // put replaces any earlier group under the same key. Picking the same unit and
                    // module again therefore swaps in the new item instead of adding a second one.
                    homeworkMap.put(item.getUnitId()+item.getMoudleId(),homeworkItems);
                    refreshAdapter();
                }
                if("RECEIVER_Add_SPEECH_HOMEWORK".equals(intent.getAction())){
                    SpeechHomeworkItem item = intent.getParcelableExtra("item");
                    List<BaseHomeworkItem> homeworkItems = new ArrayList<>();
                    homeworkItems.add(item);
                    homeworkMap.put(item.getUnitId()+item.getMoudleId(),homeworkItems);
                    refreshAdapter();
                }
                if("RECEIVER_Add_WORD_DICTATION".equals(intent.getAction())){
                    WordDictationHomeworkItem item = intent.getParcelableExtra("item");
                    List<BaseHomeworkItem> homeworkItems = new ArrayList<>();
                    homeworkItems.add(item);
                    homeworkMap.put(item.getUnitId()+item.getMoudleId(),homeworkItems);
                    refreshAdapter();
                }
                if("RECEIVER_Add_LISTEN_EXERCISE".equals(intent.getAction())){
                    ListenExerciseHomeworkItem item = intent.getParcelableExtra("item");
                    List<BaseHomeworkItem> homeworkItems = new ArrayList<>();
                    homeworkItems.add(item);
                    homeworkMap.put(item.getUnitId()+item.getMoudleId(),homeworkItems);
                    refreshAdapter();
                }
                if("RECEIVER_Add_GAME".equals(intent.getAction())){
                    // Every put in this loop stores the same list object, so game items that share
                    // a unit and module id end up together in one group.
                    ArrayList<GameHomeworkItem> item = intent.getParcelableArrayListExtra("item");
                    List<BaseHomeworkItem> homeworkItems = new ArrayList<>();
                    for (GameHomeworkItem i : item){
                        homeworkItems.add(i);
                        homeworkMap.put(i.getUnitId()+i.getMoudleId(),homeworkItems);
                    }
                    refreshAdapter();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("RECEIVER_Add_CLICKREAD_HOMEWORK");
        filter.addAction("RECEIVER_Add_SPEECH_HOMEWORK");
        filter.addAction("RECEIVER_Add_WORD_DICTATION");
        filter.addAction("RECEIVER_Add_LISTEN_EXERCISE");
        filter.addAction("RECEIVER_Add_GAME");
        // Registered here and unregistered in onDestroy, so picks are received for as long as this
        // activity exists.
        registerReceiver(receiver,filter);
    }

    @Override
    protected void initData() {
        // 模块选择
        List<BookModelItem> bookModelItems = bookInfo.getListModel();
        // Removes the disallowed modules in place from the list that getListModel returns.
        // Decrementing i after a removal re-checks the element that shifted into that slot. For
        // ids [5, 8]: i=0 removes 5, i becomes -1 and then 0 again, and 8 is checked and kept.
        for (int i=0; i<bookModelItems.size(); i++) {
            String type = bookModelItems.get(i).getId();
            if (!type.equals("8")
                    && !type.equals("13")
                    && !type.equals("20")
                    && !type.equals("23")
                    && !type.equals("25")
                    && !type.equals("26")
                    && !type.equals("32")) {
                bookModelItems.remove(i);
                i -= 1;
            }
        }
        bookModelAdapter = new BookModelAdapter(this, bookModelItems);
        bookModelAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                BookModelItem item = bookModelAdapter.getItem(position);
                // Ids that pass the filter are numeric strings, so parseInt yields one of the
                // allowed switch values.
                int type = Integer.parseInt(item.getId());
                openModule(position, item, type);
            }
        });
        moduleView.setAdapter(bookModelAdapter);
        refreshAdapter();
    }
    // 打开模块
    private void openModule(int position, BookModelItem model, int bookModel) {

        // Each case that launches its own screen clears startNow. Case 26 only builds the intent
        // and leaves startNow true, so its screen is started by the check after the switch.
        boolean startNow = true;
        Intent intent = null;
        switch (bookModel) {
            case 8:
                intent = GameHomeworkListActivity.newIntent(this, bookInfo, model, 8);
                startActivity(intent);
                startNow = false;
                break;

            case 13:
                intent = GameHomeworkListActivity.newIntent(this, bookInfo, model, 13);
                startActivity(intent);
                startNow = false;
                break;

            case 20: // 口语评测
                intent = SpeechListActivity.newIntent(this, bookInfo.getId(), bookInfo,true);
                // Result code 2001 is not checked in onActivityResult, which switches on
                // resultCode alone.
                startActivityForResult(intent, 2001);
                startNow = false;
                break;

            case 23:
                intent = WordDictationListActivity.newIntent(this, bookInfo.getId(), model.getName(), "23",bookInfo,true);
                startActivityForResult(intent, 2001);
                startNow = false;
                break;

            case 25:
                intent = GameHomeworkListActivity.newIntent(this,bookInfo,model,25);
                startActivity(intent);
                startNow = false;
                break;

            case 32:
                intent = GameHomeworkListActivity.newIntent(this,bookInfo,model,32);
                startActivity(intent);
                startNow = false;
                break;

            case 26: // 听力练习
                String numStr = String.valueOf(bookModel);
                intent = ListenExerciseListActivity.createIntent(this, bookInfo, numStr,bookInfo.getId(), model.getName(),true);
                break;

            case 27:
                intent = DownLoadListActivity.createIntent(this, bookInfo, model,true);
                startActivityForResult(intent, 2001);
                startNow = false;
                break;

            default:
                break;
        }
        if (startNow && intent != null) {
            startActivity(intent);
        }

    }
    /**
     * A resultCode of 0 equals Activity.RESULT_CANCELED. If data comes with that code, the book is
     * marked as bought, whichever screen returned it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 0:
                if (data != null) {
                    bookInfo.setBuy(true); // 有购买标记
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.homework_create_btn:
                // Collects the real homework rows in display order and skips the HomeworkTitleItem
                // headers that refreshAdapter inserts.
                ArrayList<BaseHomeworkItem> createHomeworkItems = new ArrayList<>();
                for (int i = 0; i < homeworkAdapter.getItemCount(); i++) {
                    BaseHomeworkItem item = homeworkAdapter.getItem(i);
                    if(!(item instanceof HomeworkTitleItem)){
                        createHomeworkItems.add(item);
                    }
                }
                // With no rows chosen, the user gets a prompt to pick a module first, and no
                // screen opens.
                if(createHomeworkItems == null || createHomeworkItems.size() == 0){
                    showToast("请先选择模块，布置作业");
                }else {
                    startActivity(HomeworkLayoutActivity.createIntent(this,createHomeworkItems,bookInfo));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver != null){
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when this activity instance gets a new launch intent, such as a re-publish from
        // HomeworkDetailsActivity. If the flag is set, it clears every chosen group and the
        // current rows. getIntent still returns the original intent because setIntent is not
        // called.
        boolean isAgainPublishHomework = intent.getBooleanExtra("isAgainPublishHomework",false);
        if(isAgainPublishHomework){
            homeworkItems.clear();
            homeworkMap.clear();
            homeworkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For each key in insertion order, adds one title row built from the book and that group's
     * first item, then adds every item in the group. For example, {A:[x, y], B:[z]} becomes
     * [title(x), x, y, title(z), z]. An empty group adds nothing, not even a title. A new adapter
     * and long-click listener replace the old ones on every call.
     */
    public void refreshAdapter(){
        homeworkItems = new ArrayList<>();
        if(!homeworkMap.isEmpty()){
            for (String key : homeworkMap.keySet()){
                List<BaseHomeworkItem> itemList = homeworkMap.get(key);
                for(int i=0;i<itemList.size() ;i++) {
                    BaseHomeworkItem item = itemList.get(i);
                    if (i == 0) {
                        homeworkItems.add(new HomeworkTitleItem(bookInfo.getId(), item.getUnitId(), bookInfo.getName(), item.getUnitName(), item.getName()));
                    }
                    homeworkItems.add(item);
                }
            }
        }
        homeworkAdapter = new HomeworkItemAdapter(this,homeworkItems);
        homeworkAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, final int position) {
                final BaseHomeworkItem item = homeworkAdapter.getItem(position);
                // Title rows are ignored, so only real homework rows can be deleted.
                if(!(item instanceof HomeworkTitleItem)){
                    new AlertDialog.Builder(HomeworkActivity.this).setTitle("确认操作").setMessage("是否确认删除当前作业？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Looks up the item's group with the same unit plus module key used
                            // when it was stored. It removes the first entry that is the very same
                            // object (==), then rebuilds the list.
                            List<BaseHomeworkItem> list = homeworkMap.get(item.getUnitId() + item.getMoudleId());
                            for (int i=0;i<list.size();i++){
                                BaseHomeworkItem local = list.get(i);
                                if(local == item){
                                    list.remove(i);
                                    break;
                                }
                            }
                            refreshAdapter();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            }
        });
        detailsView.setAdapter(homeworkAdapter);
    }
}
