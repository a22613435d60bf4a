/*
 * A dictionary backed by two parallel arrays: the key at index i maps to the value at the same
 * index. Lookups scan the keys in order and return the first match. Iteration yields MV pairs
 * built from the same index positions. XML output always uses CustomDictAttr with Dict children.
 * Reading also accepts CustomMapAttr and CustomMap. customify copies the entries of any Dictionary
 * into a new instance.
 */
package com.fr.data.impl;

import com.fr.base.ArrayUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.data.core.DataUtils;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomDictionary extends AbstractDict {

    /**
     * keys and values must stay the same length, because every index method reads both arrays at
     * the same position.
     */
    protected Object[] keys;
    protected Object[] values;

    public CustomDictionary() {
        keys = new Object[]{};
        values = new Object[]{};
    }

    public CustomDictionary(Object[] keys, Object[] values) {
        setKV(keys, values);
    }

    /**
     * If the lengths differ, the call is ignored and the previous arrays remain; when called from
     * the two-argument constructor, both fields then stay null. Accepted arrays are stored as
     * given, not copied, so later changes by the caller show through.
     */
    public void setKV(Object[] keys, Object[] values) {
        if (ArrayUtils.isSameLength(keys, values)) {
            this.keys = keys;
            this.values = values;
        }
    }

    public int size() {
        return keys.length;
    }

    /**
     * Returns the internal array itself, so writing into it changes this dictionary.
     */
    public Object[] keys() {
        return keys;
    }

    public Object[] values() {
        return values;
    }

    public Object getKey(int idx) {
        return keys[idx];
    }

    public Object getValue(int idx) {
        return values[idx];
    }

    /**
     * Scans in index order, so with duplicate keys the first wins. For example, with keys [1, 2,
     * 1] and values [a, b, c], get(1) returns a. A missing key and a key mapped to null both
     * return null. The calculator is not used.
     */
    public Object get(Object key, Calculator calculator) {
        for (int i = 0, len = size(); i < len; i++) {
            if (ComparatorUtils.equals(keys[i], key)) {
                return values[i];
            }
        }
        return null;
    }

    public boolean equals(Object obj) {
        return obj instanceof CustomDictionary
                && super.equals(obj)
                && ComparatorUtils.equals(((CustomDictionary) obj).keys, keys)
                && ComparatorUtils.equals(((CustomDictionary) obj).values, values);
    }

    public Iterator entrys(Calculator calculator) {
        return new EntryIterator();
    }

    private class EntryIterator implements Iterator {
        private int next = 0;

        /**
         * Reads size() and the arrays live, so it reflects any arrays installed after the iterator
         * was created.
         */
        public boolean hasNext() {
            return next < size();
        }

        /**
         * Calling next past the end indexes beyond the arrays and throws
         * ArrayIndexOutOfBoundsException.
         */
        public Object next() {
            Dictionary.MV mv = new Dictionary.MV(keys[next], values[next]);
            next++;
            return mv;
        }

        /**
         * Does nothing; entries cannot be removed through the iterator.
         */
        public void remove() {
            return;
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("CustomDictAttr".equals(tagName) || "CustomMapAttr".equals(tagName)) {
                // Each Dict or CustomMap child adds exactly one key and one value, keeping the two
                // lists aligned. The finished lists replace both arrays wholesale, so reading
                // replaces the entries rather than appending.
                final List keyList = new ArrayList();
                final List valueList = new ArrayList();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if ("Dict".equals(tagName) || "CustomMap".equals(tagName)) {
                                // Attribute strings are converted back to objects by
                                // DataUtils.readDictObject, the counterpart of writeDictObject in
                                // writeXML.
                                keyList.add(DataUtils.readDictObject(reader.getAttr("key")));
                                valueList.add(DataUtils.readDictObject(reader.getAttr("value")));
                            }
                        }
                    }
                });
                this.keys = keyList.toArray();
                this.values = valueList.toArray();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The older CustomMapAttr and CustomMap names are accepted on read but never written.
        writer.startTAG("CustomDictAttr");
        for (int i = 0, len = size(); i < len; i++) {
            writer.startTAG("Dict").
                    attr("key", DataUtils.writeDictObject(keys[i])).
                    attr("value", DataUtils.writeDictObject(values[i])).
                    end();
        }
        writer.end();
    }

    public String toString() {
        return new StringBuffer()
                .append("CustomDict[DictSize:")
                .append(size())
                .append("]")
                .toString();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * A null dictionary yields an empty one. Each entry's model becomes a key and its view becomes
     * a value, in iteration order, so a source with pairs (1, one) and (2, two) gives keys [1, 2]
     * and values [one, two].
     */
    public static CustomDictionary customify(Dictionary diect){
        List keyList = new ArrayList();
        List valueList = new ArrayList();
        if(diect != null){
            Iterator it = diect.entrys(null);
            while (it.hasNext()) {
                Dictionary.MV mv = (Dictionary.MV) it.next();
                keyList.add(mv.getModel());
                valueList.add(mv.getView());
            }
        }
        return new CustomDictionary(keyList.toArray(), valueList.toArray());
    }
}
