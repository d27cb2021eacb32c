/*
 * Answer-sheet fragment that shows one numbered item per exercise, checked once the user has
 * finished it. Item clicks go to the host activity through Callback2, which onAttach casts the
 * host to, so the host must implement it. The submit button has two modes. In normal mode it
 * confirms if any exercise is unanswered, then finishes the host and opens the result screen. In
 * homework mode it always confirms, naming how many remain, and then hands the finished count to
 * the host through onError2. updateItemStates lets the host refresh the check marks after answers
 * change.
 */
package com.valnoto.yyb.book.listenExercise;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.kf.flowlayout.FlowLayout;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.homework.widget.BaseCommonFragmentDialog;

import java.util.ArrayList;
import java.util.List;

public class ListenExerciseSheetItemFragment extends Fragment {

	private static final String TAG = ListenExerciseSheetItemFragment.class.getSimpleName();
	private FlowLayout itemsLayout;
	ArrayList<ListenExercise> exercises;
	Callback2 listener;
	/**
	 * Filled by createItemView in list order, so entry i is the view for exercise i;
	 * updateItemStates depends on that pairing.
	 */
	private List<CheckedTextView> itemViews = new ArrayList<>();
	private String bookId, exerciseId, exerciseName,homeworkId;
	boolean isDoHomework;

	public ListenExerciseSheetItemFragment() {
	}

	private CheckedTextView createItemView(final int position, boolean isChecked) {
		CheckedTextView itemView = (CheckedTextView) LayoutInflater.from(getActivity()).inflate(R.layout.widget_checked_text_view1, itemsLayout, false);
		itemView.setText((position + 1) + "");
		itemView.setChecked(isChecked);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		itemViews.add(itemView);
		return itemView;
	}

	/**
	 * The argument keys written here are read back in onCreate, which runs before onCreateView
	 * builds the items.
	 */
	public static ListenExerciseSheetItemFragment newInstance(ArrayList<ListenExercise> exercises,
															  String bookId,
															  String exerciseId,
															  String exerciseName,
															  String homeworkId,
															  boolean isDoHomework
	) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("listenExerciseList", exercises);
		bundle.putString("bookId", bookId);
		bundle.putString("exerciseId", exerciseId);
		bundle.putString("mExerciseName", exerciseName);
		bundle.putString("homeworkId", homeworkId);
		bundle.putBoolean("isDoHomework",isDoHomework);

		ListenExerciseSheetItemFragment fragment = new ListenExerciseSheetItemFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * finish() only asks for the host to close, so getActivity() is still available here to build
	 * and start the result intent.
	 */
	final void openResult() {
		getActivity().finish();
		Intent intent = ListenExerciseResultActivity.newIntent(getActivity(), bookId, exerciseId, exerciseName, exercises);
		startActivity(intent);

	}

	private void initViews(View view) {
		itemsLayout = (FlowLayout) view.findViewById(R.id.fl_items);

		Button submitButton = (Button) view.findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Normal mode submits at once when every exercise is finished, otherwise it asks
				// first.
				if(!isDoHomework){
					boolean isCompleted = true;
					// The scan stops at the first unfinished exercise, since one is enough to need
					// confirmation.
					for (ListenExercise exercise : exercises) {
						if (!exercise.isUserFinished()) {
							isCompleted = false;
							break;
						}
					}
					if (isCompleted) {
						submit("");
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("提交");
						builder.setMessage("还有题目未作答，要提交吗？");
						builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								submit("");
							}
						});
						builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						builder.create().show();
					}
				}
				else{
					// Homework mode counts every unfinished exercise so the confirmation message
					// can name the number.
					int unDoneCount=0;
					for (ListenExercise exercise : exercises) {
						 if (!exercise.isUserFinished()) {
							 ++unDoneCount;
						 }
					}
					String content="";
					if(unDoneCount>0){
						content="你还有" + unDoneCount + "题未完成，确认提交吗？(提交后不可再次提交)";
					}else{
						content="你已完成所有题目，确认提交吗？(提交后不可再次提交)";
					}

					// Copied into a final local because the anonymous callback cannot capture
					// unDoneCount, which is reassigned in the loop.
					final int unfinishedCount=unDoneCount;
					BaseCommonFragmentDialog.show(getActivity(), "提示", content, new BaseCommonFragmentDialog.ConfirmCallback() {
						@Override
						public void onConfirm() {
							// Sends the finished count as text: 10 exercises with 3 unfinished
							// gives "7".
							submit(""+(exercises.size()-unfinishedCount));
						}
					});
				}

			}

			// In homework mode the finished count goes to the host; otherwise the result screen opens.
			final void submit(String doneCount) {
				if (isDoHomework) {
					listener.onError2(doneCount);
				} else {
					openResult();
				}
			}
		});
		// Runs after itemsLayout is assigned above, since addItemViews adds its children to it.
		addItemViews(exercises);
	}

	private void addItemViews(ArrayList<ListenExercise> listenExercises) {
		for (int i = 0; i < listenExercises.size(); i++) {
			// Unlike the result screen, checked here means finished, not answered correctly.
			itemsLayout.addView(createItemView(i, listenExercises.get(i).isUserFinished()));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_listen_exercise_item_sheet, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		// A host that does not implement Callback2 makes this cast throw ClassCastException during
		// attach.
		listener = (Callback2) context;
	}


	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach, so the null check in each item's click handler skips clicks that
		// arrive afterwards.
		listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exercises = (ArrayList<ListenExercise>) getArguments().getSerializable("listenExerciseList");
		bookId = getArguments().getString("bookId");
		exerciseId = getArguments().getString("exerciseId");
		exerciseName = getArguments().getString("mExerciseName");
		homeworkId=getArguments().getString("homeworkId");
		isDoHomework=getArguments().getBoolean("isDoHomework",false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * onItemClick receives the zero-based position of the tapped item; in the shown code, onError2
	 * receives the finished count as a string in homework mode.
	 */
	public interface Callback2 {
		void onItemClick(int position);

		void onError2(String errorMsg);
	}

	/**
	 * The new list must be no longer than the items built at creation, because each index is
	 * looked up in itemViews; extra items are not added.
	 */
	public void updateItemStates(ArrayList<ListenExercise> exercises) {
		this.exercises = exercises;
		for (int i = 0; i < this.exercises.size(); i++) {
			itemViews.get(i).setChecked(this.exercises.get(i).isUserFinished());
		}
	}
}
