/*
 * Lets a teacher publish a set of homework items, passed in through the launching Intent, to one
 * or more of their classes with a start time and an optional deadline. initViews sets a default
 * title and a three-day deadline. initData asks the presenter for the class list, which returns
 * through showClazzList and fills the selectable class adapter. Date taps and the deadline action
 * sheet keep startCalendar, endCalendar and the validity label in step. The create button runs
 * checkBeforePublish, then the confirm dialog calls back into onConfirm, then submitHomework
 * builds the request, then publishHomework sends it and opens the homework list on success.
 */
package com.valnoto.yyb.book.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.homework.adapter.ClazzCheckAdapter;
import com.valnoto.yyb.book.homework.model.item.BaseHomeworkItem;
import com.valnoto.yyb.book.homework.model.item.ClickReadHomeworkItem;
import com.valnoto.yyb.book.homework.model.item.GameHomeworkItem;
import com.valnoto.yyb.book.homework.model.item.HomeworkListItem;
import com.valnoto.yyb.book.homework.model.item.ListenExerciseHomeworkItem;
import com.valnoto.yyb.book.homework.model.item.SpeechHomeworkItem;
import com.valnoto.yyb.book.homework.model.item.WordDictationHomeworkItem;
import com.valnoto.yyb.book.homework.widget.HomeworkDatePickerDialog;
import com.valnoto.yyb.book.clickread.PublishHomeworkDialog;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.me.clazz.model.bean.ApplyStateBean;
import com.valnoto.yyb.me.clazz.model.bean.ClazzInfoBean;
import com.valnoto.yyb.me.clazz.model.bean.ClazzListBean;
import com.valnoto.yyb.me.clazz.presenter.ClazzListPresenter;
import com.valnoto.yyb.me.clazz.view.ClazzListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkLayoutActivity extends BaseActivity<ClazzListPresenter> implements PublishHomeworkDialog.OnConfirmListener, ClazzListView {

    /**
     * Stays null until showClazzList runs, so checkBeforePublish reports a missing class selection
     * before the list has loaded.
     */
    ClazzCheckAdapter classAdapter;

    private PublishHomeworkDialog publishDialog;
    MyRecyclerView classRecyclerView;
    TextView startDateView;
    TextView endDateView;
    TextView validityView;

    // 有效期: 3,7天, 自定义
    private Calendar startCalendar;
    /**
     * Rebuilt from startCalendar each time the deadline sheet opens, so the "3 days" and "7 days"
     * labels follow the current start time.
     */
    private Calendar threeDayCalendar;
    private Calendar sevenDayCalendar;
    /**
     * The deadline; null means no deadline, and submitHomework then sends an empty end time and a
     * zero-day length.
     */
    private Calendar endCalendar;
    /**
     * Pads hour and minute to two digits for display, so 9:05 shows as "09:05" rather than "9:5".
     */
    private DecimalFormat twoDigitFormat;
    TextView homeworkTitleView;
    /**
     * Parallel to the adapter rows: selected adapter positions are used directly as indexes into
     * this list when building the class id string.
     */
    private List<ClazzListBean> classes;
    // 用户是否选择了确切日期
    private boolean dateChosen;

    /**
     * Read from the "homeworkList" extra written by createIntent; submitHomework emits one
     * detailList index per element in this order.
     */
    private ArrayList<BaseHomeworkItem> homeworkItems;
    private BookInfoItem bookItem;

    /**
     * Packs the items and book under the keys "homeworkList" and "bookItem" that initViews and
     * initData read back.
     */
    public static Intent createIntent(Context context, ArrayList<BaseHomeworkItem> homeworkItems, BookInfoItem bookItem) {
        Intent intent = new Intent(context, HomeworkLayoutActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("homeworkList", homeworkItems);
        bundle.putSerializable("bookItem", bookItem);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Splits end minus start into whole days, leftover hours and leftover minutes; seconds are
     * dropped. Example: a difference of 277,620,000 ms gives 3 days, 77 - 72 = 5 hours, 4627 -
     * 4320 - 300 = 7 minutes, so "3天5小时7分". A negative difference gives negative parts, because
     * Java integer division truncates toward zero.
     */
    public static String formatDuration(long start, long end) {
        long diff = end - start;

        long oneDay = 24 * 60 * 60 * 1000;
        long oneHour = 60 * 60 * 1000;
        long oneMinute = 60 * 1000;

        long days = diff / oneDay;
        long hours = diff / oneHour - days * 24;
        long minutes = (diff / oneMinute) - days * 24 * 60 - hours * 60;

        return days + "天" + hours + "小时" + minutes + "分";
    }

    @Override
    public void showClazzInfo(ClazzInfoBean bean) {

    }

    @Override
    public void onError2(String error) {
        // Loading is hidden first so the error is not left behind a spinner.
        hideLoading();
        showError(error);
    }

    @Override
    public void onExitSuccess() {

    }

    /**
     * Opens the deadline sheet. Both preset labels are computed from a clone of startCalendar, so
     * the start itself is never moved.
     */
    private void onNoticeRemoved() {
        threeDayCalendar = (Calendar) startCalendar.clone();
        threeDayCalendar.add(Calendar.DATE, 3);

        sevenDayCalendar = (Calendar) startCalendar.clone();
        sevenDayCalendar.add(Calendar.DATE, 7);

        ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消")
                .setOtherButtonTitles(String.format("%d月%d日 %s:%s (3天后)", threeDayCalendar.get(Calendar.MONTH) + 1, threeDayCalendar.get(Calendar.DAY_OF_MONTH),
                        twoDigitFormat.format(threeDayCalendar.get(Calendar.HOUR_OF_DAY)), twoDigitFormat.format(threeDayCalendar.get(Calendar.MINUTE))),
                        String.format("%d月%d日 %s:%s (7天后)", sevenDayCalendar.get(Calendar.MONTH) + 1, sevenDayCalendar.get(Calendar.DAY_OF_MONTH),
                                twoDigitFormat.format(sevenDayCalendar.get(Calendar.HOUR_OF_DAY)), twoDigitFormat.format(sevenDayCalendar.get(Calendar.MINUTE))),
                "设定其他时间...", "不设定截止时间").setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {

                // Each option works on a fresh clone of the start; the sheet button order (3 days,
                // 7 days, custom, none) fixes the index values handled below.
                Calendar calendar = (Calendar) startCalendar.clone();
                switch (index) {
                case 0: // 3天后

                    calendar.add(Calendar.DATE, 3);
                    endDateView.setText(String.format("%d月%d日 %s:%s", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                            twoDigitFormat.format(calendar.get(Calendar.HOUR_OF_DAY)), twoDigitFormat.format(calendar.get(Calendar.MINUTE))));
                    validityView.setText("有效期：3天");
                    // The clone becomes the deadline; threeDayCalendar and sevenDayCalendar are
                    // used only for the labels.
                    endCalendar = calendar;
                    break;

                case 1: // 7天后
                    calendar.add(Calendar.DATE, 7);
                    endDateView.setText(String.format("%d月%d日 %s:%s", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                            twoDigitFormat.format(calendar.get(Calendar.HOUR_OF_DAY)), twoDigitFormat.format(calendar.get(Calendar.MINUTE))));
                    validityView.setText("有效期：7天");
                    endCalendar = calendar;
                    break;

                case 2: // 设定其他时间

                    HomeworkDatePickerDialog dialog;
                    // Opens the picker on the existing deadline, or on the start time when no
                    // deadline is set; the final argument 1 is what applyPickedDate treats as a
                    // non-start pick.
                    if (endCalendar == null) {
                        dialog = HomeworkDatePickerDialog.newInstance(startCalendar.getTimeInMillis(), startCalendar.getTimeInMillis(), 1);
                    } else {
                        dialog = HomeworkDatePickerDialog.newInstance(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(), 1);
                    }
                    dialog.showFragment(HomeworkLayoutActivity.this, dialog);

                    break;

                case 3: // 不设定截止时间
                    // With no deadline, applyPickedDate skips the validity update and
                    // submitHomework sends "0" days.
                    endCalendar = null;
                    endDateView.setText("不设定截止时间");
                    validityView.setText("有效期：永久");

                    break;
                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }
        }).show();
    }

    private void checkBeforePublish() {
        // 立即发布
        if (!dateChosen) {
            startCalendar.setTime(new Date(System.currentTimeMillis()));
        }

        // The confirm text is changed only for a chosen publish time; otherwise the dialog keeps
        // whatever text it already has.
        if (dateChosen) {
            String time = String.format("%d月%d日 %s:%s", startCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.DAY_OF_MONTH), twoDigitFormat.format(startCalendar.get(Calendar.HOUR_OF_DAY)), twoDigitFormat.format(startCalendar.get(Calendar.MINUTE)));
            publishDialog.getContentText().setText("作业将于" + time + "发布");
            publishDialog.getTitleView().setText("确认发布");
        }

        // Checks run in this order and only the first failure is shown; a deadline equal to the
        // start passes.
        if (null != endCalendar && endCalendar.getTimeInMillis() < startCalendar.getTimeInMillis()) {
            showError("截止日期不能小于发布日期");
        } else if (TextUtils.isEmpty(homeworkTitleView.getText().toString().trim())) {
            showError("作业名不能为空！");
        } else if (classAdapter == null) {
            showError("请选择班级");
        } else if (classAdapter.getSelectedPositions().size() == 0) {
            showError("请选择发布班级");
        } else if (classes == null) {
            showError("请先创建班级");
        } else {
            // Only opens the confirm dialog; the actual send happens when it calls onConfirm.
            publishDialog.show();
        }
    }

    private void submitHomework() {
        // Joins the ids of the selected classes with commas and no trailing comma. Example:
        // positions [0, 2] with ids "12" and "15" give "12,15".
        List<Integer> selectedPositions = classAdapter.getSelectedPositions();
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < selectedPositions.size(); i++) {
            Integer integer = selectedPositions.get(i);
            String id = classes.get(integer).getId();
            if (i == selectedPositions.size() - 1) {
                builder.append(id);
            } else {
                builder.append(id).append(",");
            }
        }

        String classIdsString = builder.toString();

        String title = homeworkTitleView.getText().toString().trim();
        // Month is stored zero-based, hence the +1. No fields are zero-padded, so 9:05 is sent as
        // "9:5".
        String dateStart = String.format("%d-%d-%d %d:%d", startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.DAY_OF_MONTH), startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));
        String dateEnd = "";
        BigDecimal bd = null;
        if (endCalendar != null) {
            dateEnd = String.format("%d-%d-%d %d:%d", endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH) + 1, endCalendar.get(Calendar.DAY_OF_MONTH), endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE));
            // Length in days as a fraction, rounded half-up to a whole number. Example: a deadline
            // 2.5 days after the start gives 3, and 2.4 days gives 2.
            double days = (double) (endCalendar.getTime().getTime() - startCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24);
            bd = new BigDecimal(days).setScale(0, BigDecimal.ROUND_HALF_UP);
        }

        // Flat form-style keys "detailList[i].field" with i equal to the item's position in
        // homeworkItems. An item matching none of the types below adds no keys but is still
        // counted in the item count sent to the server.
        Map<String, String> detailList = new HashMap<>();
        for (int i = 0; i < homeworkItems.size(); i++) {
            BaseHomeworkItem baseHomeworkItem = homeworkItems.get(i);
            if (baseHomeworkItem instanceof ClickReadHomeworkItem) {
                ClickReadHomeworkItem clickReadHomeworkItem = (ClickReadHomeworkItem) baseHomeworkItem;

                String pages = clickReadHomeworkItem.getPageIndexs();
                int listenTimes = clickReadHomeworkItem.getListenTimes();
                String resourceId = clickReadHomeworkItem.getUnitId();
                // Writes the unit id into the item itself before reading it back as the resource
                // id.
                clickReadHomeworkItem.setResourceId(resourceId);
                detailList.put(String.format("detailList[%d].resourceId", i), clickReadHomeworkItem.getResourceId());
                detailList.put(String.format("detailList[%d].listenTimes", i), "" + listenTimes);
                detailList.put(String.format("detailList[%d].chapterPage", i), pages);
                // Each item type sends a fixed moduleId string; the game type sends its own module
                // id.
                detailList.put(String.format("detailList[%d].moduleId", i), "8");
            }
            if (baseHomeworkItem instanceof SpeechHomeworkItem) {
                SpeechHomeworkItem speechHomeworkItem = (SpeechHomeworkItem) baseHomeworkItem;
                int challengeCount = speechHomeworkItem.getChallengeCount();
                int evaluationCount = speechHomeworkItem.getEvaluationCount();
                String resourceId = speechHomeworkItem.getUnitId();
                detailList.put(String.format("detailList[%d].resourceId", i), resourceId);
                detailList.put(String.format("detailList[%d].voicetestTimes", i), "" + evaluationCount);
                detailList.put(String.format("detailList[%d].challengeTimes", i), "" + challengeCount);
                detailList.put(String.format("detailList[%d].moduleId", i), "20");
            }
            if (baseHomeworkItem instanceof WordDictationHomeworkItem) {
                WordDictationHomeworkItem wordHomeworkItem = (WordDictationHomeworkItem) baseHomeworkItem;
                String resourceId = wordHomeworkItem.getUnitId();
                int listenTimes = wordHomeworkItem.getListenTimes();
                detailList.put(String.format("detailList[%d].resourceId", i), resourceId);
                detailList.put(String.format("detailList[%d].listenTimes", i), "" + listenTimes);
                detailList.put(String.format("detailList[%d].moduleId", i), "23");
            }

            if (baseHomeworkItem instanceof ListenExerciseHomeworkItem) {
                ListenExerciseHomeworkItem listenExerciseHomeworkItem = (ListenExerciseHomeworkItem) baseHomeworkItem;

                String resourceId = listenExerciseHomeworkItem.getUnitId();
                int listenTimes = listenExerciseHomeworkItem.getListenTimes();
                detailList.put(String.format("detailList[%d].resourceId", i), resourceId);
                detailList.put(String.format("detailList[%d].listenTimes", i), "" + listenTimes);
                detailList.put(String.format("detailList[%d].moduleId", i), "26");

                /**chapterNo**/
                String chapterNo = listenExerciseHomeworkItem.getItems();
                detailList.put(String.format("detailList[%d].chapterNo", i), chapterNo);

                String subjectCount = listenExerciseHomeworkItem.getSubjectCount() + "";
                detailList.put(String.format("detailList[%d].subjectCount", i), subjectCount);

            }
            if (baseHomeworkItem instanceof GameHomeworkItem) {
                GameHomeworkItem gameHomeworkItem = (GameHomeworkItem) baseHomeworkItem;
                String resourceId = gameHomeworkItem.getUnitId();
                int listenTimes = gameHomeworkItem.getListenTimes();
                detailList.put(String.format("detailList[%d].resourceId", i), resourceId);
                detailList.put(String.format("detailList[%d].listenTimes", i), "" + listenTimes);
                detailList.put(String.format("detailList[%d].moduleId", i), "" + gameHomeworkItem.getMoudleId());
                String chapterNo = gameHomeworkItem.getItems();
                detailList.put(String.format("detailList[%d].chapterNo", i), chapterNo);
                String subjectCount = gameHomeworkItem.getSubjectCount() + "";
                detailList.put(String.format("detailList[%d].subjectCount", i), subjectCount);
                // chapterPage is added only when the game item's module id is neither 32 nor 8.
                boolean isGame = gameHomeworkItem.getMoudleId() == 32 || gameHomeworkItem.getMoudleId() == 8;
                if (!isGame) {
                    detailList.put(String.format("detailList[%d].chapterPage", i), gameHomeworkItem.getSubName());
                }
            }
        }

        // A null bd, meaning no deadline, is sent as "0"; bookItem comes from initData.
        publishHomework(UserCache.getUid(), title, dateStart, dateEnd, bd == null ? "0" : bd.toString(), homeworkItems.size() + "", classIdsString, bookItem.getId(), detailList);
    }

    public void publishHomework(
            String UserId,
            String title,
            String startTime,
            String endTime,
            String contentDate,
            String contentNum,
            String classIds,
            String bookId,
            Map<String, String> contents) {


        // Dismisses the confirm dialog and clears its content before the request, so a second
        // confirm cannot be tapped while loading.
        publishDialog.getDialog().dismiss();
        publishDialog.removeContentView();
        showLoading();
        // The request is asynchronous; each callback hides the loading indicator before acting.
        RetrofitManager.getInstance().getApiService().publishHomework(UserId, title, startTime, endTime, contentDate, contentNum, classIds, bookId, contents)
                .enqueue(new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(BaseCallModel result) throws JSONException {
                        hideLoading();
                        // On success the list screen opens with a null class id and this screen
                        // finishes, so Back does not return to the filled-in form.
                        Intent intent = HomeworkListActivity.createIntent(HomeworkLayoutActivity.this, bookItem, null);
                        startActivity(intent);
                        finish();
                        HomeworkLayoutActivity.this.showError("发布成功");
                    }

                    @Override
                    public void showError(String errorMessage) {
                        hideLoading();
                        HomeworkLayoutActivity.this.showError(errorMessage);
                    }

                    @Override
                    public void onBusinessError(BaseCallModel result) {
                        hideLoading();
                        HomeworkLayoutActivity.this.showError(result.msg);
                    }
                });

    }

    @Override
    public void onConfirm(View view) {
        // Called by PublishHomeworkDialog when the teacher confirms; validation has already passed
        // in checkBeforePublish.
        submitHomework();
    }

    /**
     * Receives a picked date. Calendar.AM is the value onClick passes when opening the start
     * picker, so it selects the start; any other value sets the deadline. Changing the start does
     * not move an existing deadline.
     */
    public void applyPickedDate(Calendar calendar, int pickerWhichParam) {
        if (pickerWhichParam == Calendar.AM) {
            startCalendar = (Calendar) calendar.clone();
            startDateView.setText(String.format("%d月%d日 %s:%s", startCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.DAY_OF_MONTH),
                    twoDigitFormat.format(startCalendar.get(Calendar.HOUR_OF_DAY)), twoDigitFormat.format(startCalendar.get(Calendar.MINUTE))));
        } else {
            endCalendar = (Calendar) calendar.clone();
            endDateView.setText(String.format("%d月%d日 %s:%s", endCalendar.get(Calendar.MONTH) + 1, endCalendar.get(Calendar.DAY_OF_MONTH),
                    twoDigitFormat.format(endCalendar.get(Calendar.HOUR_OF_DAY)), twoDigitFormat.format(endCalendar.get(Calendar.MINUTE))));
        }

        // Validity is recomputed from the current start and deadline after either pick; with no
        // deadline the label is left as it was.
        if (endCalendar != null) {
            String limitString = formatDuration(startCalendar.getTime().getTime(), endCalendar.getTime().getTime());
            validityView.setText(String.format("有效期：%s", limitString));
        }
    }

    public void onApplySuccess() {
        // Once set, checkBeforePublish keeps the picked start time instead of replacing it with
        // now.
        dateChosen = true;
    }

    @Override
    public void showClazzList(List<ClazzListBean> classes, ApplyStateBean clazzListBean, String type,
                              List<HomeworkListItem> homeworkList, long currentTime) {
        hideLoading();
        // A null list becomes an empty one so classes and the adapter stay non-null after loading.
        if (classes == null) {
            classes = new ArrayList<ClazzListBean>();
        }
        this.classes = classes;
        // A new adapter is built on every call, so any earlier selection is dropped.
        classAdapter = new ClazzCheckAdapter(this, this.classes);
        classAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a row flips its selection; getSelectedPositions later supplies these
                // positions to submitHomework.
                classAdapter.toggleSelection(position);
            }
        });
        classRecyclerView.setAdapter(classAdapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.homework_layout_activity;
    }

    @Override
    protected void initViews() {
        setTitle2("发布作业");
        presenter = new ClazzListPresenter(this);

        // Reads the list written by createIntent under "homeworkList".
        homeworkItems = getIntent().getParcelableArrayListExtra("homeworkList");

        classRecyclerView = getRecyclerView(R.id.homework_recyclerview);
        showEmptyView(classRecyclerView, "暂无班级~", getLinearLayout(R.id.homework_class_box));
        classRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        classRecyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
        // Created before the first formatted time below, which needs it.
        twoDigitFormat = new DecimalFormat("00");

        homeworkTitleView = getEditText(R.id.homework_title);
        // "Now" serves as the default start and supplies the default title's month and day.
        startCalendar = Calendar.getInstance();
        homeworkTitleView.setText(String.format("%d月%d日作业", startCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.DAY_OF_MONTH)));
        startDateView = getTextView(R.id.homework_start_date);
        endDateView = getTextView(R.id.homework_end_date);
        validityView = getTextView(R.id.homework_day);

        homeworkTitleView.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        findCachedView(R.id.homework_create_btn).setOnClickListener(this);
        // The default deadline is three days after now, matching the "3天" validity label set
        // below.
        threeDayCalendar = (Calendar) startCalendar.clone();
        threeDayCalendar.add(Calendar.DATE, 3);
        endCalendar = threeDayCalendar;
        endDateView.setText(String.format("%d月%d日 %s:%s", endCalendar.get(Calendar.MONTH) + 1, endCalendar.get(Calendar.DAY_OF_MONTH),
                twoDigitFormat.format(endCalendar.get(Calendar.HOUR_OF_DAY)), twoDigitFormat.format(endCalendar.get(Calendar.MINUTE))));
        validityView.setText(String.format("有效期：3天"));

        // The dialog is created only once, and this activity is registered to receive onConfirm.
        if (publishDialog == null) {
            publishDialog = new PublishHomeworkDialog(this);
            publishDialog.setConfirmListener(this);
        }
    }

    @Override
    protected void initData() {
        // Loading stays visible until showClazzList or onError2 hides it.
        showLoading();
        presenter.loadClazzList(UserCache.getUid());
        // bookItem is needed by submitHomework and by the success screen.
        bookItem = (BookInfoItem) getIntent().getSerializableExtra("bookItem");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.homework_create_btn:
            checkBeforePublish();
            break;
        case R.id.homework_start_date:
            // Opens the start picker on the current start; Calendar.AM marks it as the start pick
            // for applyPickedDate.
            HomeworkDatePickerDialog dialog = HomeworkDatePickerDialog.newInstance(Calendar.getInstance().getTimeInMillis(), startCalendar.getTimeInMillis(), Calendar.AM);
            dialog.showFragment(this, dialog);
            break;
        case R.id.homework_end_date:
            onNoticeRemoved();
            break;
        }
    }

}
