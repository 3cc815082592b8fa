// Stand-in for the player SDK's request callback (no served package).
package com.lecloud.common.base.net;

import com.android.levolley.ac;

public interface BaseCallback {
    void onSuccess(Object json);

    void onFail(ac error);
}
