/*
 * Runs the face liveness screen on top of FaceLivenessActivity, recolors its tips text and ring
 * background, and loads its close, sound and success icons from app assets. The outcome goes to a
 * single static LivenessCallback, which must be set before the activity starts. Success sends 1
 * with the image map, any of the three timeout codes sends -1 with null, and back or close sends
 * -2 with null. Success and timeout also finish the activity, while other result codes neither
 * report nor finish.
 */
package com.talvorix.uniplugin_bdface;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.talvorix.uniplugin_bdface.a.ResultCode;
import com.talvorix.uniplugin_bdface.faceplatform_ui.FaceLivenessActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class FaceLivenessExpActivity extends FaceLivenessActivity {

    /**
     * Static, so every instance shares one listener and each setCallback call replaces the
     * previous one; while it is null, results are dropped silently.
     */
    private static LivenessCallback callback;

    public static void setCallback(LivenessCallback callback) {
        FaceLivenessExpActivity.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a
        // malformed color value makes onCreate fail after super.onCreate has built the views.
        tipsTopText.setTextColor(Color.parseColor(colors.b()));
        tipsBottomText.setTextColor(Color.parseColor(colors.b()));
        roundBackground.setBackgroundColor(Color.parseColor(colors.c()));
        roundBackground.setRoundColor(Color.parseColor(colors.d()));

        this.rootView.findViewById(R.id.liveness_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routing the close button through onBackPressed makes a tap report -2, the same
                // as the system back key.
                onBackPressed();
            }
        });
        AssetManager am = this.getAssets();
        if (am != null) {
            // Each asset is opened in its own try-with-resources, so a missing file only logs and
            // leaves that one image unset while the other icons still load.
            try (InputStream inputStream = am.open("close_live.png")) {
                this.closeImage.setImageBitmap(BitmapFactory.decodeStream(inputStream));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (soundEnabled) {
                //声音
                try (InputStream inputStream = am.open("open_sound.png")) {
                    this.soundImage.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try (InputStream inputStream = am.open("close_sound.png")) {
                    this.soundImage.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try (InputStream inputStream = am.open("live_success.png")) {
                this.successImage.setImageBitmap(BitmapFactory.decodeStream(inputStream));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onDetectFinished(ResultCode resultCode, String img, HashMap<String, String> base64ImageList) {
        super.onDetectFinished(resultCode, img, base64ImageList);
        // Success needs both OK and livenessPassed; an OK without a passed check matches neither
        // branch, so nothing is reported and the screen stays open.
        if (resultCode == ResultCode.OK && livenessPassed) {
            if (callback != null)
            {
                callback.onResult(1, base64ImageList);
            }
            finish();
        } else if (resultCode == ResultCode.Error_DetectTimeout
                || resultCode == ResultCode.Error_LivenessTimeout
                || resultCode == ResultCode.Error_Timeout) {
            if (callback != null) {
                callback.onResult(-1, null);
            }
            finish();
        }
    }


    @Override
    public void onLivenessFinished(ResultCode resultCode, String img, HashMap<String, String> base64ImageList) {
        // Mirrors onDetectFinished, so the result mapping is the same whichever hook delivers the
        // outcome; a change to one belongs in both.
        super.onLivenessFinished(resultCode, img, base64ImageList);
        if (resultCode == ResultCode.OK && livenessPassed) {
            if (callback != null) {
                callback.onResult(1, base64ImageList);
            }
            finish();
        } else if (resultCode == ResultCode.Error_DetectTimeout
                || resultCode == ResultCode.Error_LivenessTimeout
                || resultCode == ResultCode.Error_Timeout) {
            if (callback != null) {
                callback.onResult(-1, null);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The parent's back handling runs first, then -2 is reported.
        super.onBackPressed();
        if (callback != null) {
            callback.onResult(-2, null);
        }
    }
}
