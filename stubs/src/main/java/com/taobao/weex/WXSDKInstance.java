// Stand-in for the app host's Weex runtime, which no registry serves: only the members that
// FaceModule and the example use.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {

    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
