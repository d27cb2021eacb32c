/*
 * Screen titled with the agreement string that has up navigation; initViews and initData are
 * empty, so its content comes entirely from activity_agreement.
 */
package com.valnoto.yyb.base;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseActivity;

public class AgreementActivity extends BaseActivity {
    @Override
    protected int getTitleResId() {
        return R.string.agreement;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

}
