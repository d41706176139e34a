// Stand-in for Capacitor's PluginHandle: wraps the plugin instance that the Bridge holds.
package com.getcapacitor;

public class PluginHandle {
    private final Plugin instance;

    PluginHandle(Plugin instance) {
        this.instance = instance;
    }

    public Plugin getInstance() {
        return instance;
    }
}
