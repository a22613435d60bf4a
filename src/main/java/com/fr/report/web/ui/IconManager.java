/*
 * Registry of named icons that packs their images into one vertically stacked PNG sprite and
 * serves CSS classes, sprite bytes and per-icon PNG bytes. Icons live in a static map shared by
 * all instances, seeded at class load with built-in keys that are also recorded as system icons;
 * addIcon and removeIcon change that map and reset this instance's init mark and byte cache.
 * getCssInfo, getCssFile and the two byte getters call checkInit, which runs init4Image to build
 * the sprite and offsets and then, given a non-blank base URL, init4Css to build two style sheets.
 * Keys are lower-cased at every lookup, and XML carries only non-system icons.
 */
package com.fr.report.web.ui;

import com.fr.base.BaseUtils;
import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.util.ListMap;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.Browser;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Icon管理类，包括KEY和图片的对照管理
 * Icon可以作为系统按钮的图片，也可以插入单元格
 */
public class IconManager implements XMLable {
	public static final String XML_TAG = "IM";
    /**
     * Prefix of each generated class; key print becomes class x-emb-print.
     */
    private static final String ICONCLASSNAME = "x-emb-";
	/**
	 * Static and reached by position through getByIndex, which init4Image uses to keep sprite
	 * slots aligned with the iis array.
	 */
	private static ListMap iconMap = new ListMap();
	/**
	 * Keys added by getDefaultIcon; membership decides whether init4Image rereads an icon's image
	 * from its path and whether writeXML skips it.
	 */
	private static List systemIconList = new ArrayList();
	
	// Icon KEY不能重复
	public static final Icon SUBMIT = getDefaultIcon("submit", "/com/fr/web/images/save.png");
	public static final Icon SUBMITFORCILY = getDefaultIcon("submitforcily", "/com/fr/web/images/save2.png");
	public static final Icon FIRST = getDefaultIcon("first", "/com/fr/web/images/first.png");
	public static final Icon PREVIOUS = getDefaultIcon("previous", "/com/fr/web/images/previous.png");
	public static final Icon NEXT = getDefaultIcon("next", "/com/fr/web/images/next.png");
	public static final Icon LAST = getDefaultIcon("last", "/com/fr/web/images/last.png");
	public static final Icon RELOAD = getDefaultIcon("reload", "/com/fr/web/images/reload.png");
	public static final Icon PAGESETUP = getDefaultIcon("pagesetup", "/com/fr/web/images/pageSetup.png");
	public static final Icon FLASHPRINT = getDefaultIcon("flashprint", "/com/fr/web/images/flashPrint.png");
	public static final Icon PDFPRINT = getDefaultIcon("pdfprint", "/com/fr/web/images/pdfPrint.png");
	public static final Icon APPLETPRINT = getDefaultIcon("appletprint", "/com/fr/web/images/appletPrint.png");
	public static final Icon PDF = getDefaultIcon("pdf", "/com/fr/web/images/pdf.png");
	public static final Icon EXCEL = getDefaultIcon("excel", "/com/fr/web/images/excel.png");
	public static final Icon WORD = getDefaultIcon("word", "/com/fr/web/images/word.png");
	public static final Icon PRINT = getDefaultIcon("print", "/com/fr/web/images/print.png");
	public static final Icon EXPORT = getDefaultIcon("export", "/com/fr/web/images/export.png");
	public static final Icon EMAIL = getDefaultIcon("email", "/com/fr/web/images/email.png");
	public static final Icon FROZEN = getDefaultIcon("frozzen", "/com/fr/web/images/frozen.png");
	public static final Icon DEFAULT = getDefaultIcon("default", "/com/fr/web/images/default.png");
	public static final Icon DELETECOLUMN = getDefaultIcon("deletecolumn", "/com/fr/web/images/deleteColumn.png");
	public static final Icon DELETEROW = getDefaultIcon("deleterow", "/com/fr/web/images/deleteRow.png");
	public static final Icon APPENDCOLUMN = getDefaultIcon("appendcolumn", "/com/fr/web/images/appendColumn.png");
	public static final Icon APPENDROW = getDefaultIcon("appendrow", "/com/fr/web/images/appendRow.png");
	public static final Icon VERIFY = getDefaultIcon("verify", "/com/fr/web/images/verify.gif");
	public static final Icon ADD = getDefaultIcon("add", "/com/fr/web/images/add.png");
	public static final Icon DELETE = getDefaultIcon("delete", "/com/fr/web/images/delete.png");
	public static final Icon OK = getDefaultIcon("ok", "/com/fr/web/images/ok.png");
	public static final Icon PREVIEW = getDefaultIcon("preview", "/com/fr/web/images/preview.png");
	public static final Icon EDIT = getDefaultIcon("edit", "/com/fr/web/images/edit.png");
	
	/**
	 * Lower-cases the key, registers the icon in both static collections and returns it for the
	 * constant.
	 */
	private static Icon getDefaultIcon(String key,String path) {
		key = key.toLowerCase();
		Icon icon = new Icon(key, path);
		iconMap.put(key, icon);
		systemIconList.add(key);
		return icon;
	}
	
	/**
	 * One slot per map position, filled by init4Image; a slot stays null for a blank-named icon,
	 * and its css stays null when the icon has no image.
	 */
	private IconInfo[] iis = null;
	private byte[] allInOneImageBytes = null;
	/**
	 * PNG bytes per lower-case key for getIconImage4Web; cleared whenever an icon is added or
	 * removed.
	 */
	private Map iconImageBytesCacheMap = new HashMap();
	/**
	 * Rules using the sprite URL with a background offset, returned for browsers that support
	 * transparent images.
	 */
	private StringBuffer iconCss = new StringBuffer();
	/**
	 * Rules using an AlphaImageLoader filter on each icon's own image, returned for other
	 * browsers.
	 */
	private StringBuffer iconCss2 = new StringBuffer();
	/**
	 * 0 means the sprite and CSS must be rebuilt; set to 1 only after init4Css runs, so calls with
	 * a blank base URL rebuild the sprite each time.
	 */
	private int mark4Init = 0;
	
	public static final int DEFAULT_ICONWIDTH = 16;
	public static final int DEFAULT_ICONHEIGHT = 16;
	public static final String ICONRESOURCE = "icon_name_";
	/**
	 * Vertical gap in pixels between stacked icons in the sprite.
	 */
	private static final int spacing = 2;
	
	public IconManager() {
		;
	}
	
	private void init4Image() {
		Image image = null;
		int maxWidth = 0;
		int maxHeight = 0;
		int width = 0;
		int height = 0;

		// Both arrays are sized from the map so index i refers to the same icon as getByIndex(i).
		iis = new IconInfo[iconMap.size()]; 
		ImageInfo[] iis4Temp = new ImageInfo[iconMap.size()];
		for (int i = 0; i < iconMap.size(); i++) {
			String path = ((Icon) iconMap.getByIndex(i)).getPath();
			String name = ((Icon) iconMap.getByIndex(i)).getName();
			if (StringUtils.isBlank(name)) {
				continue;
			}
			// System icons are always reread from their path; other icons use the image already
			// held on the Icon.
			if (this.isSystemIcon(name) && StringUtils.isNotBlank(path)) {
				// A relative path gets File.separator in front, so images/a.png becomes
				// /images/a.png on Unix.
				if (!(path.startsWith("/") || path.startsWith("\\"))) {
					path = File.separator + path;
				}
				image = BaseUtils.readImage(path);
				((Icon)iconMap.getByIndex(i)).setImage(image);
			} else {
				image = ((Icon) iconMap.getByIndex(i)).getImage();
				if (image != null) {
					path = "icon_name_" + name;
				}
			}
			iis[i] = new IconInfo(name, "icon_name_" + name, null);
			if (image != null) {
				// getWidth and getHeight return -1 while the size is not yet known; the 16-pixel
				// default is used then.
				width = image.getWidth(null);
				width = width > -1 ? width : DEFAULT_ICONWIDTH;
				height = image.getHeight(null);
				height = height > -1 ? height : DEFAULT_ICONHEIGHT;
				// Icons stack at x 0: with two 16x16 icons the slots start at y 0 and y 18,
				// maxHeight ends at 36 and maxWidth at 16.
				Rectangle r = new Rectangle(0, maxHeight, width, height);
				maxHeight += (height + spacing);
				maxWidth = maxWidth > width ? maxWidth : width;
				iis4Temp[i] = new ImageInfo(image, r);
			} else {
				iis4Temp[i] = null;
			}
		}
		// 所有图标纵向拼接到一张图片中
		BufferedImage buffImge = GraphHelper.createBufferedImage(maxWidth, maxHeight);
		Graphics2D g2d = buffImge.createGraphics();
		for (int i = 0; i < iis.length; i++) {
			if (iis4Temp[i] != null) {
				Rectangle r1 = iis4Temp[i].getRectangle();
				Image image1 = iis4Temp[i].getImage();
				// Clipping to the slot keeps drawing inside it when the default size was used, and
				// the previous clip is restored for the next icon.
				Shape clip = g2d.getClip();
				g2d.clip(r1);
				g2d.drawImage(image1, r1.x, r1.y, null);
				g2d.setClip(clip);
			}
		}
		buffImge.flush();
		g2d.dispose();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The finished sprite is encoded as PNG and kept as bytes for getAllInOneImageBytes.
		BaseUtils.writeImage(buffImge, "png", baos);
		allInOneImageBytes = baos.toByteArray();
		
		for (int i = 0; i < iis.length; i++) {
			if (iis4Temp[i] != null && iis[i] != null) {
				Rectangle r1 = iis4Temp[i].getRectangle();
				// Offset for background-position: a slot at y 18 gives 0px -18px, shifting the
				// sprite up so that slot shows.
				iis[i].setCss(r1.x + "px " + "-" + r1.y + "px");
			}
		}
	}
	
	/**
	 * Clears and refills both buffers from iis; only icons that received a css offset get rules,
	 * so icons without an image produce none.
	 */
	private void init4Css(String baseURL) {
		iconCss.setLength(0);
		iconCss2.setLength(0);
		for (int i = 0; i < iis.length; i++) {
			if (iis[i] != null && iis[i].getCss() != null) {
				iconCss.append(".").append(ICONCLASSNAME).append(iis[i].getName())
						.append("{background:")
						.append("url(").append(getAllInOneImageUrl(baseURL)).append(") ")
						.append("no-repeat ").append(iis[i].getCss())
						.append(";}\n");
				iconCss2.append(".").append(ICONCLASSNAME).append(iis[i].getName())
						.append("{\n")
						.append("filter: progid:DXImageTransform.Microsoft.AlphaImageLoader(src='")
						.append(getAllInOneImagePath(baseURL, iis[i].getPath()))
						.append("');\n}\n");
			}
		}
	}
	
	/**
	 * 根据Icon的KEY返回class名字
	 * @param key Icon 的KEY值
	 * @param baseURL 基础URL
	 * @return 找到时返回：css:xxx 否则返回空字符串
	 */
	public String getCssInfo(String key, String baseURL) {
		if (key == null) {
			return "";
		}
		key = key.toLowerCase();
		// iis is built lazily, so it must be initialized before searching.
		this.checkInit(baseURL);
		if (iis != null) {
			for (int i = 0; i < iis.length; i++) {
				if (iis[i] != null && iis[i].getName() != null && iis[i].getName().equals(key)) {
					// Key Print returns css:x-emb-print.
					return "css:" + ICONCLASSNAME + iis[i].getName();
				}
			}
		}
		return "";
	}
	
	private void checkInit(String baseURL) {
		if (mark4Init <=0) {
			init4Image();
			// With a blank URL the sprite is built but CSS and the mark are not set, so the next
			// call runs init4Image again.
			if (StringUtils.isNotBlank(baseURL)) {
				init4Css(baseURL);
				mark4Init = 1;
			}
		}
	}
	
	/**
	 * 根据浏览器是否支持透明图片返回对应的css内容
	 * @param baseURL 基础URL
	 * @param browser 浏览器
	 * @return css内容
	 */
	public String getCssFile(String baseURL,Browser browser) {
		this.checkInit(baseURL);
		if (browser.supportTransparentImage()) {
			return iconCss.toString();
		}
		return iconCss2.toString();
	}
	public byte[] getAllInOneImageBytes(String baseURL) {
		this.checkInit(baseURL);
		if (allInOneImageBytes != null) {
			return allInOneImageBytes;
		}
		// Empty array when no sprite bytes were produced.
		return new byte[0];		
	}
	
	public byte[] getIconImage4Web(String baseURL, String resource) {
		this.checkInit(baseURL);
		// The resource must start with icon_name_; the prefix length is cut off, so
		// icon_name_Print gives key Print, then print; a resource shorter than the prefix makes
		// substring throw.
		String key = resource.substring(ICONRESOURCE.length());
		if (key == null) {
			return new byte[0];
		}
		key = key.toLowerCase();
		if (iconImageBytesCacheMap.containsKey(key)) {
			return (byte[]) iconImageBytesCacheMap.get(key); 
		}
		// Loads the image from the icon's path if needed, then the encoded bytes are cached under
		// the key.
		Image image = this.getIconImage(key);
		if (image != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BaseUtils.writeImage(image, "png", baos);
			byte[] bs = baos.toByteArray();
			iconImageBytesCacheMap.put(key, bs);
			return bs;
		}
		return new byte[0];
	}
	
	private String getAllInOneImageUrl(String baseURL) {
		// One fixed id serves the whole sprite to every rule in iconCss.
		return baseURL + "?op=attach_image&id=toolbar-image.png";
	}
	
	private String getAllInOneImagePath(String baseURL, String name) {
		// init4Css passes the IconInfo path, icon_name_ plus the key, so each filter rule fetches
		// a single icon.
		return baseURL + "?op=attach_image&id=" + name;
	}
	
	/**
	 * 指定Icon是否存在
	 * @param key  Icon 的KEY值
	 * @return 存在返回true，否则false
	 */
	public boolean contains(String key) {
		if (key == null) {
			return false;
		}
		key = key.toLowerCase();
		return iconMap.containsKey(key);
	}
	
	/**
	 * 添加一个Icon对象
	 * @param icon  具体的图片对象
	 * @param override 是否覆盖已存在的同名Icon
	 * @return 添加成功返回true，否则false
	 */
	public boolean addIcon(Icon icon, boolean override) {
		// Rejects a null icon, a blank name or an icon without an image, before touching the map.
		if (icon == null || StringUtils.isBlank(icon.getName()) || icon.getImage() == null) {
			return false;
		}
		String key = icon.getName().toLowerCase();
		// The icon's own name is rewritten to lower case so it matches its map key.
		icon.setName(key);
		if (iconMap.containsKey(key) && !override) {
			return false;
		}
		iconMap.put(key, icon);
		// Any change makes the sprite, CSS and cached bytes stale, so the next getter rebuilds
		// them.
		this.mark4Init = 0;
		iconImageBytesCacheMap.clear();
		return true;
	}
	
	/**
	 * 删除指定对象的Icon
	 * @param key   Icon 的KEY值
	 * @return 删除成功返回true，否则false
	 */
	public boolean removeIcon(String key) {
		if (StringUtils.isBlank(key)) {
			return false;
		}
		key = key.toLowerCase();
		if (iconMap.remove(key) != null) {
			mark4Init = 0;
			iconImageBytesCacheMap.clear();
			return true;
		}
		return false;
	}
	
	/**
	 * 返回所有Icon数量
	 * @return Icon数量
	 */
	public int getIconCount() {
		return iconMap.size();
	}
	
	/**
	 * 指定的Icon是否是系统类的Icon
	 * @param key Icon 的KEY值 
	 * @return 是系统Icon返回true，否则false
	 */
	public boolean isSystemIcon(String key) {
		if (key == null) {
			return false;
		}
		key = key.toLowerCase();
		return systemIconList.contains(key);
	}
	
	/**
	 * 根据KEY值返回Icon的图片
	 * @param key   Icon 的KEY值
	 * @return 图片，不存在时返回null
	 */
	public Image getIconImage(String key) {
		if (key == null) {
			return null;
		}
		Icon icon = this.getIcon4Self(key.toLowerCase());
		Image image;
		if (icon == null) {
			return null;
		}
		// An image read from the path is stored on the Icon, so later calls and init4Image reuse
		// it.
		if (icon.getImage() != null) {
			image = icon.getImage();
		} else {
			String path = icon.getPath();
			if (StringUtils.isBlank(path)) {
				return null;
			}
			
			if (!(path.startsWith("/") || path.startsWith("\\"))) {
				path = File.separator + path;
			}
			image = BaseUtils.readImage(path);
			icon.setImage(image);
		}
		return image;
	}
	
	/**
	 * 根据Icon的KEY值，返回Icon对象的副本
	 * @param key   Icon 的KEY值
	 * @return Icon对象的副本，不存在时返回null
	 */
	public Icon getIcon(Object key) throws CloneNotSupportedException {
		if ((key != null) && (key instanceof String)) {
			String sKey = ((String) key).toLowerCase();
			Icon icon = ((Icon) iconMap.get(sKey));
			if (icon == null) {
				return null;
			}
			// Returns a clone, unlike getIcon4Self, which hands back the stored instance that
			// getIconImage updates.
			return (Icon) icon.clone();
		}
		return null;
	}
	
	private Icon getIcon4Self(Object key) {
		if ((key != null) && (key instanceof String)) {
			String sKey = ((String) key).toLowerCase();
			return ((Icon) iconMap.get(sKey));
		}
		return null;
	}
	
	/**
	 * 返回所有的Icon的KEY值
	 * @return KEY值数组
	 */
	public Object[] getIconNames(){
		return iconMap.keySet().toArray();
	}
	
    public void readXML(XMLableReader reader){
    	if (reader.isChildNode()) {
    		String tagName = reader.getTagName();
            // A fresh Icon is made for each child node but filled only for the Icon tag; addIcon
            // with override false then rejects it if its name is blank, it has no image, or the
            // key already exists.
            Icon pre = new Icon();
    		if (Icon.XML_TAG.equals(tagName)) {
                reader.readXMLObject(pre);
            }
            this.addIcon(pre, false);
    	}
    }
    
    /**
     * 将icon写入到xml中
     * @param writer	xml输写流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(IconManager.XML_TAG);
        if (iconMap != null && iconMap.size() > 0) {
        	for (int index = 0; index < iconMap.size(); index++) {
                Icon icon = (Icon)iconMap.getByIndex(index);
                // System icons are skipped because class loading recreates them.
                if (!this.isSystemIcon(icon.getName())) {
                    ((Icon) iconMap.getByIndex(index)).writeXML(writer);
                }
            }
        }
        writer.end();
	}
	        
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the clone shares this instance's arrays, buffers
		// and cache map.
		return (IconManager) super.clone();
	}
	
	/**
	 * Per-icon record built by init4Image: name is the key, path the icon_name_ resource used by
	 * iconCss2, css the background offset.
	 */
	private static class IconInfo {
		private String name;
		private String path; //all-in-one图片中对应的路径
		private String css;
		public IconInfo(String name, String path, String css) {
			this.setName(name);
			this.setPath(path);
			this.setCss(css);
		}
		public String getCss() {
			return css;
		}
		public void setCss(String css) {
			this.css = css;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
	}
	
	/**
	 * Pairs an image with its slot rectangle in the sprite while init4Image lays it out.
	 */
	private static class ImageInfo {
		private Image image;
		private Rectangle rectangle;
		public ImageInfo(Image image, Rectangle rectangle) {
			this.setImage(image);
			this.setRectangle(rectangle);
		}
		public Image getImage() {
			return image;
		}
		public void setImage(Image image) {
			this.image = image;
		}
		public Rectangle getRectangle() {
			return rectangle;
		}
		public void setRectangle(Rectangle rectangle) {
			this.rectangle = rectangle;
		}
	}
}
