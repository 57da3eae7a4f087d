// Stand-in for the APICloud engine's per-call context (a host program, not rebuilt here): the
// call's args and the page's callback. A host overrides success and error to receive the replies.
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

import org.json.JSONObject;

public class UZModuleContext {

    private final UZWebView mWebView;
    private final JSONObject mArgs;

    public UZModuleContext(UZWebView webView, JSONObject args) {
        mWebView = webView;
        mArgs = args;
    }

    public String optString(String name, String fallback) {
        return mArgs.optString(name, fallback);
    }

    /** Maps fs:// and widget:// to files in those folders; other paths stay as they are. */
    public String makeRealPath(String path) {
        if (path.startsWith("fs://")) {
            return new File(mWebView.fsDir, path.substring(5)).getAbsolutePath();
        }
        if (path.startsWith("widget://")) {
            return new File(mWebView.widgetDir, path.substring(9)).getAbsolutePath();
        }
        return path;
    }

    /**
     * Only prints here and ignores delete, while the engine's context passes ret to the page's
     * JavaScript callback and uses delete to decide whether that callback is removed.
     */
    public void success(JSONObject ret, boolean delete) {
        System.out.println("ret: " + ret);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        System.out.println("err: " + err);
    }
}
