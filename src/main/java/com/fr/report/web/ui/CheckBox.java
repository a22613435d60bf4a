package com.fr.report.web.ui;

public class CheckBox extends ToggleButton {

    /**
     * 返回checkbox的xtype
     *
     * @return xtype
     */
    public String getXType() {
        return "checkbox";
    }
    
    /**
     * 是否是输入型控件
     *
     * @return 是则返回true,否则false
     */
    public boolean isEditor() {
        return false;
    }

    /**
     * 判断两对象是否相等
     *
     * @param obj 对象
     * @return 相等返回true, 否则false
     */
    public boolean equals(Object obj) {
        // The other object must also be a FieldEditor, on top of the parent's checks.
        return obj instanceof FieldEditor && super.equals(obj);
    }

}
