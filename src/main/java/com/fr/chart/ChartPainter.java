/*
 * Holds an ordered list of named chart glyphs and renders them onto a Graphics, into an image for
 * a float element, or into HTML tags for web output. paintTag picks the output form. With one
 * glyph, or when advanced charts are not supported, it emits either an iframe for a JS-drawn chart
 * or an image tag with an optional hot-spot map. With several glyphs it writes a JSON widget
 * description that lists a URL for each glyph. Data for JS drawing and for the multi-glyph widget
 * is registered with ChartHtmlService under a random id, which the generated URL or JSON then
 * refers to. clone, writeXML, readXML and equals all walk the same glyph list index by index.
 */
package com.fr.chart;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.UUID;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.dialog.NameObject;
import com.fr.report.FloatElement;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.core.PaintUtils;
import com.fr.report.js.JavaScript;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.js.ReportletHyperlink;
import com.fr.report.js.WebHyperlink;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.service.ChartHtmlService;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class ChartPainter extends ChartLayout {

	private static final long serialVersionUID = 7601506246912210545L;

	public static final String XML_TAG = "CP";

	/**
	 * Each entry is a NameObject pairing a glyph name with its ChartGlyph, and a list position is
	 * the glyph index used by every accessor. Entries are appended without checks, so duplicate
	 * names can coexist.
	 */
	private List nameObjectList = new ArrayList();

	public ChartPainter() {
	}

	/**
	 * 加入一个图标分量
	 * 
	 * @param gls
	 *            图标分量
	 *  
	 */
	public void addGlyph(ChartGlyph gls) {
		// Every glyph added this way is named "Default", so several glyphs can share that name.
		addNamedGlyph("Default", gls);
	}

	/**
	 * 加入一个图标分量
	 * 
	 * @param name
	 *            图表名
	 * @param gls
	 *            图标分量
	 *  
	 */
	public void addNamedGlyph(String name, ChartGlyph gls) {
		// Appending means the new glyph's index equals the size the list had before the call.
		nameObjectList.add(new NameObject(name, gls));
	}

	/**
	 * 获取图表分量个数
	 * 
	 * @return 图表分量个数
	 *  
	 */
	public int getGlyphSize() {
		return nameObjectList.size();
	}

	/**
	 * 获取某个序号下的图表分量名称
	 * 
	 * @param index
	 *            序号
	 * @return 图表分量名称
	 *  
	 */
	public String getGlyphName(int index) {
		return ((NameObject) nameObjectList.get(index)).getName();
	}

	/**
	 * 获取某个序号下的图表分量
	 * 
	 * @param index
	 *            序号
	 * @return 图表分量
	 *  
	 */
	public ChartGlyph getGlyph(int index) {
		return (ChartGlyph) (((NameObject) nameObjectList.get(index)).getObject());
	}

	/**
	 * 删除所有图表分量
	 *  
	 */
	public void removeAllGlyphs() {
		nameObjectList.clear();
	}

	/**
	 * 绘制选中的图表分量
	 * 
	 * @param gs
	 *            画图板
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 * @param style
	 *            样式
	 *  
	 */
	public void paint(Graphics gs, int width, int height, Style style) {
		// The index comes from the inherited selected index; paintIndexGlyph clamps it, so an
		// out-of-range selection still draws a glyph.
		paintIndexGlyph(gs, width, height, style, this.getSelectedIndex());
	}

	/**
	 * 绘制指定序号的图表分量
	 * 
	 * @param gs
	 *            画图板
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 * @param style
	 *            样式
	 * @param index
	 *            选择的分量的索引，超界时限制在有效范围内
	 *  
	 */
	private void paintIndexGlyph(Graphics gs, int width, int height, Style style, int index) {
		// Returning here happens before the rendering hint is changed, so the caller's Graphics is
		// left untouched.
		if (width == 0 || height == 0) {
			return;
		}
		// The cast requires a Graphics2D; any other Graphics would raise ClassCastException.
		Graphics2D gs2d = (Graphics2D)gs;
		// 抗锯齿打开
		Object oldAntiAliasingValue = gs2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		gs2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 


		ChartGlyph cg = null;
		if (getGlyphSize() > 0) {
			// Clamping to the valid range: with 3 glyphs, index -1 becomes 0 and index 5 becomes
			// 2.
			index = Math.max(0, index);
			index = Math.min(index, getGlyphSize() - 1);
			cg = getGlyph(index);
			// Bounds are reset on every paint so the glyph lays itself out at the current size; a
			// round border uses a 10 by 10 corner arc.
			if (cg.isRoundBorder()) {
				cg.setBounds(new RoundRectangle2D.Double(0, 0, width, height, 10, 10));
			} else {
				cg.setBounds(new Rectangle2D.Double(0, 0, width, height));
			}
			cg.draw(gs);
		}
		
		gs2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntiAliasingValue); 
		
	}

	/**
	 * Draws one glyph into a new image for a float element, in three layers: the element style's
	 * background, then the glyph, then the border on top. Using width - 1 and height - 1 keeps the
	 * edges on the last pixel: for a 100 by 50 image the glyph spans 0..99 by 0..49. A null glyph
	 * still yields the background and border.
	 */
	public Image paint4Float(FloatElement ele, ChartGlyph cg, int width, int height) {

		BufferedImage image = GraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g2d = image.createGraphics();

		g2d.setPaint(Color.white);

		PaintUtils.paintBackground(g2d, ele.getStyle(), width - 1, height - 1);
		if (cg != null) {
			if (cg.isRoundBorder()) {
				cg.setBounds(new RoundRectangle2D.Double(0, 0, width - 1, height - 1, 10, 10));
			} else {
				cg.setBounds(new Rectangle2D.Double(0, 0, width - 1, height - 1));
			}
			cg.draw(g2d);
		}
		PaintUtils.paintBorder(g2d, ele.getStyle(), width - 1, height - 1);
		
		image.flush();
		g2d.dispose();

		return image;
	}

	/**
	 * Cell variant with no float element, so the single-glyph image path renders through
	 * CellUtils.value2Image.
	 */
	public void paintTag(Repository repository, int width, int height, Style style, Tag tag) {
		paintTag(repository, width, height, style, tag, null);
	}

	// 浮动元素需要将整个图表写入浮动元素的图像中，所以传入参数 ele
	public void paintTag(Repository repository, int width, int height, Style style, Tag tag, FloatElement ele) {
		// A painter without glyphs has nothing to draw.
		if (getGlyphSize() == 0) {
			return;
		}
		// 只有一个分量或不支持高级图表时，采取原始的方式绘制
		if (getGlyphSize() == 1 || !VT4FR.ADVANCED_CHART.support()) {
			// When advanced charts are not supported, only the first glyph is output, even if the
			// list holds more.
			ChartGlyph gls = getGlyph(0);
			PlotGlyph plot = gls.getPlotGlyph();
			// The iframe path needs all three: the plot supports JS drawing, the glyph is flagged
			// for it, and dynamic charts are supported.
			if (plot.supportJSDrawing() && gls.isJSDraw() && VT4FR.DYNAMIC_CHART.support()) {
				tag.sub(getChartGlyphTag(repository, gls, width, height));

				return;
			} else {
				Image stds = null;
				// The cell path passes this whole painter to value2Image, while the float path
				// renders only this glyph through paint4Float.
				if (ele == null) {
					stds = CellUtils.value2Image(this, style, width, height);
				} else {
					stds = paint4Float(ele, gls, width, height);
				}

				Tag img = repository.checkoutImageTag(stds, width, height);
				tag.sub(img);

				PlotGlyph pg = gls.getPlotGlyph();
				// An image map is attached only when the plot has a hot hyperlink or a non-empty
				// tooltip. The map name is built from the plot's hashCode, and usemap "#name"
				// links the img to the map tag that is added next to it.
				if (pg != null && VT4FR.ADVANCED_CHART.support() && (pg.getHotHyperLink() != null || StringUtils.isNotEmpty(pg.getHotTooltip()))) {
					String chartHotName = new StringBuffer().append("chart_hotmap_").append(gls.getPlotGlyph().hashCode()).toString();
					img.attr("usemap", new StringBuffer().append("#").append(chartHotName).toString());
					tag.sub(dealChartHot(gls, chartHotName, repository));
				}
			}

			return;
		}

		// 多个分量时，以JSON形式写入widget属性
		if (getGlyphSize() > 1) {
			JSONObject tJSONObject = new JSONObject();

			try {
				JSONArray tJSONArray = new JSONArray();
				for (int i = 0, glyphSize = getGlyphSize(); i < glyphSize; i++) {
					JSONObject t = new JSONObject();
					t.put("name", getGlyphName(i));

					ChartGlyph cg = getGlyph(i);
					// Here JS drawing depends only on the glyph and plot flags; the URL points at
					// data registered by makeChartGlyphURL.
					if (cg.isJSDraw() && cg.getPlotGlyph().supportJSDrawing()) {
						t.put("url", makeChartGlyphURL(repository, cg, width, height));
						t.put("isJS", true);
					} else {
						Image image = null;
						if (ele == null) {
							image = cg.toImage(width, height);
						} else {
							image = paint4Float(ele, cg, width, height);
						}

						t.put("url", repository.checkoutImage(image));
						PlotGlyph pg = cg.getPlotGlyph();
						if (pg != null && VT4FR.ADVANCED_CHART.support() && (pg.getHotHyperLink() != null || StringUtils.isNotEmpty(pg.getHotTooltip()))) {
							String chartHotName = new StringBuffer().append("chart_hotmap_").append(cg.getPlotGlyph().hashCode()).toString();
							t.put("usemap", new StringBuffer().append("#").append(chartHotName).toString());
							// There is no sibling tag to attach the map to, so its HTML travels
							// inside the item JSON.
							t.put("mapHtml", dealChartHot(cg, chartHotName, repository).toHtml());
						}
					}
					tJSONArray.put(t);
				}
				if (ele != null) {
					tJSONObject.put("isfloat", true);
				}

				tJSONObject.put("items", tJSONArray);
				tJSONObject.put("type", "simplechart");
				tJSONObject.put("chartWidth", width);
				tJSONObject.put("chartHeight", height);
				// The selected index is sent as stored, without the clamping that paintIndexGlyph
				// applies.
				tJSONObject.put("selectedIndex", this.getSelectedIndex());

				String id = com.fr.base.core.UUID.randomUUID().toString();
				tJSONObject.put("chartPaintID", id);

				// 存到map里
				Map map = new HashMap();
				map.put("chartPaint", this);
				ChartHtmlService.addMap2List(map, id);

			} catch (JSONException e) {
				// If JSON building fails, the error is logged and the widget attribute still
				// receives whatever was put before the failure.
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}

			tag.attr("widget", tJSONObject.toString());

			return;
		}
	}

	private Tag getChartGlyphTag(Repository repository, ChartGlyph gls, int width, int height) {
		// The iframe is sized in pixels, with no border, margins or scrolling, and a transparent
		// background.
		return new Tag("iframe")
		.attr("SRC", makeChartGlyphURL(repository, gls, width, height))
		.css("width", new StringBuffer().append(width).append("px").toString())
		.css("height", new StringBuffer().append(height).append("px").toString())
		.attr("scrolling", "no").attr("marginheight", "0").attr("marginwidth", "0").attr("allowTransparency", "true")
		.attr("frameborder", "0");
	}

	/**
	 * Registers the glyph's JSON attributes, size, id and optional image-map HTML with
	 * ChartHtmlService under a fresh UUID. It returns the servlet URL with op=charthtml and
	 * chartID set to that id. Width and height are doubles, so the stored strings read like
	 * "300.0".
	 */
	private String makeChartGlyphURL(Repository repository, ChartGlyph gls, double width, double height) {
		final String id = com.fr.base.core.UUID.randomUUID().toString();

		JSONObject chartAttr = null;
		try {
			chartAttr = gls.toJSONObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// img stays an empty string unless the plot has a hot hyperlink or tooltip.
		String img = "";
		PlotGlyph pg = gls.getPlotGlyph();
		if (pg != null && (pg.getHotHyperLink() != null || StringUtils.isNotEmpty(pg.getHotTooltip()))) {
			gls.toImage((int)width, (int)height);
			Image image = GraphHelper.createBufferedImage((int)width, (int)height, BufferedImage.TYPE_4BYTE_ABGR);
			Tag imageTag = repository.checkoutImageTag(image, (int)width, (int)height);
			String chartHotName = new StringBuffer().append("chart_hotmap_").append(gls.getPlotGlyph().hashCode()).toString();
			imageTag.attr("usemap", new StringBuffer().append("#").append(chartHotName).toString());
			img = new StringBuffer().append(imageTag.toString()).append(dealChartHot(gls, chartHotName, repository).toString()).toString();
		}

		Map map = new HashMap();
		map.put("chartAttr", chartAttr.toString());
		map.put("width", String.valueOf(width));
		map.put("height", String.valueOf(height));
		map.put("id", id);
		map.put("img", img);

		ChartHtmlService.addMap2List(map, id);
		
		String url = new StringBuffer().append(repository.getServletURL()).append("?op=charthtml&chartID=").append(id).toString();

		return url;
	}

	/**
	 * Builds a map tag holding one area per data point whose glyph yields an area tag, walking
	 * series then points. Ids run across all series and skip points without an area: series A with
	 * 2 points and series B with 1 point give ids 0, 1 and 2.
	 */
	private Tag dealChartHot(ChartGlyph gls, String name, Repository repository) {
		PlotGlyph pg = gls.getPlotGlyph();

		Tag map = new Tag("map");
		map.attr("name", name);
		map.attr("id", name);//h5标准用id
		int count = 0;
		for (int i = 0, size = pg.getSeriesSize(); i < size; i++) {
			DataSeries series = pg.getSeries(i);
			for (int j = 0; j < series.getDataPointCount(); j++) {
				DataPoint dp = series.getDataPoint(j);

				Tag area = dp.getImageMapAreaTag(gls);
				if (area != null) {
					map.sub(area);
					area.attr("id", new StringBuffer().append(count).append("").toString());

					// The hyperlink and tooltip come from the plot and are shared by all areas,
					// but each is evaluated against the current data point.
					if (pg.getHotHyperLink() != null) {
						dealChartHotHyperLink(pg.getHotHyperLink(), dp, repository, area); 
					}

					if (pg.getHotTooltip() != null) {
						dealChartHotTooltip(pg.getHotTooltip(), dp, repository, area); 
					}

					count++;
				}
			}
		}

		return map;
	}

	/**
	 * Parameters are rewritten on the object returned by njsg.clone(). Formula parameters of
	 * reportlet and web hyperlinks are computed for this data point, and the area's onclick then
	 * calls FR.doHyperlink with the JSON link content.
	 */
	private void dealChartHotHyperLink(NameJavaScriptGroup njsg, DataPoint dp, Repository repository, Tag a) {
		if (njsg == null) {
			return;
		}

		NameJavaScriptGroup cloned = null;
		try {
			cloned = (NameJavaScriptGroup) njsg.clone();
		} catch (CloneNotSupportedException e1) {
		}
		for (int i = 0, size = cloned.size(); i < size; i++) {
			JavaScript js = cloned.getNameHyperlink(i).getJavaScript();
			if (js instanceof ReportletHyperlink) {
				// 参数中的公式需按数据点计算
				Parameter[] parameters = ((ReportletHyperlink) js).getParameters();

				dealParameter4Hyperlink(parameters, dp, repository);
			}
			if (js instanceof WebHyperlink) {
				Parameter[] parameters = ((WebHyperlink) js).getParameters();

				dealParameter4Hyperlink(parameters, dp, repository);
			}
		}

		try {
			// The repository's browser object sets the area's href before onclick is added.
			repository.getBrowser().setHrefOnArea(a);
			a.attr(
					"onclick",
					new StringBuffer().append("FR.doHyperlink(event||window.event, ").append(HTMLWriterUtils.writeJSLinkContent(cloned, repository))
							.append(", true)").toString());
		} catch (JSONException e) {

		}
	}

	/**
	 * For each Formula value, a leading "=" is dropped, so "=A1*2" becomes "A1*2", and the rest is
	 * evaluated by the data point's calculator. With session info present, the calculator is bound
	 * to the shown workbook's first report and the context book. The result is stored back as a
	 * string, so the parameter is no longer a Formula afterwards. Any failure is rethrown as a
	 * RuntimeException out of paintTag.
	 */
	private void dealParameter4Hyperlink(Parameter[] parameters, DataPoint dp, Repository repository) {
		// 将公式参数按数据点的计算器求值后写回参数
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				Parameter p = parameters[i];
				Object value = p.getValue();
				if (value instanceof Formula) {
					try {
						String content = ((Formula) value).getContent();
						if (content.startsWith("=")) {
							content = content.substring(1);
						}
						Calculator c = dp.getCalculator();
						if (repository.getSessionIDInfor() != null) {
							c.setCurrentReport(repository.getSessionIDInfor().getWorkBook2Show().getReport(0));
							c.setCurrentTableDataSource(repository.getSessionIDInfor().getContextBook());
						}
						p.setValue(c.eval(content).toString());
					} catch (Exception e) {
						throw new RuntimeException("error happens at calculating formula", e);
					}

				}
			}
		}
	}

	/**
	 * The tooltip template is rendered by the data point's calculator; on any exception the raw
	 * template is used. Either way the text is HTML-encoded before it becomes the area title.
	 */
	private void dealChartHotTooltip(String s, DataPoint dp, Repository repository, Tag area) {
		String toolTip = "";
		try {
			String exp = dp.getCalculator().renderTpl(s);
			toolTip = exp;
		} catch (Exception e) {
			toolTip = s;
		}
		area.attr("title", CodeUtils.htmlEncode(toolTip));
	}

	/**
	 * The copy gets a new list holding each glyph's clone under the same name, so glyphs added to
	 * or removed from one painter do not affect the other.
	 */
	public Object clone() throws CloneNotSupportedException {
		ChartPainter x = (ChartPainter) super.clone();
		if (this.nameObjectList != null) {
			x.nameObjectList = new ArrayList();
			for (int i = 0, len = this.getGlyphSize(); i < len; i++) {
				x.nameObjectList.add(new NameObject(this.getGlyphName(i), (ChartGlyph) (this.getGlyph(i)
						.clone())));
			}
		}
		return x;
	}
	
	/**
	 * XML layout: a CP tag wrapping the ChartLayout content, then one NameGlyph per glyph holding
	 * a Name tag with a value attribute and the glyph's own XML.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		if (this.nameObjectList != null && getGlyphSize() > 0)
			for (int i = 0; i < nameObjectList.size(); i++) {
				writer.startTAG("NameGlyph");
				writer.startTAG("Name").attr("value", this.getGlyphName(i)).end();
				this.getGlyph(i).writeXML(writer);
				writer.end();
			}
		writer.end();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Each NameGlyph child is read by an anonymous reader that remembers the Name value and
		// the ChartGlyph. A glyph is appended only after a child node once both are set, so
		// reading Name then ChartGlyph adds it when the ChartGlyph child is processed.
		if (reader.isChildNode() && reader.getTagName().equals("NameGlyph"))
			reader.readXMLObject(new XMLReadable() {
				String glyphName = null;
				ChartGlyph glyph = null;

				public void readXML(XMLableReader r) {
					if (r.isChildNode()) {
						String tname = r.getTagName();
						String nm;
						if (tname.equals("Name")) {
							if ((nm = r.getAttr("value")) != null)
								glyphName = nm;
						}
						if (tname.equals("ChartGlyph"))
							glyph = (ChartGlyph) r.readXMLObject(new ChartGlyph());
						if (glyphName != null && glyph != null)
							addNamedGlyph(glyphName, glyph);
					}
				}

			});
	}

	/**
	 * Names are not compared: equality needs an equal ChartLayout part, the same glyph count, and
	 * glyphs equal pairwise by index under Equals.equals. Any non-ChartPainter argument gives
	 * false.
	 */
	public boolean equals(Object obj) {
		boolean flag = true;
		if(obj instanceof ChartPainter){
			ChartPainter painter = (ChartPainter)obj;
			if(super.equals(painter)){
				if(painter.getGlyphSize() != this.getGlyphSize()){
					return false;
				}
					
				for(int i = 0; i < painter.getGlyphSize(); i++){
					ChartGlyph glyph1 = painter.getGlyph(i);
					ChartGlyph glyph2 = this.getGlyph(i);
					
					if(!Equals.equals(glyph2, glyph1)){
						return false;
					}
				}
			}else{
				flag = false;
			}
		}else{
			flag = false;
		}
		return flag;
	}
}
