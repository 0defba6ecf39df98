// Stand-in for the host runtime's main Activity: the running SDK version, and the running
// activity as the Context that widgets are made with.
package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

public class KonyMain extends Activity {

    public static int mSDKVersion = Build.VERSION.SDK_INT;

    private static KonyMain activity;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    public static Context getActivityContext() {
        return activity;
    }
}
