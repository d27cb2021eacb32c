/*
 * Shows one listening exercise, read from the fragment arguments in onCreate, and records the
 * user's answers back into its option objects. bindViews fills in the caption, title, title image
 * and play button, then lists the options in a one-column GridView through OptionAdapter. In
 * category "6", tapping a row makes its label the active blank, and tapping a pool button fills
 * that blank, hides the button and advances to the next empty blank. In other categories, the
 * click listener stores each row's checked state. getUserSelectionKey turns the stored answers
 * into a semicolon-joined string, and in view mode buildAnswerText shows the right answers and the
 * user's answers.
 */
package com.valnoto.yyb.book.listenExercise;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kf.flowlayout.FlowLayout;
import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 听力题项目
 */

public class ListenExerciseTxtItemFragment extends ListenExerciseBaseFragment {

    /**
     * Adapter position of the active blank in category "6"; it stays -1 until a row is chosen.
     */
    private int selectedIndex = -1;
    /**
     * View mode taken from the arguments: answers are shown but cannot be edited.
     */
    private boolean readOnly = false;
    private GridView optionGrid;
    private FlowLayout buttonLayout;
    private ListenExercise exercise;
    /**
     * Label view of the active blank; pool buttons do nothing while this is null.
     */
    private TextView selectedView;
    /**
     * Every pool button, used as a set; the values are always null.
     */
    private Map<Button, Button> buttonMap = new HashMap<Button, Button>();
    /**
     * Pool buttons whose text currently fills a blank; these buttons are hidden.
     */
    private Map<Button, Button> selectedButtons = new HashMap<Button, Button>();
    private ImageView titleImage;
    private ImageView titlePlayButton;
    /**
     * Handles clicks on an option
     */
    AdapterView.OnItemClickListener onOptionItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            OptionViewHolder holder = (OptionViewHolder) view.getTag();
            // Types "1" and "3" clear every saved selection first, so only the option recorded below
            // stays selected.
            if ("1".equals(exercise.getType()) || "3".equals(exercise.getType())) {
                for (ListenExerciseOption o : exercise.getOptionList()) {
                    o.setUserSelected("0"); // 初始化
                }
            }
            // In category "6", tapping the row that is already the active blank clears its text,
            // so a second tap empties it; otherwise the tapped row becomes the blank that the next
            // pool button fills.
            if ("6".equals(exercise.getCategory())) {
                if (selectedView == holder.labelView && !readOnly) {
                    clearAnswer(selectedView);
                }
                selectedView = holder.labelView;
                selectedIndex = position;
            } else {
                // Other categories copy the row's checked state into the option as "1" or "0"; the
                // grid's choice mode has already updated that state before this listener runs.
                exercise.getOptionList().get(position)
                        .setUserSelected(((Checkable) view).isChecked() ? "1" : "0");
            }
        }
    };

    /*-------------------- 新建实例 --------------------*/
    public static ListenExerciseTxtItemFragment newInstance(ListenExercise exercise, boolean viewMode) {

        // viewMode is stored as a serializable Boolean and is read back with getBoolean in
        // onCreate.
        Bundle args = new Bundle();
        args.putSerializable("listenExercise", exercise);
        args.putSerializable("viewMode", viewMode);
        ListenExerciseTxtItemFragment fragment = new ListenExerciseTxtItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills the active blank with the tapped button's text. The button matching the blank's old
     * text leaves selectedButtons first, so replacing "B" with "C" shows "B" again and hides "C".
     * INVISIBLE keeps each hidden button's space in the flow layout.
     */
    private void selectOption(Button button) {
        for (Button b : buttonMap.keySet()) {
            if (selectedView.getText().toString().equals(b.getText().toString())) {
                selectedButtons.remove(b);
                // Breaking right after the removal is needed, because continuing to iterate a key
                // set after its map has changed would throw ConcurrentModificationException.
                break;
            }
        }
        selectedButtons.put(button, null);
        // Hide the buttons whose text is already used as an answer
        for (Button b : buttonMap.keySet()) {
            boolean displayed = false;
            for (Button displayedButton : selectedButtons.keySet()) {
                if (b == displayedButton) {
                    displayed = true;
                    break;
                }
            }
            b.setVisibility(displayed ? View.INVISIBLE : View.VISIBLE);
        }
        selectedView.setText(button.getText());

        if ("6".equals(exercise.getCategory())) {
            // The answer is also stored on the option at selectedIndex, and onPlayStopped then
            // moves the active blank to the next empty row.
            exercise.getOptionList().get(selectedIndex).setAbc(button.getText() + "");
            onPlayStopped();
        }
    }

    /**
     * Empties a filled blank and returns its button to the pool. The first selected button with
     * the same text is removed, with a break for the same iteration reason as in selectOption, and
     * then every button's visibility is recomputed.
     */
    private void clearAnswer(TextView view) {
        String text = view.getText().toString();
        view.setText(null);

        if ("6".equals(exercise.getCategory())) {
            exercise.getOptionList().get(selectedIndex).setAbc(null);
        }
        for (Button button : selectedButtons.keySet()) {
            if (text.equals(button.getText().toString())) {
                selectedButtons.remove(button);
                break;
            }
        }
        for (Button b : buttonMap.keySet()) {
            boolean displayed = false;
            for (Button displayedButton : selectedButtons.keySet()) {
                if (b == displayedButton) {
                    displayed = true;
                    break;
                }
            }
            b.setVisibility(displayed ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public String getUserSelectionKey() {
        // Returns null when there is no exercise. Category "2" gives each option's userSelected
        // followed by ";", for example "1;0;1;". Category "6" gives each filled label, or "*" for
        // an empty one, for example "B;*;A;". Any other category gives an empty string.
        String key = null;
        if (exercise == null) {
            key = null;
        } else if ("2".equals(exercise.getCategory())) {
            String refString = "";
            for (ListenExerciseOption option : exercise.getOptionList()) {
                refString += option.getUserSelected() + ";";
            }
            key = refString;
        } else if ("6".equals(exercise.getCategory())) {
            String refString = "";
            for (int i = 0; i < exercise.getOptionList().size(); i++) {
                String abc = exercise.getOptionList().get(i).getAbc();
                refString += TextUtils.isEmpty(abc) ? "*" : abc;
                refString += ";";
            }
            key = refString;
        } else {
            key = "";
        }

        return key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listen_exercise_txt_item,
                container, false);

        // bindViews reads exercise, which onCreate has already taken from the arguments.
        bindViews(view);
        return view;
    }

    /**
     * Finds the first visible row whose label is empty, checks that row and makes it the active
     * blank. Child indexes count only visible rows, so the first visible position is added to get
     * the adapter position; for example, child 2 with row 4 at the top is position 6. If every
     * visible label is filled, the active blank stays as it was.
     */
    @Override
    public void onPlayStopped() {
        // Only category "6" in answer mode has blanks to advance through.
        if (readOnly || exercise == null || !"6".equals(exercise.getCategory())) {
            return;
        }
        for (int i = 0; i < optionGrid.getChildCount(); i++) {
            View v = optionGrid.getChildAt(i);
            OptionViewHolder holder = (OptionViewHolder) v.getTag();
            if (TextUtils.isEmpty(holder.labelView.getText())) {
                int position = optionGrid.getFirstVisiblePosition() + i;
                optionGrid.setItemChecked(position, true);
                selectedIndex = position;
                selectedView = holder.labelView;
                return;
            }
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        // The button is null until bindViews runs, so earlier calls do nothing.
        if (titlePlayButton != null) {
            titlePlayButton.setImageResource(playing ? R.drawable.icon_pause : R.drawable.icon_play);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must already be set, as newInstance does; without them getArguments()
        // returns null and this line throws.
        readOnly = this.getArguments().getBoolean("viewMode");
        exercise = (ListenExercise) this.getArguments().getSerializable("listenExercise");
    }

    private void addOptionButtons(FlowLayout parent, String buttonTexts) {
        // String.split drops trailing empty parts, so "A;B;C;" gives three buttons, and
        // createOptionButton registers each one in buttonMap.
        String[] texts = buttonTexts.split(";");
        for (int i = 0; i < texts.length; i++) {
            Button button = createOptionButton(parent, texts[i]);
            parent.addView(button);
        }
    }

    /**
     * Builds the HTML result line for view mode. The right answers come first in green; then,
     * unless the user was right or answered nothing, the user's answers follow in red, joined by
     * the list separator. Categories other than "2" and "6" return null.
     */
    private String buildAnswerText() {
        String answerText = null;
        if ("2".equals(exercise.getCategory())) {
            String rightOptions = "";
            String userSelectedOptions = "";
            for (int i = 0; i < exercise.getOptionList().size(); i++) {
                ListenExerciseOption option = exercise.getOptionList().get(i);
                if ("1".equals(option.getIsRight())) {
                    // Each option is named by the letter for its list position (0 gives A, 2 gives
                    // C), or by its content for type "3". For example, options 0 and 2 right with
                    // option 1 chosen give right answers A and C and user answer B.
                    rightOptions += ("3".equals(exercise.getType()) ? option.getContent() : String.valueOf("ABCDEFGHIJ".charAt(i))) + ";";
                }
                if ("1".equals(option.getUserSelected())) {
                    userSelectedOptions += ("3".equals(exercise.getType()) ? option.getContent() : String.valueOf("ABCDEFGHIJ".charAt(i))) + ";";
                }
            }
            // Because each entry ends with ";", split leaves no empty last element, so separators
            // fall only between entries.
            String[] rightOptionArray = rightOptions.split(";");
            String rightAnswers = "正确答案是";
            int i;
            for (i = 0; i < rightOptionArray.length; i++) {
                rightAnswers += "<font color='#99cc66'>" + rightOptionArray[i] + "</font>";
                if (i < rightOptionArray.length - 1) {
                    rightAnswers +=  "、";
                }
            }
            if (exercise.isUserRight()) {
                answerText = rightAnswers + "。回答正确。";
            } else {
                if (TextUtils.isEmpty(userSelectedOptions)) {
                    answerText = rightAnswers + "，你未作答。";
                } else {
                    String[] userSelectedOptionArray = userSelectedOptions.split(";");
                    rightAnswers += "，你的答案是";
                    for (i = 0; i < userSelectedOptionArray.length; i++) {
                        rightAnswers += "<font color='#ff6666'>" + userSelectedOptionArray[i] + "</font>";
                        if (i < userSelectedOptionArray.length - 1) {
                            rightAnswers +=  "、";
                        }
                    }
                    answerText = rightAnswers + "。回答错误。";
                }
            }
        } else if ("6".equals(exercise.getCategory())) {
            String rightAnswer = "正确答案是";
            for (int i = 0; i < exercise.getOptionList().size(); i++) {
                ListenExerciseOption option = exercise.getOptionList().get(i);
                rightAnswer += "<font color='#99cc66'>" + option.getAnswerIndex() + "</font>";
                if (i < exercise.getOptionList().size() - 1) {
                    rightAnswer +=  "、";
                }
            }
            if (exercise.isUserRight()) {
                answerText = rightAnswer + "。回答正确。";
            } else {
                // In the stored answer, "*" marks an empty blank. The answer counts as unanswered
                // only when every part is "*", and otherwise each "*" prints as an empty red
                // entry.
                String userAnswer = exercise.getUserAnswer();
                String[] userAnswerArray = userAnswer.split(";");
                boolean isEmptyAnswer = true;
                for (String s : userAnswerArray) {
                    if (!"*".equals(s)) {
                        isEmptyAnswer = false;
                        break;
                    }
                }
                if (isEmptyAnswer) {
                    answerText = rightAnswer + "，你未作答。";
                } else {
                    rightAnswer += "，你的答案是";
                    for (int i = 0; i < userAnswerArray.length; i++) {
                        rightAnswer += "<font color='#ff6666'>" + ("*".equals(userAnswerArray[i]) ? "" : userAnswerArray[i]) + "</font>";
                        if (i < userAnswerArray.length - 1) {
                            rightAnswer +=  "、";
                        }
                    }
                    answerText = rightAnswer + "。回答错误。";
                }

            }

        }

        return answerText;
    }

    private Button createOptionButton(FlowLayout parent, String text) {
        // Inflating with the parent but with attachToRoot false gives the button the FlowLayout's
        // layout params; addOptionButtons adds the button afterwards.
        Button button = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.widget_button2, parent, false);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps made before any blank is active are ignored.
                if (selectedView != null) {
                    selectOption((Button) v);
                }
            }
        });
        buttonMap.put(button, null);
        return button;
    }

    // Find and bind views
    private void bindViews(View view) {
        // 题干
        ((TextView) view.findViewById(R.id.tv_caption)).setText(exercise.getCaption());
        // 标题
        if (!TextUtils.isEmpty(exercise.getTitle())) {
            view.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_title)).setText(exercise.getTitle());
        }
        // 标题图片
        titleImage = (ImageView) view.findViewById(R.id.iv_title_image);
        if (!TextUtils.isEmpty(exercise.getTitleImage())) {
            titleImage.setVisibility(View.VISIBLE);
            // The stored image path is appended to a fixed server base address.
            ImageLoader2.loadImage(titleImage, "http://www.server.example:8088" + exercise.getTitleImage());
        }
        titlePlayButton = (ImageView) view.findViewById(R.id.fiv_title_play);
        // The host activity must be a ListenExerciseShowActivity, which owns playback; otherwise
        // the cast throws.
        titlePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListenExerciseShowActivity) ListenExerciseTxtItemFragment.this.getActivity())
                        .toggleAudio();
            }
        });
        if (!TextUtils.isEmpty(exercise.getTitleMp3())) {
            titlePlayButton.setVisibility(View.VISIBLE);
        }
        // 选项
        optionGrid = (GridView) view.findViewById(R.id.lv_option);
        optionGrid.setOnItemClickListener(onOptionItemClickListener);
        optionGrid.setNumColumns(1);
        // Types "1" and "3" allow one checked row; other types allow several.
        if ("1".equals(exercise.getType()) || "3".equals(exercise.getType())) {
            optionGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        } else {
            optionGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        }
        OptionAdapter adapter = new OptionAdapter(
                getActivity(),
                exercise.getOptionList(),
                optionGrid);
        optionGrid.setAdapter(adapter);

        // The answer-button pool exists only for category "6" while answering.
        if ("6".equals(exercise.getCategory()) && !readOnly) {
            buttonLayout = (FlowLayout) view.findViewById(R.id.fl_option_button);
            buttonLayout.setVisibility(View.VISIBLE);
            addOptionButtons(buttonLayout, exercise.getOptionIndexAll());
        }

        // View mode shows the result from buildAnswerText and the analysis, with a fixed
        // placeholder when no analysis is given.
        if (readOnly) {
            view.findViewById(R.id.ll_result).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_result)).setText(Html.fromHtml(buildAnswerText()));
            ((TextView) view.findViewById(R.id.tv_analyze)).setText(Html.fromHtml(TextUtils.isEmpty(exercise.getAnalyze()) ? "无" : exercise.getAnalyze()));
        }
    }


    // 选项ViewHolder
    private class OptionViewHolder {
        /**
         * Shows the option's abc text: its letter, or in category "6" the text filling that blank.
         */
        public TextView labelView;
        public TextView contentView;
    }

    /* 选项适配器 */
    private class OptionAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final List<ListenExerciseOption> options;



        public OptionAdapter(FragmentActivity activity,
                             List<ListenExerciseOption> options,
                             GridView gridView) {
            inflater = LayoutInflater.from(activity);
            this.options = options;

            // Sets each option's abc before any row is drawn. Most categories get letters A, B and
            // so on by position. In category "6" view mode, option i gets part i of the user's
            // stored answer, with "*" shown as empty, so "B;*;A" gives B, empty and A. Category
            // "6" in answer mode keeps the existing values.
            for (int i = 0; i < options.size(); i++) {
                if ("6".equals(exercise.getCategory())) {
                    if (readOnly) {
                        String selectedText = exercise.getUserAnswer().split(";")[i];
                        (options.get(i)).setAbc("*".equals(selectedText) ? "" : selectedText);
                    }
                } else {
                    (options.get(i)).setAbc(String.valueOf("ABCDEFGHIJ".charAt(i)));
                }
            }
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 判断是否需要加载
            if (convertView == null) {
                // A new row is inflated and bound once; its root must be an ExerciseOptionView,
                // because the checked and read-only calls below cast to it.
                OptionViewHolder holder = new OptionViewHolder();
                convertView = inflater.inflate(
                        R.layout.listen_exercise_option_txt_item, null);

                holder.labelView = (TextView) convertView
                        .findViewById(R.id.tv_label);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.tv_content);
                convertView.setTag(holder);

                ListenExerciseOption discuss = options.get(position);
                holder.labelView.setText(discuss.getAbc());
                holder.contentView.setText(discuss.getContent());
                if (readOnly) {
                    if ("1".equals(discuss.getUserSelected())) {
                        ((ExerciseOptionView) convertView).setChecked(true);
                    }
                    if ("6".equals(exercise.getCategory())) {
                        holder.labelView.setText( discuss.getAbc() );
                    }
                    ((ExerciseOptionView) convertView).setReadonly(true);
                }
            } else {
                OptionViewHolder holder = (OptionViewHolder) convertView.getTag();
                ListenExerciseOption discuss = options.get(position);
                holder.labelView.setText(discuss.getAbc());
                holder.contentView.setText(discuss.getContent());
                // A recycled row has its checked state set both ways, so state left over from the
                // row's previous position does not carry over.
                if (readOnly) {
                    ((ExerciseOptionView) convertView).setChecked("1".equals(discuss.getUserSelected()));
                }
            }

            return convertView;
        }

    }

}
