package com.braroto.sdk.play.entity;

import java.util.List;

/** The CDE node list reply: its code and message, the nodes and the server time. */
public class NodeInfoList {
    private String ercode;
    private String errinfo;
    private List<Node> nodelist;
    private long curtime;

    public NodeInfoList(String ercode, String errinfo, List<Node> nodelist, long curtime) {
        this.ercode = ercode;
        this.errinfo = errinfo;
        this.nodelist = nodelist;
        this.curtime = curtime;
    }

    public String getErcode() {
        return ercode;
    }

    public String getErrinfo() {
        return errinfo;
    }

    public List<Node> getNodelist() {
        return nodelist;
    }

    public long getCurtime() {
        return curtime;
    }
}
