package com.valnoto.yyb.book.listenExercise;

import java.io.Serializable;
import java.util.List;

/**
 * One question of a listening exercise as the server sends it (kind, category, title text, image
 * and audio, options, analysis), with the user's answer and whether it is finished and right.
 */
public class ListenExercise implements Serializable {
    private String id;
    private String type;
    private String category;
    private String title;
    private String titleImage;
    private String titleMp3;
    private String caption;
    private String name;
    private String paraphrase;
    private String audioFile;
    private String analyze;
    private String optionIndexAll;
    private List<ListenExerciseOption> optionList;
    private String userAnswer;
    private boolean userRight;
    private boolean userFinished;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    public String getTitleMp3() {
        return titleMp3;
    }

    public void setTitleMp3(String titleMp3) {
        this.titleMp3 = titleMp3;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParaphrase() {
        return paraphrase;
    }

    public void setParaphrase(String paraphrase) {
        this.paraphrase = paraphrase;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public String getAnalyze() {
        return analyze;
    }

    public void setAnalyze(String analyze) {
        this.analyze = analyze;
    }

    public String getOptionIndexAll() {
        return optionIndexAll;
    }

    public void setOptionIndexAll(String optionIndexAll) {
        this.optionIndexAll = optionIndexAll;
    }

    public List<ListenExerciseOption> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<ListenExerciseOption> optionList) {
        this.optionList = optionList;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public boolean isUserRight() {
        return userRight;
    }

    public void setUserRight(boolean userRight) {
        this.userRight = userRight;
    }

    public boolean isUserFinished() {
        return userFinished;
    }

    public void setUserFinished(boolean userFinished) {
        this.userFinished = userFinished;
    }
}
