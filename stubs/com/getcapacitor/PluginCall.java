// Stand-in for Capacitor's PluginCall: made by its caller (the web page's side) with the call's
// data; keeps what the plugin resolved for the caller to read.
package com.getcapacitor;

public class PluginCall {
    private final JSObject data;
    private volatile JSObject resolved;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name) {
        return data.optString(name, null);
    }

    public Integer getInt(String name) {
        return data.has(name) ? data.optInt(name) : null;
    }

    public JSObject getData() {
        return data;
    }

    public void resolve(JSObject result) {
        resolved = result;
    }

    public JSObject getResolved() {
        return resolved;
    }
}
