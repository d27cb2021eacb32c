/*
 * Shows one listening exercise whose options are pictures in a grid, takes the user's answer, and
 * in view mode shows the earlier answer read-only with a result panel. Category "1" is choice: the
 * grid's checked state is copied into each option's userSelected flag, single choice when type is
 * "1", multiple otherwise. Category "5" is fill-in: tapping a cell makes it the current slot
 * (selectedView, selectedPosition), and tapping a word button writes that word into the slot and
 * into the option's abc, while allButtons and selectedButtons track which buttons are spent and
 * hidden. getUserSelectionKey turns these option fields into the answer string.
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kf.flowlayout.FlowLayout;
import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenExercisePicItemFragment extends ListenExerciseBaseFragment {

    private ListenExercise exercise;
    /**
     * Read from the arguments in onCreate; true means show the saved answer instead of taking
     * input.
     */
    private boolean viewMode = false;
    /**
     * Current fill-in slot: the label of the cell the next word button fills, with its position
     * below. Null and -1 until a cell is tapped or onPlayStopped picks one; word buttons do
     * nothing while it is null.
     */
    private TextView selectedView;
    private int selectedPosition = -1;
    private ImageView titleImage;
    private ImageView titlePlayView;
    private GridView optionGrid;
    private FlowLayout optionButtonLayout;
    /**
     * Used as sets with null values: allButtons holds every word button, selectedButtons those
     * already placed in a slot.
     */
    private Map<Button, Button> allButtons = new HashMap<>();
    private Map<Button, Button> selectedButtons = new HashMap<>();

    public static ListenExercisePicItemFragment newInstance(ListenExercise exercise, boolean viewMode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("listenExercise", exercise);
        bundle.putSerializable("viewMode", viewMode);
        ListenExercisePicItemFragment fragment = new ListenExercisePicItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Puts the tapped word into the current slot. The button whose text matches the slot's current
     * text is freed first, so replacing a word shows its button again; if two buttons share that
     * text, whichever the HashMap yields first is freed.
     */
    private void selectOptionButton(Button button) {
        for (Button key : allButtons.keySet()) {
            if (selectedView.getText().toString().equals(key.getText().toString())) {
                selectedButtons.remove(key);
                // Stopping right after remove is needed, since advancing a HashMap keySet iterator
                // after a structural change throws ConcurrentModificationException.
                break;
            }
        }

        selectedButtons.put(button, null);

        for (Button key : allButtons.keySet()) {
            boolean found = false;
            for (Button selectedButton : selectedButtons.keySet()) {
                if (key == selectedButton) {
                    found = true;
                }
            }
            // INVISIBLE rather than GONE keeps a spent button's place in the flow layout, so the
            // other buttons don't shift.
            key.setVisibility(found ? View.INVISIBLE : View.VISIBLE);
        }

        selectedView.setText(button.getText());
        // Example: slots 0 and 1 empty, slot 0 selected, tap "cat": slot 0 shows cat, option 0's
        // abc becomes cat, the cat button hides, and onPlayStopped moves the selection to slot 1.
        if ("5".equals(exercise.getCategory())) {
            exercise.getOptionList().get(selectedPosition).setAbc("" + button.getText());
            onPlayStopped();
        }
    }

    /**
     * Empties a slot and returns its word: clears the label and the abc at selectedPosition, which
     * the caller still holds for this slot, then frees the placed button whose text equals the old
     * text. An empty slot frees nothing unless some button has empty text.
     */
    private void clearOptionButton(TextView clearView) {
        String oldText = clearView.getText().toString();
        clearView.setText(null);
        if ("5".equals(exercise.getCategory())) {
            exercise.getOptionList().get(selectedPosition).setAbc(null);
        }
        for (Button key : selectedButtons.keySet()) {
            if (oldText.equals(key.getText().toString())) {
                selectedButtons.remove(key);
                break;
            }
        }

        for (Button key : allButtons.keySet()) {
            boolean found = false;
            for (Button selectedButton : selectedButtons.keySet()) {
                if (key == selectedButton) {
                    found = true;
                }
            }
            key.setVisibility(found ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * String.split drops trailing empty parts, so "a;b;" gives two buttons, while an empty string
     * still gives one button with no text.
     */
    private void addOptionButtons(FlowLayout layout, String optionIndexAll) {
        String[] optionIndexs = optionIndexAll.split(";");
        for (int i = 0; i < optionIndexs.length; i++) {
            Button button = createOptionButton(layout, optionIndexs[i]);
            layout.addView(button);
        }
    }

    /**
     * Builds the HTML for the result panel: correct answers in green, the user's answers in red,
     * parts joined by "、". Returns null for categories other than "1" and "5".
     */
    private String buildResultText() {
        String text = null;
        if ("1".equals(exercise.getCategory())) {
            // wrongText collects every option the user selected, right or wrong. Options are named
            // by their letter from position, or by content when type is "3"; e.g. options 0 and 2
            // right and option 1 picked give "A;C;" and "B;".
            String rightText = "";
            String wrongText = "";
            List<ListenExerciseOption> optionList = exercise.getOptionList();
            for (int i = 0; i < optionList.size(); i++) {
                ListenExerciseOption exerciseOption = optionList.get(i);
                if ("1".equals(exerciseOption.getIsRight())) {
                    rightText += (("3".equals(exercise.getType()) ? exerciseOption.getContent() : "ABCDEFGHIJ".charAt(i)) + ";");
                }
                if ("1".equals(exerciseOption.getUserSelected())) {
                    wrongText += (("3".equals(exercise.getType()) ? exerciseOption.getContent() : "ABCDEFGHIJ".charAt(i)) + ";");
                }
            }
            // With no option marked right, rightText is empty and splitting yields one empty part,
            // so one empty green tag is written.
            String[] rightOptions = rightText.split(";");
            text = "正确答案是";
            for (int i = 0; i < rightOptions.length; i++) {
                String option = rightOptions[i];
                text += ("<font color='#99cc66'>" + option + "</font>");
                if (i < rightOptions.length - 1) {
                    text += "、";
                }
            }

            // The verdict comes from exercise.isUserRight, not from comparing the lists here; an
            // empty wrongText means nothing was selected.
            if (exercise.isUserRight()) {
                text += "。";
                text += "回答正确。";
            } else {
                if (TextUtils.isEmpty(wrongText)) {
                    text += "，你未作答。";
                } else {
                    text += "，你的答案是";
                    String[] wrongOptions = wrongText.split(";");
                    for (int i = 0; i < wrongOptions.length; i++) {
                        String option = wrongOptions[i];
                        text += ("<font color='#ff6666'>" + option + "</font>");
                        if (i < wrongOptions.length - 1) {
                            text += "、";
                        }
                    }
                    text += "。回答错误。";
                }
            }
        } else if ("5".equals(exercise.getCategory())) {
            // For fill-in each option's answerIndex is the correct word of its slot, listed in
            // slot order.
            text = "正确答案是";
            for (int i = 0; i < exercise.getOptionList().size(); i++) {
                String option = exercise.getOptionList().get(i).getAnswerIndex();
                text += ("<font color='#99cc66'>" + option + "</font>");
                if (i < exercise.getOptionList().size() - 1) {
                    text += "、";
                }
            }
            if (exercise.isUserRight()) {
                text += "。";
                text += "回答正确。";
            } else {
                // The saved answer has one part per slot with "*" for a blank, as
                // getUserSelectionKey writes it; all "*" counts as unanswered, otherwise blanks
                // show as empty red tags, so "B;*;D;" shows B, an empty entry and D.
                String[] wrongOptions = exercise.getUserAnswer().split(";");
                boolean allInput = true;
                for (String s : wrongOptions) {
                    if (!"*".equals(s)) {
                        allInput = false;
                        break;
                    }
                }
                if (allInput) {
                    text += "，你未作答。";
                } else {
                    text += "，你的答案是";
                    for (int i = 0; i < wrongOptions.length; i++) {
                        text += ("<font color='#ff6666'>" + ("*".equals(wrongOptions[i]) ? "" : wrongOptions[i]) + "</font>");
                        if (i < wrongOptions.length - 1) {
                            text += "、";
                        }
                    }
                    text += "。回答错误。";
                }
            }
        }
        return text;
    }

    /**
     * Inflated against layout only for its layout params and not attached, since addOptionButtons
     * adds it.
     */
    private Button createOptionButton(FlowLayout layout, String option) {
        Button button = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.widget_button2, layout, false);
        button.setText(option);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedView != null) {
                    selectOptionButton((Button) v);
                }
            }
        });
        allButtons.put(button, null);
        return button;
    }

    /**
     * Fills the page from exercise, so onCreate must have read the arguments first. Title text,
     * title image and play button stay hidden unless the exercise has that content.
     */
    private void initViews(View root) {
        TextView captionText = (TextView) root.findViewById(R.id.tv_caption);
        captionText.setText(exercise.getCaption());
        if (!TextUtils.isEmpty(exercise.getTitle())) {
            root.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.tv_title)).setText(exercise.getTitle());
        }

        titleImage = (ImageView) root.findViewById(R.id.iv_title_image);
        if (!TextUtils.isEmpty(exercise.getTitleImage())) {
            titleImage.setVisibility(View.VISIBLE);
            // The title image path is relative and gets the media server base prefixed.
            ImageLoader2.loadImage(titleImage, "http://www.media-host.example:8088" + exercise.getTitleImage());
        }

        titlePlayView = (ImageView) root.findViewById(R.id.fiv_title_play);
        titlePlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be ListenExerciseShowActivity or this cast fails; playback is
                // driven there.
                final ListenExerciseShowActivity activity = (ListenExerciseShowActivity) getActivity();
                activity.toggleAudio();
            }
        });
        if (!TextUtils.isEmpty(exercise.getTitleMp3())) {
            titlePlayView.setVisibility(View.VISIBLE);
        }

        optionGrid = (GridView) root.findViewById(R.id.lv_option);
        optionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewHolder holder = (ViewHolder) view.getTag();
                // For single choice every flag is reset first, so only the tapped option keeps
                // "1".
                if ("1".equals(exercise.getType())) {
                    for (ListenExerciseOption exerciseOption : exercise.getOptionList()) {
                        exerciseOption.setUserSelected("0");
                    }
                }
                if ("5".equals(exercise.getCategory())) {
                    // Tapping the current slot again while editing empties it; it stays selected,
                    // so the next word button refills it.
                    if (selectedView == holder.label && !viewMode) {
                        clearOptionButton(selectedView);
                    }
                    selectedView = holder.label;
                    selectedPosition = position;
                } else {
                    // The GridView updates checked states before calling this listener, so
                    // isChecked already reflects this tap; the cell view must implement Checkable.
                    exercise.getOptionList().get(position).setUserSelected(((Checkable) view).isChecked() ? "1" : "0");
                }
            }
        });
        if ("1".equals(exercise.getType())) {
            optionGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        } else {
            optionGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        }
        optionGrid.setAdapter(new OptionAdapter(getActivity(), exercise.getOptionList(), optionGrid));

        // Word buttons exist only for fill-in while editing; the option index list holds the words
        // separated by ";".
        if ("5".equals(exercise.getCategory()) && !viewMode) {
            optionButtonLayout = (FlowLayout) root.findViewById(R.id.fl_option_button);
            optionButtonLayout.setVisibility(View.VISIBLE);
            addOptionButtons(optionButtonLayout, exercise.getOptionIndexAll());
        }

        // The analysis falls back to a fixed placeholder text when empty.
        if (viewMode) {
            root.findViewById(R.id.ll_result).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.tv_result)).setText(Html.fromHtml(buildResultText()));
            ((TextView) root.findViewById(R.id.tv_analyze)).setText(Html.fromHtml(TextUtils.isEmpty(exercise.getAnalyze()) ? "无" : exercise.getAnalyze()));
        }
    }

    @Override
    public String getUserSelectionKey() {
        // Category "1" gives one flag per option, e.g. "0;1;0;". Category "5" gives each slot's
        // text or "*", e.g. "B;*;D;". Slot texts are read from each option's abc.
        String key;
        // No exercise gives null; categories other than "1" and "5" give an empty string.
        if (exercise == null) {
            key = null;
        } else if ("1".equals(exercise.getCategory())) {
            key = "";
            List<ListenExerciseOption> optionList = exercise.getOptionList();
            for (ListenExerciseOption option : optionList) {
                key += (option.getUserSelected() + ";");
            }
        } else if ("5".equals(exercise.getCategory())) {
            key = "";
            for (int i = 0; i < exercise.getOptionList().size(); i++) {
                String abc = exercise.getOptionList().get(i).getAbc();
                key += (TextUtils.isEmpty(abc) ? "*" : abc) + ";";
            }
        } else {
            key = "";
        }
        return key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_listen_exercise_pic_item, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onPlayStopped() {
        // Acts only while editing a fill-in exercise: moves the current slot to the first empty
        // cell on screen and checks it; if none is empty the selection stays. Only laid-out
        // children are scanned, so child i is list position getFirstVisiblePosition() + i, e.g.
        // child 1 with first visible 4 is position 5.
        if (viewMode || exercise == null || !"5".equals(exercise.getCategory())) {
            return;
        }

        for (int i = 0; i < optionGrid.getChildCount(); i++) {
            View child = optionGrid.getChildAt(i);
            ViewHolder holder = (ViewHolder) child.getTag();
            if (TextUtils.isEmpty(holder.label.getText())) {
                int position = optionGrid.getFirstVisiblePosition() + i;
                optionGrid.setItemChecked(position, true);
                selectedPosition = position;
                selectedView = holder.label;
                break;
            }
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        // titlePlayView is null until onCreateView runs, so an earlier call changes nothing.
        if (titlePlayView != null) {
            titlePlayView.setImageResource(playing ? R.drawable.icon_pause : R.drawable.icon_play);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // viewMode was stored with putSerializable as a Boolean, which getBoolean reads back,
        // giving false if absent.
        viewMode = getArguments().getBoolean("viewMode");
        exercise = (ListenExercise) getArguments().getSerializable("listenExercise");
    }

    /**
     * Binds options to picture cells. The constructor writes labels straight into the shared
     * option objects, which getUserSelectionKey and the result text later read.
     */
    private class OptionAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<ListenExerciseOption> options;

        public OptionAdapter(FragmentActivity activity, List<ListenExerciseOption> options, GridView taskList) {
            inflater = LayoutInflater.from(activity);
            this.options = options;
            for (int i = 0; i < options.size(); i++) {
                // Non-fill-in options get letters by position (0 gives A, 2 gives C) from a
                // ten-letter string. Fill-in options in view mode get their slot's saved word, "*"
                // becoming empty, so userAnswer needs a part for each option.
                if (!"5".equals(exercise.getCategory())) {
                    options.get(i).setAbc("ABCDEFGHIJ".charAt(i) + "");
                } else if (viewMode) {
                    String value = exercise.getUserAnswer().split(";")[i];
                    options.get(i).setAbc("*".equals(value) ? "" : value);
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled through the ViewHolder tag, so every bound value is set again on
            // each call.
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.listen_exercise_option_pic_item, null);
                holder.label = (TextView) view.findViewById(R.id.tv_label);
                holder.image = (ImageView) view.findViewById(R.id.iv_content);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ListenExerciseOption option = options.get(position);
            holder.label.setText(option.getAbc());
            // Each picture is a square of half the screen width minus twice 15dp: a 1080 px screen
            // with dipToPx giving 45 px yields 540 − 90 = 450 px.
            int availableWidth = getResources().getDisplayMetrics().widthPixels;
            int padding = com.valnoto.yyb.CommonUtils.dipToPx(getActivity(), 15) * 2;
            availableWidth = (availableWidth / 2 - padding);
            holder.image.setLayoutParams(new FrameLayout.LayoutParams(availableWidth, availableWidth));

            String imageURL = "http://www.media-host.example:8088" + option.getContentImage();
            holder.image.setTag(imageURL);
            ImageLoader2.loadImage(holder.image, imageURL);

            // In view mode the cell root must be an ExerciseOptionView; it shows the saved
            // selection and ignores input.
            if (viewMode) {
                ((ExerciseOptionView) view).setChecked("1".equals(option.getUserSelected()));
                if ("5".equals(exercise.getCategory())) {
                    holder.label.setText(option.getAbc());
                }
                ((ExerciseOptionView) view).setReadonly(true);
            }
            return view;
        }
    }

    /**
     * Per-cell views kept in the cell's tag; label also serves as the identity compared with
     * selectedView to spot a repeat tap.
     */
    private class ViewHolder {
        public TextView label;
        public ImageView image;
    }
}
