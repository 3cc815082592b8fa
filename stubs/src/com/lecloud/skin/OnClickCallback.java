// Stand-in for the player skin's click callback (no served package).
package com.lecloud.skin;

public interface OnClickCallback {
    void onClick(int type);
}
