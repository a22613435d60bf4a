package com.fr.report.io.xml;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.Glyph;
import com.fr.data.SubmitJob;
import com.fr.data.core.db.BinaryObject;
import com.fr.data.core.define.FilterDefinition;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.TextFormat;
import com.fr.report.js.JavaScript;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.parameter.Parameter;
import com.fr.report.web.ui.Widget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * Reading and writing of the report model in template XML: styles, cells, float elements,
 * values, formats, parameters, shapes, and any XMLable stored with its class name.
 */
public class ReportXMLUtils {

	/**
	 * Tag of a value written by {@link #writeObject(XMLPrintWriter, Object)}.
	 */
	public static final String OBJECT_TAG = "O";

	private static final String PASSWORD_PREFIX = "___";
	private static final int[] PASSWORD_KEY = {19, 78, 10, 15, 100, 213, 43, 23};

	// Packages where a glyph or a definition named only by its tag is looked for.
	private static final String[] GLYPH_PACKAGES = {
			"com.fr.chart.core.glyph.", "com.fr.chart.core.", "com.fr.chart.shape3d.", "com.fr.chart.plot."
	};
	private static final String DEFINITION_PACKAGE = "com.fr.data.core.define.";

	// Reads an element without looking at it, so that what it holds reaches no other reader.
	private static final XMLReadable SKIP = new XMLReadable() {
		public void readXML(XMLableReader reader) {
		}
	};

	private ReportXMLUtils() {
	}

	// ------------------------------------------------------------------ style

	/**
	 * Writes a Style element: the attributes that differ from a default style, then the font,
	 * background, border and format.
	 */
	public static void writeStyle(XMLPrintWriter writer, Style style) {
		if (style == null) {
			return;
		}
		Style def = Style.getInstance();

		writer.startTAG("Style");
		if (style.getHorizontalAlignment() != def.getHorizontalAlignment()) {
			writer.attr("horizontal_alignment", style.getHorizontalAlignment());
		}
		if (style.getVerticalAlignment() != def.getVerticalAlignment()) {
			writer.attr("vertical_alignment", style.getVerticalAlignment());
		}
		if (style.getTextStyle() != def.getTextStyle()) {
			writer.attr("textStyle", style.getTextStyle());
		}
		if (style.getVerticalText() != def.getVerticalText()) {
			writer.attr("verticalText", style.getVerticalText());
		}
		if (style.getTextDirection() != def.getTextDirection()) {
			writer.attr("textDirection", style.getTextDirection());
		}
		if (style.getRotation() != def.getRotation()) {
			writer.attr("rotation", style.getRotation());
		}
		if (style.getImageLayout() != def.getImageLayout()) {
			writer.attr("imageLayout", style.getImageLayout());
		}
		if (style.getPaddingLeft() != def.getPaddingLeft()) {
			writer.attr("paddingLeft", style.getPaddingLeft());
		}
		if (style.getPaddingRight() != def.getPaddingRight()) {
			writer.attr("paddingRight", style.getPaddingRight());
		}
		if (style.getSpacingBefore() != def.getSpacingBefore()) {
			writer.attr("spacingBefore", style.getSpacingBefore());
		}
		if (style.getSpacingAfter() != def.getSpacingAfter()) {
			writer.attr("spacingAfter", style.getSpacingAfter());
		}
		if (style.getLineSpacing() != def.getLineSpacing()) {
			writer.attr("lineSpacing", style.getLineSpacing());
		}

		if (style.getFRFont() != null) {
			BaseXMLUtils.writeFRFont(writer, style.getFRFont());
		}
		if (style.getBackground() != null) {
			BaseXMLUtils.writeBackground(writer, style.getBackground());
		}

		writer.startTAG("Border");
		writeBorderSide(writer, "Top", style.getBorderTop(), style.getBorderTopColor());
		writeBorderSide(writer, "Bottom", style.getBorderBottom(), style.getBorderBottomColor());
		writeBorderSide(writer, "Left", style.getBorderLeft(), style.getBorderLeftColor());
		writeBorderSide(writer, "Right", style.getBorderRight(), style.getBorderRightColor());
		writer.end();

		if (style.getFormat() != null) {
			writeFormat(writer, style.getFormat());
		}
		writer.end();
	}

	private static void writeBorderSide(XMLPrintWriter writer, String tag, int lineStyle, Color color) {
		if (lineStyle == 0) {
			return;
		}
		writer.startTAG(tag).attr("style", lineStyle);
		if (color != null) {
			writer.attr("color", color.getRGB());
		}
		writer.end();
	}

	/**
	 * Reads the Style element (or CellStyle) the reader stands on.
	 */
	public static Style readFullStyle(XMLableReader reader) {
		Style style = Style.getInstance();
		String value;

		if ((value = reader.getAttr("horizontal_alignment")) != null) {
			style = style.deriveHorizontalAlignment(Integer.parseInt(value));
		}
		if ((value = reader.getAttr("vertical_alignment")) != null) {
			style = style.deriveVerticalAlignment(Integer.parseInt(value));
		}
		if ((value = reader.getAttr("textStyle")) != null) {
			style = style.deriveTextStyle(Integer.parseInt(value));
		}
		if ((value = reader.getAttr("verticalText")) != null) {
			style = style.deriveVerticalText(Integer.parseInt(value));
		}
		if ((value = reader.getAttr("textDirection")) != null) {
			style = style.deriveTextDirection(Integer.parseInt(value));
		}
		if ((value = reader.getAttr("rotation")) != null) {
			style = style.deriveRotation(Integer.parseInt(value));
		}
		if ((value = reader.getAttr("imageLayout")) != null) {
			style = style.deriveImageLayout(Integer.parseInt(value));
		}
		if ((value = reader.getAttr("paddingLeft")) != null) {
			style = style.derivePaddingLeft(Integer.parseInt(value));
		}
		if ((value = reader.getAttr("paddingRight")) != null) {
			style = style.derivePaddingRight(Integer.parseInt(value));
		}
		if ((value = reader.getAttr("spacingBefore")) != null) {
			style = style.deriveSpacingBefore(Integer.parseInt(value));
		}
		if ((value = reader.getAttr("spacingAfter")) != null) {
			style = style.deriveSpacingAfter(Integer.parseInt(value));
		}
		if ((value = reader.getAttr("lineSpacing")) != null) {
			style = style.deriveLineSpacing(Integer.parseInt(value));
		}

		final Style[] holder = new Style[]{style};
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (!reader.isChildNode()) {
					return;
				}
				String tagName = reader.getTagName();
				if (BaseXMLUtils.isFRFontTagName(tagName)) {
					FRFont font = BaseXMLUtils.readFRFont(reader);
					holder[0] = holder[0].deriveFRFont(font);
				} else if ("Background".equals(tagName)) {
					Background background = BaseXMLUtils.readBackground(reader);
					holder[0] = holder[0].deriveBackground(background);
				} else if ("Format".equals(tagName)) {
					holder[0] = holder[0].deriveFormat(readFormat(reader));
				} else if ("Border".equals(tagName)) {
					reader.readXMLObject(new XMLReadable() {
						public void readXML(XMLableReader reader) {
							if (!reader.isChildNode()) {
								return;
							}
							String side = reader.getTagName();
							int lineStyle = 0;
							Color color = Color.black;
							String value;
							if ((value = reader.getAttr("style")) != null) {
								lineStyle = Integer.parseInt(value);
							}
							if ((value = reader.getAttr("color")) != null) {
								color = new Color(Integer.parseInt(value), true);
							}
							if ("Top".equals(side)) {
								holder[0] = holder[0].deriveBorderTop(lineStyle, color);
							} else if ("Bottom".equals(side)) {
								holder[0] = holder[0].deriveBorderBottom(lineStyle, color);
							} else if ("Left".equals(side)) {
								holder[0] = holder[0].deriveBorderLeft(lineStyle, color);
							} else if ("Right".equals(side)) {
								holder[0] = holder[0].deriveBorderRight(lineStyle, color);
							}
						}
					});
				}
			}
		});

		return holder[0];
	}

	// ------------------------------------------------------------------ format

	/**
	 * Writes a Format element: the class of the format and its pattern as text.
	 */
	public static void writeFormat(XMLPrintWriter writer, Format format) {
		if (format == null) {
			return;
		}
		writer.startTAG("Format").attr("class", format.getClass().getName());
		if (format instanceof DecimalFormat) {
			writer.textNode(((DecimalFormat) format).toPattern());
		} else if (format instanceof SimpleDateFormat) {
			writer.textNode(((SimpleDateFormat) format).toPattern());
		}
		writer.end();
	}

	/**
	 * Reads the Format element the reader stands on; null when its class cannot be made.
	 */
	public static Format readFormat(XMLableReader reader) {
		String className = reader.getAttr("class");
		String pattern = reader.getElementValue();
		if (pattern == null) {
			pattern = "";
		}

		if (className == null) {
			return pattern.length() == 0 ? null : new DecimalFormat(pattern);
		}
		if (className.equals(TextFormat.class.getName())) {
			return TextFormat.getInstance();
		}

		try {
			Class formatClass = FRCoreContext.classForName(className);
			if (!Format.class.isAssignableFrom(formatClass)) {
				return null;
			}
			Format format;
			try {
				format = (Format) formatClass.getConstructor(new Class[]{String.class}).newInstance(new Object[]{pattern});
			} catch (NoSuchMethodException e) {
				format = (Format) formatClass.newInstance();
				if (format instanceof DecimalFormat) {
					((DecimalFormat) format).applyPattern(pattern);
				} else if (format instanceof SimpleDateFormat) {
					((SimpleDateFormat) format).applyPattern(pattern);
				}
			}
			return format;
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, "Cannot read the format of class " + className, e);
			return null;
		}
	}

	// ------------------------------------------------------------------ cells and floats

	/**
	 * Writes a cell: its place and span, the index of its style in the thread's style list, then
	 * its own content.
	 */
	public static void writeCellElement(XMLPrintWriter writer, CellElement cellElement) {
		if (cellElement == null) {
			return;
		}
		writer.startTAG("C").attr("c", cellElement.getColumn()).attr("r", cellElement.getRow());
		if (cellElement.getColumnSpan() != 1) {
			writer.attr("cs", cellElement.getColumnSpan());
		}
		if (cellElement.getRowSpan() != 1) {
			writer.attr("rs", cellElement.getRowSpan());
		}
		Style style = cellElement.getStyle();
		if (style != null) {
			writer.attr("s", SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread()).indexOfStyle(style));
		}
		cellElement.writeXML(writer);
		writer.end();
	}

	/**
	 * Writes a float element with its place, size, value, style, hyperlinks and widget.
	 */
	public static void writeFloatElement(XMLPrintWriter writer, FloatElement floatElement) {
		if (floatElement == null) {
			return;
		}
		writer.startTAG("FloatElement");
		if (floatElement.getName() != null) {
			writer.attr("name", floatElement.getName());
		}
		writer.attr("column", floatElement.getColumn()).attr("row", floatElement.getRow())
				.attr("left", floatElement.getLeftDistance()).attr("top", floatElement.getTopDistance());
		Dimension size = floatElement.getSize();
		if (size != null) {
			writer.attr("width", size.width).attr("height", size.height);
		}

		if (floatElement.getValue() != null) {
			writeObject(writer, floatElement.getValue());
		}
		if (floatElement.getStyle() != null) {
			writeStyle(writer, floatElement.getStyle());
		}
		if (floatElement.getNameHyperlinkGroup() != null) {
			floatElement.getNameHyperlinkGroup().writeXML(writer);
		}
		if (floatElement.getWidget() != null) {
			writeXMLable(writer, floatElement.getWidget(), "Widget");
		}
		writer.end();
	}

	/**
	 * Reads the float elements of a FloatElementList element into the report.
	 */
	public static void readReportFloatElementList(XMLableReader reader, final Report report) {
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && "FloatElement".equals(reader.getTagName())) {
					FloatElement floatElement = readFloatElement(reader);
					if (floatElement != null) {
						report.addFloatElement(floatElement);
					}
				}
			}
		});
	}

	private static FloatElement readFloatElement(XMLableReader reader) {
		final FloatElement floatElement = new FloatElement();
		String value;
		if ((value = reader.getAttr("name")) != null) {
			floatElement.setName(value);
		}
		if ((value = reader.getAttr("column")) != null) {
			floatElement.setColumn(Integer.parseInt(value));
		}
		if ((value = reader.getAttr("row")) != null) {
			floatElement.setRow(Integer.parseInt(value));
		}
		if ((value = reader.getAttr("left")) != null) {
			floatElement.setLeftDistance(Integer.parseInt(value));
		}
		if ((value = reader.getAttr("top")) != null) {
			floatElement.setTopDistance(Integer.parseInt(value));
		}
		String width = reader.getAttr("width");
		String height = reader.getAttr("height");
		if (width != null && height != null) {
			floatElement.setSize(new Dimension(Integer.parseInt(width), Integer.parseInt(height)));
		}

		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (!reader.isChildNode()) {
					return;
				}
				String tagName = reader.getTagName();
				if (OBJECT_TAG.equals(tagName) || "Object".equals(tagName)) {
					floatElement.setValue(readObject(reader));
				} else if ("Style".equals(tagName)) {
					floatElement.setStyle(readFullStyle(reader));
				} else if (NameJavaScriptGroup.XML_TAG.equals(tagName)) {
					NameJavaScriptGroup group = new NameJavaScriptGroup();
					reader.readXMLObject(group);
					floatElement.setNameHyperlinkGroup(group);
				} else if ("Widget".equals(tagName)) {
					floatElement.setWidget(readWidget(reader));
				}
			}
		});
		return floatElement;
	}

	/**
	 * Makes an empty report of the class; null when the class is not a report or cannot be made.
	 */
	public static Report readReportFromClassName(String className) {
		try {
			Object report = FRCoreContext.classForName(className).newInstance();
			if (report instanceof Report) {
				return (Report) report;
			}
			FRContext.getLogger().log(Level.SEVERE, "Not a report class: " + className);
		} catch (Exception e) {
			FRContext.getLogger().log(Level.SEVERE, "Cannot make a report of class " + className, e);
		}
		return null;
	}

	// ------------------------------------------------------------------ values

	/**
	 * Writes a value as an O element whose t attribute names its kind: S (text), I, L, D, F,
	 * Short, Byte, BigDecimal, BigInteger, B (boolean), Date, SqlDate, Time, Timestamp (time in
	 * milliseconds), BinaryObject (its bytes encoded), Image (an Image child) or XMLable (with the
	 * class name; the object writes its own content). Any other value is written as its text.
	 * Nothing is written for null.
	 */
	public static void writeObject(XMLPrintWriter writer, Object value) {
		if (value == null) {
			return;
		}
		writer.startTAG(OBJECT_TAG);
		if (value instanceof String) {
			writer.attr("t", "S").textNode((String) value);
		} else if (value instanceof Integer) {
			writer.attr("t", "I").textNode(value.toString());
		} else if (value instanceof Long) {
			writer.attr("t", "L").textNode(value.toString());
		} else if (value instanceof Double) {
			writer.attr("t", "D").textNode(value.toString());
		} else if (value instanceof Float) {
			writer.attr("t", "F").textNode(value.toString());
		} else if (value instanceof Short) {
			writer.attr("t", "Short").textNode(value.toString());
		} else if (value instanceof Byte) {
			writer.attr("t", "Byte").textNode(value.toString());
		} else if (value instanceof BigDecimal) {
			writer.attr("t", "BigDecimal").textNode(value.toString());
		} else if (value instanceof BigInteger) {
			writer.attr("t", "BigInteger").textNode(value.toString());
		} else if (value instanceof Boolean) {
			writer.attr("t", "B").textNode(value.toString());
		} else if (value instanceof Date) {
			String type = "Date";
			if (value instanceof java.sql.Timestamp) {
				type = "Timestamp";
			} else if (value instanceof java.sql.Time) {
				type = "Time";
			} else if (value instanceof java.sql.Date) {
				type = "SqlDate";
			}
			writer.attr("t", type).textNode(String.valueOf(((Date) value).getTime()));
		} else if (value instanceof BinaryObject) {
			writer.attr("t", "BinaryObject");
			BaseXMLUtils.writeByteArray(writer, ((BinaryObject) value).getBytes());
		} else if (value instanceof Image) {
			writer.attr("t", "Image");
			BaseXMLUtils.writeImage(writer, (Image) value);
		} else if (value instanceof XMLWriter) {
			writer.attr("t", "XMLable").attr("class", value.getClass().getName());
			((XMLWriter) value).writeXML(writer);
		} else {
			writer.attr("t", "S").textNode(value.toString());
		}
		writer.end();
	}

	/**
	 * Reads the value of the O (or Object) element the reader stands on.
	 */
	public static Object readObject(XMLableReader reader) {
		String type = reader.getAttr("t");
		if (type == null) {
			// no kind: an object by its class, else text
			if (reader.getAttr("class") != null) {
				return readXMLable(reader);
			}
			return reader.getElementValue();
		}

		try {
			if ("XMLable".equals(type)) {
				return readXMLable(reader);
			} else if ("Image".equals(type)) {
				final Image[] image = new Image[1];
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "Image".equals(reader.getTagName())) {
							image[0] = BaseXMLUtils.readImage(reader);
						}
					}
				});
				return image[0];
			} else if ("BinaryObject".equals(type)) {
				return new BinaryObject(BaseXMLUtils.readByteArray(reader));
			}

			String text = reader.getElementValue();
			if ("S".equals(type)) {
				return text == null ? "" : text;
			}
			if (text == null) {
				return null;
			}
			text = text.trim();
			if ("I".equals(type)) {
				return Integer.valueOf(text);
			} else if ("L".equals(type)) {
				return Long.valueOf(text);
			} else if ("D".equals(type)) {
				return Double.valueOf(text);
			} else if ("F".equals(type)) {
				return Float.valueOf(text);
			} else if ("Short".equals(type)) {
				return Short.valueOf(text);
			} else if ("Byte".equals(type)) {
				return Byte.valueOf(text);
			} else if ("BigDecimal".equals(type)) {
				return new BigDecimal(text);
			} else if ("BigInteger".equals(type)) {
				return new BigInteger(text);
			} else if ("B".equals(type)) {
				return Boolean.valueOf(text);
			} else if ("Date".equals(type)) {
				return new Date(Long.parseLong(text));
			} else if ("SqlDate".equals(type)) {
				return new java.sql.Date(Long.parseLong(text));
			} else if ("Time".equals(type)) {
				return new java.sql.Time(Long.parseLong(text));
			} else if ("Timestamp".equals(type)) {
				return new java.sql.Timestamp(Long.parseLong(text));
			}
			return text;
		} catch (NumberFormatException e) {
			FRContext.getLogger().log(Level.WARNING, "Cannot read a value of kind " + type, e);
			return null;
		}
	}

	/**
	 * Reads the value of a cell's O element; values of cells are stored as any other value.
	 *
	 * @param reader      the reader on the O element
	 * @param isCellValue whether the value belongs to the cell
	 * @param cellElement the cell being read
	 */
	public static Object readObject(XMLableReader reader, boolean isCellValue, CellElement cellElement) {
		return readObject(reader);
	}

	// ------------------------------------------------------------------ XMLable by class

	/**
	 * Writes the object as the tag with its class name, followed by the object's own content.
	 * Nothing is written for null.
	 */
	public static void writeXMLable(XMLPrintWriter writer, Object obj, String tagName) {
		if (obj == null) {
			return;
		}
		writer.startTAG(tagName).attr("class", obj.getClass().getName());
		if (obj instanceof XMLWriter) {
			((XMLWriter) obj).writeXML(writer);
		}
		writer.end();
	}

	/**
	 * Makes the object of the class named by the class attribute of the element the reader
	 * stands on, and reads it from that element. Null when there is no class or it cannot be made.
	 */
	public static Object readXMLable(XMLableReader reader) {
		String className = reader.getAttr("class");
		if (className == null) {
			return null;
		}
		Object obj = newInstance(className, XMLReadable.class);
		reader.readXMLObject(obj instanceof XMLReadable ? (XMLReadable) obj : SKIP);
		return obj;
	}

	private static Object newInstance(String className, Class type) {
		try {
			Class objClass = Class.forName(className, false, ReportXMLUtils.class.getClassLoader());
			if (!type.isAssignableFrom(objClass)) {
				FRContext.getLogger().log(Level.WARNING, "Not a readable class: " + className);
				return null;
			}
			return objClass.newInstance();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, "Cannot make an object of class " + className, e);
		} catch (LinkageError e) {
			FRContext.getLogger().log(Level.WARNING, "Cannot load class " + className, e);
		}
		return null;
	}

	private static Object newInstance(String className) {
		try {
			return FRCoreContext.classForName(className).newInstance();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, "Cannot make an object of class " + className, e);
		} catch (LinkageError e) {
			FRContext.getLogger().log(Level.WARNING, "Cannot load class " + className, e);
		}
		return null;
	}

	public static JavaScript readJavaScript(XMLableReader reader) {
		Object obj = readXMLable(reader);
		return obj instanceof JavaScript ? (JavaScript) obj : null;
	}

	public static Widget readWidget(XMLableReader reader) {
		Object obj = readXMLable(reader);
		return obj instanceof Widget ? (Widget) obj : null;
	}

	/**
	 * Reads the widget (editor) of a cell, also when it is nested in the cell's GUI attributes.
	 */
	public static Widget readCellWidget(XMLableReader reader) {
		return readWidget(reader);
	}

	public static Present readPresent(XMLableReader reader) {
		Object obj = readXMLable(reader);
		return obj instanceof Present ? (Present) obj : null;
	}

	public static SubmitJob readSubmitJob(XMLableReader reader) {
		Object obj = readXMLable(reader);
		return obj instanceof SubmitJob ? (SubmitJob) obj : null;
	}

	/**
	 * Reads a filter definition from an element named after its class (in the data definition
	 * package) or carrying a class attribute.
	 */
	public static FilterDefinition readDefinition(XMLableReader reader) {
		String className = reader.getAttr("class");
		if (className == null) {
			className = DEFINITION_PACKAGE + reader.getTagName();
		}
		Object obj = newInstance(className);
		reader.readXMLObject(obj instanceof FilterDefinition && obj instanceof XMLReadable ? (XMLReadable) obj : SKIP);
		return obj instanceof FilterDefinition ? (FilterDefinition) obj : null;
	}

	/**
	 * Reads a glyph from a child element named after the glyph's class, or carrying a class
	 * attribute. Null for anything else.
	 */
	public static Glyph readGlyph(XMLableReader reader) {
		if (!reader.isChildNode()) {
			return null;
		}
		Object obj = null;
		String className = reader.getAttr("class");
		if (className != null) {
			obj = newInstance(className);
		} else {
			String tagName = reader.getTagName();
			for (int i = 0; i < GLYPH_PACKAGES.length && obj == null; i++) {
				try {
					obj = FRCoreContext.classForName(GLYPH_PACKAGES[i] + tagName).newInstance();
				} catch (Exception e) {
					obj = null;
				} catch (LinkageError e) {
					obj = null;
				}
			}
		}
		reader.readXMLObject(obj instanceof Glyph && obj instanceof XMLReadable ? (XMLReadable) obj : SKIP);
		return obj instanceof Glyph ? (Glyph) obj : null;
	}

	// ------------------------------------------------------------------ parameters

	/**
	 * Writes the parameters in a Parameters element; nothing for null or none.
	 */
	public static void writeParameters(XMLPrintWriter writer, Parameter[] parameters) {
		if (parameters == null || parameters.length == 0) {
			return;
		}
		writer.startTAG("Parameters");
		for (int i = 0; i < parameters.length; i++) {
			writeParameter(writer, parameters[i]);
		}
		writer.end();
	}

	/**
	 * Reads the Parameter children of the Parameters element the reader stands on.
	 */
	public static Parameter[] readParameters(XMLableReader reader) {
		final List parameterList = new ArrayList();
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
					Parameter parameter = readParameter(reader);
					if (parameter != null) {
						parameterList.add(parameter);
					}
				}
			}
		});
		return (Parameter[]) parameterList.toArray(new Parameter[parameterList.size()]);
	}

	public static void writeParameter(XMLPrintWriter writer, Parameter parameter) {
		if (parameter == null) {
			return;
		}
		writer.startTAG("Parameter");
		parameter.writeXML(writer);
		writer.end();
	}

	/**
	 * Reads the Parameter element the reader stands on.
	 */
	public static Parameter readParameter(XMLableReader reader) {
		Parameter parameter = new Parameter();
		reader.readXMLObject(parameter);
		return parameter;
	}

	// ------------------------------------------------------------------ passwords

	/**
	 * Turns a password into the text stored in XML; {@link #unPasswordString(String)} gives it
	 * back.
	 */
	public static String passwordString(String password) {
		if (password == null || password.length() == 0) {
			return password;
		}
		StringBuffer sb = new StringBuffer(PASSWORD_PREFIX);
		for (int i = 0; i < password.length(); i++) {
			int c = password.charAt(i) ^ PASSWORD_KEY[i % PASSWORD_KEY.length];
			String hex = Integer.toHexString(c & 0xFFFF);
			for (int j = hex.length(); j < 4; j++) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * The password of a text written by {@link #passwordString(String)}; other text (a password
	 * stored plainly) is returned as it is.
	 */
	public static String unPasswordString(String text) {
		if (text == null || !text.startsWith(PASSWORD_PREFIX)
				|| (text.length() - PASSWORD_PREFIX.length()) % 4 != 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		try {
			for (int i = PASSWORD_PREFIX.length(), k = 0; i < text.length(); i += 4, k++) {
				int c = Integer.parseInt(text.substring(i, i + 4), 16);
				sb.append((char) (c ^ PASSWORD_KEY[k % PASSWORD_KEY.length]));
			}
		} catch (NumberFormatException e) {
			return text;
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ shapes

	/**
	 * Writes a Rectangle2D element: x, y, width and height.
	 */
	public static void writeRectangle2D(XMLPrintWriter writer, Rectangle2D rect) {
		if (rect == null) {
			return;
		}
		writer.startTAG("Rectangle2D").attr("x", rect.getX()).attr("y", rect.getY())
				.attr("width", rect.getWidth()).attr("height", rect.getHeight()).end();
	}

	public static Rectangle2D readRectangle2D(XMLableReader reader) {
		return new Rectangle2D.Double(readDouble(reader, "x"), readDouble(reader, "y"),
				readDouble(reader, "width"), readDouble(reader, "height"));
	}

	/**
	 * Writes a Bounds element of the rectangle.
	 */
	public static void writeBounds(XMLPrintWriter writer, Rectangle2D bounds) {
		writeRectangularShape(writer, bounds);
	}

	public static Rectangle2D readBounds(XMLableReader reader) {
		RectangularShape shape = readRectangularShape(reader);
		if (shape == null) {
			return null;
		}
		if (shape instanceof Rectangle2D) {
			return (Rectangle2D) shape;
		}
		return shape.getFrame();
	}

	/**
	 * Writes a Bounds element: the class of the shape, its frame and, for round rectangles and
	 * arcs, their own measures.
	 */
	public static void writeRectangularShape(XMLPrintWriter writer, RectangularShape shape) {
		if (shape == null) {
			return;
		}
		writer.startTAG("Bounds");
		writeRectangularShapeAttr(writer, shape);
		writer.end();
	}

	private static void writeRectangularShapeAttr(XMLPrintWriter writer, RectangularShape shape) {
		// an anonymous shape (RectangleGlyph.NULL_SHAPE) cannot be made again: its superclass is written
		writer.attr("class", (shape.getClass().isAnonymousClass() ? shape.getClass().getSuperclass() : shape.getClass()).getName()).attr("x", shape.getX()).attr("y", shape.getY())
				.attr("width", shape.getWidth()).attr("height", shape.getHeight());
		if (shape instanceof RoundRectangle2D) {
			RoundRectangle2D round = (RoundRectangle2D) shape;
			writer.attr("arcWidth", round.getArcWidth()).attr("arcHeight", round.getArcHeight());
		} else if (shape instanceof Arc2D) {
			Arc2D arc = (Arc2D) shape;
			writer.attr("start", arc.getAngleStart()).attr("extent", arc.getAngleExtent()).attr("arcType", arc.getArcType());
		}
	}

	/**
	 * Reads the Bounds element the reader stands on; a rectangle when no class is given.
	 */
	public static RectangularShape readRectangularShape(XMLableReader reader) {
		RectangularShape shape = null;
		String className = reader.getAttr("class");
		if (className != null) {
			Object obj = newInstance(className);
			if (obj instanceof RectangularShape) {
				shape = (RectangularShape) obj;
			}
		}
		if (shape == null) {
			shape = new Rectangle2D.Double();
		}

		double x = readDouble(reader, "x"), y = readDouble(reader, "y");
		double w = readDouble(reader, "width"), h = readDouble(reader, "height");
		if (shape instanceof RoundRectangle2D) {
			((RoundRectangle2D) shape).setRoundRect(x, y, w, h,
					readDouble(reader, "arcWidth"), readDouble(reader, "arcHeight"));
		} else if (shape instanceof Arc2D) {
			String arcType = reader.getAttr("arcType");
			((Arc2D) shape).setArc(x, y, w, h, readDouble(reader, "start"), readDouble(reader, "extent"),
					arcType == null ? Arc2D.OPEN : Integer.parseInt(arcType));
		} else {
			shape.setFrame(x, y, w, h);
		}
		return shape;
	}

	/**
	 * Writes a Shape element: a rectangular shape by its class and measures, any other shape as
	 * its path (M, L, Q, C and Z segments).
	 */
	public static void writeShape(XMLPrintWriter writer, Shape shape) {
		if (shape == null) {
			return;
		}
		writer.startTAG("Shape");
		if (shape instanceof RectangularShape) {
			writeRectangularShapeAttr(writer, (RectangularShape) shape);
		} else {
			StringBuffer path = new StringBuffer();
			PathIterator it = shape.getPathIterator(null);
			double[] coords = new double[6];
			while (!it.isDone()) {
				int segment = it.currentSegment(coords);
				int count = 0;
				if (path.length() > 0) {
					path.append(' ');
				}
				switch (segment) {
					case PathIterator.SEG_MOVETO:
						path.append('M');
						count = 2;
						break;
					case PathIterator.SEG_LINETO:
						path.append('L');
						count = 2;
						break;
					case PathIterator.SEG_QUADTO:
						path.append('Q');
						count = 4;
						break;
					case PathIterator.SEG_CUBICTO:
						path.append('C');
						count = 6;
						break;
					default:
						path.append('Z');
				}
				for (int i = 0; i < count; i++) {
					path.append(' ').append(coords[i]);
				}
				it.next();
			}
			writer.attr("windingRule", shape.getPathIterator(null).getWindingRule()).attr("path", path.toString());
		}
		writer.end();
	}

	/**
	 * Reads the Shape element the reader stands on; null for any other element.
	 */
	public static Shape readShape(XMLableReader reader) {
		if (!"Shape".equals(reader.getTagName())) {
			return null;
		}
		String pathText = reader.getAttr("path");
		if (pathText == null) {
			return readRectangularShape(reader);
		}

		String rule = reader.getAttr("windingRule");
		GeneralPath path = new GeneralPath(rule == null ? GeneralPath.WIND_NON_ZERO : Integer.parseInt(rule));
		StringTokenizer tokens = new StringTokenizer(pathText, " ");
		try {
			while (tokens.hasMoreTokens()) {
				String op = tokens.nextToken();
				if ("M".equals(op)) {
					path.moveTo(nextFloat(tokens), nextFloat(tokens));
				} else if ("L".equals(op)) {
					path.lineTo(nextFloat(tokens), nextFloat(tokens));
				} else if ("Q".equals(op)) {
					path.quadTo(nextFloat(tokens), nextFloat(tokens), nextFloat(tokens), nextFloat(tokens));
				} else if ("C".equals(op)) {
					path.curveTo(nextFloat(tokens), nextFloat(tokens), nextFloat(tokens),
							nextFloat(tokens), nextFloat(tokens), nextFloat(tokens));
				} else if ("Z".equals(op)) {
					path.closePath();
				}
			}
		} catch (RuntimeException e) {
			FRContext.getLogger().log(Level.WARNING, "Broken shape path: " + pathText, e);
		}
		return path;
	}

	private static float nextFloat(StringTokenizer tokens) {
		return Float.parseFloat(tokens.nextToken());
	}

	private static double readDouble(XMLableReader reader, String name) {
		String value = reader.getAttr(name);
		return value == null ? 0 : Double.parseDouble(value);
	}
}
