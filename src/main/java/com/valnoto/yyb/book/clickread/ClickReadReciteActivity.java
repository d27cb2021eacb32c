/*
 * Lets a learner recite a page fragment: the fragment image comes in as a cache-file path and is
 * shown or hidden by tapping it, while two toggle buttons record the voice to one fixed file and
 * play it back. initData sizes the image view from the bitmap decoded in initViews and also fixes
 * audioPath, which both click handlers read. The recording and playing flags flip on each click,
 * and updateButtons disables the other button while one action runs. onDestroy stops an unfinished
 * recording and releases the player.
 */
package com.valnoto.yyb.book.clickread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.book.grounding.NoOpLogger;
import com.valnoto.yyb.framework.utils.audio.AudioPlayer;
import com.valnoto.yyb.framework.utils.audio.AudioRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClickReadReciteActivity extends BaseActivity {
    private static final String TAG = ClickReadReciteActivity.class.getSimpleName();

    /**
     * The bitmap is written to a cache file whose path travels under the "bitmap" key, as a
     * bitmap extra over the binder's size limit makes the start fail. initViews reads it back.
     */
    public static Intent newIntent(Context context, Bitmap bitmap){
        Log.i(TAG, "newIntent --> ");
        Intent intent = new Intent(context, ClickReadReciteActivity.class);
        File file = new File(context.getCacheDir(), "recite.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        intent.putExtra("bitmap",file.getPath());
        return intent;
    }

    /**
     * Toggled on each tap of the image; true means the bitmap is set on the view, false means the
     * view is cleared.
     */
    private boolean imageShown = false;
    private Bitmap bitmap;
    private String audioPath = null;

    private AudioRecorder recorder;
    private AudioPlayer player;
    /**
     * Each click flips its flag first and then starts or stops according to the new value;
     * onCompletion also clears playing when playback ends on its own.
     */
    private boolean recording = false;
    private boolean playing = false;

    private Button recordButton;
    private Button playButton;

    private TextView statusText;

    /**
     * States passed to updateButtons; any other value leaves the buttons untouched.
     */
    private static final int RECORDING = 1;
    private static final int RECORDING_FINISHED = 2;
    private static final int PLAYING = 3;
    private static final int PLAYING_FINISHED = 4;

    /**
     * Each start state disables the opposite button and turns its own label into a stop label, and
     * the matching finished state re-enables the opposite button and restores the start label, so
     * these buttons can't start recording and playback together.
     */
    private void updateButtons(int state) {
        switch (state) {
            case RECORDING:
                playButton.setEnabled(false);
                recordButton.setText(R.string.stopRecord);
                statusText.setText(R.string.recording);
                break;
            case RECORDING_FINISHED:
                playButton.setEnabled(true);
                recordButton.setText(R.string.startRecord);
                statusText.setText(R.string.record_finished);
                break;
            case PLAYING:
                recordButton.setEnabled(false);
                playButton.setText(R.string.stopPlay);
                statusText.setText(R.string.playing);
                break;
            case PLAYING_FINISHED:
                recordButton.setEnabled(true);
                playButton.setText(R.string.startPlay);
                statusText.setText(R.string.play_finished);
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_click_read_recite;
    }

    @Override
    protected void initViews() {
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("bitmap"));
    }

    @Override
    protected void initData() {
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        ImageView imgView = (ImageView) findViewById(R.id.img);
        // Keeps the aspect ratio at full screen width, multiplying before dividing to keep integer
        // precision; e.g. an 800x600 bitmap on a 1080-pixel-wide screen gives 600*1080/800 = 810.
        int imgRealH = imgHeight * screenWidth / imgWidth;
        ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
        layoutParams.height = imgRealH;
        imgView.setLayoutParams(layoutParams);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageShown = !imageShown;
                ImageView mImgView = (ImageView) v;
                if (imageShown) {
                    mImgView.setImageBitmap(bitmap);
                } else {
                    mImgView.setImageBitmap(null);
                }
            }
        });
        recordButton = (Button) findViewById(R.id.record_btn);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recording = !recording;
                if (recording) {
                    updateButtons(RECORDING);
                    // A new recorder is made for each recording; its callbacks are left empty
                    // because the button state is set here rather than from recorder events.
                    recorder = new AudioRecorder(ClickReadReciteActivity.this, new AudioRecorder.RecorderListener() {
                        @Override
                        public void onStart(Object... args) {
                        }

                        @Override
                        public void onTick(int elapsed, Object... args) {
                        }

                        @Override
                        public void onStop(int elapsed, Object... args) {
                        }
                    });
                    // audioPath is assigned at the end of initData, which finishes before any
                    // click on these buttons can be handled.
                    recorder.setFilePath(audioPath);
                    recorder.start();
                } else {
                    updateButtons(RECORDING_FINISHED);
                    recorder.stop();
                }

            }
        });
        playButton = (Button) findViewById(R.id.play_btn);
        // Nothing to play until a recording finishes; the RECORDING_FINISHED state enables this
        // button.
        playButton.setEnabled(false);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playing = !playing;
                if (playing) {
                    updateButtons(PLAYING);
                    player = new AudioPlayer();
                    // The completion callback resets the toggle itself, so the next click starts
                    // playback again instead of trying to stop a finished player.
                    player.initializeWithSource(ClickReadReciteActivity.this, audioPath, new NoOpLogger() {
                        @Override
                        public void onCompletion(Object... args) {
                            playing = false;
                            player.stop();
                            updateButtons(PLAYING_FINISHED);
                        }
                    }, false);
                    player.play();
                } else {
                    updateButtons(PLAYING_FINISHED);
                    player.stop();
                }
            }
        });


        statusText = (TextView) findViewById(R.id.tvStatus);
        // Every recording and every playback uses this one path.
        audioPath = Environment.getExternalStorageDirectory().getPath() + "/yyb/" + "audiorecordtemp" + ".3gp";
        // Nothing else makes this folder, and a recorder whose file can't be opened never starts.
        new File(audioPath).getParentFile().mkdirs();
    }

    @Override
    protected void onDestroy() {
        // Only a recorder still running is stopped; one already stopped by the button is left
        // alone.
        if (recorder != null && recorder.isRecording()) {
            recording = false;
            recorder.stop();
        }
        if (player != null) {
            playing = false;
            player.release();
        }
        super.onDestroy();
    }
}
