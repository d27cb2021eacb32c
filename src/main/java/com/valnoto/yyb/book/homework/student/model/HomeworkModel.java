/*
 * Fetches homework data from the server: each method enqueues one call on RetrofitManager's API
 * service and turns its HttpCallback outcome into HomeworkCallback calls. On success the
 * response's obj is read as a JSON string and parsed with fastjson, parsed by a repository, or
 * passed on raw. Transport errors (showError) and business errors (onBusinessError, with its msg)
 * both become onError. Results arrive asynchronously through the callback, never as return values.
 */
package com.valnoto.yyb.book.homework.student.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.book.homework.model.item.HomeworkDetailItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationDetailItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationListUnitItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationRepository;
import com.valnoto.yyb.book.word.model.WordDictationItem;
import com.valnoto.yyb.book.word.model.WordDownloader;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkModel extends CallbackFactory {


    /**
     * Adds the data callbacks to MessageCallback, which supplies onError and onInfo.
     */
    public interface HomeworkCallback extends MessageCallback {
        void onWordDictationLoaded(HomeworkDetailItem detailItem, List<WordDictationItem> wordList, String folderPath);

        void onDataDownloaded(String resourceId, String content);

        void onHomeworkListLoaded(ArrayList<HomeworkDetailItem> homeworkList);

        void onSpeechEvaluationLoaded(ArrayList<SpeechEvaluationDetailItem> datas, HomeworkDetailItem homeworkDetailItem);
    }


    /**
     * prepareDownload sets downloadUrl, used here as the local folder that holds the words' files;
     * each parsed word whose file exists there gets saveFilePath before the callback.
     */
    public void loadWordDictationList(final HomeworkDetailItem detailItem, Context ctx, final HomeworkCallback callback) {


        WordDownloader downloader = new WordDownloader(ctx);
        downloader.prepareDownload(detailItem.getBookId(), detailItem.getModuleId(), detailItem.getResourceId());
        final String folderPath = downloader.downloadUrl;
        RetrofitManager.getInstance().getApiService().getWordDetails(detailItem.getResourceId()).enqueue(new HttpCallback<JSONObject>() {

            @Override
            public void onSuccess(BaseCallModel t) {


                List<WordDictationItem> wordList = JSON.parseArray(t.obj.toString(), WordDictationItem.class);

                for (int i = 0; i < wordList.size(); i++) {

                    WordDictationItem wordDictationItem = wordList.get(i);

                    // Folder + word id + suffix, e.g. folder F, id "12" and suffix ".mp3" give F +
                    // "12.mp3"; words without that file keep saveFilePath unset.
                    String filePath = folderPath + wordDictationItem.getId() + wordDictationItem.getSuffix();

                    if (FileUtils.exists(filePath)) {

                        wordDictationItem.setSaveFilePath(filePath);
                    }
                }

                callback.onWordDictationLoaded(detailItem, wordList, folderPath);


            }


            @Override
            public void showError(String msg) {


                callback.onError(msg);
            }

            @Override
            public void onBusinessError(BaseCallModel model) {


                callback.onError(model.msg);
            }
        });

    }


    public void loadSpeechEvaluation(final SpeechEvaluationListUnitItem unitItem, final Context ctx,
                                     final HomeworkDetailItem homeworkDetailItem,
                                     final HomeworkCallback callback) {

        // The oral unit id selects the request and is handed again to the repository with the
        // response text.
        RetrofitManager.getInstance().getApiService().getOralUnitDetails(unitItem.getOralunitId()).enqueue(new HttpCallback<JSONObject>() {

            @Override
            public void onSuccess(BaseCallModel t) {


                try {
                    SpeechEvaluationRepository repository = new SpeechEvaluationRepository(ctx);

                    ArrayList<SpeechEvaluationDetailItem> datas = repository.parseDetailItems(unitItem.getOralunitId(),
                            t.obj.toString(), false, true);


                    callback.onSpeechEvaluationLoaded(datas, homeworkDetailItem);

                } catch (JSONException e) {

                    // A parsing failure is reported through onError rather than escaping
                    // onSuccess.
                    callback.onError(e.getMessage());
                }
            }


            @Override
            public void showError(String msg) {


                callback.onError(msg);
            }

            @Override
            public void onBusinessError(BaseCallModel model) {


                callback.onError(model.msg);
            }
        });
    }


    public void loadHomeworkList(String userId, String type, final HomeworkCallback callback) {

        RetrofitManager.getInstance().getApiService().getHomeworkDetail(userId, type).enqueue(new HttpCallback<JSONObject>() {

            @Override
            public void onSuccess(BaseCallModel t) throws JSONException {

                // Stays null when the response has no obj, and the callback still fires with null.
                ArrayList<HomeworkDetailItem> list = null;

                if (t.obj != null) {

                    list = (ArrayList<HomeworkDetailItem>) JSON.parseArray(t.obj.toString(), HomeworkDetailItem.class);
                }


                callback.onHomeworkListLoaded(list);

            }


            @Override
            public void showError(String msg) {


                callback.onError(msg);
            }

            @Override
            public void onBusinessError(BaseCallModel model) {


                callback.onError(model.msg);
            }
        });

    }


    public void fetchHomeworkFile(String userId, final String resourceId, final HomeworkCallback callback) {


        RetrofitManager.getInstance().getApiService().getRectInfo(userId, resourceId).enqueue(new HttpCallback<JSONObject>() {

            @Override
            public void onSuccess(BaseCallModel t) throws JSONException {

                // With no obj neither onDataDownloaded nor onError is called, so a caller waiting
                // on this fetch gets no answer.
                if (t.obj != null) {

                    String content = t.obj.toString();

                    callback.onDataDownloaded(resourceId, content);

                }


            }


            @Override
            public void showError(String msg) {
                callback.onError(msg);
            }

            @Override
            public void onBusinessError(BaseCallModel model) {
                callback.onError(model.msg);
            }
        });

    }


}
