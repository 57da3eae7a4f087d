// Stand-in for Baidu's Android OCR SDK (its cloud service can't be reached here): the callback of
// every SDK request.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {

    void onResult(T result);

    void onError(OCRError error);
}
