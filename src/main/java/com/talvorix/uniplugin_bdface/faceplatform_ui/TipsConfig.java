/*
 * An eagerly built singleton whose EnumMap gets default tips in the constructor and is read by the
 * screen through a(ResultCode). Each one-letter setter overwrites one fixed code's entry, so a
 * change stays for every later screen in the process until it is set again.
 */
package com.talvorix.uniplugin_bdface.faceplatform_ui;

import com.talvorix.uniplugin_bdface.a.ResultCode;

import java.util.EnumMap;

/** The tip shown for each status; a(String) to w(String) replace them one by one. */
public class TipsConfig {

    private static final TipsConfig instance = new TipsConfig();
    /**
     * Only 23 of the 26 codes get tips: OK, Error_LivenessTimeout and Error_Timeout have none, so
     * a(code) gives null for them, which a TextView shows as empty text.
     */
    private final EnumMap<ResultCode, String> tips = new EnumMap<>(ResultCode.class);

    /**
     * Defaults go through the setters, so each setter's code is also where its default lands.
     */
    private TipsConfig() {
        a("未检测到人脸");
        b("请把脸移入框内");
        c("请靠近一点");
        d("请离远一点");
        e("请略微低头");
        f("请略微抬头");
        g("请略微向右转头");
        h("请略微向左转头");
        i("请勿遮挡面部");
        j("光线再亮些");
        k("请保持不动");
        l("请正对屏幕");
        m("检测超时");
        n("眨眨眼");
        o("眨眨左眼");
        p("眨眨右眼");
        q("张张嘴");
        r("向左缓慢转头");
        s("向右缓慢转头");
        t("向左或向右转头");
        u("缓慢抬头");
        v("缓慢低头");
        w("验证成功");
    }

    public static TipsConfig a() {
        return instance;
    }

    /** The tip of a status; null for one that has none. */
    public String a(ResultCode code) {
        return tips.get(code);
    }

    /**
     * The letters follow the enum order except m, which sets Error_DetectTimeout between
     * Detect_Standard and Liveness_Eye; the screen shows m's tip for both timeouts.
     */
    public void a(String tip) {
        tips.put(ResultCode.Detect_NoFace, tip);
    }

    public void b(String tip) {
        tips.put(ResultCode.Detect_FaceIn, tip);
    }

    public void c(String tip) {
        tips.put(ResultCode.Detect_ZoomIn, tip);
    }

    public void d(String tip) {
        tips.put(ResultCode.Detect_ZoomOut, tip);
    }

    public void e(String tip) {
        tips.put(ResultCode.Detect_HeadUp, tip);
    }

    public void f(String tip) {
        tips.put(ResultCode.Detect_HeadDown, tip);
    }

    public void g(String tip) {
        tips.put(ResultCode.Detect_HeadLeft, tip);
    }

    public void h(String tip) {
        tips.put(ResultCode.Detect_HeadRight, tip);
    }

    public void i(String tip) {
        tips.put(ResultCode.Detect_OccFace, tip);
    }

    public void j(String tip) {
        tips.put(ResultCode.Detect_LowLight, tip);
    }

    public void k(String tip) {
        tips.put(ResultCode.Detect_Keep, tip);
    }

    public void l(String tip) {
        tips.put(ResultCode.Detect_Standard, tip);
    }

    public void m(String tip) {
        tips.put(ResultCode.Error_DetectTimeout, tip);
    }

    public void n(String tip) {
        tips.put(ResultCode.Liveness_Eye, tip);
    }

    public void o(String tip) {
        tips.put(ResultCode.Liveness_EyeLeft, tip);
    }

    public void p(String tip) {
        tips.put(ResultCode.Liveness_EyeRight, tip);
    }

    public void q(String tip) {
        tips.put(ResultCode.Liveness_Mouth, tip);
    }

    public void r(String tip) {
        tips.put(ResultCode.Liveness_HeadLeft, tip);
    }

    public void s(String tip) {
        tips.put(ResultCode.Liveness_HeadRight, tip);
    }

    public void t(String tip) {
        tips.put(ResultCode.Liveness_HeadLeftOrRight, tip);
    }

    public void u(String tip) {
        tips.put(ResultCode.Liveness_HeadUp, tip);
    }

    public void v(String tip) {
        tips.put(ResultCode.Liveness_HeadDown, tip);
    }

    /**
     * showOutcome shows this tip on success.
     */
    public void w(String tip) {
        tips.put(ResultCode.Liveness_Good, tip);
    }
}
