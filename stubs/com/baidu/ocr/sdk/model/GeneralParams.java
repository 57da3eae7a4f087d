// Stand-in for Baidu's Android OCR SDK (its cloud service can't be reached here): params of the
// general recognizer with locations.
package com.baidu.ocr.sdk.model;

public class GeneralParams extends GeneralBasicParams {

    public void setRecognizeGranularity(String recognizeGranularity) {
        putParam("recognize_granularity", recognizeGranularity);
    }

    public void setVertexesLocation(boolean vertexesLocation) {
        putParam("vertexes_location", vertexesLocation);
    }
}
