package com.fr.report.cellElement.core;

import java.io.Serializable;

/**
 * A small map of a cell's optional attributes, kept as two short arrays. EMPTY_ATTR is shared by
 * every cell without options and must never be put into.
 */
public class EM implements Cloneable, Serializable {
    private static final long serialVersionUID = -2936507113920378841L;

    public static final EM EMPTY_ATTR = new EM();

    private Object[] keys = new Object[0];
    private Object[] values = new Object[0];

    public EM() {
    }

    public Object get(Object key) {
        int index = indexOf(key);
        return index < 0 ? null : values[index];
    }

    /**
     * Puts the value under the key; a null value removes the key.
     */
    public void put(Object key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            remove(key);
            return;
        }
        int index = indexOf(key);
        if (index >= 0) {
            values[index] = value;
            return;
        }
        Object[] newKeys = new Object[keys.length + 1];
        Object[] newValues = new Object[values.length + 1];
        System.arraycopy(keys, 0, newKeys, 0, keys.length);
        System.arraycopy(values, 0, newValues, 0, values.length);
        newKeys[keys.length] = key;
        newValues[values.length] = value;
        keys = newKeys;
        values = newValues;
    }

    public Object remove(Object key) {
        int index = indexOf(key);
        if (index < 0) {
            return null;
        }
        Object removed = values[index];
        Object[] newKeys = new Object[keys.length - 1];
        Object[] newValues = new Object[values.length - 1];
        System.arraycopy(keys, 0, newKeys, 0, index);
        System.arraycopy(values, 0, newValues, 0, index);
        System.arraycopy(keys, index + 1, newKeys, index, keys.length - index - 1);
        System.arraycopy(values, index + 1, newValues, index, values.length - index - 1);
        keys = newKeys;
        values = newValues;
        return removed;
    }

    public int size() {
        return keys.length;
    }

    private int indexOf(Object key) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key || (keys[i] != null && keys[i].equals(key))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The copy has its own arrays; a value that has a public clone is cloned too.
     */
    public Object clone() throws CloneNotSupportedException {
        EM cloned = (EM) super.clone();
        cloned.keys = (Object[]) keys.clone();
        cloned.values = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            cloned.values[i] = cloneValue(values[i]);
        }
        return cloned;
    }

    private static Object cloneValue(Object value) throws CloneNotSupportedException {
        if (value instanceof com.fr.base.FCloneable) {
            return ((com.fr.base.FCloneable) value).clone();
        }
        if (value instanceof Cloneable) {
            try {
                return value.getClass().getMethod("clone").invoke(value);
            } catch (Exception e) {
                return value;
            }
        }
        return value;
    }
}
