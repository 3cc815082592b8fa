/*
 * Handles the reply to a CDE node request: on success it takes the location of the first node and
 * passes it to every observer registered with the CDEHelper, while every failure path (network
 * error, null result, missing data, empty node list) ends in notifyFailure. The observer list is
 * read from the helper once, in the constructor.
 */
package com.braroto.sdk.play.b;

import android.content.Context;

import com.android.levolley.ac;
import com.lecloud.common.base.net.BaseCallback;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.base.util.LeLog;
import com.lecloud.common.base.util.LogUtils;
import com.lecloud.common.cde.CDEHelper;
import com.braroto.sdk.play.entity.Node;
import com.braroto.sdk.play.entity.NodeInfoList;

import java.util.List;

public class NodeCallback implements BaseCallback {

    /**
     * Taken from cdeHelper.getObserver() at construction; it may be null, which both loops below
     * check.
     */
    private List<CDEHelper.CallBack> observers;

    private CDEHelper cdeHelper;
    private Context context;

    public NodeCallback(Context ctx, CDEHelper cdeHelper) {
        this.cdeHelper = cdeHelper;
        observers = cdeHelper.getObserver();
        context = ctx;
    }

    @Override
    public void onSuccess(Object json) {
        // The cast throws ClassCastException if the response object is not a ResultJson.
        handleNodeList((ResultJson) json);
    }

    @Override
    public void onFail(ac volleyError) {
        LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "NodeCallBack", "CDE：请求失败");
        notifyFailure(-1);
    }

    public void handleNodeList(ResultJson<NodeInfoList> json) {
        if (json == null) {
            LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "NodeCallBack", "CDE：请求成功，但是没有拿到response中的数据");
            notifyFailure(-1);
            return;
        }

        final NodeInfoList nodeInfoList = json.getData();
        logMessage("nodeList:" + (nodeInfoList != null ? ("状态码:" + nodeInfoList.getErcode() + "，消息:" + nodeInfoList.getErrinfo()) : null));
        if (nodeInfoList == null) {
            LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "NodeCallBack", "CDE：请求成功，但是CDE返回的有效数据为空");
            notifyFailure(-1);
            return;
        }
        List<Node> nodelist = nodeInfoList.getNodelist();
        // curtime is stored before the node list is checked, so even a reply with an empty list
        // updates the helper's time.
        cdeHelper.setCurtime(nodeInfoList.getCurtime());
        if (nodelist == null || nodelist.size() < 1) {
            LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "NodeCallBack", "CDE：请求成功，但是CDE返回的地址为空:code=" + nodeInfoList.getErcode() + ",msg=" + nodeInfoList.getErrinfo());
            notifyFailure(-1);

        } else {
            // Only the first node is used; with three nodes, the locations at index 1 and 2 are
            // ignored.
            String url = nodelist.get(0).getLocation();
            logMessage("url:" + url);
            if (observers != null && observers.size() > 0) {
                for (CDEHelper.CallBack callBack : observers) {
                    callBack.getUrlSuceeful(url);
                }
            } else {
                // With no observers the URL reaches no one and is only logged as an error.
                LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "NodeCallBack", "CDE：请求成功，但是CDE读取的url地址错误:code=" + nodeInfoList.getErcode() + ",msg=" + nodeInfoList.getErrinfo());

            }
        }
    }


    private void notifyFailure(int errorCode) {
        if (observers != null && observers.size() > 0) {
            for (CDEHelper.CallBack callBack : observers) {
                callBack.getUrlFailed(542);
            }
        }

    }

    private void logMessage(String message) {
        LogUtils.buildLog(message, context);
    }

}
