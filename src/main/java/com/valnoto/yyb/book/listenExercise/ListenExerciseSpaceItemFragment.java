/*
 * Renders one fill-in-the-blank listening exercise as a row of text pieces, dividers and blank
 * edit fields, parsed from the exercise title by renderContent. How answers are entered depends on
 * the category: for "3", tapping an option button fills the focused blank and hides that button;
 * for "4", a custom keyboard types into the blank last touched. In view mode the blanks are
 * pre-filled from the stored user answer, and a result sentence and analysis are shown. onCreate
 * reads the arguments, onCreateView resets the per-view collections and builds everything, and
 * getUserSelectionKey later reads the blanks back in creation order.
 */
package com.valnoto.yyb.book.listenExercise;

import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kf.flowlayout.FlowLayout;
import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListenExerciseSpaceItemFragment extends ListenExerciseBaseFragment {

    /**
     * Read from the arguments in onCreate and used by nearly every method, so it must be set
     * before onCreateView runs.
     */
    private ListenExercise exercise;

    private int currentIndex = -1;
    /**
     * Created in bindViews only for category "4" when not in view mode.
     */
    private ExerciseKeyboard keyboard;

    private ImageView playButton;
    private KeyboardView keyboardView;
    private FlowLayout titleLayout;
    private FlowLayout optionLayout;
    /**
     * Every blank, in the order renderContent met its placeholder; this order fixes the positions
     * in getUserSelectionKey and in the split user answer in view mode.
     */
    private List<EditText> editTexts = new ArrayList<>();
    /**
     * The blank that last gained focus or that onPlayStopped picked; option buttons write into it
     * and do nothing while it is null.
     */
    private TextView focusedEdit;
    private boolean viewMode = false;
    private ImageView titleImage;
    /**
     * Both maps are used as sets, since their values are always null: optionButtons holds every
     * option button, and selectedButtons holds those currently placed in a blank, which are
     * hidden.
     */
    private Map<Button, Button> optionButtons = new HashMap<Button, Button>();
    private Map<Button, Button> selectedButtons = new HashMap<Button, Button>();

    /**
     * The arguments go into a Bundle so they survive fragment recreation; onCreate reads them back
     * under the same keys.
     */
    public static ListenExerciseSpaceItemFragment newInstance(ListenExercise listenExercise, boolean viewMode) {
        Bundle args = new Bundle();
        args.putSerializable("listenExercise", listenExercise);
        args.putSerializable("viewMode", viewMode);
        ListenExerciseSpaceItemFragment fragment = new ListenExerciseSpaceItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * First frees the option whose text equals what the focused blank already holds, so replacing
     * an answer brings the old button back; then marks the tapped button and recomputes visibility
     * for all buttons. Example: the blank holds "cat" and the user taps "dog": the "cat" button
     * shows again, "dog" is hidden, and the blank shows "dog".
     */
    private void selectButton(Button button) {
        for (Button key : optionButtons.keySet()) {
            if (focusedEdit.getText().toString().equals(key.getText().toString())) {
                selectedButtons.remove(key);
                break;
            }
        }
        selectedButtons.put(button, null);
        for (Button key : optionButtons.keySet()) {
            boolean isSelected = false;
            for (Button selected : selectedButtons.keySet()) {
                if (key == selected) {
                    isSelected = true;
                }
            }
            key.setVisibility(isSelected ? View.INVISIBLE : View.VISIBLE);
        }
        focusedEdit.setText(button.getText());
        // In category "3", onPlayStopped moves focus to the first still-empty blank, so the next
        // tap fills the next gap.
        if ("3".equals(exercise.getCategory())) {
            onPlayStopped();
        }
    }

    /**
     * Works in reverse of selectButton: it empties the blank and un-hides the first selected
     * button whose text matched the old content.
     */
    private void clearAnswer(TextView text) {
        String content = text.getText().toString();
        text.setText(null);
        for (Button key : selectedButtons.keySet()) {
            if (content.equals(key.getText().toString())) {
                // Breaking right after remove stops iteration over a key set that was just
                // changed.
                selectedButtons.remove(key);
                break;
            }
        }
        for (Button key : optionButtons.keySet()) {
            boolean isSelected = false;
            for (Button selected : selectedButtons.keySet()) {
                if (key == selected) {
                    isSelected = true;
                }
            }
            key.setVisibility(isSelected ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * With inputMode true, the blank is filled only by option buttons: its key listener is removed
     * and, outside view mode, tapping a filled blank clears it. With inputMode false, outside view
     * mode, a touch points the custom keyboard at this blank. Every blank records itself as
     * focusedEdit when it gains focus and is appended to editTexts.
     */
    private EditText createEditText(FlowLayout layout, String text, boolean inputMode) {
        final EditText editText = (EditText) LayoutInflater.from(getActivity()).inflate(R.layout.widget_edit_text1, layout, false);
        // TYPE_NULL keeps the system soft keyboard from opening for these fields.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setText(text);
        if (inputMode) {
            editText.setKeyListener(null);
            if (!viewMode) {
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((EditText) v).getText().toString().length() > 0) {
                            clearAnswer((EditText) v);
                        }
                    }
                });
            }
        }
        if (!viewMode && !inputMode) {
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setTargetEditText(editText);
                    // Returning false lets the EditText still handle the touch itself, so it also
                    // takes focus.
                    return false;
                }
            });
        }
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedEdit = (EditText) v;
                }
            }
        });
        editTexts.add(editText);
        return editText;
    }

    private TextView createTextView(FlowLayout layout, String text) {
        TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.widget_text_view1, layout, false);
        textView.setText(text);
        return textView;
    }

    private Button createOptionButton(FlowLayout layout, String text) {
        Button button = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.widget_button1, layout, false);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (focusedEdit != null) {
                    selectButton((Button) v);
                }
            }
        });
        optionButtons.put(button, null);
        return button;
    }

    private View createDivider(FlowLayout layout) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.widget_hr_view, layout, false);
    }

    /**
     * Turns the content into views in order: unmatched text between matches becomes a TextView,
     * the blank token an EditText, a CRLF a divider, and each CJK character or word its own
     * TextView so FlowLayout can wrap between them. Example: "I |space<||>space| go\r\n" yields
     * "I", " ", blank, " ", "go", divider, with nothing trailing.
     */
    private void renderContent(FlowLayout layout, String content) {
        if (!TextUtils.isEmpty(content)) {
            // "<br>" tags are dropped, so only CRLF produces a divider.
            content = content.replaceAll("<br>", "");
            // groups: blank placeholder, line break, single CJK character, word
            Pattern pattern = Pattern.compile("(\\|space\\<\\|\\|\\>space\\|)|(\\r\\n)|([\\u4e00-\\u9fa5])|(\\w+)");
            Matcher matcher = pattern.matcher(content);
            int start = 0;
            int byIndex = 0;
            while (matcher.find()) {
                if (start != matcher.start()) {
                    layout.addView(createTextView(layout, content.substring(start, matcher.start())));
                }
                if (matcher.group(1) != null) {
                    if (viewMode) {
                        // The saved answer is split per blank and byIndex walks it, with "*"
                        // marking a blank left empty. Example: "cat;*;" splits to ["cat","*"],
                        // because Java's split drops trailing empty strings; the first blank shows
                        // cat and the second stays empty.
                        String[] answers = exercise.getUserAnswer().split(";");
                        layout.addView(createEditText(layout, "*".equals(answers[byIndex]) ? null : answers[byIndex], true));
                        byIndex += 1;
                    } else if ("3".equals(exercise.getCategory())) {
                        layout.addView(createEditText(layout, null, true));
                    } else {
                        layout.addView(createEditText(layout, null, false));
                    }
                } else if (matcher.group(2) != null) {
                    layout.addView(createDivider(layout));
                } else if (matcher.group(3) != null || matcher.group(4) != null) {
                    layout.addView(createTextView(layout, content.substring(matcher.start(), matcher.end())));
                }
                start = matcher.end();
            }
            if (start != content.length()) {
                layout.addView(createTextView(layout, content.substring(start, content.length())));
            }
        }
    }

    /**
     * Takes the first option whose isRight is "1", splits its content on ";" and joins the parts
     * with "、", each inside a font tag. If the user was wrong, it either reports no answer, when
     * every user part is "*", or lists the user's parts, with "*" shown as empty.
     */
    private String buildResultText() {
        ListenExerciseOption right = null;
        for (int i = 0; i < exercise.getOptionList().size(); i++) {
            ListenExerciseOption option = exercise.getOptionList().get(i);
            if ("1".equals(option.getIsRight())) {
                right = option;
                break;
            }
        }
        String[] rights = right.getContent().split(";");
        String result = "正确答案是";
        for (int i = 0; i < rights.length; i++) {
            result += ("<font color='#99cc66'>" + rights[i] + "</font>");
            if (i < rights.length - 1) {
                result += "、";
            }
        }
        if (!exercise.isUserRight()) {
            String[] userAnswers = exercise.getUserAnswer().split(";");
            boolean allEmpty = true;
            for (int i = 0; i < userAnswers.length; i++) {
                if (!"*".equals(userAnswers[i])) {
                    allEmpty = false;
                    break;
                }
            }
            if (allEmpty) {
                return result + "，你未作答。";
            } else {
                result += "，你的答案是";
                for (int i = 0; i < userAnswers.length; i++) {
                    result = result + "<font color='#ff6666'>" + (("*".equals(userAnswers[i])) ? "" : userAnswers[i]) + "</font>";
                    if (i < userAnswers.length - 1) {
                        result += "、";
                    }
                }
                result += "。";
                return result + "回答错误。";
            }
        } else {
            return result + "。" + "回答正确。";
        }
    }

    /**
     * Called from onCreateView. It fills the caption and renders the title into titleLayout, loads
     * the title image only when one is set, and shows the play button only when an mp3 is given.
     * It then adds the category's input controls and, in view mode, the result block.
     */
    private void bindViews(View rootView) {
        TextView caption = (TextView) rootView.findViewById(R.id.tv_caption);
        caption.setText(exercise.getCaption());
        titleLayout = (FlowLayout) rootView.findViewById(R.id.fl_title);
        titleLayout.setVisibility(View.VISIBLE);
        renderContent(titleLayout, exercise.getTitle());
        titleImage = (ImageView) rootView.findViewById(R.id.iv_title_image);
        if (!TextUtils.isEmpty(exercise.getTitleImage())) {
            titleImage.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(titleImage, "http://www.media-host.example:8088" + exercise.getTitleImage());
        }
        playButton = (ImageView) rootView.findViewById(R.id.fiv_title_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListenExerciseShowActivity) getActivity()).toggleAudio();
            }
        });
        if (!TextUtils.isEmpty(exercise.getTitleMp3())) {
            playButton.setVisibility(View.VISIBLE);
        }
        if ("3".equals(exercise.getCategory())) {
            if (!viewMode) {
                optionLayout = (FlowLayout) rootView.findViewById(R.id.fl_option_button);
                optionLayout.setVisibility(View.VISIBLE);
                // Category "3" options come from the first option's content, split on ";" into one
                // button per value.
                String options = exercise.getOptionList().get(0).getContent();
                addOptionButtons(optionLayout, options);
            }
        }
        if ("4".equals(exercise.getCategory())) {
            if (!viewMode) {
                keyboardView = (KeyboardView) rootView.findViewById(R.id.keyboard_view);
                keyboardView.setVisibility(View.VISIBLE);
                // Each time the keyboard reports input, onPlayStopped runs and moves focus to the
                // next empty blank.
                keyboard = new ExerciseKeyboard(getActivity(), keyboardView, true, new ExerciseKeyboard.TextInputListener() {
                    @Override
                    public void onTextInput(String text) {
                        if ("4".equals(exercise.getCategory())) {
                            onPlayStopped();
                        }
                    }
                });
            }
        }
        if (viewMode) {
            View result = rootView.findViewById(R.id.ll_result);
            result.setVisibility(View.VISIBLE);
            TextView statusText = (TextView) rootView.findViewById(R.id.tv_result);
            String resultText = buildResultText();
            // Html.fromHtml is needed because buildResultText embeds font tags; the analysis is
            // rendered the same way, with a fixed fallback when it is empty.
            statusText.setText(Html.fromHtml(resultText));
            TextView analyze = (TextView) rootView.findViewById(R.id.tv_analyze);
            String text = TextUtils.isEmpty(exercise.getAnalyze()) ? "无" : exercise.getAnalyze();
            analyze.setText(Html.fromHtml(text));
        }
    }

    private void addOptionButtons(FlowLayout layout, String options) {
        String[] values = options.split(";");
        for (int i = 0; i < values.length; i++) {
            layout.addView(createOptionButton(layout, values[i]));
        }
    }

    /**
     * Example: blanks "cat", empty and "dog" give "cat;*;dog;". Each blank adds a trailing ";", so
     * no blanks give "", and an unset exercise gives null.
     */
    @Override
    public String getUserSelectionKey() {
        if (exercise == null) {
            return null;
        }
        // empty blanks are stored as "*"
        String key = "";
        for (EditText editText : editTexts) {
            key += (TextUtils.isEmpty(editText.getText()) ? "*" : editText.getText()) + ";";
        }
        return key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listen_exercise_space_item, container, false);
        // The fragment can outlive its view, so without this reset a recreated view would append
        // its new blanks and buttons to the old ones and shift the answer positions.
        editTexts.clear();
        optionButtons.clear();
        selectedButtons.clear();
        focusedEdit = null;
        bindViews(rootView);
        return rootView;
    }

    /**
     * Focuses the first empty blank, or the last blank when all are filled, and in category "4"
     * also points the keyboard at it; in view mode it does nothing.
     */
    @Override
    public void onPlayStopped() {
        if (viewMode) {
            return;
        }
        if (exercise != null) {
            EditText nextFocus = null;
            for (int i = 0; i < editTexts.size(); i++) {
                if (TextUtils.isEmpty(editTexts.get(i).getText())) {
                    nextFocus = editTexts.get(i);
                    break;
                }
            }
            if (nextFocus == null) {
                nextFocus = editTexts.get(editTexts.size() - 1);
            }
            nextFocus.requestFocus();
            if ("4".equals(exercise.getCategory())) {
                keyboard.setTargetEditText(nextFocus);
            }
            focusedEdit = nextFocus;
        }
    }

    @Override
    public void setPlaying(boolean val) {
        // The null check covers calls that arrive before bindViews has found the button.
        if (playButton != null) {
            playButton.setImageResource(val ? R.drawable.icon_pause : R.drawable.icon_play);
        }
    }

    /**
     * onCreate runs before onCreateView, so exercise and viewMode are ready when bindViews reads
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        viewMode = args.getBoolean("viewMode");
        exercise = (ListenExercise) args.getSerializable("listenExercise");
    }
}
