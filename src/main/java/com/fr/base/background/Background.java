package com.fr.base.background;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * This interface represents all backgrounds.
 */
public interface Background extends Cloneable, Serializable {

	/** 填充背景多边形
	 * @param g 画板 
	 * @param s path边
	 */
	public void paint(Graphics g, Shape s);

	/**
	 * 覆写 equals 方法
	 * @param  o 要比较的对象
	 * @return 二者相等则返回true，否则返回false
	 */
	public boolean equals(Object o);

	/**
	 * 复制当前单元背景
	 * @return   单元背景
	 * @throws CloneNotSupportedException 不支持拷贝操作 
	 */
	public Object clone() throws CloneNotSupportedException;

    /**
     * Returns the background to JSONObject.
     *
     * @return the background as JSONObject
     *
     * @throws JSONException if the JSON object cannot be built
     */
    public JSONObject toJSONObject() throws JSONException;
    
    /**
     * @return BackgroundType
     */
    public String getBackgroundType();
}
