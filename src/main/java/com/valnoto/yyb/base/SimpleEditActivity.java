/*
 * Single-field editor screen. A caller builds the launch intent with createIntent, passing a
 * title, a starting value, a hint and an EditCallback. initData fills the views and toggles the
 * keyboard, and the submit button hands the text to the callback. The callback lives in a static
 * field, so the most recent createIntent call decides which callback every open editor uses.
 */
package com.valnoto.yyb.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseActivity;

public class SimpleEditActivity extends BaseActivity {

    private EditText inputView;
    private Button submitButton;
    private static EditCallback listener;
    private TextView labelView;

    String hintText = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.simple_activity_edit;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    /**
     * validate gates submission: onSubmit runs and the screen closes only when validate returns
     * true.
     */
    public interface EditCallback {
        boolean validate(String result);

        void onSubmit(String result);
    }


    @Override
    protected void initViews() {
        labelView = (TextView) findViewById(R.id.edit_lable);
        inputView = (EditText) findViewById(R.id.edit);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String value = intent.getStringExtra("value");
        hintText = intent.getStringExtra("tips");
        setTitle2(title);
        labelView.setText(title);
        inputView.setText(value);
        inputView.setHint(hintText);

        // Puts the cursor after the existing text, e.g. after the fifth character for a
        // five-letter value.
        inputView.setSelection(inputView.getText().length());

        // The keyboard toggle runs 200 ms after the fields are filled; toggleSoftInput shows the
        // keyboard if it is hidden and hides it if it is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                String result = inputView.getText().toString();
                // With no callback set nothing happens, and a failed validation keeps the screen
                // open with the text as typed.
                if (null != listener && listener.validate(result)) {
                    listener.onSubmit(result);
                    finish();
                }
                break;
        }
    }

    public static Intent createIntent(Context context, String title, String value, String tips, EditCallback callback) {
        Intent intent = new Intent(context, SimpleEditActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("value", value);
        intent.putExtra("tips", tips);
        listener = callback;
        return intent;
    }
}
