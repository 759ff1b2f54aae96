/*
 * Renders text into a black-and-white QR code Bitmap with ZXing and can stamp a logo in the
 * centre. generateQrCode first decodes its hex input through hexToString, then calls
 * generateQrCodeWithLogo without a logo.
 */
package com.beltabex.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 生成二维码
 */

public class QrCodeGenerator {
    /**
     * 生成二维码
     *
     * @param QR_URL    十六进制编码的业务数据
     * @param QR_WIDTH  二维码宽度
     * @param QR_HEIGHT 二维码高度
     * @return 生成二维码图片
     */
    public static Bitmap generateQrCode(String QR_URL, int QR_WIDTH, int QR_HEIGHT) {
        // The hex is decoded before encoding, so "4142" is encoded as "AB"; a non-hex pair throws
        // NumberFormatException out of this call.
        return generateQrCodeWithLogo(hexToString(QR_URL), QR_WIDTH, QR_HEIGHT, null);
    }

    /**
     * 生成二维码
     *
     * @param QR_URL    业务数据
     * @param QR_WIDTH  二维码宽度
     * @param QR_HEIGHT 二维码高度
     * @param logo      二维码中logo
     * @return 生成二维码图片
     */
    public static Bitmap generateQrCodeWithLogo(String QR_URL, int QR_WIDTH, int QR_HEIGHT, Bitmap logo) {
        Bitmap qrImage = null;
        try {
            // Null or empty text returns null without calling ZXing.
            if (QR_URL == null || "".equals(QR_URL) || QR_URL.length() < 1) {
                return null;
            }

            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            // Level H is the highest QR error-correction level, so damaged or covered modules can
            // be recovered.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bitMatrix = new MultiFormatWriter().encode(QR_URL,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // The pixel array is row-major: module (x, y) goes to index y * width + x, so (3, 2)
            // in a 200-wide image is index 403. Set modules become opaque black and all others
            // opaque white.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }

                }
            }

            qrImage = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            qrImage.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

            if (logo != null) {
                int widthLogo = qrImage.getWidth();
                int heightLogo = qrImage.getHeight();
                int widthLogoBM = logo.getWidth();
                int heightLogoBM = logo.getHeight();
                Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(qrImage, 0, 0, null);// 在 0，0坐标开始画入src
                // Centres the logo by halving the size difference; for example, a 40-pixel logo on
                // 200 pixels starts at 80. A logo larger than the code gets negative offsets and
                // is clipped.
                canvas.drawBitmap(logo, (widthLogo - widthLogoBM) / 2, (heightLogo - heightLogoBM) / 2, null);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
                qrImage = bitmap;
            }
        } catch (WriterException e) {
            // Only an encoding failure is caught, and it leaves the returned bitmap null; other
            // runtime exceptions propagate to the caller.
            e.printStackTrace();
        }

        return qrImage;
    }

    /**
     * 把十六进制字符串按每两位解码为一个字符
     */
    public static String hexToString(String txtInHex) {
        // Each pair of hex digits becomes one char, so an odd trailing digit is dropped: "414"
        // yields "A". Values stop at 0xFF, so each byte maps straight to a char rather than being
        // decoded as UTF-8.
        char[] chars = new char[txtInHex.length() / 2];
        int len = txtInHex.length() / 2;
        for (int i = 0; i < len; i++) {
            String temp = txtInHex.substring(2 * i, 2 * i + 2);
            char newChar = (char) Integer.parseInt(temp, 16);
            chars[i] = newChar;
        }
        return String.valueOf(chars);
    }

}
