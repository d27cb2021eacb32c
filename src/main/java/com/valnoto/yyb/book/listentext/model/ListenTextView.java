/*
 * Callback the presenter uses to give the screen the alarms loadAlarms read from the database.
 */
package com.valnoto.yyb.book.listentext.model;

import com.valnoto.yyb.book.listentext.alarm.AlarmItem;
import com.valnoto.yyb.framework.base.UiCallback;

import java.util.List;

public interface ListenTextView extends UiCallback {

    void showAlarms(List<AlarmItem> alarms);
}
