package com.valnoto.yyb.book.download;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of one download row, kept as the row's tag.
 */
public class DownloadViewHolder {
    private ImageView leftImage;
    private TextView nameView;
    private TextView statusView;
    private ImageView actionButton;
    private ImageView emailButton;
    private ProgressBar progressBar;

    public ImageView getLeftImage() {
        return leftImage;
    }

    public void setLeftImage(ImageView leftImage) {
        this.leftImage = leftImage;
    }

    public TextView getNameView() {
        return nameView;
    }

    public void setNameView(TextView nameView) {
        this.nameView = nameView;
    }

    public TextView getStatusView() {
        return statusView;
    }

    public void setStatusView(TextView statusView) {
        this.statusView = statusView;
    }

    public ImageView getActionButton() {
        return actionButton;
    }

    public void setActionButton(ImageView actionButton) {
        this.actionButton = actionButton;
    }

    public ImageView getEmailButton() {
        return emailButton;
    }

    public void setEmailButton(ImageView emailButton) {
        this.emailButton = emailButton;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
