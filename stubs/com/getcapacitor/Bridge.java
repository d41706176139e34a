// Stand-in for Capacitor's Bridge: holds the activity, its WebView and one instance of each
// registered plugin under its @CapacitorPlugin name.
package com.getcapacitor;

import android.app.Activity;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
    private final Activity activity;
    private final WebView webView;
    private final Map<String, PluginHandle> plugins = new HashMap<>();

    /**
     * Only creates plugins: unlike Capacitor's Bridge, it loads no web app into the WebView and
     * adds no JavaScript bridge.
     */
    Bridge(Activity activity, WebView webView, List<Class<? extends Plugin>> pluginClasses) {
        this.activity = activity;
        this.webView = webView;
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.bridge = this;
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), new PluginHandle(plugin));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plugin " + pluginClass, e);
            }
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public Activity getActivity() {
        return activity;
    }

    public PluginHandle getPlugin(String name) {
        return plugins.get(name);
    }
}
