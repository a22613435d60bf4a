/*
 * Toolbar button with a localized print-preview label and the preview icon; clicking runs the
 * print-preview script that WebContentUtils builds from the request's repository.
 */
package com.fr.report.web.ui.impl;

import com.fr.base.Inter;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 打印预览按钮.
 */
public class PrintPreview extends ToolBarButton {
    public PrintPreview() {
        super(Inter.getLocText("PrintP-Print_Preview"), IconManager.PREVIEW.getName());
    }

    @Override
    protected String clickAction(Repository repository) {
        return WebContentUtils.getPrintPreviewAction(repository);
    }
}
