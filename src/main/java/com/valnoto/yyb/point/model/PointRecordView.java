/*
 * Receives the first page of point records and each page after it.
 */
package com.valnoto.yyb.point.model;

import com.valnoto.yyb.framework.base.UiCallback;

import java.util.List;

public interface PointRecordView extends UiCallback {

	void showPointRecords(List<PointRecordItem> recordItems);

	void showMorePointRecords(List<PointRecordItem> recordItems);

}
