/*
 * Entry activity that looks up a class by the name held in a string resource and starts that
 * activity with no transition animation. A failed class lookup is rethrown as a RuntimeException,
 * so startup fails visibly.
 */
package com.m88.sdk.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.m88.sdk.R;

public class LaunchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            openRebootActivity();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keep the latest intent available through getIntent()
        setIntent(intent);
    }

    // 启动配置中指定的 Unity Activity
    void openRebootActivity() throws ClassNotFoundException {
        // The resource must hold a fully qualified class name, or Class.forName throws
        // ClassNotFoundException.
        Class clazz = Class.forName(getString(R.string.m88_unity_activity));

        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        // Passing 0 for both animations suppresses the enter and exit transition.
        overridePendingTransition(0, 0);
    }
}
