package com.fr.chart;

import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.ChartCoreConstants;
import com.fr.chart.core.ChartXMLCompatibleUtils;
import com.fr.chart.core.glyph.Bar2DPlotGlyph;
import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.chart.core.glyph.XYScatterPlotGlyph;
import com.fr.chart.axis.TextAttr;
import com.fr.report.core.PaintUtils;
import com.fr.chart.plot.Bar2DPlot;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.PiePlot;
import com.fr.chart.plot.Plot;
import com.fr.chart.plot.SeriesAttr;
import com.fr.chart.axis.SeriesAttrColor;
import com.fr.data.core.define.ChartSummaryColumn;
import com.fr.data.core.define.MoreNameCDDefinition;
import com.fr.data.core.define.OneValueCDDefinition;
import com.fr.data.core.define.ReportDataDefinition;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.TableChartData;
import com.fr.data.util.function.NoneFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.TemplateExporter;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFPictureData;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.report.io.TemplateImporter;
import com.fr.web.Repository;
import com.fr.web.core.service.AttachmentService;
import com.fr.base.core.html.Tag;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Charts as the program uses them: built by ChartFactory, kept in template XML (old formats too),
 * computed from report data by the executer, painted and served in a web page.
 */
public class ChartTest {

	private static byte[] export(WorkBook wb) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TemplateExporter().export(out, wb);
		return out.toByteArray();
	}

	private static WorkBook read(byte[] xml) throws Exception {
		return new TemplateImporter().generateTemplate(new ByteArrayInputStream(xml));
	}

	private static BufferedImage image(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return img;
	}

	private static int count(BufferedImage img, Color c) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				if ((img.getRGB(x, y) & 0xFFFFFF) == (c.getRGB() & 0xFFFFFF)) {
					n++;
				}
			}
		}
		return n;
	}

	private static int inked(BufferedImage img) {
		return img.getWidth() * img.getHeight() - count(img, Color.WHITE);
	}

	/** Every family and variant of the factory is saved in a template, read back equal, and previewed with sample data. */
	@Test
	public void everyChartTypeSavesReadsAndPreviews() throws Exception {
		WorkBook wb = new WorkBook();
		WorkSheet ws = new WorkSheet();
		wb.addReport("charts", ws);
		int n = 0;
		for (int i = 0; i < ChartFactory.allChartTypes.length; i++) {
			for (int j = 0; j < ChartFactory.allChartTypes[i].length; j++) {
				ChartCollection cc = new ChartCollection();
				cc.addChart((Chart) ChartFactory.allChartTypes[i][j].clone());
				ws.addCellElement(new DefaultCellElement(0, n++, cc));
			}
		}
		assertEquals(12, ChartFactory.allChartTypes.length);

		WorkSheet read = (WorkSheet) read(export(wb)).getReport(0);
		for (int r = 0; r < n; r++) {
			ChartCollection written = (ChartCollection) ws.getCellElement(0, r).getValue();
			Object value = read.getCellElement(0, r).getValue();
			String name = written.getChart(0).getPlot().getClass().getName() + " #" + r;
			assertEquals(name, written, value);

			// an unexecuted chart shows the sample data of ChartDataModel
			BufferedImage img = image(400, 300);
			((ChartCollection) value).paint(img.createGraphics(), 400, 300, Style.getInstance());
			// meter and combined charts draw their data only with the advanced chart licence
			Plot plot = written.getChart(0).getPlot();
			boolean gated = plot instanceof com.fr.chart.plot.MeterPlot || plot instanceof com.fr.chart.plot.CustomPlot;
			assertTrue(name, gated ? inked(img) == 0 : inked(img) > 2000);
		}

		// switching the plot keeps the chart's title and legend; the new plot's own series settings are dropped
		Chart chart = ChartFactory.createBar2DChart(false, false, false);
		chart.setTitle(new Title("Sales"));
		SeriesAttr attr = new SeriesAttr();
		attr.addCondition(new SeriesAttrColor(Color.GREEN));
		chart.getPlot().getSeriesCollection().putSeriesAttr(0, attr);
		Object legend = chart.getPlot().getLegend();
		PiePlot pie = new PiePlot();
		pie.getSeriesCollection().putSeriesAttr(1, attr);
		chart.switchPlot(pie);
		assertSame(pie, chart.getPlot());
		assertSame(legend, pie.getLegend());
		assertEquals("Sales", chart.getTitle().getTextObject());
		assertTrue(pie.getSeriesCollection().getSeriesAttrMap().isEmpty());
	}

	/** Charts of the older formats: a 6.2 chart collection and a 6.5 series collection inside a plot. */
	@Test
	public void olderChartFormats() throws Exception {
		String xml62 = "<CC><ReportDataDefinition><CategoryDefinition value=\"=A1\"/></ReportDataDefinition>"
				+ "<Title><Text><Formula><Attributes><![CDATA[=B1]]></Attributes></Formula></Text></Title>"
				+ "<ChartDescriptor><Style class=\"com.fr.chart.style.BarStyle\"><BarStyle is3D=\"false\" barSpacePecent=\"0.4\"/></Style>"
				+ "<Color index=\"1\" color=\"-16776961\"/></ChartDescriptor>"
				+ "<Legend><Attr position=\"3\"/></Legend></CC>";
		ChartCollection cc = ChartXMLCompatibleUtils.read62ChartCollection(XMLableReader.createXMLableReader(xml62));
		assertEquals(1, cc.getChartSize());
		Chart chart = cc.getChart(0);
		assertTrue(chart.getPlot() instanceof Bar2DPlot);
		assertEquals(0.4, ((Bar2DPlot) chart.getPlot()).getCategoryIntervalPercent(), 1e-9);
		assertEquals("=B1", ((Formula) chart.getTitle().getTextObject()).getContent());
		assertEquals(3, chart.getPlot().getLegend().getPosition());
		assertEquals("=A1", ((ReportDataDefinition) cc.getFilterDefinition()).getCategoryNameString());
		SeriesAttrColor color = (SeriesAttrColor) chart.getPlot().getSeriesCollection().getSeriesAttr(1).isContains(new SeriesAttrColor());
		assertEquals(Color.BLUE, color.getSeriesColor());

		// a template of 6.5 keeps series colours in a SeriesCollection of colour maps
		WorkBook wb = new WorkBook();
		WorkSheet ws = new WorkSheet();
		wb.addReport("s", ws);
		ChartCollection line = new ChartCollection();
		line.addChart(ChartFactory.createLineChart(false, true, true));
		ws.addCellElement(new DefaultCellElement(0, 0, line));
		String xml = new String(export(wb), "UTF-8");
		Matcher m = Pattern.compile("<NewSeriesCollection>.*?</NewSeriesCollection>", Pattern.DOTALL).matcher(xml);
		assertTrue(m.find());
		xml = xml.substring(0, m.start()) + "<SeriesCollection><Default alpha=\"0.5\"/><ColorMap><Entry index=\"2\" color=\"-65536\"/></ColorMap></SeriesCollection>" + xml.substring(m.end());
		Plot plot = ((ChartCollection) read(xml.getBytes("UTF-8")).getReport(0).getCellElement(0, 0).getValue()).getChart(0).getPlot();
		SeriesAttr series2 = plot.getSeriesCollection().getSeriesAttr(2);
		assertEquals(Color.RED, ((SeriesAttrColor) series2.isContains(new SeriesAttrColor())).getSeriesColor());
		assertEquals(0.5f, ((com.fr.chart.axis.SeriesAttrAlpha) plot.getSeriesCollection().getDefaultSeriesAttr()
				.isContains(new com.fr.chart.axis.SeriesAttrAlpha())).getAlpha(), 1e-6);
	}

	/** A 6.2 radar chart keeps its style, its value labels and the text attributes of labels and title. */
	@Test
	public void older62RadarChartAndTextAttributes() throws Exception {
		String xml62 = "<CC><Title><TextAttributes rotation=\"30\"/></Title><ChartDescriptor>"
				+ "<Style class=\"com.fr.chart.style.RadarStyle\"><RadarStyle isFilled=\"true\"/>"
				+ "<Values isShowValues=\"true\"><TextAttributes rotation=\"45\"/></Values></Style></ChartDescriptor></CC>";
		Chart chart = ChartXMLCompatibleUtils.read62ChartCollection(XMLableReader.createXMLableReader(xml62)).getChart(0);
		assertEquals(30, chart.getTitle().getTextAttr().getRotation());
		assertTrue(((com.fr.chart.plot.RadarPlot) chart.getPlot()).isFilled());
		SeriesAttr attr = chart.getPlot().getSeriesCollection().getDefaultSeriesAttr();
		assertEquals("${VALUE}", ((com.fr.chart.axis.SeriesAttrContents) attr.isContains(new com.fr.chart.axis.SeriesAttrContents())).getSeriesLabel());
		assertEquals(45, ((com.fr.chart.axis.SeriesAttrStyle) attr.isContains(new com.fr.chart.axis.SeriesAttrStyle())).getTextAttr().getRotation());
	}

	/** A chart painter without any chart writes nothing into the page, licensed or not. */
	@Test
	public void emptyPainterPaintsNoTag() throws Exception {
		Tag td = new Tag("td");
		new ChartPainter().paintTag(null, 100, 100, Style.getInstance(), td);
		assertEquals("<td></td>", td.toHtml());
	}

	private static EmbeddedTableData sales() {
		EmbeddedTableData td = new EmbeddedTableData();
		td.addColumn("Region", String.class);
		td.addColumn("Year", String.class);
		td.addColumn("Sales", Integer.class);
		td.addColumn("Cost", Integer.class);
		td.addRow(Arrays.asList(new Object[]{"East", "2007", new Integer(10), new Integer(4)}));
		td.addRow(Arrays.asList(new Object[]{"West", "2007", new Integer(20), new Integer(5)}));
		td.addRow(Arrays.asList(new Object[]{"East", "2008", new Integer(30), new Integer(6)}));
		td.addRow(Arrays.asList(new Object[]{"North", "2008", new Integer(5), new Integer(7)}));
		td.addRow(Arrays.asList(new Object[]{"East", "2008", new Integer(1), new Integer(1)}));
		return td;
	}

	/** The sum of the sales data set's Sales by Region, a series per Year. */
	private static OneValueCDDefinition salesByRegion() {
		OneValueCDDefinition one = new OneValueCDDefinition();
		one.setTableData(new NameTableData("sales"));
		one.setCategoryName("Region");
		one.setSeriesColumnName("Year");
		one.setValueColumnName("Sales");
		one.setDataFunction(new SumFunction());
		return one;
	}

	private static ChartGlyph glyph(Object painter) {
		assertTrue(String.valueOf(painter), painter instanceof ChartPainter);
		return ((ChartPainter) painter).getGlyph(0);
	}

	private static String points(PlotGlyph pg) {
		StringBuffer sb = new StringBuffer();
		for (int s = 0; s < pg.getSeriesSize(); s++) {
			for (int c = 0; c < pg.getSeries(s).getDataPointCount(); c++) {
				DataPoint dp = pg.getSeries(s).getDataPoint(c);
				sb.append(dp.getSeriesName()).append('/').append(dp.getCategoryName()).append('=')
						.append(dp.isValueIsNull() ? "null" : String.valueOf(dp.getValue())).append(' ');
			}
		}
		return sb.toString().trim();
	}

	/**
	 * A chart cell and a chart float of an executed report get their data from the data set their
	 * definitions name; a top-N definition folds the rest into "Other". The painted chart uses the
	 * palette by series index, and the web page gets it as an image.
	 */
	@Test
	public void chartsComputedFromReportData() throws Exception {
		WorkBook wb = new WorkBook();
		wb.putTableData("sales", sales());
		WorkSheet ws = new WorkSheet();
		wb.addReport("s", ws);

		OneValueCDDefinition one = salesByRegion();
		ChartCollection cellChart = new ChartCollection();
		cellChart.addChart(ChartFactory.createBar2DChart(false, false, false));
		cellChart.setFilterDefinition(one);
		ws.addCellElement(new DefaultCellElement(0, 0, 4, 10, cellChart));
		ChartCollection bar3D = new ChartCollection();
		bar3D.addChart(ChartFactory.createBar3DChart(false, false, false, false));
		bar3D.setFilterDefinition(one);
		ws.addCellElement(new DefaultCellElement(6, 0, 4, 10, bar3D));

		MoreNameCDDefinition more = new MoreNameCDDefinition();
		more.setTableData(new NameTableData("sales"));
		more.setCategoryName("Region");
		more.setChartSummaryColumn(new ChartSummaryColumn[]{new ChartSummaryColumn("Sales", "S", new SumFunction()),
				new ChartSummaryColumn("Cost", null, new NoneFunction())});
		more.setTopCate(1);
		ChartCollection floatChart = new ChartCollection();
		floatChart.addChart(ChartFactory.createPieChart(0));
		floatChart.setFilterDefinition(more);
		ws.addFloatElement(new FloatElement(5, 0, 0, 0, new Dimension(300, 200), floatChart));

		com.fr.report.ResultWorkBook book = read(export(wb)).execute(new HashMap());
		Report result = book.getReport(0);
		CellElement cell = null;
		for (Iterator it = result.cellIterator(); it.hasNext();) {
			CellElement ce = (CellElement) it.next();
			if (ce.getColumn() == 0 && (ce.getValue() instanceof ChartPainter || ce.getValue() instanceof ChartCollection)) {
				cell = ce;
			}
		}
		assertNotNull(cell);
		PlotGlyph bars = glyph(cell.getValue()).getPlotGlyph();
		assertEquals("2007/East=10.0 2007/West=20.0 2007/North=null 2008/East=31.0 2008/West=null 2008/North=5.0", points(bars));

		FloatElement fe = (FloatElement) result.floatIterator().next();
		String other = Inter.getLocText("ParameterD-The_Other");
		assertEquals("S/East=41.0 S/" + other + "=25.0 Cost/East=4.0 Cost/" + other + "=12.0",
				points(glyph(fe.getValue()).getPlotGlyph()));

		// painted to a Graphics as the exporters do: series 0 and 1 in the palette's first colours
		ChartPainter painter = (ChartPainter) cell.getValue();
		BufferedImage img = image(500, 350);
		painter.paint(img.createGraphics(), 500, 350, Style.getInstance());
		assertTrue(count(img, ChartCoreConstants.CHART_COLOR_ARRAY[0]) > 500);
		assertTrue(count(img, ChartCoreConstants.CHART_COLOR_ARRAY[1]) > 500);
		assertEquals(0, count(img, ChartCoreConstants.CHART_COLOR_ARRAY[2]));
		// labels are drawn in the box they were measured for, on one line ("East", not "Eas" / "t")
		String[] labels = {"East", "North", "2007", "Sales"};
		for (int i = 0; i < labels.length; i++) {
			double width = TextGlyph.calculateTextDimension(labels[i], new TextAttr()).getWidth();
			assertEquals(labels[i], 1, PaintUtils.getLineTextList(labels[i], Style.getInstance(), (int) width + 4).size());
		}

		// a result book keeps the computed chart: it reads back equal, a laid-out 3D one with its axes' cube too
		Object bars3D = result.getCellElement(6, 0).getValue();
		((ChartPainter) bars3D).paint(image(300, 200).createGraphics(), 300, 200, Style.getInstance());
		ByteArrayOutputStream cpr = new ByteArrayOutputStream();
		new TemplateExporter().export(cpr, book);
		Report again = new TemplateImporter().generateResult(new ByteArrayInputStream(cpr.toByteArray())).getReport(0);
		assertEquals(painter, again.getCellElement(cell.getColumn(), cell.getRow()).getValue());
		assertEquals(bars3D, again.getCellElement(6, 0).getValue());

		// exported to Excel: the chart float becomes a picture of its size (paint4Float)
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		new ExcelExporter(null).export(xls, book);
		java.util.List pictures = new HSSFWorkbook(new ByteArrayInputStream(xls.toByteArray())).getAllPictures();
		BufferedImage floatImage = null;
		for (int i = 0; i < pictures.size(); i++) {
			BufferedImage picture = ImageIO.read(new ByteArrayInputStream(((HSSFPictureData) pictures.get(i)).getData()));
			if (picture.getWidth() == 300 && picture.getHeight() == 200) {
				floatImage = picture;
			}
		}
		assertNotNull(floatImage);
		assertTrue(count(floatImage, ChartCoreConstants.CHART_COLOR_ARRAY[0]) > 500);

		// served in a web page: an <img> of the chart kept as an attachment; a hot area per drawn point
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{HttpServletRequest.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if ("getContextPath".equals(method.getName())) {
							return "";
						}
						return null;
					}
				});
		Tag td = new Tag("td");
		painter.paintTag(new Repository(req, null), 500, 350, Style.getInstance(), td);
		String html = td.toHtml();
		Matcher m = Pattern.compile("<img src=\"/\\w+\\?op=attach_image&id=([^\"]+)\" width=\"500\" height=\"350\"").matcher(html);
		assertTrue(html, m.find());
		BufferedImage served = ImageIO.read(new ByteArrayInputStream(AttachmentService.getAttachment(m.group(1)).getBytes()));
		AttachmentService.removeAttachment(m.group(1));
		assertEquals(500, served.getWidth());
		assertTrue(count(served, ChartCoreConstants.CHART_COLOR_ARRAY[0]) > 500);
		// the hot-link map is behind the advanced chart licence: the unlicensed page has none
		assertFalse(html, html.contains("<map"));
		Tag area = bars.getSeries(0).getDataPoint(1).getImageMapAreaTag(painter.getGlyph(0));
		String[] coords = area.toHtml().replaceAll(".*coords=\"([^\"]+)\".*", "$1").split(",");
		assertEquals(area.toHtml(), "rect", area.toHtml().replaceAll(".*shape=\"([^\"]+)\".*", "$1"));
		Rectangle r = new Rectangle(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]), 0, 0);
		r.add(Integer.parseInt(coords[2]), Integer.parseInt(coords[3]));
		assertEquals(ChartCoreConstants.CHART_COLOR_ARRAY[0].getRGB(), served.getRGB((int) r.getCenterX(), (int) r.getCenterY()) | 0xFF000000);
		assertTrue(bars.getSeries(0).getDataPoint(2).getImageMapAreaTag(painter.getGlyph(0)).toHtml().indexOf("area") < 0);
	}

	/** A result book keeps each plot's own settings: scatter lines and markers, simulated 3D bars, a stock chart's category axis. */
	@Test
	public void resultBookKeepsPlotSettings() throws Exception {
		WorkBook wb = new WorkBook();
		wb.putTableData("sales", sales());
		WorkSheet ws = new WorkSheet();
		wb.addReport("s", ws);
		OneValueCDDefinition one = salesByRegion();
		Chart[] charts = {ChartFactory.createXYScatterChart(true, false), ChartFactory.createBar2DChart(false, false, false), ChartFactory.createStockChart(0)};
		for (int i = 0; i < charts.length; i++) {
			ChartCollection cc = new ChartCollection();
			cc.addChart(charts[i]);
			cc.setFilterDefinition(one);
			ws.addCellElement(new DefaultCellElement(i * 5, 0, 4, 10, cc));
		}
		com.fr.report.ResultWorkBook book = wb.execute(new HashMap());
		for (int i = 0; i < charts.length; i++) {
			((ChartPainter) book.getReport(0).getCellElement(i * 5, 0).getValue()).paint(image(300, 200).createGraphics(), 300, 200, Style.getInstance());
		}
		((Bar2DPlotGlyph) glyph(book.getReport(0).getCellElement(5, 0).getValue()).getPlotGlyph()).setSimulation3D(true);
		ByteArrayOutputStream cpr = new ByteArrayOutputStream();
		new TemplateExporter().export(cpr, book);
		Report again = new TemplateImporter().generateResult(new ByteArrayInputStream(cpr.toByteArray())).getReport(0);

		XYScatterPlotGlyph scatter = (XYScatterPlotGlyph) glyph(again.getCellElement(0, 0).getValue()).getPlotGlyph();
		assertTrue(scatter.isShowMarker());
		assertFalse(scatter.isShowLine());
		assertTrue(((Bar2DPlotGlyph) glyph(again.getCellElement(5, 0).getValue()).getPlotGlyph()).isSimulation3D());
		// the stock chart is laid out again with its category axis
		BufferedImage stock = image(300, 200);
		((ChartPainter) again.getCellElement(10, 0).getValue()).paint(stock.createGraphics(), 300, 200, Style.getInstance());
		assertTrue(inked(stock) > 0);
	}

	/** Inserting template rows and columns moves the cell references of a chart's data and titles. */
	@Test
	public void insertKeepsChartReferences() throws Exception {
		WorkSheet ws = new WorkSheet();
		ChartCollection cc = new ChartCollection();
		Chart chart = ChartFactory.createBar2DChart(false, false, false);
		chart.setTitle(new Title(new Formula("=B2")));
		cc.addChart(chart);
		ReportDataDefinition rdd = new ReportDataDefinition();
		rdd.setCategoryNameString("=A2");
		java.util.List series = new java.util.ArrayList();
		series.add(new ReportDataDefinition.SeriesEntry("=A1", "=B2"));
		rdd.setSeriesList(series);
		cc.setFilterDefinition(rdd);
		ws.addCellElement(new DefaultCellElement(3, 3, cc));
		ws.addFloatElement(new FloatElement(0, 0, 0, 0, new Dimension(100, 100), cc.clone()));

		ws.insertRow(1);
		ws.insertColumn(0);
		ChartCollection moved = (ChartCollection) ws.getCellElement(4, 4).getValue();
		assertEquals("=C3", ((Formula) moved.getChart(0).getTitle().getTextObject()).getContent());
		ReportDataDefinition d = (ReportDataDefinition) moved.getFilterDefinition();
		assertEquals("=B3", d.getCategoryNameString());
		ReportDataDefinition.SeriesEntry e = (ReportDataDefinition.SeriesEntry) d.getSeriesList().get(0);
		assertEquals("=B1", e.getSeriesName());
		assertEquals("=C3", e.getValue());
		ChartCollection inFloat = (ChartCollection) ((FloatElement) ws.floatIterator().next()).getValue();
		assertEquals("=C3", ((Formula) inFloat.getChart(0).getTitle().getTextObject()).getContent());
	}

	/** A range chart whose custom axis maximum is not above the minimum is painted, with no ticks to step through. */
	@Test(timeout = 60000)
	public void rangeChartWithMaximumAtMinimumIsPainted() throws Exception {
		Chart chart = ChartFactory.createRangeChart();
		com.fr.chart.axis.ValueAxis axis = ((com.fr.chart.plot.RangePlot) chart.getPlot()).getValueAxis();
		axis.setCustomMaxValue(true);
		axis.setMaxValue(0);
		TableChartData data = new TableChartData(new Object[]{"A", "B"}, new Object[]{"S"},
				new Object[][]{{new Integer(5), new Integer(8)}});
		assertNotNull(chart.createGlyph(data).toImage(400, 300));
	}

	/** A radar series whose first value is null, and one with no value at all, are laid out and painted. */
	@Test
	public void radarChartWithNullValuesIsPainted() throws Exception {
		TableChartData gaps = new TableChartData(new Object[]{"A", "B", "C"}, new Object[]{"S1", "S2"},
				new Object[][]{{null, new Integer(3), new Integer(5)}, {null, null, null}});
		ChartGlyph radar = ChartFactory.createRadarChart(true, true, false).createGlyph(gaps);
		assertNotNull(radar.toImage(400, 300));
		assertNotNull(radar.getPlotGlyph().getSeries(0).getDataPoint(1).getDrawImpl());
	}
}
