// Stand-in for Baidu's Android OCR SDK (its cloud service can't be reached here).
package com.baidu.ocr.sdk.model;

public class BankCardResult extends OcrResponseResult {

    public BankCardResult(String jsonRes) {
        super(jsonRes);
    }
}
