/*
 * Keeps a process-wide stack of activities behind an enum singleton, so code anywhere can finish
 * the top one, a given one, or all of them. Every method on INSTANCE is synchronized on the enum
 * constant, and the stack is created once in the static initializer.
 */
package com.valnoto.yyb.framework.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 所有Activity的管理
 * <p>
 * 管理所有Activity的生命周期
 *
 */
public enum ActivityCollector {
	INSTANCE;
	// 引用栈，后进先出
	private static Stack<Activity> activityStack;
	static {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
	}

	// 将当前Activity推入栈中
	public synchronized void push(Activity activity) {
		activityStack.push(activity);
	}

	public synchronized void clear() {
		while (!isEmpty()) {
			pop();
		}
	}

	// 退出栈顶Activity
	public synchronized void pop() {
		// Stack.pop throws EmptyStackException on an empty stack; clear() avoids this by checking
		// isEmpty() first, and finishes activities from most recent to oldest.
		Activity activity = activityStack.pop();

		if (activity != null) {
			activity.finish();
		}
	}

	// 获得当前栈顶Activity
	public synchronized Activity peek() {
		// Throws EmptyStackException when the stack is empty.
		return activityStack.peek();
	}

	// 判断当前栈是否为空
	public synchronized boolean isEmpty() {
		return activityStack.isEmpty();
	}

	// 结束指定的Activity
	public synchronized void killActivity(Activity activity) {
		if (activity != null) {
			// Removes only the first matching entry, and the activity is finished even if it was
			// never pushed.
			activityStack.remove(activity);
			activity.finish();
		}
	}

	public synchronized Stack<Activity> getStackList() {
		// Returns the stack itself, not a copy, so changes made through it affect the collector.
		return activityStack;
	}
}
