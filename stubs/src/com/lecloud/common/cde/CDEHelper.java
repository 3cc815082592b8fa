// Stand-in for the player SDK's CDE helper (no served package): keeps its observers and the server time.
package com.lecloud.common.cde;

import java.util.ArrayList;
import java.util.List;

public class CDEHelper {
    public interface CallBack {
        void getUrlSuceeful(String url);

        void getUrlFailed(int code);
    }

    private final List<CallBack> observers = new ArrayList<CallBack>();
    private long curtime;

    public List<CallBack> getObserver() {
        return observers;
    }

    public void setCurtime(long curtime) {
        this.curtime = curtime;
    }

    public long getCurtime() {
        return curtime;
    }
}
