/*
 * First-page toolbar button: clicking goes to page 1, and its scripts disable it while page 1 is
 * shown and enable it otherwise.
 */
package com.fr.report.web.ui.impl.page;

import com.fr.base.Inter;
import com.fr.base.core.util.TemplateUtils;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 第一页按钮.
 */
public final class First extends TabRelatedToolBarButton {

    public First() {
        super(Inter.getLocText("ReportServerP-First"), IconManager.FIRST.getName());
    }

    @Override
    protected String clickAction(Repository repository) {
        return WebContentUtils.getFirstPageAction(repository);
    }

    @Override
    protected String onTabChange(Repository repository) {
        // ${CP} is replaced by the content panel expression, and arguments[1] picks the selected
        // tab's entry in lgps. The script then calls this['disable']() or this['enable'](); for
        // example, page 1 disables the button.
        return TemplateUtils.render("this[${CP}.lgps[arguments[1]].currentPageIndex==1?'disable':'enable']()",
                        "CP", WebContentUtils.getContentPanel(repository));
    }

    @Override
    protected String onContentPanelAfterLoad(Repository repository) {
        // In view mode the current tab's page index is checked, otherwise the panel's own index.
        return TemplateUtils.render("if(${CP}.rtype==='view'){this[${CP}.curLGP.currentPageIndex==1?'disable':'enable']();}else{this[${CP}.currentPageIndex==1?'disable':'enable']();}",
                                    "CP", WebContentUtils.getContentPanel(repository));
    }
}
