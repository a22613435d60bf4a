/*
 * Holds a schedule task's output settings: base file name, description, folder entry, file
 * repository, formats and email notification. It moves these settings between the database, JSON,
 * XML and exported files. OBJECT_MAPPER maps the fields to fr_schedule_output, storing the format
 * as an integer and the notification by its id. exportReportFiles writes one uniquely named file
 * for each enabled format and, when a folder entry is set, registers each file as a FileEntry.
 * setEmailNotification can delete the replaced notification's database row, and both analyzeJSON
 * and clone pass through it.
 */
package com.fr.schedule.output;

import com.fr.base.ReflectionUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.ResultWorkBook;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.WordExporter;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.IdFieldMapper;
import com.fr.schedule.dao.ObjectMapper;
import com.fr.schedule.dao.ValueFieldMapper;
import com.fr.schedule.util.ScheduleConstants;
import com.fr.web.platform.entry.FileEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduledOutput implements XMLable{
    
    
    // XML 标签名
    public static final String  XML_TAG     = "ScheduleOutput";
    // 数据库表名
    public static final String  TABLE_NAME  = "fr_schedule_output";
    
    
    ////////////////////////////////////////////////
    //文件输出
    ////////////////////////////////////////////////

    // 主键ID
    private long                id          = -1L;
    // 基文件名
    private String              baseFileName;
    // 描述
    private String              description;
    // 文件夹入口id
    private long                folderEntryId = -1L;
    // 文件仓
    private FileRepository      fileRepository = new FileRepository();
    // 输出文件格式
    private OutputFileFormat    outputFileFormat;
    // 邮件通知
    private EmailNotification   emailNotification;

    /**
     * 映射
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(TABLE_NAME, new FieldMapper[] {
            // 主键
            new FieldMapper("id", Types.INTEGER, "id"),
            // 命名
            new FieldMapper("baseFileName", Types.VARCHAR, "base_name"),
            // 描述
            new FieldMapper("description", Types.VARCHAR, "description"),
            // 文件夹入口id
            new FieldMapper("folderEntryId", Types.INTEGER, "folderEntryId"),
            // 文件格式
            new ValueFieldMapper("outputFileFormat", Types.INTEGER, "format") {

                // Turns the stored integer column into an OutputFileFormat; a null column yields a
                // default-constructed format instead of null.
                public Object value2Field(Object obj) {

                    if (obj == null) {
                        return new OutputFileFormat();
                    }
                    OutputFileFormat o = new OutputFileFormat();
                    o.setFormat(((Number) obj).intValue());
                    return o;
                }

                // Turns the format object back into the integer for the format column; a null
                // format stores the code of a default-constructed format.
                public Object field2Value(Object obj) {

                    if (obj == null) {
                        return new Integer(new OutputFileFormat().getFormat());
                    }
                    // The value is read by reflection from the private field named format, so
                    // renaming that field in OutputFileFormat breaks saving.
                    return ReflectionUtils.getPrivateFieldValue(obj, "format");
                }
            }, 
            new IdFieldMapper(EmailNotification.class, "emailNotification",
                    Types.BIGINT, "emailId")
            });
    
    /**
     * Leaves id and folderEntryId at -1, the repository as a new FileRepository, and the format
     * and notification null.
     */
    public ScheduledOutput() {
    }
    
    
    /**
     * Fields are assigned directly, so no stored notification is deleted here; id and
     * folderEntryId keep -1.
     */
    public ScheduledOutput(String baseFileName, String desc, FileRepository fileRepository,
            OutputFileFormat outputFileFormat, EmailNotification emailNotification) {
        
        this.baseFileName = baseFileName;
        this.description = desc;
        this.fileRepository = fileRepository;
        this.outputFileFormat = outputFileFormat;
        this.emailNotification = emailNotification;
    }
    
    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
    
    public JSONObject createJSONConfig() throws JSONException {

        JSONObject jo = new JSONObject();
        //主键
        jo.put("id", getId());
        //基文件名
        jo.put("baseFileName", getBaseFileName());
        //文件描述
        jo.put("description", getDescription());
        //文件夹入口id
        if(getFolderEntryId() > -1L){
            // The folder id is only written when it is above -1, as a string with a leading "0",
            // e.g. 12 becomes "012"; analyzeJSON reads this key with getLong.
            jo.put("folderEntryId", "0"+getFolderEntryId());
        }
        //输出文件格式
        if(getOutputFileFormat() != null){
            // Format and notification are nested objects and are left out when null.
            jo.put("outputFileFormat", getOutputFileFormat().createJSONConfig());
        }
        //邮件通知
        if(getEmailNotification() != null){
            jo.put("emailNotification", getEmailNotification().createJSONConfig());
        }
        
        return jo;
    }
    
    
    // 分析json
    public static ScheduledOutput analyzeJSON(JSONObject jo){
        
        try {
            // An empty object gives a fresh output with default values and no database lookup.
            if(jo.length() == 0){
                return new ScheduledOutput();
            }
            
            ScheduledOutput output = null;
            
            // With an id the stored output is loaded and then overwritten by the JSON values;
            // without one a new output is built.
            if(jo.has("id")){
                output = (ScheduledOutput)ScheduleContext.getJdbcDaoManager().load(ScheduledOutput.class, jo.getLong("id"));
            }else{
                output = new ScheduledOutput();
            }

            /**
             * 基本属性
             */
            String baseFileName = jo.getString("baseFileName");
            // Any JSONException from these reads is printed, and the method returns null.
            String description = jo.getString("description");
            long folderEntryId = -1L;
            // When the key is absent the id stays -1, which also clears the folder link of a
            // loaded output.
            if(jo.has("folderEntryId")){
                folderEntryId = jo.getLong("folderEntryId");
            }
            OutputFileFormat outputFileFormat = OutputFileFormat.analyzeJSON(jo.getJSONObject("outputFileFormat"));
            /**
             * 邮件通知
             */
            EmailNotification emailNotification = null;
            // A missing key passes null to setEmailNotification below, which can delete a loaded
            // output's stored notification.
            if(jo.has("emailNotification")){
                emailNotification = EmailNotification.analyzeJSON(jo.getJSONObject("emailNotification"));
            }
            
            /**
             * 导入属性
             */
            output.setBaseFileName(baseFileName);
            output.setDescription(description);
            output.setFolderEntryId(folderEntryId);
            output.setOutputFileFormat(outputFileFormat);
            output.setEmailNotification(emailNotification);
            
            return output;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return null;
    }


    /**
     * 
     * @param resultBook
     * @param nameSpfix
     * @param targetDirectory
     * @throws Exception
     */
    public File[] exportReportFiles(ResultWorkBook resultBook, String nameSpfix, File targetDirectory) throws Exception {

        // With no format nothing is written and an empty array is returned.
        if (outputFileFormat == null) {
            return new File[0];
        }
        List files = new ArrayList();
        // Formats are exported in the fixed order cpt, xls, pdf, doc, and the returned array
        // follows that order.
        if (outputFileFormat.isConvertToCpt()) {
            // The name gets a timestamp and a random number, so repeated runs in one folder do not
            // overwrite each other.
            File file = generateUnExsitFile(targetDirectory, nameSpfix, ".cpt");
            OutputStream output = new FileOutputStream(file);
            new TemplateExporter().export(output, resultBook);
            output.flush();
            output.close();
            files.add(file);
            
            // A set folder entry registers the file under it. The entry is named baseFileName plus
            // the extension, not the unique file name, and points at the absolute path.
            if(this.folderEntryId > -1L){
                FileEntry fe = new FileEntry(baseFileName + ".cpt",this.description, file.getAbsolutePath());
                fe.setParentId(this.folderEntryId);
                ScheduleContext.getJdbcDaoManager().saveOrUpdate(fe);
            }
        }
        if (outputFileFormat.isConvertToExcel()) {
            File file = generateUnExsitFile(targetDirectory, nameSpfix, ".xls");
            OutputStream output = new FileOutputStream(file);
            new ExcelExporter(null).export(output, resultBook);
            output.flush();
            output.close();
            files.add(file);
            
            if(this.folderEntryId > -1L){
                FileEntry fe = new FileEntry(baseFileName + ".xls", this.description, file.getAbsolutePath());
                fe.setParentId(this.folderEntryId);
                ScheduleContext.getJdbcDaoManager().saveOrUpdate(fe);
            }
        }
        if (outputFileFormat.isConvertToPdf()) {
            File file = generateUnExsitFile(targetDirectory, nameSpfix, ".pdf");
            OutputStream output = new FileOutputStream(file);
            new PDFExporter().export(output, resultBook);
            output.flush();
            output.close();
            files.add(file);
            
            if(this.folderEntryId > -1L){
                FileEntry fe = new FileEntry(baseFileName + ".pdf",this.description,  file.getAbsolutePath());
                fe.setParentId(this.folderEntryId);
                ScheduleContext.getJdbcDaoManager().saveOrUpdate(fe);
            }
        }
        if (outputFileFormat.isConvertToWord()) {
            File file = generateUnExsitFile(targetDirectory, nameSpfix, ".doc");
            OutputStream output = new FileOutputStream(file);
            new WordExporter().export(output, resultBook);
            output.flush();
            output.close();
            files.add(file);
            
            if(this.folderEntryId > -1L){
                FileEntry fe = new FileEntry(baseFileName + ".doc", this.description, file.getAbsolutePath());
                fe.setParentId(this.folderEntryId);
                ScheduleContext.getJdbcDaoManager().saveOrUpdate(fe);
            }
        }
        return (File[]) files.toArray(new File[files.size()]);

    }
    
    public void setBaseFileName(String baseFileName) {
        this.baseFileName = baseFileName;
    }

    public String getBaseFileName() {
        return baseFileName;
    }

    

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    

    public void setFolderEntryId(long folderEntryId) {
        this.folderEntryId = folderEntryId;
    }

    public long getFolderEntryId() {
        return folderEntryId;
    }

    
    public void setFileRepository(FileRepository fileRepository) {
        this.fileRepository = fileRepository;
    }

    public FileRepository getFileRepository() {
        return fileRepository;
    }

    public void setOutputFileFormat(OutputFileFormat outputFileFormat) {
        this.outputFileFormat = outputFileFormat;
    }

    public OutputFileFormat getOutputFileFormat() {
        return outputFileFormat;
    }

    public void setEmailNotification(EmailNotification emailNotification) {
        // Runs only when id is not 0, which includes the default -1. The old notification's row is
        // deleted when the new one is null or has another id, e.g. old id 5 with new id 7 deletes
        // row 5, while new id 5 deletes nothing.
        if(id != 0L){
            if(this.emailNotification != null){
                // 替换或移除旧的邮件通知时, 删除其数据库记录
                if(emailNotification == null || this.emailNotification.getId() != emailNotification.getId()){
                    ScheduleContext.getJdbcDaoManager().deleteById(EmailNotification.class, this.emailNotification.getId());
                }
            }
        }
        this.emailNotification = emailNotification;
    }

    public EmailNotification getEmailNotification() {
        return emailNotification;
    }
    
    /**
     * 以基文件名为基础生成一个当前文件放不存在的文件,为避免生成的文件名有冲突,再加时间信息,获取唯一文件名 
     * @param dirFile 保存的地址
     * @param basefile 基文件名
     * @param suffix  文件后缀
     * @return 唯一文件
     */
    private static File generateUnExsitFile(File dirFile, String basefile, String suffix) {
        
        // The parts are joined by underscores: base name, a timestamp from
        // DateUtils.getDate2AllIncludeSSS, a random number from 0 to 999, then the suffix, e.g.
        // "sales_<time>_417.pdf".
        String fileName = basefile + "_" 
                                    + DateUtils.getDate2AllIncludeSSS(new Date()) 
                                    + "_"  
                                    + ScheduleConstants.RANDOM.nextInt(1000) 
                                    + suffix ;
        File file = new File(dirFile, fileName);
        // On a clash a new timestamp and random number are drawn, and the loop repeats until the
        // name is free.
        while(file.exists()){
            fileName = basefile + "_" 
                                + DateUtils.getDate2AllIncludeSSS(new Date())
                                + "_"  
                                + ScheduleConstants.RANDOM.nextInt(1000) 
                                + suffix ;
            file = new File(dirFile, fileName);
        }
        
        return file;
    }

    public void readXML(XMLableReader reader) {

        // Attributes only set baseFileName and description; id and folderEntryId are not read from
        // XML.
        if(reader.isAttr()){
            String pro = null;
            if((pro = reader.getAttr("baseFileName")) != null){
                setBaseFileName(pro);
            }
            if((pro = reader.getAttr("description")) != null){
                setDescription(pro);
            }
        } else if(reader.isChildNode()){
            if("EmailNotification".equals(reader.getTagName())){
                // The notification is assigned directly, bypassing setEmailNotification and its
                // database delete.
                emailNotification = (EmailNotification)reader.readXMLObject(new EmailNotification());
            } else if("OutputFileFormat".equals(reader.getTagName())){
                outputFileFormat = (OutputFileFormat)reader.readXMLObject(new OutputFileFormat());
            } else if("FileRepository".equals(reader.getTagName())){
                fileRepository = (FileRepository)reader.readXMLObject(new FileRepository());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {

        // Only baseFileName and description are written as attributes, and nested objects are
        // written only when non-null, so id and folderEntryId are not kept in XML.
        writer.startTAG(XML_TAG).attr("baseFileName", baseFileName).attr("description", description);
        
        if(fileRepository != null){
            fileRepository.writeXML(writer);
        }
        
        if(outputFileFormat != null){
            outputFileFormat.writeXML(writer);
        }
        
        if(emailNotification != null){
            emailNotification.writeXML(writer);
        }
        
        writer.end();
    }
    
    public boolean equals(Object other){
    	if(!(other instanceof ScheduledOutput)){
    		return false;
    	}
    	ScheduledOutput another = (ScheduledOutput) other;
    	// Equality ignores id and folderEntryId and compares the name, the description and the
    	// three nested objects.
    	return (ComparatorUtils.equals( this.baseFileName, another.baseFileName )
                && ComparatorUtils.equals( this.description, another.description )
                && ComparatorUtils.equals(this.fileRepository, another.fileRepository)
                && ComparatorUtils.equals( this.outputFileFormat, another.outputFileFormat )
                && ComparatorUtils.equals( this.emailNotification, another.emailNotification ) );
    }
    
    public Object clone() throws CloneNotSupportedException{
    	// super.clone copies the fields, then each non-null nested object is replaced by its own
    	// clone.
    	ScheduledOutput scheduleOutPut = (ScheduledOutput) super.clone();
    	if(this.fileRepository != null){
    		scheduleOutPut.setFileRepository((FileRepository)this.fileRepository.clone());
    	}
    	
    	if(this.outputFileFormat != null){
    		scheduleOutPut.setOutputFileFormat((OutputFileFormat)this.outputFileFormat.clone());
    	}
    	
    	if(this.emailNotification != null){
    		// This goes through setEmailNotification, so if the cloned notification reports a
    		// different id, the original's record is deleted.
    		scheduleOutPut.setEmailNotification((EmailNotification)this.emailNotification.clone());
    	}
    	
    	return scheduleOutPut;
    }
}
