// Stand-in for Baidu's Android OCR SDK (its cloud service can't be reached here).
package com.baidu.ocr.sdk.model;

public class GeneralResult extends OcrResponseResult {

    public GeneralResult(String jsonRes) {
        super(jsonRes);
    }
}
