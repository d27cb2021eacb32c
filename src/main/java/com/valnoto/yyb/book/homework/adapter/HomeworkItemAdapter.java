/*
 * Renders a mixed homework list with a single layout, homework_title_item. getItemViewType gives 0
 * for a HomeworkTitleItem, which becomes a bold book/unit heading with an optional second line. It
 * gives 1 for any other BaseHomeworkItem, which is switched on getMoudleId and cast to the item
 * class for that id. Most type-1 branches fill a string-resource format and parse it with
 * Html.fromHtml. Rows are recycled across types and modules, so a bold typeface or hidden line set
 * in one bind carries into the next unless that bind sets it again.
 */
package com.valnoto.yyb.book.homework.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.homework.model.item.BaseHomeworkItem;
import com.valnoto.yyb.book.homework.model.item.ClickReadHomeworkItem;
import com.valnoto.yyb.book.homework.model.item.GameHomeworkItem;
import com.valnoto.yyb.book.homework.model.item.HomeworkTitleItem;
import com.valnoto.yyb.book.homework.model.item.ListenExerciseHomeworkItem;
import com.valnoto.yyb.book.homework.model.item.SpeechHomeworkItem;
import com.valnoto.yyb.book.homework.model.item.WordDictationHomeworkItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;

import java.util.List;

public class HomeworkItemAdapter extends BaseRecyclerAdapter<BaseHomeworkItem> {

    public HomeworkItemAdapter(Context context, List<BaseHomeworkItem> data) {
        super(context, data);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, BaseHomeworkItem itemModel) {
        // This is assigned only in the type 0 branch.
        HomeworkTitleItem item = null;
        int type = getItemViewType(position);
        // The title is made visible first because the speech branch may have hidden it when the
        // view was last bound.
        holder.getTextView(R.id.homework_title).setVisibility(View.VISIBLE);
        switch (type)
        {
            case 0:
                item = (HomeworkTitleItem) itemModel;
                holder.getTextView(R.id.homework_title).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // For example, book "Book A" and unit "Unit 1" give "Book A Unit 1".
                holder.getTextView(R.id.homework_title).setText(item.getBookName()+" "+item.getUnitName());
                String title2 = item.getName();
                TextView title2TextView = holder.getTextView(R.id.homework_title2);
                title2TextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // A null or empty name hides the second line, so the row collapses to a single
                // heading.
                if (title2 != null && title2.length() > 0)
                {
                    title2TextView.setVisibility(View.VISIBLE);
                    title2TextView.setText(title2);
                }
                else
                {
                    title2TextView.setVisibility(View.GONE);
                }
                break;
            // The item's class must match the class cast for its module id, or the cast throws
            // ClassCastException; ids not listed set no text here.
            case 1:
                BaseHomeworkItem content = itemModel;
                switch (content.getMoudleId())
                {
                    case 13:
                        GameHomeworkItem gitem = (GameHomeworkItem) content;
                        holder.getTextView(R.id.homework_title).setText("配套影音："+gitem.getSubName());
                        break;
                    case 8:
                        ClickReadHomeworkItem citem = (ClickReadHomeworkItem) content;
                        holder.getTextView(R.id.homework_title).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        String clickreadFormatString = this.context.getResources().getString(R.string.homework_clickread);
                        Spanned clickreadText;
                        // Html.fromHtml(String, int) exists from API 24 (N). Older versions use
                        // the one-argument form, and FROM_HTML_MODE_LEGACY keeps both paths giving
                        // the same result.
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                            // The arguments fill the placeholders of homework_clickread in order:
                            // the label, the count, then the listen times.
                            clickreadText = Html.fromHtml(String.format(clickreadFormatString, "课本点读", citem.getCount(), citem.getListenTimes()), Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            clickreadText = Html.fromHtml(String.format(clickreadFormatString, "课本点读", citem.getCount(), citem.getListenTimes()));
                        }
                        holder.getTextView(R.id.homework_title).setText(clickreadText);
                        break;
                    case 23:
                        WordDictationHomeworkItem waitem = (WordDictationHomeworkItem) content;
                        holder.getTextView(R.id.homework_title).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        String wordDictationFormatString = this.context.getResources().getString(R.string.homework_word_dictation);
                        Spanned wordDictationText;
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                            // wordCount and listenTimes are the values set by the dictation save
                            // activity, filled in that order.
                            wordDictationText = Html.fromHtml(String.format(wordDictationFormatString, "单词听写", waitem.getWordCount(), waitem.getListenTimes()), Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            wordDictationText = Html.fromHtml(String.format(wordDictationFormatString, "单词听写", waitem.getWordCount(), waitem.getListenTimes()));
                        }
                        holder.getTextView(R.id.homework_title).setText(wordDictationText);
                        break;
                    case 20:
                        // A speech item uses two lines: homework_title for the evaluation count
                        // and homework_title2 for the challenge count. Each line is shown only
                        // when its count is above zero, so evaluation 2 with challenge 0 shows the
                        // evaluation line alone. Both lines reuse homework_speech and differ only
                        // in the label words.
                        SpeechHomeworkItem speitem = (SpeechHomeworkItem) content;
                        holder.getTextView(R.id.homework_title).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        TextView challenge_tv = holder.getTextView(R.id.homework_title2);
                        TextView tv =  holder.getTextView(R.id.homework_title);
                        int challengeQua = speitem.getChallengeCount();
                        int evaluationQua = speitem.getEvaluationCount();
                        if (evaluationQua>0) {
                            String speechFormatString = this.context.getResources().getString(R.string.homework_speech);
                            Spanned speechText;
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                                speechText = Html.fromHtml(String.format(speechFormatString, "语音评测：", "评测", "评测", evaluationQua), Html.FROM_HTML_MODE_LEGACY);
                            } else {
                                speechText = Html.fromHtml(String.format(speechFormatString, "语音评测：", "评测", "评测", evaluationQua));
                            }
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(speechText);
                        }
                        else
                        {
                            tv.setVisibility(View.GONE);
                        }

                        if (challengeQua>0) {
                            String speechFormatString = this.context.getResources().getString(R.string.homework_speech);
                            Spanned speechText;
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                                speechText = Html.fromHtml(String.format(speechFormatString, "语音评测：", "挑战", "挑战", challengeQua), Html.FROM_HTML_MODE_LEGACY);
                            } else {
                                speechText = Html.fromHtml(String.format(speechFormatString, "语音评测：", "挑战", "挑战", challengeQua));
                            }
                            challenge_tv.setVisibility(View.VISIBLE);
                            challenge_tv.setText(speechText);
                        }
                        else
                        {
                            challenge_tv.setVisibility(View.GONE);
                        }
                        break;
                    case 25:
                        // Module 25 casts to GameHomeworkItem as 13 and 32 do, and shows the label
                        // followed by getSubName().
                        GameHomeworkItem gameItem = (GameHomeworkItem) content;
                        holder.getTextView(R.id.homework_title).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        String gameFormatString = this.context.getResources().getString(R.string.homework_game);
                        Spanned gameText;
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                            gameText = Html.fromHtml(String.format(gameFormatString, "趣味练习：",gameItem.getSubjectCount()), Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            gameText = Html.fromHtml(String.format(gameFormatString, "趣味练习：",gameItem.getSubjectCount()));
                        }
                        holder.getTextView(R.id.homework_title).setText("趣味练习："+gameItem.getSubName());
                        break;
                    // Module 32 reuses the homework_game format with a listening label and the
                    // subject count.
                    case 32:
                        GameHomeworkItem textListenItem = (GameHomeworkItem) content;
                        holder.getTextView(R.id.homework_title).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        String textListenFormatString = this.context.getResources().getString(R.string.homework_game);
                        Spanned textListenText;
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                            textListenText = Html.fromHtml(String.format(textListenFormatString, "听课文：",textListenItem.getSubjectCount()), Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            textListenText = Html.fromHtml(String.format(textListenFormatString, "听课文：",textListenItem.getSubjectCount()));
                        }
                        holder.getTextView(R.id.homework_title).setText(textListenText);
                        break;
                    case 26:
                        // The homework_word_listen format receives the label, the subject count
                        // and the little count, in that order.
                        ListenExerciseHomeworkItem listenItem = (ListenExerciseHomeworkItem) content;
                        holder.getTextView(R.id.homework_title).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        String listenFormatString = this.context.getResources().getString(R.string.homework_word_listen);
                        Spanned listenText;
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                            listenText = Html.fromHtml(String.format(listenFormatString, "听力训练：",listenItem.getSubjectCount(),listenItem.getLittleCount()), Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            listenText = Html.fromHtml(String.format(listenFormatString, "听力训练：",listenItem.getSubjectCount(),listenItem.getLittleCount()));
                        }
                        holder.getTextView(R.id.homework_title).setText(listenText);
                        break;
                }
                break;
        }
    }

    /**
     * Returns 0 for title items and 1 for any other BaseHomeworkItem. Because instanceof is false
     * for null, 2 comes only from a null item, and convert has no case for it.
     */
    @Override
    public int getItemViewType(int position) {
        BaseHomeworkItem item = getItem(position);
        return item instanceof HomeworkTitleItem ? 0 : item instanceof BaseHomeworkItem ? 1 : 2;
    }

    /**
     * Every type shares this one layout, which is why convert toggles visibility and typeface
     * instead of using separate views.
     */
    @Override
    public int getItemLayout(int position) {
        return R.layout.homework_title_item;
    }
}
