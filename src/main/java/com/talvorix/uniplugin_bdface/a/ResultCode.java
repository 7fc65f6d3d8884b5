/*
 * Matched by name: the screen's valueOf("Liveness_" + action) throws IllegalArgumentException for
 * a LivenessType without a Liveness_ twin.
 */
package com.talvorix.uniplugin_bdface.a;

/** A frame's status, or a step's outcome. The prompt for an action is Liveness_ + its name. */
public enum ResultCode {
    OK, Error_DetectTimeout, Error_LivenessTimeout, Error_Timeout,
    Detect_NoFace, Detect_FaceIn, Detect_ZoomIn, Detect_ZoomOut, Detect_HeadUp, Detect_HeadDown, Detect_HeadLeft,
    Detect_HeadRight, Detect_OccFace, Detect_LowLight, Detect_Keep, Detect_Standard,
    Liveness_Eye, Liveness_EyeLeft, Liveness_EyeRight, Liveness_Mouth, Liveness_HeadLeft, Liveness_HeadRight,
    Liveness_HeadLeftOrRight, Liveness_HeadUp, Liveness_HeadDown, Liveness_Good
}
