/*
 * Classifies a user-agent string into a browser family and version, and answers the rendering and
 * download questions that depend on them. `resolve` lower-cases the header and tries the patterns
 * in order, stopping at the first match; the private family checks and version comparisons then
 * drive each public capability method.
 */
package com.fr.web;

import com.fr.base.core.html.Tag;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class Browser {

	private String userAgent;
	private String browser;
	private String version;

	/**
	 * Order matters because most agents also contain "mozilla". For example, "mozilla/5.0 ...
	 * applewebkit/537.36" matches the webkit pattern first, giving "webkit" and "537.36", and
	 * "mozilla/4.0 (compatible; msie 6.0)" gives "msie" and "6.0". The mozilla pattern's version
	 * group is optional, so its version can be null.
	 */
	private static Pattern[] uaPatterns = {
			// webkit
			Pattern.compile("(webkit)[ \\/]([\\w.]+)"),
			// opera
			Pattern.compile("(opera)(?:.*version)?[ \\/]([\\w.]+)"),
			// IE
			Pattern.compile("(msie) ([\\w.]+)"),
			// Mozilla
			Pattern.compile("(mozilla)(?:.*? rv:([\\w.]+))?") };
	
	public static Browser resolve(HttpServletRequest req){
		return resolve(req.getHeader("user-agent"));
	}

	public static Browser resolve(String userAgent) {
		// A missing header becomes the empty string; it matches no pattern, so browser and version
		// stay null.
		userAgent = userAgent == null ? "" : userAgent.toLowerCase();
		Browser browser = new Browser();
		browser.userAgent = userAgent;
		for (int i = 0; i < uaPatterns.length; i++) {
			Pattern exp = uaPatterns[i];
			Matcher ret = exp.matcher(userAgent);
			if (ret.find()) {
				browser.browser = ret.group(1);
				browser.version = ret.group(2);
				break;
			}
		}
		return browser;
	}
	
	public String getUserAgent(){
		return userAgent;
	}

	public String getBrowser() {
		return browser;
	}

	public String getVersion() {
		return version;
	}

	private boolean isIE() {
		return "msie".equals(browser);
	}

	private boolean isOpera() {
		return "opera".equals(browser);
	}

	private boolean isWebkit() {
		return "webkit".equals(browser);
	}

	private boolean isFireFox() {
		return "mozilla".equals(browser);
	}

	/**
	 * Compares versions numerically, segment by segment, treating missing segments as 0. For
	 * example, "6.0" against "7.0" is less, while "7" against "7.0" is equal, so the result is
	 * false. A segment that is not a plain integer makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private boolean versionLessThan(String targetVersion) {
		String[] versionSegments = version.split("\\.");
		String[] targetVersionSegments = targetVersion.split("\\.");
		int max = Math.max(targetVersionSegments.length, versionSegments.length);
		for (int i = 0; i < max; i++) {
			int segment = versionSegments.length > i ? Integer.parseInt(versionSegments[i]) : 0;
			int targetSegment = targetVersionSegments.length > i ? Integer.parseInt(targetVersionSegments[i]) : 0;
			if (segment < targetSegment) {
				return true;
			}
			if (segment > targetSegment) {
				return false;
			}
		}
		return false;
	}

	private boolean versionLargerThan(String targetVersion) {
		String[] versionSegments = version.split("\\.");
		String[] targetVersionSegments = targetVersion.split("\\.");
		int max = Math.max(targetVersionSegments.length, versionSegments.length);
		for (int i = 0; i < max; i++) {
			int segment = versionSegments.length > i ? Integer.parseInt(versionSegments[i]) : 0;
			int targetSegment = targetVersionSegments.length > i ? Integer.parseInt(targetVersionSegments[i]) : 0;
			if (segment > targetSegment) {
				return true;
			}
			if (segment < targetSegment) {
				return false;
			}
		}
		return false;
	}

	/**
	 * 下载的时候，设置文件名的encoding类型
	 */
	public String getEncodedFileName4Download(String fileName) throws UnsupportedEncodingException {
		// IE gets a URL-encoded UTF-8 name, in which spaces become '+'. Other browsers get the
		// UTF-8 bytes re-read as ISO-8859-1 characters, one per byte, so writing the string as
		// ISO-8859-1 emits the original UTF-8 bytes.
		if (isIE()) {
			return URLEncoder.encode(fileName, "UTF-8");
		} else {
			return new String(fileName.getBytes("UTF-8"), "ISO8859-1");
		}
	}

	/**
	 * 支持透明的图片
	 */
	public boolean supportTransparentImage() {
		// True for any non-IE browser, and for IE 7.0 or later.
		return !isIE() || !versionLessThan("7.0");
	}

	/**
	 * 下载zip的时候，是否需要设置contentType
	 */
	public boolean shouldSetContentTypeOnZipDownload() {
		return !isIE();
	}

	/**
	 * 支持gzip压缩
	 */
	public boolean supportGzip(){
		return !isIE();
	}

	/**
	 * 如果是area标签，那么给href设置值
	 */
	public void setHrefOnArea(Tag areaTag) {
		// Firefox-family agents are left unchanged and IE 6.0 or later gets "###". Everything
		// else, including IE below 6 and unrecognised agents, gets "javascript:void(0)".
		if (!isFireFox()) {
			if (isIE() && !versionLessThan("6.0")) {
				areaTag.attr("href", "###");
			} else {
				areaTag.attr("href", "javascript:void(0)");
			}
		}
	}

	/**
	 * 是否需要在sheetContainer上面设置overflow为hidden
	 */
	public boolean shouldSetOverflowAsHiddenOnSheetContainer() {
		return !isFireFox();
	}

	/**
	 * 是否需要居中修饰
	 */
	public boolean shouldWrapCenter() {
		return isIE();
	}

	/**
	 * 是否需要对painter的宽度按照border的宽度修正
	 */
	public boolean shouldModifyWidth4PainterAccordingToBorderWidth() {
		return isIE();
	}

	/**
	 * 是否需要为表格做缺失右border做特殊处理
	 */
	public boolean shouldDoSomeStuff4MissingRightBorderOfTable() {
		return isWebkit();
	}

	/**
	 * 是否只处理尾部的隐藏行
	 */
	public boolean justDealWithTheHiddenRowsOfTail() {
		return isIE();
	}

	/**
	 * 是否需要考虑加粗td边框的问题
	 */
	public boolean shouldConsiderHeavyTD() {
		// True for any non-IE browser, and for IE below 6.0.
		return !isIE() || versionLessThan("6.0");
	}
	
	/**
	 * 支持使用 base64 解析图片数据
	 * 现在 IE 全部不行
	 */
	public boolean supportIMAGEBase64Decode() {
		return !isIE();
	}
}
