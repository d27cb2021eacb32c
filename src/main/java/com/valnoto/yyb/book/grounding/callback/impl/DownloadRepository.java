/*
 * Fetches a module's unit list and downloads each unit's question audio. loadList parses the
 * server's units, drops those with no exercises, and checks the module's download folder on disk.
 * A unit whose every question mp3 already exists is marked completed, with its folder as the saved
 * path. download builds one FileDownloader task per question and runs them one after another as a
 * single queue. The queue's listener comes from the presenter. The tasks and queueSet fields are
 * replaced on each download call. Results and errors go to a presenter of the separate
 * callback2.DownloadCallback type.
 */
package com.valnoto.yyb.book.grounding.callback.impl;

import com.alibaba.fastjson.JSON;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.valnoto.yyb.book.grounding.callback.DownloadCallback;
import com.valnoto.yyb.book.grounding.model.UnitListBean;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.FileUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DownloadRepository implements DownloadCallback {
    private static final String TAG = DownloadRepository.class.getSimpleName();
    private List<BaseDownloadTask> tasks;
    private FileDownloadQueueSet queueSet;
    private com.valnoto.yyb.book.grounding.callback2.DownloadCallback presenter;

    public DownloadRepository(com.valnoto.yyb.book.grounding.callback2.DownloadCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadList(String moduleId) {
        RetrofitManager.getInstance().getApiService().getTrainUnitList(moduleId)
                .enqueue(new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(BaseCallModel model) {
                        // fastjson builds the units from the obj field of the response.
                        List<UnitListBean> units = JSON.parseArray(model.obj.toString(), UnitListBean.class);
                        // The unit folder is mainPath followed by the unit id. Example: unit 12
                        // with question 5 is looked for at mainPath + "12/5.mp3".
                        String mainPath = DownLoadFileDefine.buildFilePath(moduleId, DownLoadFileDefine.eDownLoadFileName.eDownLoadGrounding);
                        for (int i = 0; i < units.size(); i++) {
                            //如果一个练习也没有 则不显示
                            if (units.get(i).getQuantity() == 0) {
                                units.remove(i);
                                // Stepping i back after a removal keeps the next unit from being
                                // skipped. Example: with quantities [0, 3], unit 0 is removed, i
                                // becomes -1, and the loop's increment brings it to 0, the former
                                // index 1.
                                i--;
                                continue;
                            }

                            if (FileUtils.exists(mainPath + units.get(i).getId())) {
                                String savePath = mainPath + units.get(i).getId() + '/';
                                boolean downloadComplete = true;
                                // A unit with no question list keeps downloadComplete true, so an
                                // existing folder alone marks it completed.
                                if (units.get(i).getQuestionList() != null) {
                                    for (int j = 0; j < units.get(i).getQuestionList().size(); j++) {
                                        UnitListBean.QuestionListBean bean = units.get(i).getQuestionList().get(j);
                                        String mp3Path = savePath + bean.getId() + ".mp3";
                                        if (FileUtils.exists(mp3Path)) {
                                            // Questions found on disk are marked completed even
                                            // when other questions in the same unit are missing.
                                            bean.setSaveFilePath(mp3Path);
                                            bean.setDownLoadStatus(FileDownloadStatus.completed);
                                        } else {
                                            downloadComplete = false;
                                        }
                                    }
                                }
                                // every audio file is present: mark the unit as downloaded
                                if (downloadComplete) {
                                    units.get(i).setDownLoadStatus(FileDownloadStatus.completed);
                                    // The saved path ends with '/', so download can use it as a
                                    // base and append question id plus ".mp3" directly.
                                    units.get(i).setSaveFilePath(savePath);
                                }
                            }
                        }
                        presenter.onUnitsLoaded(units);
                    }

                    @Override
                    public void showError(String errorMsg) {
                        presenter.onError2(errorMsg);
                    }

                    @Override
                    public void onBusinessError(BaseCallModel model) {
                        // A business error hands the whole model to the presenter rather than just
                        // its message.
                        presenter.onModelResult(model);
                    }
                });
    }

    @Override
    public void download(final String moduleId, final int position, UnitListBean bean) {
        try {
            // The FileDownloader service is bound first if it is not connected.
            if (!FileDownloader.getImpl().isServiceConnected()) {
                FileDownloader.getImpl().bindService();
            }
            tasks = new ArrayList<>();
            String filesSavePath = bean.getSaveFilePath();
            // An empty saved path means no local folder was recorded, so the folder path is built
            // from the module and unit ids instead.
            if (filesSavePath.length() == 0) {
                filesSavePath = DownLoadFileDefine.buildFilePath(moduleId, DownLoadFileDefine.eDownLoadFileName.eDownLoadGrounding, bean.getId());
            }

            List<UnitListBean.QuestionListBean> questions = bean.getQuestionList();
            // The queue's download listener is whatever the presenter returns for 0 and this list
            // position.
            queueSet = new FileDownloadQueueSet(presenter.getDownloadTask(0, position));
            for (int i = 0; i < questions.size(); i++) {
                final UnitListBean.QuestionListBean item = questions.get(i);
                String savePath = filesSavePath + item.getId() + ".mp3";
                // Each task downloads a fixed server address followed by the question's mp3File
                // value, and is tagged with its question index. Accept-Encoding identity asks for
                // the bytes uncompressed. Progress callbacks are limited to 50 per task.
                final BaseDownloadTask task = FileDownloader.getImpl().create("http://www.audio-server.example:8088" + item.getMp3File())
                        .addHeader("Accept-Encoding", "identity")
                        .setCallbackProgressTimes(50)
                        .setTag(i)
                        .setPath(savePath);
                // tag 101 holds the id of the queue's last task, 0 on every other task
                if (i == questions.size() - 1) {
                    task.setTag(101, task.getId());
                } else {
                    task.setTag(101, 0);
                }
                tasks.add(task);
                // Records the task id on the question, tying each question to its download.
                item.setDownLoadId(task.getId());
            }

            // Each failed task is retried once. downloadSequentially starts a task only after the
            // previous one ends.
            queueSet.setAutoRetryTimes(1);
            queueSet.downloadSequentially(tasks);
            queueSet.start();
        } catch (Exception e) {
            // Any exception while building or starting the queue is passed to the presenter as
            // text.
            presenter.onError2(e.toString());
        }
    }
}
