/*
 * Shows a book's speech-evaluation units as an expandable list of groups with unit children, and
 * sends a tapped unit either to the payment screen or to the speech exercise. newIntent packs the
 * book id, homework flag and book info, and initViews reads them back and wires the list
 * listeners. initData fetches the unit list for the book id, parses it into speechItems and
 * installs a new adapter; the click listeners read both, so they depend on a successful load.
 * After a purchase result the book is marked bought and the list is fetched again.
 */
package com.valnoto.yyb.book.speechevaluation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationListItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationListUnitItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationRepository;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.pay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechListActivity extends BaseActivity {

    private ExpandableListView expandableListView;

    /**
     * The extra keys written here must match the ones initViews reads back; the book info travels
     * as a Serializable inside a Bundle.
     */
    public static Intent newIntent(Context ctx, String bookId, BookInfoItem bookInfo, boolean isHomework) {
        Intent intent = new Intent(ctx, SpeechListActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("isHomework",isHomework);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bookItem", bookInfo);
        intent.putExtras(bundle);
        return intent;
    }

    private String bookId;
    /**
     * Book info from the launch intent; its bought flag decides whether groups from index 2 on
     * open the payment screen, and it is set locally after a purchase.
     */
    private BookInfoItem bookItem;
    private boolean isHomework;
    private SpeechListAdapter adapter;
    /**
     * Parsed groups, index-aligned with the adapter's groups, so the child-click handler can take
     * the group name from here at the same group position.
     */
    private List<SpeechEvaluationListItem> speechItems;
    private SpeechEvaluationRepository parser;

    @Override
    protected int getLayoutResId() {
        return R.layout.simple_expandable_list_view;
    }

    @Override
    protected void initViews() {
        setTitle2("语音评测");
        Intent intent = super.getIntent();
        // Falls back to false when the extra is absent.
        isHomework = intent.getBooleanExtra("isHomework", false);
        bookId = intent.getStringExtra("bookId");
        bookItem = (BookInfoItem) intent.getSerializableExtra("bookItem");
        parser = new SpeechEvaluationRepository(SpeechListActivity.this);
        expandableListView = (ExpandableListView) findViewById(R.id.expandlistview);

        showEmptyView(expandableListView, null, "即将上线");

        // Hides the default expand arrow on group rows.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click so the list does not toggle the group again;
                // returning false for an already expanded group lets the default handling collapse
                // it. Example: groups 0 to 3 with group 1 open; tapping group 2 collapses 1,
                // expands 2 and returns true, and tapping 2 again returns false so it closes.
                boolean groupExpand = false;
                // Only one group is expanded at a time
                if (!expandableListView.isGroupExpanded(groupPosition)) {
                    // The adapter is set by initData, and group rows only exist once it is.
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        if (groupPosition != i && expandableListView.isGroupExpanded(i)) {
                            expandableListView.collapseGroup(i);
                        }
                    }
                    expandableListView.expandGroup(groupPosition);
                    // Scrolls so the newly opened group sits at the top.
                    expandableListView.setSelectedGroup(groupPosition);
                    groupExpand = true;
                }
                return groupExpand;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Units from the third group on require the book to be bought
                if (!bookItem.isBuy() && groupPosition >= 2) {
                    // The price is turned into a string by concatenation; the outcome of the
                    // payment screen arrives in onActivityResult.
                    Intent intent = PayActivity.createIntent(SpeechListActivity.this, 0,
                            bookItem.getId(), bookItem.getName(), bookItem.getPayMoney() + "",
                            "20.0", bookItem.getImage());
                    startActivityForResult(intent, 2001);
                } else {
                    // The unit comes from the adapter and the group name from speechItems at the
                    // same group index; both go to SpeechActivity with the homework flag.
                    SpeechEvaluationListUnitItem unitItem = adapter.getUnitItem(groupPosition, childPosition);
                    SpeechEvaluationListItem speechItem = speechItems.get(groupPosition);
                    Intent intent = SpeechActivity.createHomeworkIntent(SpeechListActivity.this, bookId, unitItem,
                            isHomework, false, bookItem, speechItem.getName());
                    startActivity(intent);
                }

                // Returning false leaves the list's default child-click handling in place.
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For result code 2001 with data, passes success on to this screen's own caller, marks the
        // book bought so locked groups open directly, and reloads so the rebuilt adapter gets the
        // updated book info.
        switch (resultCode) {
            case 2001:
                if (data != null) {
                    setResult(2001, getIntent().putExtra("success", true));
                    bookItem.setBuy(true);
                    initData();
                }
                break;
        }
    }

    @Override
    protected void initData() {

        // Each of the three callback paths below dismisses this loading indicator.
        com.valnoto.yyb.CommonUtils.showLoading(this);

        RetrofitManager.getInstance().getApiService()
                .getOralUnitList(bookId)
                .enqueue(new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(BaseCallModel info) {
                        com.valnoto.yyb.CommonUtils.dismissLoading();
                        try {
                            // A null or empty payload gives an empty group list instead of a parse
                            // attempt, so the adapter is still installed with zero groups.
                            if (info.obj == null || TextUtils.isEmpty(info.obj.toString())) {
                                speechItems = new ArrayList<>();
                            } else {
                                speechItems = parser.parseListItems(info.obj.toString());
                            }
                            // A new adapter is built on every successful load instead of updating
                            // the old one; if parsing throws, the toast shows and the previous
                            // adapter stays.
                            adapter = new SpeechListAdapter(SpeechListActivity.this, bookItem, speechItems);
                            expandableListView.setAdapter(adapter);
                        } catch (JSONException e) {
                            CommonUtils.showToastIfNotEmpty(SpeechListActivity.this, e.getMessage());
                        }
                    }

                    @Override
                    public void showError(String errorMsg) {
                        com.valnoto.yyb.CommonUtils.dismissLoading();
                        CommonUtils.showLongToast(SpeechListActivity.this, errorMsg);
                    }

                    @Override
                    public void onBusinessError(BaseCallModel info) {
                        com.valnoto.yyb.CommonUtils.dismissLoading();
                        CommonUtils.showLongToast(SpeechListActivity.this, info.msg);
                    }
                });
    }
}
