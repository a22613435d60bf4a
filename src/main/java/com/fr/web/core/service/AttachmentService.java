/*
 * Keeps uploaded or generated files in a process-wide DiskCacheMap and serves them over four
 * "attach_" ops. Upload stores the first file of a multipart request and writes its config.
 * Download streams the stored bytes with a content type chosen from the file extension. Image
 * writes a widget icon, the combined toolbar image or a cached attachment, as PNG or Base64.
 * Release removes an entry. Entries stay cached until released, and the static addAttachment,
 * getAttachment and removeAttachment methods share the same cache with other code.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.cache.DiskCacheMap;
import com.fr.base.core.UUID;
import com.fr.util.Base64;
import com.fr.web.Browser;
import com.fr.web.cluster.ClusterService;
import com.fr.web.core.Attachment;
import com.fr.web.core.WebUtils;
import com.fr.web.core.upload.SmartFile;
import com.fr.web.core.upload.SmartFiles;
import com.fr.web.core.upload.SmartUpload;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttachmentService extends NoSessionIDService {

    /**
     * Stays null until the first getInstance call creates the instance.
     */
    private static AttachmentService ATTACHMENT_SERVICE = null;


    /**
     * One static cache shared by every request and by the static helpers below, keyed by
     * attachment id.
     */
    private static Map attachmentMap = new DiskCacheMap();

    private static final String UPLOAD = "attach_upload";       //附件上传
    private static final String DOWNLOAD = "attach_download";   //附件下载
    private static final String IMAGE = "attach_image";         //附件展示图像
    private static final String RELEASE = "attach_release";     //释放附件

    private AttachmentService() {

    }

    public static AttachmentService getInstance() {
        if (ATTACHMENT_SERVICE == null) {
            ATTACHMENT_SERVICE = new AttachmentService();
        }
        return ATTACHMENT_SERVICE;
    }

    /*
     * 使用此服务的请求:
     * 附件上传、下载、展示等请求, 因为要交互, 所以每次服务都会走后台;
     */
    public boolean accept(String op) {
        // Any op with this prefix is accepted, but process acts only on the four exact names
        // above.
        return op.startsWith("attach_");
    }

    public void process(HttpServletRequest request,
                        HttpServletResponse response,
                        String op) throws Exception {

        if (UPLOAD.equals(op)) {
            dealWithUploadAttachment(request, response);

        } else if (DOWNLOAD.equals(op)) {
            dealWithDownloadAttachment(request, response);

        } else if (IMAGE.equals(op)) {
            dealWithImageAttachment(request, response);

        } else if (RELEASE.equals(op)) {
            dealWithReleaseAttachment(request);
        }
    }

    /**
     * Encodes the image as PNG in memory and stores it with type "image" and file name
     * "attach.png".
     */
    public static Attachment addAttachment(Image image) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BaseUtils.writeImage(image, "png", bos);

        return addAttachment("image", "attach.png", bos.toByteArray());
    }

    public static Attachment addAttachment(String type, String filename, byte[] bytes) {
        String r = UUID.randomUUID().toString();

        //如果是集群状态, 上传附件的时候需要加上servicename
        if (FRContext.getClusterConfigManager().isUseCluster()) {
            ClusterService selfService = FRContext.getClusterConfigManager().getSelfService();
            if (selfService != null && selfService.getServiceName() != null) {
                r = new StringBuffer().append(selfService.getServiceName()).append("_").append(r).toString();
            }
        }

        //生成附件对象
        Attachment attachment = new Attachment(r, type, filename, bytes);

        //缓存附件对象
        attachmentMap.put(r, attachment);

        return attachment;
    }

    public static Attachment getAttachment(String id) {
        // Returns null when no entry is stored under the id.
        return (Attachment) attachmentMap.get(id);
    }

    public static void removeAttachment(String id) {
        attachmentMap.remove(id);
    }

    private static void dealWithUploadAttachment(HttpServletRequest request,
                                                 HttpServletResponse response) throws Exception {

        ServletContext servletContext = request.getSession().getServletContext();

        SmartUpload upload = new SmartUpload();
        // initialize must run before upload, and upload before getFiles.
        upload.initialize(servletContext, request, response);
        upload.upload();

        SmartFiles sfiles = upload.getFiles();
        // An upload with no files ends with an empty response.
        if (sfiles.getSize() == 0) { //没有文件
            return;
        }
        // Only the first uploaded file is stored; any further files are ignored.
        SmartFile sf = sfiles.getFile(0);

        //生成attachment, 并将此attachment缓存起来
        Attachment attachment = addAttachment(sf.getContentType().indexOf("image") >= 0 ? "image" : "other",
                sf.getFileName(), sf.getBytes());

        //向客户端写入此附件的配置信息, 使前台js根据此配置转化成真正的附件html
        PrintWriter pw = WebUtils.createPrintWriter(response);
        pw.print(attachment.toConfig());
        pw.flush();
        pw.close();
    }

    private static void dealWithDownloadAttachment(HttpServletRequest request,
                                                   HttpServletResponse response) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(request, "id");
        // A missing id, or an id with no cached entry, ends the request with an empty body.
        if (id == null) {
            return;
        }

        //从缓存中取出此附件
        Attachment attachment = getAttachment(id);
        if (attachment == null) {
            return;
        }

        byte[] bytes = attachment.getBytes();


        response.setHeader("Pragma", "No-cache");

        response.setHeader("Cache-Control", "max-age=180");

        String fn = attachment.getFilename();

        // The file name is encoded according to the browser detected from the request.
        response.setHeader("Content-disposition","attachment; filename=" + Browser.resolve(request).getEncodedFileName4Download(fn));

        // Extensions are compared in lower case, so "Report.PDF" gets application/pdf and the
        // header extension=pdf. Unlisted extensions get application/x-msdownload and no extension
        // header.
        String lower_case = fn.toLowerCase();
        if (lower_case.endsWith(".pdf")) {
            response.setContentType("application/pdf");
            response.setHeader("extension", "pdf");
        } else if (lower_case.endsWith(".xls")) {
            response.setContentType("application/x-excel");
            response.setHeader("extension", "xls");
        } else if (lower_case.endsWith(".doc")) {
            response.setContentType("application/msword");
            response.setHeader("extension", "doc");
        } else if (lower_case.endsWith(".svg")) {
            response.setContentType("image/svg+xml");
            response.setHeader("extension", "svg");
        } else if (lower_case.endsWith(".csv")) {
            response.setContentType("application/octet-stream");
            response.setHeader("extension", "csv");
        } else if (lower_case.endsWith(".txt")) {
            response.setContentType("application/octet-stream");
            response.setHeader("extension", "txt");
        } else {
            response.setContentType("application/x-msdownload");
        }


        OutputStream outputStream = response.getOutputStream();
        outputStream.write(bytes);
        outputStream.flush();
        outputStream.close();

    }

    private static void dealWithImageAttachment(HttpServletRequest request,
                                                HttpServletResponse response) throws Exception {

        //1 day
        response.setHeader("Cache-Control", "max-age=86400");

        // 86400000 ms is one day, matching the max-age above.
        response.setDateHeader("Expires", System.currentTimeMillis() + 86400000);

        String id = WebUtils.getHTTPRequestParameter(request, "id");
        if (id == null) {
            return;
        }

        byte[] imageData = null;

        //查看是否是widget图片
        if (id.startsWith("icon_name_")) {
            imageData = FRContext.getWidgetManager().getIconManager().getIconImage4Web(WebUtils.createServletURL(request), id);

        } else if (id.equals("toolbar-image.png")) {//所有的图片都放在toolbar里了
            imageData = FRContext.getWidgetManager().getIconManager().getAllInOneImageBytes(WebUtils.createServletURL(request));

        } else {
            //图片作为一种附件, 是存储在缓存中
            Attachment attachment = getAttachment(id);
            if (attachment != null) {
                imageData = attachment.getBytes();
            }
        }

        // An unknown id gives a zero-length body instead of an error.
        if (imageData == null) {
            imageData = new byte[0];
        }


        // With format=base64, the Base64 text is sent as ISO-8859-1 bytes and no content type is
        // set in that branch.
        if ("base64".equals(WebUtils.getHTTPRequestParameter(request, "format"))) {
            //encoded
            imageData = Base64.encode(imageData).getBytes("ISO-8859-1");

        } else {
            //image/jpeg image/png应该都可以的
            response.setContentType("image/png");
        }

        OutputStream outputStream = response.getOutputStream();

        try {
            outputStream.write(imageData);
        } catch (Exception e) {
            // 从业务逻辑上认定, 应该忽略此处的IO异常
        }

        // The write and the close are guarded separately, so the stream is still flushed and
        // closed after a failed write.
        try {
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            // 从业务逻辑上认定, 应该忽略此处的IO异常
        }
    }

    private static void dealWithReleaseAttachment(HttpServletRequest request) throws Exception {

        //获取图片id
        String id = WebUtils.getHTTPRequestParameter(request, "id");
        if (id == null) {
            return;
        }

        //从附件map中移除此缓存
        removeAttachment(id);
    }

    /**
     * 空图片
     */
    private static class NullImage extends Image {

        private NullImage() {

        }

        /**
         * Both are filled once on first use and reused afterwards; the synchronized getters keep
         * them from being built twice at the same time.
         */
        private static NullImage nullImage = null;
        private static byte[] nullBytes = null;

        public static synchronized NullImage getNullImageInstance() {
            if (nullImage == null) {
                nullImage = new NullImage();
            }

            return nullImage;
        }

        /**
         * The PNG bytes are produced once; an IOException from flush or close is logged and the
         * bytes written so far are kept.
         */
        public static synchronized byte[] getNullImageBytes() {
            if (nullBytes == null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                BaseUtils.writeImage(getNullImageInstance(), "png", bos);
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
                nullBytes = bos.toByteArray();
            }

            return nullBytes;
        }

        public void flush() {

        }

        public Graphics getGraphics() {
            return null;
        }

        /**
         * Reports a size of zero by zero; getWidth below does the same.
         */
        public int getHeight(ImageObserver observer) {
            return 0;
        }

        public Object getProperty(String name, ImageObserver observer) {
            return null;
        }

        public ImageProducer getSource() {
            return null;
        }

        public int getWidth(ImageObserver observer) {
            return 0;
        }
    }
}
