// Stand-in for the APICloud engine's module base class (a host program, not rebuilt here).
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UZModule {

    protected Context mContext;
    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        mContext = webView.context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Reads {@code <feature name="feature"><param name="key" value="..."/></feature>} from the
     * widget's config.xml; null when the file, the feature or the param is absent.
     */
    protected String getFeatureValue(String feature, String key) {
        File config = new File(mWebView.widgetDir, "config.xml");
        if (!config.isFile()) {
            return null;
        }
        try {
            NodeList features = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(config).getElementsByTagName("feature");
            for (int i = 0; i < features.getLength(); i++) {
                Element element = (Element) features.item(i);
                if (!feature.equals(element.getAttribute("name"))) {
                    continue;
                }
                NodeList params = element.getElementsByTagName("param");
                for (int j = 0; j < params.getLength(); j++) {
                    Element param = (Element) params.item(j);
                    if (key.equals(param.getAttribute("name"))) {
                        return param.getAttribute("value");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Called by the engine when the page closes. */
    protected void onClean() {
    }
}
