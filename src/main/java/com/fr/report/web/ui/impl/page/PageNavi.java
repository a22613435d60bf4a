/*
 * Page-jump widget built as a one-row sheet holding a numeric editor for typing the page and a
 * label showing "/" plus the total page count. Both inner widgets attach scripts to the content
 * panel. After load and on tab change they refresh from the current or selected tab in view mode,
 * or from the panel itself otherwise. Pressing Enter in the editor jumps to the typed page.
 */
package com.fr.report.web.ui.impl.page;

import com.fr.base.Style;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.core.ReportUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.event.Listener;
import com.fr.report.web.ui.Composite;
import com.fr.report.web.ui.Label;
import com.fr.report.web.ui.ToolBarNumberEditor;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 分页跳转，包括上一页，下一页以及页面总数等信息.
 */
public class PageNavi extends Composite {

    /**
     * 获取报表
     *
     * @param repository 仓库
     * @return 报表
     */
    public Report getReport(Repository repository) {
        // Header and footer at index 0 are cleared so the sheet holds only the two widget cells.
        Report wb = new WorkSheet();
        wb.setHeader(0, null);
        wb.setFooter(0, null);

        // The editor is 40 pixels wide, or 60 when the session's book contains a layer report.
        int page_number_c0_width = 40;
        if (ReportUtils.hasLayerReport4Template(repository.getSessionIDInfor().getContextBook())) {
            page_number_c0_width = 60;
        }
        Style style = Style.DEFAULT_STYLE.deriveHorizontalAlignment(0);//最左边的分栏，输入页面跳转的页数，居中对齐
        // The editor sits in column 0 and the label in column 1, each with value 0 and a span of
        // 1.
        CellElement cell1 = new DefaultCellElement(0, 0, 1, 1, new Integer(0));
        cell1.setWidget(new PageNumberEditor(page_number_c0_width));
        cell1.setStyle(style);

        CellElement cell2 = new DefaultCellElement(1, 0, 1, 1, new Integer(0));
        cell2.setWidget(new PageNumberLabel());
        cell2.setStyle(style);

        wb.addCellElement(cell1);
        wb.addCellElement(cell2);

        // Column 0 gets 5 extra pixels, giving widths of 45 and 40 normally, or 65 and 60 with a
        // layer report.
        wb.setColumnWidth(0, page_number_c0_width + 5);
        wb.setColumnWidth(1, page_number_c0_width);

        return wb;
    }

    /**
     * 判断相等
     *
     * @param o 比较对象
     * @return 如果相等返回true
     */
    public boolean equals(Object o) {
        // Only another PageNavi can be equal; everything else is left to the inherited comparison.
        if (o == null || !(o instanceof PageNavi)) {
            return false;
        }
        return super.equals(o);
    }

    private static class PageNumberLabel extends Label {

        @Override
        public Listener[] createListeners(Repository repository) {
            // Both listeners hang on the content panel and refresh the total-page text after load
            // and on tab change.
            return new Listener[]{
                new Listener(WebContentUtils.getContentPanel(repository),
                             "afterload",
                             new JavaScriptImpl(onContentPanelAfterLoad(repository)),
                             false
                ),
                new Listener(WebContentUtils.getContentPanel(repository),
                             "tabchange",
                             new JavaScriptImpl(onTabChange(repository)),
                             false
                ),
            };
        }

        private String onTabChange(Repository repository) {
            // Sets "/" followed by the selected tab's total, such as "/12" for 12 pages, or just
            // "/" when the total is 0 or less.
            return TemplateUtils.render("if(${CP}.lgps[arguments[1]].reportTotalPage>0)this.setText(\"/\"+${CP}.lgps[arguments[1]].reportTotalPage); else this.setText(\"/\");",
                                        "CP", WebContentUtils.getContentPanel(repository));
        }

        private String onContentPanelAfterLoad(Repository repository) {
            // Follows the same rule as on tab change, reading curLGP in view mode and the panel's
            // own total otherwise.
            return TemplateUtils.render("if(${CP}.rtype==='view'){if(${CP}.curLGP.reportTotalPage>0)this.setText(\"/\"+${CP}.curLGP.reportTotalPage); else this.setText(\"/\");}else{if(${CP}.reportTotalPage>0)this.setText(\"/\"+${CP}.reportTotalPage); else this.setText(\"/\");}",
                                        "CP", WebContentUtils.getContentPanel(repository));
        }
    }

    private static class PageNumberEditor extends ToolBarNumberEditor {

        private int width;

        public PageNumberEditor(int width) {
            super();

            // Only whole, non-negative numbers may be typed; the editor starts disabled and the
            // after-load script enables it.
            this.setAllowDecimals(false);
            this.setAllowNegative(false);
            this.setDisabled(true);

            this.width = width;
        }

        public JSONObject createJSONConfig(Object reportlet, Repository repository) throws JSONException {
            // The width goes into an inline style after text-align:center, for example
            // text-align:center;width:40.
            return super.createJSONConfig(reportlet, repository)
                    .put("style", new StringBuffer().append("text-align:center;width:").append(this.width).toString());
        }

        @Override
        public Listener[] createListeners(Repository repository) {
            List<Listener> list = new ArrayList<Listener>();
            list.addAll(Arrays.asList(super.createListeners(repository)));
            // Enter jumps to the typed page. In JavaScript, subtracting and then adding 1 turns a
            // string value such as "3" into the number 3.
            list.add(new Listener("afteredit", new JavaScriptImpl(
                    TemplateUtils.render("if(e.keyCode == $.ui.keyCode.ENTER){${CP}.gotoPage(this.getValue() - 1 + 1)}",
                                         "CP", WebContentUtils.getContentPanel(repository)
            ))));

            // Only view panel mode gets the tabchange refresh, as with the page buttons.
            if ("view".equals(repository.getSessionIDInfor().getPolicy().panelType())) {
                list.add(new Listener(WebContentUtils.getContentPanel(repository),
                                      "tabchange",
                                      new JavaScriptImpl(onTabChange(repository)),
                                      false
                ));
            }

            return list.toArray(new Listener[list.size()]);
        }

        private String onTabChange(Repository repository) {
            // Shows the selected tab's current page index in the editor.
            return TemplateUtils.render("this.setValue((${CP}.lgps[arguments[1]].currentPageIndex));",
                                        "CP", WebContentUtils.getContentPanel(repository));
        }

        protected String onContentPanelAfterLoad(Repository repository) {
            // Runs the inherited after-load script first, then removes the disabled attribute and
            // shows the current page index, taken from curLGP in view mode.
            return new StringBuffer().append(super.onContentPanelAfterLoad(repository))
                    .append(";this.$editorComponent.attr('disabled', false);")
                    .append(TemplateUtils.render("if(${CP}.rtype==='view'){this.setValue((${CP}.curLGP.currentPageIndex));}else{this.setValue((${CP}.currentPageIndex));}",
                                                 "CP", WebContentUtils.getContentPanel(repository)
                    )).toString();
        }

    }
}
