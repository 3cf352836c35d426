/*
 * Finds matching methods by reflection on every post, so there is no cached subscriber index. A
 * MAIN-mode method posted from a background thread is queued to the main looper; every other match
 * runs inline on the posting thread. A subscriber that throws is logged, and delivery continues to
 * the rest.
 */
package com.melleria.sdk.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.melleria.sdk.log.MLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event bus: post delivers the event to each registered @Subscribe method whose parameter type
 * takes it, on the thread its ThreadMode names.
 */
public class MBus {
    private static final MBus DEFAULT = new MBus();
    /**
     * Copy-on-write lets post iterate while subscribers register or unregister, even from inside a
     * delivery.
     */
    private final List<Object> mSubscribers = new CopyOnWriteArrayList<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public static MBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        // A repeated registration is ignored, so a subscriber receives an event once per matching
        // method.
        if (!mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(Object event) {
        for (Object subscriber : mSubscribers) {
            // getMethods lists public methods only, inherited ones included; a non-public
            // @Subscribe method is never found.
            for (Method method : subscriber.getClass().getMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || method.getParameterTypes().length != 1 || !method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                Runnable delivery = () -> {
                    try {
                        // Needed for public methods declared in a non-public class, such as an
                        // anonymous subscriber, which reflection otherwise refuses to call.
                        method.setAccessible(true);
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        MLog.e("MBus", "subscriber failed", e);
                    }
                };
                // A MAIN method posted from the main thread runs at once instead of being queued.
                if (subscribe.threadMode() == ThreadMode.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
                    mMain.post(delivery);
                } else {
                    delivery.run();
                }
            }
        }
    }
}
