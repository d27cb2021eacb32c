/*
 * Form for creating a class from a person name, school, class name and an optional description.
 * The caller may prefill name and school, and focus moves past whichever are filled. On done, the
 * fields are trimmed and checked in order. createClazz then posts them and, on success, finishes
 * with result code 2, which ClazzManagementActivity treats as a reload trigger.
 */
package com.valnoto.yyb.me.clazz;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateClazzActivity extends BaseActivity {


	private EditText nameEdit;
	private EditText schoolEdit;
	private EditText clazzNameEdit;
	private EditText clazzInfoEdit;
	private Button doneButton;
	private TextView titleView;

	public static Intent newIntent(Context context, String name, String schoolName) {
		Intent intent = new Intent(context, CreateClazzActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("schoolName", schoolName);
		return intent;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_create_clazz;
	}

	@Override
	protected void initViews() {
		doneButton = getButton(R.id.btn_done);
		nameEdit = getEditText(R.id.et_name);
		schoolEdit = getEditText(R.id.et_school_name);
		clazzNameEdit = getEditText(R.id.et_clazz_name);
		clazzInfoEdit = getEditText(R.id.et_clazz_info);
		titleView = getTextView(R.id.tv_toolbar_title);

		doneButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		String name = getIntent().getStringExtra("name");
		String schoolName = getIntent().getStringExtra("schoolName");
		// Example: with only the name given, focus goes to school; with both given, the later
		// request moves it on to the class name.
		if (!TextUtils.isEmpty(name)) {
			nameEdit.setText(name);
			schoolEdit.requestFocus();
		}
		if (!TextUtils.isEmpty(schoolName)) {
			schoolEdit.setText(schoolName);
			clazzNameEdit.requestFocus();
		}

		titleView.setText("创建班级");

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_done:
				// Checks stop at the first failure, with its own message each time; the
				// description is never checked and may be empty.
				String name = nameEdit.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					showError("姓名不能为空！");
					return;
				}
				String schoolName = schoolEdit.getText().toString().trim();
				if (TextUtils.isEmpty(schoolName)) {
					showError("学校名称不能为空！");
					return;
				}
				String clazzName = clazzNameEdit.getText().toString().trim();
				if (TextUtils.isEmpty(clazzName)) {
					showError("班级名称不能为空！");
					return;
				}
				// length counts UTF-16 chars, so a one-character name is rejected and a
				// two-character name passes.
				if (clazzName.length() < 2) {
					showError("班级名称至少2个字！");
					return;
				}
				String clazzInfo = clazzInfoEdit.getText().toString().trim();
				showLoading();
				createClazz(name, schoolName, clazzName, clazzInfo);
				break;
		}
	}

	/**
	 * The API takes class name before school name, unlike this method's parameter order.
	 */
	private void createClazz(String name, String schoolName, String clazzName, String clazzInfo) {
		RetrofitManager.getInstance()
				.getApiService()
				.createClazz(UserCache.getUid(), name, clazzName, schoolName, clazzInfo)
				.enqueue(new HttpCallback<JSONObject>() {
					@Override
					public void onSuccess(BaseCallModel model) throws JSONException {
						// Each callback path hides the loading shown in onClick.
						CreateClazzActivity.this.hideLoading();
						// Result 2 is set before finish so the caller receives it.
						CreateClazzActivity.this.setResult(2);
						CreateClazzActivity.this.showError("创建成功！");
						CreateClazzActivity.this.finish();

					}

					@Override
					public void showError(String message) {
						CreateClazzActivity.this.hideLoading();
						CreateClazzActivity.this.showError(message);
					}

					@Override
					public void onBusinessError(BaseCallModel model) {
						CreateClazzActivity.this.hideLoading();
						CreateClazzActivity.this.showError(model.msg);
					}
				});
	}




}
