// Stand-in for Baidu's Android OCR SDK (its cloud service can't be reached here): a recognition's
// answer, the service's JSON as it came.
package com.baidu.ocr.sdk.model;

public class OcrResponseResult {

    private final String jsonRes;

    public OcrResponseResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
