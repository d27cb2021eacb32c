/*
 * Lists the pending join requests for one class and lets the viewer approve or refuse each one.
 * initData reads the class id and number from the intent built by createIntent, shows the spinner
 * and asks the presenter for the requests. The presenter answers through showApplyStudents or
 * onError2. The adapter reports taps through onApprove and onRefuse, which send a status code with
 * the class number. onApplySuccess then sets result 3 and reloads, so the list is rebuilt after
 * every decision.
 */
package com.valnoto.yyb.me.clazz;

import android.content.Context;
import android.content.Intent;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.me.clazz.adapter.ApplyStudentAdapter;
import com.valnoto.yyb.me.clazz.model.bean.ApplyStudentBean;
import com.valnoto.yyb.me.clazz.presenter.ApplyStudentPresenter;
import com.valnoto.yyb.me.clazz.view.ApplyStudentView;

import java.util.List;

public class ApplyStudentActivity extends BaseActivity<ApplyStudentPresenter>
        implements ApplyStudentAdapter.OnApplyActionListener, ApplyStudentView {

    private MyRecyclerView recyclerView;
    private ApplyStudentPresenter applyStudentPresenter;
    private String clazzId;
    private List<ApplyStudentBean> students;
    private String clazzNo;

    /**
     * The extra keys "clazzId" and "clazzNo" must match the ones initData reads back.
     */
    public static Intent createIntent(Context context, String clazzId,String clazzNo){
        Intent intent = new Intent(context, ApplyStudentActivity.class);
        intent.putExtra("clazzId", clazzId);
        intent.putExtra("clazzNo", clazzNo);
        return intent;
    }

    @Override
    public void onError2(String error) {
        showError(error);
        hideLoading();
    }

    @Override
    public void showApplyStudents(List<ApplyStudentBean> students) {
        hideLoading();
        // The list is kept so the activity holds the same data the adapter shows.
        this.students = students;
        // A new adapter is built each time a list arrives, so a reload replaces the previous rows.
        ApplyStudentAdapter adapter = new ApplyStudentAdapter(this, students);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
        recyclerView.setAdapter(adapter);
        // The activity is the adapter's action listener, which routes row buttons to onApprove and
        // onRefuse.
        adapter.setOnItemClickListener(this);
        // Passes the recycler and a placeholder text to the base class's empty-state helper.
        showEmptyView(recyclerView, "暂无申请信息", null);
    }

    @Override
    public void onApprove(String registerId) {
        // Status "2" marks approval and "3" marks refusal. The request is keyed by the
        // registration id and the class number, not the class id.
        applyStudentPresenter.handleApply(registerId, clazzNo,"2");
    }

    @Override
    public void onRefuse(String registerId) {
        applyStudentPresenter.handleApply(registerId,clazzNo, "3");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_apply_student;
    }

    @Override
    protected void initViews() {
        recyclerView = getRecyclerView(R.id.recyclerview);
        // initData and the approve and refuse callbacks all go through this presenter.
        applyStudentPresenter = new ApplyStudentPresenter(this);
        setTitle2("加入班级信息");
    }

    @Override
    protected void initData() {
        clazzId = getIntent().getStringExtra("clazzId");
        clazzNo = getIntent().getStringExtra("clazzNo");
        showLoading();
        applyStudentPresenter.loadApplyStudents(clazzId);
    }

    @Override
    public void onApplySuccess() {
        showError("审批成功！");
        // The spinner stays until showApplyStudents or onError2 hides it.
        showLoading();
        // Result code 3 tells the opening screen that membership changed; ClazzInfoActivity sends
        // the same code after a dissolve or a leave.
        setResult(3);
        applyStudentPresenter.loadApplyStudents(clazzId);
    }
}
