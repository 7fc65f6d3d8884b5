/*
 * Exposes one Weex JS method that checks its options, configures the face SDK, starts
 * FaceLivenessExpActivity and relays that activity's outcome to the JS callback as a code and msg
 * object. liveFace checks options, licenseID, context and camera permission in that order, and
 * each failure answers code -1 and returns. It then builds the liveness action list, applies tip
 * texts through setTipsModel and screen settings through setFaceConfig, and registers a
 * LivenessCallback before launching. That callback maps activity codes 1, -1 and -2 to JS codes 1
 * or -3, -2 and -4.
 */
package com.talvorix.uniplugin_bdface;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvorix.uniplugin_bdface.a.FaceConfig;
import com.talvorix.uniplugin_bdface.a.FaceSdkManager;
import com.talvorix.uniplugin_bdface.a.LivenessType;
import com.talvorix.uniplugin_bdface.faceplatform_ui.TipsConfig;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaceModule extends WXModule {

    /**
     * Refreshed from mWXSDKInstance on every liveFace call; when the instance is null, the value
     * from an earlier call is kept, or null on the first call.
     */
    private Context mContext = null;
    /**
     * This one object is reused for every call and result. Each call clears it before its error
     * paths put code and msg, and the activity callback clears it first too.
     */
    private final JSONObject result = new JSONObject();

    @JSMethod(uiThread = false)
    public void liveFace(JSONObject options, final JSCallback callback) {
        result.clear();
        // A null options object is answered at once. With a null callback the call just returns.
        if (options == null) {
            result.put("code", -1);
            result.put("msg", "请填写参数配置，参数类型为Object，Object里面licenseID为必填项，其他可不填");
            if (callback != null) {
                // invokeAndKeepAlive leaves the JS callback registered, so the same callback can
                // still receive the activity's result later.
                callback.invokeAndKeepAlive(result);
            }
            return;
        }

        List<LivenessType> livenessList = new ArrayList<>(); // 活体动作列表
        if (mWXSDKInstance != null) {
            mContext = mWXSDKInstance.getContext();
        }
        try {
            String licenseID = options.getString("licenseID");
            // TextUtils.isEmpty treats a missing key (null) and an empty string alike, and both
            // are rejected.
            if (TextUtils.isEmpty(licenseID)) {
                if (callback != null) {
                    result.put("code", -1);
                    result.put("msg", "请填写您的licenseID");
                    callback.invokeAndKeepAlive(result);
                }
                return;
            }

            if (mContext == null) {
                if (callback != null) {
                    result.put("code", -1);
                    result.put("msg", "SDK初始化失败！");
                    callback.invokeAndKeepAlive(result);
                }
                return;
            }
            // Runs before the permission check, so any exception it throws lands in the catch
            // below and reports the parameter and license message, even when the camera permission
            // is also missing.
            FaceSdkManager.a().a(mContext, licenseID, "idl-license.face-android");
            // The plugin only reports a missing camera permission and never requests it.
            if (!checkPermissions(Manifest.permission.CAMERA)) {
                if (callback != null) {
                    result.put("code", -1);
                    result.put("msg", "插件需要[Manifest.permission.CAMERA]权限，请申请！");
                    callback.invokeAndKeepAlive(result);
                }
                return;
            }
            JSONArray liveArray = options.getJSONArray("liveArray");
            // getIntValue returns 0 for a missing key. Only liveRandom == 1 randomizes and sound
            // == 0 enables sound, so by default the order is fixed and sound is on.
            int liveRandom = options.getIntValue("liveRandom"); // 活体随机顺序
            int sound = options.getIntValue("sound");
            options.getIntValue("camera");
            String textColor = options.getString("textColor"); // 文字颜色
            String textStroke = options.getString("textStorkColor"); // 文字描边颜色
            String backgroundColor = options.getString("backgroundColor"); // 背景颜色
            String roundColor = options.getString("roundColor"); // 圆环颜色
            boolean callBackOtherImage = options.getBooleanValue("callBackOtherImage"); // 是否在回调中多返回其他图片
                                                                                        // 默认false
            String blur = options.getString("blur"); // 默认值normal  normal, height, bigHeight
            JSONObject tipsObject = options.getJSONObject("tipsModel"); // 提示文字

            // With liveArray missing, all seven actions are used. An empty array, or one holding
            // none of the known names, leaves the list empty; otherwise only the known names are
            // kept.
            if (liveArray == null) {
                livenessList.add(LivenessType.Eye);
                livenessList.add(LivenessType.Mouth);
                livenessList.add(LivenessType.HeadLeft);
                livenessList.add(LivenessType.HeadRight);
                livenessList.add(LivenessType.HeadLeftOrRight);
                livenessList.add(LivenessType.HeadUp);
                livenessList.add(LivenessType.HeadDown);
            } else if (!liveArray.isEmpty()) {
                // The order comes from these checks, not from the JS array. For example, ["Mouth",
                // "Eye"] yields [Eye, Mouth], and a name repeated in the array is still added
                // once.
                if (liveArray.contains("Eye")) {
                    livenessList.add(LivenessType.Eye);
                }

                if (liveArray.contains("Mouth")) {
                    livenessList.add(LivenessType.Mouth);
                }

                if (liveArray.contains("HeadLeft")) {
                    livenessList.add(LivenessType.HeadLeft);
                }

                if (liveArray.contains("HeadRight")) {
                    livenessList.add(LivenessType.HeadRight);
                }

                if (liveArray.contains("HeadLeftOrRight")) {
                    livenessList.add(LivenessType.HeadLeftOrRight);
                }

                if (liveArray.contains("HeadUp")) {
                    livenessList.add(LivenessType.HeadUp);

                }

                if (liveArray.contains("HeadDown")) {
                    livenessList.add(LivenessType.HeadDown);
                }
            }

            setTipsModel(tipsObject);
            setFaceConfig(livenessList, liveRandom == 1, sound == 0, 0, textColor,
                    textStroke, backgroundColor, roundColor, blur);
            // The static callback is replaced on every call, so only the most recent liveFace
            // callback receives the activity's result.
            FaceLivenessExpActivity.setCallback(new LivenessCallback() {
                @Override
                public void onResult(int code, HashMap<String, String> base64List) {
                    // Clears the shared result first, because a setup error from an earlier call
                    // may have left code and msg in it.
                    result.clear();
                    // An activity code other than 1, -1 or -2 matches no case, so an empty result
                    // object is still sent.
                    switch (code) {
                        case 1:
                            // JS code 1 is only sent for a non-empty map. base64ImageResult is
                            // whatever bestImage0 maps to, and it is null if that key is absent.
                            if (base64List != null && base64List.size() > 0) {
                                result.put("code", 1);
                                result.put("msg", "提取人像成功");
                                result.put("base64ImageResult", base64List.get("bestImage0"));
                                if (callBackOtherImage) {
                                    // Removing bestImage0 from the activity's own map keeps the
                                    // main image out of otherBase64Image. For example, a map with
                                    // bestImage0 plus one other key yields one extra image; with
                                    // bestImage0 alone, the field is omitted.
                                    base64List.remove("bestImage0");
                                    if (base64List.size() > 0) {
                                        result.put("otherBase64Image", base64List);
                                    }
                                }
                            } else {
                                result.put("code", -3);
                                result.put("msg", "提取失败，没有取到人脸信息");
                            }
                            break;
                        case -1:
                            // JS codes differ from the activity's: activity -1 (timeout) becomes
                            // -2, and activity -2 (user closed) becomes -4.
                            result.put("code", -2);
                            result.put("msg", "提取失败，检测超时");
                            break;
                        case -2:
                            result.put("code", -4);
                            result.put("msg", "提取失败，用户主动关闭！");
                            break;
                    }
                    // 保持回调
                    if (callback != null) {
                        callback.invokeAndKeepAlive(result);
                    }
                }
            });
            Intent intent = new Intent(mContext, FaceLivenessExpActivity.class);
            // Launched only after the callback is registered, so the activity's outcome has a
            // listener from the start.
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Catches any exception from reading options, the SDK call, the setup helpers or the
            // launch, and reports code -1.
            if (callback != null) {
                result.put("code", -1);
                result.put("msg", "参数错误，请检查参数数据类型是否正确，并确保SDK的licenseID正确且license文件名没有被修改！");
                callback.invokeAndKeepAlive(result);
            }
        }
    }

    private boolean checkPermissions(String permission) {
        // Runtime permissions start at API 23 (M); below that, the check always passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // mContext is non-null here, because liveFace returns earlier when it is null.
        return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void setTipsModel(JSONObject model) {
        // A missing tipsModel leaves every tip text as it was.
        if (model == null) {
            return;
        }
        TipsConfig tips = TipsConfig.a();
        String detect_no_face = model.getString("detect_no_face");
        String detect_face_in = model.getString("detect_face_in");
        String detect_zoom_in = model.getString("detect_zoom_in");
        String detect_zoom_out = model.getString("detect_zoom_out");
        String detect_head_up = model.getString("detect_head_up");
        String detect_head_down = model.getString("detect_head_down");
        String detect_head_left = model.getString("detect_head_left");
        String detect_head_right = model.getString("detect_head_right");
        String detect_occ_face = model.getString("detect_occ_face");
        String detect_low_light = model.getString("detect_low_light");
        String detect_keep = model.getString("detect_keep");
        String detect_standard = model.getString("detect_standard");
        String detect_timeout = model.getString("detect_timeout");
        String liveness_eye = model.getString("liveness_eye");
        String liveness_eye_left = model.getString("liveness_eye_left");
        String liveness_eye_right = model.getString("liveness_eye_right");
        String liveness_mouth = model.getString("liveness_mouth");
        String liveness_head_left = model.getString("liveness_head_left");
        String liveness_head_right = model.getString("liveness_head_right");
        String liveness_head_left_right = model.getString("liveness_head_left_right");
        String liveness_head_up = model.getString("liveness_head_up");
        String liveness_head_down = model.getString("liveness_head_down");
        String liveness_good = model.getString("liveness_good");

        // Each key is applied only when non-empty, so omitted or blank keys keep the texts tips
        // already holds; each key goes to its own fixed setter.
        if (!TextUtils.isEmpty(detect_no_face)) {
            tips.a(detect_no_face);
        }

        if (!TextUtils.isEmpty(detect_face_in)) {
            tips.b(detect_face_in);
        }

        if (!TextUtils.isEmpty(detect_zoom_in)) {
            tips.c(detect_zoom_in);
        }

        if (!TextUtils.isEmpty(detect_zoom_out)) {
            tips.d(detect_zoom_out);
        }

        if (!TextUtils.isEmpty(detect_head_up)) {
            tips.e(detect_head_up);
        }

        if (!TextUtils.isEmpty(detect_head_down)) {
            tips.f(detect_head_down);
        }

        if (!TextUtils.isEmpty(detect_head_left)) {
            tips.g(detect_head_left);
        }

        if (!TextUtils.isEmpty(detect_head_right)) {
            tips.h(detect_head_right);
        }

        if (!TextUtils.isEmpty(detect_occ_face)) {
            tips.i(detect_occ_face);
        }

        if (!TextUtils.isEmpty(detect_low_light)) {
            tips.j(detect_low_light);
        }

        if (!TextUtils.isEmpty(detect_keep)) {
            tips.k(detect_keep);
        }

        if (!TextUtils.isEmpty(detect_standard)) {
            tips.l(detect_standard);
        }

        if (!TextUtils.isEmpty(detect_timeout)) {
            tips.m(detect_timeout);
        }

        if (!TextUtils.isEmpty(liveness_eye)) {
            tips.n(liveness_eye);
        }

        if (!TextUtils.isEmpty(liveness_eye_left)) {
            tips.o(liveness_eye_left);
        }

        if (!TextUtils.isEmpty(liveness_eye_right)) {
            tips.p(liveness_eye_right);
        }

        if (!TextUtils.isEmpty(liveness_mouth)) {
            tips.q(liveness_mouth);
        }

        if (!TextUtils.isEmpty(liveness_head_left)) {
            tips.r(liveness_head_left);
        }

        if (!TextUtils.isEmpty(liveness_head_right)) {
            tips.s(liveness_head_right);
        }

        if (!TextUtils.isEmpty(liveness_head_left_right)) {
            tips.t(liveness_head_left_right);
        }

        if (!TextUtils.isEmpty(liveness_head_up)) {
            tips.u(liveness_head_up);
        }

        if (!TextUtils.isEmpty(liveness_head_down)) {
            tips.v(liveness_head_down);
        }

        if (!TextUtils.isEmpty(liveness_good)) {
            tips.w(liveness_good);
        }

    }

    private void setFaceConfig(List<LivenessType> livenessList, boolean isLivenessRandom, boolean isSound, int camera,
            String textColor, String textStroke, String backgroundColor, String roundColor, String blur) {
        FaceConfig config = FaceSdkManager.a().b();
        // An empty action list, from an empty or unrecognized liveArray, skips setting the list
        // and randomness and passes false instead of true.
        if (livenessList.isEmpty()) {
            config.d(false);
        } else {
            // 设置活体动作及是否随机
            config.a(livenessList);
            config.c(isLivenessRandom);
            config.d(true);
        }
        // 设置提示音开关
        config.b(isSound);
        config.f(camera);
        if (!TextUtils.isEmpty(textColor)) {
            config.b(textColor);
        }

        if (!TextUtils.isEmpty(textStroke)) {
            config.a(textStroke);
        }

        if (!TextUtils.isEmpty(backgroundColor)) {
            config.c(backgroundColor);
        }

        if (!TextUtils.isEmpty(roundColor)) {
            config.d(roundColor);
        }
        // normal, height, bigHeight
        if (!TextUtils.isEmpty(blur)) {
            // The blur keyword maps to a float: "height" gives 0.3f, "bigHeight" gives 0.1f, and
            // "normal", any other text or a missing value give 0.5f.
            switch (blur) {
            case "height":
                config.b(0.3f);
                break;
            case "normal":
                config.b(0.5f);
                break;
            case "bigHeight":
                config.b(0.1f);
                break;
            default:
                config.b(0.5f);
            }
        } else {
            config.b(0.5f);
        }
        // The values from here down are constants applied on every call, and JS options cannot
        // change them.
        config.a(40f);

        config.d(400);

        config.a(10);

        config.c(10);

        config.b(10);

        config.e(200);

        config.d(.6f);

        config.c(.5f);

        config.a(true);

        config.g(2);

        // Passed back only after every setter above has run, so it carries all of these settings.
        FaceSdkManager.a().a(config);
    }
}
