/*
 * Runs, under Robolectric, the SDK calls that other apps make, against the in-process backend, and
 * prints one numbered line for each result. The ad agent loads an H5 ad into a WebView and the
 * test calls the page's JavaScript bridge, as page script would. A node list is fed to
 * NodeCallback, and the observer on the CDEHelper prints the node URL it hands on. A setting and
 * an action tracker are saved and read back through PlayerDatabase.
 */
package com.jl.songyuan.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.belratix.adagent.AdAgent;
import com.belratix.adagent.itf.CPlusBJsAdInterface;
import com.braroto.sdk.play.b.NodeCallback;
import com.braroto.sdk.play.e.PlayerDatabase;
import com.braroto.sdk.play.entity.Node;
import com.braroto.sdk.play.entity.NodeInfoList;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.cde.CDEHelper;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Example of the SDK parts other apps call. Run with: mvn -B test -Dtest=SdkExample */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        // The backend is started before any SDK call because start() sets the JVM
        // http.proxyHost/http.proxyPort properties, which send the SDK's HTTP requests to it.
        BackendServer backend = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AdAgent.init(app);
        System.out.println("1. ad agent UUID: " + AdAgent.getUuid());
        AdAgent.createContentAdViewActivity("详情");
        WebView page = new WebView(app);
        AdAgent.loadH5Ad(app, page, "详情");
        // The Robolectric shadow returns the object that was added to the page under the name
        // "adagent"; the cast fails if loadH5Ad registered a different type.
        CPlusBJsAdInterface bridge = (CPlusBJsAdInterface) shadowOf(page).getJavascriptInterface("adagent");
        bridge.click("{\"ad_id\":\"a1\",\"order_id\":\"o1\",\"code_id\":\"c1\",\"material_id\":\"m1\",\"ad_type\":\"h5\","
                + "\"is_default\":\"N\",\"group_id\":\"g1\",\"plan_id\":\"p1\",\"originality_id\":\"r1\",\"media_id\":\"md1\"}");
        // The click may reach the backend only after click() returns, so this polls up to 100
        // times at 50 ms (about 5 s) and then prints whatever was recorded.
        for (int i = 0; i < 100 && backend.adClicks().isEmpty(); i++) {
            Thread.sleep(50);
        }
        System.out.println("2. click recorded: " + backend.adClicks());
        CDEHelper helper = new CDEHelper();
        helper.getObserver().add(new CDEHelper.CallBack() {
            public void getUrlSuceeful(String url) {
                System.out.println("3. node URL received: " + url);
            }
            public void getUrlFailed(int code) {
            }
        });
        new NodeCallback(app, helper).onSuccess(new ResultJson<>(new NodeInfoList("0", "ok",
                List.of(new Node("http://cde.example/node/1")), 1700L)));
        PlayerDatabase db = PlayerDatabase.getInstance(app);
        db.saveVideoConfig("user1", "video1", 120, "720p");
        db.saveActionTracker(Map.of("action", "play", "position", "120"));
        var config = db.getVideoConfig("user1", "video1");
        System.out.println("4. video setting: seek " + config.getSeek() + ", " + config.getDefination()
                + "; action tracker: " + db.getActionTracker());
        backend.stop();
    }
}
