package com.valnoto.yyb.book.listentext.alarm;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.listentext.ListenTextActivity;
import com.valnoto.yyb.framework.base.BaseDialogFragment;
import com.valnoto.yyb.framework.utils.CommonUtils;

/**
 * Shown when a study alarm rings while the app is open: goes back to the text last listened to
 * (saved by ListenTextActivity under "LISTEN_TEXT_ALARM"), or closes.
 */
public class AlarmHintDialog extends BaseDialogFragment {

    public static AlarmHintDialog lazyLoad() {
        return new AlarmHintDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.alarm_hint_dialog;
    }

    @Override
    protected void initView(View view) {
        findView(R.id.alarm_hint_study).setOnClickListener(this);
        findView(R.id.alarm_hint_close).setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onResumeVisible() {

    }

    @Override
    protected void onHidden() {

    }

    @Override
    protected void release() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_hint_study:
                String last = CommonUtils.getString2(activity, "LISTEN_TEXT_ALARM", "");
                if (!TextUtils.isEmpty(last)) {
                    JSONObject o = JSON.parseObject(last);
                    startActivity(ListenTextActivity.createIntent(activity, o.getString("id"), o.getString("title"),
                            o.getString("unitTitle"), o.getString("path"), o.getString("bookImage"), o.getIntValue("position")));
                }
                dismissSelf();
                break;
            case R.id.alarm_hint_close:
                dismissSelf();
                break;
        }
    }
}
