/*
 * Turns report styles, backgrounds, cell values and hyperlink scripts into HTML tag CSS, image
 * tags or JSON for web output, and builds a small registration form. Colour backgrounds become
 * plain CSS colours. Other backgrounds are painted into an ARGB BufferedImage and handed to the
 * Repository, which either attaches the image to a tag or returns a reference that is placed in a
 * CSS url(). style_background2css calls style_noBorder_background2css and then adds border CSS, so
 * content classes, background and borders land on the same tag in that order. Every method is
 * static and none keeps state.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.TextureBackground;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.io.core.IOHelper;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.parameter.Parameter;
import com.fr.report.web.ui.impl.form.FormResetButton;
import com.fr.report.web.ui.impl.form.FormSubmitButton;
import com.fr.util.Utils;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.FormCellWriter;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * html输出工具类 
 */
public class HTMLWriterUtils {
    
	/**
	 * Private so the class is only used through its static methods.
	 */
	private HTMLWriterUtils(){}
	/** 
     * 输出背景
     * @param tag HTML3.2元素
     * @param background 背景
     * @param dimension 背景图形的宽度和高度
     * @param force 为false时背景不平铺
     * @param reps 仓库
     */
    public static void writeBackground(Tag tag, Background background, BackgroundDimension dimension, boolean force, Repository reps) {
    	// Delegates with needCompress set to true, so callers of this overload always ask the
    	// repository for compression.
    	writeBackground(tag, background, dimension, force, reps, true);
    }

    /** 
     * 输出背景
     * @param tag HTML3.2元素
     * @param background 背景
     * @param dimension 背景图形的宽度和高度
     * @param force 为false时背景不平铺
     * @param reps 仓库
     * @param needCompress 是否需要压缩
     */
    public static void writeBackground(Tag tag, Background background, BackgroundDimension dimension, boolean force, Repository reps, boolean needCompress) {
        // A colour background needs neither an image nor a dimension, and becomes a single
        // background-color property. A null background matches neither branch and writes nothing.
        if (background instanceof ColorBackground) {
            tag.css("background-color", Utils.javaColorToCSSColor(((ColorBackground)background).getColor()));
        } else if (background != null) {
            int width = dimension.getWidth();
            int height = dimension.getHeight();
            // With a zero side, for example a 0x40 dimension, the method returns before any image
            // is created, and no CSS is set on the tag.
            if (width == 0 || height == 0) {
                return;
            }

            BufferedImage bi = GraphHelper.createBufferedImage(width,
                    height, BufferedImage.TYPE_INT_ARGB);

            Graphics2D g2d = bi.createGraphics();

            // The background paints across the whole image area, so the image matches the size
            // given by the dimension.
            background.paint(g2d, new Rectangle2D.Double(0, 0,
                    width, height));
            
            // 清除资源
            bi.flush();
            g2d.dispose();
            
            if(!force) { //不重复，使之无平铺。
                tag.css("background-repeat", "no-repeat");
            }
            // The painted image is passed to the repository together with the tag and the
            // compression flag.
            reps.writeTagBackground(tag, bi, needCompress);            
        }
    }

    /**
     * jsonBackground
     * @param background 背景
     * @param reps 仓库
     * @return JSON串，里面放background
     */
    public static JSONObject jsonBackground(Background background, Repository reps) {
        // Collects the value of a CSS background shorthand. It stays empty for a null background,
        // which yields an empty JSON object.
        StringBuffer styleCSS = new StringBuffer();

        if (background instanceof ColorBackground) {
            styleCSS.append(Utils.javaColorToCSSColor(((ColorBackground)background).getColor()));
        } else if (background instanceof ImageBackground) {
            ImageBackground imgbg = (ImageBackground)background;
            // A trailing space separates the url from the repeat keywords that follow.
            styleCSS.append("url(").append(reps.checkoutImage(imgbg.getDefaultImage())).append(") ");
            
            // 按图片布局方式输出平铺/居中
            if (imgbg.getLayout() == 3){
            	// Layout 3 gives no-repeat, 1 and 2 both give no-repeat center, and 0 gives
            	// repeat. Any other layout adds nothing after the url.
            	styleCSS.append("no-repeat");
            } else if (imgbg.getLayout() == 1){
            	styleCSS.append("no-repeat center");
            } else if (imgbg.getLayout() == 0){
            	styleCSS.append("repeat");
            } else if (imgbg.getLayout() == 2){
            	styleCSS.append("no-repeat center");
            }          
        } else if (background != null) {
            int width, height;
            // No dimension is passed in, unlike writeBackground, so a fixed-size tile is painted
            // and then repeated by the CSS.
            if (background instanceof TextureBackground) {
                width = 174;   // 调整到正好和所选纹理图片一致
                height = 126;
            } else {
                width = 160;   // 以160 * 160的尺寸重画一个图来作为背景
                height = 160;
            }

            BufferedImage bi = GraphHelper.createBufferedImage(width,
                    height, BufferedImage.TYPE_INT_ARGB);

            Graphics2D g2d = bi.createGraphics();

            background.paint(g2d, new Rectangle2D.Double(0, 0,
                    width, height));
            
            // 清除资源
            bi.flush();
            g2d.dispose();

            // The painted tile is checked out as an image reference and is always tiled with
            // repeat.
            styleCSS.append("url(").append(reps.checkoutImage(bi)).append(") ");
            styleCSS.append("repeat ");
        }

        JSONObject styleit = new JSONObject();

        // For a null background nothing is put, and the caller receives an empty object. A
        // JSONException here is logged as a warning and also leaves the object empty.
        if (styleCSS.length() > 0) {
            try {
                styleit.put("background", styleCSS.toString());
            } catch (JSONException e) {
            	FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);   
            }
        }

        return styleit;
    }
    
    /**
     * 客户端脚本，输出JS内容。
     */
    public static String writeJSLinkContent(NameJavaScriptGroup njsg, Repository rep) throws JSONException {
        // Builds one JSON object per named hyperlink, in group order, with the generated script
        // under data and the link name under name, then returns the array as a string. Newlines
        // are removed from each script, so a two-line script becomes one line with its two lines
        // joined directly.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < njsg.size(); i++) {
            JSONObject jo = new JSONObject();
            jo.put("data", njsg.getNameHyperlink(i).getJavaScript().createJS(rep).replaceAll("\n", ""));
            jo.put("name", njsg.getNameHyperlink(i).getName());
            
            jsonArray.put(jo);
        }
        
        return jsonArray.toString();
    }   
    
    /**
     * 将值转变为可以直接绘制的的标签(不封装任何布局信息)
     */
    public static void value2PaintableTag(
        Object v,Style rs, int width, int height,Tag tagHTML, Repository reps, boolean force) {
        
        // Three cases. An Image whose style has image layout 3 is emitted at its own pixel size. A
        // Painter is sized against the borders and then either rasterised or asked to write its
        // own tag. Anything else is rendered with its style background into a width by height
        // image.
        if (v instanceof Image 
                && rs != null
            && rs.getImageLayout() == 3) {
            Image image = (Image)v;
            tagHTML.sub(reps.checkoutImageTag(image, image.getWidth(null), image.getHeight(null)));
        } else if (v instanceof Painter) {            
            // For browsers that report the need, the width shrinks by (left border + right border
            // + 1) / 2 in integer division. For example, borders of 1 and 2 give (1+2+1)/2 = 2, so
            // a 100-wide cell paints at 98.
            if (reps.getBrowser().shouldModifyWidth4PainterAccordingToBorderWidth()) {
                width -= (IOHelper.getBorderWidth(rs.getBorderLeft())+ IOHelper.getBorderWidth(rs.getBorderRight()) + 1) / 2;
            }
            
            // When force is true, the painter is rasterised into an image tag of the adjusted
            // size. Otherwise the painter writes into the tag itself.
            if (force) {
                tagHTML.sub(reps.checkoutImageTag(
                        CellUtils.value2Image(
                                (Painter)v, 
                                rs, 
                                width, 
                                height),
                    width,
                        height));
            } else {
                ((Painter)v).paintTag(reps, width, height, rs, tagHTML);
            }
        } else {
            tagHTML.sub(
                reps.checkoutImageTag(CellUtils.value2ImageWithBackground(
                        v, 
                        rs, 
                        width, 
                        height),
                    width, 
                    height));
        }
    }

    /** 
     * 输出align样式 
     */
    public static StringBuffer writeAlign(Style rs) {
        StringBuffer sb = new StringBuffer();

        // Horizontal values 2, 0 and 4 give left, center and right. Vertical values 1, 0 and 3
        // give top, middle and bottom. Any other value emits no declaration for that axis, so the
        // returned buffer may be empty.
        int align = rs.getHorizontalAlignment();

        if (align == 2) {
            sb.append("text-align:left;");
        } else if (align == 0) {
            sb.append("text-align:center;");
        } else if (align == 4) {
            sb.append("text-align:right;");
        }

        int vAlign = rs.getVerticalAlignment();

        if (vAlign == 1) {
            sb.append("vertical-align:top;");
        } else if (vAlign == 0) {
            sb.append("vertical-align:middle;");
        } else if (vAlign == 3) {
            sb.append("vertical-align:bottom;");
        }

        return sb;
    }
        
    
    /**
     * 把样式转成css
     * @param rs 样式
     * @param tr tag
     */
    public static void contentStyle2Css(Style rs, Tag tr) {    	
    	// The content class is always applied. Inline CSS from the map is added only when the map
    	// has entries.
    	tr.cls(rs.getContentClsCss());
    	Map map = rs.getContentStyleCssMap();
    	if (map.size() > 0){
    		tr.css(map);
    	}
    }

    /**
     * 把边框样式转成css
     * @param rs 样式
     * @param tr tag
     */
    public static void borderStyle2Css(Style rs,Tag tr){
    	// Same pattern as contentStyle2Css, for the border part of the style: the class first,
    	// then inline properties only when there are any.
    	tr.cls(rs.getBorderClsCss());
    	Map map = rs.getBorderStyleCssMap();
    	if(map.size()>0)tr.css(map);
    }
    /**
     * 把样式中的背景转成css
     * @param rs 样式
     * @param tr tag
     * @param guiAttr CellGUIAttr
     * @param dime BackgroundDimension
     * @param reps Repository
     */
    public static void style_background2css(Style rs,Tag tr,CellGUIAttr guiAttr,BackgroundDimension dime,Repository reps){
        
    	// Content CSS and background go first, then borders. A null guiAttr writes borders just as
    	// when border preview is enabled.
    	style_noBorder_background2css(rs,tr,guiAttr,dime,reps);
    	// 根据单元格属性判断是否输出边框样式
    	if(guiAttr==null || guiAttr.isPreviewBorder()){
    		borderStyle2Css(rs,tr);
    	}

    }
    /**
     * 把样式中的不含边框的背景转成css
     * @param rs 样式
     * @param tr tag
     * @param guiAttr CellGUIAttr
     * @param dime BackgroundDimension
     * @param reps Repository
     */
    public static void style_noBorder_background2css(Style rs,Tag tr,CellGUIAttr guiAttr,BackgroundDimension dime,Repository reps){
    	// A null guiAttr also enables the background. It is written with force false, so a painted
    	// background is marked no-repeat.
    	contentStyle2Css(rs,tr);
        // 根据单元格属性判断是否输出单元格背景
        if(guiAttr==null || guiAttr.isPreviewBackground()){
        	writeBackground(tr,rs.getBackground(), dime, false, reps);
        }   
    }


    /**
     * @return 返回填写服务信息报表
     */
    public static Tag writeRegForm(HttpServletRequest req) {
        // Builds a worksheet in memory and renders it as a form: label cells in column 0 share one
        // derived style, parameter cells sit beside them, and submit and reset buttons are in row
        // 3.
        WorkSheet ws = new WorkSheet();
        ws.setHeader(0, null);
        ws.setFooter(0, null);
        ws.setColumnWidth(0, 100);
        
        Tag form = new Tag("form").attr("id", "fr_reg_form");
        Style defaultStyle = Style.DEFAULT_STYLE.deriveHorizontalAlignment(4).
                deriveFRFont(FRFont.getInstance("Dialog", 0, 13));

        CellElement c0 = new DefaultCellElement(0, 0, Inter.getLocText("Registration-Company_Name") + ":");
		ws.addCellElement(c0);
		c0.setStyle(defaultStyle);

        ws.addCellElement(new DefaultCellElement(1, 0, 4, 1, new Parameter("companyName")));

        CellElement c1 = new DefaultCellElement(0, 1, Inter.getLocText("Registration-Project_Name") + ":");
		ws.addCellElement(c1);
		c1.setStyle(defaultStyle);

        ws.addCellElement(new DefaultCellElement(1, 1, 4, 1, new Parameter("projectName")));

        CellElement c2 = new DefaultCellElement(0, 2, Inter.getLocText("Registration-Concurrency") + ":");
		ws.addCellElement(c2);
		c2.setStyle(defaultStyle);

        Parameter concurrency = new Parameter("concurrency");
        ws.addCellElement(new DefaultCellElement(1, 2, 4, 1, concurrency));

        CellElement c3 = new DefaultCellElement(1, 3, new FormSubmitButton(Inter.getLocText("Registration-Use_Authorization_File")));
        c3.setStyle(Style.DEFAULT_STYLE.deriveHorizontalAlignment(0));    
        ws.addCellElement(c3);
        
        ws.addCellElement(new DefaultCellElement(3, 3, new FormResetButton(Inter.getLocText("Reset"))));

		    // One repository, created for this request, serves both the cell writer and the report
		    // writer.
		    Repository rs = new Repository(req, null);
        form.sub(HTMLWriter.getInstance().writeJSReport(ws, 0, new FormCellWriter(rs, 0), rs));

        // The form's size is the summed column widths plus 10 and the summed row heights plus 45.
        // For example, columns totalling 500 and rows totalling 100 give 510 by 145.
        int width = ReportHelper.getColumnWidthList(ws).getRangeValueFromZero(ws.getColumnCount()) + 10;
        int height = ReportHelper.getRowHeightList(ws).getRangeValueFromZero(ws.getRowCount()) + 45;

        form.attr("title", Inter.getLocText("Registration")).attr("width", width + "").attr("height", height + "");

        return form;
    }


    
    
}
