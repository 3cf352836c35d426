/*
 * Tests PlugRouter and InterceptDepatch under Robolectric, with into(list) used as the callback
 * that collects each result. The router test registers Echo and checks how a call is matched by
 * plug name, function name and argument types, both synchronously and asynchronously. The
 * interceptor test checks that interceptors run in order of their number, and that a non-async
 * interceptor holds back the rest until it completes.
 */
package com.melleria;

import static com.zallaro.host.Checks.into;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.intercept.InterceptDepatch;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    @APlug(name = "Echo")
    public static class Echo extends Plug {
        @APlugFunc("say")
        public String say(String text) {
            return "said " + text;
        }

        @APlugFunc("say")
        public String say(String text, Integer times) {
            return "said " + text + " x" + times;
        }

        /**
         * later returns nothing and gives its result through the callback that the async call
         * supplies, with "x" passed as text.
         */
        @APlugFunc
        public void later(OptCallBack callBack, String text) {
            callBack.onComplete("later " + text);
        }

        @APlugFunc
        public String fail() {
            throw new IllegalStateException("broken");
        }

        public String hidden() {
            return "not a function";
        }
    }


    @Test
    public void routerMatchesFunctionsByNameAndArguments() {
        PlugRouter router = PlugRouter.getRouter();
        router.register(new Echo());
        assertEquals("said hi", router.executeSDKFuncSync("Echo", "say", "hi"));
        // The plug name is left out here, so "say" is matched by function name, and the String and
        // Integer arguments pick the two-argument overload.
        assertEquals("said hi x2", router.executeSDKFuncSync("say", "hi", 2));
        // An Integer matches neither overload's String parameter, so the call gives null instead
        // of throwing.
        assertNull(router.executeSDKFuncSync("Echo", "say", 2));
        assertNull(router.executeSDKFuncSync("Echo", "hidden"));
        // A function that throws gives null from the sync call.
        assertNull(router.executeSDKFuncSync("fail"));

        List<Object> results = new ArrayList<>();
        router.executeSDKFuncAsync(into(results), "Echo", "later", "x");
        router.executeSDKFuncAsync(into(results), "say", "y");
        router.executeSDKFuncAsync(into(results), "Echo", "fail");
        router.executeSDKFuncAsync(into(results), "nothing");
        // The async results are delivered before each call returns. say's return value also
        // reaches the callback, so the order matches the order of the calls.
        assertEquals(List.of("later x", "said y"), results.subList(0, 2));
        assertTrue(results.get(2) instanceof IllegalStateException);
        // In the async form, failures reach the callback as exceptions: the thrown
        // IllegalStateException itself, and NoSuchMethodException for an unknown name.
        assertTrue(results.get(3) instanceof NoSuchMethodException);
    }

    @Test
    public void interceptorsRunByOrderWaitingForEachUnlessAsync() {
        List<Object> steps = new ArrayList<>();
        List<OptCallBack> pending = new ArrayList<>();
        InterceptDepatch depatch = InterceptDepatch.intercept();
        // Interceptor 7 is not async and keeps its callback without calling it, so the
        // interceptors after it must wait.
        depatch.register(7, false, (context, params, callBack) -> {
            steps.add("seven");
            pending.add(callBack);
        });
        // The true flag lets dispatch go on without waiting for this callback, which is never
        // called.
        depatch.register(3, true, (context, params, callBack) -> steps.add("three"));
        depatch.register(9, false, (context, params, callBack) -> {
            steps.add("nine");
            callBack.onComplete("done");
        });
        depatch.dispatch(null, null, into(steps));
        // The interceptors run by number, 3 then 7, not in the order they were registered.
        // Interceptor 9 has not run because 7 has not completed.
        assertEquals(List.of("three", "seven"), steps);
        pending.get(0).onComplete("agreed");
        // Completing 7 releases 9, and only the last interceptor's "done" reaches the final
        // callback; "agreed" does not.
        assertEquals(List.of("three", "seven", "nine", "done"), steps);
    }
}
