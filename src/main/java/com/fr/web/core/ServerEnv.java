/*
 * Serves resources, report templates and result workbooks from the web application's WEB-INF
 * folder through the servlet context, on top of a LocalEnv rooted at the WEB-INF path. Each read
 * joins a fixed subfolder (resources, reportlets or resultlets) with the caller's relative path
 * and opens it as a servlet resource stream. Template and result reads follow the same steps:
 * return null for a null name, log the start, parse with a TemplateImporter, and log the elapsed
 * milliseconds in a finally block.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.dav.LocalEnv;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.io.TemplateImporter;
import com.fr.web.ReportletException;

import java.io.InputStream;

import javax.servlet.ServletContext;

public class ServerEnv extends LocalEnv{

    /**
     * Set once in the constructor and used by every read method.
     */
    private ServletContext servletContext = null;

    public ServerEnv(ServletContext servletContext) {
        super(WebUtils.getWebINFPath(servletContext));
        this.servletContext = servletContext;
    }

    public InputStream readResource(String filepath) {
        // Returns the container's stream, or null when nothing exists at /WEB-INF/resources plus
        // the given path. The stream is left open for the caller.
        return servletContext.getResourceAsStream(
                BaseCoreUtils.pathJoin(
                    new String[]{
                        "/", 
                        "WEB-INF", 
                        "resources",
                        filepath
                    }
                ));
    }

    /**
     * 模板是否存在。
     * @param templateName 模版路径
     * @return 模版存在时返回true
     */
    public boolean isTemplateExist(String templateName) throws Exception{
        // A null name counts as absent and is never joined into a path.
        if (templateName == null) {
            return false;
        }

        // Existence is judged by whether a stream opens for the path; that stream is closed
        // here.
        InputStream is = servletContext.getResourceAsStream(
            BaseCoreUtils.pathJoin(
                new String[]{
                    "/", 
                    "WEB-INF", 
                    "reportlets",
                    templateName
                }
            ));
        if (is == null) {
            return false;
        }
        is.close();
        return true;
    }

    /**
     * 读取模版
     *
     * @param filepath 模版路径
     *
     * @return 返回模版
     *
     */
    public TemplateWorkBook readTemplate(String filepath) throws Exception, ReportletException{
        if (filepath == null) {
            return null;
        }

        FRContext.getLogger().info(Inter.getLocText("INFO-Start_Reading_XML"));

        long startTime = System.currentTimeMillis();

        TemplateWorkBook book;
        InputStream is = servletContext.getResourceAsStream(
            BaseCoreUtils.pathJoin(
                new String[]{
                    "/", 
                    "WEB-INF", 
                    "reportlets", 
                    filepath
                }
            ));

        try {
            // A ReportletException from parsing is rethrown as a new one that carries only the
            // message. Other exceptions propagate unchanged.
            book = new TemplateImporter().generateTemplate(is);
        } catch (ReportletException re){
            //解析模板信息异常信息。
            throw new ReportletException(re.getMessage());
        } finally {
            long endTime = System.currentTimeMillis();

            // Runs in finally, so the end log line and the elapsed time appear whether parsing
            // succeeds or fails.
            FRContext.getLogger().info(Inter.getLocText("INFO-End_Reading_XML")+"\t"+Inter.getLocText("INFO-Time_Taken")+(endTime-startTime)+Inter.getLocText("Milliseconds"));
        }


        return book;

    }

    public ServletContext getServletContext() {
        return servletContext;
    }





    /**
     * Follows the same steps as readTemplate, but reads from the resultlets folder and builds a
     * ResultWorkBook.
     */
    public ResultWorkBook readResult(String resultName) throws Exception, ReportletException{
        if (resultName == null) {
            return null;
        }

        FRContext.getLogger().info(Inter.getLocText("INFO-Start_Reading_XML"));

        long startTime = System.currentTimeMillis();

        ResultWorkBook book = null;
        InputStream is = servletContext.getResourceAsStream(
            BaseCoreUtils.pathJoin(
                new String[]{
                    "/", 
                    "WEB-INF",
                    "resultlets", 
                    resultName
                }
            ));

        try {
            book = new TemplateImporter().generateResult(is);
        } catch (ReportletException re){
            //解析模板信息异常信息。
            throw new ReportletException(re.getMessage());
        } finally {
            long endTime = System.currentTimeMillis();

            FRContext.getLogger().info(Inter.getLocText("INFO-End_Reading_XML")+"\t"+Inter.getLocText("INFO-Time_Taken")+(endTime-startTime)+Inter.getLocText("Milliseconds"));
        }


        return book;

    }
    
}
