// Stand-in for Baidu's Android OCR SDK (its cloud service can't be reached here): a request's image
// and its params under the service's names.
package com.baidu.ocr.sdk.model;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class OcrRequestParams {

    private final Map<String, Object> params = new LinkedHashMap<>();
    private File imageFile;

    public void putParam(String name, Object value) {
        params.put(name, value);
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public void setDetectDirection(boolean detectDirection) {
        putParam("detect_direction", detectDirection);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public File getImageFile() {
        return imageFile;
    }
}
