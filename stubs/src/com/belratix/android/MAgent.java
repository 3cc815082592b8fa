// Stand-in for the news SDK's agent switch (the SDK is outside code with no served package).
package com.belratix.android;

public class MAgent {
    public static void setDebugMode(boolean mode) {
    }
}
