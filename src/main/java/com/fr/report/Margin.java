package com.fr.report;

import java.io.Serializable;

/**
 * Page margins in inches.
 */
public class Margin implements Cloneable, Serializable {
    private static final long serialVersionUID = 6423518937287357290L;

    private double top;
    private double left;
    private double bottom;
    private double right;

    public Margin() {
        this(0.27, 0.75, 0.27, 0.75);
    }

    public Margin(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getBottom() {
        return bottom;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    public double getRight() {
        return right;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Margin)) {
            return false;
        }
        Margin other = (Margin) obj;
        return top == other.top && left == other.left && bottom == other.bottom && right == other.right;
    }

    public int hashCode() {
        return (int) (top * 1000 + left * 100 + bottom * 10 + right);
    }

    public String toString() {
        return "Margin[" + top + "," + left + "," + bottom + "," + right + "]";
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
