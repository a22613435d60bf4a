package com.fr.base.core.serializable;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import com.fr.base.core.GraphHelper;
import com.fr.util.Utils;

/**
 * Carries a java.awt.Image through Java serialization (as its size and ARGB pixels).
 */
public class ImageSerializable implements Serializable {

	private transient Image image;

	public ImageSerializable(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (image == null) {
			out.writeInt(-1);
			return;
		}
		GraphHelper.waitForImage(image);
		int width = Math.max(image.getWidth(null), 0);
		int height = Math.max(image.getHeight(null), 0);
		out.writeInt(width);
		out.writeInt(height);
		out.writeObject(Utils.grabImagePixelsArray(image, width, height));
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int width = in.readInt();
		if (width < 0) {
			image = null;
			return;
		}
		int height = in.readInt();
		int[] pixels = (int[]) in.readObject();
		image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, pixels, 0, width));
	}
}
