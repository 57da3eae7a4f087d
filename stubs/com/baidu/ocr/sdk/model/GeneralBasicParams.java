// Stand-in for Baidu's Android OCR SDK (its cloud service can't be reached here): params of the
// basic and enhanced general recognizers.
package com.baidu.ocr.sdk.model;

public class GeneralBasicParams extends OcrRequestParams {

    public void setDetectLanguage(boolean detectLanguage) {
        putParam("detect_language", detectLanguage);
    }

    public void setLanguageType(String languageType) {
        putParam("language_type", languageType);
    }
}
