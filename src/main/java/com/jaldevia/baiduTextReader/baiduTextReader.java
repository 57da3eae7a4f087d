/*
 * Bridges the Baidu OCR Android SDK to script code running in a UZWebView. Each public jsmethod_
 * entry receives a UZModuleContext, starts work, returns at once and replies through that context
 * later. requestToken must succeed first: it resolves the key pair from the call or from feature
 * config, asks the shared OCR instance for an access token, and sets hasGotToken on success. Every
 * recognition entry then follows one path: set mJsCallback, stop through checkTokenStatus if there
 * is no token, turn the image argument into a file path, copy string flags into an SDK params
 * object, and start the matching SDK call. The listener forwards the SDK's JSON reply unchanged,
 * or sends an error object with code and msg.
 */
package com.jaldevia.baiduTextReader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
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
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its key pair and token flag between calls, so a successful requestToken
 * unlocks every recognition method on that same instance. Error codes sent to the script are 0 for
 * missing keys, 1 for a failed token request, 2 for no token yet, -1 when an error object could
 * not be built, and the SDK's own code for recognition failures.
 */
public class baiduTextReader extends UZModule {

    /**
     * Shared by every call. Each jsmethod_ overwrites it on entry; the async listeners reply to the
     * context of the call that created them, so each result reaches the call that asked for it.
     */
    private UZModuleContext mJsCallback;

    /**
     * Set only in the token success listener and never cleared in this class. Once a token has
     * been obtained, every later recognition call passes checkTokenStatus, even if a later
     * requestToken fails.
     */
    private boolean hasGotToken = false;

    /**
     * apiKey and secretKey are filled by requestToken from call arguments or feature config, and
     * read by initAccessTokenWithAkSk when it starts the token request.
     */
    private String apiKey;
    private String secretKey;
    public String realPath;

    public baiduTextReader(UZWebView webView) {
        super(webView);
    }

    /**
     * Resolves the key pair and starts the asynchronous token request; the script gets either a
     * token object or an error with code 0. The null defaults on optString let the checks below
     * tell a missing argument apart from a given one.
     */
    public void jsmethod_requestToken(final UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        apiKey = moduleContext.optString("apiKey", null);
        secretKey = moduleContext.optString("secretKey", null);

        // Each key falls back on its own, so one may come from the call and the other from the
        // module's feature config. Example: a call with only apiKey takes secretKey from config;
        // if config also yields null, no request is made and the call gets code 0.
        if (apiKey == null) {
            apiKey = getFeatureValue("baiduTextReader", "apiKey");
        }

        if (secretKey == null) {
            secretKey = getFeatureValue("baiduTextReader", "secretKey");
        }

        // A token is requested only when both keys are non-null. initAccessTokenWithAkSk reads the
        // fields just set, so they must be assigned before it runs.
        if (apiKey != null && secretKey != null) {
            initAccessTokenWithAkSk();
        } else {

            // Code 0 marks missing keys. If building this object throws, a second attempt reports
            // code -1; if that also throws, the exception is only logged and the script gets no
            // reply. The same two-step fallback appears in every reply path below.
            JSONObject err = new JSONObject();
            try {
                err.put("code", 0);
                err.put("msg", "apiKey或者secretKey未设置");
                moduleContext.error(null, err, true);
            } catch (JSONException e) {
                try {
                    err.put("code", -1);
                    err.put("msg", "异常型错误");
                    moduleContext.error(null, err, true);
                } catch (JSONException exx) {
                    exx.printStackTrace();
                }
                e.printStackTrace();
            }
        }


    }

    /**
     * Gate used by every recognition entry. When no token has been obtained, it sends code 2
     * through mJsCallback and returns false. Callers must store their own context in mJsCallback
     * first, or the rejection goes to an earlier call's context.
     */
    private boolean checkTokenStatus() {
        if (!hasGotToken) {
            JSONObject err = new JSONObject();
            try {
                err.put("code", 2);
                err.put("msg", "token还未成功获取");
                mJsCallback.error(null, err, true);
            } catch (JSONException e) {
                try {
                    err.put("code", -1);
                    err.put("msg", "异常型错误");
                    mJsCallback.error(null, err, true);
                } catch (JSONException exx) {
                    exx.printStackTrace();
                }
                e.printStackTrace();
            }
        }
        // Returns the flag itself, so on true nothing is sent to the script and the caller goes on
        // to build its request.
        return hasGotToken;
    }

    /**
     * Full general recognition. It reads the image plus granularity, language type and three
     * boolean flags, then passes them to recognizeGeneral. It returns right after starting the
     * request, and the result reaches moduleContext later.
     */
    public void jsmethod_recGeneral(final UZModuleContext moduleContext) {

        // Must come before checkTokenStatus, which replies through this field.
        mJsCallback = moduleContext;

        if (!checkTokenStatus()) {
            return;
        }

        String imagePath = moduleContext.optString("image", "");
        String realPath;
        if (imagePath.startsWith("fs://")) {
            realPath = moduleContext.makeRealPath(imagePath);
        } else if (imagePath.startsWith("widget://")) {
            realPath = getRealPathByWidgetPath(moduleContext, imagePath);
        } else {
            realPath = imagePath;
        }

        // Defaults apply when the script omits a key: granularity "big", language "CHN_ENG", and
        // all three flags off. Granularity and language are passed on as given, with no check
        // here.
        String recognize_granularity = moduleContext.optString("recognize_granularity", "big");
        String language_type = moduleContext.optString("language_type", "CHN_ENG");
        String detect_direction = moduleContext.optString("detect_direction", "false");
        String detect_language = moduleContext.optString("detect_language", "false");
        String vertexes_location = moduleContext.optString("vertexes_location", "false");

        GeneralParams param = new GeneralParams();
        // Flags arrive as strings, and only the exact text "true" turns one on. Example: "true"
        // sets it, while "TRUE", "1" or a missing key all give false.
        if (detect_direction.equals("true")) {
            param.setDetectDirection(true);
        } else {
            param.setDetectDirection(false);
        }

        if (detect_language.equals("true")) {
            param.setDetectLanguage(true);
        } else {
            param.setDetectLanguage(false);
        }

        if (vertexes_location.equals("true")) {
            param.setVertexesLocation(true);
        } else {
            param.setVertexesLocation(false);
        }

        param.setRecognizeGranularity(recognize_granularity);
        param.setLanguageType(language_type);
        param.setImageFile(new File(realPath));

        // The listener captures this call's moduleContext, so its reply stays with this call
        // whatever later calls do to mJsCallback.
        OCR.getInstance(mContext).recognizeGeneral(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                JSONObject err = new JSONObject();
                JSONObject ret;
                try {
                    // getJsonRes is the SDK's raw response text. Parsing it back into a JSONObject
                    // lets success send it as an object; text that does not parse gives code -1
                    // instead.
                    ret = new JSONObject(result.getJsonRes());
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(OCRError error) {
                JSONObject err = new JSONObject();
                try {
                    // The SDK's own error code and message pass through unchanged, unlike the
                    // token path, which always reports code 1.
                    err.put("code", error.getErrorCode());
                    err.put("msg", error.getMessage());
                    moduleContext.error(null, err, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Basic general recognition through recognizeGeneralBasic. Only the image, language type and
     * two flags are read; granularity and vertexes_location are ignored if the script passes them.
     */
    public void jsmethod_recGeneralBasic(final UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        if (!checkTokenStatus()) {
            return;
        }

        String imagePath = moduleContext.optString("image", "");
        String realPath;

        if (imagePath.startsWith("fs://")) {
            realPath = moduleContext.makeRealPath(imagePath);
        } else if (imagePath.startsWith("widget://")) {
            realPath = getRealPathByWidgetPath(moduleContext, imagePath);
        } else {
            realPath = imagePath;
        }

        // Defaults match recGeneral: "CHN_ENG", with both flags off unless given as exactly
        // "true".
        String language_type = moduleContext.optString("language_type", "CHN_ENG");
        String detect_direction = moduleContext.optString("detect_direction", "false");
        String detect_language = moduleContext.optString("detect_language", "false");

        GeneralBasicParams param = new GeneralBasicParams();
        if (detect_direction.equals("true")) {
            param.setDetectDirection(true);
        } else {
            param.setDetectDirection(false);
        }

        if (detect_language.equals("true")) {
            param.setDetectLanguage(true);
        } else {
            param.setDetectLanguage(false);
        }

        param.setLanguageType(language_type);
        param.setImageFile(new File(realPath));

        OCR.getInstance(getContext()).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                JSONObject err = new JSONObject();
                JSONObject ret;
                try {
                    ret = new JSONObject(result.getJsonRes());
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(OCRError error) {
                JSONObject err = new JSONObject();
                try {
                    err.put("code", error.getErrorCode());
                    err.put("msg", error.getMessage());
                    moduleContext.error(null, err, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the same GeneralBasicParams as recGeneralBasic from the same keys and defaults. Only
     * the SDK call differs: recognizeGeneralEnhanced.
     */
    public void jsmethod_recGeneralEnhanced(final UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        if (!checkTokenStatus()) {
            return;
        }

        String imagePath = moduleContext.optString("image", "");
        String realPath;

        if (imagePath.startsWith("fs://")) {
            realPath = moduleContext.makeRealPath(imagePath);
        } else if (imagePath.startsWith("widget://")) {
            realPath = getRealPathByWidgetPath(moduleContext, imagePath);
        } else {
            realPath = imagePath;
        }

        String language_type = moduleContext.optString("language_type", "CHN_ENG");
        String detect_direction = moduleContext.optString("detect_direction", "false");
        String detect_language = moduleContext.optString("detect_language", "false");

        GeneralBasicParams param = new GeneralBasicParams();
        if (detect_direction.equals("true")) {
            param.setDetectDirection(true);
        } else {
            param.setDetectDirection(false);
        }

        if (detect_language.equals("true")) {
            param.setDetectLanguage(true);
        } else {
            param.setDetectLanguage(false);
        }

        param.setLanguageType(language_type);
        param.setImageFile(new File(realPath));

        // Reply handling matches the other entries: parsed JSON on success, the SDK code and
        // message on failure.
        OCR.getInstance(getContext()).recognizeGeneralEnhanced(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                JSONObject err = new JSONObject();
                JSONObject ret;
                try {
                    ret = new JSONObject(result.getJsonRes());
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(OCRError error) {
                JSONObject err = new JSONObject();
                try {
                    err.put("code", error.getErrorCode());
                    err.put("msg", error.getMessage());
                    moduleContext.error(null, err, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Bank card recognition reads only the image; no other option is sent.
     */
    public void jsmethod_recBankCard(final UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        if (!checkTokenStatus()) {
            return;
        }

        String imagePath = moduleContext.optString("image", "");
        String realPath;
        if (imagePath.startsWith("fs://")) {
            realPath = moduleContext.makeRealPath(imagePath);
        } else if (imagePath.startsWith("widget://")) {
            realPath = getRealPathByWidgetPath(moduleContext, imagePath);
        } else {
            realPath = imagePath;
        }

        // BankCardParams carries nothing but the image file here.
        BankCardParams param = new BankCardParams();
        param.setImageFile(new File(realPath));

        OCR.getInstance(getContext()).recognizeBankCard(param, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult result) {
                JSONObject err = new JSONObject();
                JSONObject ret;
                try {
                    ret = new JSONObject(result.getJsonRes());
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(OCRError error) {
                JSONObject err = new JSONObject();
                try {
                    err.put("code", error.getErrorCode());
                    err.put("msg", error.getMessage());
                    moduleContext.error(null, err, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Vehicle licence recognition uses a generic OcrRequestParams, so options are written as named
     * keys rather than through typed setters.
     */
    public void jsmethod_recVehicleLicense(final UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        if (!checkTokenStatus()) {
            return;
        }

        String imagePath = moduleContext.optString("image", "");
        String realPath;
        if (imagePath.startsWith("fs://")) {
            realPath = moduleContext.makeRealPath(imagePath);
        } else if (imagePath.startsWith("widget://")) {
            realPath = getRealPathByWidgetPath(moduleContext, imagePath);
        } else {
            realPath = imagePath;
        }

        OcrRequestParams param;
        String detect_direction = moduleContext.optString("detect_direction", "false");
        // A null default lets the check below leave accuracy out of the request entirely when the
        // script does not pass it. Any given value is sent as the raw string.
        String accuracy = moduleContext.optString("accuracy", null);

        param = new OcrRequestParams();
        if (detect_direction.equals("true")) {
            // The flag goes in as a boolean, following the same exact-"true" rule as the typed
            // setters.
            param.putParam("detect_direction", true);
        } else {
            param.putParam("detect_direction", false);
        }
        if (accuracy != null) {
            param.putParam("accuracy", accuracy);
        }

        param.setImageFile(new File(realPath));

        OCR.getInstance(getContext()).recognizeVehicleLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                JSONObject err = new JSONObject();
                JSONObject ret;
                try {
                    ret = new JSONObject(result.getJsonRes());
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(OCRError error) {
                JSONObject err = new JSONObject();
                try {
                    err.put("code", error.getErrorCode());
                    err.put("msg", error.getMessage());
                    moduleContext.error(null, err, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Driving licence recognition follows recVehicleLicense but reads only detect_direction, which
     * is off unless the script passes exactly "true".
     */
    public void jsmethod_recDrivingLicense(final UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        if (!checkTokenStatus()) {
            return;
        }

        String imagePath = moduleContext.optString("image", "");
        String realPath;
        if (imagePath.startsWith("fs://")) {
            realPath = moduleContext.makeRealPath(imagePath);
        } else if (imagePath.startsWith("widget://")) {
            realPath = getRealPathByWidgetPath(moduleContext, imagePath);
        } else {
            realPath = imagePath;
        }

        OcrRequestParams param;
        String detect_direction = moduleContext.optString("detect_direction", "false");

        param = new OcrRequestParams();
        if (detect_direction.equals("true")) {
            param.putParam("detect_direction", true);
        } else {
            param.putParam("detect_direction", false);
        }
        param.setImageFile(new File(realPath));

        OCR.getInstance(getContext()).recognizeDrivingLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                JSONObject err = new JSONObject();
                JSONObject ret;
                try {
                    ret = new JSONObject(result.getJsonRes());
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(OCRError error) {
                JSONObject err = new JSONObject();
                try {
                    err.put("code", error.getErrorCode());
                    err.put("msg", error.getMessage());
                    moduleContext.error(null, err, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Licence plate recognition sends only the image file, with no options.
     */
    public void jsmethod_recLicensePlate(final UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        if (!checkTokenStatus()) {
            return;
        }

        String imagePath = moduleContext.optString("image", "");
        String realPath;
        if (imagePath.startsWith("fs://")) {
            realPath = moduleContext.makeRealPath(imagePath);
        } else if (imagePath.startsWith("widget://")) {
            realPath = getRealPathByWidgetPath(moduleContext, imagePath);
        } else {
            realPath = imagePath;
        }

        OcrRequestParams param;
        param = new OcrRequestParams();
        param.setImageFile(new File(realPath));

        OCR.getInstance(getContext()).recognizeLicensePlate(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                JSONObject err = new JSONObject();
                JSONObject ret;
                try {
                    ret = new JSONObject(result.getJsonRes());
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(OCRError error) {
                JSONObject err = new JSONObject();
                try {
                    err.put("code", error.getErrorCode());
                    err.put("msg", error.getMessage());
                    moduleContext.error(null, err, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Business licence recognition sends only the image file, with no options.
     */
    public void jsmethod_recBusinessLicense(final UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        if (!checkTokenStatus()) {
            return;
        }

        String imagePath = moduleContext.optString("image", "");
        String realPath;
        if (imagePath.startsWith("fs://")) {
            realPath = moduleContext.makeRealPath(imagePath);
        } else if (imagePath.startsWith("widget://")) {
            realPath = getRealPathByWidgetPath(moduleContext, imagePath);
        } else {
            realPath = imagePath;
        }

        OcrRequestParams param;
        param = new OcrRequestParams();
        param.setImageFile(new File(realPath));

        OCR.getInstance(getContext()).recognizeBusinessLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                JSONObject err = new JSONObject();
                JSONObject ret;
                try {
                    ret = new JSONObject(result.getJsonRes());
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(OCRError error) {
                JSONObject err = new JSONObject();
                try {
                    err.put("code", error.getErrorCode());
                    err.put("msg", error.getMessage());
                    moduleContext.error(null, err, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receipt recognition with a single direction option.
     */
    public void jsmethod_recReceipt(final UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        if (!checkTokenStatus()) {
            return;
        }

        String imagePath = moduleContext.optString("image", "");
        String realPath;
        if (imagePath.startsWith("fs://")) {
            realPath = moduleContext.makeRealPath(imagePath);
        } else if (imagePath.startsWith("widget://")) {
            realPath = getRealPathByWidgetPath(moduleContext, imagePath);
        } else {
            realPath = imagePath;
        }

        // Unlike the general entries, direction detection defaults to on. It is turned off by any
        // other value, for example "false" or "yes".
        String detect_direction = moduleContext.optString("detect_direction", "true");

        OcrRequestParams param;
        param = new OcrRequestParams();
        param.setImageFile(new File(realPath));

        // Setting the image before the flag is harmless; both are just stored on the params object
        // until the SDK call.
        if (detect_direction.equals("true")) {
            param.putParam("detect_direction", true);
        } else {
            param.putParam("detect_direction", false);
        }

        OCR.getInstance(getContext()).recognizeReceipt(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                JSONObject err = new JSONObject();
                JSONObject ret;
                try {
                    ret = new JSONObject(result.getJsonRes());
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(OCRError error) {
                JSONObject err = new JSONObject();
                try {
                    err.put("code", error.getErrorCode());
                    err.put("msg", error.getMessage());
                    moduleContext.error(null, err, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * ID card front recognition. The side is fixed by the method rather than taken from the
     * script, and direction detection defaults to on.
     */
    public void jsmethod_recIdCardFrontFromImage(final UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        if (!checkTokenStatus()) {
            return;
        }

        String imagePath = moduleContext.optString("image", "");
        String realPath;
        if (imagePath.startsWith("fs://")) {
            realPath = moduleContext.makeRealPath(imagePath);
        } else if (imagePath.startsWith("widget://")) {
            realPath = getRealPathByWidgetPath(moduleContext, imagePath);
        } else {
            realPath = imagePath;
        }


        // Default "true": a missing key enables detection, and any value other than exactly "true"
        // disables it.
        String detect_direction = moduleContext.optString("detect_direction", "true");

        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(realPath));
        if (detect_direction.equals("true")) {
            param.setDetectDirection(true);
        } else {
            param.setDetectDirection(false);
        }
        // The side string is what separates this entry from recIdCardBackFromImage; everything
        // else is the same.
        param.setIdCardSide("front");


        OCR.getInstance(getContext()).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                JSONObject err = new JSONObject();
                JSONObject ret;
                try {
                    ret = new JSONObject(result.getJsonRes());
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(OCRError error) {
                JSONObject err = new JSONObject();
                try {
                    err.put("code", error.getErrorCode());
                    err.put("msg", error.getMessage());
                    moduleContext.error(null, err, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * ID card back recognition. It mirrors the front entry with the side fixed to "back" and the
     * same "true" default for direction detection.
     */
    public void jsmethod_recIdCardBackFromImage(final UZModuleContext moduleContext) {
        mJsCallback = moduleContext;

        if (!checkTokenStatus()) {
            return;
        }

        String imagePath = moduleContext.optString("image", "");
        String realPath;
        if (imagePath.startsWith("fs://")) {
            realPath = moduleContext.makeRealPath(imagePath);
        } else if (imagePath.startsWith("widget://")) {
            realPath = getRealPathByWidgetPath(moduleContext, imagePath);
        } else {
            realPath = imagePath;
        }

        String detect_direction = moduleContext.optString("detect_direction", "true");

        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(realPath));
        if (detect_direction.equals("true")) {
            param.setDetectDirection(true);
        } else {
            param.setDetectDirection(false);
        }
        // Only difference from the front entry: the side passed to the SDK.
        param.setIdCardSide("back");

        OCR.getInstance(getContext()).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                JSONObject err = new JSONObject();
                JSONObject ret;
                try {
                    ret = new JSONObject(result.getJsonRes());
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(OCRError error) {
                JSONObject err = new JSONObject();
                try {
                    err.put("code", error.getErrorCode());
                    err.put("msg", error.getMessage());
                    moduleContext.error(null, err, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        moduleContext.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Uses the apiKey and secretKey fields, so requestToken must set them before calling this. The
     * result goes to mJsCallback as it stands when this is called.
     */
    private void initAccessTokenWithAkSk() {
        // Copied into a local so the token reply goes to the requestToken call. A recognition call
        // made before the SDK answers overwrites mJsCallback, and without this copy it would
        // receive the token result.
        final UZModuleContext callback = mJsCallback;
        OCR.getInstance(getContext()).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                // 调用成功
                String token = result.getAccessToken();
                JSONObject err;
                JSONObject ret;
                // Set before the reply is sent, so the flag is already true by the time the script
                // learns of the token.
                hasGotToken = true;
                err = new JSONObject();
                ret = new JSONObject();
                try {
                    // The reply carries only the token string, under the key "token".
                    ret.put("token", token);
                    callback.success(ret, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        callback.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(OCRError error) {
                // 调用失败
                error.printStackTrace();

                JSONObject err = new JSONObject();
                try {
                    // Token failures always report code 1 and discard the SDK's code; only its
                    // message is kept.
                    err.put("code", 1);
                    err.put("msg", error.getMessage());
                    callback.error(null, err, true);
                } catch (JSONException e) {
                    try {
                        err.put("code", -1);
                        err.put("msg", "异常型错误");
                        callback.error(null, err, true);
                    } catch (JSONException exx) {
                        exx.printStackTrace();
                    }
                    e.printStackTrace();
                }


            }
        }, getContext(), apiKey, secretKey);
    }

    // 把 widget:// 图片另存为应用目录下的 pic.jpg，失败时返回空串
    private String getRealPathByWidgetPath(UZModuleContext moduleContext, String path) {
        // Starts empty so that each early return, and any failure while writing, gives back an
        // empty string instead of a path.
        String filePath = "";
        path = moduleContext.makeRealPath(path);
        InputStream in = null;
        try {
            in = UZUtility.guessInputStream(path);
        } catch (IOException e) {
            return filePath;
        }
        // decodeStream yields null when the data is not a decodable image; that case returns the
        // empty path below.
        Bitmap bmp = BitmapFactory.decodeStream(in);
        try {
            // The input is closed before the write begins. A failed close is only logged, and the
            // decoded bitmap is still used.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            return filePath;
        }
        // Every call writes the same file name in the app's files directory, so each widget image
        // replaces the previous copy.
        File file = new File(getContext().getFilesDir(), "pic.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Re-encodes at quality 100. The output is always JPEG whatever the source format, so
            // any transparency is lost.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

            // Recycling frees the bitmap's pixel memory as soon as it has been written; it must
            // not be used after this.
            bmp.recycle();
            out.close();
            // The path is assigned only after compress and close both finish without an exception.
            // If opening or closing the stream throws, the method returns the empty string.
            filePath = file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filePath;
    }


    /**
     * Runs when the host cleans up the module. After the base cleanup it releases the shared OCR
     * instance's resources.
     */
    @Override
    protected void onClean() {
        super.onClean();
        // 释放 OCR 资源
        OCR.getInstance(getContext()).release();
    }

}
