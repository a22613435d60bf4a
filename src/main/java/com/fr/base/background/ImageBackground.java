package com.fr.base.background;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.chart.core.ChartUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Image for background.
 */
public class ImageBackground extends AbstractBackground {

	/** 图像*/
	private transient Image image = null;
	
	/** 布局样式*/
	private int layout = 3;
	
    /**
     * -1 means no specified size, so the image's own size is used on that axis.
     */
    private double specifiedImageWidth = -1;//  自定义图片宽度，默认为-1 
    
    private double specifiedImageHeight = -1;//  自定义图片高度，默认为-1 

    /**
	 * 构造函数
	 */
	public ImageBackground() {
		this(null);
	}

	/**
	 * Constructor of Image background
     * @param image 图片
     */
	public ImageBackground(Image image) {
        // Every constructor ends in setLayout, so the field default of 3 is always replaced. The
        // no-argument and one-argument forms give layout 0.
        this(image, 0);
    }


	/**
	 *  Constructor of Image background
	 * @param image  img
	 * @param layout  layout
	 */
	public ImageBackground(Image image, int layout) {
		this.setImage(image);
		this.setLayout(layout);
	}

	/**
	 * 返回图片
	 * @return 图片
	 */
	public Image  getImage() {
		return image;
	}

	/**
	 * 设置图片
	 * @param image 图片
	 */
	public void setImage(Image image) {
		this.image = image;
	}

	/**
	 * 返回布局样式
	 * @return 布局样式
	 */
	public int getLayout() {
		return layout;
	}
	
    /**
     * 得到特定长宽的图片 (但图片太大就有问题了，因为转成bufferedImage了)
     * @return 图片
     */
    public Image  getDefaultImage() {
        // The sizes are truncated to int before the -1 test. For example, 100.7 becomes 100, and
        // -1.5 also counts as unset.
        int width = (int)specifiedImageWidth;
        int height = (int)specifiedImageHeight;
        BufferedImage bufferImage;
        // With neither size specified, the stored image itself is returned, not a resized copy.
        if(width == -1 && height == -1 ){
            return getImage();
        }
        // Reaching here means at least one size was specified, so getImage() must be non-null or
        // this call throws.
        if(width == -1){
            width = getImage().getWidth(null);
        }
        if(height == -1){
            height = getImage().getHeight(null);
        }
        bufferImage = GraphHelper.createBufferedImage(width, height, 2);
        Graphics2D g2d = bufferImage.createGraphics();
        // The image is drawn through paint(), so the layout and specified size also apply inside
        // the new buffer.
        paint(g2d, new Rectangle2D.Double(0, 0, width, height));
        bufferImage.flush();
        g2d.dispose();
        return bufferImage;
    }
    
    /**
     * 获取自定义的图片width
     * 
     * @return 图片width
     * */
    public double getSpecifiedImageWidth() {
        return specifiedImageWidth;
    }

    /**
     * 设置自定义图片宽度，默认为-1
     * 
     * @param specifiedImageWidth 图片width
     * */
    public void setSpecifiedImageWidth(double specifiedImageWidth) {
        this.specifiedImageWidth = specifiedImageWidth;
    }

    /**
     * 获取自定义的图片高度
     * 
     * @return 图片高度
     * */
    public double getSpecifiedImageHeight() {
        return specifiedImageHeight;
    }

    /**
     * 设置自定义图片高度，默认为-1
     * 
     * @param specifiedImageHeight 图片高度
     * 
     */
    public void setSpecifiedImageHeight(double specifiedImageHeight) {
        this.specifiedImageHeight = specifiedImageHeight;
    }

    /**
	 * 设置布局样式
	 * @param layout 布局样式
	 */
	public void setLayout(int layout) {
		this.layout = layout;
	}

	/**
	 * 以特定方式填充背景
     * @param g 画板
     * @param s path边
     */
	public void paint(Graphics g, Shape s) {
		if (getImage() == null) {
			return;
		}
		
		Rectangle2D rec2D = s.getBounds2D();
		Graphics2D g2d = (Graphics2D) g;
		// The old clip is saved so it can be restored after clipping to the shape.
		Shape clip = g2d.getClip();
		g2d.clip(s);
		g2d.translate(rec2D.getX(), rec2D.getY());
		// The image is laid out from the bounds' top-left, with the bounds size truncated to int.
		GraphHelper.paintImage(g2d, (int) rec2D.getWidth(), (int) rec2D.getHeight(), getImage(), null, getLayout(), (int)getSpecifiedImageWidth(),(int)getSpecifiedImageHeight());
		// The translation must be undone before setClip, because the saved clip is in untranslated
		// coordinates.
		g2d.translate(-rec2D.getX(), -rec2D.getY());
		g2d.setClip(clip);
	}
	
	/**
	 * 添加设置水平间隔和垂直间隔的填充图片方法
	 * 
	 * @param g
	 *            画板
	 * @param s
	 *            path边
	 * @param width 间隔
	 * @param height 间隔
	 */
	public void paint2(Graphics g, Shape s, int width, int height) {
		if (getImage() == null) {
			return;
		}
		Rectangle2D rec2D = s.getBounds2D();
		Graphics2D g2d = (Graphics2D) g;
		Shape clip = g2d.getClip();
		g2d.clip(s);
		g2d.translate(rec2D.getX(), rec2D.getY());
		// Same steps as paint, but width and height are passed on as the spacing between images.
		GraphHelper.paintImage2(g2d, (int) rec2D.getWidth(),(int) rec2D.getHeight(),
				getImage(), null, getLayout(), (int) getSpecifiedImageWidth(),
				(int) getSpecifiedImageHeight(), width, height);

		g2d.translate(-rec2D.getX(), -rec2D.getY());
		g2d.setClip(clip);
	}

    /**
	 * 序列化问题
	 * @param in 流
	 * @throws ClassNotFoundException 类没找到异常
	 * @throws IOException  IO错误异常
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		// image is transient and travels as an ImageSerializable after the default fields. This
		// read order must match writeObject.
		in.defaultReadObject();

		Object obj = in.readObject();

		if (obj != null) {
			image = ((ImageSerializable) obj).getImage();
		}
	}
	
	/**
	 * 流序列化问题
	 * @param out  输出流
	 * @throws IOException IO 错误
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();

		if (image != null) {
			out.writeObject(new ImageSerializable(image));
		} else {
			out.writeObject(null);
		}
	}
	
	/**
	 * 比较两个对象是否相等 
	 * @param o obj
	 * @return 相等则返回true 否则返回false
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ImageBackground)) {
			return false;
		}
		ImageBackground background = (ImageBackground) o;
		// Layout and both specified sizes must also match. Otherwise equal images in different
		// layouts differ.
		return this.getLayout() == background.getLayout() &&
			ComparatorUtils.imageEquals(this.getImage(), background.getImage()) &&
            this.getSpecifiedImageWidth() == background.getSpecifiedImageWidth() &&
            this.getSpecifiedImageHeight() == background.getSpecifiedImageHeight();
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

        jo.put("layout", layout);
        jo.put("specifiedImageHeight", specifiedImageHeight);
        jo.put("specifiedImageWidth", specifiedImageWidth);
        // Size and image data are written only when an image is set. getWidth(null) or
        // getHeight(null) yields -1 while the image's size is not yet known.
        if (getImage() != null) {
            jo.put("imgWidth", getImage().getWidth(null));

            jo.put("imgHeight", getImage().getHeight(null));

            ChartUtils.image2JS(jo, getImage());

        }

        return jo;
    }

    /**
     * BackgroundType
     *
     * @return ImageBackground
     */
    public String getBackgroundType() {
        return "ImageBackground";
    }
}
