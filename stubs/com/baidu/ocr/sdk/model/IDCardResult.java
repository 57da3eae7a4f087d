// Stand-in for Baidu's Android OCR SDK (its cloud service can't be reached here).
package com.baidu.ocr.sdk.model;

public class IDCardResult extends OcrResponseResult {

    public IDCardResult(String jsonRes) {
        super(jsonRes);
    }
}
