/*
 * Base for page-navigation toolbar buttons. In view panel mode it adds a tabchange listener on the
 * content panel whose script comes from the subclass's onTabChange, so the button state follows
 * tab switches.
 */
package com.fr.report.web.ui.impl.page;

import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.event.Listener;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TabRelatedToolBarButton extends ToolBarButton {
    public TabRelatedToolBarButton(String text) {
        super(text);
    }

    public TabRelatedToolBarButton(String text, String icon) {
        super(text, icon);
    }

    @Override
    public Listener[] createListeners(Repository repository) {
        // Other panel types get only the inherited listeners, and onTabChange is never called for
        // them.
        if ("view".equals(repository.getSessionIDInfor().getPolicy().panelType())) {
            List<Listener> list = new ArrayList<Listener>();
            list.addAll(Arrays.asList(super.createListeners(repository)));
            list.add(new Listener(WebContentUtils.getContentPanel(repository),
                                  "tabchange",
                                  new JavaScriptImpl(onTabChange(repository)),
                                  false
            ));

            return list.toArray(new Listener[list.size()]);
        }
        return super.createListeners(repository);
    }

    /**
     * Returns the script run on tab change, where arguments[1] holds the index of the selected tab
     * in lgps.
     */
    protected abstract String onTabChange(Repository repository);
}
