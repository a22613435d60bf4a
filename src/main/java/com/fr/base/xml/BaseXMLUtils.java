/*
 * Converts report objects to and from XML, and reads or writes whole XML files through
 * XMLableReader and XMLPrintWriter. Each paired read and write method shares one tag or attribute
 * layout, so changing one side means changing the other in step. Backgrounds and markers are
 * chosen on read from a "name" or "class" attribute, then filled from further attributes or child
 * tags. Images are stored as width and height attributes plus a text node holding 4 bytes per
 * pixel in R,G,B,A order. Fonts, texture paints, rectangles, escaped strings and hash-derived text
 * keys are also handled here.
 */
package com.fr.base.xml;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.GradientBackground;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.IntervalColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.background.TextureBackground;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import com.fr.chart.marker.AllEqualMarker;
import com.fr.chart.marker.AntiClockLineMarker;
import com.fr.chart.marker.CircleFilledMarker;
import com.fr.chart.marker.CircleMarker;
import com.fr.chart.marker.ClockLineMarker;
import com.fr.chart.marker.CrossMarker;
import com.fr.chart.marker.DiamondFilledMarker;
import com.fr.chart.marker.DiamondMarker;
import com.fr.chart.marker.DowJonesMarker;
import com.fr.chart.marker.Marker;
import com.fr.chart.marker.MinusSignMarker;
import com.fr.chart.marker.NullMarker;
import com.fr.chart.marker.PlusSignMarker;
import com.fr.chart.marker.PointMarker;
import com.fr.chart.marker.RoundFilledMarker;
import com.fr.chart.marker.RoundMarker;
import com.fr.chart.marker.SquareFilledMarker;
import com.fr.chart.marker.SquareMarker;
import com.fr.chart.marker.StarMarker;
import com.fr.chart.marker.TriangleFilledMarker;
import com.fr.chart.marker.TriangleMarker;
import com.fr.chart.marker.XMarker;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;

public class BaseXMLUtils {

	/**
	 * Only static helpers are offered, so the constructor is private and the class is never
	 * instantiated.
	 */
	private BaseXMLUtils() {
	}

	public static Object readXMLFile(Reader reader, XMLFileReader fileReader) throws Exception {
		// A null reader from the factory makes this method return null instead of throwing. A
		// reader with no root tag name counts as a malformed template and is rejected.
		XMLableReader xmlableReader = XMLableReader.createXMLableReader(reader);
		if (xmlableReader != null) {
			if (xmlableReader.getTagName() == null) {
				throw new Exception("Error template file.");
			}

			return fileReader.readFileContent(xmlableReader);
		}
		return null;
	}

	public static Object readXMLFile(InputStream inputstream, XMLFileReader fileReader) throws Exception {
		// InputStream 这里统一使用UTF-8.
		InputStreamReader inr = new InputStreamReader(inputstream, "UTF-8");
		return readXMLFile(inr, fileReader);
	}

	public static void writeXMLFile(OutputStream outputstream, XMLWriter xmlfileWriter) {
		XMLPrintWriter writer = XMLPrintWriter.create(outputstream);

		// The caller's writer must emit the whole document, including its root. Flush then close
		// finishes the stream, so the output stream cannot be reused afterwards.
		xmlfileWriter.writeXML(writer);
		writer.flush();
		writer.close();
	}

	public static Background readBackground(XMLableReader reader) {
		Background background = null;
		String name;

		// The "name" attribute is checked first. A name outside this list leaves background null,
		// so the "class" fallback below still runs.
		if ((name = reader.getAttr("name")) != null) {
			if (name.equals("NullBackground")) {
				return null;
			} else if (name.equals("ColorBackground")) {
				background = ColorBackground.getInstance();
			} else if (name.equals("GradientBackground")) {
				background = new GradientBackground();
			} else if (name.equals("TextureBackground")) {
				background = new TextureBackground();
			} else if (name.equals("PatternBackground")) {
				background = new PatternBackground();
			} else if (name.equals("ImageBackground")) {
				background = new ImageBackground();
			} else if (name.equals("BGBackground")) {
				background = new IntervalColorBackground();
			}
		}

		// 没有name时用class来区分背景.
		String classname;
		// This fallback creates the class by reflection and needs a public no-argument
		// constructor. A class that is not a Background, or any loading or instantiation failure,
		// is logged at SEVERE and ends in a null result.
		if (background == null && (classname = reader.getAttr("class")) != null) {
			if (classname.equals("null")) {
				return null;
			}
			// 旧包名 com.fr.report.background 替换为 com.fr.base.background 再实例化.
			String newClassName = Utils.replaceAllString(classname, "com.fr.report.background", "com.fr.base.background");
			try {
				Class backgroundClass = FRCoreContext.classForName(newClassName);
				if (Background.class.isAssignableFrom(backgroundClass)) {
					background = (Background) backgroundClass.newInstance();
				} else {
					FRContext.getLogger().log(Level.SEVERE, "Load class with name: " + newClassName);
				}
			} catch (Exception exc) {
				FRContext.getLogger().log(Level.SEVERE, "Load class with name: " + newClassName, exc);
			}
		}

		// Nothing was recognised by either attribute, so null is returned without reading any
		// properties.
		if (background == null) {
			return background;
		}

		if (background instanceof ColorBackground) {
			ColorBackground colorBG = null;
			String color;
			if ((color = reader.getAttr("color")) != null) {
				// Colors are stored as the signed int from Color.getRGB(), and the true flag keeps
				// the alpha byte. For example, opaque red is written as -65536, and parsing that
				// value rebuilds alpha 255, red 255.
				colorBG = ColorBackground.getInstance(new Color(Integer.parseInt(color), true));
			}
			background = colorBG;
		} else if (background instanceof GradientBackground) {
			String value;
			if ((value = reader.getAttr("color1")) != null) {
				((GradientBackground) background).setColor1(new Color(Integer.parseInt(value), true));
			}

			if ((value = reader.getAttr("color2")) != null) {
				((GradientBackground) background).setColor2(new Color(Integer.parseInt(value), true));
			}

			if ((value = reader.getAttr("direction")) != null) {
				((GradientBackground) background).setDirection(Integer.parseInt(value));
			}

			// When useCell is true, the method returns here and skips begin, finish and cyclic.
			// Those values are still written by writeBackground, but they are ignored on read in
			// that case.
			if ((value = reader.getAttr("useCell")) != null) {
				((GradientBackground) background).setUseCell(Boolean.valueOf(value));
				if (Boolean.valueOf(value)) {
					return background;
				}
			}

			if ((value = reader.getAttr("begin")) != null) {
				((GradientBackground) background).setBeginPlace(Float.parseFloat(value));
			}

			if ((value = reader.getAttr("finish")) != null) {
				((GradientBackground) background).setFinishPlace(Float.parseFloat(value));
			}

			if ((value = reader.getAttr("cyclic")) != null) {
				((GradientBackground) background).setCyclic(Boolean.valueOf(value));
			}
		} else if (background instanceof TextureBackground) {
			final TextureBackground textureBackground = (TextureBackground) background;
			// The texture is carried in a child TexturePaint tag, not in attributes, so the child
			// nodes are visited and only that tag is handled.
			reader.readXMLObject(new XMLReadable() {

				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						String tagName = reader.getTagName();
						if (tagName.equals("TexturePaint")) {
							textureBackground.setTexturePaint(readTexturePaint(reader));
						}
					}
				}
			});
		} else if (background instanceof PatternBackground) {
			PatternBackground bg = (PatternBackground) background;

			String value;
			if ((value = reader.getAttr("patternIndex")) != null) {
				bg.setPatternIndex(Integer.parseInt(value));
			}

			if ((value = reader.getAttr("foreground")) != null) {
				bg.setForeground(new Color(Integer.parseInt(value), true));
			}

			if ((value = reader.getAttr("background")) != null) {
				bg.setBackground(new Color(Integer.parseInt(value), true));
			}
		} else if (background instanceof ImageBackground) {
			final ImageBackground imageBG = (ImageBackground) background;

			String value;
			if ((value = reader.getAttr("specifiedImageWidth")) != null) {
				imageBG.setSpecifiedImageWidth(Double.parseDouble(value));
			}

			if ((value = reader.getAttr("specifiedImageHeight")) != null) {
				imageBG.setSpecifiedImageHeight(Double.parseDouble(value));
			}

			if ((value = reader.getAttr("layout")) != null) {
				imageBG.setLayout(Integer.parseInt(value));
			}

			// The image attributes above are read from the Background tag itself. The pixels come
			// from a child Image tag and are decoded by readImage.
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						String tagName = reader.getTagName();
						if (tagName.equals("Image")) {
							imageBG.setImage(readImage(reader));
						}
					}
				}
			});
		}

		return background;
	}

	/**
	 * 将一个可写XML的object写成String.
	 * <p/>
	 * 注意: RootNode需要包一下, 所以生成的String是不完整的
	 * <p/>
	 * 直接写进一个StringWriter里
	 *
	 * @param writer xml的写
	 * @return 生成的String
	 */
	public static String writeXMLableAsString(XMLWriter writer) {
		// The output is wrapped in a synthetic "R" element so that the XMLWriter always has an
		// open parent to write into. With a null writer the result is just the empty R element.
		StringWriter strWriter = new StringWriter();
		XMLPrintWriter printWriter = XMLPrintWriter.create(strWriter, false);
		printWriter.startTAG("R");
		if (writer != null) {
			writer.writeXML(printWriter);
		}
		printWriter.end();
		printWriter.flush();
		printWriter.close();
		return strWriter.getBuffer().toString();
	}

	public static XMLReadable readStringAsXMLable(String str, XMLReadable readable) {
		try {
			XMLableReader reader = XMLableReader.createXMLableReader(str);
			// A parse error is logged at WARNING and not rethrown. The same readable comes back in
			// every case, possibly only partly filled, so callers cannot tell whether parsing
			// failed.
			reader.readXMLObject(readable);
		} catch (XMLStreamException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}

		return readable;
	}

	public static void writeColumnRow(XMLPrintWriter writer, ColumnRow cr) {
		writer.startTAG("ColumnRow").attr("column", cr.getColumn()).attr("row", cr.getRow()).end();
	}

	public static void writeBackground(XMLPrintWriter writer, Background bg) {
		writer.startTAG("Background");

		// A null background is written as name="NullBackground", which readBackground maps back to
		// null.
		if (bg == null) {
			writer.attr("name", "NullBackground").end();
			return;
		}

		if (bg instanceof ColorBackground) {
			// All attributes must be written before any child tag. That is why the texture and
			// image branches call their child writers last.
			writer.attr("name", "ColorBackground");

			ColorBackground cbg = (ColorBackground) bg;
			if (cbg.getColor() != null) {
				writer.attr("color", cbg.getColor().getRGB());
			}
		} else if (bg instanceof GradientBackground) {
			writer.attr("name", "GradientBackground");

			GradientBackground gbg = (GradientBackground) bg;
			if (gbg.getColor1() != null) {
				writer.attr("color1", gbg.getColor1().getRGB());
			}

			if (gbg.getColor2() != null) {
				writer.attr("color2", gbg.getColor2().getRGB());
			}

			// Every gradient field is written unconditionally, including begin, finish and cyclic
			// when useCell is true.
			writer.attr("direction", gbg.getDirection()).attr("useCell", gbg.isUseCell()).attr("begin", gbg.getBeginPlace()).attr("finish", gbg.getFinishPlace()).attr("cyclic", gbg.isCyclic());
		} else if (bg instanceof TextureBackground) {
			writer.attr("name", "TextureBackground");

			TextureBackground tbg = (TextureBackground) bg;
			if (tbg.getTexturePaint() != null) {
				writeTexturePaint(writer, tbg.getTexturePaint());
			}
		} else if (bg instanceof PatternBackground) {
			writer.attr("name", "PatternBackground");

			PatternBackground pbg = (PatternBackground) bg;
			writer.attr("patternIndex", pbg.getPatternIndex());

			if (pbg.getForeground() != null) {
				writer.attr("foreground", pbg.getForeground().getRGB());
			}

			if (pbg.getBackground() != null) {
				writer.attr("background", pbg.getBackground().getRGB());
			}
		} else if (bg instanceof ImageBackground) {
			writer.attr("name", "ImageBackground");

			ImageBackground ibg = (ImageBackground) bg;
			writer.attr("specifiedImageWidth", ibg.getSpecifiedImageWidth()).attr("specifiedImageHeight", ibg.getSpecifiedImageHeight()).attr("layout", ibg.getLayout());

			if (ibg.getImage() != null) {
				writeImage(writer, ibg.getImage());
			}
		} else {
			// Any other Background subclass is stored only by its class name, so none of its own
			// state is kept. On read it is rebuilt through the reflection path in readBackground.
			writer.attr("class", bg.getClass().getName());
		}

		writer.end();
	}

	public static void writeMarker(XMLPrintWriter writer, Marker marker) {
		writer.startTAG("Marker");
		if (marker == null) {
			// The literal class "null" stands for a missing marker, and readMarker returns null
			// when it sees it.
			writer.attr("class", "null");
			writer.end();
			return;
		} else {
			writer.attr("class", marker.getClass().getName());
		}
		writer.attr("size", marker.getSize());
		if (marker.getColor() != null) {
			writer.attr("color", marker.getColor().getRGB());
		}
		writer.end();
	}

	public static Marker readMarker(XMLableReader reader) {
		Marker marker = null;

		String className;
		// Matching on the class-name suffix ignores the package, so markers written under another
		// package prefix still load. Each suffix starts with a dot, which keeps ".CircleMarker"
		// from matching ".CircleFilledMarker". An unmatched name yields null.
		if ((className = reader.getAttr("class")) != null) {
			if (className.equals("null")) {
				return null;
			} else if (className.endsWith(".AllEqualMarker")) {
				marker = new AllEqualMarker();
			} else if (className.endsWith(".AntiClockLineMarker")) {
				marker = new AntiClockLineMarker();
			} else if (className.endsWith(".CircleMarker")) {
				marker = new CircleMarker();
			} else if (className.endsWith(".CircleFilledMarker")) {
				marker = new CircleFilledMarker();
			} else if (className.endsWith(".ClockLineMarker")) {
				marker = new ClockLineMarker();
			} else if (className.endsWith(".CrossMarker")) {
				marker = new CrossMarker();
			} else if (className.endsWith(".DiamondFilledMarker")) {
				marker = new DiamondFilledMarker();
			} else if (className.endsWith(".DiamondMarker")) {
				marker = new DiamondMarker();
			} else if (className.endsWith(".DowJonesMarker")) {
				marker = new DowJonesMarker();
			} else if (className.endsWith(".MinusSignMarker")) {
				marker = new MinusSignMarker();
			} else if (className.endsWith(".NullMarker")) {
				marker = new NullMarker();
			} else if (className.endsWith(".PlusSignMarker")) {
				marker = new PlusSignMarker();
			} else if (className.endsWith(".PointMarker")) {
				marker = new PointMarker();
			} else if (className.endsWith(".RoundFilledMarker")) {
				marker = new RoundFilledMarker();
			} else if (className.endsWith(".RoundMarker")) {
				marker = new RoundMarker();
			} else if (className.endsWith(".SquareFilledMarker")) {
				marker = new SquareFilledMarker();
			} else if (className.endsWith(".SquareMarker")) {
				marker = new SquareMarker();
			} else if (className.endsWith(".StarMarker")) {
				marker = new StarMarker();
			} else if (className.endsWith(".TriangleFilledMarker")) {
				marker = new TriangleFilledMarker();
			} else if (className.endsWith(".TriangleMarker")) {
				marker = new TriangleMarker();
			} else if (className.endsWith(".XMarker")) {
				marker = new XMarker();
			}
		}
		// Size and color are applied only to a recognised marker. A missing attribute leaves the
		// marker's own default unchanged.
		if (marker != null) {
			String attr;
			if ((attr = reader.getAttr("size")) != null) {
				marker.setSize(Double.valueOf(attr));
			}
			if ((attr = reader.getAttr("color")) != null) {
				marker.setColor(new Color(Integer.parseInt(attr), true));
			}
		}

		return marker;
	}

	public static FRFont readFRFont(XMLableReader reader) {
		// Missing attributes fall back to an empty name, style 0 and size 0 before
		// FRFont.getInstance is called.
		String fontName = "";
		int fontStyle = 0, fontSize = 0;
		String value = null;

		if ((value = reader.getAttr("name")) != null) {
			fontName = value;
		}

		if ((value = reader.getAttr("style")) != null) {
			fontStyle = Integer.parseInt(value);
		}

		if ((value = reader.getAttr("size")) != null) {
			fontSize = Integer.parseInt(value);
		}

		FRFont font = FRFont.getInstance(fontName, fontStyle, fontSize);

		// color属性
		if ((value = reader.getAttr("foreground")) != null) {
			// Each apply call returns a new font, so the result has to be assigned back. Otherwise
			// the change would be lost.
			font = font.applyForeground(new Color(Integer.parseInt(value), true));
		}

		if ((value = reader.getAttr("underline")) != null) {
			font = font.applyUnderline(Integer.parseInt(value));
		}

		if ((value = reader.getAttr("isStrikethrough")) != null) {
			font = font.applyStrikethrough(Boolean.valueOf(value));
		}

		if ((value = reader.getAttr("isShadow")) != null) {
			font = font.applyShadow(Boolean.valueOf(value));
		}

		if ((value = reader.getAttr("isSuperscript")) != null) {
			font = font.applySuperscript(Boolean.valueOf(value));
		}

		if ((value = reader.getAttr("isSubscript")) != null) {
			font = font.applySubscript(Boolean.valueOf(value));
		}

		return font;
	}

	public static void writeFRFont(XMLPrintWriter writer, FRFont cf) {
		// Name, style and size are always written. The other attributes are written only when they
		// differ from the default, so a black foreground, underline 0 and false flags are left out
		// and the reader's defaults apply.
		writer.startTAG("FRFont").attr("name", cf.getName()).attr("style", cf.getStyle()).attr("size", cf.getSize());

		if (cf.getForeground() != null && !cf.getForeground().equals(Color.black)) {
			writer.attr("foreground", cf.getForeground().getRGB());
		}

		if (cf.getUnderline() != 0) {
			writer.attr("underline", cf.getUnderline());
		}
		if (cf.isStrikethrough()) {
			writer.attr("isStrikethrough", cf.isStrikethrough());
		}
		if (cf.isShadow()) {
			writer.attr("isShadow", cf.isShadow());
		}
		if (cf.isSuperscript()) {
			writer.attr("isSuperscript", cf.isSuperscript());
		}
		if (cf.isSubscript()) {
			writer.attr("isSubscript", cf.isSubscript());
		}

		writer.end();
	}

	public static boolean isFRFontTagName(String name) {
		if (name == null) {
			return false;
		}

		// Three tag names are treated as the same font element, and readFRFont can read any of
		// them.
		return name.equals("CellFont") || name.equals("ReportFont") || name.equals("FRFont");
	}

	/**
	 * texturepaint读写
	 * Image: 读会读出缓存Image
	 * Rectangle2D: 存储成有两个double型的精度的
	 *
	 * @param writer       xml写
	 * @param texturePaint 待写texturepaint
	 */
	public static void writeTexturePaint(XMLPrintWriter writer, TexturePaint texturePaint) {
		writer.startTAG("TexturePaint");
		Rectangle2D r = texturePaint.getAnchorRect();
		// The anchor rectangle is written with double precision. readTexturePaint reads it back as
		// Rectangle2D.Double, with 0 for any missing attribute.
		writer.startTAG("Rectangle2D").attr("x", r.getX()).attr("y", r.getY()).attr("width", r.getWidth()).attr("height", r.getHeight()).end();

		writeImage(writer, texturePaint.getImage());
		writer.end();
	}

	public static TexturePaint readTexturePaint(XMLableReader reader) {
		// Slot 0 of the shared array receives the anchor rectangle and slot 1 the image. The order
		// of the child tags does not matter, because each tag fills its own slot.
		XMLObject xmlObj = new XMLObject(new Object[2]) {

			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					if (tagName.equals("Rectangle2D")) {
						double x = 0, y = 0, w = 0, h = 0;
						String attr;
						if ((attr = reader.getAttr("x")) != null) {
							x = Double.parseDouble(attr);
						}
						if ((attr = reader.getAttr("y")) != null) {
							y = Double.parseDouble(attr);
						}
						if ((attr = reader.getAttr("width")) != null) {
							w = Double.parseDouble(attr);
						}
						if ((attr = reader.getAttr("height")) != null) {
							h = Double.parseDouble(attr);
						}
						((Object[]) obj)[0] = new Rectangle2D.Double(x, y, w, h);
					} else if (tagName.equals("Image")) {
						((Object[]) obj)[1] = GraphHelper.createBufferedImageFromImage(readImage(reader));
					}
				}
			}
		};
		reader.readXMLObject(xmlObj);

		return new TexturePaint((BufferedImage) ((Object[]) xmlObj.getObject())[1], (Rectangle2D) ((Object[]) xmlObj.getObject())[0]);
	}

	//x,y,width,height 的形式.
	public static Rectangle readRectangle(String str) {
		// The input must be exactly four comma-separated integers, such as "10,20,300,40". Any
		// other count returns an all-zero Rectangle, and a non-numeric part throws
		// NumberFormatException.
		Rectangle rect = new Rectangle();
		String[] ints = Utils.splitString(str, ",");
		if (ints != null && ints.length == 4) {
			rect.x = Integer.parseInt(ints[0]);
			rect.y = Integer.parseInt(ints[1]);
			rect.width = Integer.parseInt(ints[2]);
			rect.height = Integer.parseInt(ints[3]);
		}
		return rect;
	}

	public static String getRectangleText(Rectangle rect) {
		// Produces the same "x,y,width,height" text that readRectangle parses. For example, a
		// rectangle at 10,20 sized 300 by 40 gives "10,20,300,40".
		return new StringBuffer().append(rect.x).append(",").append(rect.y).append(",").append(rect.width).append(",").append(rect.height).toString();
	}

	//这里把XML使用的保留字符转一下.
	public static String xmlAttrEncode(String source) {
		// The first row of decodeArray holds the escaped forms and the second row holds the raw
		// characters; entries line up by index, so "&" matches "&amp;". "&amp;" comes first so
		// that the ampersand is handled before the other entities.
		return BaseCoreUtils.encodeString(source, decodeArray);
	}

	/**
	 * The two rows must stay the same length and aligned by index, because each escaped form is
	 * paired with the raw character at the same position.
	 */
	private static final String decodeArray[][] = new String[][]{{"&amp;", "&lt;", "&gt;", "&apos;", "&quot;"}, {"&", "<", ">", "'", "\""}};

	/**
	 * 通过text的内容自动生成一个key值, 由大写字母和数字组成. 可以用在XML解析成文本的时候替换源文本.
	 *
	 * @param text 文本
	 * @return key 返回生成的key值.
	 */
	public static String generateTextKey(String text) {
		try {
			// The key is built from selected bytes of the MD5 digest of the UTF-8 text, so equal
			// texts always give the same key.
			byte[] bytes = text.getBytes("UTF-8");
			StringBuffer keyBuffer = new StringBuffer();
			MessageDigest complex = MessageDigest.getInstance("MD5");
			complex.update(bytes);
			byte[] keyBytes = complex.digest();
			for (int i = 2; i <= 5; i++) {
				// Bytes 2 to 5 become letters. Taking the unsigned value modulo 25 and adding 65
				// gives 'A' to 'Y'. For example, 200 gives 'A' and 255 gives 'F'.
				keyBuffer.append((char) ((keyBytes[i] & 0xff) % 25 + 65));
			}
			keyBuffer.append("-");
			for (int j = 7; j <= 11; j++) {
				int ik = keyBytes[j] & 0xff;
				// Bytes 7 to 11 become digits. Byte 9 is the exception and becomes a single hex
				// digit, so this group is five characters long.
				if (j == 9) {
					keyBuffer.append(Integer.toHexString(ik % 16));
				} else {
					keyBuffer.append(ik % 10);
				}
			}
			keyBuffer.append("-");
			// This third group starts with a letter from byte 15, then decimal digits from bytes
			// 14 down to 12, then hex digits from bytes 6 down to 3.
			keyBuffer.append((char) ((keyBytes[15] & 0xff) % 25 + 65));
			for (int k = 14; k >= 12; k--) {
				keyBuffer.append((keyBytes[k] & 0xff) % 10);
			}
			for (int k2 = 6; k2 >= 3; k2--) {
				keyBuffer.append(Integer.toHexString((keyBytes[k2] & 0xff) % 16));
			}
			keyBuffer.append("-");
			// The last group is decimal digits from bytes 4 down to 1, which makes a 24-character
			// key in four dash-separated groups. toUpperCase only changes the hex letters a to f.
			for (int l = 4; l >= 1; l--) {
				keyBuffer.append((keyBytes[l] & 0xff) % 10);
			}
			return keyBuffer.toString().toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a null text, is printed and reported as an empty string instead
			// of an exception.
			return "";
		}

	}

	/**
	 * 把image写到writer里去, width height放到属性里面, 二进制4*width*height放到子节点
	 *
	 * @param writer
	 * @param image
	 */
	public static void writeImage(XMLPrintWriter writer, Image image) {
		// A null image writes no Image tag at all, so readers that look for the child simply never
		// see it.
		if (image == null) {
			return;
		}
		// The wait makes sure the image has loaded first. An unloaded AWT image reports -1 for its
		// width and height.
		GraphHelper.waitForImage(image);
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		writer.startTAG("Image").attr("width", width).attr("height", height);
		writeByteArray(writer, image2Bytes(image));
		writer.end();
	}

	/**
	 * 计算image主element的编码
	 *
	 * @param image
	 * @return
	 */
	public static byte[] image2Bytes(Image image) {
		// Unlike encodeImage, this method does not wait for loading, so the caller must pass an
		// image that has already loaded.
		int[] argb = Utils.grabImagePixelsArray(image, image.getWidth(null), image.getHeight(null));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		for (int i = 0; i < argb.length; i++) {
			// Each ARGB pixel is written as four bytes in R,G,B,A order. For example, 0x80FF0000
			// becomes FF,00,00,80. readImage and decodeImage expect exactly this order.
			os.write((byte) ((argb[i] & 0x00FF0000) >> 16));
			os.write((byte) ((argb[i] & 0x0000FF00) >> 8));
			os.write((byte) (argb[i] & 0x000000FF));
			os.write((byte) ((argb[i] & 0xFF000000) >> 24));
		}
		return os.toByteArray();
	}

	public static Image readImage(XMLableReader reader) {
		int width = 0, height = 0;
		String wValue = null, hValue = null;

		if ((wValue = reader.getAttr("width")) != null) {
			width = Integer.parseInt(wValue);
		}

		if ((hValue = reader.getAttr("height")) != null) {
			height = Integer.parseInt(hValue);
		}

		byte[] bytes = readByteArray(reader);

		// The stored bytes must be exactly 4 per pixel. For example, a 2 by 3 image needs 24
		// bytes, and any other length throws with a localized message that shows both sizes.
		if (width * height * 4 != bytes.length) {
			throw new RuntimeException(BaseCoreUtils.join(new String[]{
					Inter.getLocText("EX-Image_stored_is_broken"),
					":",
					String.valueOf(width),
					"*",
					String.valueOf(height),
					"*4=",
					String.valueOf(width * height * 4),
					"!=",
					String.valueOf(bytes.length)
			}));
		}

		int[] argb = new int[width * height];
		int _width = width;

		for (int r = 0, b = 0; r < height; r++) {
			for (int c = 0; c < _width; c++) {
				int r_ = bytes[b++] & 0x000000ff;
				int g = bytes[b++] & 0x000000ff;
				int _b = bytes[b++] & 0x000000ff;
				int a = bytes[b++] & 0x000000ff;
				// The bytes are reassembled into ARGB ints in row-major order, where pixel (r, c)
				// goes to index r*width+c.
				argb[r * _width + c] = a << 24 | r_ << 16 | g << 8 | _b;
			}
		}
		//argb-> image
		return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, argb, 0, width));
	}

	/**
	 * 将一个image编码
	 *
	 * @param image 待编码的image
	 * @return bytes[]      编码后的bytes
	 */
	public static byte[] encodeImage(Image image) {
		// The output format is the same as image2Bytes, but this method first waits for the image
		// to finish loading.
		GraphHelper.waitForImage(image);
		int[] argb = Utils.grabImagePixelsArray(image, image.getWidth(null), image.getHeight(null));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		for (int i = 0; i < argb.length; i++) {
			os.write((byte) ((argb[i] & 0x00FF0000) >> 16));
			os.write((byte) ((argb[i] & 0x0000FF00) >> 8));
			os.write((byte) (argb[i] & 0x000000FF));
			os.write((byte) ((argb[i] & 0xFF000000) >> 24));
		}
		return os.toByteArray();
	}

	/**
	 * 将一个byte[]解码为一个image
	 *
	 * @param width  width
	 * @param height height
	 * @param bytes  byte[]
	 * @return a Image
	 */
	public static Image decodeImage(int width, int height, byte[] bytes) {
		// Unlike readImage, the byte length is not checked here. The caller must supply at least
		// width*height*4 bytes in R,G,B,A order.
		int[] argb = new int[width * height];

		for (int r = 0, b = 0; r < height; r++) {
			for (int c = 0; c < width; c++) {
				int r_ = bytes[b++] & 0x000000ff;
				int g = bytes[b++] & 0x000000ff;
				int _b = bytes[b++] & 0x000000ff;
				int a = bytes[b++] & 0x000000ff;
				argb[r * width + c] = a << 24 | r_ << 16 | g << 8 | _b;
			}
		}
		//argb-> image
		return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, argb, 0, width));
	}

	public static void writeByteArray(XMLPrintWriter writer, byte[] bytes) {
		// The bytes are stored as an encoded text node inside the current element. readByteArray
		// reverses this with the matching XMLEncodeUtils decoder.
		writer.textNode(XMLEncodeUtils.encodeBytesAsString(bytes));
	}

	public static byte[] readByteArray(XMLableReader reader) {
		return XMLEncodeUtils.decodeStringAsBytes(reader.getElementValue());
	}
}
