// Stand-in for the native, licensed face engine, which can't be had here. It cannot verify a
// licence, so it never authorises one and answers no status for any frame.
package faceengine;

import android.content.Context;

import com.talvorix.uniplugin_bdface.a.FaceConfig;
import com.talvorix.uniplugin_bdface.a.LivenessType;
import com.talvorix.uniplugin_bdface.a.ResultCode;

import java.util.Map;

public class FaceEngine {

    public FaceEngine(Context context, String licenseID, String licenseFileName) {
    }

    /**
     * Checks one NV21 preview frame against the config's thresholds and the action asked (null
     * while detecting). A licensed engine answers a status and, with OK, the face as a base64
     * JPEG; an unlicensed one answers null.
     */
    public Map.Entry<ResultCode, String> process(byte[] frame, int width, int height, FaceConfig config,
            LivenessType action) {
        return null;
    }
}
