/*
 * Drives FaceModule.liveFace with JSON options under Robolectric. Refusals must answer -1 and
 * start no activity. A good call must fill the shared FaceSdkManager config and TipsConfig, and
 * the opened screen must report 1, -2 or -4 as frames, timers or the close button decide. Frames
 * go straight to onFrame, because FaceEngine.process returns null for every preview frame. Both
 * singletons keep state between calls.
 */
package com.talvorix.uniplugin_bdface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvorix.uniplugin_bdface.a.FaceConfig;
import com.talvorix.uniplugin_bdface.a.FaceSdkManager;
import com.talvorix.uniplugin_bdface.a.LivenessType;
import com.talvorix.uniplugin_bdface.a.ResultCode;
import com.talvorix.uniplugin_bdface.faceplatform_ui.TipsConfig;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LiveFaceTest {

    private final List<JSONObject> results = new ArrayList<>();
    /** Copies each result, as FaceModule reuses one object. */
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invokeAndKeepAlive(Object data) {
            // The JSON round trip makes a deep copy before the module changes its object again.
            results.add(JSON.parseObject(JSON.toJSONString(data)));
        }
    };
    private Activity host;
    private FaceModule module;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new FaceModule();
        module.mWXSDKInstance = new WXSDKInstance(host);
    }

    /**
     * Returns null when liveFace refused to start the screen.
     */
    private Intent call(String options) {
        module.liveFace(JSON.parseObject(options), callback);
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * setup() runs create, start and resume, so the detection prompt and its 15 s timer are
     * already live.
     */
    private FaceLivenessExpActivity open(String options) {
        return Robolectric.buildActivity(FaceLivenessExpActivity.class, call(options)).setup().get();
    }

    private JSONObject last() {
        return results.get(results.size() - 1);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * blurness has no getter, so it is read by reflection from the shared config.
     */
    private static float blur() throws Exception {
        Field field = FaceConfig.class.getDeclaredField("blurness");
        field.setAccessible(true);
        return field.getFloat(FaceSdkManager.a().b());
    }

    /**
     * Clearing first makes last() the answer to this call only.
     */
    private void assertRefused(String options, String msg) {
        results.clear();
        module.liveFace(options == null ? null : JSON.parseObject(options), callback);
        assertEquals(-1, last().getIntValue("code"));
        assertEquals(msg, last().getString("msg"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void badCallsAnswerMinusOneAndOpenNothing() {
        assertRefused(null, "请填写参数配置，参数类型为Object，Object里面licenseID为必填项，其他可不填");
        assertRefused("{\"licenseID\":\"\"}", "请填写您的licenseID");
        // liveArray given as a string instead of an array counts as a parameter error.
        assertRefused("{\"licenseID\":\"x\",\"liveArray\":\"Eye\"}",
                "参数错误，请检查参数数据类型是否正确，并确保SDK的licenseID正确且license文件名没有被修改！");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Valid options with CAMERA denied still give -1.
        assertRefused("{\"licenseID\":\"x\"}", "插件需要[Manifest.permission.CAMERA]权限，请申请！");
        // A fresh module has no mWXSDKInstance, which gives the init-failure message.
        module = new FaceModule();
        assertRefused("{\"licenseID\":\"x\"}", "SDK初始化失败！");
    }

    @Test
    public void goodCallConfiguresSdkAndOpensScreen() throws Exception {
        // The config keeps actions in LivenessType order, without duplicates or unknown names:
        // [HeadDown, Mouth, Eye, Nod, Eye] becomes [Eye, Mouth, HeadDown].
        Intent intent = call("{\"licenseID\":\"x\",\"liveArray\":[\"HeadDown\",\"Mouth\",\"Eye\",\"Nod\",\"Eye\"],"
                + "\"liveRandom\":1,\"sound\":1,\"textColor\":\"#112233\",\"blur\":\"height\","
                + "\"tipsModel\":{\"liveness_mouth\":\"open wide\"}}");
        assertEquals(FaceLivenessExpActivity.class.getName(), intent.getComponent().getClassName());
        // A good call reports nothing yet; its result comes when the screen ends.
        assertTrue(results.isEmpty());
        assertTrue(FaceSdkManager.a().c() != null);
        FaceConfig config = FaceSdkManager.a().b();
        assertEquals(Arrays.asList(LivenessType.Eye, LivenessType.Mouth, LivenessType.HeadDown), config.e());
        assertTrue(config.f() && config.g());
        // sound:1 switches the tone off.
        assertFalse(config.h());
        assertEquals("#112233", config.b());
        // blur maps to blurness: height gives 0.3, bigHeight 0.1, and normal or absent 0.5.
        assertEquals(0.3f, blur(), 0f);
        assertEquals("open wide", TipsConfig.a().a(ResultCode.Liveness_Mouth));

        // Without liveArray every LivenessType is asked and liveness stays on, while sound and
        // random order fall back to on and off.
        call("{\"licenseID\":\"x\",\"blur\":\"bigHeight\"}");
        config = FaceSdkManager.a().b();
        assertEquals(Arrays.asList(LivenessType.values()), config.e());
        assertTrue(config.g() && config.h());
        assertFalse(config.f());
        assertEquals(0.1f, blur(), 0f);

        // An empty liveArray turns liveness off rather than asking nothing.
        call("{\"licenseID\":\"x\",\"liveArray\":[],\"blur\":\"normal\"}");
        assertFalse(FaceSdkManager.a().b().g());
        assertEquals(0.5f, blur(), 0f);
        // Each call starts from defaults: blur set to height and then omitted reads 0.5 again, not
        // 0.3.
        call("{\"licenseID\":\"x\",\"blur\":\"height\"}");
        call("{\"licenseID\":\"x\"}");
        assertEquals(0.5f, blur(), 0f);
    }

    @Test
    public void twoActionsPassedGiveCodeOneWithImages() {
        FaceLivenessExpActivity screen = open(
                "{\"licenseID\":\"x\",\"liveArray\":[\"Mouth\",\"Eye\"],\"callBackOtherImage\":true}");
        // [Mouth, Eye] is stored as [Eye, Mouth], so after detection the first prompt is Eye.
        screen.onFrame(ResultCode.OK, "face0");
        assertEquals(TipsConfig.a().a(ResultCode.Liveness_Eye), text(screen, R.id.liveness_top_tips));
        screen.onFrame(ResultCode.OK, "face1");
        // Two OKs cover detection and Eye; nothing is reported until Mouth passes.
        assertTrue(results.isEmpty());
        screen.onFrame(ResultCode.OK, "face2");

        assertEquals(1, last().getIntValue("code"));
        // bestImage0, the detection image, goes out as base64ImageResult; callBackOtherImage adds
        // bestImage1 and bestImage2.
        assertEquals("face0", last().getString("base64ImageResult"));
        assertEquals(JSON.parseObject("{\"bestImage1\":\"face1\",\"bestImage2\":\"face2\"}"),
                last().getJSONObject("otherBase64Image"));
        assertTrue(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.liveness_success).getVisibility());
        // One tone per prompt: detection plus two actions.
        assertEquals(3, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void randomOrderShufflesTheActions() {
        Set<String> firstPrompts = new HashSet<>();
        // With 7 actions, ten equal first prompts have a chance of (1/7)^9, about 1 in 40 million.
        for (int i = 0; i < 10; i++) {
            FaceLivenessExpActivity screen = open("{\"licenseID\":\"x\",\"liveRandom\":1}");
            screen.onFrame(ResultCode.OK, "face0");
            firstPrompts.add(text(screen, R.id.liveness_top_tips));
        }
        assertTrue(firstPrompts.size() > 1);
    }

    @Test
    public void livenessOffPassesOnDetectionAlone() {
        FaceLivenessExpActivity screen = open("{\"licenseID\":\"x\",\"liveArray\":[],\"sound\":1}");
        screen.onFrame(ResultCode.OK, "face0");
        assertEquals(1, last().getIntValue("code"));
        assertEquals("face0", last().getString("base64ImageResult"));
        // Without callBackOtherImage, no otherBase64Image key is sent.
        assertFalse(last().containsKey("otherBase64Image"));
        assertTrue(screen.isFinishing());
        // sound:1 disabled the tone, so no prompt played one.
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
    }

    @Test
    public void framesWithoutOkShowTipsAndPassNothing() {
        FaceLivenessExpActivity screen = open("{\"licenseID\":\"x\",\"tipsModel\":{\"detect_no_face\":\"no face\"}}");
        SurfaceView surface = screen.findViewById(R.id.liveness_surface);
        // Opens the Robolectric camera so that onPreviewFrame has a preview size to pass on.
        screen.surfaceCreated(surface.getHolder());
        // An NV21 buffer for 640×480 is 640·480·1.5 = 460800 bytes; process answers null, so
        // onFrame is skipped and the detection prompt stays.
        screen.onPreviewFrame(new byte[640 * 480 * 3 / 2], null);
        assertEquals(TipsConfig.a().a(ResultCode.Detect_FaceIn), text(screen, R.id.liveness_top_tips));
        // A non-OK status goes to the bottom line, here with the custom detect_no_face tip.
        screen.onFrame(ResultCode.Detect_NoFace, null);
        assertEquals("no face", text(screen, R.id.liveness_bottom_tips));
        assertTrue(results.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void timeoutsGiveCodeMinusTwo() {
        FaceLivenessExpActivity screen = open("{\"licenseID\":\"x\"}");
        // idleMainLooper moves the clock and runs what falls due; at 14 s the 15 s detection timer
        // has not fired yet.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertTrue(results.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(-2, last().getIntValue("code"));
        assertTrue(screen.isFinishing());

        results.clear();
        screen = open("{\"licenseID\":\"x\"}");
        screen.onFrame(ResultCode.OK, "face0");
        // After detection passes, the first action's 10 s timer is the one pending.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(-2, last().getIntValue("code"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeGivesCodeMinusFourOnly() {
        FaceLivenessExpActivity screen = open("{\"licenseID\":\"x\"}");
        screen.findViewById(R.id.liveness_close).performClick();
        assertEquals(-4, last().getIntValue("code"));
        assertTrue(screen.isFinishing());
        // Idling past the detection timeout must not add a second result after close.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(1, results.size());
    }

    @Test
    public void optionColoursReachTipsAndMask() {
        FaceLivenessExpActivity screen = open("{\"licenseID\":\"x\",\"textColor\":\"#112233\","
                + "\"textStorkColor\":\"#445566\",\"backgroundColor\":\"#778899\",\"roundColor\":\"#AABBCC\"}");
        for (int id : new int[] {R.id.liveness_top_tips, R.id.liveness_bottom_tips}) {
            TextView tips = screen.findViewById(id);
            // parseColor turns #RRGGBB into full alpha, hence the leading 0xFF.
            assertEquals(0xFF112233, tips.getCurrentTextColor());
            assertEquals(0xFF445566, tips.getShadowColor());
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        screen.findViewById(R.id.liveness_round).draw(canvas);
        // The canvas shadow records draws: one path for the mask and one circle for the ring.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals(1, drawn.getPathPaintHistoryCount());
        assertEquals(0xFF778899, drawn.getDrawnPathPaint(0).getColor());
        assertEquals(0xFFAABBCC, drawn.getDrawnCircle(0).paint.getColor());
    }
}
