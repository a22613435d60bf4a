package com.fr.base;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.CodeSource;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Class path resources (icons, images, texts), image writing and cell names.
 * A resource path may start with "/" or "\" or not; both name the same resource.
 */
public class BaseUtils {
	private BaseUtils() {
	}

	private static URL getResourceURL(String path) {
		if (path == null) {
			return null;
		}
		String name = path.replace('\\', '/');
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		ClassLoader loader = BaseUtils.class.getClassLoader();
		URL url = loader == null ? ClassLoader.getSystemResource(name) : loader.getResource(name);
		if (url == null) {
			FRContext.getLogger().log(Level.FINE, "No resource " + path);
		}
		return url;
	}

	/**
	 * @return the resource as a stream, null when there is no such resource.
	 */
	public static InputStream readResource(String path) {
		URL url = getResourceURL(path);
		if (url == null) {
			return null;
		}
		try {
			return url.openStream();
		} catch (IOException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * @return the resource read as UTF-8 text, "" when there is no such resource.
	 */
	public static String readResourceAsString(String path) {
		InputStream in = readResource(path);
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return "";
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	/**
	 * @return the image resource, null when there is no such resource or it is no image.
	 */
	public static BufferedImage readImage(String path) {
		URL url = getResourceURL(path);
		if (url == null) {
			return null;
		}
		try {
			return ImageIO.read(url);
		} catch (IOException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * @return the image resource as an icon, null when there is no such image.
	 */
	public static Icon readIcon(String path) {
		BufferedImage image = readImage(path);
		return image == null ? null : new ImageIcon(image);
	}

	/**
	 * Writes the image in the format given ("png", "jpg", ...).
	 *
	 * @return false when the image is null or cannot be written.
	 */
	public static boolean writeImage(Image image, String format, OutputStream out) {
		if (image == null) {
			return false;
		}
		BufferedImage buffered;
		if (image instanceof BufferedImage) {
			buffered = (BufferedImage) image;
		} else {
			ImageIcon loaded = new ImageIcon(image);
			int width = Math.max(loaded.getIconWidth(), 1);
			int height = Math.max(loaded.getIconHeight(), 1);
			boolean jpeg = "jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format);
			buffered = new BufferedImage(width, height, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = buffered.createGraphics();
			g2d.drawImage(loaded.getImage(), 0, 0, null);
			g2d.dispose();
		}
		try {
			return ImageIO.write(buffered, format, out);
		} catch (IOException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * The build is dated by the time its classes were made: the modification time of the jar or
	 * class folder that holds this class, as "yyyy.MM.dd.HH.mm.ss"; "" when it is not known.
	 */
	public static String readBuildNo() {
		try {
			CodeSource source = BaseUtils.class.getProtectionDomain().getCodeSource();
			if (source != null && source.getLocation() != null) {
				File file = new File(source.getLocation().toURI());
				if (file.isDirectory()) {
					File classFile = new File(file, BaseUtils.class.getName().replace('.', File.separatorChar) + ".class");
					if (classFile.exists()) {
						file = classFile;
					}
				}
				if (file.exists()) {
					return new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date(file.lastModified()));
				}
			}
		} catch (Exception e) {
			FRContext.getLogger().log(Level.FINE, e.getMessage(), e);
		}
		return "";
	}

	/**
	 * Parses a cell name such as "A1"; a part that does not parse is -1, e.g. "B" gives column 1,
	 * row -1.
	 */
	public static ColumnRow convertCellStringToColumnRow(String cellString) {
		return ColumnRow.valueOf(cellString);
	}
}
