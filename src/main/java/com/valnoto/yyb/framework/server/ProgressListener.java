/*
 * Callback contract reporting a progress value, its total and whether the work is done.
 */
package com.valnoto.yyb.framework.server;

public interface ProgressListener {
	void onProgress(long progress, long total, boolean done);
}
