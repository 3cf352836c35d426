/*
 * Robolectric test that LaunchActivity, once set up, starts the activity whose class name is given
 * by the m88_unity_activity string resource.
 */
package com.m88.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.m88.sdk.Activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Test
    public void startsTheActivityThatTheSettingNames() {
        // setup() runs create, start and resume, so the start request has been recorded by the
        // time it returns.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.m88_unity_activity), started.getComponent().getClassName());
        // This also ties the resource to one concrete class name, so changing the resource makes
        // this test fail.
        assertEquals("com.pritatix.unity.AppActivity", started.getComponent().getClassName());
    }
}
