package com.fr.data.core.db;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;

/**
 * 读到内存里的二进制值: 可以当作图片或文本显示
 */
public class BinaryObject implements Serializable {
	private byte[] bytes;

	public BinaryObject(byte[] bytes) {
		this.bytes = bytes == null ? new byte[0] : bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * 二进制是图片时返回图片, 否则返回null
	 */
	public Image getImage() {
		if (bytes.length == 0) {
			return null;
		}
		try {
			return ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 作为文本的值
	 */
	public Object getValue() {
		return new String(bytes);
	}

	public String toString() {
		return new String(bytes);
	}
}
