package com.melleria.sdk.plug;

import android.os.Build;

import com.melleria.base.ConfigService;
import com.melleria.base.entity.SdkIntegrationDetectorPlatformConfig;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.log.MLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 客户端数数上报数据缓存
 */
public class ShuShuLogAggregator {

    /**
     * needAggregate requires both conditions: the key is in this list and eventValue contains one
     * of the scenarios.
     */
    private static final List<String> SUPPORTED_EVENTS = Arrays.asList(
            "init_ltsdk",
            "logout_ltsdk",
            "login_ltsdk",
            "recharge_ltsdk");

    /**
     * The first entry includes literal double quotes. Matching is by substring, so eventValue must
     * contain the quoted text.
     */
    private static final List<String> SUPPORTED_SCENARIOS = Arrays.asList(
            "\"SDK初始化\"",
            "登录账号",
            "注销账号",
            "获取商品详情",
            "商品支付"
    );

    // Critical events that trigger immediate flush
    private static final List<String> CRITICAL_EVENTS = List.of(
            "SDK初始化",
            "登录账号",
            "商品支付"
    );

    private static final String TAG = "ShuShuLogAggregator";
    private static final int DEFAULT_LOG_THRESHOLD = 20; // Default number of logs to trigger a flush
    private static final int DEFAULT_INTERVAL_MS = 10 * 1000; // Default periodic flush interval (10 seconds)
    private static final int UNIT_MILLISECOND_IN_SECOND = 1000;
    private static final int DEFAULT_BATCH_NUM = 20;
    private int thresholdNum = DEFAULT_LOG_THRESHOLD;
    private int intervalMs = DEFAULT_INTERVAL_MS;
    private int batchNum = DEFAULT_BATCH_NUM;
    private final List<ShushuEntity> logCache = new ArrayList<>();
    private final Timer timer = new Timer();
    private OnLogsFlushListener listener; // Callback for flushing logs

    private ShuShuLogAggregator() {
    }

    public static ShuShuLogAggregator getInstance() {
        return ShuShuLogAggregator.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ShuShuLogAggregator INSTANCE = new ShuShuLogAggregator();
    }

    public void init() {
        // The config values are strings. Interval is given in seconds, e.g. "10" gives 10 * 1000 =
        // 10000 ms. A non-numeric value throws NumberFormatException out of init.
        SdkIntegrationDetectorPlatformConfig config = ConfigService.getService().getConfigInfo().getSdkIntegrationDetectorPlatformConfig();
        if (config != null) {
            if (!PreCheck.isAnyBlank(config.getThreshold())) {
                this.thresholdNum = Integer.parseInt(config.getThreshold());
            }
            if (!PreCheck.isAnyBlank(config.getInterval())) {
                this.intervalMs = Integer.parseInt(config.getInterval()) * UNIT_MILLISECOND_IN_SECOND;
            }
            if (!PreCheck.isAnyBlank(config.getBatchSize())) {
                this.batchNum = Integer.parseInt(config.getBatchSize());
            }
        }
        // The timer reads intervalMs once, here. Calling init again schedules a second task.
        // Calling it after stopPeriodicFlush throws IllegalStateException.
        startPeriodicFlush();
    }

    // Method to allow changing the threshold dynamically
    public void setThresholdNum(int thresholdNum) {
        this.thresholdNum = thresholdNum;
    }

    // Method to allow changing the interval dynamically
    public void setIntervalMs(int intervalMs) {
        // Has no effect on a timer that is already scheduled.
        this.intervalMs = intervalMs;
    }

    public void setBatchNum(int batchNum) {
        this.batchNum = batchNum;
    }

    /**
     * Add a ShuShu log to the cache
     *
     * @param log
     */
    public synchronized void addLog(ShushuEntity log) {
        SdkIntegrationDetectorPlatformConfig config = ConfigService.getService().getConfigInfo().getSdkIntegrationDetectorPlatformConfig();
        // A null config counts as open, so logs are cached.
        if (config != null && !config.isOpen()) {
            MLog.d(TAG, "开关未开，不上报新增的埋点事件");
            return;
        }
        MLog.d(TAG, String.format(Locale.CHINESE, "eventKey=%s, eventName=%s", log.eventKey, log.eventValue));
        logCache.add(log);
        // If the log is a critical event, flush immediately
        if (isCriticalEvent(log)) {
            MLog.d(TAG, "trigger flushLogs with criticalEvents");
            flushLogs();
            return;
        }

        // Check if the threshold is reached and flush logs if necessary
        if (logCache.size() >= thresholdNum) {
            MLog.d(TAG, "trigger flushLogs with threshold");
            flushLogs();
        }
    }

    /**
     * Add a ShuShu log to the cache without triggering a flush
     *
     * @param log
     */
    public synchronized void addLogToCache(ShushuEntity log) {
        // Skips the on/off switch and both flush triggers. These logs leave only with a later
        // flush.
        logCache.add(log);
    }


    /**
     * Check if the log belongs to a critical event
     *
     * @param log ShuShuLog to be checked
     * @return true if the log is critical
     */
    private boolean isCriticalEvent(ShushuEntity log) {
        for (String criticalEvent : CRITICAL_EVENTS) {
            // eventValue must not be null, or contains() throws.
            if (log.eventValue.contains(criticalEvent)) {
                return true;
            }
        }
        return false;
    }

    // Set a listener to receive the logs when they are flushed
    public void setOnLogsFlushListener(OnLogsFlushListener listener) {
        this.listener = listener;
    }

    // Flush the cached logs and trigger the callback
    private synchronized void flushLogs() {
        if (logCache.isEmpty()) {
            return;
        }

        MLog.d(TAG, "flushLogs, num = " + logCache.size());
        if (listener != null) {
            listener.onFlush(getLogsToFlush(batchNum));
        }
    }


    private void startPeriodicFlush() {
        SdkIntegrationDetectorPlatformConfig config = ConfigService.getService().getConfigInfo().getSdkIntegrationDetectorPlatformConfig();
        // A null config also starts the timer. The period must be positive, or Timer.schedule
        // throws IllegalArgumentException.
        if (config == null || config.isTimerOpen()) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MLog.d(TAG, "trigger flushLogs with timer");
                    flushLogs();
                }
            }, intervalMs, intervalMs);
        }
    }

    /**
     * Callers hold the instance lock. With 25 cached and a limit of 20, the first 20 are returned
     * and 5 stay. removeAll removes by equals(), not by position.
     */
    private List<ShushuEntity> getLogsToFlush(int eventSizeLimit) {
        if (logCache.isEmpty()) {
            return Collections.emptyList();
        } else if (logCache.size() <= eventSizeLimit) {
            List<ShushuEntity> logs = new ArrayList<>(logCache);
            logCache.clear();
            return logs;
        } else {
            List<ShushuEntity> logs = new ArrayList<>(logCache.subList(0, eventSizeLimit));
            logCache.removeAll(logs);
            return logs;
        }
    }

    // Stop the periodic flush to release resources
    public void stopPeriodicFlush() {
        // A cancelled Timer can't be scheduled again.
        timer.cancel();
    }

    public interface OnLogsFlushListener {
        void onFlush(List<ShushuEntity> logs); // Callback to handle the flushed logs
    }
    public static boolean needAggregate(ShushuEntity shushuEntity) {
        final boolean inWhiteEvents = SUPPORTED_EVENTS.contains(shushuEntity.eventKey);
        boolean inWhiteScenarios = false;
        // Streams need API 24 (N), so older devices use the loop. Both branches give the same
        // result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            for (String scenario : SUPPORTED_SCENARIOS) {
                if (shushuEntity.eventValue.contains(scenario)) {
                    inWhiteScenarios = true;
                    break;
                }
            }
        } else {
            inWhiteScenarios = SUPPORTED_SCENARIOS.stream().anyMatch(shushuEntity.eventValue::contains);
        }
        return inWhiteEvents && inWhiteScenarios;
    }
}
