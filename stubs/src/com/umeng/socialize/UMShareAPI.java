// Plain stand-in for the sign-in SDK's UMShareAPI (a sign-in service, not rebuilt). Sign-in answers
// onComplete with an identity for the platform taken from the system property "signin.identity", and
// onError when that setting is absent.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Ignored here; the SDK passes this result on to the platform's pending sign-in, which this
     * stub never starts.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 0, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 2, listener);
    }

    private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        final String identity = System.getProperty("signin.identity");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (identity == null || identity.isEmpty()) {
                    listener.onError(platform, action, new IllegalStateException("no sign-in identity set"));
                    return;
                }
                String uid = platform.name().toLowerCase() + "-" + identity;
                Map<String, String> data = new HashMap<String, String>();
                data.put("uid", uid);
                data.put("name", identity);
                data.put("iconurl", "http://img.example/head/" + identity + ".png");
                data.put("access_token", "token-" + uid);
                data.put("unionid", "union-" + uid);
                listener.onComplete(platform, action, data);
            }
        });
    }
}
