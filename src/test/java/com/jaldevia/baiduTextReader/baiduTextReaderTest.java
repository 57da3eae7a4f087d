/*
 * Drives the baiduTextReader module only through its jsmethod_ entry points, against the stub OCR
 * SDK and the stub engine classes. Each test gets fresh temporary widget and fs folders, a web
 * view over them, a new module and a 40 by 30 PNG in fs. A call goes through call(), which hands
 * the method a capturing context, drains the main looper so the stub's posted answer is delivered,
 * and leaves the outcome in ret and err. Recognition tests call token() first, because before any
 * token the module answers code 2 instead of recognizing.
 */
package com.jaldevia.baiduTextReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.baidu.ocr.sdk.OCR;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class baiduTextReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File widget;
    private File fs;
    private UZWebView webView;
    private baiduTextReader module;
    private String image;
    /**
     * The last call's reply, or null when that call failed or never answered.
     */
    private JSONObject ret;
    /**
     * The last call's error object, or null when that call succeeded.
     */
    private JSONObject err;

    @Before
    public void setUp() throws IOException {
        widget = tmp.newFolder("widget");
        fs = tmp.newFolder("fs");
        webView = new UZWebView(RuntimeEnvironment.getApplication(), widget, fs);
        module = new baiduTextReader(webView);
        // Absolute path of the 40 by 30 PNG; recognitions echo its size back as image_width 40 and
        // image_height 30.
        image = png(new File(fs, "card.png"), 40, 30);
    }

    /** Runs one script call the way the engine does and keeps what the callback got once the reply arrived. */
    private void call(Consumer<UZModuleContext> method, String args) throws JSONException {
        // A fresh array per call keeps an earlier call's reply from showing up as this call's ret
        // or err.
        JSONObject[] replies = new JSONObject[2];
        method.accept(context(replies, args));
        // The stub SDK answers on the main looper only after the call has returned, so without
        // this ret and err would both stay null.
        ShadowLooper.idleMainLooper();
        ret = replies[0];
        err = replies[1];
    }

    /** A call's context that keeps its reply, once it arrives, in replies[0], or its error in replies[1]. */
    private UZModuleContext context(JSONObject[] replies, String args) throws JSONException {
        return new UZModuleContext(webView, new JSONObject(args)) {
            @Override
            public void success(JSONObject r, boolean delete) {
                // Only the reply object is kept; delete is not looked at.
                replies[0] = r;
            }

            @Override
            public void error(JSONObject r, JSONObject e, boolean delete) {
                // The error object e is kept, not r, because the codes and messages asserted below
                // are read from it.
                replies[1] = e;
            }
        };
    }

    private void token() throws JSONException {
        // Leaves a token in place for the recognition tests; any error fails the test at once.
        call(module::jsmethod_requestToken, "{apiKey: 'ak', secretKey: 'sk'}");
        assertNull(err);
    }

    private static String png(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An all-transparent ARGB_8888 bitmap compressed as PNG; PNG is lossless, so the
            // quality of 100 has no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void requestTokenTakesKeysFromCallElseConfig() throws Exception {
        call(module::jsmethod_requestToken, "{apiKey: 'ak', secretKey: 'sk'}");
        // The stub derives its token from the keys alone, so the same keys always give the same
        // token string.
        String fromCall = ret.getString("token");
        assertFalse(fromCall.isEmpty());

        // The config file is written only after the first call, and the second call, passing no
        // keys, still gets the same token, which shows the keys are read from config.xml when the
        // call has none.
        Files.write(new File(widget, "config.xml").toPath(), ("<widget><feature name=\"baiduTextReader\">"
                + "<param name=\"apiKey\" value=\"ak\"/><param name=\"secretKey\" value=\"sk\"/>"
                + "</feature></widget>").getBytes());
        call(module::jsmethod_requestToken, "{}");
        assertEquals(fromCall, ret.getString("token"));
    }

    @Test
    public void requestTokenErrors() throws Exception {
        // A missing secretKey gives code 0 and empty keys give code 1; both lie outside the stub
        // SDK's codes 10 to 13, so the module produces them itself.
        call(module::jsmethod_requestToken, "{apiKey: 'ak'}");
        assertEquals(0, err.getInt("code"));

        call(module::jsmethod_requestToken, "{apiKey: '', secretKey: ''}");
        assertEquals(1, err.getInt("code"));
    }

    @Test
    public void recognitionBeforeTokenGivesCode2() throws Exception {
        // Code 2 comes from the module before any token was requested, not from the SDK.
        call(module::jsmethod_recBankCard, "{image: '" + image + "'}");
        assertEquals(2, err.getInt("code"));
    }

    @Test
    public void generalRecognizersSetDefaultsAndExactTrueFlags() throws Exception {
        token();
        call(module::jsmethod_recGeneral, "{image: '" + image + "'}");
        assertEquals("general", ret.getString("recognizer"));
        assertEquals("big", ret.getString("recognize_granularity"));
        assertEquals("CHN_ENG", ret.getString("language_type"));
        // Flags the call leaves out are still sent, as false.
        assertFalse(ret.getBoolean("detect_direction"));
        assertFalse(ret.getBoolean("detect_language"));
        assertFalse(ret.getBoolean("vertexes_location"));
        assertEquals(40, ret.getInt("image_width"));
        assertEquals(30, ret.getInt("image_height"));

        call(module::jsmethod_recGeneral, "{image: '" + image + "', recognize_granularity: 'small', "
                + "language_type: 'ENG', detect_direction: 'true', detect_language: 'TRUE', vertexes_location: true}");
        assertEquals("small", ret.getString("recognize_granularity"));
        assertEquals("ENG", ret.getString("language_type"));
        assertTrue(ret.getBoolean("detect_direction"));
        assertFalse(ret.getBoolean("detect_language"));
        assertTrue(ret.getBoolean("vertexes_location"));

        String basic = "{image: '" + image + "', language_type: 'JAP', detect_language: 'true'}";
        call(module::jsmethod_recGeneralBasic, basic);
        assertEquals("general_basic", ret.getString("recognizer"));
        assertEquals("JAP", ret.getString("language_type"));
        assertTrue(ret.getBoolean("detect_language"));
        assertFalse(ret.getBoolean("detect_direction"));
        // The basic recognizer has no granularity setting, so the key is absent rather than
        // defaulted.
        assertFalse(ret.has("recognize_granularity"));

        call(module::jsmethod_recGeneralEnhanced, basic);
        assertEquals("general_enhanced", ret.getString("recognizer"));
        assertTrue(ret.getBoolean("detect_language"));
        assertFalse(ret.getBoolean("detect_direction"));
    }

    @Test
    public void cardAndLicenceRecognizersSetTheirParams() throws Exception {
        token();
        String plain = "{image: '" + image + "'}";
        call(module::jsmethod_recBankCard, plain);
        assertEquals("bankcard", ret.getString("recognizer"));
        call(module::jsmethod_recLicensePlate, plain);
        assertEquals("license_plate", ret.getString("recognizer"));
        call(module::jsmethod_recBusinessLicense, plain);
        assertEquals("business_license", ret.getString("recognizer"));

        call(module::jsmethod_recVehicleLicense, plain);
        assertEquals("vehicle_license", ret.getString("recognizer"));
        assertFalse(ret.getBoolean("detect_direction"));
        // accuracy is sent only when the call gives it, while detect_direction defaults to false.
        assertFalse(ret.has("accuracy"));
        call(module::jsmethod_recVehicleLicense, "{image: '" + image + "', accuracy: 'high', detect_direction: 'true'}");
        assertEquals("high", ret.getString("accuracy"));
        assertTrue(ret.getBoolean("detect_direction"));

        call(module::jsmethod_recDrivingLicense, plain);
        assertEquals("driving_license", ret.getString("recognizer"));
        assertFalse(ret.getBoolean("detect_direction"));

        call(module::jsmethod_recReceipt, plain);
        assertEquals("receipt", ret.getString("recognizer"));
        // Unlike the other card recognizers, receipts default detect_direction to true.
        assertTrue(ret.getBoolean("detect_direction"));

        call(module::jsmethod_recIdCardFrontFromImage, plain);
        assertEquals("idcard", ret.getString("recognizer"));
        assertEquals("front", ret.getString("id_card_side"));
        // ID cards also default detect_direction to true, and 'false' turns it off on the back
        // side.
        assertTrue(ret.getBoolean("detect_direction"));
        call(module::jsmethod_recIdCardBackFromImage, "{image: '" + image + "', detect_direction: 'false'}");
        assertEquals("back", ret.getString("id_card_side"));
        assertFalse(ret.getBoolean("detect_direction"));
    }

    @Test
    public void overlappingCallsEachGetTheirOwnReply() throws Exception {
        token();
        String plain = "{image: '" + image + "'}";
        JSONObject[] token = new JSONObject[2];
        JSONObject[] general = new JSONObject[2];
        JSONObject[] bankCard = new JSONObject[2];
        // All three calls are queued before the looper runs, so each answer must reach the context
        // of the call that made it and not the most recent one.
        module.jsmethod_requestToken(context(token, "{apiKey: 'ak', secretKey: 'sk'}"));
        module.jsmethod_recGeneral(context(general, plain));
        module.jsmethod_recBankCard(context(bankCard, plain));
        ShadowLooper.idleMainLooper();
        assertTrue(token[0].has("token"));
        assertEquals("general", general[0].getString("recognizer"));
        assertEquals("bankcard", bankCard[0].getString("recognizer"));
    }

    @Test
    public void imagePathsResolveAndFailuresPassTheSdkErrorThrough() throws Exception {
        token();
        call(module::jsmethod_recLicensePlate, "{image: 'fs://card.png'}");
        assertEquals(40, ret.getInt("image_width"));

        png(new File(widget, "plate.png"), 24, 12);
        call(module::jsmethod_recLicensePlate, "{image: 'widget://plate.png'}");
        assertEquals(24, ret.getInt("image_width"));
        byte[] saved = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.jpg").toPath());
        assertEquals((byte) 0xFF, saved[0]);
        assertEquals((byte) 0xD8, saved[1]);

        Files.write(new File(widget, "notes.txt").toPath(), "not an image".getBytes());
        call(module::jsmethod_recLicensePlate, "{image: 'widget://notes.txt'}");
        assertEquals(OCR.ERROR_IMAGE_MISSING, err.getInt("code"));

        call(module::jsmethod_recLicensePlate, "{image: '" + new File(fs, "missing.png") + "'}");
        // A plain path to a file that does not exist gives the SDK's missing-image code, and its
        // message names the file.
        assertEquals(OCR.ERROR_IMAGE_MISSING, err.getInt("code"));
        assertTrue(err.getString("msg").contains("missing.png"));
    }

    @Test
    public void onCleanReleasesTheSdk() throws Exception {
        token();
        // After onClean the failure is the SDK's ERROR_NO_TOKEN rather than the module's code 2,
        // so what onClean drops is the SDK's token while the module still goes ahead and calls the
        // SDK.
        module.onClean();
        call(module::jsmethod_recBankCard, "{image: '" + image + "'}");
        assertEquals(OCR.ERROR_NO_TOKEN, err.getInt("code"));
    }
}
