package com.fr.report.parameter;

import com.fr.report.ParameterReport;

/**
 * Holds the form sheet of a parameter panel.
 */
public abstract class AbstractParameterUI implements ParameterUI {

    protected ParameterReport parameterForm;

    public ParameterReport getParameterForm() {
        return parameterForm;
    }

    public void setParameterForm(ParameterReport parameterForm) {
        this.parameterForm = parameterForm;
    }

    /**
     * The copy has its own copy of the form.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractParameterUI cloned = (AbstractParameterUI) super.clone();
        if (parameterForm != null) {
            cloned.parameterForm = (ParameterReport) parameterForm.clone();
        }
        return cloned;
    }
}
