// Stand-in for the app host's Weex runtime, which no registry serves: only the member that
// FaceModule uses.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {

    /** The page that loaded the module; the host sets it. */
    public WXSDKInstance mWXSDKInstance;
}
