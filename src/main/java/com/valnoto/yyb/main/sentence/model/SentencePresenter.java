/*
 * Drives the sentence list and speech evaluation for one screen, with SentenceModel as first and
 * the list view as second. Paging state is shared between the load methods and the single
 * pageCallback. loadFirstPage resets to page 1, loadNextPage advances only while pages remain, and
 * the callback replaces or appends depending on the current page. Evaluation goes through a lazily
 * created SpeechEvaluatorHelper, and release stops both the countdown timer and any running
 * evaluation.
 */
package com.valnoto.yyb.main.sentence.model;

import android.app.Activity;
import android.os.CountDownTimer;

import com.iflytek.cloud.EvaluatorListener;
import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.CommonUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SentencePresenter extends ValueHolder<SentenceModel, SentenceListView> {
    private Activity activity;
    private String recordDir;
    private SpeechEvaluatorHelper evaluator;
    private CountDownTimer countDownTimer;
    private int pageSize = 20;//一页展示多少个
    private int pageIndex = 1;
    private int totalCount = 0;//计算总数
    private int totalPages = 1;
    /**
     * The page callback reuses this one instance for every item's date, so it keeps the last
     * parsed date between calls.
     */
    private Calendar calendar = Calendar.getInstance();

    public SentencePresenter(Activity activity, SentenceListView sentenceListView) {
        this.activity = activity;
        this.recordDir = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eSentence, "evaluator");
        setValues(new SentenceModel(), sentenceListView);
    }

    private void cancelTimer() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    //请求接口
    private void requestPage(int year, int month) {
        // Year and month go to the server as one string, e.g. 2018 and 3 become "2018-3".
        String dateStr = year + "-" + month;
        first.fetchSentencePage(dateStr, "", pageSize, pageIndex, pageCallback);
    }

    public void release() {
        cancelTimer();
        if (null != evaluator) {
            evaluator.stopEvaluating();
        }
    }

    //加载第一页
    public void loadFirstPage(int year, int month) {
        pageIndex = 1;
        requestPage(year, month);
    }

    //评测句子倒计时
    public void startCountdown(final long totalTime) {
        cancelTimer();
        // Ticks every 200 ms and sends the elapsed time to the view; for example, a total of 5000
        // with 4200 remaining reports 800. Any earlier timer is cancelled first, so two timers
        // never report at once.
        countDownTimer = new CountDownTimer(totalTime, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
                second.updateProgress(((int) totalTime), (((int) (totalTime - millisUntilFinished))));
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    private SentenceModel.PageCallback pageCallback = new SentenceModel.PageCallback() {
        @Override
        public void onInfo(String message) {

        }

        @Override
        public void onError(String message) {
            second.hideLoading();
            // Rolls back the increment made by loadNextPage, so the next attempt requests the same
            // page again. Page 1 is never decremented.
            if (pageIndex > 1) {
                pageIndex -= 1;
            }
        }

        @Override
        public void onSentencesLoaded(int recordCount, int totalPages, List<SentenceItem> sentenceItems) {
            second.hideLoading();
            // A null list becomes an empty one, so both view methods always receive a list.
            if (null == sentenceItems) sentenceItems = new ArrayList<>();
            for (int i = 0; i < sentenceItems.size(); i++) {
                SentenceItem sentenceItem = sentenceItems.get(i);
                try {
                    // Items whose publishDate is null-parsed or throws keep their previous day and
                    // week. For example, 2018-03-05 gives day 5 and that date's Chinese weekday
                    // label.
                    Date date = CommonUtils.parseDate(sentenceItem.getPublishDate(), "yyyy-MM-dd");
                    if (null != date) {
                        calendar.setTime(date);
                        sentenceItem.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                        sentenceItem.setWeek(CommonUtils.getChineseWeekday(calendar));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            //第一页
            if (pageIndex == 1) {
                // Totals are taken only from the first page and later pages leave them unchanged,
                // so loadNextPage's upper bound comes from page 1.
                totalCount = recordCount;
                SentencePresenter.this.totalPages = totalPages;
                second.showSentences(sentenceItems);
            } else {
                second.appendSentences(sentenceItems);
            }
        }
    };

    //加载句子详情
    public void loadSentence(String id) {
        // Shares pageCallback with the paging methods, so an error here runs the same onError
        // handling as a failed page load.
        first.fetchSentence(id, pageCallback);
    }

    //调用评测
    public void startEvaluating(String randomId, String content, int timeout, EvaluatorListener listener) {
        if (evaluator == null) {
            evaluator = new SpeechEvaluatorHelper(activity, recordDir, "");
        }
        // Category index 2 is passed to the helper, which uses it as an index into its category
        // resource array.
        evaluator.startEvaluating(2, randomId, content, timeout, listener);
    }

    //获取音频路径
    public String getRecordPath(String randomId) {
        // Returns an empty string until the first startEvaluating call has created the helper.
        return evaluator != null ? evaluator.getRecordPath(randomId) : "";
    }

    //加载更多
    public void loadNextPage(int year, int month) {
        if (pageIndex < totalPages) {
            pageIndex += 1;
            requestPage(year, month);
        } else {
            // With no pages left, the view still gets an append call with an empty list, and no
            // request is sent.
            second.appendSentences(new ArrayList<SentenceItem>());
        }
    }

    public boolean isEvaluating() {
        return evaluator != null ? evaluator.isEvaluating() : false;
    }
}
