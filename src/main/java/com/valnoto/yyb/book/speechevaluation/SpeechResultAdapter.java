/*
 * Binds a list of evaluated sentences to rows that show the text, translation, a score badge and
 * an audio progress bar. Each row keeps a SpeechResultHolder as its view tag: getView creates or
 * reuses it, and bindView fills it from the item. refreshItem and updateProgress let the caller
 * redraw one visible row, or only its bar, in place by finding its on-screen child. The adapter
 * holds the caller's list itself, and setItem replaces entries in it.
 */
package com.valnoto.yyb.book.speechevaluation;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.base.evaluation.BaseEvalResult;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationDetailItem;
import com.valnoto.yyb.framework.db.entity.SpokenInfo;
import com.valnoto.yyb.framework.utils.parser.EvaluationResultParser;

import java.util.ArrayList;

public class SpeechResultAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list, which is held by reference, not copied.
     */
    private ArrayList<SpeechEvaluationDetailItem> items = new ArrayList<>();
    private ManMachineDialogueResultActivity activity;
    /**
     * Kept so a single row can be located among the list's visible children.
     */
    private ListView listView;

    public SpeechResultAdapter(ManMachineDialogueResultActivity activity, ListView listView, ArrayList<SpeechEvaluationDetailItem> items) {
        this.activity = activity;
        this.listView = listView;
        this.items = items;
    }



    private void bindView(int position, SpeechEvaluationDetailItem item, SpeechResultHolder holder) {

        // Rows are recycled, so both branches set the background and bar visibility; a playing row
        // gets a white background and the item's current progress.
        if (item.isPlayAudio()) {
            holder.box.setBackgroundResource(R.color.white);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(item.getPlayProgress());
        } else {
            holder.box.setBackgroundResource(R.color.windowBg);
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.translation.setText(item.getTranslate());
        SpokenInfo spokenInfo = item.getSpokenInfo();
        if (spokenInfo != null) {
            holder.content.setText(item.getContextSpannable());
            // Scores of 70 or less get the red badge and higher scores the green one, e.g. 70 is
            // red and 71 is green.
            if (spokenInfo.getScore() <= 70) {
                holder.score.setText("加油");
                holder.image.setImageResource(R.drawable.score_red_bg);
            } else {
                holder.image.setImageResource(R.drawable.score_green_bg);
            }
            holder.score.setText("" + spokenInfo.getScore());
            // The tag carries the row's position so the click handler looks up the item bound at
            // click time; rebinding a recycled view resets it.
            holder.score.setTag(Integer.valueOf(position));
            holder.score.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    SpokenInfo spokenInfo = getDetailItem(position).getSpokenInfo();
                    // Parses the stored raw result and shows it in a message dialog; an empty
                    // result does nothing.
                    if (spokenInfo != null && !TextUtils.isEmpty(spokenInfo.getResult())) {
                        EvaluationResultParser parser = new EvaluationResultParser();
                        BaseEvalResult result = parser.parse(spokenInfo.getResult());
                        MyResultMsgDialog.showMessage(activity, result.toString());
                    }
                }
            });
        } else {
            // Clears the score, listener and badge so a recycled view keeps nothing from the row
            // it showed before.
            holder.content.setText(item.getText());
            holder.score.setText("");
            holder.score.setOnClickListener(null);
            holder.image.setImageDrawable(null);
        }
    }

    public SpeechEvaluationDetailItem getDetailItem(int position) {
        return this.items.get(position);
    }

    public void setItem(int position, SpeechEvaluationDetailItem item) {
        items.set(position, item);
    }

    /**
     * The child index is the position minus the first visible position, e.g. first visible 5 and
     * position 7 give child 2; rows above the screen give a negative index and rows below give a
     * null child, and both are skipped.
     */
    public void refreshItem(int position) {
        int firstPosition = listView.getFirstVisiblePosition();
        if (position - firstPosition >= 0) {
            View child = listView.getChildAt(position - firstPosition);
            if (child != null) {
                SpeechResultHolder holder = (SpeechResultHolder) child.getTag();
                bindView(position, getDetailItem(position), holder);
            }
        }
    }

    /**
     * Same lookup as refreshItem but touches only the progress bar, leaving the rest of the row as
     * bound.
     */
    public void updateProgress(int position) {
        int firstPosition = listView.getFirstVisiblePosition();
        if (position - firstPosition >= 0) {
            View child = listView.getChildAt(position - firstPosition);
            if (child != null) {
                SpeechResultHolder holder = (SpeechResultHolder) child.getTag();
                SpeechEvaluationDetailItem item = getDetailItem(position);
                holder.progressBar.setProgress(item.getPlayProgress());
            }
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getDetailItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpeechEvaluationDetailItem item = getDetailItem(position);
        SpeechResultHolder holder;
        if (convertView == null) {
            holder = new SpeechResultHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_speech_result, null);
            holder.box = (LinearLayout) convertView.findViewById(R.id.speech_result_box);
            holder.content = (TextView)convertView.findViewById(R.id.speech_result_content);
            holder.score = (TextView) convertView.findViewById(R.id.speech_result_score);
            holder.translation = (TextView) convertView.findViewById(R.id.speech_result_translation);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.speech_result_bar);
            holder.image = (ImageView) convertView.findViewById(R.id.speech_result_image);
            convertView.setTag(holder);
        } else {
            holder = (SpeechResultHolder) convertView.getTag();
        }
        bindView(position, item, holder);
        return convertView;
    }

    /**
     * Filled once per inflated row in getView; the private fields are still reachable from the
     * enclosing adapter.
     */
    public class SpeechResultHolder {
        public LinearLayout box;
        public TextView content;
        public TextView score;
        public TextView translation;
        private ProgressBar progressBar;
        private ImageView image;
    }
}
