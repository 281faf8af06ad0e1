/*
 * Stands in for the barcode scanning engine's decoder (taobao ma; the shrinker's com.taobao.ma.a.a.a):
 * decoding is handed on to ZXing. A QR code is MaType.QR; an EAN/UPC product code PRODUCT; a
 * Code 128 of 20 digits (a medicine code) MEDICINE; any other 1D code (a waybill) EXPRESS. Only
 * the kinds of the registered parsers are read (MaQrParser: QR; MaBarcodeParser: the others);
 * with no parser registered, every kind is. No code gives null.
 */
package com.taobao.ma.analyze;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.taobao.ma.common.result.MaResult;
import com.taobao.ma.common.result.MaType;
import com.taobao.ma.parser.MaBarcodeParser;
import com.taobao.ma.parser.MaParser;
import com.taobao.ma.parser.MaQrParser;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class MaAnalyzer {

    private static final int MAX_SIDE = 1024;

    private static final Set<Class<? extends MaParser>> sParsers = new LinkedHashSet<Class<? extends MaParser>>();

    public static synchronized void registerResultParser(MaParser parser) {
        sParsers.add(parser.getClass());
    }

    /**
     * The code in the image file at imagePath.
     */
    public static MaResult decode(String imagePath) {
        if (imagePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels), MaType.values());
    }

    /**
     * The code of one of types in a camera frame (NV21), within region when one is given.
     */
    public static MaResult decode(YuvImage image, Rect region, MaType... types) {
        if (image == null || image.getYuvFormat() != ImageFormat.NV21) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        Rect r = region != null && region.intersect(0, 0, width, height) ? region : new Rect(0, 0, width, height);
        return decode(new PlanarYUVLuminanceSource(image.getYuvData(), width, height, r.left, r.top,
                r.width(), r.height(), false), types);
    }

    private static MaResult decode(LuminanceSource source, MaType... types) {
        Set<MaType> wanted = EnumSet.noneOf(MaType.class);
        wanted.addAll(Arrays.asList(types));
        synchronized (MaAnalyzer.class) {
            if (!sParsers.isEmpty()) {
                if (!sParsers.contains(MaQrParser.class)) {
                    wanted.remove(MaType.QR);
                }
                if (!sParsers.contains(MaBarcodeParser.class)) {
                    wanted.removeAll(EnumSet.of(MaType.PRODUCT, MaType.EXPRESS, MaType.MEDICINE));
                }
            }
        }
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if (wanted.contains(MaType.QR)) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if (wanted.contains(MaType.PRODUCT)) {
            formats.addAll(EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        }
        if (wanted.contains(MaType.EXPRESS) || wanted.contains(MaType.MEDICINE)) {
            formats.addAll(EnumSet.of(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        }
        if (formats.isEmpty()) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            return null;
        }
        MaType type = typeOf(result);
        return wanted.contains(type) ? new MaResult(type, result.getText()) : null;
    }

    private static MaType typeOf(Result result) {
        switch (result.getBarcodeFormat()) {
            case QR_CODE:
                return MaType.QR;
            case EAN_13:
            case EAN_8:
            case UPC_A:
            case UPC_E:
                return MaType.PRODUCT;
            case CODE_128:
                return result.getText().matches("\\d{20}") ? MaType.MEDICINE : MaType.EXPRESS;
            default:
                return MaType.EXPRESS;
        }
    }
}
