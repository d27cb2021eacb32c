package com.valnoto.yyb.me.clazz.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnoto.yyb.R;

/**
 * Small input dialog of the class screens. Mode 0 asks for the student's name, mode 1 for a class
 * number, mode 2 only asks to confirm the text set on getTextView().
 */
public class InputDialog implements View.OnClickListener {

    public interface SendListener {
        void onSend(View view);
    }

    private Dialog dialog;
    private EditText editText;
    private TextView textView;
    private SendListener sendListener;

    public InputDialog(Context context, int mode) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_input);
        textView = (TextView) dialog.findViewById(R.id.tv_input_title);
        editText = (EditText) dialog.findViewById(R.id.et_input);
        Button sendButton = (Button) dialog.findViewById(R.id.btn_send);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        sendButton.setOnClickListener(this);
        if (mode == 0) {
            textView.setText("请输入您的真实姓名");
            sendButton.setText("申请加入");
        } else if (mode == 1) {
            textView.setText("请输入班级群号");
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            sendButton.setText("查找");
        } else {
            editText.setVisibility(View.GONE);
            sendButton.setText("确定");
        }
    }

    public void setSendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * May be called from any thread: the work is posted to the edit box.
     */
    public void focusAndShowKeyboard() {
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            if (sendListener != null) {
                sendListener.onSend(v);
            }
        } else {
            dialog.dismiss();
        }
    }
}
