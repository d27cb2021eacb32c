/*
 * Turns server JSON into speech-evaluation models, links each detail sentence to its locally
 * stored recording record, saves those records and uploads recordings. parseDetailItems loads the
 * unit's records from SQLSpokenInfo into spokenInfoList and then hands each one out by sentence
 * id. That shared list therefore only reflects the unit being parsed. uploadEvaluations sends one
 * multipart request through RetrofitManager and reports upload progress and the server result
 * through EvaluationUploadListener.
 */
package com.valnoto.yyb.book.speechevaluation.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valnoto.yyb.framework.db.SQLSpokenInfo;
import com.valnoto.yyb.framework.db.entity.SpokenInfo;
import com.valnoto.yyb.framework.model.HelpUrls;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.ProgressRequestBody;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.server.ProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechEvaluationRepository extends HelpUrls {

    /**
     * Working copy for the unit being parsed. Entries are removed as they are matched, and the
     * field stays null until the first parse that loads it.
     */
    private List<SpokenInfo> spokenInfoList;
    private SQLSpokenInfo spokenInfoDb;
    private Context context;

    public SpeechEvaluationRepository(Context context) {
        this.context = context;
        spokenInfoDb = new SQLSpokenInfo(context);
    }

    /**
     * 按单元加载本地语音记录
     */
    private void loadSpokenInfoList(String unitId) {
        // Replaces the whole working list with every record whose unitId equals the argument, so
        // records left over from an earlier unit are dropped.
        spokenInfoList = spokenInfoDb.find("unitId=?", new String[]{unitId});
    }

    /**
     * 从spokenInfoList取语音记录实体数据
     */
    private SpokenInfo takeSpokenInfo(String did) {
        // Linear search by did. The match is removed, so each record goes to at most one item and
        // later lookups scan fewer entries. Returns null when nothing matches. loadSpokenInfoList
        // must have run first.
        for (int i = 0; i < spokenInfoList.size(); i++) {
            if (spokenInfoList.get(i).getDid().equals(did)) {
                SpokenInfo spokenInfo = spokenInfoList.get(i);
                spokenInfoList.remove(i);
                return spokenInfo;
            }
        }
        return null;
    }

    /**
     * 添加或更新spokenInfo
     */
    public SpokenInfo saveSpokenInfo(SpokenInfo spokenInfo) {
        // An id of -1 marks a record not yet in the database. It is inserted and replaced by the
        // object the insert returns; any other id updates the existing row.
        if (spokenInfo.getId() == -1) {
            spokenInfo = spokenInfoDb.add(spokenInfo);
        } else {
            spokenInfoDb.updata(spokenInfo);
        }

        return spokenInfo;
    }

    /**
     * Json字符串转详情数据
     */
    public ArrayList<SpeechEvaluationDetailItem> parseDetailItems(String unitId, String json, boolean mark, boolean speech) throws JSONException {

        // Local records are attached only when both mark and speech are false. Otherwise
        // spokenInfoList is left as it is and every item keeps a null SpokenInfo.
        if (!mark && !speech)
            loadSpokenInfoList(unitId);

        ArrayList<SpeechEvaluationDetailItem> itemArrayList = new ArrayList<>();
        // Null or empty JSON gives an empty list. Malformed JSON or a missing key throws
        // JSONException and ends the whole parse.
        if (!TextUtils.isEmpty(json)) {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                SpeechEvaluationDetailItem item = new SpeechEvaluationDetailItem();
                item.setId(jsonObject.getString("id"));
                item.setText(jsonObject.getString("text"));
                // The lowercase copy comes from the text just set and uses the default locale.
                item.setLowercaseText(item.getText().toLowerCase());
                item.setType(jsonObject.getString("type"));
                // The setters for mp3File and readTime change the raw JSON values: the path gets
                // the server prefix and seconds become milliseconds.
                item.setMp3File(jsonObject.getString("mp3File"));
                item.setReadPeople(jsonObject.getString("readPeople"));
                item.setReadTime(jsonObject.getInt("readTime"));
                item.setTranslate(jsonObject.getString("translate"));
                item.setReadSex(jsonObject.getString("readSex"));

                if (!mark && !speech)
                    item.setSpokenInfo(takeSpokenInfo(item.getId()));
                itemArrayList.add(item);
            }
        }

        return itemArrayList;
    }

    /**
     * 课程列表Json数据转对象
     */
    public List<SpeechEvaluationListItem> parseListItems(String json) throws JSONException {

        // Same empty-input rule as parseDetailItems: null or empty JSON gives an empty list.
        List<SpeechEvaluationListItem> itemArrayList = new ArrayList<>();

        if (!TextUtils.isEmpty(json)) {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                SpeechEvaluationListItem item = new SpeechEvaluationListItem();
                item.setId(jsonObject.getString("id"));
                item.setName(jsonObject.getString("name"));

                // Every course must carry a subUnit array, because getJSONArray throws when it is
                // absent.
                JSONArray subUnitArray = jsonObject.getJSONArray("subUnit");
                List<SpeechEvaluationListUnitItem> unitItems = new ArrayList<>();
                for (int j = 0; j < subUnitArray.length(); j++) {
                    JSONObject subUnitObject = subUnitArray.getJSONObject(j);

                    SpeechEvaluationListUnitItem unitItem = new SpeechEvaluationListUnitItem();
                    unitItem.setOralunitId(subUnitObject.getString("oralunitId"));
                    unitItem.setName(subUnitObject.getString("name"));
                    unitItem.setLanguage(subUnitObject.getString("language"));
                    unitItem.setQuantity(subUnitObject.getString("quantity"));
                    unitItem.setHasTalk(subUnitObject.getInt("hasTalk") == 1);
                    unitItems.add(unitItem);
                }

                item.setListUnit(unitItems);
                itemArrayList.add(item);
            }
        }


        return itemArrayList;
    }

    /**
     * 语音评测结果上传
     */
    public void uploadEvaluations(String unitId, String classId, ArrayList<SpeechEvaluationDetailItem> upLoadItems, EvaluationUploadListener evaluationUploadListener) {

        // Builds one audioFiles part per item from the recording path in its SpokenInfo, so every
        // item passed in must have a SpokenInfo with a file path.
        List<MultipartBody.Part> parts = new ArrayList<>();
        String detailIds = "";
        for (int i = 0; i < upLoadItems.size(); i++) {
            SpeechEvaluationDetailItem item = upLoadItems.get(i);
            // Ids are joined with a trailing comma, for example items a and b give "a,b,", which
            // is trimmed to "a,b" below.
            detailIds += item.getId() + ",";
            File file = new File(item.getSpokenInfo().getSpeakFilePath());
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

            // Each part gets its own listener, so onUploadComplete fires once for each file whose
            // body reports done, not once per request.
            final ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestFile, new ProgressListener() {
                @Override
                public void onProgress(long bytesRead, long contentLength, boolean done) {
                    Log.d("111-onProgress", "bytesRead:" + bytesRead + ";contentLength" + contentLength);
                    if (done) {//完成
                        evaluationUploadListener.onUploadComplete();
                    }
                }
            });

            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("audioFiles", file.getName(), progressRequestBody);
            parts.add(body);
        }

        // 去掉末尾的逗号
        if (!TextUtils.isEmpty(detailIds))
            detailIds = detailIds.substring(0, detailIds.length() - 1);
        // Runs asynchronously through enqueue. An empty item list still sends the request, with
        // empty ids and no parts. Server success passes obj as a string, a business error passes
        // msg, and a transport failure goes to onNetworkError.
        RetrofitManager.getInstance().getApiService().uploadOralRecord(unitId, classId, detailIds, parts).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel baseCallModel) {
                evaluationUploadListener.onSuccess(baseCallModel.obj.toString());
            }

            @Override
            public void showError(String errorMessage) {
                evaluationUploadListener.onNetworkError(errorMessage);
            }

            @Override
            public void onBusinessError(BaseCallModel baseCallModel) {
                evaluationUploadListener.onError(baseCallModel.msg);
            }
        });
    }

    /**
     * Callbacks for uploadEvaluations: completion of each file part, then the outcome of the
     * server call.
     */
    public interface EvaluationUploadListener {
        void onUploadComplete();

        void onSuccess(String Msg);

        void onError(String Msg);

        void onNetworkError(String error);
    }
}
