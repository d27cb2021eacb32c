/*
 * Shows a dialog for choosing a new password, with a password field and a confirmation field, and
 * reports confirmation to a SettingListener. The window shown is a separate AlertDialog that the
 * inner Builder creates in show(), not this AlertDialog subclass itself, and it is kept in dialog.
 * A caller sets a listener, calls show(), and may call showKeyboard(); the listener compares or
 * reads both fields through the getters, since the dialog does no checking of its own. Both cancel
 * controls only dismiss the window.
 */
package com.valnoto.yyb.book.grounding.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valnoto.yyb.R;

/**
 * 设置密码的对话框
 */

public class SettingPasswordDialog extends AlertDialog implements View.OnClickListener{
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private AlertDialog.Builder builder;
    /**
     * Null until show() runs; the cancel buttons call dismiss on it, so they need show() to have
     * happened first.
     */
    private AlertDialog dialog;
    private View view;
    /**
     * Optional, because onConfirm is only called when it is non-null.
     */
    private SettingListener listener;
    public AlertDialog getDialog() {
        return dialog;
    }

    public void setListener(SettingListener listener) {
        this.listener = listener;
    }

    public EditText getPasswordInput() {
        return passwordInput;
    }

    public EditText getConfirmPasswordInput() {
        return confirmPasswordInput;
    }

    public interface SettingListener{
        void onConfirm(View view);
    }
    public SettingPasswordDialog(Context context) {
        super(context);
        builder = new AlertDialog.Builder(context);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_seeting_password,null);
        passwordInput = (EditText)view.findViewById(R.id.et_setting_pwd);
        confirmPasswordInput = (EditText)view.findViewById(R.id.et_confirm_password);
        view.findViewById(R.id.btn_sure).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.ib_cancel).setOnClickListener(this);
        builder.setView(view);
        builder.create();
    }
    /**
     * Focuses the first field and opens the keyboard there, while the Done handler is attached to
     * the confirmation field, the one a user finishes on.
     */
    public void showKeyboard() {
        if (passwordInput != null) {
            passwordInput.setFocusable(true);
            passwordInput.setFocusableInTouchMode(true);
            passwordInput.requestFocus();
            InputMethodManager imm = null;
            imm = (InputMethodManager) passwordInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(passwordInput, 0);
        }
        confirmPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the confirmation field hides the keyboard and fires onConfirm, matching
                // a tap on the sure button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (listener != null) {
                        listener.onConfirm(v);
                    }
                    return true;
                }

                // Returning false for any other action leaves it to the default editor behaviour.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.btn_sure:
                if(listener != null){
                    listener.onConfirm(v);
                }
                break;
            // Both cancel controls fall through to the same dismiss and give no callback.
            case  R.id.btn_cancel:
            case R.id.ib_cancel:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void show(){
        // Creates and shows the window and blocks dismissal by outside touches, so the dialog
        // closes only through its own controls.
        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
    }
}
