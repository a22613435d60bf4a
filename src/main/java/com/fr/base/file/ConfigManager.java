/*
 * Holds the report server's settings and stores them as config.xml through XMLFileManager:
 * character set, log level, concurrency limits, gzip, servlet mapping, web attributes, global
 * parameters, named cell styles and print popup flags. readXML is called once per element: on a
 * child node it picks a branch by tag name and sends the value through the matching setter, so the
 * setters' clamps and side effects also apply to loaded values. On the root element's attributes
 * it reads only the server language. writeXML writes the same settings back under a
 * ReportServerParameter root, and readXML accepts the tag names it writes.
 */
package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.XMLFileManager;
import com.fr.base.core.util.ListMap;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.ReportWebAttr;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.report.parameter.Parameter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 服务器配置管理器
 *
 */
public class ConfigManager extends XMLFileManager{
	/**
	 * Null means no charset has been chosen yet; getServerCharset then derives one from the locale
	 * and stores it.
	 */
	private String serverCharset = null;//服务器端字符编码
    /**
     * Only a non-null level is written out; setServerLogLevel also applies the level to the
     * FRContext logger.
     */
    private java.util.logging.Level serverLogLevel = java.util.logging.Level.WARNING;// 服务器Log的级别

    private int concurrency = 100;//并发总数

    private int concurrencyOnce = 10;//一次并发处理的数目

	private ReportWebAttr reportWebAttr = new ReportWebAttr();

	/**
	 * Replaced as a whole, not merged, whenever a Parameters or Global_Parameters element is read.
	 */
	private Parameter[] globeParameters = {};
	//服务器的单元格样式
	private Map styleMap = new ListMap();

	private boolean popupFlashPrintSetting = true;//是否弹出flash打印设置

	private boolean popupPdfPrintSetting = true;//是否弹出pdf打印设置

	/**
	 * Read from the pattern attribute of a ServletMapping element and written back the same way.
	 */
	private String ServletMapping = "ReportServer";

	private boolean supportGzip = false;

	//server的语言
	private int serverLanguage = 0;

	/**
	 * Only the getter and setter touch this; readXML and writeXML here neither read nor write it.
	 */
	private String resultSaverClassName = null;

	/**
	 * Name of the file that XMLFileManager loads into readXML and saves from writeXML.
	 */
	public String fileName() {
		return "config.xml";
	}
	
	/**
	 * 返回服务器端默认的字符集
	 * @return 字符编码.
	 */
	public String getServerCharset() {
		// The charset is fixed on first use, so a locale change after that first call does not
		// change it; setting null makes the next call derive it again.
		if(serverCharset == null){
			serverCharset = getDefaultBrowserCharset();
		}
		return serverCharset;		
	}
	
	/**
	 * 指定服务器端默认的字符集
	 * @param _charset 字符编码.
	 */
	public void setServerCharset(String _charset){
		serverCharset = _charset;
	}
	
	/**
	 * 依据FRContext的语言环境返回预设的默认编码
	 * @return 字符编码.
	 */
	private String getDefaultBrowserCharset(){
		// The locale is read on each check; for example SIMPLIFIED_CHINESE gives GBK, KOREAN gives
		// EUC_KR, and an unlisted locale such as English gives UTF-8.
		if (Locale.SIMPLIFIED_CHINESE.equals(FRContext.getLocale())) {
			return "GBK";
		} else if (Locale.TRADITIONAL_CHINESE.equals(FRContext.getLocale())) {
			return "BIG5";
		} else if (Locale.JAPANESE.equals(FRContext.getLocale())) {
			return "EUC_JP";
		} else if (Locale.KOREAN.equals(FRContext.getLocale())) {
			return "EUC_KR";
		} else {
			return "UTF-8";
        }
	}

	/**
	 *获取服务器Log的记录级别
	 * @return Level
	 */
	public java.util.logging.Level getServerLogLevel() {
		return serverLogLevel;
	}

	/**
	 *设置服务器Log的记录级别
	 * @param _logLever Level
	 */
	public void setServerLogLevel(java.util.logging.Level _logLever) {
        // The field is set first and the shared FRContext logger is changed right away, so a new
        // level takes effect without a restart.
        this.serverLogLevel = _logLever;
        FRContext.getLogger().setLevel(_logLever);
    }
    
    /**
     * 返回服务器端的并发总数
     * @return concurrency 并发总数.
     */
    public int getConcurrency() {
        return concurrency;
    }
    
    /**
     * 设置服务器端的并发总数，最小为0
     * @param value 并发总数
     */
    public void setConcurrency(int value) {
        // Negative values are raised to zero, so -5 is stored as 0; values read from SM in readXML
        // are clamped the same way.
        concurrency = Math.max(value, 0);
    }

    /**
     * 返回服务器端一次并发处理的数目
     * @return concurrencyOnce 一次并发处理的数目.
     */
    public int getConcurrencyOnce() {
        return concurrencyOnce;
    }

    /**
     * 设置服务器端一次并发处理的数目，最小为1
     * @param concurrencyOnce 一次并发处理的数目
     */
    public void setConcurrencyOnce(int concurrencyOnce) {
        // Values below one are raised to one, so 0 or -3 is stored as 1.
        this.concurrencyOnce = Math.max(concurrencyOnce, 1);
    }

    public boolean isPopupFlashPrintSetting() {
        return popupFlashPrintSetting;
    }
    
    public boolean isPopupPdfPrintSetting() {
    	return popupPdfPrintSetting;
    }
    
    public void setPopupFlashPrintSetting(boolean popupFlashPrintSetting) {
        this.popupFlashPrintSetting = popupFlashPrintSetting;
    }
    
    public void setPopupPdfPrintSetting(boolean popupPdfPrintSetting) {
    	this.popupPdfPrintSetting = popupPdfPrintSetting;
    }

	public void setSupportGzip(boolean isSupportGzip){
		supportGzip = isSupportGzip;
	}

	public boolean isSupportGzip(){
		return supportGzip;
	}

	public void setServerLanguage(int _language){
		this.serverLanguage = _language;
	}
	
	public int getServerLanguage(){
		return serverLanguage;
	}
	
	/**
	 * 返回Style集合是否为空
	 * @return 为空时返回true
	 */
	public boolean hasStyle() {
		// Returns true when the map holds no styles, not when it has some.
		return this.styleMap.isEmpty();
	}
	
	/**
	 * 得到StyleName的迭代器
	 * @return style的迭代器 
	 */
	public Iterator getStyleNameIterator() {
		return this.styleMap.keySet().iterator();
	}
	
	/**
	 * 依据styleName得到得到对应的style
	 * @param name styleName
	 * @return style
	 */
	public Style getStyle(String name) {
		return (Style) this.styleMap.get(name);
	}
	
	/**
	 * 添加单元格style
	 * @param name styleName
	 * @param attr style
	 */
	public void putStyle(String name, Style attr) {
		// A null style removes the name and then stores null under it; writeXML skips entries
		// whose style is null.
		if(attr==null){
			this.styleMap.remove(name);
		}
		this.styleMap.put(name, attr);
	}
	
	/**
	 * 删除对应的name的style
	 * @param name styleName
	 */
	public void removeStyle(String name) {
		this.styleMap.remove(name);
	}
	
	/**
	 * 清除所有Style
	 */
	public void clearAllStyle() {
		this.styleMap.clear();
	}
	
	/**
	 * Return result saver type
	 * @return the result saver class name
	 */
	public String getResultSaverClassName() {
		return this.resultSaverClassName;
	}

	public void setResultSaverClassName(String resultSaverClassName) {
		this.resultSaverClassName = resultSaverClassName;
	}
	
	/**
	 * To read css array
	 * @return the imported css files
	 */
	public String[] getImportedCss(){
		// The HashSet drops duplicate entries, so imports a.css, b.css, a.css give two names in no
		// set order; a null reportWebAttr gives an empty array.
		Set cssFileSet = new HashSet();
        if (reportWebAttr != null) {
            for (int i = 0, ilen = reportWebAttr.getCSSImportCount(); i < ilen; i++) {
                cssFileSet.add(reportWebAttr.getCSSImport(i));
            }
        }        
		return (String[])cssFileSet.toArray(new String[cssFileSet.size()]);
	}

    /**
     * Same dedup as getImportedCss, but over the write-mode CSS imports.
     */
    public String[] getWriteImportedCss(){
        Set cssFileSet = new HashSet();
        if (reportWebAttr != null) {
            for (int i = 0, ilen = reportWebAttr.getWriteCSSImportCount(); i < ilen; i++) {
                cssFileSet.add(reportWebAttr.getWriteCSSImport(i));
            }
        }
        return (String[])cssFileSet.toArray(new String[cssFileSet.size()]);
    }
    
    /**
     * Same dedup as getImportedCss, but over the widget CSS imports.
     */
    public String[] getWidgetImportedCss(){
        Set cssFileSet = new HashSet();
        if (reportWebAttr != null) {
            for (int i = 0, ilen = reportWebAttr.getWidgetCSSImportCount(); i < ilen; i++) {
                cssFileSet.add(reportWebAttr.getWidgetCSSImport(i));
            }
        }
        return (String[])cssFileSet.toArray(new String[cssFileSet.size()]);
    }

	/**
	 * To read js array
	 * @return the imported js files
	 */
	public String[] getImportedJs(){
		Set jsFileSet = new HashSet();
        if (reportWebAttr != null) {
            for (int i = 0, ilen = reportWebAttr.getJSImportCount(); i < ilen; i++) {
                jsFileSet.add(reportWebAttr.getJSImport(i));
            }
        }
		return (String[])jsFileSet.toArray(new String[jsFileSet.size()]);
	}

	/**
	 * 从xml文件中读取服务器端的以下属性,并赋值到服务器端
     * (1)Write中的serverCharacterEncoding;
     * (2)SM concurrency
     * (3)ReportWebAttr
     * (4)Global_Parameters
	 * @param reader xml读取文件对象
	 */
	public void readXML(XMLableReader reader) {		
		// Each tag name matches at most one branch; unknown tags are ignored, and a missing
		// attribute leaves its field unchanged.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("XMLVersion")) {
				String version = reader.getElementValue();
				if (version != null) {
					SynchronizedVersion.getSynchronizedVersion(Thread.currentThread()).setXmlVersionByString(version);
				}
			} else if ("Write".equals(tagName)) {
                String enc = reader.getAttr("serverCharacterEncoding");
                if (enc != null) {
                    this.setServerCharset(enc);
                }
            } else if ("SM".equals(tagName)) {
                String conStr = reader.getAttr("concurrency");
                if (conStr != null) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric value, and
                    // the error is not caught here.
                    this.setConcurrency(Integer.parseInt(conStr));
                }
                String conOnceStr = reader.getAttr("concurrencyOnce");
                if (conOnceStr != null) {
                    this.setConcurrencyOnce(Integer.parseInt(conOnceStr));
                }

            } else if ("GZip".equals(tagName)) {
				String isSupportGzip = reader.getAttr("run");
				if(isSupportGzip != null){
					// Boolean.valueOf treats anything other than "true" (case ignored) as false.
					setSupportGzip(Boolean.valueOf(isSupportGzip).booleanValue());
				}
			}else if("ServletMapping".equals(tagName)){
				String pattern = reader.getAttr("pattern");
				if(pattern != null){
					this.setServletMapping(pattern);
				}			
			}else if ("Parameters".equals(tagName) || "Global_Parameters".equals(tagName)) {
                // Two tag names are accepted for parameters; writing goes through
                // ReportXMLUtils.writeParameters.
                this.globeParameters = ReportXMLUtils.readParameters(reader);
            }else if (tagName.equals("ReportWebAttr")) {
                // Reads into the existing ReportWebAttr object instead of building a new one.
                reader.readXMLObject(this.reportWebAttr);
            }else if ("ServerLogLevel".equals(tagName) || "SetServerLogLevel".equals(tagName)) {	            
                String levelStr = reader.getElementValue();
                if (levelStr != null){
                	// Level.parse throws IllegalArgumentException for an unknown name; it is
                	// swallowed, so the current level stays.
                	try {
                     this.setServerLogLevel(java.util.logging.Level.parse(levelStr));
                    } catch (IllegalArgumentException e){
                    }
                }
            }else if (tagName.equals("Styles")) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						// On the attribute callback of the Styles element the map is cleared, so
						// the styles read from the file replace any styles already held.
						if (reader.isAttr()) {
							styleMap.clear();
						}
						if (reader.isChildNode()) {
							String tagName = reader.getTagName();
							if ("SAttr".equals(tagName)) {
								// An SAttr with no name attribute stores its style under the empty
								// string.
								String name = "";
								String nameAttr = reader.getAttr("name");
								if (nameAttr != null) {
									name = nameAttr;
								}
								reader.readXMLObject(new XMLObject(name) {
									public void readXML(XMLableReader reader) {
										if (reader.isChildNode()) {
											String tagName = reader.getTagName();
											if ("Style".equals(tagName)) {
												Style attr = ReportXMLUtils.readFullStyle(reader);
												// The key is the SAttr name handed to the XMLObject
												// constructor, so each style lands under the name
												// read from its enclosing element.
												putStyle((String)getObject(), attr);
											}
										}
									}
								});
							}
						}
					}
				});
			} else if (tagName.equals("FlashPrint")) {
            	String flashPrintSetPopUpFlag = reader.getAttr("popupFlashPrintSetting");
            	if (flashPrintSetPopUpFlag != null) {
            		this.setPopupFlashPrintSetting(Boolean.valueOf(flashPrintSetPopUpFlag).booleanValue());
            	}
            } else if (tagName.equals("PdfPrint")) {
            	String pdfPrintSetPopUpFlag = reader.getAttr("popupPdfPrintSetting");
            	if (pdfPrintSetPopUpFlag != null) {
            		this.setPopupPdfPrintSetting(Boolean.valueOf(pdfPrintSetPopUpFlag).booleanValue());
            	}
            }
		}else if(reader.isAttr()){
			// Only the root element's language attribute is handled here; a non-numeric value
			// throws NumberFormatException.
			String language = reader.getAttr("language");
			if(language != null){
				setServerLanguage(Integer.parseInt(language));
			}
		}
	}	
	
    /**
	 * 服务器端的以下属性,输出到xml文件中去
     * (1)Write中的serverCharacterEncoding;
     * (2)SM concurrency
     * (3)ReportWebAttr 
     * (4)Global_Parameters
	 *  @param writer xml文件读写对象	 	  
	 */
	public void writeXML(XMLPrintWriter writer) {
        // The root carries the language attribute that readXML reads in its isAttr branch.
        writer.startTAG("ReportServerParameter").attr("language", this.getServerLanguage());
        if (this.serverLogLevel != null) {
        	writer.startTAG("ServerLogLevel");
            // String.valueOf on a Level gives its name, for example WARNING, which Level.parse can
            // read back.
            writer.textNode(String.valueOf(this.getServerLogLevel()));
            writer.end();
        }
        // Uses the getter so a charset derived from the locale is written even if none was ever
        // set.
        writer.startTAG("Write").attr("serverCharacterEncoding", this.getServerCharset())
                .end();
        
        writer.startTAG("GZip").attr("run", isSupportGzip()).end();
		
		writer.startTAG("ServletMapping").attr("pattern", this.getServletMapping()).end();
        
        // Written straight from the fields, which the setters have already clamped.
        writer.startTAG("SM").attr("concurrency", concurrency).attr("concurrencyOnce", concurrencyOnce).end();

        writer.startTAG("ReportWebAttr");
        reportWebAttr.writeXML(writer);
        writer.end();

        ReportXMLUtils.writeParameters(writer, this.globeParameters);
				
		writer.startTAG("Styles");
		// Styles whose value is null produce no SAttr element.
		for (Iterator iterator = this.getStyleNameIterator(); iterator.hasNext();) {
			final String name = (String) iterator.next();
			final Style style = this.getStyle(name);
			if (style != null) {
				writer.startTAG("SAttr").attr("name", name);
				ReportXMLUtils.writeStyle(writer, style);
				writer.end();
			}
		}
		writer.end();
		
		writer.startTAG("FlashPrint").attr("popupFlashPrintSetting", isPopupFlashPrintSetting()).end();
		
		writer.startTAG("PdfPrint").attr("popupPdfPrintSetting", isPopupPdfPrintSetting()).end();
		
        // Closes the ReportServerParameter root opened at the start.
        writer.end();
    }

	public ReportWebAttr getReportWebAttr() {
		return this.reportWebAttr;
	}

	public void setReportWebAttr(ReportWebAttr reportWebAttr) {
		this.reportWebAttr = reportWebAttr;
	}

	public Parameter[] getGlobal_Parameters() {
		return globeParameters;
	}

	public void setGlobal_Parameters(Parameter[] _globeParameters) {
		this.globeParameters = _globeParameters;
	}

	public String getServletMapping() {
		return ServletMapping;
	}

	public void setServletMapping(String servletMapping) {
		ServletMapping = servletMapping;
	}
}
