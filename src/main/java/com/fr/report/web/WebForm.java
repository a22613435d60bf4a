/*
 * Web settings for forms: the base content plus four submit events that addListener will accept.
 */
package com.fr.report.web;

import com.fr.base.ArrayUtils;

public class WebForm extends WebContent {

    /**
     * Before Submit
     */
    public static final String EVENT_BEFORE_SUBMIT = "beforesubmit";
    /**
     * After Submit
     */
    public static final String EVENT_AFTER_SUBMIT = "aftersubmit";
    /**
     * After Submit Success
     */
    public static final String EVENT_SUBMIT_SUCCESS = "submitsuccess";
    /**
     * After Submit Failure
     */
    public static final String EVENT_SUBMIT_FAILURE = "submitfailure";

    public WebForm() {
        super();
    }


    /**
     * Appends the submit events after the base events, keeping the base order.
     */
    public String[] supportedEvents() {
        return (String[])ArrayUtils.addAll(super.supportedEvents(), new String[]{
            EVENT_BEFORE_SUBMIT,
            EVENT_AFTER_SUBMIT,
            EVENT_SUBMIT_SUCCESS,
            EVENT_SUBMIT_FAILURE
        });
    }
}
