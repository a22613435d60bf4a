package com.fr.base.background;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.core.ChartUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.io.InvalidObjectException;
import java.util.HashMap;
import java.util.Map;

/**
 * Color for background.
 */
public class ColorBackground extends AbstractBackground {
    private static final long serialVersionUID = -6930147321476711514L;
    /**
     * Background initialize color CBG
     */
    private static Map initializeCBG = new HashMap();
    /**
     * Color
     */
    private Color color = null;

    /**
     * 针对确定的颜色，返回相应的背景
     * 所以要去背景池中，看看有无对应当前color的背景对象 无的话创建 有的话直接取走
     *
     * @return 实例化背景对象
     */
    public static ColorBackground getInstance() {
        return getInstance(null);
    }

    /**
     * 返回color的背景
     *
     * @param color 背景颜色
     *
     * @return 对应颜色的背景对象
     */
    public static ColorBackground getInstance(Color color) {
        // Instances are cached per color, so equal colors share one object. A null key is allowed,
        // so getInstance() always hands back the same colorless instance.
        Object tmp = initializeCBG.get(color);
        if (tmp != null) {
            return (ColorBackground) tmp;
        }

        // 初始化颜色背景对象,防止不停的实例化.
        tmp = new ColorBackground(color);

        // add the new initialize color background to the map
        initializeCBG.put(color, tmp);

        return (ColorBackground) tmp;
    }

    /**
     * Constructor
     *
     * @param color 背景颜色
     */
    private ColorBackground(Color color) {
        this.color = color;
    }

    /**
     * 得到背景的颜色
     *
     * @return 返回背景色
     */
    public Color getColor() {
        return color;
    }

    /**
     * 填充背景多边形
     *
     * @param g 画板
     * @param s path边
     */
    public void paint(Graphics g, Shape s) {
        Color c = getColor();

        // A null color paints nothing and leaves the Graphics untouched.
        if (c == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        Paint paint = g2d.getPaint();

        g2d.setPaint(c);
        g2d.fill(s);
        // Put back the caller's paint so later drawing on the same Graphics is not tinted by this
        // color.
        g2d.setPaint(paint);
    }


    /**
     * 覆写 equals 方法.
     *
     * @param o 要比较的对象
     *
     * @return 二者相等则返回true, 否则返回false
     */
    public boolean equals(Object o) {
        return (o instanceof ColorBackground) && (ComparatorUtils.equals(((ColorBackground) o).getColor(), getColor()));
    }


    /**
     * 复制当前单元背景.
     *
     * @return 单元背景
     * @throws CloneNotSupportedException 不支持拷贝操作
     */
    public Object clone() throws CloneNotSupportedException {
        return (ColorBackground) super.clone();
    }

    /**
     * Read object
     *
     * @return 读取对象
     * @throws InvalidObjectException 对象无效异常
     */
    protected Object readResolve() throws InvalidObjectException {
        // Only an exact ColorBackground may pass through this pooling. A subclass that does not
        // override readResolve ends up here and is rejected. The Class is looked up once, then
        // kept in colorBackgroundClass.
        if (getClass() != (colorBackgroundClass == null ? (colorBackgroundClass = classForName("com.fr.base.background.ColorBackground")) : colorBackgroundClass)) {
            throw new InvalidObjectException("subclass didn't correctly implement readResolve");
        }

        // background initialize color CBG
        Object obj = initializeCBG.get(color);

        // A deserialized copy is swapped for the pooled instance of the same color. If none exists
        // yet, this copy becomes the pooled one.
        if (obj == null) {
            obj = this;
            initializeCBG.put(color, obj);
        }

        return obj;
    }

    /**
     * Returns the background to JSONObject.
     *
     * @return the background as JSONObject
     *
     * @throws JSONException if the JSON object cannot be built
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();

        // With no color the result is an empty JSON object.
        if (color != null) {
            jo.put("color", ChartUtils.color2JS(color));
        }

        return jo;
    }

    /**
     * BackgroundType
     *
     * @return ColorBackground
     */
    public String getBackgroundType() {
        return "ColorBackground";
    }

    /**
     * Corresponds to the equivalent Class.forName(className) exception handling
     */
    static Class colorBackgroundClass;

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            // Turns the checked lookup failure into an Error, so readResolve needs no extra throws
            // clause for it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
