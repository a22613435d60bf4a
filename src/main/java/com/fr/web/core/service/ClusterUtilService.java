/*
 * Serves cluster diagnostics and forwards requests between cluster nodes over HTTP. CheckCluster
 * decides from request parameters which node should handle a request and, when that is another
 * known node, replays the request there through doRedirect and createMethod and copies the reply
 * back. The three ops accepted here build test pages: cluster_test posts test_cluster to every
 * other node, cluster_test_all posts cluster_test to each of them, and test_cluster just answers
 * OK. All state lives in FRContext's cluster configuration, so the methods share nothing but that.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.util.Utils;
import com.fr.web.cluster.ClusterService;
import com.fr.web.core.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

public class ClusterUtilService extends  NoSessionIDService{
    /**
     * Created eagerly with the private constructor, so getInstance always returns this one object.
     */
    private static ClusterUtilService CLUSTERUTIL_SERVICE = new ClusterUtilService();

    private ClusterUtilService() {
    }

    public static ClusterUtilService getInstance() {
        return CLUSTERUTIL_SERVICE;
    }

    /**
     * 检测op是否需要发送到此servet来处理
     *
     * @param op 操作类型
     * @return true：接受
     */
    public boolean accept(String op) {
         //cluster_test - 测试集群中的所有机器并显示结果
        //cluster_test_all - 测试集群中的所有机器并显示Request和Result。
        //test_cluster - 操作cluster_test和cluster_test_all时，被集群中的其他机器访问的操作，返回OK.
        return "cluster_test_all".equals(op) || "cluster_test".equals(op) || "test_cluster".equals(op);
    }

    /**
     * 处理op请求
     *
     * @param op 操作类型
     * @throws Exception when failed to process the op
     */
    public void process(HttpServletRequest req, HttpServletResponse resp, String op) throws Exception {
        // Ops other than these three fall through and write nothing to the response.
        if("cluster_test_all".equals(op)){
            ClusterTestAll(req, resp);
        }else if("cluster_test".equals(op)){
            clusterTest(req, resp);
        }else if("test_cluster".equals(op)){
            reClusterTest(req, resp);
        }
    }



    /**
     * Posts the request to target and streams its reply back as this response; a non-200 status is
     * only logged, and the headers and body of that reply are still copied.
     */
    private static void doRedirect(HttpServletRequest req, HttpServletResponse resp, ClusterService target, ClusterService from) throws IOException {
        PostMethod post =  createMethod(req, target, from);
        HttpClient httpClient = new HttpClient();
        int status = httpClient.executeMethod(post);

        if (status != HttpStatus.SC_OK) {
        	FRContext.getLogger().log(Level.WARNING, new StringBuffer().append("Cluster Redirect Method failed: ").append(post.getStatusLine()).toString());
        }
        try{
            Header[] responseHeader =  post.getResponseHeaders();

            // transfer-encoding and content-length describe the remote framing, and the body is
            // rewritten here through this container's output stream, so copying them could
            // contradict the framing this container produces.
            for(int i=0; i < responseHeader.length; i++){
                if(!responseHeader[i].getName().equalsIgnoreCase("transfer-encoding") && !responseHeader[i].getName().equalsIgnoreCase("content-length"))
                    resp.setHeader(responseHeader[i].getName(), responseHeader[i].getValue());
            }

            InputStream is =  post.getResponseBodyAsStream();

            if(is != null){
                Utils.copyBinaryTo(is, resp.getOutputStream());
            }
        }finally {
            // Runs even if copying fails, so the pooled HttpClient connection is returned in every
            // case after executeMethod succeeds.
            post.releaseConnection();
        }
    }

    private static PostMethod createMethod(HttpServletRequest req, ClusterService target, ClusterService from) {
        PostMethod post = new PostMethod(new StringBuffer().append("http://").append(target.getIp()).append(":")
				.append(target.getPort()).append("/").append(target.getWebAppName()).append("/")
				.append(FRContext.getConfigManager().getServletMapping()).toString());


        Enumeration enu = req.getParameterNames();
        while(enu.hasMoreElements()){
            String key = (String)enu.nextElement();
            NameValuePair pair = new NameValuePair();
            pair.setName(key);
            // getParameter returns only the first value, so a parameter sent several times arrives
            // at the target with one value.
            pair.setValue( req.getParameter(key));
            post.addParameter(pair);
        }
        post.addParameter("gzip", "false");
        // The receiving node sees redirect_from and CheckCluster there returns false at once, so a
        // request is forwarded at most one hop.
        post.addParameter("redirect_from", null == from? "unknown": from.getServiceName() + "");


        enu = req.getHeaderNames();
        while(enu.hasMoreElements()){
            String key = (String)enu.nextElement();
            // Host would name this server instead of the target and the body length changes with
            // the added parameters, so these headers are left for HttpClient to set.
            if(!key.equalsIgnoreCase("Host") && !key.equalsIgnoreCase("refer") && !key.equalsIgnoreCase("content-length")){
                post.setRequestHeader(key,  req.getHeader(key));
            }
        }

        return post;
    }


    /**
     * Returns true only when the request was forwarded and the response already written; false
     * means the caller should handle it locally.
     */
    public static boolean CheckCluster(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if(FRContext.getClusterConfigManager().isUseCluster() && VT4FR.SERVER_CLUSTER.support()){

            FRContext.getClusterConfigManager().initClusterServiceConfig(req);
            // A request that was already forwarded is always handled here, which keeps two nodes
            // from passing it back and forth.
            if(WebUtils.getHTTPRequestParameter(req, "redirect_from") != null){
                //如果是redirect过的请求，则不需要再进行判断
                return false;
            }

            //直接使用$servername
            String dest_servername = WebUtils.getHTTPRequestParameter(req, "cluster_redirect");
            // An explicit cluster_redirect server name takes precedence over sessionID and id.
            if(dest_servername != null){
                //有cluster_redirect的情况下，说明只能去指定服务器执行
            }else{
                String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
                String op = WebUtils.getHTTPRequestParameter(req, "op");
                if(null != sessionID ){
                    //先判断sessionID并分析是否不属于自己处理
                    String[] ID = sessionID.split("_");
                    if(ID.length > 0){
                        dest_servername = ID[0];
                    }
                }else if(null !=op && op.startsWith("attach")){
                    //如果是attach,则尝试去id中去判断
                    String id = WebUtils.getHTTPRequestParameter(req, "id");
                    if(id != null){
                        String[] ID = id.split("_");
                        if(ID.length > 0){
                            dest_servername = ID[0];
                        }
                    }
                }else{
                    //否则就直接处理
                }
            }

            if(null != dest_servername){
                ClusterService self = FRContext.getClusterConfigManager().getSelfService();
                if(null != self && self.getServiceName().equals(dest_servername)){
                    //如果查找到自己，则直接处理
                    return false;
                }

                //否则根据servername去服务器列表中找到服务器，并转发请求
                ClusterService target =  FRContext.getClusterConfigManager().getService(dest_servername);
                // An unknown server name is not an error: control falls to the final return false
                // and the request is processed locally.
                if(target != null){
                    doRedirect(req, resp, target, self);
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Writes an HTML page listing this node and every other configured node, each followed by that
     * node's reply to test_cluster in green, or the IOException message in red.
     */
    private static void clusterTest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        PrintWriter pw = resp.getWriter();
        pw.print("<html>");
        if(FRContext.getClusterConfigManager().isUseCluster()){
            pw.print("Cluster is start!<br/>");
            ClusterService self = FRContext.getClusterConfigManager().getSelfService();
            if(self != null){
                pw.print("SELF:<br/>");
                pw.print(new StringBuffer().append("ServiceName:").append(self.getServiceName()).append("<br/>").toString());
                pw.print(new StringBuffer().append("IP:").append(self.getIp()).append("<br/>").toString());
                pw.print(new StringBuffer().append("PORT:").append(self.getPort()).append("<br/>").toString());
                pw.print(new StringBuffer().append("WebAppName:").append(self.getWebAppName()).append("<br/>").toString());
                pw.print("<br/>");
            }else{
                pw.print(new StringBuffer().append("Can not find Own Service Info. <br/>LocalIP:")
                        .append(FRContext.getClusterConfigManager().getLocalIp())
						.append("<br/>LocalPort:").append(FRContext.getClusterConfigManager().getLocalPort()).append("<br/>").toString());
            }

            pw.print("Other Server List:<br/>");
            List list = FRContext.getClusterConfigManager().getOtherServices();
            for(int i=0; i < list.size(); i++){
                ClusterService service = (ClusterService)list.get(i);
                pw.print(new StringBuffer().append("NO").append(i+1).append(": ").toString());
                pw.print(new StringBuffer().append("ServiceName:").append(service.getServiceName()).append(" = ").append(service.getIp())
						.append(":").append(service.getPort()).append("/").append(service.getWebAppName()).append(" - ").toString());
                try{
                    // Returns "OK" from a healthy node via reClusterTest, or the numeric status as
                    // text when the reply is not 200.
                    String t = testOtherClusterService(service, "test_cluster");
                    pw.print(new StringBuffer().append("<font color='green'>").append(t).append("</font><br/>").toString());
                }catch(IOException e){
                    pw.print(new StringBuffer().append("<font color='red'>").append(e.getMessage()).append("</font><br/>").toString());
                }
                pw.print("<br/><br/>");
            }
        }else{
            pw.print("Cluster is close!<br/>");
        }

        pw.print("</html>");
    }

    /**
     * Like clusterTest, but asks each other node for cluster_test, so that node's whole status
     * page, including its own probes of the rest of the cluster, is embedded in this one.
     */
    private static void ClusterTestAll(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        PrintWriter pw = resp.getWriter();
        pw.print("<html>");
        if(FRContext.getClusterConfigManager().isUseCluster()){
            pw.print("Cluster is start<br/>");
            ClusterService self = FRContext.getClusterConfigManager().getSelfService();
            if(self != null){
                pw.print("SELF:<br/>");
                pw.print(new StringBuffer().append("ServiceName:").append(self.getServiceName()).append("<br/>").toString());
                pw.print(new StringBuffer().append("IP:").append(self.getIp()).append("<br/>").toString());
                pw.print(new StringBuffer().append("PORT:").append(self.getPort()).append("<br/>").toString());
                pw.print(new StringBuffer().append("WebAppName:").append(self.getWebAppName()).append("<br/>").toString());
                pw.print("<br/>");
            }else{
                pw.print("<font color='red'>");
                pw.print(new StringBuffer().append("Can not find Own Service Info. LocalIP:")
                        .append(FRContext.getClusterConfigManager().getLocalIp())
						.append("LocalPort:").append(FRContext.getClusterConfigManager().getLocalPort()).append("<br/>").toString());
                pw.print("</font><br/>");
            }

            pw.print("Other Server List:<br/>");
            List list = FRContext.getClusterConfigManager().getOtherServices();
            for(int i=0; i < list.size(); i++){
                ClusterService service = (ClusterService)list.get(i);
                pw.print(new StringBuffer().append("NO").append(i+1).append(": ").toString());
                pw.print(new StringBuffer().append("ServiceName:").append(service.getServiceName()).append(" = ").append(service.getIp())
						.append(":").append(service.getPort()).append("/").append(service.getWebAppName()).append("<br/>").toString());
                pw.print("------------------------------------------<br/>");
                String t = "cluster_test";
                pw.print(new StringBuffer().append("Test it(op = ").append(t).append(") - RE:<br/>").toString());
                try{
                    t = testOtherClusterService(service, t);
                    pw.print(new StringBuffer().append(t).append("<br/>").toString());
                }catch(IOException e){
                    pw.print(new StringBuffer().append(e.getMessage()).append("<br/>").toString());
                }
                pw.print("------------------------------------------<br/>");

                pw.print("<br/><br/><br/><br/>");
            }
        }else{
            pw.print("Cluster is close!<br/>");
        }

        pw.print("</html>");
    }

    /**
     * Posts a single op parameter to the node's servlet URL and returns the response body, or the
     * status code as a string such as "404" when it is not 200.
     */
    private static String testOtherClusterService(ClusterService service, String op) throws IOException {
        PostMethod post = new PostMethod(new StringBuffer().append("http://").append(service.getIp())
				.append(":").append(service.getPort()).append("/").append(service.getWebAppName()).append("/")
                .append(FRContext.getConfigManager().getServletMapping()).toString());

        post.addParameter("op", op);

        HttpClient httpClient = new HttpClient();
        int status = httpClient.executeMethod(post);

        if (status != HttpStatus.SC_OK) {
            return new StringBuffer().append("").append(status).toString();
        }else{
            try{
                return post.getResponseBodyAsString();
            }finally{
                post.releaseConnection();
            }
        }
    }


    /**
     * Answer to the test_cluster probe; the caller only checks that the body reads OK.
     */
    private static void reClusterTest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        PrintWriter pw = resp.getWriter();

        pw.print("OK");
    }

    /**
     * Returns the first site-local, non-loopback IPv4 address found across all network interfaces,
     * or null if there is none.
     */
    public static String getLocalIP() throws Exception {
        Enumeration networkiter = NetworkInterface
			.getNetworkInterfaces();
        String localAddress = null;
        LABEL_GET_IP:
        while (networkiter.hasMoreElements()) {
           Enumeration addressiter = ((NetworkInterface) networkiter
					.nextElement()).getInetAddresses();
           while (addressiter.hasMoreElements()) {
               InetAddress address = (InetAddress) addressiter
				   .nextElement();
               if (address.isSiteLocalAddress()
					   && !address.isLoopbackAddress()) {
                   // A colon marks an IPv6 textual address, so only IPv4 addresses are accepted.
                   if (address.getHostAddress().indexOf(":") == -1) {
						   localAddress = address.getHostAddress();
						   // The labeled break leaves both loops at once, so the first match in
						   // enumeration order wins.
						   break LABEL_GET_IP;
					   }
               	}
            }
        }
       return localAddress;
    }
}
