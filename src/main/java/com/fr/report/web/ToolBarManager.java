/*
 * Holds one tool bar's widgets and where it sits on the page, and turns them into XML and into the
 * JSON the browser uses. The static factories build preset button sets. readXML accepts two forms.
 * In the attribute form, boolean flags pick which buttons follow the page-navigation buttons. In
 * the child form, ToolBar and Location elements are read directly. toJSONConfig falls back to a
 * top embedded location when none is set, and clone deep-copies the tool bar but shares the
 * location object.
 */
package com.fr.report.web;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.Mapper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.web.ui.Button;
import com.fr.report.web.ui.ToolBar;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.impl.Email;
import com.fr.report.web.ui.impl.Excel;
import com.fr.report.web.ui.impl.Export;
import com.fr.report.web.ui.impl.FlashPrint;
import com.fr.report.web.ui.impl.PDF;
import com.fr.report.web.ui.impl.PDFPrint;
import com.fr.report.web.ui.impl.Print;
import com.fr.report.web.ui.impl.ServerPrint;
import com.fr.report.web.ui.impl.page.First;
import com.fr.report.web.ui.impl.page.Last;
import com.fr.report.web.ui.impl.page.Next;
import com.fr.report.web.ui.impl.page.PageNavi;
import com.fr.report.web.ui.impl.page.Previous;
import com.fr.report.web.ui.impl.write.AppendColumnRow;
import com.fr.report.web.ui.impl.write.ShowCellValue;
import com.fr.report.web.ui.impl.write.Submit;
import com.fr.report.web.ui.impl.write.Verify;
import com.fr.web.Repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Level;

public class ToolBarManager implements Serializable, Cloneable, XMLReadable {
    public static final String XML_TAG = "ToolBarManager";

    /**
     * Preset for paginated viewing: the five page-navigation widgets, then flash print, print,
     * export and email, in that order.
     */
    public static ToolBarManager createDefaultToolBar() {
        ToolBarManager toolBarManager = new ToolBarManager();
        toolBarManager.setToolBar(new ToolBar(new Widget[] {
            new First(), new Previous(), new PageNavi(), new Next(), new Last(),
            new FlashPrint(), new Print(), new Export(), new Email()
        }));
        return toolBarManager;
    }

    /**
     * Same as the default preset without Email.
     */
    public static ToolBarManager createPrintPreviewToolBar() {
        ToolBarManager toolBarManager = new ToolBarManager();
        toolBarManager.setToolBar(new ToolBar(new Widget[] {
            new First(), new Previous(), new PageNavi(), new Next(), new Last(),
            new FlashPrint(), new Print(), new Export()
        }));
        return toolBarManager;
    }

    /**
     * Form preset: output buttons only, with no page navigation.
     */
    public static ToolBarManager createDefaultFormToolBar() {
        ToolBarManager toolBarManager = new ToolBarManager();
        toolBarManager.setToolBar(new ToolBar(new Widget[] {
            new FlashPrint(), new Print(), new Export(), new Email()
        }));
        return toolBarManager;
    }

    /**
     * Write preset: submit and verify come first, then the output buttons, then append and
     * show-cell-value.
     */
    public static ToolBarManager createDefaultWriteToolBar() {
        ToolBarManager toolBarManager = new ToolBarManager();
        toolBarManager.setToolBar(new ToolBar(new Widget[] {
            new Submit(), new Verify(),
            new FlashPrint(), new Print(),
            new Export(), new Email(),
            new AppendColumnRow(), new ShowCellValue(),
        }));
        return toolBarManager;
    }

    /**
     * Null until set or read; toJSONConfig treats null as a top embedded location.
     */
    private Location toolBarLocation;
    /**
     * Null until set, read or built from flags; writeXML skips it when null.
     */
    private ToolBar toolBar;

    public ToolBarManager() {
    }

    public Location getToolBarLocation() {
        return toolBarLocation;
    }

    public void setToolBarLocation(Location toolBarLocation) {
        this.toolBarLocation = toolBarLocation;
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    public void setToolBar(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    /**
     * Writes the location before the tool bar; readXML tells the two children apart by tag name,
     * so their order does not matter when reading.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        Location.writeXML(toolBarLocation, writer);
        if (toolBar != null) {
            toolBar.writeXML(writer);
        }
        writer.end();
    }

    /**
     * Called by the reader once for the element's attributes and again for each child node. In the
     * attribute pass the five navigation widgets are always added, so the tool bar is always
     * rebuilt from flags; a later ToolBar child then replaces it. Flags count only when present
     * and equal to "true" in any case, since Boolean.valueOf gives false for anything else. Widget
     * order follows the order of the checks: isShowPDF="true" plus isShowEmail="true" gives First,
     * Previous, PageNavi, Next, Last, PDF, Email.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String visibleAttr;
            if ((visibleAttr = reader.getAttr("toolbarPosition")) != null) {
                // Integer.parseInt throws NumberFormatException on a non-numeric toolbarPosition,
                // which stops the read.
                setToolBarLocation(Location.createEmbedLocation(Integer.parseInt(visibleAttr)));
            }

            java.util.List widgetList = new ArrayList();
            widgetList.add(new First());
            widgetList.add(new Previous());
            widgetList.add(new PageNavi());
            widgetList.add(new Next());
            widgetList.add(new Last());
            // Icons and text stay visible unless their attribute says otherwise.
            boolean isIconVisible = true;
            boolean isTextVisible = true;
            if ((visibleAttr = reader.getAttr("isIconVisible")) != null) {
                isIconVisible = Boolean.valueOf(visibleAttr).booleanValue();
            }
            if ((visibleAttr = reader.getAttr("isTextVisible")) != null) {
                isTextVisible = Boolean.valueOf(visibleAttr).booleanValue();
            }

            if ((visibleAttr = reader.getAttr("isShowFlashPrint")) != null) {
                boolean isShowFlashPrint = Boolean.valueOf(visibleAttr).booleanValue();
                if (isShowFlashPrint) {
                    widgetList.add(new FlashPrint());
                }
            }
            if ((visibleAttr = reader.getAttr("isShowPDFPrint")) != null) {
                boolean isShowPDFPrint = Boolean.valueOf(visibleAttr).booleanValue();
                if (isShowPDFPrint) {
                    widgetList.add(new PDFPrint());
                }
            }
            if ((visibleAttr = reader.getAttr("isShowPDF")) != null) {
                boolean isShowPDF = Boolean.valueOf(visibleAttr).booleanValue();
                if (isShowPDF) {
                    widgetList.add(new PDF());
                }
            }
            if ((visibleAttr = reader.getAttr("isShowExcel")) != null) {
                boolean isShowExcel = Boolean.valueOf(visibleAttr).booleanValue();
                if (isShowExcel) {
                    widgetList.add(new Excel());
                }
            }
            // The isShowPrint flag adds a ServerPrint widget, not Print.
            if ((visibleAttr = reader.getAttr("isShowPrint")) != null) {
                boolean isShowPrint = Boolean.valueOf(visibleAttr).booleanValue();
                if (isShowPrint) {
                    widgetList.add(new ServerPrint());
                }
            }
            if ((visibleAttr = reader.getAttr("isShowExport")) != null) {
                boolean isShowExport = Boolean.valueOf(visibleAttr).booleanValue();
                if (isShowExport) {
                    widgetList.add(new Export());
                }
            }
            if ((visibleAttr = reader.getAttr("isShowEmail")) != null) {
                boolean isShowEmail = Boolean.valueOf(visibleAttr).booleanValue();
                if (isShowEmail) {
                    widgetList.add(new Email());
                }
            }

            // Both passes cast each element to Button, so every widget added above must be a
            // Button or the cast throws ClassCastException.
            if (!isIconVisible) {
                BaseCoreUtils.map(widgetList, new Mapper() {
                    public Object map(int i, Object elem, java.util.List list) {
                        ((Button) elem).setIconName(null);
                        return elem;
                    }
                });
            }
            if (!isTextVisible) {
                BaseCoreUtils.map(widgetList, new Mapper() {
                    public Object map(int i, Object elem, java.util.List list) {
                        ((Button) elem).setText(null);
                        return elem;
                    }
                });
            }

            // Always true here because the navigation widgets were added unconditionally.
            if (widgetList.size() > 0) {
                this.toolBar = new ToolBar((Widget[]) widgetList.toArray(new Widget[widgetList.size()]));
            }
        }
        // Because this comes after the attribute pass, a ToolBar child overrides any tool bar
        // built from the flags.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("ToolBar".equals(tagName)) {
                this.toolBar = new ToolBar();
                reader.readXMLObject(this.toolBar);
            } else if ("Location".equals(tagName)) {
                this.toolBarLocation = Location.readXML(reader);
            }
        }
    }

    /**
     * 得到工具条使用的Json配置。
     * @return 工具条的json配置信息。
     */
    public JSONObject toJSONConfig(Repository repository) {
        // Builds {"position": ..., "toolbarConf": ...}. Each put is wrapped separately, so a
        // JSONException only drops that key and is logged as a warning.
        JSONObject json = new JSONObject();        
        Location location = this.getToolBarLocation();
        if(location == null) {
        	location = Location.createTopEmbedLocation();
        }
        if(location instanceof Location.Embed) {
            try {
                // Embedded position 1 maps to "north"; any other value maps to "south".
                json.put("position", ((Location.Embed)location).getPosition()==1?"north":"south");                
            } catch (JSONException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(),e);
            }
        } else if(this.getToolBarLocation() instanceof Location.Float) {
            // Negative sides mean unset and are left out. For example, top=10, bottom=-1, left=-1,
            // right=20 gives {"top":10,"right":20}.
            int top = ((Location.Float)location).getTop();
            int bottom = ((Location.Float)location).getBottom();
            int left = ((Location.Float)location).getLeft(); 
            int right = ((Location.Float)location).getRight();
            try {                 
                JSONObject position = new JSONObject();
                if(top >=0 ) position.put("top", top);
                if(bottom >=0 ) position.put("bottom", bottom);
                if(left >=0 ) position.put("left", left);
                if(right >=0 ) position.put("right", right);
                
                json.put("position",position);                
            } catch (JSONException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(),e);
            }
        }
        try {
            // The tool bar builds its own config from the repository; a JSONException leaves the
            // result without toolbarConf.
            json.put("toolbarConf",this.getToolBar().createJSONConfig(repository));
        } catch (JSONException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        } 
        return json;
    }

    /**
     * The tool bar is cloned so edits to the copy do not reach the original; the location
     * reference is shared between both.
     */
    public Object clone() throws CloneNotSupportedException {
        ToolBarManager result = (ToolBarManager) super.clone();
        if (this.toolBar != null) {
            result.toolBar = (ToolBar) this.toolBar.clone();
        }

        return result;
    }
}
