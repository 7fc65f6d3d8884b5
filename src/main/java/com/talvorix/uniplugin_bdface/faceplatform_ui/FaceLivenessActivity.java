/*
 * Runs one check from camera frame to result. Each preview frame goes, with the config and the
 * current action, to FaceEngine.process. A non-null answer goes to onFrame, which either shows a
 * tip or keeps the image, advances step and prompts again. One timeout Runnable on a main-thread
 * Handler is removed on each OK frame and reposted by prompt, so at most one timer is pending.
 * Once livenessPassed is set, frames are ignored.
 */
package com.talvorix.uniplugin_bdface.faceplatform_ui;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvorix.uniplugin_bdface.R;
import com.talvorix.uniplugin_bdface.a.FaceConfig;
import com.talvorix.uniplugin_bdface.a.FaceSdkManager;
import com.talvorix.uniplugin_bdface.a.LivenessType;
import com.talvorix.uniplugin_bdface.a.ResultCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera preview behind a round mask. The face first passes detection, then each action of the
 * config in turn; each step ends with an OK frame, or with a timeout (15 s for detection, 10 s for
 * an action). Subclasses hear the outcome through onDetectFinished and onLivenessFinished.
 */
public class FaceLivenessActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    protected View rootView;
    protected TextView tipsTopText;
    protected TextView tipsBottomText;
    protected FaceRoundView roundBackground;
    protected ImageView closeImage;
    protected ImageView soundImage;
    protected ImageView successImage;
    /**
     * Read once in onCreate; it holds the whole config, thresholds included.
     */
    protected FaceConfig colors;
    protected boolean soundEnabled;
    /** True once every step has passed. */
    protected boolean livenessPassed;

    /**
     * Keys follow arrival order: the n-th OK frame is stored as bestImage(n-1), because the key
     * uses the size before the put.
     */
    private final HashMap<String, String> images = new HashMap<>();
    /**
     * A copy of the config's list, so the shuffle leaves the config alone; empty when liveness is
     * off.
     */
    private final List<LivenessType> actions = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 0 while detecting, then the 1-based number of the action asked. */
    private int step;
    private ToneGenerator tone;
    private Camera camera;
    private Camera.Size previewSize;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // A timer posted before finish() can still fire, and this check keeps a closing screen
            // from also reporting a timeout.
            if (isFinishing()) {
                return;
            }
            // Step 0 means the 15 s detection timer fired; any other step means an action's 10 s
            // timer fired.
            if (step == 0) {
                onDetectFinished(ResultCode.Error_DetectTimeout, null, images);
            } else {
                onLivenessFinished(ResultCode.Error_LivenessTimeout, null, images);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colors = FaceSdkManager.a().b();
        soundEnabled = colors.h();
        rootView = getLayoutInflater().inflate(R.layout.activity_face_liveness, null);
        setContentView(rootView);
        tipsTopText = rootView.findViewById(R.id.liveness_top_tips);
        tipsBottomText = rootView.findViewById(R.id.liveness_bottom_tips);
        roundBackground = rootView.findViewById(R.id.liveness_round);
        closeImage = rootView.findViewById(R.id.liveness_close);
        soundImage = rootView.findViewById(R.id.liveness_sound);
        successImage = rootView.findViewById(R.id.liveness_success);
        // parseColor throws IllegalArgumentException on a malformed colour string.
        if (!TextUtils.isEmpty(colors.a())) {
            int stroke = Color.parseColor(colors.a());
            tipsTopText.setShadowLayer(4, 0, 0, stroke);
            tipsBottomText.setShadowLayer(4, 0, 0, stroke);
        }
        ((SurfaceView) rootView.findViewById(R.id.liveness_surface)).getHolder().addCallback(this);
        if (colors.g()) {
            actions.addAll(colors.e());
            if (colors.f()) {
                Collections.shuffle(actions);
            }
        }
        if (soundEnabled) {
            // Volume 80 of ToneGenerator's 0–100 range; without a generator, prompt() plays
            // nothing.
            tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        }
        prompt();
    }

    /** Shows the prompt of the current step, with a tone when sound is on, and starts its timer. */
    private void prompt() {
        // For example, step 2 with actions [Eye, Mouth] looks up Liveness_Mouth.
        tipsTopText.setText(TipsConfig.a().a(step == 0 ? ResultCode.Detect_FaceIn
                : ResultCode.valueOf("Liveness_" + actions.get(step - 1).name())));
        if (tone != null) {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
        // Posting the same Runnable every time lets the single removeCallbacks in onFrame cancel
        // whichever timer is pending.
        handler.postDelayed(timeout, step == 0 ? 15000 : 10000);
    }

    /**
     * Takes the engine's answer for one frame: a status other than OK shows its tip; OK keeps the
     * image and ends the current step.
     */
    public void onFrame(ResultCode status, String image) {
        if (status != ResultCode.OK) {
            tipsBottomText.setText(TipsConfig.a().a(status));
            return;
        }
        handler.removeCallbacks(timeout);
        images.put("bestImage" + images.size(), image);
        // With actions [Eye, Mouth], OK frames at steps 0, 1 and 2 give false, false and true;
        // with no actions the first OK already gives true.
        livenessPassed = step == actions.size();
        // Post-increment: the test sees the old step, so only the first OK reports detection, and
        // step then holds the 1-based action to prompt. With no actions, that first OK reports
        // detection but not liveness.
        if (step++ == 0) {
            onDetectFinished(ResultCode.OK, images.get("bestImage0"), images);
        } else if (livenessPassed) {
            onLivenessFinished(ResultCode.OK, images.get("bestImage0"), images);
        }
        // Once passed, no new prompt is made and so no new timer is posted.
        if (!livenessPassed) {
            prompt();
        }
    }

    public void onDetectFinished(ResultCode resultCode, String img, HashMap<String, String> base64ImageList) {
        showOutcome(resultCode);
    }

    public void onLivenessFinished(ResultCode resultCode, String img, HashMap<String, String> base64ImageList) {
        showOutcome(resultCode);
    }

    /**
     * Both timeout codes show the Error_DetectTimeout tip; an OK detection with actions left
     * changes nothing.
     */
    private void showOutcome(ResultCode resultCode) {
        if (resultCode == ResultCode.OK && livenessPassed) {
            successImage.setVisibility(View.VISIBLE);
            tipsTopText.setText(TipsConfig.a().a(ResultCode.Liveness_Good));
        } else if (resultCode != ResultCode.OK) {
            tipsTopText.setText(TipsConfig.a().a(ResultCode.Error_DetectTimeout));
        }
    }

    @Override
    public void onBackPressed() {
        // Calls neither finish hook, so this class reports nothing on back.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (tone != null) {
            tone.release();
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open(colors.i());
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Clearing the callback first stops frames reaching onPreviewFrame while the camera is
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (livenessPassed || isFinishing()) {
            return;
        }
        // The action is null while detecting; a null answer leaves the tips and the timer
        // unchanged.
        Map.Entry<ResultCode, String> answer = FaceSdkManager.a().c().process(data, previewSize.width,
                previewSize.height, colors, step == 0 ? null : actions.get(step - 1));
        if (answer != null) {
            onFrame(answer.getKey(), answer.getValue());
        }
    }
}
