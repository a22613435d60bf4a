/*
 * Holds the state every report cell shares and reads, writes, copies and serializes it: a value, a
 * style, a map of free-form attributes that is created on demand, and an EM of optional typed
 * attributes such as present, widget, highlights and expand settings. Each typed setter treats
 * EM.EMPTY_ATTR as a shared empty sentinel. It swaps in a new EM before the first put and restores
 * the sentinel when the last entry is removed. The reader calls readXML once for the element's
 * attributes and once per child tag; this fills position, value and optional attributes, while
 * style indexes are parked in a per-thread style list. writeXML emits the value and each optional
 * attribute that is set, clone and deriveCellElement make copies at new positions, and the private
 * serialization hooks carry the transient value.
 */
package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.FCloneable;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.cellElement.BarcodePresent;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellInsertPolicyAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.DictPresent;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.EM;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedNameWidget;
import com.fr.report.io.xml.SynchronizedStyleList;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Primitive;
import com.fr.report.web.ui.Widget;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base implementation of a report cell element.
 */

public abstract class AbstractCellElement implements CellElement {
    /*
	 * Cell style
	 */
    protected Style style = Style.DEFAULT_STYLE;

    /*
	 * Optional attributes (hyperlinks, highlights, present, widget, ...)
	 */
    protected EM optionalAttributes = EM.EMPTY_ATTR;

    /**
	 * Attributes map
	 */
    protected Map attributes = null;
    /*
	 * Cell value
	 */
    protected transient Object value = Primitive.NULL;

    /**
	 * Returns the value
	 * @return the value
	 */
    public Object getValue() {
        // Starts as Primitive.NULL for a new cell, but a deserialized cell whose stored value was
        // null holds null instead.
        return value;
    }

    /**
	 * @see CellElement#setValue(java.lang.Object)
	 */
    public void setValue(Object value) {
        // Neither converted nor null-checked; writeXML later treats null and Primitive.NULL alike
        // and writes no value for either.
        this.value = value;
    }

    /**
	 * Returns an iterator over the attribute keys
	 * @return attribute key iterator
	 */
    public Iterator attributeKeyIterator() {
        // attributes is kept null whenever it would be empty, so a cell with no attributes returns
        // an empty-list iterator without allocating a map.
        if (attributes == null) {
            return Collections.EMPTY_LIST.iterator();
        } else {
            return attributes.keySet().iterator();
        }
    }

    /**
	 * Set Attribute Value
	 * @param key Attribute Name
	 * @param attrValue Attribute Value, null removes the attribute
	 */
    public void setAttribute(Object key, Object attrValue) {
        // A null key is ignored and nothing is stored or removed.
        if (key == null) {
            return;
        }

        // Null values are never stored, so setAttribute(k, null) acts as removeAttribute(k) and
        // getAttribute cannot tell a removed key from one never set.
        if (attrValue == null) {
            removeAttribute(key);
            return;
        }

        // The map is created on the first non-null put; for example, setAttribute("a", x) on a
        // fresh cell creates it holding one entry.
        if (attributes == null) {
            attributes = new HashMap();
        }

        attributes.put(key, attrValue);
    }

    /**
	 * Get Attribute
	 * @param key Attribute Key
	 * @return Attribute Value
	 */
    public Object getAttribute(Object key) {
        return attributes == null ? null : attributes.get(key);
    }

    /**
	 * Remove Attribute
	 * @param key Attribute Key
	 * @return Removed Object
	 */
    public Object removeAttribute(Object key) {
        Object removed = null;

        if (attributes != null && key != null) {
            removed = attributes.remove(key);

            // Dropping the map once its last key goes keeps it null rather than empty, which
            // attributeKeyIterator, getAttribute and clone test for; for example, removing the
            // only entry gives size 0, so attributes becomes null.
            if (attributes.size() == 0) {
                attributes = null;
            }
        }

        return removed;
    }

    /**
	 * Get Style
	 * @return cell style, never null
	 */
    public Style getStyle() {
        // A null style, whether from setStyle(null) or from deserialization, is replaced by
        // Style.DEFAULT_STYLE on first read, so callers never see null.
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }

        return style;
    }

    /**
	 * Set Style
	 * @param style Cell Style
	 */
    public void setStyle(Style style) {
        // Null is accepted here; getStyle turns it into the default later.
        this.style = style;
    }

    /**
	 * Get the named hyperlink group
	 * @return hyperlink group or null
	 */
    public NameJavaScriptGroup getNameHyperlinkGroup() {
        // Getters cast whatever is stored under their key, so an entry of another type put through
        // the raw EM from getOptionalAttributes fails here with ClassCastException.
        return (NameJavaScriptGroup) optionalAttributes.get(CellElementAttribute.NAMEHYPERLINKGROUP);
    }

    /**
	 * Set the named hyperlink group
	 * @param group hyperlink group, null removes it
	 */
    public void setNameHyperlinkGroup(NameJavaScriptGroup group) {
        // Removing from the sentinel is harmless when the key is absent; once the last entry goes,
        // the field falls back to the shared EM.EMPTY_ATTR so empty cells do not each keep their
        // own EM.
        if (group == null) {
            optionalAttributes.remove(CellElementAttribute.NAMEHYPERLINKGROUP);

            if (optionalAttributes.size() == 0) {
                optionalAttributes = EM.EMPTY_ATTR;
            }
        } else {
            // The identity check ensures the shared sentinel itself is never written to; a put
            // into it would give the attribute to every cell still pointing at it.
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }

            optionalAttributes.put(CellElementAttribute.NAMEHYPERLINKGROUP, group);
        }
    }

    /**
	 * highlight
	 */
    public HighlightGroup getHighlightGroup() {
        return (HighlightGroup) optionalAttributes.get(CellElementAttribute.HIGHLIGHTGROUP);
    }

    /**
	 * highlight
	 */
    public void setHighlightGroup(HighlightGroup group) {
        // Same sentinel handling as setNameHyperlinkGroup: null removes the group, and the last
        // removal restores EM.EMPTY_ATTR.
        if (group == null) {
            optionalAttributes.remove(CellElementAttribute.HIGHLIGHTGROUP);

            if (optionalAttributes.size() == 0) {
                optionalAttributes = EM.EMPTY_ATTR;
            }
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }

            optionalAttributes.put(CellElementAttribute.HIGHLIGHTGROUP, group);
        }
    }

    /**
	 * Get Present
	 * return Present
	 */
    public Present getPresent() {
        return (Present) optionalAttributes.get(CellElementAttribute.PRESENT);
    }

    /**
	 * Set Present
	 * present Present
	 */
    public void setPresent(Present present) {
        // Present is replaced wholesale; readXML calls this for Present, BarcodeAttr and
        // Dict/Map/MapFactory tags, so whichever of those comes last in a cell's XML wins.
        if (present == null) {
            optionalAttributes.remove(CellElementAttribute.PRESENT);

            if (optionalAttributes.size() == 0) {
                optionalAttributes = EM.EMPTY_ATTR;
            }
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }

            optionalAttributes.put(CellElementAttribute.PRESENT, present);
        }
    }

    /**
	 * Get Cell GUI attribute.
	 */
    public CellGUIAttr getCellGUIAttr() {
        return (CellGUIAttr) optionalAttributes.get(CellElementAttribute.CELLGUIATTR);
    }

    /**
     * Set Cell GUI attribute.
	 * 
	 */
    public void setCellGUIAttr(CellGUIAttr attr) {
        if (attr == null) {
            optionalAttributes.remove(CellElementAttribute.CELLGUIATTR);

            if (optionalAttributes.size() == 0) {
                optionalAttributes = EM.EMPTY_ATTR;
            }
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }

            optionalAttributes.put(CellElementAttribute.CELLGUIATTR, attr);
        }
    }

    /**
	 * Get Cell Expand Attr
	 * @return Cell expand property
	 */
    public CellExpandAttr getCellExpandAttr() {
        return (CellExpandAttr) optionalAttributes.get(CellElementAttribute.CELLEXPANDATTR);
    }

    /**
	 * Set Cell Expand Attr
	 * @param attr Cell expand property
	 */
    public void setCellExpandAttr(CellExpandAttr attr) {
        // readXML reaches this from both the Expand and the CellExpandAttr tags, the later tag
        // replacing the earlier.
        if (attr == null) {
            optionalAttributes.remove(CellElementAttribute.CELLEXPANDATTR);

            if (optionalAttributes.size() == 0) {
                optionalAttributes = EM.EMPTY_ATTR;
            }
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }

            optionalAttributes.put(CellElementAttribute.CELLEXPANDATTR, attr);
        }
    }

    /**
	 * Get Cell Insert Policy
	 * @return Policy
	 */
    public CellInsertPolicyAttr getCellInsertPolicyAttr() {
        return (CellInsertPolicyAttr) optionalAttributes.get(CellElementAttribute.CELLINSERTPOLICYATTR);
    }

    /**
	 * Set Cell Insert Policy
	 * @param  attr Cell insert Property
	 */
    public void setCellInsertPolicyAttr(CellInsertPolicyAttr attr) {
        if (attr == null) {
            optionalAttributes.remove(CellElementAttribute.CELLINSERTPOLICYATTR);

            if (optionalAttributes.size() == 0) {
                optionalAttributes = EM.EMPTY_ATTR;
            }
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }

            optionalAttributes.put(CellElementAttribute.CELLINSERTPOLICYATTR, attr);
        }
    }

    /**
	 * Get Widget
	 * return widget of the cell
	 */
    public Widget getWidget() {
        return (Widget) optionalAttributes.get(CellElementAttribute.WIDGET);
    }

    /**
	 * Set Widget
	 * widget widget of the cell
	 */
    public void setWidget(Widget widget) {
        // readXML calls this both for a top-level Widget tag and for one nested inside
        // CellGUIAttr.
        if (widget == null) {
            optionalAttributes.remove(CellElementAttribute.WIDGET);

            if (optionalAttributes.size() == 0) {
                optionalAttributes = EM.EMPTY_ATTR;
            }
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }

            optionalAttributes.put(CellElementAttribute.WIDGET, widget);
        }
    }

    /**
	 * Get Cell page Property
	 * @return Cell page Property
	 */
    public CellPageAttr getCellPageAttr() {
        return (CellPageAttr) optionalAttributes.get(CellElementAttribute.PAGE);
    }

    /**
	 * Set Cell page Property
	 * @param attr Cell page Property
	 */
    public void setCellPageAttr(CellPageAttr attr) {
        if (attr == null) {
            optionalAttributes.remove(CellElementAttribute.PAGE);

            if (optionalAttributes.size() == 0) {
                optionalAttributes = EM.EMPTY_ATTR;
            }
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }

            optionalAttributes.put(CellElementAttribute.PAGE, attr);
        }
    }

    /**
	 * Get Cell Script
	 * return Cell Script
	 */
    public String getScript() {
        return (String) optionalAttributes.get(CellElementAttribute.SCRIPT);
    }

    /**
	 * Set Cell Script
	 * script Cell Script, null removes the script
	 */
    public void setScript(String s) {
        // A blank but non-null script is stored here, although writeXML does not write it out.
        if (s == null) {
            optionalAttributes.remove(CellElementAttribute.SCRIPT);

            if (optionalAttributes.size() == 0) {
                optionalAttributes = EM.EMPTY_ATTR;
            }
        } else {
            if (optionalAttributes == EM.EMPTY_ATTR) {
                optionalAttributes = new EM();
            }

            optionalAttributes.put(CellElementAttribute.SCRIPT, s);
        }
    }

    /**
	 * Get the optional attributes
	 */
    public EM getOptionalAttributes() {
        // Returns the live instance, possibly the shared EM.EMPTY_ATTR; putting into the returned
        // object directly bypasses the sentinel check the setters make.
        return this.optionalAttributes;
    }

    /**
	 * Set the optional attributes
	 */
    public void setOptionalAttributes(EM attr) {
        // There is no null check, and every typed getter and setter dereferences this field, so
        // passing null makes them throw NullPointerException.
        this.optionalAttributes = attr;
    }

    /**
	 * Read file
	 * @param reader xml reader
	 */
    public void readXML(XMLableReader reader) {
        // The reader invokes this once with isAttr() true for the cell tag's own attributes and
        // once per child element with isChildNode() true; each branch handles only its own pass.
        if (reader.isAttr()) {
            String columnText = null;

            if ((columnText = reader.getAttr("c")) != null) {
                // Position values are clamped: a column or row below zero becomes 0 and a span
                // below one becomes 1, e.g. r="-2" gives row 0 and cs="0" gives span 1; a
                // non-numeric value throws NumberFormatException.
                this.setColumn(Math.max(Integer.parseInt(columnText), 0));
            }

            String rowText = null;

            if ((rowText = reader.getAttr("r")) != null) {
                this.setRow(Math.max(Integer.parseInt(rowText), 0));
            }

            String columnSpanText = null;

            if ((columnSpanText = reader.getAttr("cs")) != null) {
                this.setColumnSpan(Math.max(Integer.parseInt(columnSpanText), 1));
            }

            String rowSpanText = null;

            if ((rowSpanText = reader.getAttr("rs")) != null) {
                this.setRowSpan(Math.max(Integer.parseInt(rowSpanText), 1));
            }

            String styleIndexText = null;

            if ((styleIndexText = reader.getAttr("s")) != null) { // style index, resolved later from the style list
                // The cell is registered under the parsed index in the style list of the current
                // thread; the style field itself is not touched here.
                SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread()).put(
                        Integer.parseInt(styleIndexText), this
                );
            }
        }

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("Object".equals(tagName) || tagName.equals("O")) { // compatible
                Object readValue = ReportXMLUtils.readObject(reader, true, this);

                // A value read as a Parameter is swapped for whatever SynchronizedNameWidget holds
                // under the parameter's name, so the cell stores that object rather than the
                // Parameter.
                if (readValue instanceof Parameter) {
                    readValue = SynchronizedNameWidget.get(((Parameter) readValue).getName());
                }

                setValue(readValue);
            } else if ("Style".equals(tagName) || tagName.equals("CellStyle")) { // compatible

                String indexText = null;

                // Same per-thread registration as the s attribute, taken from the child tag's
                // index attribute; a tag without index registers nothing.
                if ((indexText = reader.getAttr("index")) != null) {
                    SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread()).put(
                            Integer.parseInt(indexText), this
                    );
                }
            } else if ("Present".equals(tagName)) {
                this.setPresent(ReportXMLUtils.readPresent(reader));
            } else if ("NameJavaScriptGroup".equals(tagName) || "NameHyperlinkGroup".equals(tagName) ||
                    "NameHyperlinks".equals(tagName) || "HyperlinkMap".equals(tagName)) {
                // Four tag names share one reader, and each replaces any hyperlink group set
                // earlier for this cell.
                NameJavaScriptGroup js = new NameJavaScriptGroup();
                reader.readXMLObject(js);
                this.setNameHyperlinkGroup(js);
            } else if ("HighlightList".equals(tagName)) {
                HighlightGroup group = new HighlightGroup();
                reader.readXMLObject(group);
                this.setHighlightGroup(group);
            } else if ("Expand".equals(tagName)) {
                CellExpandAttr expand = new CellExpandAttr();
                reader.readXMLObject(expand);
                this.setCellExpandAttr(expand);

                // version 6.1 templates: cells without a data column get expand direction 2
                if (!(getValue() instanceof DSColumn)) {
                    // The value is tested at this point, so the outcome depends on an O or Object
                    // child having been read before Expand; a value read later still counts as not
                    // being a DSColumn here.
                    double version = SynchronizedVersion.getSynchronizedVersion(Thread.currentThread()).getVersion();
                    // Exact double comparison: only a recorded version equal to 6.1 overrides the
                    // direction; any other version keeps the direction read from XML.
                    if (version == 6.1) {
                        expand.setDirection((byte) 2);
                    }
                }
            } else if ("CellGUIAttr".equals(tagName)) {
                // The anonymous XMLObject wraps a fresh CellGUIAttr and routes content: the tag's
                // attributes and most children go to that CellGUIAttr, while Widget or
                // CellEditorDef children become this cell's widget via readCellWidget.
                XMLObject dummy = new XMLObject(new CellGUIAttr()) {

                    public void readXML(XMLableReader child) {
                        if (child.isAttr()) {
                            ((CellGUIAttr) obj).readXML(child);
                        } else if (child.isChildNode()) {
                            String tag = child.getTagName();

                            if ("Widget".equals(tag) || "CellEditorDef".equals(tag)) {    // widget nested in CellGUIAttr
                                // AbstractCellElement.this is needed because plain this inside the
                                // anonymous class is the XMLObject.
                                AbstractCellElement.this.setWidget(ReportXMLUtils.readCellWidget(child));
                            } else {
                                ((CellGUIAttr) obj).readXML(child);
                            }
                        }
                    }
                };

                reader.readXMLObject(dummy);
                // getObject hands back the wrapped CellGUIAttr after the reader has filled it.
                this.setCellGUIAttr((CellGUIAttr) dummy.getObject());
            } else if (CellInsertPolicyAttr.XML_TAG.equals(tagName)) {
                CellInsertPolicyAttr cellInsertPolicy = new CellInsertPolicyAttr();
                reader.readXMLObject(cellInsertPolicy);
                this.setCellInsertPolicyAttr(cellInsertPolicy);
            } else if ("Widget".equals(tagName) || "CellEditorDef".equals(tagName)) {
                // A top-level widget is read with readWidget, unlike the nested CellGUIAttr case,
                // which uses readCellWidget.
                this.setWidget(ReportXMLUtils.readWidget(reader));
            } else if ("CellPageAttr".equals(tagName) || "CellAttr".equals(tagName)) {
                CellPageAttr cellPageAttr = new CellPageAttr();
                reader.readXMLObject(cellPageAttr);
                this.setCellPageAttr(cellPageAttr);
            } else if ("Script".equals(tagName)) {
                String script = reader.getElementValue();

                // When getElementValue returns null, any script set earlier stays in place.
                if (script != null) {
                    this.setScript(script);
                }
            } else if ("CellExpandAttr".equals(tagName)) {
                // CellExpandAttr
                final CellExpandAttr attr = new CellExpandAttr();

                // This older form is read by hand from the tag's attributes only; any child nodes
                // of the tag are ignored.
                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        if (reader.isAttr()) {

                            String directionText = null;

                            if ((directionText = reader.getAttr("direction")) != null) { // no direction attribute means direction 0
                                // The parsed int is narrowed to a byte, so only values within byte
                                // range keep their value.
                                attr.setDirection((byte) Integer.parseInt(directionText));
                            } else {
                                attr.setDirection((byte) 0);
                            }

                            String parentDefaultText = null;

                            // Order matters: parentDefault sets both flags, then leftParentDefault
                            // and upParentDefault each override one, and a left or up reference
                            // forces its own flag to false; e.g. parentDefault="true" plus left
                            // leaves left default false and up default true.
                            if ((parentDefaultText = reader.getAttr("parentDefault")) != null) {
                                attr.setLeftParentDefault(parentDefaultText.equalsIgnoreCase("true"));
                                attr.setUpParentDefault(parentDefaultText.equalsIgnoreCase("true"));
                            }

                            String leftParentDefaultText = reader.getAttr("leftParentDefault");
                            if (leftParentDefaultText != null) {
                                attr.setLeftParentDefault(leftParentDefaultText.equalsIgnoreCase("true"));
                            }

                            String leftText = reader.getAttr("left");
                            if (leftText != null) {
                                attr.setLeftParentColumnRow(BaseUtils.convertCellStringToColumnRow(leftText));
                                attr.setLeftParentDefault(false);
                            }

                            String upParentDefaultText = reader.getAttr("upParentDefault");
                            if (upParentDefaultText != null) {
                                attr.setUpParentDefault(upParentDefaultText.equalsIgnoreCase("true"));
                            }

                            String upText = reader.getAttr("up");
                            if (upText != null) {
                                attr.setUpParentColumnRow(BaseUtils.convertCellStringToColumnRow(upText));
                                attr.setUpParentDefault(false);
                            }
                        }
                    }
                });
                // Stored only after readXMLObject returns, when the anonymous reader has filled
                // the final attr.
                setCellExpandAttr(attr);
            } else if ("BarcodeAttr".equals(tagName)) {
                BarcodeAttr barcodeAttr = new BarcodeAttr();
                reader.readXMLObject(barcodeAttr);
                // A barcode is stored as a BarcodePresent, replacing any present already set.
                this.setPresent(new BarcodePresent(barcodeAttr));
            } else if ("Dict".equals(tagName) || "Map".equals(tagName) ||
                    "MapFactory".equals(tagName)) {
                // dictionary is read as a present
                this.setPresent(new DictPresent(DataXMLUtils.readXMLDictionary(reader)));
            } else if ("Hyperlink".equals(tagName)) {
                // A single hyperlink becomes a group holding that one script, replacing any group
                // set before.
                this.setNameHyperlinkGroup(
                        new NameJavaScriptGroup(ReportXMLUtils.readJavaScript(reader))
                );
            } else if ("Location".equals(tagName)) {
                String columnAttr = null;

                // Location accepts long or short attribute names, the long one winning when both
                // appear; unlike the c, r, cs and rs attributes these values are used as parsed,
                // with no minimum applied.
                if ((columnAttr = reader.getAttr("column")) != null) {
                    this.setColumn(Integer.parseInt(columnAttr));
                } else if ((columnAttr = reader.getAttr("c")) != null) {
                    this.setColumn(Integer.parseInt(columnAttr));
                }

                String rowAttr = null;

                if ((rowAttr = reader.getAttr("row")) != null) {
                    this.setRow(Integer.parseInt(rowAttr));
                } else if ((rowAttr = reader.getAttr("r")) != null) {
                    this.setRow(Integer.parseInt(rowAttr));
                }

                String columnSpanAttr = null;

                if ((columnSpanAttr = reader.getAttr("columnSpan")) != null) {
                    this.setColumnSpan(Integer.parseInt(columnSpanAttr));
                } else if ((columnSpanAttr = reader.getAttr("columnCount")) != null) {
                    this.setColumnSpan(Integer.parseInt(columnSpanAttr));
                }

                String rowSpanAttr = null;

                if ((rowSpanAttr = reader.getAttr("rowSpan")) != null) {
                    this.setRowSpan(Integer.parseInt(rowSpanAttr));
                } else if ((rowSpanAttr = reader.getAttr("rowCount")) != null) {
                    this.setRowSpan(Integer.parseInt(rowSpanAttr));
                }

            }
        }
    }

    /**
	 * Writes the cell as XML
	 * @param writer Output
	 */
    public void writeXML(XMLPrintWriter writer) {
        // Writes child tags in a fixed order: value, hyperlinks, highlights, present, GUI attr,
        // expand, insert policy, widget, page attr, script; an attribute that is not set gets no
        // tag, and this method writes neither position nor style.
        Object v = this.getValue();

        // An empty cell (Primitive.NULL, the value a cell read without <O> has) writes no value.
        if (v != null && v != Primitive.NULL) {
            ReportXMLUtils.writeObject(writer, v);
        }

        NameJavaScriptGroup name = this.getNameHyperlinkGroup();

        if (name != null) {
            name.writeXML(writer);
        }

        HighlightGroup group = this.getHighlightGroup();

        // An empty highlight group is dropped on write, so reading the XML back yields no group
        // rather than an empty one.
        if (group != null && group.size() > 0) {
            group.writeXML(writer);
        }

        Present present = this.getPresent();

        if (present != null) {
            ReportXMLUtils.writeXMLable(writer, present, "Present");
        }

        CellGUIAttr attr = this.getCellGUIAttr();

        if (attr != null) {
            attr.writeXML(writer);
        }

        CellExpandAttr expand = this.getCellExpandAttr();

        if (expand != null) {
            expand.writeXML(writer);   
        }

        CellInsertPolicyAttr policy = this.getCellInsertPolicyAttr();

        if (policy != null) {
            policy.writeXML(writer);
        }

        Widget widget = this.getWidget();

        if (widget != null) {
            // The widget is written as its own Widget tag, not inside CellGUIAttr, although
            // readXML accepts both placements.
            ReportXMLUtils.writeXMLable(writer, widget, "Widget");
        }

        CellPageAttr pageAttr = this.getCellPageAttr();

        if (pageAttr != null) {
            pageAttr.writeXML(writer);
        }

        String script = this.getScript();

        // Null, empty or whitespace-only scripts produce no Script tag.
        if (StringUtils.isNotBlank(script)) {
            writer.startTAG("Script")
                    .textNode(script)
                    .end();
        }
    }

    /**
	 * Shallow copy of the cell at a new position
	 * @param dcol column of the copy
	 * @param drow row of the copy
	 * @return the copied CellElement
	 */
    public CellElement deriveCellElement(int dcol, int drow) {
        try {
            // super.clone() here is Object.clone, a field-by-field copy, so the copy shares value,
            // style, attributes map and optional-attributes EM with this cell; if the class is not
            // Cloneable, the CloneNotSupportedException is rethrown as a RuntimeException.
            AbstractCellElement ae = (AbstractCellElement) super.clone();

            ae.setRow(drow);
            ae.setColumn(dcol);
            return ae;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Shallow copy of the cell at a new position and span
	 * @param dcol column of the copy
	 * @param drow row of the copy
	 * @param columnSpan column span of the copy
	 * @param rowSpan row span of the copy
	 * @return the copied CellElement
	 */
    public CellElement deriveCellElement(int dcol, int drow, int columnSpan, int rowSpan) {
        try {
            // Same shallow copy with spans set too; because the EM is shared, a typed setter
            // called on the copy while it holds a non-sentinel EM also changes this cell.
            AbstractCellElement ae = (AbstractCellElement) super.clone();

            ae.setRow(drow);
            ae.setRowSpan(rowSpan);
            ae.setColumn(dcol);
            ae.setColumnSpan(columnSpan);
            return ae;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
	 * Copies the cell and sets location and size of the copy
	 * @param col X-position
	 * @param row Y-position
	 * @param columnSpan  column span
	 * @param rowSpan  row span
	 * @return A copy of the cell with the given x, y and spans
     * @see com.fr.report.CellElement#clone(int,int,int,int)
	 */
    public CellElement clone(int col, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
        // Goes through clone() rather than Object.clone, so value, optional attributes and
        // attribute map are copied as clone() does before position and spans are set.
        AbstractCellElement ae = (AbstractCellElement) this.clone();

        ae.setColumn(col);
        ae.setRow(row);
        ae.setColumnSpan(columnSpan);
        ae.setRowSpan(rowSpan);
        return ae;

    }

    /**
	 * Copies the cell, including value, optional attributes and attribute map.
	 * @return Copy of the cell
	 */
    public Object clone() throws CloneNotSupportedException {
        // Starts from the field-by-field copy, then replaces shared references: a value
        // implementing FCloneable is cloned, and any other value stays shared.
        AbstractCellElement ele = (AbstractCellElement) super.clone();

        if (this.getValue() != null && this.getValue() instanceof FCloneable) {
            ele.setValue(((FCloneable) this.getValue()).clone());
        }

        // clone() is called on the EM even when it is the EM.EMPTY_ATTR sentinel.
        ele.optionalAttributes = (EM) this.optionalAttributes.clone();
        if (this.getStyle() != null) {
            // getStyle never returns null, so this always runs, and the copy receives the same
            // Style object, not a copy of it.
            ele.setStyle(getStyle());
        }

        if (this.attributes != null) {
            // Only a present map is copied through BaseCoreUtils.cloneMap, so a cell without
            // attributes yields a copy whose map is still null.
            ele.attributes = BaseCoreUtils.cloneMap(attributes);
        }

        return ele;
    }

    // the transient value is serialized by hand, images through ImageSerializable
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        // The default read restores the non-transient fields; the value follows as one extra
        // object, in the same order writeObject wrote it.
        in.defaultReadObject();

        Object obj = in.readObject();

        // When a null value was stored, value stays null, because field initializers do not run
        // during deserialization, so such a cell holds null rather than Primitive.NULL.
        if (obj != null) {
            if (obj instanceof ImageSerializable) {
                // An ImageSerializable is unwrapped back to the Image that writeObject wrapped.
                this.value = ((ImageSerializable) obj).getImage();
            } else {
                this.value = obj;
            }

        }
    }

    /**
     * Writes the default fields first, then the value; java.awt.Image is not Serializable, so an
     * Image value is wrapped in ImageSerializable, which readObject unwraps.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        if (this.value != null && (this.value instanceof Image)) {
            out.writeObject(new ImageSerializable((Image) this.value));
        } else {
            out.writeObject(this.value);
        }

    }
}
