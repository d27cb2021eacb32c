/*
 * Lists a book's units or resources for one module and opens GameHomeworkDetailActivity for the
 * chosen row. initData reads the book, model and moduleId, creates the presenter and asks it for
 * one kind of list. Results come back through the HomeworkDownloadView callbacks. Unit and
 * click-read lists open the detail screen in download mode, and resource lists open it in listen
 * mode. The detail screen later closes instances of this activity by class name after broadcasting
 * its result.
 */
package com.valnoto.yyb.book.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.book.BookModelItem;
import com.valnoto.yyb.book.download.model.DownLoadItem;
import com.valnoto.yyb.book.download.model.UnitDownloadListItem;
import com.valnoto.yyb.book.homework.presenter.HomeworkDownloadPresenter;
import com.valnoto.yyb.book.homework.view.HomeworkDownloadView;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GameHomeworkListActivity extends BaseActivity<HomeworkDownloadPresenter> implements HomeworkDownloadView {

    private MyRecyclerView recyclerView;

    private BookInfoItem bookItem;
    private BookModelItem bookModelItem;
    private UnitAdapter unitAdapter;
    private int moduleId;
    private DownloadAdapter downloadAdapter;

    public static Intent newIntent(Context context, BookInfoItem bookInfoItem,
                                   BookModelItem bookModelItem, int moduleId) {
        Intent intent = new Intent(context, GameHomeworkListActivity.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("bookItem", bookInfoItem);
        bundle.putSerializable("bookModelItem", bookModelItem);
        bundle.putInt("moduleId", moduleId);

        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_game_homework_list;
    }

    @Override
    protected void initViews() {
        recyclerView = getRecyclerView(R.id.recyclerview);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        bookItem = (BookInfoItem) intent.getSerializableExtra("bookItem");

        bookModelItem = (BookModelItem) intent.getSerializableExtra("bookModelItem");
        moduleId = intent.getIntExtra("moduleId", 1);

        // bookModelItem must be present in the extras, since its name becomes the title.
        setTitle2(bookModelItem.getName());

        // The presenter reports back through the callbacks below, which replace the adapter each
        // time they run.
        presenter = new HomeworkDownloadPresenter(this);

        // Module 25 loads units, 13 loads click-read units, and 8 and 32 load resources. Any other
        // moduleId loads nothing, so the list stays empty.
        switch (moduleId) {
            case 25:
                //获取单元列表
                presenter.loadUnitList(bookItem.getId());
                break;
            case 13:
                presenter.loadClickReadList(bookItem.getId());
                break;
            case 32:
            case 8:
                presenter.loadResourceList(bookItem.getId());
                break;
        }

    }

    @Override
    public void onError2(String error) {
        showError(error);
    }

    /**
     * Each row is a unit. A tap opens the detail screen in download mode with that unit's
     * resources, and the user picks among them there.
     */
    @Override
    public void showUnitList(final List<UnitDownloadListItem> unitList) {

        unitAdapter = new UnitAdapter(this, unitList);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.setAdapter(unitAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                this, 0));
        unitAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                UnitDownloadListItem item = unitList.get(position);
                // The cast requires the resource list to be an ArrayList, because
                // putParcelableArrayList accepts only that type.
                ArrayList<DownLoadItem> downLoadItems = (ArrayList<DownLoadItem>)item.getResourceList();
                Intent intent = GameHomeworkDetailActivity.createDownloadIntent(GameHomeworkListActivity.this,
                        bookItem, bookModelItem, downLoadItems,item.getUnitName(),item.getUnitId(),moduleId);
                startActivity(intent);
            }
        });
    }

    /**
     * Handled the same way as showUnitList: click-read units also open download mode with their
     * resource lists. Only the moduleId passed along differs.
     */
    @Override
    public void showClickReadList(final List<UnitDownloadListItem> unitList) {
        unitAdapter = new UnitAdapter(this, unitList);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.setAdapter(unitAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));

        unitAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                UnitDownloadListItem item = unitList.get(position);
                ArrayList<DownLoadItem> downLoadItems = (ArrayList<DownLoadItem>)item.getResourceList();
                Intent intent = GameHomeworkDetailActivity.createDownloadIntent(GameHomeworkListActivity.this,
                        bookItem, bookModelItem, downLoadItems,item.getUnitName(),item.getUnitId(),moduleId);
                startActivity(intent);
            }
        });
    }

    /**
     * Each row is one resource, and moduleId decides how the detail screen treats it.
     */
    @Override
    public void showResourceList(final List<DownLoadItem> downloadItems) {
        downloadAdapter = new DownloadAdapter(this, downloadItems);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.setAdapter(downloadAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));

        downloadAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                DownLoadItem downloadItem = downloadItems.get(position);

                switch (moduleId) {

                    // Module 8 opens listen mode with isClick true, so confirming there goes to
                    // the click-read save screen. Module 32 passes false, so confirming broadcasts
                    // the items. In both, the resource's name and id stand in as unitName and
                    // unitId.
                    case 8:
                        Intent intent = GameHomeworkDetailActivity.createListenIntent(GameHomeworkListActivity.this,
                                bookItem, bookModelItem, downloadItem.getName(),
                                downloadItem.getId(), moduleId, true,true,downloadItem.isHscreen());
                        startActivity(intent);
                        break;

                    case 32:
                        Intent gameIntent = GameHomeworkDetailActivity.createListenIntent(GameHomeworkListActivity.this,
                                bookItem, bookModelItem, downloadItem.getName(),
                                downloadItem.getId(), moduleId, true,false,downloadItem.isHscreen());
                        startActivity(gameIntent);

                        break;

                    // Taps are ignored for any other module.
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Shows the unit name in text1 of the shared list-item layout.
     */
    public class UnitAdapter extends BaseRecyclerAdapter<UnitDownloadListItem> {

        public UnitAdapter(Context context, List<UnitDownloadListItem> data) {
            super(context, data);
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.simple_list_item_2;
        }

        @Override
        public void convert(BaseViewHolder holder, int position, UnitDownloadListItem item) {
            holder.getTextView(R.id.text1).setText(item.getUnitName());
        }
    }

    public class DownloadAdapter extends BaseRecyclerAdapter<DownLoadItem> {

        public DownloadAdapter(Context context, List<DownLoadItem> data) {
            super(context, data);
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.simple_list_item_2;
        }

        @Override
        public void convert(BaseViewHolder holder, int position, DownLoadItem item) {
            holder.getTextView(R.id.text1).setText(item.getName());
        }
    }


}
