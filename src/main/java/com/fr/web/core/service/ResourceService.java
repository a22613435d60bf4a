/*
 * Serves static resources for the "resource" op from a single shared instance. process sets
 * one-day cache headers, chooses the content type from the file suffix, and refuses any path that
 * has a ".." segment. Text types (scripts, styles, XML and anything unknown) are rendered through
 * the template engine with the request's template map. Images and the other binary types are
 * streamed as raw bytes. Errors are logged with the resource name and are not rethrown.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.util.TemplateUtils;
import com.fr.util.Utils;
import com.fr.web.core.WebUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理加载图片，js，css等等...
 * 资源service.
 */
public class ResourceService extends NoSessionIDOPService {
    // 加载资源采用的编码方式.
    public static final String RESOURCE_ENCODER = "GBK";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ResourceService resourceService = null;

    /**
     * 构造函数
     */
    private ResourceService() {
    }

    /**
     * @return the unique instance of ResourceService class
     */
    public static ResourceService getInstance() {
        if (resourceService == null) {
            resourceService = new ResourceService();
        }
        return resourceService;
    }

    /**
     * 是否接受该OP, 若接受，即可调用process方法
     *
     * @param op 操作符
     * @return boolean 接受该OP则返回true, 否则则返回false
     */
    public boolean accept(String op) {
        // Throws a NullPointerException if op is null, because equals is called on it.
        return op.equals("resource");
    }

    /**
     * 处理加载图片，js，css等等...
     * resource
     *
     * @param req  请求
     * @param resp 响应
     * @throws Exception io
     */
    public void process(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        String resource = WebUtils.getHTTPRequestParameter(req, "resource");
        resp.setHeader("Cache-Control", "max-age=86400");
        // 1000 * 60 * 60 * 24 ms is one day, which matches max-age=86400 seconds.
        resp.setDateHeader("Expires", System.currentTimeMillis() + 1000 * 60 * 60 * 24);
        // 处理不同的资源文件.自动判断类型.
        String resType = setResourceContentType(resource, resp);
        try {
            // A path such as "img/../x.png" or "a\..\b.js" is refused, while "a..b.js" passes
            // because only a whole segment equal to ".." counts.
            if (hasParentSegment(resource)) {
                return;
            }
            // The marker strings come straight from setResourceContentType's literals, which is
            // why an identity comparison matches them.
            if (resType == "text") {
                // 文本文件
                TemplateUtils.dealWithTemplate(resource, resp, WebUtils.createTemplateMap(req));
            } else {
                // 二进制文件的路径加上前缀分隔符.
                if (!resource.startsWith("/") && !resource.startsWith("\\")) {
                    // Relative binary paths get a leading separator so that the resource is read
                    // from the root; for example, "img/a.png" becomes "/img/a.png" on a platform
                    // whose separator is "/".
                    resource = File.separator + resource;
                }
                InputStream is = null;
                if (is == null) {
                    is = BaseUtils.readResource(resource);
                }

                // If the resource is not found, nothing is written, and the response carries only
                // the headers already set.
                if (is != null) {
                    OutputStream os = resp.getOutputStream();
                    try {
                        Utils.copyBinaryTo(is, os);
                        os.flush();
                        os.close();
                    } catch (Exception ex) {
                    }
                    is.close();
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, resource, e);
        }

    }

    /**
     * Normalises backslashes to slashes before splitting, and trims each segment, so that " .. "
     * is also caught.
     */
    private static boolean hasParentSegment(String path) {
        String[] segments = path.replace('\\', '/').split("/");
        for (int i = 0; i < segments.length; i++) {
            if ("..".equals(segments[i].trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the suffix without regard to case, so ".PNG" and ".png" are handled alike. Returns
     * "image", "text" or "other". Any unlisted suffix falls through to text/html and is therefore
     * rendered as a template. Text types carry the server charset from the config manager.
     */
    public static String setResourceContentType(String resource, HttpServletResponse resp) {
        String resType = "";
        String lowerRes = resource.toLowerCase();

        String encode = FRContext.getConfigManager().getServerCharset();
        if (lowerRes.endsWith(".png")) {
            resp.setContentType("image/png");
            resType = "image";
        } else if (lowerRes.endsWith(".gif")) {
            resp.setContentType("image/gif");
            resType = "image";
        } else if (lowerRes.endsWith(".jpg")) {
            resp.setContentType("image/jpeg");
            resType = "image";
        } else if (lowerRes.endsWith(".js")) {
            resp.setContentType("text/javascript;charset=" + encode);
            resType = "text";
        } else if (lowerRes.endsWith(".css")) {
            resp.setContentType("text/css;charset=" + encode);
            resType = "text";
        } else if (lowerRes.endsWith(".xml")) {
            resp.setContentType("text/xml;charset=" + encode);
            resType = "text";
        } else if (lowerRes.endsWith(".swf")) {
            resp.setContentType("application/x-shockwave-flash");
            resType = "other";
        } else if (lowerRes.endsWith(".jnlp")) {
            resp.setContentType("application/x-java-jnlp-file");
            resType = "other";
        } else if (lowerRes.endsWith(".xls")) {
            resp.setContentType("application/vnd.ms-excel");
            resType = "other";
        } else if (lowerRes.endsWith(".exe")) {
            resp.setContentType("application/x-msdownload");
            // The ".exe" type also forces a download with a fixed attachment file name.
            resp.setHeader("extension", "exe");
            resp.setHeader("Content-disposition", "attachment; filename=AcrobatReader.exe");
            resType = "other";
        } else {
            resp.setContentType("text/html;charset=" + encode);
            resType = "text";
        }

        return resType;
    }
}
