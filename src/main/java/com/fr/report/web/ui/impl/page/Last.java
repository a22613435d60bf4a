/*
 * Last-page toolbar button: clicking goes to the last page, and its scripts disable it while the
 * current page index equals the report's total page count.
 */
package com.fr.report.web.ui.impl.page;

import com.fr.base.Inter;
import com.fr.base.core.util.TemplateUtils;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 最后一页按钮
 */
public final class Last extends TabRelatedToolBarButton {
    public Last() {
        super(Inter.getLocText("ReportServerP-Last"), IconManager.LAST.getName());
    }

    /**
     * 点击后执行的脚本
     *
     * @param repository 仓库
     * @return 脚本
     */
    @Override
    protected String clickAction(Repository repository) {
        return WebContentUtils.getLastPageAction(repository);
    }

    @Override
    protected String onContentPanelAfterLoad(Repository repository) {
        // View mode reads curLGP, the current tab, while other modes read the panel itself. For
        // example, page 7 of 7 disables the button and page 6 of 7 enables it.
        return TemplateUtils.render("if(${CP}.rtype==='view'){this[${CP}.curLGP.currentPageIndex==${CP}.curLGP.reportTotalPage?'disable':'enable']();}else{this[${CP}.currentPageIndex==${CP}.reportTotalPage?'disable':'enable']();}",
                                    "CP", WebContentUtils.getContentPanel(repository));
    }

    @Override
    protected String onTabChange(Repository repository) {
        // Runs on tab change with the new tab's index in arguments[1], so the state follows the
        // page count of the newly shown tab.
        return TemplateUtils.render("this[${CP}.lgps[arguments[1]].currentPageIndex==${CP}.lgps[arguments[1]].reportTotalPage?'disable':'enable']()",
                                    "CP", WebContentUtils.getContentPanel(repository));
    }
}
