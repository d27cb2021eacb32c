/*
 * Binds each book module to a grid cell: its name, an icon found by name among the app's
 * drawables, and a new-message badge that blinks only while the module has new messages; otherwise
 * the badge is hidden and its animation cleared.
 */
package com.valnoto.yyb.main.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookModelItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;

import java.util.List;

public class BookModelAdapter extends BaseRecyclerAdapter<BookModelItem> {

  public BookModelAdapter(Context context, List<BookModelItem> datas) {
    super(context, datas);
  }

  @Override
  public void convert(BaseViewHolder holder, int position, BookModelItem item) {
    //如果没有新消息，则去掉闪烁动画
    if (item.isHasNewMessage()) {
      //显示新消息icon
      holder.getView(R.id.model_message).setVisibility(View.VISIBLE);
      //设置闪烁动画
      Animation animation = new AlphaAnimation(1, 0);
      // Alpha runs from 1 to 0 in 800 ms and REVERSE plays it back, so the badge fades out and in
      // without end until cleared.
      animation.setDuration(800);
      animation.setInterpolator(new LinearInterpolator());
      animation.setRepeatCount(Animation.INFINITE);
      animation.setRepeatMode(Animation.REVERSE);
      holder.getView(R.id.model_message).startAnimation(animation);
    } else {
      //去掉新消息icon
      holder.getView(R.id.model_message).setVisibility(View.GONE);
      // A recycled cell may still carry the animation from an earlier item, so it is cleared as
      // well as hidden.
      holder.getView(R.id.model_message).clearAnimation();
    }

    //模块名称
    holder.getTextView(R.id.module_Name).setText(item.getName());

    // getIdentifier returns 0 when no drawable has that name; decodeResource then returns null and
    // the image view is cleared.
    int resId = context.getResources().getIdentifier(item.getImage(), "drawable", context.getPackageName());

    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
    holder.getImageView(R.id.module_Img).setImageBitmap(bmp);
  }

  @Override
  public int getItemLayout(int position) {
    return R.layout.book_module_item;
  }
}
