/*
 * Shows the logged-in user's profile as a list and edits it. Each row's id selects its action;
 * nickname, phone and sex changes go to UserInfoPresenter, and onUpdateSuccess rebuilds the list.
 * A new avatar takes two or three activity results: the camera (request 1) or the gallery (request
 * 2) supplies an image, the cropper (request 3) writes it to outputUri, and the file there is
 * decoded and uploaded. Request 4 is the email screen, after which the list is reloaded.
 */
package com.valnoto.yyb.me.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.baoyz.actionsheet.ActionSheet;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.SimpleEditActivity;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.model.User;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.me.ChangeEmailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity<UserInfoPresenter> implements UserProfileView {
    private MyRecyclerView recyclerView;

    private UserInfoAdapter adapter;
    private User user;

    /**
     * The image handed to the cropper; request 3 runs the upload only when this has been set.
     */
    private Uri sourceUri;
    /**
     * Fixed crop destination: a file named after the user's uid in the head-image directory,
     * created on the first avatar tap.
     */
    private Uri outputUri;
    /**
     * Kept in a field because the camera writes to this URI and onActivityResult reads it back
     * instead of relying on the returned intent.
     */
    private Uri captureUri;
    /**
     * Set once the camera permission is refused and never cleared here, so later camera choices
     * are ignored while this activity lives.
     */
    private boolean permissionDenied = false;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.simple_recycler_view;
    }

    @Override
    protected int getTitleResId() {
        return R.string.user_info_title;
    }

    @Override
    protected void initViews() {
        presenter = new UserInfoPresenter(this);
        recyclerView = getRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(UserInfoActivity.this, 0));
    }

    /**
     * Builds the rows from the cached user, with ids 0 to 4. Row 0 carries the login name as title
     * and the photo URL as value. The phone row is built disabled, so clicks on it are ignored and
     * the adapter hides its arrow. Every call installs a new adapter, which is how edits are
     * shown.
     */
    @Override
    protected void initData() {
        user = UserCache.getUser();
        List<UserInfoItem> list = new ArrayList<>();
        list.add(new UserInfoItem(0, user.getLoginName(), user.getPhoto(), true));
        list.add(new UserInfoItem(1, "昵称", user.getName(), true));
        list.add(new UserInfoItem(2, "邮箱", user.getEmail(), true));
        list.add(new UserInfoItem(3, "手机", user.getPhone(), false));
        list.add(new UserInfoItem(4, "性别", com.valnoto.yyb.CommonUtils.codeToGender(user.getSex()), true));
        adapter = new UserInfoAdapter(this, list);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Dispatches on the item's id, not its position; disabled rows do nothing.
                if (adapter.getItem(position).isEnable()) {
                    switch (adapter.getItem(position).getId()) {
                        case 0:
                            if(outputUri == null) {
                                String dir = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eHeadImage);
                                File outputFile = new File(dir + user.getUid());
                                outputUri = Uri.fromFile(outputFile);
                            }
                            ActionSheet.createBuilder(UserInfoActivity.this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("拍照", "相册").setCancelableOnTouchOutside(true)
                                    .setListener(new ActionSheet.ActionSheetListener() {
                                        @Override
                                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                        }

                                        @Override
                                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                            // Index 0 is the first extra button (camera), and any
                                            // other index opens the gallery.
                                            if (index == 0) {
                                                openCamera();
                                            } else {
                                                openGallery();
                                            }
                                        }
                                    }).show();
                            break;
                        case 1:
                            startActivity(SimpleEditActivity.createIntent(UserInfoActivity.this, "更改昵称",
                                    user.getName(), "好的昵称可以让你的朋友更容易记住你。", nicknameCallback));
                            break;
                        case 2:
                            startActivityForResult(ChangeEmailActivity.createIntent(UserInfoActivity.this), 4);
                            break;
                        case 3:
                            startActivity(SimpleEditActivity.createIntent(UserInfoActivity.this, "更改手机",
                                    user.getPhone(), "", phoneCallback));
                            break;
                        case 4:
                            ActionSheet.createBuilder(UserInfoActivity.this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("男", "女", "保密").setCancelableOnTouchOutside(true)
                                    .setListener(new ActionSheet.ActionSheetListener() {
                                        @Override
                                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                        }

                                        @Override
                                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                            // The code is the button index plus one: the first
                                            // button gives "1", the second "2" and the third "3".
                                            presenter.updateSex(user.getUid(), index + 1 + "", user.getPass());
                                        }
                                    }).show();
                            break;
                        case 5:
                            if (UserCache.getUser().applyAble()) {
                                ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
                                    @Override
                                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                    }

                                    @Override
                                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

                                    }
                                };
                                ActionSheet.createBuilder(UserInfoActivity.this, getSupportFragmentManager())
                                        .setCancelButtonTitle("取消")
                                        .setOtherButtonTitles("申请教师身份", "申请家长身份")
                                        .setCancelableOnTouchOutside(true)
                                        .setListener(listener)
                                        .show();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected BaseActivity.Permission[] getPermissions() {
        return new BaseActivity.Permission[] { BaseActivity.Permission.CAMERA };
    }

    @Override
    protected void onPermissionResult(boolean granted) {
        if (!granted) {
            permissionDenied = true;
        }
    }

    /**
     * Asks a crop activity for a square 1:1 JPEG scaled to 300 by 300, written to outputUri.
     * return-data false keeps the bitmap out of the result intent, so the result is read from the
     * file.
     */
    private void cropImage(Uri uri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Does nothing once the camera permission was refused. Otherwise it needs mounted external
     * storage, where it names a capture file with the current milliseconds so each shot is new. It
     * creates the parent directory if missing.
     */
    private void openCamera() {
        if (!permissionDenied) {
            if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                showError("内存卡不存在");
            } else {
                File captureFile = new File(Environment.getExternalStorageDirectory(), "/yyb/capture/avatar_" + System.currentTimeMillis() + ".png");
                if (!captureFile.getParentFile().exists()) {
                    captureFile.getParentFile().mkdirs();
                }
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24，使用FileProvider获取拍照输出的Uri
                    captureUri = FileProvider.getUriForFile(this, getResources().getString(R.string.fileprovider_authority), captureFile);
                    captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                } else {
                    captureUri = Uri.fromFile(captureFile);
                }
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                startActivityForResult(captureIntent, 1);
            }
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    public void showTip(String tip) {

    }

    @Override
    public void showUserReal(UserRealItem userRealItem) {

    }

    /**
     * Rejects an empty nickname before submitting it.
     */
    private SimpleEditActivity.EditCallback nicknameCallback = new SimpleEditActivity.EditCallback() {
        @Override
        public boolean validate(String value) {
            return !TextUtils.isEmpty(value);
        }

        @Override
        public void onSubmit(String value) {
            presenter.updateNickname(user.getUid(), value, user.getPass());
        }
    };

    /**
     * Only values that CommonUtils.isPhoneNumber accepts are submitted.
     */
    private SimpleEditActivity.EditCallback phoneCallback = new SimpleEditActivity.EditCallback() {
        @Override
        public boolean validate(String value) {
            return CommonUtils.isPhoneNumber(value);
        }

        @Override
        public void onSubmit(String value) {
            presenter.updatePhone(user.getUid(), value, user.getPass());
        }
    };

    @Override
    public void showMessage(String message) {

    }

    /**
     * Rebuilds the list from UserCache and returns result code 20 to the caller.
     */
    @Override
    public void onUpdateSuccess(int field) {
        initData();
        setResult(20);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The camera wrote to captureUri, so that URI is cropped; the cropper reports
                    // back under request 3.
                    sourceUri = captureUri;
                    cropImage(sourceUri, 3);
                    break;
                case 2:
                    if (data == null || data.getData() == null) {
                        showError("图片选择失败");
                    } else {
                        sourceUri = data.getData();
                        cropImage(sourceUri, 3);
                    }
                    break;
                case 3:
                    // sourceUri is non-null only after a camera or gallery result, so a crop
                    // result with no selected image is rejected.
                    if (sourceUri != null) {
                        String path = outputUri.getPath();
                        if (FileUtils.exists(path)) {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            presenter.uploadAvatar(user.getUid(), bitmap);
                        } else {
                            showError("图片不存在!");
                        }
                    } else {
                        showError("图片选择失败!");
                    }
                    break;
                case 4:
                    initData();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {

    }
}
