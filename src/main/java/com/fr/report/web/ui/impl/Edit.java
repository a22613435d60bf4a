/*
 * Toolbar button with a localized Edit label and the edit icon; its click script is the edit
 * action that WebContentUtils builds for the current request.
 */
package com.fr.report.web.ui.impl;

import com.fr.base.Inter;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 开始编辑的按钮.
 */
public class Edit extends ToolBarButton {

    public Edit() {
        super(Inter.getLocText("Edit"), IconManager.EDIT.getName());
    }

    @Override
    protected String clickAction(Repository repository) {
        return WebContentUtils.getEditAction(repository);
    }
}
