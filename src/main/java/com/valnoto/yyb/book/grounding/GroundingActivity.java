/*
 * Entry screen for a book's answers and materials. The answer tile opens AnswerActivity directly
 * for users of type 2. Other users must first pass a management password: they set one in
 * SettingPasswordDialog when none is cached, then enter it in EnterPasswordDialog. Both password
 * steps go to ActionRepository, whose replies return through onPauseResult after setting and
 * onPlayResult after entering, so each dialog field must be assigned before its reply arrives. The
 * material tile opens ListenerMaterialActivity; when that activity returns result 2001, this
 * screen marks the training material as bought and passes the result on to its own caller.
 */
package com.valnoto.yyb.book.grounding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.ForegetPasswordActivity;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.grounding.callback.ActionCallback;
import com.valnoto.yyb.book.grounding.callback.impl.ActionRepository;
import com.valnoto.yyb.book.grounding.dialog.EnterPasswordDialog;
import com.valnoto.yyb.book.grounding.dialog.SettingPasswordDialog;
import com.valnoto.yyb.book.grounding.model.PasswordBean;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.Timer;
import java.util.TimerTask;

public class GroundingActivity extends BaseActivity implements com.valnoto.yyb.book.grounding.callback2.ActionCallback {
    private static final String TAG = GroundingActivity.class.getSimpleName();

    private String bookId;
    private String moduleId;
    private BookInfoItem bookItem;
    private EnterPasswordDialog managerPasswordDialog;
    /**
     * Sends both password requests; the replies come back through this activity's callback2
     * ActionCallback methods.
     */
    private ActionCallback actionRepository;
    private SettingPasswordDialog setPasswordDialog;
    private EditText passwordInput;
    ImageView bookPicView;
    RelativeLayout answerLayout, materialLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_grounding;
    }

    @Override
    protected void initViews() {
        answerLayout = (RelativeLayout) findViewById(R.id.rl_answer);
        materialLayout = (RelativeLayout) findViewById(R.id.rl_material);
        bookPicView = (ImageView) findViewById(R.id.iv_book_pic);

        answerLayout.setOnClickListener(this);
        materialLayout.setOnClickListener(this);
        actionRepository = new ActionRepository(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        moduleId = intent.getStringExtra("moduleId");
        bookId = intent.getStringExtra("bookId");
        // bookItem must be present, because its image is loaded here and its name is used when
        // opening AnswerActivity.
        bookItem = (BookInfoItem) intent.getSerializableExtra("bookItem");
        setTitle2(title);
        ImageLoader2.loadImage(bookPicView, bookItem.getImageTrain());
    }

    /**
     * The book item is added as a Serializable extra and read back in initData with
     * getSerializableExtra under the same key.
     */
    public static Intent getStartIntent(Context context, String bookId, String moduleId, String title, BookInfoItem bookItem) {
        Intent intent = new Intent(context, GroundingActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("title", title);
        Bundle b = new Bundle();
        b.putSerializable("bookItem", bookItem);
        intent.putExtras(b);
        return intent;
    }

    private void onNoticeRemoved() {
        startActivity(AnswerActivity.getStartIntent(this, bookId, bookItem.getName()));
    }

    /**
     * Reply to the entered password: it dismisses the dialog created in onApplySuccess and opens
     * the answers.
     */
    @Override
    public void onPlayResult(BaseCallModel model) {
        managerPasswordDialog.getDialog().dismiss();
        onNoticeRemoved();
    }

    @Override
    public void onError2(String s) {
        showError(s);
    }

    /**
     * Reply to setting a password. The new password is parsed from obj and stored on the cached
     * user, and the user is saved as JSON so it persists. Only then is the user asked for the
     * password through onApplySuccess.
     */
    @Override
    public void onPauseResult(BaseCallModel model) {
        setPasswordDialog.getDialog().dismiss();
        PasswordBean passwordBean = JSON.parseObject(model.obj.toString(), PasswordBean.class);
        String s = passwordBean.getPass();
        UserCache.getUser().setManagePassword(s);
        CommonUtils.saveLogin(this, JSON.toJSONString(UserCache.getUser()));
        onApplySuccess();
    }

    @Override
    public void onPauseError(String s) {
        showError(s);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.rl_answer:
                if (UserCache.getUser().getType() == 2) {
                    onNoticeRemoved();
                } else {
                    // An empty management password means none is set yet, so the user is sent to
                    // set one; otherwise they are asked to enter it.
                    if (UserCache.getUser().getManagePassword().length() == 0) {
                        showSetPasswordDialog();
                    } else {
                        onApplySuccess();
                    }
                }
                break;
            case R.id.rl_material:
                intent = ListenerMaterialActivity.newIntent(this, bookItem);
                // 2001 is the request code here, but onActivityResult compares the result code,
                // not the request code, against 2001.
                startActivityForResult(intent, 2001);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 2001:  //修改购买复习资料
                if (data != null) {
                    // Passes success on to this activity's caller with the same 2001 code, then
                    // marks the item bought and reloads the title and image through initData.
                    setResult(2001, getIntent().putExtra("success", true));
                    bookItem.setBuyTrain(true);
                    initData();
                }
                break;
            default:
                break;
        }

    }

    public void showSetPasswordDialog() {
        setPasswordDialog = new SettingPasswordDialog(this);
        setPasswordDialog.setListener(new SettingPasswordDialog.SettingListener() {
            @Override
            public void onConfirm(View result) {
                EditText passwordInput = GroundingActivity.this.setPasswordDialog.getPasswordInput();
                EditText confirmInput = GroundingActivity.this.setPasswordDialog.getConfirmPasswordInput();
                String password = passwordInput.getText().toString().trim();
                String confirmPassword = confirmInput.getText().toString().trim();
                // Checks run in order after trimming. A length outside 4 to 16 fails first, so
                // "abc" (3 characters) or a 17-character entry is rejected. Non-alphanumeric text
                // fails next, then a mismatch with the confirmation. Only a password that passes
                // all three is sent through collect.
                if (password.length() < 4 || password.length() > 16) {
                    GroundingActivity.this.showError("密码必须为4-16数字或字母！");
                } else if (!com.valnoto.yyb.framework.utils.CommonUtils.isAlphanumeric(password)) {
                    GroundingActivity.this.showError("密码必须为4-16数字或字母！");
                } else if (!password.equals(confirmPassword)) {
                    GroundingActivity.this.showError("两次输入密码不一致！");
                } else {
                    actionRepository.collect(password, UserCache.getUid());
                }
            }
        });
        setPasswordDialog.show();
        // Shows the keyboard once, 500 ms after the dialog appears, on the Timer's own thread.
        // Cancelling inside the task ends that thread after the single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                GroundingActivity.this.setPasswordDialog.showKeyboard();
                timer.cancel();
            }

        }, 500);
    }

    /**
     * Asks for the existing management password. The server check runs through actionRepository.cancel,
     * and success arrives in onPlayResult.
     */
    public void onApplySuccess() {
        managerPasswordDialog = new EnterPasswordDialog(this);
        managerPasswordDialog.setListener(new EnterPasswordDialog.PasswordListener() {
            @Override
            public void onConfirm(View result) {
                passwordInput = GroundingActivity.this.managerPasswordDialog.getPasswordInput();
                String password = passwordInput.getText().toString().trim();
                // Only the trimmed text is sent; the dialog stays open until onPlayResult
                // dismisses it.
                actionRepository.cancel(password, UserCache.getUid());
            }

            @Override
            public void onForgetPassword(View result) {
                // Opens the password reset screen with the manager flag set to true.
                Intent intent = new Intent(GroundingActivity.this, ForegetPasswordActivity.class);
                intent.putExtra("manager", true);
                startActivity(intent);
            }
        });
        managerPasswordDialog.show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                GroundingActivity.this.managerPasswordDialog.showKeyboard();
                timer.cancel();
            }

        }, 500);
    }

}
