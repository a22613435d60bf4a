/*
 * Splits table rows into groups by user-defined conditions on one column, then handles rows that
 * match no condition according to the other mode. group tests each row against each ConditionGroup
 * and collects the matches per group. It builds one Group per condition, labelled with that
 * group's display value. Leftover rows are then added as a single group, as groups from a
 * FunctionGrouper, or not at all. Without the advanced formula feature it falls back to
 * MonoGrouper. readXML and writeXML store the settings in an Attr tag, followed by one
 * ConditionListGroup tag per condition group in order.
 */
package com.fr.report.cellElement.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 自定义条件分组
 * 
 */
public class CustomGrouper extends RecordGrouper {
    /** 其它记录分组方式 合并到一组 */
    public static final int TOGETHER = 0;
    /** 其它记录分组方式 丢弃 */
    public static final int DISCARD = 1;
    /** 其它记录分组方式 保留并按值分组 */
    public static final int LEAVE = 2;

    /**
     * When true, condition groups that matched no row still produce an empty Group.
     */
    private boolean force = false;
    private ConditionGroup[] conditionGroups;
    /**
     * When false, a row joins only the first condition group it matches.
     */
    private boolean more = true;
    /**
     * One of TOGETHER, DISCARD or LEAVE; any other value adds no group for leftover rows.
     */
    private int other = TOGETHER;
    /**
     * Display value of the single leftover group in TOGETHER mode.
     */
    private String odisplay = Inter.getLocText("Other");

	/**
	 * 判断是否强制分组
	 * @return 是否强制分组
	 */
    public boolean isForce() {
        return force;
    }

	/**
	 * 设置是否强制分组
	 * @param force 是否强制分组
	 */
    public void setForce(boolean force) {
        this.force = force;
    }

	/**
	 * 判断一条记录是否可以归入多个分组
	 * @return 当为true时,记录归入所有满足条件的分组,为false,则只归入第一个满足条件的分组
	 */
    public boolean isMore() {
        return more;
    }

	/**
	 * 设置一条记录是否可以归入多个分组
	 * @param allow 允许标志
	 */
    public void setMore(boolean allow) {
        this.more = allow;
    }

	/**
	 * 获取分组
	 * @return 条件分组
	 */
    public ConditionGroup[] getConditionGroups() {
        return conditionGroups;
    }

	/**
	 * 设置条件分组
	 * @param conditionGroups 条件分组
	 */
    public void setConditionGroups(ConditionGroup[] conditionGroups){
        this.conditionGroups = conditionGroups;
    }

	/**
	 * 返回其它模式
	 * @return 其它模式
	 */
    public int getOther(){
        return this.other;
    }

	/**
	 * 设置其它模式
	 * @param other 其它模式
	 */
    public void setOther(int other){
        this.other = other;
    }

	/**
	 * 分组显示字符串
	 * @return 显示字符
	 */
    public String getOdisplay(){
        return this.odisplay;
    }

	/**
	 * 设置分组显示字符串
	 * @param odisplay 显示字符
	 */
    public void setOdisplay(String odisplay){
        this.odisplay = odisplay;
    }
    
    /**
     * 把数据分组
     * @param data 给定的数据
     * @param columnIndex 分组字段的index
     * @param rows 要分组的行们
     * @param cal 计算器
     * @return 返回已经分组的分组们
     */
    public Group[] group(TableData data, int columnIndex, int[] rows, Calculator cal) {
        if (!VT4FR.ADVANCED_FORMULA.support()) {
            return new MonoGrouper().group(data, columnIndex, rows, cal);
        }
        
        // A column index of -1 is handed to the superclass; any other negative index returns no
        // groups below.
        if (columnIndex == -1) {
            return super.group(data, columnIndex, rows, cal);
        }

        // A null row list stands for the table's rows, built from its row count.
        if (rows == null) {
            try {
                rows = IntList.range(data.getRowCount());
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        if (conditionGroups == null || columnIndex < 0 || rows.length == 0) {
            return new Group[]{};
        }

        Object[] cdis = new Object[conditionGroups.length];
        IntList[] roww = new IntList[conditionGroups.length];

        for (int i = 0; i < conditionGroups.length; i++) {
            cdis[i] = conditionGroups[i].getDisplay();
            roww[i] = new IntList();
        }
        List objs = new ArrayList();
        IntList rowo = new IntList();

        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            boolean include = false;
            for (int j = 0; j < conditionGroups.length; j++) {
                // Each row is tested on its own by passing a one-element row array; a non-empty
                // result counts as a match.
                int[] matchedRows = conditionGroups[j].getCondition().evalTableData(data, new int[]{row}, columnIndex, cal);
                if (matchedRows.length > 0) {
                    roww[j].add(row);
                    include = true;
                    // Example: with more false, a row matching groups 0 and 1 lands only in group
                    // 0; with more true it lands in both.
                    if (!more) {
                        break;
                    }
                }
            }
            // Rows matching no condition are kept in rowo for the other-mode handling below. A
            // failed value read is logged and recorded as Primitive.NULL.
            if (!include) {
                try {
                    objs.add(data.getValueAt(row, columnIndex));
                } catch (TableDataException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    objs.add(Primitive.NULL);
                }
                rowo.add(row);
            }
        }

        List arr = new ArrayList();
        for (int i = 0; i < roww.length; i++) {
            IntList b = roww[i];
            // Groups keep the condition order, and an empty one is skipped unless force is set.
            if (!force && b.size() == 0) {
                continue;
            }
             arr.add(new Group(cdis[i], b.toArray()));
        }

        if (other != DISCARD && rowo.size() > 0) {
            switch (other) {
                case TOGETHER:
                    arr.add(new Group(odisplay, rowo.toArray()));
                    break;
                // LEAVE regroups the leftover rows by value with a FunctionGrouper and appends
                // each resulting group after the condition groups.
                case LEAVE:
                    FunctionGrouper grouper = new FunctionGrouper();
                    Group[] groups = grouper.group(data, columnIndex, rowo.toArray(), cal);
                    for (Group group : groups) {
                    	arr.add(group);
                    }
                    break;
            }
        }

        return (Group[])arr.toArray(new Group[arr.size()]);
    }

    /**
     * Reads from XML tags.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if ("Attr".equals(name)) {
                String attr;
                if ((attr = reader.getAttr("other")) != null) {
                    setOther(Integer.parseInt(attr));
                }
                if ((attr = reader.getAttr("odisplay")) != null) {
                    setOdisplay(attr);
                }
                if ((attr = reader.getAttr("force")) != null) {
                    setForce(Boolean.valueOf(attr).booleanValue());
                }
                if ((attr = reader.getAttr("more")) != null) {
                    setMore(Boolean.valueOf(attr).booleanValue());
                }
            } else if ("ConditionListGroup".equals(name)) {
                ConditionGroup cg = new ConditionGroup();
                reader.readXMLObject(cg);
                // Each ConditionListGroup tag appends one group, so groups read back in the order
                // they were written. Reading into an instance that already has groups extends its
                // array.
                if (this.conditionGroups == null) {
                    this.conditionGroups = new ConditionGroup[]{cg};
                } else {
                    ConditionGroup[] temp = this.conditionGroups;
                    this.conditionGroups = new ConditionGroup[temp.length + 1];
                    System.arraycopy(temp, 0, this.conditionGroups, 0,
                            temp.length);
                    this.conditionGroups[temp.length] = cg;
                }
            }
        }
    }

    /**
     * Writes to XML Stream.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attr");
        writer.attr("other", other);
        // odisplay is written only in TOGETHER mode and when it differs from "Others". force and
        // more are written only when they differ from their defaults.
        if (other == TOGETHER && !odisplay.equals("Others")) {
            writer.attr("odisplay", odisplay);
        }
        if (force) {
            writer.attr("force", force);
        }
        if (!more) {
            writer.attr("more", more);
        }
        writer.end();
        if (conditionGroups != null) {
            for (int i = 0; i < conditionGroups.length; i++) {
                writer.startTAG("ConditionListGroup");
                conditionGroups[i].writeXML(writer);
                writer.end();
            }
        }
    }

    /**
     * Clone
     */
    public Object clone() throws CloneNotSupportedException {
		// Delegates to the superclass clone. The conditionGroups array is not copied here, so the
		// clone shares it.
		return (CustomGrouper) super.clone();
    }
}
