/*
 * Screen callbacks that the presenter drives with repository results. showUserList replaces the
 * list for the first page, while appendUserList adds later pages, and the int arguments echo the
 * caller's type or position.
 */
package com.valnoto.yyb.dubbing.model;

import com.valnoto.yyb.framework.base.UiCallback;

import java.util.List;

public interface KanTuPeiYinView extends UiCallback {
    void appendUserList(List<KanTuPeiYinUserItem> list);

    void onApplySuccess();

    void onUploadSuccess(int i, String str, String str2);

    void showDeleteError(int i);

    void showDeleteSuccess(int i);

    void showPictureList(boolean z, List<KanTuPeiYinPictureItem> list);

    void showSubmitSuccess();

    void showUserAudioList(boolean z, List<KanTuPeiYinUserAudioItem> list);

    void showUserList(KanTuPeiYinUserItem kanTuPeiYinUserItem, int i, List<KanTuPeiYinUserItem> list);
}
