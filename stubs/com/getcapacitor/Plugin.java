// Stand-in for Capacitor's Plugin base class: gives a plugin its Bridge and the Bridge's activity.
package com.getcapacitor;

import android.app.Activity;

public class Plugin {
    Bridge bridge;

    public Bridge getBridge() {
        return bridge;
    }

    public Activity getActivity() {
        return bridge.getActivity();
    }
}
