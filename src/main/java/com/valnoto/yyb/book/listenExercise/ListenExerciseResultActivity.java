/*
 * Shows the outcome of a finished listen exercise. It reads the exercise list, book id, exercise
 * id and name from the launching intent, counts answers marked right, and fills in the percentage,
 * right count and total. It also adds one numbered item per exercise that reopens the viewer at
 * that position. initData uses the presenter and views created in initViews, so it must run after
 * initViews, and it asks the presenter to load the finish-listen-exercise point rule.
 */
package com.valnoto.yyb.book.listenExercise;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.kf.flowlayout.FlowLayout;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.point.model.PointRuleEnum;
import com.valnoto.yyb.point.model.PointRulePresenter;
import com.valnoto.yyb.point.model.PointView;

import java.util.ArrayList;

public class ListenExerciseResultActivity extends BaseActivity<PointRulePresenter> implements PointView {

	private TextView rightRateView, rightCountView, totalCountView;
	private FlowLayout itemsLayout;
	private ArrayList<ListenExercise> listenExercises;
	/**
	 * Read from the launching intent in setupWindow and passed on unchanged whenever a numbered
	 * item opens the viewer.
	 */
	private String bookId, exerciseId, exerciseName;

	/**
	 * The extra keys must match those read back in setupWindow; note that the exercise name
	 * travels under "mExerciseName", not "exerciseName".
	 */
	public static Intent newIntent(Context context,
                                   String bookId,
                                   String exerciseId,
                                   String exerciseName,
                                   ArrayList<ListenExercise> listenExerciseList) {
		Intent intent = new Intent(context, ListenExerciseResultActivity.class);
		intent.putExtra("bookId", bookId);
		intent.putExtra("exerciseId", exerciseId);
		intent.putExtra("mExerciseName", exerciseName);
		intent.putExtra("listenExerciseList", listenExerciseList);
		return intent;
	}

	@Override
	protected void setupWindow() {
		super.setupWindow();
		Intent intent = super.getIntent();
		// Unchecked cast of the Serializable extra written by newIntent; a launch without that
		// extra leaves the list null.
		listenExercises = (ArrayList<ListenExercise>) intent.getSerializableExtra("listenExerciseList");
		bookId = intent.getStringExtra("bookId");
		exerciseId = intent.getStringExtra("exerciseId");
		exerciseName = intent.getStringExtra("mExerciseName");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_listen_exercise_result;
	}

	@Override
	protected void initViews() {
		rightRateView = (TextView) findViewById(R.id.tv_right_rate);
		rightCountView = (TextView) findViewById(R.id.tv_right_count);
		totalCountView = (TextView) findViewById(R.id.tv_total_count);
		itemsLayout = (FlowLayout) findViewById(R.id.fl_items);

		presenter = new PointRulePresenter(UserCache.getUid(), this);
	}

	/**
	 * The label is one-based while position stays zero-based, so item "3" opens
	 * ListenExerciseShowActivity at index 2; the checked state marks a right answer.
	 */
	private CheckedTextView createItemView(final int position, boolean isChecked) {
		CheckedTextView itemView = (CheckedTextView) LayoutInflater.from(this).inflate(R.layout.widget_checked_text_view2, itemsLayout, false);
		itemView.setText((position + 1) + "");
		itemView.setChecked(isChecked);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ListenExerciseShowActivity.createViewIntent(ListenExerciseResultActivity.this, bookId, exerciseId, exerciseName, listenExercises, position);
				startActivity(intent);
			}
		});
		return itemView;
	}

	private void addItemViews(ArrayList<ListenExercise> listenExercises) {
		for (int i = 0; i < listenExercises.size(); i++) {
			itemsLayout.addView(createItemView(i, listenExercises.get(i).isUserRight()));
		}
	}

	@Override
	protected void initData() {
		// The rule load goes through the presenter, with this activity as its PointView.
		presenter.loadRule(PointRuleEnum.eFinishListenExercise);

		int total = listenExercises.size();
		int right = 0;
		// Only exercises whose isUserRight() is true are counted; unanswered ones count as wrong.
		for (int i = 0; i < listenExercises.size(); i++) {
			if (listenExercises.get(i).isUserRight()) {
				right++;
			}
		}
		setTitle2("测试结果");
		// Integer division rounds the percentage down: 7 right of 9 gives 700 / 9 = 77, shown as
		// "77%"; "%%" prints a literal percent sign.
		rightRateView.setText(String.format("正确率：%d%%", right * 100 / total));
		rightCountView.setText(right + "");
		totalCountView.setText(String.format("/%d道", total));
		addItemViews(listenExercises);
	}

}
