package com.valnoto.yyb.me;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服中心: the user's earlier questions with the replies (getFeedbackList), and a form to ask a
 * new one (addFeedback).
 */
public class CustomerServiceActivity extends BaseActivity {
    private List<JSONObject> feedbacks = new ArrayList<>();
    private BaseRecyclerAdapter<JSONObject> adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, CustomerServiceActivity.class);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_customer_service;
    }

    @Override
    protected int getTitleResId() {
        return R.string.customer_service;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        adapter = new BaseRecyclerAdapter<JSONObject>(this, feedbacks) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.feedback_item;
            }

            @Override
            public void convert(BaseViewHolder holder, int position, JSONObject item) {
                holder.getTextView(R.id.feedback_content).setText(item.getString("content"));
                holder.getTextView(R.id.feedback_date).setText(item.getString("createDate"));
                String reply = item.getString("reply");
                holder.getTextView(R.id.feedback_reply).setText(TextUtils.isEmpty(reply) ? "等待客服回复" : "客服：" + reply);
            }
        };
        getRecyclerView(R.id.recyclerview).setLayoutManager(new LinearLayoutManager(this));
        getRecyclerView(R.id.recyclerview).setAdapter(adapter);
        getButton(R.id.feedback_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        RetrofitManager.getInstance().getApiService().getFeedbackList(UserCache.getUid())
                .enqueue(new HttpCallback<org.json.JSONObject>() {
                    @Override
                    public void onSuccess(BaseCallModel callModel) {
                        feedbacks.clear();
                        if (callModel.obj != null) {
                            feedbacks.addAll(JSON.parseArray(callModel.obj.toString(), JSONObject.class));
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void showError(String error) {
                        CustomerServiceActivity.this.showError(error);
                    }

                    @Override
                    public void onBusinessError(BaseCallModel callModel) {
                        CustomerServiceActivity.this.showError(callModel.msg);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.feedback_submit) {
            return;
        }
        String content = getEditText(R.id.feedback_input).getText().toString().trim();
        String contact = getEditText(R.id.feedback_contact).getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入您的问题或建议");
            return;
        }
        showLoading();
        RetrofitManager.getInstance().getApiService().addFeedback(UserCache.getUid(), content, contact)
                .enqueue(new HttpCallback<org.json.JSONObject>() {
                    @Override
                    public void onSuccess(BaseCallModel callModel) {
                        hideLoading();
                        showToast("提交成功，客服会尽快回复您");
                        getEditText(R.id.feedback_input).setText("");
                        initData();
                    }

                    @Override
                    public void showError(String error) {
                        hideLoading();
                        CustomerServiceActivity.this.showError(error);
                    }

                    @Override
                    public void onBusinessError(BaseCallModel callModel) {
                        hideLoading();
                        CustomerServiceActivity.this.showError(callModel.msg);
                    }
                });
    }
}
