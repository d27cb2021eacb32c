/*
 * Shows a password-entry dialog built from an inflated layout, and forwards confirm and
 * forgot-password actions to a PasswordListener. The class extends AlertDialog, but the window
 * that actually appears is a separate AlertDialog that the inner Builder produces in show() and
 * stores in dialog. A caller constructs it, sets a listener, calls show(), and may then call
 * showKeyboard() to focus the field and make the keyboard's Done key act like the confirm button.
 * The listener reads the typed text itself through getPasswordInput(), because the dialog neither
 * validates nor passes the password.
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
 * 密码输入对话框
 */

public class EnterPasswordDialog extends AlertDialog implements View.OnClickListener{
    private EditText passwordInput;
    private AlertDialog.Builder builder;
    /**
     * Set only by show() and null before it, so getDialog() and the cancel button both depend on
     * show() having run first.
     */
    private AlertDialog dialog;
    private View view;
    /**
     * Optional, because each callback checks for null; with no listener, confirm and
     * forgot-password simply do nothing.
     */
    private PasswordListener listener;

    public AlertDialog getDialog() {
        return dialog;
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    public EditText getPasswordInput() {
        return passwordInput;
    }

    public interface PasswordListener{
        void onConfirm(View view);
        void onForgetPassword(View view);
    }
    public EnterPasswordDialog(Context context) {
        super(context);
        builder = new AlertDialog.Builder(context);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_enter_password,null);
        passwordInput = (EditText)view.findViewById(R.id.et_enter_pwd);
        view.findViewById(R.id.btn_sure).setOnClickListener(this);
        view.findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        view.findViewById(R.id.ib_cancel).setOnClickListener(this);
        builder.setView(view);
        builder.create();
    }

    public void showKeyboard() {
        if (passwordInput != null) {
            passwordInput.setFocusable(true);
            passwordInput.setFocusableInTouchMode(true);
            passwordInput.requestFocus();
            InputMethodManager imm = null;
            imm = (InputMethodManager) passwordInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(passwordInput, 0);
        }
        // Pressing Done hides the keyboard and then calls onConfirm with the edit text as the
        // view, the same path as tapping the confirm button.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (listener != null) {
                        listener.onConfirm(v);
                    }
                    return true;
                }

                // Other IME actions return false, so their default handling still runs.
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
            case R.id.ib_cancel:
                // Closes the shown window only; the listener is not told about the cancel.
                dialog.dismiss();
                break;
            case  R.id.tv_forget_pwd:
                if(listener != null){
                    listener.onForgetPassword(v);
                }
                break;
        }
    }

    @Override
    public void show(){
        // builder.show() creates and displays the window; outside taps are then disabled, so only
        // the cancel button can close it through this class.
        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
    }
}
