package com.fr.report.parameter;

import com.fr.base.XMLable;
import com.fr.report.ParameterReport;

/**
 * The parameter panel shown above a report: a small form sheet with the parameter editors.
 */
public interface ParameterUI extends XMLable {

    ParameterReport getParameterForm();

    void setParameterForm(ParameterReport parameterForm);

    Object clone() throws CloneNotSupportedException;
}
