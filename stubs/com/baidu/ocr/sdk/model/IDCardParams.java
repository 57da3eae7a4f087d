// Stand-in for Baidu's Android OCR SDK (its cloud service can't be reached here): ID card params.
package com.baidu.ocr.sdk.model;

public class IDCardParams extends OcrRequestParams {

    public void setIdCardSide(String idCardSide) {
        putParam("id_card_side", idCardSide);
    }
}
