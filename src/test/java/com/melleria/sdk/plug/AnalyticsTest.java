/*
 * Checks the analytics path: a critical event is posted to /sync_data with common game and channel
 * fields, only some event and element-name pairs are batched, and a separately built
 * ShuShuLogAggregator flushes on its threshold, on its timer or not at all when switched off. The
 * batcher helper writes its settings into the live SdkConfig, builds a new aggregator and routes
 * each flush into mFlushes. A push message handled by the Firebase service must report one event
 * with its message id URL-encoded.
 */
package com.melleria.sdk.plug;

import static com.zallaro.host.Checks.started;
import static com.zallaro.host.Checks.tracked;
import static com.zallaro.host.UnityHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melleria.MelleRiaSdk;
import com.melleria.base.ConfigService;
import com.melleria.base.SdkConfig;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.plug.push.MelleriaFirebaseMessagingService;
import com.melleria.sdk.utils.ShushuLogHelper;
import com.melleria.stubs.LocalSdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * The timer test sleeps on the test thread while a flush arrives, so the list must accept
     * writes from another thread.
     */
    private final List<List<ShushuEntity>> mFlushes = new CopyOnWriteArrayList<>();

    /** A batcher of its own, with these settings, whose flushes are kept. */
    private ShuShuLogAggregator batcher(String config) throws Exception {
        JsonObject settings = JsonParser.parseString(GsonUtils.toJson(ConfigService.getService().getConfigInfo())).getAsJsonObject();
        settings.add("sdkIntegrationDetectorPlatformConfig", JsonParser.parseString(config));
        ConfigService.getService().setConfigInfo(GsonUtils.fromJson(settings.toString(), SdkConfig.class));
        // The constructor is private, so reflection makes a separate instance; the config is
        // written before this so the new instance sees it.
        Constructor<ShuShuLogAggregator> constructor = ShuShuLogAggregator.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        ShuShuLogAggregator batcher = constructor.newInstance();
        // Each flushed batch is copied, so later changes to the list passed in cannot alter what
        // the test recorded.
        batcher.setOnLogsFlushListener(logs -> mFlushes.add(new ArrayList<>(logs)));
        batcher.init();
        return batcher;
    }

    /**
     * An event whose element name the aggregator batches; n numbers the entries so their order can
     * be checked.
     */
    private static ShushuEntity productDetails(int i) {
        return new ShushuEntity("recharge_ltsdk", "{\"element_name\":\"获取商品详情\",\"n\":" + i + "}");
    }

    @Test
    public void aCriticalEventIsSentAtOnceWithTheCommonFields() {
        started();
        ShushuLogHelper.getInstance().sdkReport("init_ltsdk", "{\"element_name\":\"SDK初始化\"}");
        assertTrue(tracked("init_ltsdk"));
        String batch = LocalSdkServer.bodies("/sync_data").stream().filter(b -> b.contains("SDK初始化")).findFirst().get();
        JsonObject common = JsonParser.parseString(batch).getAsJsonObject().getAsJsonObject("common");
        assertEquals("zallaro", common.get("game").getAsString());
        assertEquals("google", common.get("channel").getAsString());
        assertEquals("zallaro", MelleRiaSdk.getReportBaseInfo("game"));
        // An unknown field answers an empty string, not null.
        assertEquals("", MelleRiaSdk.getReportBaseInfo("no_such_field"));

        MelleRiaSdk.reportRegion("DE");
        // The region report is sent asynchronously, so its body is polled for.
        assertTrue(waitUntil(() -> LocalSdkServer.bodies("/sync_data").stream().anyMatch(b -> b.contains("report_region") && b.contains("DE")), 3000));
    }

    @Test
    public void onlyListedEventsWithAListedScenarioAreAggregated() {
        // Batching depends on the element name as well as the event: init_ltsdk is batched with
        // one name and not with the other, and click_ltsdk with the login name is not batched.
        assertTrue(ShuShuLogAggregator.needAggregate(new ShushuEntity("init_ltsdk", "{\"element_name\":\"SDK初始化\"}")));
        assertTrue(ShuShuLogAggregator.needAggregate(productDetails(1)));
        assertTrue(!ShuShuLogAggregator.needAggregate(new ShushuEntity("init_ltsdk", "{\"element_name\":\"SDK初始化完成\"}")));
        assertTrue(!ShuShuLogAggregator.needAggregate(new ShushuEntity("click_ltsdk", "{\"element_name\":\"登录账号\"}")));
    }

    @Test
    public void theThresholdFlushesAndABatchIsCutAtItsSize() throws Exception {
        started();
        // threshold 4 flushes on the fourth log and batchSize 3 caps each flushed batch at three;
        // with the timer off only the threshold acts.
        ShuShuLogAggregator batcher = batcher("{\"timerOpen\":false,\"threshold\":\"4\",\"batchSize\":\"3\"}");
        for (int i = 0; i < 3; i++) {
            batcher.addLog(productDetails(i));
        }
        // Trace: three logs stay queued; the fourth makes four, which flushes entries 0 to 2 and
        // leaves entry 3 behind.
        assertEquals(0, mFlushes.size());
        batcher.addLog(productDetails(3));
        assertEquals(1, mFlushes.size());
        assertEquals(3, mFlushes.get(0).size());
        assertTrue(mFlushes.get(0).get(0).eventValue.contains("\"n\":0"));

        // A login event flushes at once although only two logs are queued; that batch holds the
        // leftover entry 3 and then the login event.
        batcher.addLog(new ShushuEntity("login_ltsdk", "{\"element_name\":\"登录账号\"}"));
        assertEquals(2, mFlushes.size());
        assertEquals(2, mFlushes.get(1).size());
        assertTrue(mFlushes.get(1).get(0).eventValue.contains("\"n\":3"));
    }

    @Test
    public void theTimerFlushesAndTheSwitchOffDropsNewLogs() throws Exception {
        started();
        // With threshold 50 and interval 1, the single log can only leave through the timer; the
        // loop waits at most 30 × 100 ms = 3 s.
        ShuShuLogAggregator timed = batcher("{\"threshold\":\"50\",\"interval\":\"1\"}");
        timed.addLog(productDetails(1));
        for (int i = 0; i < 30 && mFlushes.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, mFlushes.size());
        // Stops the timer so it cannot add to mFlushes during the next part.
        timed.stopPeriodicFlush();

        // open false drops the log even though threshold 1 would flush it at once, so the count
        // stays at 1.
        ShuShuLogAggregator off = batcher("{\"open\":false,\"timerOpen\":false,\"threshold\":\"1\"}");
        off.addLog(new ShushuEntity("init_ltsdk", "{\"element_name\":\"SDK初始化\"}"));
        assertEquals(1, mFlushes.size());
    }

    @Test
    public void aPushMessageBecomesOneEventWithItsIdEncoded() {
        started();
        // A data-only message: the colon and slash in the id are URL-encoded in the event and the
        // title is empty.
        MelleriaFirebaseMessagingService service = Robolectric.buildService(MelleriaFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("google.message_id", "0:1/abc");
        data.putString("from", "sender-1");
        data.putString("gift", "gold");
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(waitUntil(() -> LocalSdkServer.bodies("/sync_data").stream().anyMatch(b -> b.contains("receive_push_msg")
                && b.contains("messageId:0%3A1%2Fabc") && b.contains("notifyTitle:,")), 3000));

        // The gcm.n fields make it a notification message; the space in the id becomes + and the
        // title and body are reported.
        Bundle notification = new Bundle(data);
        notification.putString("google.message_id", "m 2");
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.title", "Gift");
        notification.putString("gcm.n.body", "Gold for you");
        service.onMessageReceived(new RemoteMessage(notification));
        assertTrue(waitUntil(() -> LocalSdkServer.bodies("/sync_data").stream().anyMatch(b -> b.contains("messageId:m+2")
                && b.contains("notifyTitle:Gift") && b.contains("notifyBody:Gold for you")), 3000));
    }
}
