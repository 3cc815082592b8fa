// Stand-in for the player SDK's network error type (no served package).
package com.android.levolley;

public class ac extends Exception {
    public ac(String message) {
        super(message);
    }
}
