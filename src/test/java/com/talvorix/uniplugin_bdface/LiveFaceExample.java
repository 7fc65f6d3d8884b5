/*
 * Prints, rather than asserts, whatever JSON reaches the callback; after a refusal no screen has
 * started, and the run ends there.
 */
package com.talvorix.uniplugin_bdface;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The host's part, run by the README's example command: a host activity with CAMERA granted calls
 * liveFace with the JSON of -Doptions and launches the screen that the plug-in starts; then the
 * user taps close (-Duser=close) or lets the time pass (-Duser=wait). Each JS result is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveFaceExample {

    @Test
    public void run() {
        // Without this grant, liveFace refuses with code -1 and starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FaceModule module = new FaceModule();
        // A module without its instance fails setup and also answers -1.
        module.mWXSDKInstance = new WXSDKInstance(host);
        module.liveFace(JSON.parseObject(System.getProperty("options", "{\"licenseID\":\"demo\"}")),
                new JSCallback() {
                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        System.out.println("JS callback: " + JSON.toJSONString(data));
                    }
                });
        // Null when liveFace refused; its -1 result has already been printed.
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) {
            return;
        }
        Activity screen = Robolectric.buildActivity(FaceLivenessExpActivity.class, intent).setup().get();
        if ("wait".equals(System.getProperty("user"))) {
            // 15 s is the detection timer, so the screen reports its timeout, -2.
            ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        } else {
            // The close button reports -4 and finishes the screen.
            screen.findViewById(R.id.liveness_close).performClick();
        }
    }
}
