/*
 * Drives one baiduTextReader module through a script of calls, building a single UZWebView from
 * the widget and fs properties and sharing both it and the module across all lines. State a call
 * leaves behind, such as an obtained token, therefore carries into later lines. Each line is
 * dispatched by reflection and followed by draining the main looper, so that call's reply prints
 * before the next line runs.
 */
package com.jaldevia.baiduTextReader;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Example host: does the APICloud engine's part under Robolectric. It runs each line of the calls
 * file, {@code NAME {json args}}, through jsmethod_NAME, prints what the page's callback gets once
 * the reply has arrived, and cleans the module up when the calls are done, as the engine does when
 * the page closes.
 * Run: mvn -q test -Dtest=ScriptHost -Dcalls=FILE -Dwidget=DIR -Dfs=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptHost {

    @Test
    public void run() throws Exception {
        UZWebView webView = new UZWebView(RuntimeEnvironment.getApplication(),
                new File(System.getProperty("widget", ".")), new File(System.getProperty("fs", ".")));
        baiduTextReader module = new baiduTextReader(webView);
        // The calls property has no default, so a run without -Dcalls fails here.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The limit of 2 splits only at the first run of whitespace, so spaces inside the JSON
            // stay with the args; "recGeneral {image: 'a.png', language_type: 'ENG'}" gives the
            // name recGeneral and the rest as args.
            String[] call = line.split("\\s+", 2);
            final String name = call[0];
            // A line holding only a name gets an empty args object.
            JSONObject args = new JSONObject(call.length > 1 ? call[1] : "{}");
            // Only a public jsmethod_NAME taking exactly one UZModuleContext is found; an unknown
            // name throws NoSuchMethodException and ends the whole run, not just that line.
            baiduTextReader.class.getMethod("jsmethod_" + name, UZModuleContext.class).invoke(module,
                    new UZModuleContext(webView, args) {
                        @Override
                        public void success(JSONObject ret, boolean delete) {
                            System.out.println(name + " ret: " + ret);
                        }

                        @Override
                        public void error(JSONObject ret, JSONObject err, boolean delete) {
                            System.out.println(name + " err: " + err);
                        }
                    });
            // The stub SDK posts every answer to the main looper, so without idling it here no
            // callback would print for this line.
            ShadowLooper.idleMainLooper();
        }
        module.onClean();
    }
}
