/*
 * A single-method callback type, so a lambda or method reference can implement it.
 */
package com.talvorix.uniplugin_bdface;

import java.util.HashMap;

/** Receives the screen's outcome: 1 with the images, -1 on a timeout, -2 when the user closed it. */
public interface LivenessCallback {

    void onResult(int code, HashMap<String, String> base64List);
}
