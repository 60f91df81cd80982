/*
 * Color helpers over ARGB ints: a lightness test by channel thresholds, parsing with a fallback,
 * averaging a bitmap region, and formatting as uppercase hex.
 */
package com.nortetia.flyme.common.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorUtils {

	public static boolean isLight(int c) {
		// True only when all four channels, alpha included, exceed 200, so a translucent white
		// such as 0x80FFFFFF does not count as light.
		return Color.red(c) > 200 && Color.blue(c) > 200
				&& Color.green(c) > 200 && Color.alpha(c) > 200;
	}

	public static int parseColor(String color, int defaultColor) {
		try {
			// An unknown color name or malformed hex throws, and the catch falls through to
			// defaultColor.
			return color != null ? Color.parseColor(color) : defaultColor;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return defaultColor;
	}

	public static Integer averageColor(Bitmap bitmap, int minX, int minY,
			int maxX, int maxY) {
		// The max edges are clamped to the bitmap size, then each channel is averaged over the
		// half-open box [minX, maxX) x [minY, maxY). Example: a 2x1 region of opaque black and
		// opaque white gives r = 255 / 2 = 127 by integer division, so the result is 0xFF7F7F7F.
		if (bitmap.getWidth() < maxX) {
			maxX = bitmap.getWidth();
		}
		if (bitmap.getHeight() < maxY) {
			maxY = bitmap.getHeight();
		}

		int pixelCount = (maxX - minX) * (maxY - minY);
		int r = 0;
		int g = 0;
		int b = 0;
		int a = 0;

		for (int x = minX; x < maxX; x++)
			for (int y = minY; y < maxY; y++) {
				int pixel = bitmap.getPixel(x, y);
				r += Color.red(pixel);
				a += Color.alpha(pixel);
				b += Color.blue(pixel);
				g += Color.green(pixel);
			}

		r = r / pixelCount;
		a = a / pixelCount;
		b = b / pixelCount;
		g = g / pixelCount;

		return Color.argb(a, r, g, b);
	}
	
	/**
	 * 将color转换成十六进制的色值，如Color.BLACK->#FF000000
	 */
	public static String colorToHex(int color) {
		return colorToHex(color, true);
	}

	/**
	 * 将color转换成十六进制的色值，如Color.BLACK->#FF000000
	 * @param withAlpha 是否拼接透明度
	 */
	public static String colorToHex(int color, boolean withAlpha) {
		StringBuffer sb = new StringBuffer();
		String R, G, B, A;
		R = Integer.toHexString(Color.red(color));
		G = Integer.toHexString(Color.green(color));
		B = Integer.toHexString(Color.blue(color));
		A = Integer.toHexString(Color.alpha(color));

		// 判断获取到的R,G,B值的长度 如果长度等于1 给R,G,B值的前边添0
		R = R.length() == 1 ? "0" + R : R;
		G = G.length() == 1 ? "0" + G : G;
		B = B.length() == 1 ? "0" + B : B;
		A = A.length() == 1 ? "0" + A : A;

		sb.append("#");
		// Example: 0x80102030 gives #80102030 with alpha and #102030 without.
		if (withAlpha) {
			sb.append(A.toUpperCase());
		}
		sb.append(R.toUpperCase()).append(G.toUpperCase()).append(B.toUpperCase());
		return sb.toString();
	}
	
	/**判断颜色是否接近白色
	 * @param color 颜色
	 * @param deviation 偏移值
	 */
	public static boolean isNearWhite(int color, int deviation){
		int minThreshLod = 255-deviation;// 界定白色的阀值
		// Example: deviation 10 sets the threshold to 245, so 0xF5F5F5 qualifies but 0xF4FFFF does
		// not; alpha is not checked.
		return ((Color.blue(color) >= minThreshLod) 
				&& (Color.red(color) >= minThreshLod) 
				&& (Color.green(color) >= minThreshLod));
	}
}
