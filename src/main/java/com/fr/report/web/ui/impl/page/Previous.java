/*
 * Previous-page toolbar button. It runs the previous-page action on click and is disabled whenever
 * page 1 is shown, since there is no page before it.
 */
package com.fr.report.web.ui.impl.page;

import com.fr.base.Inter;
import com.fr.base.core.util.TemplateUtils;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

/**
 * 上一页按钮
 */
public final class Previous extends TabRelatedToolBarButton {
    public Previous() {
        super(Inter.getLocText("ReportServerP-Previous"), IconManager.PREVIOUS.getName());
    }

    /**
     * 点击后执行的脚本
     *
     * @param repository 仓库
     * @return 脚本
     */
    @Override
    protected String clickAction(Repository repository) {
        return WebContentUtils.getPreviousPageAction(repository);
    }

    @Override
    protected String onContentPanelAfterLoad(Repository repository) {
        // View mode tests the current tab's curLGP index, other modes the panel's own index; index
        // 1 disables the button and any other index enables it.
        return TemplateUtils.render("if(${CP}.rtype==='view'){this[${CP}.curLGP.currentPageIndex==1?'disable':'enable']();}else{this[${CP}.currentPageIndex==1?'disable':'enable']();}",
                                    "CP", WebContentUtils.getContentPanel(repository));
    }

    @Override
    protected String onTabChange(Repository repository) {
        // arguments[1] names the newly selected tab within lgps, so that tab's page index decides
        // the state.
        return TemplateUtils.render("this[${CP}.lgps[arguments[1]].currentPageIndex==1?'disable':'enable']()",
                                    "CP", WebContentUtils.getContentPanel(repository));
    }
}
