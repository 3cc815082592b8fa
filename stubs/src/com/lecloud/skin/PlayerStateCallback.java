// Stand-in for the player skin's state callback (no served package).
package com.lecloud.skin;

public interface PlayerStateCallback {
    void onStateChange(int stateCode, Object... msg);
}
