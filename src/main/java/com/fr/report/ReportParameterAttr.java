package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.parameter.ParameterUI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The book's declared parameters and how its parameter panel is shown: the panel (ParameterUI),
 * whether it shows, where (0 a window with a title, 1 embedded above the report), its alignment,
 * its background and whether the report waits for the first query (delayPlaying).
 */
public class ReportParameterAttr implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = 4921508302153837423L;

    public static final String XML_TAG = "ReportParameterAttr";

    private List parameterList = new ArrayList();
    private ParameterUI parameterUI;
    private boolean showWindow = true;
    private int windowPosition = 1;
    private int align = 0;
    private String parameterWindowTitle;
    private boolean delayPlaying = false;
    private Background background;

    public ReportParameterAttr() {
    }

    public Parameter[] getParameters() {
        return (Parameter[]) parameterList.toArray(new Parameter[parameterList.size()]);
    }

    public void setParameters(Parameter[] parameters) {
        parameterList.clear();
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            addParameter(parameters[i]);
        }
    }

    /**
     * A parameter whose name is already there replaces the one before.
     */
    public void addParameter(Parameter parameter) {
        if (parameter == null) {
            return;
        }
        for (int i = 0; i < parameterList.size(); i++) {
            Parameter p = (Parameter) parameterList.get(i);
            if (p.getName() != null && p.getName().equalsIgnoreCase(parameter.getName())) {
                parameterList.set(i, parameter);
                return;
            }
        }
        parameterList.add(parameter);
    }

    public ParameterUI getParameterUI() {
        return parameterUI;
    }

    public void setParameterUI(ParameterUI parameterUI) {
        this.parameterUI = parameterUI;
    }

    public boolean isShowWindow() {
        return showWindow;
    }

    public void setShowWindow(boolean showWindow) {
        this.showWindow = showWindow;
    }

    public int getWindowPosition() {
        return windowPosition;
    }

    public void setWindowPosition(int windowPosition) {
        this.windowPosition = windowPosition;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public String getParameterWindowTitle() {
        return parameterWindowTitle;
    }

    public void setParameterWindowTitle(String parameterWindowTitle) {
        this.parameterWindowTitle = parameterWindowTitle;
    }

    public boolean isDelayPlaying() {
        return delayPlaying;
    }

    public void setDelayPlaying(boolean delayPlaying) {
        this.delayPlaying = delayPlaying;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public void readXML(XMLableReader reader) {
        String tmp;
        if (reader.isAttr()) {
            if ((tmp = reader.getAttr("showWindow")) != null) {
                showWindow = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("windowPosition")) != null) {
                windowPosition = Integer.parseInt(tmp);
            }
            if ((tmp = reader.getAttr("align")) != null) {
                align = Integer.parseInt(tmp);
            }
            if ((tmp = reader.getAttr("delayPlaying")) != null) {
                delayPlaying = Boolean.valueOf(tmp).booleanValue();
            }
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Parameters".equals(tagName)) {
                setParameters(ReportXMLUtils.readParameters(reader));
            } else if ("ParameterUI".equals(tagName)) {
                Object ui = ReportXMLUtils.readXMLable(reader);
                if (ui instanceof ParameterUI) {
                    parameterUI = (ParameterUI) ui;
                }
            } else if ("Title".equals(tagName)) {
                parameterWindowTitle = reader.getElementValue();
            } else if ("Background".equals(tagName)) {
                background = BaseXMLUtils.readBackground(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("showWindow", showWindow).attr("windowPosition", windowPosition)
                .attr("align", align).attr("delayPlaying", delayPlaying);
        if (parameterWindowTitle != null) {
            writer.startTAG("Title").textNode(parameterWindowTitle).end();
        }
        if (parameterList.size() > 0) {
            ReportXMLUtils.writeParameters(writer, getParameters());
        }
        if (parameterUI != null) {
            ReportXMLUtils.writeXMLable(writer, parameterUI, "ParameterUI");
        }
        if (background != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportParameterAttr cloned = (ReportParameterAttr) super.clone();
        cloned.parameterList = new ArrayList();
        for (int i = 0; i < parameterList.size(); i++) {
            cloned.parameterList.add(((Parameter) parameterList.get(i)).clone());
        }
        if (parameterUI != null) {
            cloned.parameterUI = (ParameterUI) parameterUI.clone();
        }
        if (background != null) {
            cloned.background = (Background) background.clone();
        }
        return cloned;
    }
}
