/*
 * Binds rows of a finished homework's report, one row per module, each with a unit title and up to
 * two status lines. For most modules, convert compares finished counts against required counts and
 * picks a "done" or "not done" HTML string resource, then formats it with those counts. At the
 * start of each bind, the first status line is made visible and the second hidden. Only module
 * "20" changes them again, showing a line only when its required count is above zero.
 */
package com.valnoto.yyb.book.homework.student.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.download.model.DownLoadItem;
import com.valnoto.yyb.book.homework.student.model.HomeworkReportItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;

import java.util.List;

import static android.text.Html.FROM_HTML_MODE_LEGACY;

/**
 * Adapter for the per-module rows of the homework report.
 */
public class HomeworkReportAdapter extends BaseRecyclerAdapter<HomeworkReportItem> {

    public HomeworkReportAdapter(Context context, List<HomeworkReportItem> datas) {
        super(context, datas);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, HomeworkReportItem item) {
        TextView tv_unit_name = holder.getTextView(R.id.tv_unit_name);
        TextView tv_complete_status = holder.getTextView(R.id.tv_complete_status);
        TextView tv_complete_status2 = holder.getTextView(R.id.tv_complete_status2);

        // Reset on every bind, because a reused holder may still carry the visibility set by a
        // module "20" row.
        tv_complete_status.setVisibility(View.VISIBLE);
        tv_complete_status2.setVisibility(View.GONE);
        String moduleId = item.getModuleId();
        switch (moduleId) {
            // 点读训练
            case "8":
                tv_unit_name.setText(item.getBookName() + " " + item.getUnitName());
                String htmlStr = "";
                // Finished listens at or above the required count pick the done template. Example:
                // 3 required and 2 finished picks homework_clickread_report2.
                if (item.getFinishedListenTimes() >= item.getListenTimes()) {
                    htmlStr = context.getResources().getString(R.string.homework_clickread_report);
                } else {
                    htmlStr = context.getResources().getString(R.string.homework_clickread_report2);
                }

                // The arguments are the module name, the page count taken from comma-split
                // chapterPage, the required listens and the finished listens.
                tv_complete_status.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(String.format(htmlStr, item.getModuleName(), item.getChapterPage().split(",").length,
                        item.getListenTimes(), item.getFinishedListenTimes()), FROM_HTML_MODE_LEGACY) : Html.fromHtml(String.format(htmlStr, item.getModuleName(), item.getChapterPage().split(",").length,
                        item.getListenTimes(), item.getFinishedListenTimes())));
                break;
            case "25":
            case "13":
                tv_unit_name.setText(item.getBookName() + " " + item.getUnitName());
                List<DownLoadItem> list = item.getResourceList();
                // Uses the first resource name when a non-empty resource list exists, otherwise chapterPage.
                String chapterPage = list != null && !list.isEmpty() ? list.get(0).getName() : item.getChapterPage();
                // Plain concatenation, not HTML: module name, a fixed "已完成", then the page or
                // resource text.
                tv_complete_status.setText(item.getModuleName() + "：" + "已完成" + chapterPage);
                break;
            //听力训练
            case "26":
                tv_unit_name.setText(item.getBookName() + " " + item.getUnitName());
                int listenTimes = item.getListenTimes();
                int finishedListenTimes = item.getFinishedListenTimes();
                int questionCount = item.getQuestionCount();

                String listenHtmlStr = "";
                // Listening compares finished listens against the question count, not against
                // listenTimes. Example: 5 questions with 5 finished picks homework_listen_report.
                if (finishedListenTimes >= questionCount) {
                    listenHtmlStr = context.getResources().getString(R.string.homework_listen_report);
                } else {
                    listenHtmlStr = context.getResources().getString(R.string.homework_listen_report2);
                }

                // The template gets the module name with a full-width colon, the listen count, the
                // question count and the finished count.
                tv_complete_status.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(String.format(listenHtmlStr, item.getModuleName() + "：", listenTimes, questionCount, finishedListenTimes), FROM_HTML_MODE_LEGACY) : Html.fromHtml(String.format(listenHtmlStr, item.getModuleName() + "：", listenTimes, questionCount, finishedListenTimes)));
                break;
            //评测/挑战
            case "20":
                tv_unit_name.setText(item.getBookName() + " " + item.getUnitName() + " " + item.getUnitSubName());
                // Voice tests use the first status line and challenges use the second; a line is
                // hidden when its required count is 0.
                if (item.getVoicetestTimes() > 0) {
                    tv_complete_status.setVisibility(View.VISIBLE);
                    String voicetestHtmlStr = "";
                    if (item.getFinishedVoicetestTimes() >= item.getVoicetestTimes()) {
                        voicetestHtmlStr = context.getResources().getString(R.string.homework_speech_report);
                    } else {
                        voicetestHtmlStr = context.getResources().getString(R.string.homework_speech_report2);
                    }

                    // Both activities share the speech report templates. Each gets the module name
                    // with a colon, the activity word, the required count, the word again and the
                    // finished count.
                    tv_complete_status.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(String.format(voicetestHtmlStr, item.getModuleName() + "：", "评测", item.getVoicetestTimes(), "评测", item.getFinishedVoicetestTimes()), FROM_HTML_MODE_LEGACY) : Html.fromHtml(String.format(voicetestHtmlStr, item.getModuleName() + "：", "评测", item.getVoicetestTimes(), "评测", item.getFinishedVoicetestTimes())));
                } else {
                    tv_complete_status.setVisibility(View.GONE);
                }

                if (item.getChallengeTimes() > 0) {
                    tv_complete_status2.setVisibility(View.VISIBLE);
                    String challengeHtmlStr = "";
                    if (item.getFinishedChallengeTimes() >= item.getChallengeTimes()) {
                        challengeHtmlStr = context.getResources().getString(R.string.homework_speech_report);
                    } else {
                        challengeHtmlStr = context.getResources().getString(R.string.homework_speech_report2);
                    }

                    tv_complete_status2.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(String.format(challengeHtmlStr, item.getModuleName() + "：", "挑战", item.getChallengeTimes(), "挑战", item.getFinishedChallengeTimes()), FROM_HTML_MODE_LEGACY) : Html.fromHtml(String.format(challengeHtmlStr, item.getModuleName() + "：", "挑战", item.getChallengeTimes(), "挑战", item.getFinishedChallengeTimes())));
                } else {
                    tv_complete_status2.setVisibility(View.GONE);
                }
                break;
            //单词听写
            case "23":
                tv_unit_name.setText(item.getBookName() + " " + item.getUnitName());
                int dictationListenTimes = item.getListenTimes();
                int dictationFinishedTimes = item.getFinishedListenTimes();

                String dictationHtmlStr = "";
                // Dictation is done when finished listens reach listenTimes; it uses template 3
                // when done and template 4 otherwise.
                if (dictationFinishedTimes >= dictationListenTimes) {
                    dictationHtmlStr = context.getResources().getString(R.string.homework_word_dictation3);
                } else {
                    dictationHtmlStr = context.getResources().getString(R.string.homework_word_dictation4);
                }

                tv_complete_status.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(String.format(dictationHtmlStr, item.getModuleName(), dictationListenTimes, dictationFinishedTimes), FROM_HTML_MODE_LEGACY) : Html.fromHtml(String.format(dictationHtmlStr, item.getModuleName(), dictationListenTimes, dictationFinishedTimes)));
                break;
            case "32":
                tv_unit_name.setText(item.getBookName() + " " + item.getUnitName());

                String textListenHtmlStr = context.getResources().getString(R.string.homework_text_listen);
                int questionCnt= item.getQuestionCount();

                // Module "32" always uses one template and passes the question count in both count
                // slots, with no done/not-done choice.
                tv_complete_status.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(String.format(textListenHtmlStr, item.getModuleName(), questionCnt,  questionCnt), FROM_HTML_MODE_LEGACY) : Html.fromHtml(String.format(textListenHtmlStr, item.getModuleName(), questionCnt, questionCnt)));
                break;
            default:
                break;
        }
    }

    /**
     * Every row type uses the same report item layout.
     */
    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_homework_report;
    }
}
