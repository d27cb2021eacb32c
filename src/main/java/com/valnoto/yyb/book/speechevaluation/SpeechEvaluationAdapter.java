package com.valnoto.yyb.book.speechevaluation;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationDetailItem;
import com.valnoto.yyb.framework.db.entity.SpokenInfo;

import java.util.List;

/**
 * The sentences of a speech evaluation unit: each row shows the sentence (its words coloured by
 * score once evaluated), the translation and the score; the selected row also shows the buttons
 * to hear the sentence, record and score it, and hear the recording.
 */
public class SpeechEvaluationAdapter extends RecyclerView.Adapter<SpeechEvaluationAdapter.ItemHolder> {

    public interface ItemActionListener {
        void onItemSelected(int position);

        void onShowResult(int position);

        void onSpeakClick(int position);

        void onEvaluateClick(int position);

        void onPlayEvaluation(int position);
    }

    private Activity activity;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private List<SpeechEvaluationDetailItem> items;
    private boolean isHomework;
    private ItemActionListener listener;
    private int selectedPosition = -1;

    public SpeechEvaluationAdapter(Activity activity, LinearLayoutManager layoutManager, RecyclerView recyclerView,
                                   List<SpeechEvaluationDetailItem> items, boolean isHomework, ItemActionListener listener) {
        this.activity = activity;
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
        this.items = items;
        this.isHomework = isHomework;
        this.listener = listener;
    }

    public SpeechEvaluationDetailItem getDetailItem(int position) {
        return items.get(position);
    }

    public void setItem(int position, SpeechEvaluationDetailItem item) {
        items.set(position, item);
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Updates one button of a row on screen to the state of its item.
     */
    public void refreshButton(int position, int buttonId) {
        ItemHolder holder = (ItemHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return;
        }
        SpeechEvaluationDetailItem item = getDetailItem(position);
        if (buttonId == R.id.speech_btn_speech) {
            holder.speakButton.setImageResource(item.isPlayAudio() ? R.drawable.icon_pause3 : R.drawable.icon_play3);
        } else if (buttonId == R.id.speech_btn_evaluation) {
            holder.evaluateButton.setImageResource(item.isEvaluation() ? R.drawable.icon_microphone_on : R.drawable.icon_microphone);
        } else if (buttonId == R.id.speech_btn_play) {
            holder.playButton.setImageResource(item.isPlayEvaluation() ? R.drawable.icon_pause4 : R.drawable.icon_play4);
        }
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    /**
     * The holder of the row at this position: the one on screen, else a new one.
     */
    public ItemHolder createHolder(int position) {
        ItemHolder holder = (ItemHolder) recyclerView.findViewHolderForAdapterPosition(position);
        return holder != null ? holder : onCreateViewHolder(recyclerView, 0);
    }

    /**
     * Selects the row at this position and binds it.
     */
    public void bindHolder(int position, ItemHolder holder) {
        int old = selectedPosition;
        selectedPosition = position;
        onBindViewHolder(holder, position);
        if (old != -1 && old != position) {
            notifyItemChanged(old);
        }
        listener.onItemSelected(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.item_speech_evaluation, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        SpeechEvaluationDetailItem item = getDetailItem(position);
        SpokenInfo spokenInfo = item.getSpokenInfo();
        holder.content.setText(spokenInfo != null ? item.getContextSpannable() : item.getText());
        holder.translation.setText(item.getTranslate());
        holder.score.setText(spokenInfo != null ? "" + spokenInfo.getScore() : "");
        boolean selected = position == selectedPosition;
        holder.buttons.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.box.setBackgroundResource(selected ? R.color.white : R.color.windowBg);
        holder.progressBar.setProgress(item.getSpeechProgress());
        holder.progressBar.setVisibility(item.isEvaluation() ? View.VISIBLE : View.GONE);
        holder.speakButton.setImageResource(item.isPlayAudio() ? R.drawable.icon_pause3 : R.drawable.icon_play3);
        holder.evaluateButton.setImageResource(item.isEvaluation() ? R.drawable.icon_microphone_on : R.drawable.icon_microphone);
        holder.playButton.setImageResource(item.isPlayEvaluation() ? R.drawable.icon_pause4 : R.drawable.icon_play4);
        holder.box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != selectedPosition) {
                    bindHolder(position, holder);
                }
            }
        });
        holder.score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShowResult(holder.getAdapterPosition());
            }
        });
        holder.speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSpeakClick(holder.getAdapterPosition());
            }
        });
        holder.evaluateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEvaluateClick(holder.getAdapterPosition());
            }
        });
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayEvaluation(holder.getAdapterPosition());
            }
        });
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        LinearLayout box;
        TextView content;
        TextView translation;
        TextView score;
        ProgressBar progressBar;
        LinearLayout buttons;
        ImageView speakButton;
        ImageView evaluateButton;
        ImageView playButton;

        public ItemHolder(View itemView) {
            super(itemView);
            box = (LinearLayout) itemView.findViewById(R.id.speech_item_box);
            content = (TextView) itemView.findViewById(R.id.speech_item_content);
            translation = (TextView) itemView.findViewById(R.id.speech_item_translation);
            score = (TextView) itemView.findViewById(R.id.speech_item_score);
            progressBar = (ProgressBar) itemView.findViewById(R.id.speech_item_bar);
            buttons = (LinearLayout) itemView.findViewById(R.id.speech_item_buttons);
            speakButton = (ImageView) itemView.findViewById(R.id.speech_btn_speech);
            evaluateButton = (ImageView) itemView.findViewById(R.id.speech_btn_evaluation);
            playButton = (ImageView) itemView.findViewById(R.id.speech_btn_play);
        }
    }
}
