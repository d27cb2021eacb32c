/*
 * Binds one module row of a student's homework detail list. convert branches on the module id
 * string. It fills a title line with the book and unit (plus the sub-unit for module "20"). It
 * then fills up to two summary lines from HTML string resources formatted with counts. Last, it
 * shows either the unfinished button, which passes the item to the listener given to setListener,
 * or the completed marker. Every branch sets the visibility of both summary lines, because
 * RecyclerView reuses holders and a stale visibility would otherwise carry over.
 */
package com.valnoto.yyb.book.homework.student.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.homework.model.item.HomeworkDetailItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;

import java.util.List;

import static android.text.Html.FROM_HTML_MODE_LEGACY;

/**
 * Adapter for the modules inside one homework; the parent class supplies the data list and
 * context.
 */
public class HomeworkDetailAdapter extends BaseRecyclerAdapter<HomeworkDetailItem> {

    /**
     * Optional; while it is null, taps on the unfinished button do nothing.
     */
    private OnUnCompleteClickListener listener;

    public HomeworkDetailAdapter(Context context, List<HomeworkDetailItem> datas) {
        super(context, datas);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_homework_student_clickread;
    }

    public void setListener(OnUnCompleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, final HomeworkDetailItem item) {
        TextView tv_click_read_title = holder.getTextView(R.id.tv_click_read_title);
        TextView tv_title = holder.getTextView(R.id.tv_title);
        TextView tv_selected = holder.getTextView(R.id.tv_selected);
        TextView tv_selected2 = holder.getTextView(R.id.tv_selected2);

        tv_title.setText(item.getModuleName());
        //按模块类型显示不同内容
        String moduleId = item.getModuleId();
        switch (moduleId) {
            // 点读训练
            case "8":
                tv_selected2.setVisibility(View.GONE);
                tv_selected.setVisibility(View.VISIBLE);

                tv_click_read_title.setText(item.getBookName() + " " + item.getUnitName());

                // chapterPage holds comma-separated pages, and the selected count is the number of
                // parts. For example, "3,4,5" gives 3. A null value gives 0.
                String selectedStr = item.getChapterPage();
                int selectedCount = 0;
                if (selectedStr != null){
                    selectedCount = selectedStr.split(",").length;
                }

                int repeatTimes = item.getListenTimes();

                String htmlStr = context.getResources().getString(R.string.homework_clickread2);
                // The two-argument Html.fromHtml exists only from API 24 (N); older devices use
                // the one-argument form. The template gets the selected page count and the repeat
                // count.
                tv_selected.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(String.format(htmlStr, selectedCount, repeatTimes), FROM_HTML_MODE_LEGACY) : Html.fromHtml(String.format(htmlStr, selectedCount, repeatTimes)));
                break;

            // 单词听写
            case "23":
                tv_selected2.setVisibility(View.GONE);
                tv_selected.setVisibility(View.VISIBLE);

                tv_click_read_title.setText(item.getBookName() + " " + item.getUnitName());

                int dictationRepeatTimes = item.getListenTimes();

                String dictationHtmlStr = context.getResources().getString(R.string.homework_word_dictation2);
                // The dictation template gets the item quantity and the listen count.
                tv_selected.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(String.format(dictationHtmlStr, item.getQuantity(), dictationRepeatTimes), FROM_HTML_MODE_LEGACY) : Html.fromHtml(String.format(dictationHtmlStr, item.getQuantity(), dictationRepeatTimes)));
                break;
            //20-评测/挑战
            case "20":
                // Module "20" is the only one whose title adds the unit sub-name.
                tv_click_read_title.setText(item.getBookName() + " " + item.getUnitName() + " " + item.getUnitSubName());

                int challengeTimes = item.getChallengeTimes();
                int voicetestTimes = item.getVoicetestTimes();

                // The challenge count goes to the second line and the voice-test count to the
                // first. Each line is hidden when its count is zero, so a row with both counts at
                // zero shows only the title.
                if (challengeTimes > 0) {
                    String speechHtmlStr = context.getResources().getString(R.string.homework_speech);
                    // The same speech template serves both counts: a blank first argument, the
                    // activity word twice, then the count.
                    Spanned challengeTimeStr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                            Html.fromHtml(String.format(speechHtmlStr, "", "挑战", "挑战", challengeTimes), FROM_HTML_MODE_LEGACY)
                            : Html.fromHtml(String.format(speechHtmlStr, "", "挑战", "挑战", challengeTimes));

                    tv_selected2.setVisibility(View.VISIBLE);
                    tv_selected2.setText(challengeTimeStr);
                } else {
                    tv_selected2.setVisibility(View.GONE);
                }

                if (voicetestTimes > 0) {
                    String speechHtmlStr = context.getResources().getString(R.string.homework_speech);
                    Spanned voicetestTimeStr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(String.format(speechHtmlStr, "", "评测", "评测", voicetestTimes), FROM_HTML_MODE_LEGACY) : Html.fromHtml(String.format(speechHtmlStr, "", "评测", "评测", voicetestTimes));
                    tv_selected.setVisibility(View.VISIBLE);
                    tv_selected.setText(voicetestTimeStr);
                } else {
                    tv_selected.setVisibility(View.GONE);
                }

                break;
            //听力训练
            case "26":
                tv_click_read_title.setText(item.getBookName() + " " + item.getUnitName());
                tv_selected2.setVisibility(View.GONE);
                tv_selected.setVisibility(View.VISIBLE);
                String listenHtmlStr = context.getResources().getString(R.string.homework_word_listen);
                // The listening template gets a blank first argument, the subject count and the
                // size of the question list.
                tv_selected.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(String.format(listenHtmlStr, "", item.getSubjectCount(), item.getQuestionList().size()), FROM_HTML_MODE_LEGACY) : Html.fromHtml(String.format(listenHtmlStr, "", item.getSubjectCount(), item.getQuestionList().size())));
                break;
            case "32":
                tv_click_read_title.setText(item.getBookName() + " " + item.getUnitName());
                tv_selected2.setVisibility(View.GONE);
                tv_selected.setVisibility(View.VISIBLE);
                String gameHtmlStr = context.getResources().getString(R.string.homework_game);
                // Module "32" uses its own template with a blank first argument and the subject
                // count.
                tv_selected.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(String.format(gameHtmlStr, "", item.getSubjectCount()), FROM_HTML_MODE_LEGACY) : Html.fromHtml(String.format(gameHtmlStr,  "", item.getSubjectCount())));
                break;
            // Modules "25" and "13" share this branch.
            case "25":
            case "13":
                tv_selected2.setVisibility(View.GONE);
                tv_selected.setVisibility(View.VISIBLE);
                tv_click_read_title.setText(item.getBookName() + " " + item.getUnitName());

                // The first resource's name is shown when the resource list is non-empty;
                // otherwise the raw chapterPage text is shown.
                if (item.getResourceList() != null && item.getResourceList().size() > 0){
                    tv_selected.setText(item.getResourceList().get(0).getName());
                }else{
                    tv_selected.setText(item.getChapterPage());
                }
                break;
            // Any other module id shows only the title line.
            default:
                tv_selected2.setVisibility(View.GONE);
                tv_selected.setVisibility(View.GONE);
                tv_click_read_title.setText(item.getBookName() + " " + item.getUnitName());
                break;
        }

        Button btn_un_complete = holder.getButton(R.id.btn_un_complete);
        Button btn_complete = holder.getButton(R.id.btn_complete);
        // Status "0" shows the unfinished button; any other status, including null, shows the
        // completed marker.
        if (item.getStatus() != null && item.getStatus().equals("0")) {
            btn_un_complete.setVisibility(View.VISIBLE);
            btn_complete.setVisibility(View.GONE);
            // A new listener is set on every bind and captures this row's final item, so a reused
            // button always reports the row it now shows.
            btn_un_complete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener field is read at click time, so a listener set after binding
                    // still receives clicks.
                    if (listener != null) {
                        listener.onUnCompleteClick(item);
                    }
                }
            });
        } else {
            btn_un_complete.setVisibility(View.GONE);
            btn_complete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback for a tap on a module that is not yet done; it receives the bound item.
     */
    public interface OnUnCompleteClickListener {
        void onUnCompleteClick(HomeworkDetailItem item);
    }
}
