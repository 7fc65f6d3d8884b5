// Stand-in for the app host's Weex runtime, which no registry serves: only the member that
// FaceModule calls.
package com.taobao.weex.bridge;

/**
 * Unlike Weex, which also declares invoke(Object), this stub has only invokeAndKeepAlive.
 */
public interface JSCallback {

    /** Hands data to the JS function and keeps it callable again. */
    void invokeAndKeepAlive(Object data);
}
