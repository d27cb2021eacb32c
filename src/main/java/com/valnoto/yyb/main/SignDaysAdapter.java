/*
 * Styles the seven cells of the sign-in strip from two values set by the owner: the consecutive
 * sign-in count and whether today is already signed. Days up to the count get the signed look, the
 * day right after it is highlighted as today's target only when today is unsigned, and later days
 * stay translucent. The owner sets both values and then calls notifyDataSetChanged.
 */
package com.valnoto.yyb.main;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;

import java.util.List;

public class SignDaysAdapter extends BaseRecyclerAdapter<Integer> {

  private int signedCount = 0;
  private boolean todaySigned = false;
  /**
   * Colors are resolved once in the constructor rather than on each cell bind.
   */
  private int whiteColor, primaryColor, translucentColor;

  public SignDaysAdapter(Context context, List<Integer> datas) {
    super(context, datas);
    whiteColor = ContextCompat.getColor(context, R.color.white);
    primaryColor = ContextCompat.getColor(context, R.color.colorPrimary);
    translucentColor = ContextCompat.getColor(context, R.color.colorTranslucent);
  }

  @Override
  public void convert(BaseViewHolder holder, int position, Integer item) {
    holder.getTextView(R.id.main_sign_tv).setText(item + "");

    // With signedCount 3 and today unsigned, days 1 to 3 get signed_bg, day 4 gets sign_today_bg
    // and days 5 to 7 the translucent color; if today is signed, day 4 is translucent too, and a
    // count of 7 or more marks every cell signed.
    if (item > signedCount) {
      holder.getTextView(R.id.main_sign_tv).setTextColor(whiteColor);
      if (!isTodaySigned() && item == signedCount + 1) {
        holder.getTextView(R.id.main_sign_tv).setBackgroundResource(R.drawable.sign_today_bg);
      } else {
        holder.getTextView(R.id.main_sign_tv).setBackgroundColor(translucentColor);
      }
    } else {
      holder.getTextView(R.id.main_sign_tv).setBackgroundResource(R.drawable.signed_bg);
      holder.getTextView(R.id.main_sign_tv).setTextColor(primaryColor);
    }
  }

  public void setTodaySigned(boolean todaySigned) {
    this.todaySigned = todaySigned;
  }

  public boolean isTodaySigned() {
    return todaySigned;
  }

  @Override
  public int getItemLayout(int position) {
    return R.layout.main_sign_item;
  }

  public void setSignedCount(int signedCount) {
    this.signedCount = signedCount;
  }
}
