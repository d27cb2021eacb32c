/*
 * Builds a profile list whose first row is a header with the user's avatar, name and type, sign-in
 * figures and a seven-day sign-in strip, and whose other rows each show an icon and text from a
 * ProfileMenuItem. The day strip is a nested SignDaysAdapter created once in the constructor and
 * reused on every header bind; convert pushes the current SignPointInfo into it and then refreshes
 * it. setUser and setSignInfo only replace the stored values, so the header changes only when the
 * caller causes a rebind. Taps on header areas are forwarded to the ProfileActionListener.
 */
package com.valnoto.yyb.main;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.model.User;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.point.model.SignPointInfo;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends BaseRecyclerAdapter<ProfileMenuItem> {

  /**
   * May be null; the header then leaves the avatar, name and type views as the layout defines
   * them.
   */
  private User user;
  private SignPointInfo signInfo;
  /**
   * Shared by every header bind, so its signed count and today flag always reflect the last
   * SignPointInfo bound.
   */
  private SignDaysAdapter signAdapter;
  private ProfileActionListener listener;

  public ProfileAdapter(Context context, List<ProfileMenuItem> datas, User user, SignPointInfo signInfo, ProfileActionListener listener) {
    super(context, datas);
    this.user = user;
    this.signInfo = signInfo;
    this.listener = listener;
    // Day labels 1 to 7, one per column of the seven-span grid set in convert; SignDaysAdapter
    // compares each label against the consecutive sign-in count.
    List<Integer> d = new ArrayList<>();
    d.add(1);
    d.add(2);
    d.add(3);
    d.add(4);
    d.add(5);
    d.add(6);
    d.add(7);
    signAdapter = new SignDaysAdapter(context, d);
  }

  @Override
  public void convert(BaseViewHolder holder, int position, ProfileMenuItem item) {
    if (getItemViewType(position) == 0) {
      // A new layout manager is set on each header bind; 7 spans put all seven day cells on a
      // single row.
      holder.getRecyclerView(R.id.sign_recyclerview).setLayoutManager(new GridLayoutManager(context, 7));
      holder.getRecyclerView(R.id.sign_recyclerview).setAdapter(signAdapter);
      TextView type = holder.getTextView(R.id.type);
      if (user != null) {
        ImageLoader2.loadAvatar(holder.getImageView(R.id.head),
                user.getPhoto());
        holder.getTextView(R.id.nickname).setText(user.getName());
        type.setVisibility(View.VISIBLE);
        type.setText(user.getTypeStr());
      }
      if (signInfo != null) {
        // The flags are set before notifyDataSetChanged so the day cells rebind with the new
        // values rather than the old ones.
        signAdapter.setTodaySigned(signInfo.isTodaySign());
        signAdapter.setSignedCount(signInfo.getContinuous());
        signAdapter.notifyDataSetChanged();
        // Numbers are turned into text with + ""; setText given a bare int would treat it as a
        // string resource id.
        holder.getTextView(R.id.profile_my_point_tv).setText(signInfo.getUserPoint() + "");
        holder.getTextView(R.id.profile_sign_tv).setText(signInfo.getUserSignCount() + "天");
        holder.getTextView(R.id.profile_sign_continuous).setText(signInfo.getContinuous() + "天");
        // Once today is signed the button is disabled, so onSignClick cannot fire again from this
        // header.
        if (signInfo.isTodaySign()) {
          holder.getButton(R.id.profile_sign_btn).setText("今日已签到");
          holder.getButton(R.id.profile_sign_btn).setEnabled(false);
        } else {
          holder.getButton(R.id.profile_sign_btn).setText("签到送积分");
          holder.getButton(R.id.profile_sign_btn).setEnabled(true);
        }
      }
      // These click listeners are attached on every header bind, outside the null checks, so taps
      // work before user or sign data arrive; listener is read at click time and must not be null
      // then.
      holder.getLinearLayout(R.id.view_user).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          listener.onUserClick();
        }
      });
      holder.getButton(R.id.profile_sign_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          listener.onSignClick();
        }
      });
      holder.getLinearLayout(R.id.profile_my_point).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          listener.onPointClick();
        }
      });
      holder.getLinearLayout(R.id.profile_accumulate_sign).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          listener.onAccumulateClick();
        }
      });
      holder.getLinearLayout(R.id.profile_continuity_sign).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          listener.onContinuityClick();
        }
      });
    } else {
      // Every row after the first shows the item's image as a drawable resource id and its text.
      holder.getImageView(R.id.profile_iv).setImageResource(item.getImage());
      holder.getTextView(R.id.profile_tv).setText(item.getText());
    }
  }

  /**
   * Only stores the user; it shows on the next header bind.
   */
  public void setUser(User user) {
    this.user = user;
  }

  /**
   * Only stores the sign info; the strip and figures update on the next header bind.
   */
  public void setSignInfo(SignPointInfo signInfo) {
    this.signInfo = signInfo;
  }

  @Override
  public int getItemViewType(int position) {
    // Only position 0 is the header; the data item at that position is passed to convert but not
    // used there.
    return position == 0 ? 0 : 1;
  }

  @Override
  public int getItemLayout(int position) {
    // The layout follows the same position rule as getItemViewType, so the header layout always
    // pairs with view type 0.
    return position == 0 ? R.layout.profile_userinfo_item : R.layout.profile_item;
  }

  /**
   * Callbacks for the five tappable header areas, all wired in convert.
   */
  public interface ProfileActionListener {

    void onUserClick();

    void onSignClick();

    void onPointClick();

    void onAccumulateClick();

    void onContinuityClick();
  }
}
