// Stand-in for the APICloud engine's page web view (a host program, not rebuilt here): it holds only
// what a module reaches through it, the app's Context, the widget folder and the fs folder.
package com.uzmap.pkg.uzcore;

import android.content.Context;

import java.io.File;

public class UZWebView {

    public final Context context;
    /** The widget's folder, holding config.xml; widget:// paths resolve into it. */
    public final File widgetDir;
    /** The app's file space; fs:// paths resolve into it. */
    public final File fsDir;

    public UZWebView(Context context, File widgetDir, File fsDir) {
        this.context = context;
        this.widgetDir = widgetDir;
        this.fsDir = fsDir;
    }
}
