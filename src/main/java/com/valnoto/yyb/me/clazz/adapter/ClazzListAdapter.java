/*
 * Drives the class list screen: position 0 is a header about the user and their join state, and
 * each later position is one class from clazzList. Which header shows depends on whether clazzList
 * is null. When it is, the header offers to create a class (user type 2) or join one, or to cancel
 * a pending application; otherwise it shows the school and name. Class rows show name, number, a
 * pending-applications badge and, for other user types, a homework count, and report taps to
 * OnClazzActionListener by list index. The user and its type are read lazily from UserCache on
 * first bind, and header views are cached in fields.
 */
package com.valnoto.yyb.me.clazz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.model.User;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.framework.widget.CircleImageView;
import com.valnoto.yyb.me.clazz.model.bean.ApplyStateBean;
import com.valnoto.yyb.me.clazz.model.bean.ClazzListBean;

import java.util.List;

public class ClazzListAdapter extends RecyclerView.Adapter {


    /**
     * Class-row callbacks get the index into clazzList, already shifted past the header; the two
     * header callbacks take no position.
     */
    public interface OnClazzActionListener {

        void onClazzClick(int position);

        void onApplyCountClick(int position);

        void onHomeworkClick(int position);

        void onCreateOrJoinClick();

        void onCancelApplyClick();
    }

    private List<ClazzListBean> clazzList;
    private Context context;
    private OnClazzActionListener listener;
    /**
     * Set only when the header shows the pending-application notice; it is the same view as
     * tv_school.
     */
    private TextView applyHintView;
    private User user;
    /**
     * Header views are cached from the first header bind and reused afterwards, which relies on
     * there being a single header row.
     */
    private Button createButton;
    private TextView nicknameView;
    private TextView schoolView;
    private TextView nameView;
    /**
     * 0 means not yet read; bindView copies the user's type in on each bind while it is still 0.
     */
    private int userType = 0;
    /**
     * Final and adapter-wide, so every class row shows the same homework number.
     */
    private final int homeworkCount;
    /**
     * An apply state of "1" marks a pending application and switches the header button to
     * cancelling.
     */
    private ApplyStateBean applyState;
    private String userName;

    public ClazzListAdapter(List<ClazzListBean> clazzList, ApplyStateBean applyState, String userName, Context context, int homeworkCount) {
        this.clazzList = clazzList;
        this.context = context;
        this.applyState = applyState;
        this.homeworkCount = homeworkCount;
        this.userName = userName;
    }

    // One header row followed by the class rows
    @Override
    public int getItemCount() {
        // A null list still gives a count of 1, so the header always shows.
        return clazzList == null ? 1 : clazzList.size() + 1;
    }

    /**
     * View type 0 inflates the header layout and any other value the class row layout; both are
     * wrapped in BaseViewHolder.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {

        LayoutInflater instance = LayoutInflater.from(context);
        if (viewType == 0) {
            View view = instance.inflate(R.layout.item_clazz_list_header, parent, false);
            BaseViewHolder holder = new BaseViewHolder(context, view);
            return holder;
        } else {
            View view = instance.inflate(R.layout.item_clazz_list, parent, false);
            BaseViewHolder holder = new BaseViewHolder(context, view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((BaseViewHolder) holder, position);
    }

    public void bindView(final BaseViewHolder holder, final int position) {
        if (user == null) {
            user = UserCache.getUser();
        }
        if (userType == 0) {
            userType = user.getType();
        }

        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {

            if (createButton == null) {
                createButton = holder.getButton(R.id.btn_create);
            }
            if (nameView == null) {
                nameView = holder.getTextView(R.id.tv_name);
            }

            if (schoolView == null) {
                schoolView = holder.getTextView(R.id.tv_school);
            }

            if (nicknameView == null) {
                nicknameView = holder.getTextView(R.id.nickname);
            }

            // Made visible here and hidden again below when classes exist, so the nickname only
            // stays on the no-class header.
            nicknameView.setVisibility(View.VISIBLE);


            if (clazzList == null) {

                if (userType == 2) {
                    createButton.setText("创建班级");
                } else {
                    createButton.setText("加入班级");
                }

                // A pending application overrides the create or join text set just above.
                if (applyState != null && applyState.getApplyState().equals("1")) {

                    createButton.setText("取消申请");
                    applyHintView = holder.getTextView(R.id.tv_school);
                    applyHintView.setVisibility(View.VISIBLE);
                    applyHintView.setText("您已申请班级，正在等待老师审核");
                }
            } else {
                if (userType != 2) {
                    createButton.setVisibility(View.GONE);
                }

                schoolView.setVisibility(View.VISIBLE);
                // School and teacher name come from the first class; the displayed name is the
                // teacher's for type 2 and the passed userName for any other type.
                schoolView.setText("学校  " + clazzList.get(0).getSchoolName());
                nameView.setText("姓名  " + (userType == 2 ? clazzList.get(0).getTeacherName() : userName));
                nameView.setVisibility(View.VISIBLE);
                nicknameView.setVisibility(View.GONE);
            }

            // The listener re-checks applyState on tap, so the same button calls
            // onCancelApplyClick while an application is pending and onCreateOrJoinClick
            // otherwise.
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (applyState != null && applyState.getApplyState().equals("1")) {

                            listener.onCancelApplyClick();
                        } else
                            listener.onCreateOrJoinClick();
                    }
                }
            });

            CircleImageView imageView = holder.getCircleImageView(R.id.head);

            if (user != null) {
                if (imageView != null) {
                    ImageLoader2.loadImage(imageView, user.getPhoto());
                }
                nicknameView.setText(user.getNickName());
            }
        } else {
            // Rows are shifted by one for the header: adapter position 3 reads clazzList.get(2)
            // and reports index 2 to the listener.
            ClazzListBean bean = clazzList.get(position - 1);

            holder.getTextView(R.id.tv_school_name).setText(bean.getClazzName());
            holder.getTextView(R.id.tv_clazz_no).setText("群号：" + bean.getClazzNo());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClazzClick(position - 1);
                    }
                }
            });


            TextView count = holder.getTextView(R.id.tv_apply_count);
            // A count of 5 shows "+5"; at zero the badge is hidden and its listener cleared, so a
            // recycled row cannot forward a tap for an earlier class.
            if (bean.getStudentApplyCount() > 0) {
                count.setVisibility(View.VISIBLE);
                count.setText("+" + bean.getStudentApplyCount());
                count.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onApplyCountClick(position - 1);
                        }
                    }
                });
            } else {
                count.setVisibility(View.GONE);
                count.setOnClickListener(null);
            }


            // Checks the cached user directly; for type 2 the homework view is left untouched.
            if (user.getType() != 2) {
                TextView workCount = holder.getTextView(R.id.tv_homework_count);
                // The count is shown only when nonzero, and tapping it reports the row's class
                // index.
                if (homeworkCount != 0) {
                    workCount.setText("" + homeworkCount);
                    workCount.setVisibility(View.VISIBLE);
                    workCount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onHomeworkClick(position - 1);
                            }
                        }
                    });
                } else workCount.setVisibility(View.GONE);
            }
        }
    }

    public void setListener(OnClazzActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {

        // Only position 0 is the header (type 0); every other position is a class row (type 1).
        int viewType = 0;

        if (position != 0) {
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Null until the header has been bound once.
     */
    public Button getCreateButton() {
        return createButton;
    }

    /**
     * Null unless the header has shown the pending-application notice.
     */
    public TextView getApplyHintView() {
        return applyHintView;
    }
}
