// Stand-in for Baidu's Android OCR SDK (its cloud service can't be reached here): bank card params.
package com.baidu.ocr.sdk.model;

public class BankCardParams extends OcrRequestParams {
}
