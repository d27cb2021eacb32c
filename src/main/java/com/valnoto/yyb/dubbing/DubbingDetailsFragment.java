package com.valnoto.yyb.dubbing;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinPictureItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinUserAudioItem;
import com.valnoto.yyb.framework.base.BaseFragment;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.CommonUtils;

/**
 * One page of a picture book: the picture from the unzipped book folder and its translation.
 * The page's user recording travels with the page.
 */
public class DubbingDetailsFragment extends BaseFragment {
    private KanTuPeiYinPictureItem picture;
    private KanTuPeiYinUserAudioItem userAudioItem;
    private boolean translateVisible;

    public static DubbingDetailsFragment newInstance(int position, String bookId, KanTuPeiYinPictureItem picture, KanTuPeiYinUserAudioItem userAudioItem) {
        DubbingDetailsFragment fragment = new DubbingDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("bookId", bookId);
        args.putSerializable("picture", picture);
        args.putParcelable("userAudio", userAudioItem);
        fragment.setArguments(args);
        fragment.picture = picture;
        fragment.userAudioItem = userAudioItem;
        return fragment;
    }

    public int getPosition() {
        return getArguments().getInt("position");
    }

    public KanTuPeiYinUserAudioItem getUserAudioItem() {
        if (userAudioItem == null) {
            userAudioItem = getArguments().getParcelable("userAudio");
        }
        return userAudioItem;
    }

    public void setUserAudioItem(KanTuPeiYinUserAudioItem userAudioItem) {
        this.userAudioItem = userAudioItem;
        getArguments().putParcelable("userAudio", userAudioItem);
    }

    public void setTranslateVisible(boolean visible) {
        translateVisible = visible;
        if (rootView != null) {
            findTextView(R.id.dubbing_translate_text).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dubbing_details;
    }

    @Override
    protected void initView(View rootView) {
        if (picture == null) {
            picture = (KanTuPeiYinPictureItem) getArguments().getSerializable("picture");
        }
        String bookDir = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, getArguments().getString("bookId"));
        findImageView(R.id.dubbing_picture).setImageBitmap(BitmapFactory.decodeFile(bookDir + CommonUtils.getFileNameWithoutExtension(picture.getPictureFile())));
        findTextView(R.id.dubbing_translate_text).setText(picture.getTranslate());
        setTranslateVisible(translateVisible);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onResumeVisible() {
    }

    @Override
    protected void onHidden() {
    }

    @Override
    protected void release() {
    }
}
