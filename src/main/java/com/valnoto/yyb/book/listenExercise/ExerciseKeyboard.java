/*
 * Drives an on-screen KeyboardView built from the qwerty layout and types into whichever EditText
 * was last passed to setTargetEditText. Each key press goes to the action listener's onKey. onKey
 * deletes, moves the cursor, flips letter case or inserts the key's character, and it reports each
 * inserted character to the optional TextInputListener. Case state lives in upperCase and is
 * applied by rewriting the shared Keyboard's key labels and codes.
 */
package com.valnoto.yyb.book.listenExercise;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import com.valnoto.yyb.R;

import java.util.List;

/**
 * Exercise keyboard manager
 */
public class ExerciseKeyboard {

    private KeyboardView keyboardView;
    private boolean upperCase = false;
    /**
     * When true, each typed character replaces the whole text, so the field holds only the last
     * key pressed; when false the character is inserted at the cursor.
     */
    private boolean overwrite = true; // 是否覆盖
    private EditText editText;
    private Keyboard keyboard;
    private TextInputListener textListener;

    /**
     * Listens on text input events
     *
     */
    public static interface TextInputListener {
        /**
         * Receives only the single character just typed, not the field's full text; the delete,
         * shift and cursor keys never call it.
         */
        public void onTextInput(String text);
    }

    /**
     * @param context
     *            Context used to load the keyboard layout
     * @param keyboardView
     *            Keyboard view widget
     * @param overwrite
     *            If overwrite current text
     * @param listener
     *            Listens on text input events
     */
    public ExerciseKeyboard(Context context, KeyboardView keyboardView,
            boolean overwrite, TextInputListener listener) {

        keyboard = new Keyboard(context, R.xml.qwerty);
        this.overwrite = overwrite;
        this.textListener = listener;
        this.keyboardView = keyboardView;

        this.keyboardView.setKeyboard(keyboard);
        this.keyboardView.setEnabled(true);
        this.keyboardView.setPreviewEnabled(false);
        // keyListener is a field initializer, which runs before this constructor body, so it is
        // already set here; with previews off, every press is handled only in onKey.
        this.keyboardView.setOnKeyboardActionListener(keyListener);
    }
    


    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onPress(int primaryCode) {

        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Until a target field is set, key presses are dropped.
            if (editText == null) {
                return;
            }
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            // Delete removes the character just before the cursor; at position 0 or on empty text
            // nothing changes.
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (!TextUtils.isEmpty(editable) && start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                toggleCase();
                // Setting the same keyboard again makes the view redraw the relabelled keys.
                keyboardView.setKeyboard(keyboard);
            } else if (primaryCode == 57419) { // go left
                // The two cursor keys move the caret one place, staying within 0..length.
                if (start > 0) {
                    editText.setSelection(start - 1);
                }
            } else if (primaryCode == 57421) { // go right
                if (start < editText.length()) {
                    editText.setSelection(start + 1);
                }
            } else {
                // Any other code is taken as a character code, so after shift the a key arrives as
                // 65 and inserts "A".
                String text = Character.toString((char) primaryCode);
                if (overwrite) {
                    editable.clear();
                    editable.append(text);
                } else {
                    editable.insert(start, text);
                }
                if (textListener != null) {
                    textListener.onTextInput(text);
                }
            }
        }
    };

    /**
     * Flips upperCase and rewrites every letter key in place. The label changes case and the
     * primary code moves by 32, the ASCII gap between cases, so q (113) becomes Q (81). Keys whose
     * labels are not letters keep their labels and codes.
     */
    private void toggleCase() {
        List<Keyboard.Key> keyList = keyboard.getKeys();
        if (upperCase) {
            upperCase = false;
            for (Keyboard.Key key : keyList) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] += 32;
                }
            }
        } else {
            upperCase = true;
            for (Keyboard.Key key : keyList) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] -= 32;
                }
            }
        }
    }

    /**
     * True when the lowercased label occurs in the alphabet string; for example, "Q" becomes "q",
     * which is found at index 16.
     */
    private boolean isLetter(String str) {
        String letters = "abcdefghijklmnopqrstuvwxyz";
        int index = letters.indexOf(str.toLowerCase());
        return index > -1;
    }

    /**
     * Typing has no effect until this is called, and it can be called again to send input to
     * another field.
     */
    public void setTargetEditText(EditText editText) {
        this.editText = editText;
    }
}
