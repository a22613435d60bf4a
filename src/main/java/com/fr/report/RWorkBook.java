package com.fr.report;

/**
 * 报表执行后生成的结果工作簿
 *
 */
public class RWorkBook extends AbstractFineBook implements ResultWorkBook {

    public RWorkBook(){
    }

    /**
     * 构造函数
     * @param rr 结果报表
     */
    public RWorkBook(ResultReport rr){
        addReport(rr);
    }

    /**
     * 增加报表
     * @param tr 报表
     */
    public void addReport(ResultReport tr){
        // Adds the report with a null name.
        super.addReport(null, tr);
    }

    /**
     * 增加报表
     * @param rname 报表名
     * @param tr 报表
     */
    public void addReport(String rname, ResultReport tr){
        // Appends after the existing reports. With two reports present, the new one goes to index
        // 2.
        super.addReport(getReportCount(), rname, tr);
    }

    /**
     * 设置报表
     * @param index 报表索引
     * @param tr 报表
     */
    public void setReport(int index, ResultReport tr){
        super.setReport(index, tr);
    }

    /**
     * 设置报表
     * @param index 索引
     * @param rname 报表名
     * @param tr 报表
     */
    public void setReport(int index, String rname, ResultReport tr){
        super.setReport(index, rname, tr);
    }

    /**
     * 结果报表
     * @param index 索引
     * @return 结果报表
     */
    public ResultReport getResultReport(int index) {
        // Throws ClassCastException if the report at index is not a ResultReport.
        return (ResultReport)super.getReport(index);
    }


    /**
     * 报表索引
     * @param report 报表
     * @return 索引
     */
    public int getReportIndex(ResultReport report){
        return super.getReportIndex(report);
    }

    /**
     * 设置报表所在的工作簿
     * @param report 报表
     * @param fbook 工作簿
     */
    protected void setWorkBook(Report report, FineBook fbook){
        ((ResultReport)report).setResultWorkBook((ResultWorkBook)fbook);
    }

}
