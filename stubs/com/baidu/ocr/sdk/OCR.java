// Stand-in for Baidu's Android OCR SDK. Its cloud service can't be reached here and no served
// package reads cards and licences, so this stand-in answers from the request itself: the token is
// derived from the keys, and each recognition returns the recognizer's name, the params as set and
// the image's size. Like the service's replies, its answers arrive on the main thread after the
// call has returned. Its error codes are its own.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

public class OCR {

    public static final int ERROR_KEY_REFUSED = 10;
    public static final int ERROR_NO_TOKEN = 11;
    public static final int ERROR_IMAGE_MISSING = 12;
    public static final int ERROR_IMAGE_UNREADABLE = 13;

    private static OCR instance;

    private String token;
    private long logId = System.currentTimeMillis();

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context,
                                        String ak, String sk) {
        new Handler(Looper.getMainLooper()).post(() -> initAccessToken(listener, ak, sk));
    }

    private void initAccessToken(OnResultListener<AccessToken> listener, String ak, String sk) {
        if (ak.isEmpty() || sk.isEmpty()) {
            listener.onError(new OCRError(ERROR_KEY_REFUSED, "apiKey and secretKey must not be empty"));
            return;
        }
        token = UUID.nameUUIDFromBytes((ak + "\n" + sk).getBytes(StandardCharsets.UTF_8)).toString();
        listener.onResult(new AccessToken(token));
    }

    public void recognizeGeneral(GeneralParams params, OnResultListener<GeneralResult> listener) {
        recognize("general", params, listener, GeneralResult::new);
    }

    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        recognize("general_basic", params, listener, GeneralResult::new);
    }

    public void recognizeGeneralEnhanced(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        recognize("general_enhanced", params, listener, GeneralResult::new);
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        recognize("bankcard", params, listener, BankCardResult::new);
    }

    public void recognizeVehicleLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize("vehicle_license", params, listener, OcrResponseResult::new);
    }

    public void recognizeDrivingLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize("driving_license", params, listener, OcrResponseResult::new);
    }

    public void recognizeLicensePlate(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize("license_plate", params, listener, OcrResponseResult::new);
    }

    public void recognizeBusinessLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize("business_license", params, listener, OcrResponseResult::new);
    }

    public void recognizeReceipt(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize("receipt", params, listener, OcrResponseResult::new);
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        recognize("idcard", params, listener, IDCardResult::new);
    }

    /** Forgets the token: later recognitions fail until a new one is obtained. */
    public void release() {
        token = null;
    }

    private <T> void recognize(String recognizer, OcrRequestParams params, OnResultListener<T> listener,
                               Function<String, T> result) {
        new Handler(Looper.getMainLooper()).post(() -> answer(recognizer, params, listener, result));
    }

    private <T> void answer(String recognizer, OcrRequestParams params, OnResultListener<T> listener,
                            Function<String, T> result) {
        if (token == null) {
            listener.onError(new OCRError(ERROR_NO_TOKEN, "no access token, initialize first"));
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(params.getImageFile())) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException e) {
            listener.onError(new OCRError(ERROR_IMAGE_MISSING, "image file not found: " + params.getImageFile()));
            return;
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            listener.onError(new OCRError(ERROR_IMAGE_UNREADABLE, "image format error: " + params.getImageFile()));
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("log_id", ++logId);
            json.put("recognizer", recognizer);
            for (Map.Entry<String, Object> param : params.getParams().entrySet()) {
                json.put(param.getKey(), param.getValue());
            }
            json.put("image_width", bounds.outWidth);
            json.put("image_height", bounds.outHeight);
            listener.onResult(result.apply(json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
