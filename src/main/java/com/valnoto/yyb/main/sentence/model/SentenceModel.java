/*
 * Wraps two sentence API calls and turns their responses into presenter callbacks.
 * fetchSentencePage enqueues a paged request. Once the shared callback factory hands over the data
 * object, it parses the count, page total and item list and passes them to the PageCallback.
 * fetchSentence only enqueues a hit-count update for one id and does nothing with the reply data.
 */
package com.valnoto.yyb.main.sentence.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.RetrofitManager;

import java.util.List;

import retrofit2.Call;

public class SentenceModel extends CallbackFactory {
    public void fetchSentencePage(String date, String tag, int pageSize, int pageIndex, final PageCallback callback){
        Call<org.json.JSONObject> call = RetrofitManager.getInstance().getApiService().getSentences(date, tag, pageSize, pageIndex);
        call.enqueue(createCallback(true, callback, new DataCallback() {

            @Override
            public void onDataReceived(JSONObject object, JSONObject extra) {
                // Missing count or totalPage fields read as 0 through getIntValue. The list field
                // is parsed from its JSON text into SentenceItem objects.
                final int recordCount = object.getIntValue("count");
                final int totalPages = object.getIntValue("totalPage");
                List<SentenceItem> sentenceItems = JSON.parseArray(object.getString("list"), SentenceItem.class);
                callback.onSentencesLoaded(recordCount, totalPages, sentenceItems);
            }

            @Override
            public void onModelReceived(BaseCallModel model) {

            }
        }));
    }

    public void fetchSentence(String id, final PageCallback callback){

        Call<org.json.JSONObject> call = RetrofitManager.getInstance().getApiService().updateSentenceHits(id);
        call.enqueue(createCallback(false, callback, new DataCallback() {

            @Override
            public void onDataReceived(JSONObject object, JSONObject extra) {
            }

            @Override
            public void onModelReceived(BaseCallModel model) {

            }
        }));
    }


    public interface PageCallback extends MessageCallback {
        void onSentencesLoaded(int recordCount,int totalPages, List<SentenceItem> sentenceItems);
    }
}
