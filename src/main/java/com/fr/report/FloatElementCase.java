package com.fr.report;

/**
 * Float element operations of a report. The list order is the drawing order: the end is the front.
 */
public interface FloatElementCase {

    void addFloatElement(FloatElement floatElement);

    FloatElement getFloatElement(String name);

    FloatElement removeFloatElement(String name);

    boolean removeFloatElement(FloatElement floatElement);

    void removeAllFloatElements();

    void bringFloatElementToFront(FloatElement floatElement);

    void sendFloatElementToBack(FloatElement floatElement);

    void bringFloatElementForward(FloatElement floatElement);

    void sendFloatElementBackward(FloatElement floatElement);
}
