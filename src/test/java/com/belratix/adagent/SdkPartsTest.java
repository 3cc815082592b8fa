/*
 * Robolectric tests, on BackendTestBase, for AdAgent and player helpers: AdAgent's uuid handling,
 * reporting of H5 ad clicks through the JavaScript bridge, NodeCallback handing a node URL to
 * CDEHelper observers, and PlayerDatabase's per-video settings and action-tracker records.
 * freshInit sets AdAgent's private static isInited flag back to false by reflection before calling
 * init, since static state persists between tests in one process.
 */
package com.belratix.adagent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.android.levolley.ac;
import com.belratix.adagent.itf.CPlusBJsAdInterface;
import com.belratix.adagent.tools.AndroidUtils;
import com.braroto.sdk.play.ActionTrackerFields;
import com.braroto.sdk.play.b.NodeCallback;
import com.braroto.sdk.play.e.PlayerDatabase;
import com.braroto.sdk.play.entity.Config;
import com.braroto.sdk.play.entity.Node;
import com.braroto.sdk.play.entity.NodeInfoList;
import com.jl.songyuan.BackendTestBase;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.cde.CDEHelper;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The ad agent and the player parts. */
public class SdkPartsTest extends BackendTestBase {
    /**
     * A click payload with ten ad fields; the click test also sends a copy with media_id renamed
     * to media.
     */
    private static final String CLICK = "{\"ad_id\":\"a1\",\"order_id\":\"o1\",\"code_id\":\"c1\",\"material_id\":\"m1\",\"ad_type\":\"banner\","
            + "\"is_default\":\"N\",\"group_id\":\"g1\",\"plan_id\":\"p1\",\"originality_id\":\"r1\",\"media_id\":\"md1\"}";

    private void freshInit() throws Exception {
        Field inited = AdAgent.class.getDeclaredField("isInited");
        inited.setAccessible(true);
        inited.set(null, false);
        AdAgent.init(app);
    }

    @Test
    public void initKeepsOneUuidReplacingBadStoredOnes() throws Exception {
        freshInit();
        String uuid = AdAgent.getUuid();
        // The uuid init chose must be the one stored through AndroidUtils.
        assertEquals(uuid, AndroidUtils.readUUID(app));
        assertNotNull(AdAgent.sdkConfig);
        // Without a reset, a second init keeps the in-memory uuid and ignores the newly stored
        // one.
        AndroidUtils.saveUUID(app, "another-stored-uuid");
        AdAgent.init(app);
        assertEquals(uuid, AdAgent.getUuid());
        // After a reset, init adopts the stored value.
        freshInit();
        assertEquals("another-stored-uuid", AdAgent.getUuid());
        // null, "NULL" and a five-character value are each rejected: init must make a uuid of at
        // least 10 characters, differing from the bad one, and store it.
        for (String bad : new String[]{null, "NULL", "short"}) {
            AndroidUtils.saveUUID(app, bad);
            freshInit();
            assertTrue(AdAgent.getUuid().length() >= 10);
            assertNotEquals(bad, AdAgent.getUuid());
            assertEquals(AdAgent.getUuid(), AndroidUtils.readUUID(app));
        }
    }

    @Test
    public void h5AdClickIsReportedWithEveryParameter() throws Exception {
        freshInit();
        AdAgent.createContentAdViewActivity("详情");
        WebView page = new WebView(app);
        AdAgent.loadH5Ad(app, page, "详情");
        // The bridge is fetched from the WebView's Robolectric shadow by CPlusBJsAdInterface.NAME,
        // so click is called directly without running JavaScript.
        CPlusBJsAdInterface bridge = (CPlusBJsAdInterface) shadowOf(page).getJavascriptInterface(CPlusBJsAdInterface.NAME);
        // The payload without media_id goes first and must produce no report.
        bridge.click(CLICK.replace("\"media_id\":\"md1\"", "\"media\":\"md1\""));
        bridge.click(CLICK);
        waitFor(() -> backend.adClicks().size() == 1);
        // The extra 300 ms lets a late report of the first payload show up in the count below.
        Thread.sleep(300);
        assertEquals(1, backend.adClicks().size());
        Map<String, String> click = backend.adClicks().get(0);
        assertEquals(AdAgent.getUuid(), click.get("uuid"));
        assertEquals("a1", click.get("ad_id"));
        assertEquals("md1", click.get("media_id"));
        assertEquals("mobile", click.get("platform_type"));
        // The payload has ten fields; the exact total of 13 pins the whole parameter set of the
        // report.
        assertEquals(13, click.size());
    }

    @Test
    public void nodeCallbackHandsOnTheFirstNodeOrReportsFailure() {
        CDEHelper helper = new CDEHelper();
        List<String> seen = new ArrayList<>();
        // Records each URL, or "failed" with its code, in order.
        helper.getObserver().add(new CDEHelper.CallBack() {
            public void getUrlSuceeful(String url) {
                seen.add(url);
            }

            public void getUrlFailed(int code) {
                seen.add("failed " + code);
            }
        });
        NodeCallback callback = new NodeCallback(app, helper);
        // Two nodes arrive, but only the first node's URL is handed on, and the list's time 1700
        // becomes the helper's current time.
        callback.onSuccess(new ResultJson<>(new NodeInfoList("0", "ok",
                List.of(new Node("http://cde.example/1"), new Node("http://cde.example/2")), 1700L)));
        assertEquals(List.of("http://cde.example/1"), seen);
        assertEquals(1700L, helper.getCurtime());

        seen.clear();
        // A transport failure, a null result, a result with no list and a list with code 404 and
        // no nodes must each report code 542.
        callback.onFail(new ac("timeout"));
        callback.onSuccess(null);
        callback.onSuccess(new ResultJson<NodeInfoList>(null));
        callback.onSuccess(new ResultJson<>(new NodeInfoList("404", "none", new ArrayList<>(), 1800L)));
        assertEquals(List.of("failed 542", "failed 542", "failed 542", "failed 542"), seen);
        // The time of the failed list is still taken, so it becomes 1800.
        assertEquals(1800L, helper.getCurtime());
    }

    @Test
    public void playerDatabaseKeepsSettingsAndTrackerRecords() {
        PlayerDatabase db = PlayerDatabase.getInstance(app);
        db.saveVideoConfig("u1", "v1", 100, "720p");
        // Saving the same user and video again overwrites: one record, seek 250 and 1080p.
        db.saveVideoConfig("u1", "v1", 250, "1080p");
        Config config = db.getVideoConfig("u1", "v1");
        assertEquals(250, config.getSeek());
        assertEquals("1080p", config.getDefination());
        assertEquals(1, db.queryConfigs(null, null, null, null).size());
        // Twenty more videos for u1 bring the count to 21.
        for (int i = 2; i <= 21; i++) {
            db.saveVideoConfig("u1", "v" + i, i, "480p");
        }
        assertEquals(21, db.queryConfigs(null, null, null, null).size());
        // Saving for another user leaves only that record: all 21 of u1's, v1 included, are gone.
        db.saveVideoConfig("u2", "v9", 9, "480p");
        assertEquals(1, db.queryConfigs(null, null, null, null).size());
        assertNull(db.getVideoConfig("u1", "v1"));

        Map<String, String> tracker = new LinkedHashMap<>();
        // Every known tracker key plus one unknown key; only the known keys may come back.
        for (String key : ActionTrackerFields.KEYS) {
            tracker.put(key, key + "-value");
        }
        tracker.put("not_a_field", "dropped");
        db.saveActionTracker(tracker);
        Map<String, String> last = db.getActionTracker();
        assertEquals(ActionTrackerFields.KEYS.length, last.size());
        assertNull(last.get("not_a_field"));
        assertEquals("action-value", last.get("action"));
        // Clearing the record just read leaves none to read.
        db.clearActionTracker(last);
        assertNull(db.getActionTracker());
    }
}
