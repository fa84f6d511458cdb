/*
 * Encodes text as a QR code with zxing's QRCodeWriter, using UTF-8 and a one-module margin.
 * toBitmap then paints the BitMatrix into an ARGB_8888 bitmap, black for set modules and white for
 * the rest. The plain variants use medium error correction and default to 400×400. The logo
 * variant uses high correction and draws the logo over the centre after rendering.
 */
package com.melnevex.zxing.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code bitmaps made with zxing.
 */
public class UtilsBitmap {
	private static final int DEFAULT_SIZE = 400;

	public static Bitmap create2DCode(String content) throws WriterException {
		return create2DCode(content, DEFAULT_SIZE, DEFAULT_SIZE);
	}

	public static Bitmap create2DCode(String content, int width, int height) throws WriterException {
		return toBitmap(encode(content, width, height, ErrorCorrectionLevel.M));
	}

	/** QR code with the logo drawn in its centre at a fifth of its width (high error correction keeps it readable) */
	public static Bitmap cretaeQRcode(String content, Bitmap logo, int width, int height) throws WriterException {
		Bitmap bitmap = toBitmap(encode(content, width, height, ErrorCorrectionLevel.H));
		if (logo != null) {
			// The logo square is a fifth of the shorter side, centred: for 400×300 the side is 60,
			// left is (400−60)/2 = 170 and top is (300−60)/2 = 120.
			int side = Math.min(width, height) / 5;
			int left = (width - side) / 2;
			int top = (height - side) / 2;
			// A null source rect scales the whole logo into the square, drawn straight onto the QR
			// bitmap.
			new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
		}
		return bitmap;
	}

	private static BitMatrix encode(String content, int width, int height, ErrorCorrectionLevel level) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, level);
		hints.put(EncodeHintType.MARGIN, 1);
		return new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
	}

	private static Bitmap toBitmap(BitMatrix matrix) {
		// Uses the matrix's own dimensions rather than the requested ones when building the pixel
		// array.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		// Row-major layout, index y*w+x, which matches setPixels with a stride of w.
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
