package com.valnoto.yyb.main.find;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.main.find.model.TranslationModel;
import com.valnoto.yyb.main.find.model.bean.BaiduTranslationBean;
import com.valnoto.yyb.main.find.model.bean.JinShanTranslationBean;

import java.util.List;

/**
 * 查单词: one English word is looked up in the iciba dictionary (phonetics, meanings, word forms);
 * anything else is translated by Baidu, Chinese into English and the rest into Chinese.
 */
public class LookUpWordActivity extends BaseActivity implements TranslationModel.TranslateCallback {
    private TranslationModel model = new TranslationModel();

    public static Intent newIntent(Context context) {
        return new Intent(context, LookUpWordActivity.class);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_look_up_word;
    }

    @Override
    protected int getTitleResId() {
        return R.string.look_up_word;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        getButton(R.id.look_up_search).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.look_up_search:
                String text = getEditText(R.id.look_up_input).getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    showToast("请输入要查的单词或句子");
                    return;
                }
                getTextView(R.id.look_up_result).setText("");
                showLoading();
                if (text.matches("[a-zA-Z]+")) {
                    model.translate(text.toLowerCase(), false, "zh", this);
                } else {
                    model.translate(text, true, text.matches(".*[\\u4e00-\\u9fa5].*") ? "en" : "zh", this);
                }
                break;
        }
    }

    @Override
    public void onBaiduResult(BaiduTranslationBean result) {
        hideLoading();
        StringBuilder sb = new StringBuilder();
        if (result.trans_result != null) {
            for (BaiduTranslationBean.TransResultBean r : result.trans_result) {
                sb.append(r.dst).append("\n");
            }
        }
        getTextView(R.id.look_up_result).setText(sb.length() == 0 ? "没有找到译文" : sb.toString().trim());
    }

    @Override
    public void onJinShanResult(JinShanTranslationBean result, List<String> strList) {
        hideLoading();
        StringBuilder sb = new StringBuilder();
        if (result.symbols != null && !result.symbols.isEmpty()) {
            JinShanTranslationBean.SymbolsBean symbol = result.symbols.get(0);
            sb.append(result.word_name).append("  英[").append(symbol.ph_en).append("] 美[").append(symbol.ph_am).append("]\n");
            if (symbol.parts != null) {
                for (JinShanTranslationBean.SymbolsBean.PartsBean part : symbol.parts) {
                    sb.append(part.part).append(" ").append(TextUtils.join("；", part.means)).append("\n");
                }
            }
        }
        for (String str : strList) {
            sb.append(str).append("\n");
        }
        getTextView(R.id.look_up_result).setText(sb.length() == 0 ? "没有找到这个单词" : sb.toString().trim());
    }

    @Override
    public void onError(String message) {
        hideLoading();
        showError(message);
    }

    @Override
    public void onInfo(String message) {
        hideLoading();
        showToast(message);
    }
}
