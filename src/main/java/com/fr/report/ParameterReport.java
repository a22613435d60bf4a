/*
 * Worksheet whose form execution simply forwards to WorkSheet.
 */
package com.fr.report;

import java.util.Map;

/**
 * 参数报表
 *
 */
public class ParameterReport extends WorkSheet{

    public ResultReport execute4Form(Map parameterMap) {
        return super.execute4Form(parameterMap);
    }
}
