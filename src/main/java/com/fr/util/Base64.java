package com.fr.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.fr.base.core.GraphHelper;

/**
 * Base64 text of bytes and of images.
 */
public class Base64 {

	private Base64() {
	}

	public static String encode(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * The image written in the given format (e.g. "png"), as Base64 text.
	 */
	public static String encode(Image image, String format) {
		if (image == null) {
			return null;
		}
		BufferedImage bi = GraphHelper.createBufferedImageFromImage(image);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(bi, format, out);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return encode(out.toByteArray());
	}
}
