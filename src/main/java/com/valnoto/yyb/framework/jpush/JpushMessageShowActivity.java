/*
 * Shows a pushed message's text on a screen that its confirm button closes. Callers build the
 * launch intent with newIntent, which stores the text under the "content" extra that initData
 * reads back into the text view.
 */
package com.valnoto.yyb.framework.jpush;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseActivity;

public class JpushMessageShowActivity extends BaseActivity {

	public static Intent newIntent(Context context, String content){
		Intent intent = new Intent(context, JpushMessageShowActivity.class);
		intent.putExtra("content", content);
		return intent;
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_jpush;
	}

	@Override
	protected void initViews() {
		getButton(R.id.btn_sure).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// This key must match the one newIntent writes, or the text view receives no message.
		String content = intent.getStringExtra("content");
		getTextView(R.id.tv_content).setText(content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_sure :
				finish();
				
				break;
		}
	}

}
