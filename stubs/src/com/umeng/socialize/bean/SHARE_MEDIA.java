// Stand-in for the share SDK's platform enum (no served package; a plain stand-in for a sign-in and
// share service).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
