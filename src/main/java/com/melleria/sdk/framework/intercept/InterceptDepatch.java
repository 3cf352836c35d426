package com.melleria.sdk.framework.intercept;

import android.content.Context;

import com.melleria.sdk.framework.callback.OptCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs the registered interceptors by ascending order. Each one is waited for until it completes
 * its callback, unless it was registered as async; then the dispatch's own callback completes
 * with the last result. An error stops the chain and reaches the dispatch's callback.
 */
public class InterceptDepatch {
    private static final InterceptDepatch INSTANCE = new InterceptDepatch();
    private final Map<Integer, Object[]> mInterceptors = new TreeMap<>();

    public interface IInterceptor {
        void intercept(Context context, Object params, OptCallBack callBack);
    }

    public static InterceptDepatch intercept() {
        return INSTANCE;
    }

    /** One interceptor an order: registering the same order again replaces it. */
    public synchronized void register(int order, boolean async, IInterceptor interceptor) {
        mInterceptors.put(order, new Object[]{async, interceptor});
    }

    public void dispatch(Context context, Object params, OptCallBack callBack) {
        List<Object[]> chain;
        synchronized (this) {
            chain = new ArrayList<>(mInterceptors.values());
        }
        next(chain, 0, context, params, null, callBack);
    }

    private void next(List<Object[]> chain, int index, Context context, Object params, Object last, OptCallBack callBack) {
        if (index >= chain.size()) {
            if (callBack != null) {
                callBack.onComplete(last);
            }
            return;
        }
        boolean async = (Boolean) chain.get(index)[0];
        IInterceptor interceptor = (IInterceptor) chain.get(index)[1];
        interceptor.intercept(context, params, new OptCallBack() {
            @Override
            public void onComplete(Object data, Object... objects) {
                if (!async) {
                    next(chain, index + 1, context, params, data, callBack);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (!async && callBack != null) {
                    callBack.onError(throwable);
                }
            }
        });
        if (async) {
            next(chain, index + 1, context, params, last, callBack);
        }
    }
}
