/*
 * Draws a 3D box glyph: its position (x, y, z), width, height and deep are mapped through a
 * Projection to eight 2D corners. init fills points with those corners, and the face builders read
 * only points, so init has to run first; draw and getShape both call it before building any face.
 * The faces listed in covers are filled in list order, using brighter and darker versions of a
 * solid background colour for shading, and then outlined. The state is written to and read from
 * XML, and exported as JSON.
 */
package com.fr.chart.shape3d;

import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.GeneralGlyph;
import com.fr.chart.math.Object3D;
import com.fr.chart.math.Projection;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Iterator;

public class Cubic extends GeneralGlyph implements Object3D {
	private static final long serialVersionUID = 7339367968061606971L;
	public static final String XML_TAG = "Cubic";

	////////////////////////////////////
	//various specifications of Cubic//
	////////////////////////////////////

	public final static byte TOP 	  = 0;
	/**
	 * Face codes 0 to 5 are the values covers may hold; draw and getShape pass over any other byte
	 * through their default branches.
	 */
	public final static byte BOTTOM   = 1;
	public final static byte LEFT 	  = 2;
	public final static byte RIGHT	  = 3;
	public final static byte FRONT 	  = 4;
	public final static byte BACK 	  = 5;

    // 坐标的x
	private float x = 0f;

    // 坐标的y
	private float y = 0f;

    // 坐标的z
	private float z = 0f;

	//the width of cubic
	private float width;

	//the height of cubic
	private float height;

	//the deep of cubic
	private float deep = 60;

	//side specifications
	private byte[] covers = new byte[]{TOP, RIGHT, FRONT};


	//projection of cubic
	private Projection projection = new Projection ();

	/**
	 * Projected corners filled by init. Indices 0 to 3 lie at z and indices 4 to 7 at z - deep;
	 * within each group, bit 0 adds width and bit 1 adds height, so index 3 is (x+width, y+height,
	 * z) and index 6 is (x, y+height, z-deep).
	 */
	private Point2D[] points = new Point2D[8];

	/**
	 * width and height stay 0, so the faces collapse until setCubic or readXML supplies a size.
	 */
	public Cubic() {
		super();
	}

	//z set as 0
	public Cubic(double x, double y, double width, double height) {
		// z stays 0 and deep keeps its default of 60.
		super();
		this.x = (float)x;
		this.y = (float)y;
		this.width = (float)width;
		this.height = (float)height;
	}

	/**
	 * Delegates to the four-argument constructor and then sets z and deep, which that constructor
	 * leaves at their defaults.
	 */
	public Cubic(float x, float y, float z, float width, float height, float deep) {
		this(x, y, width, height);
		this.z = z;
		this.deep = deep;
	}

	public Cubic(double x, double y, double z, double width, double height, double deep) {
		super();
		this.x = (float)x;
		this.y = (float)y;
		this.z = (float)z;
		this.width = (float)width;
		this.height = (float)height;
		this.deep = (float)deep;
	}

    /**
	 * 设置要绘制的面
	 * @param covers 面的标识
	 */
	public void setCovers(byte[] covers){
		// The caller's array is stored as is, so later changes to it change which faces draw; null
		// draws no faces and gives an empty outline.
		this.covers = covers;
	}

	/**
     * 设置立方体的属性.
     * @param x  立方体的x值.
     * @param y  立方体的y值.
     * @param z  立方体的z值.
     * @param width  立方体的宽.
     * @param height 立方体的高.
     * @param deep   立方体的深度.
     */
	public void setCubic(double x, double y, double z, double width, double height, double deep) {
		// Every value is narrowed to float, so double precision beyond float range is lost.
		this.x = (float)x;
		this.y = (float)y;
		this.z = (float)z;
		this.width = (float)width;
		this.height = (float)height;
		this.deep = (float)deep;
	}

	/**
	 * 返回立方体的深度
	 * @return 深度
	 */
	public double getDeep() {
		return deep;
	}

	/**
	 * 设置立体的深度
	 * @param deep 深度
	 */
	public void setDeep(double deep) {
		this.deep = (float)deep;
	}

	/**
	 * 返回立方体的投影参数
	 * @return 投影
	 */
	public Projection getProjection() {
		return this.projection;
	}

	/**
	 * 设置立方体的投影参数
	 * @param projection 投影
	 */
	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	/**
	 * Generate brighter background of current background
	 * @return brighter background
	 */
	protected Background getBrighterBackground () {
		// Only a ColorBackground with a non-null colour gets a brighter copy; any other background
		// is returned unchanged, so it paints without shading.
		Background background = getBackground ();
		if ( background instanceof ColorBackground ) {
			Color c = ((ColorBackground)background).getColor ();
			if ( c != null ) {
				background = ColorBackground.getInstance ( c.brighter () );
			}
		}
		return background;
	}

	/**
	 * Gererate darker background of current background
	 * @return darker background
	 */
	protected Background getDarkerBackground () {
		// Same rule as getBrighterBackground, but using Color.darker.
		Background background = getBackground ();
		if ( background instanceof ColorBackground ) {
			Color c = ((ColorBackground)background).getColor ();
			if ( c != null ) {
				background = ColorBackground.getInstance ( c.darker () );
			}
		}
		return background;
	}

	/**
	 * draw the cubic
	 * @param g the g2d to draw
	 */
	public void draw(Graphics g) {
		// g must be a Graphics2D or this cast fails.
		Graphics2D g2d = (Graphics2D)g;
		Paint old = g2d.getPaint ();
		// The caller's paint and composite are saved here and restored at the end, so the alpha
		// and border colour set below do not leak into later drawing.
		Composite oc = g2d.getComposite();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				getAlpha()));//设置透明属性

		// Corners are recomputed on every draw, so changes to position, size or projection take
		// effect without any other call.
		init();

		//background
		if(getBackground()!=null){
			// Top and bottom share the brighter shade, left and right share the darker one, and
			// front and back use the plain background.
			Background btop = getBrighterBackground();
			Background bleft = getDarkerBackground();
			Background bright = getDarkerBackground();
			if(covers!=null){
				// Faces are painted in covers order, so later entries cover earlier ones where
				// they overlap.
				for(int i=0; i<covers.length; i++){
					switch(covers[i]){
						case TOP : btop.paint(g2d, top()); break;
						case LEFT : bleft.paint(g2d, left()); break;
						case BOTTOM : btop.paint(g2d, bottom()); break;
						case RIGHT : bright.paint(g2d, right()); break;
						case FRONT : getBackground().paint(g2d, front()); break;
						case BACK : getBackground().paint(g2d, back()); break;
						default : break;
					}
				}
			}
		}

		//border
		int borderStyle = getBorderStyle();
		// A border style of 0 skips outlines; otherwise every listed face is stroked in the border
		// colour after all fills.
		if(borderStyle!=0){
			g2d.setPaint(getBorderColor());
			if(covers!=null){
				for(int i=0; i<covers.length; i++){
					switch(covers[i]){
						case TOP : GraphHelper.draw(g2d, top(), borderStyle); break;
						case LEFT : GraphHelper.draw(g2d, left(), borderStyle); break;
						case BOTTOM : GraphHelper.draw(g2d, bottom(), borderStyle); break;
						case RIGHT : GraphHelper.draw(g2d, right(), borderStyle); break;
						case FRONT : GraphHelper.draw(g2d, front(), borderStyle); break;
						case BACK : GraphHelper.draw(g2d, back(), borderStyle); break;
						default : break;
					}
				}
			}
		}

		g2d.setPaint(old);
        g2d.setComposite(oc);
	}

	/**
	 * calculate the point positions of the cubic
	 */
	private void init()
	{
		// The four front corners lie at z; the four back corners at z - deep, so depth extends
		// toward negative z.
		points [0] = projection.projectee (x,  y, z);
		points [1] = projection.projectee (x + width, y, z);
		points [2] = projection.projectee (x, y + height, z);
		points [3] = projection.projectee (x + width, y + height, z);

		points [4] = projection.projectee (x, y, z - deep);
		points [5] = projection.projectee (x + width, y, z - deep);
		points [6] = projection.projectee (x, y + height, z - deep);
		points [7] = projection.projectee (x + width, y + height, z - deep);
	}

	/**
	 * top side
	 * @return top side
	 */
	private GeneralPath top()
	{
		// Top face: the plane at the starting y, joining front and back corners 0, 1, 5 and 4.
		GeneralPath gp = new GeneralPath();
		gp.moveTo ( (float)points[0].getX (), (float)points[0].getY ());
		gp.lineTo ( (float)points[1].getX (), (float)points[1].getY ());
		gp.lineTo ( (float)points[5].getX (), (float)points[5].getY ());
		gp.lineTo ( (float)points[4].getX (), (float)points[4].getY ());
		gp.closePath();
		return gp;
	}

	/**
	 * bottom side
	 * @return bottom side
	 */
	private GeneralPath bottom()
	{
		// Bottom face: the plane at y + height, joining corners 2, 3, 7 and 6.
		GeneralPath gp = new GeneralPath();
		gp.moveTo ( (float)points[2].getX (), (float)points[2].getY ());
		gp.lineTo ( (float)points[3].getX (), (float)points[3].getY ());
		gp.lineTo ( (float)points[7].getX (), (float)points[7].getY ());
		gp.lineTo ( (float)points[6].getX (), (float)points[6].getY ());
		gp.closePath();
		return gp;
	}

	/**
	 * right side
	 * @return right side
	 */
	private GeneralPath right()
	{
		// Right face: the plane at x + width, joining corners 1, 3, 7 and 5.
		GeneralPath gp = new GeneralPath();
		gp.moveTo ( (float)points[1].getX (), (float)points[1].getY ());
		gp.lineTo ( (float)points[3].getX (), (float)points[3].getY ());
		gp.lineTo ( (float)points[7].getX (), (float)points[7].getY ());
		gp.lineTo ( (float)points[5].getX (), (float)points[5].getY ());
		gp.closePath();
		return gp;
	}

	/**
	 * left side
	 * @return left side
	 */
	private GeneralPath left()
	{
		// Left face: the plane at the starting x, joining corners 0, 2, 6 and 4.
		GeneralPath gp = new GeneralPath();
		gp.moveTo ( (float)points[0].getX (), (float)points[0].getY ());
		gp.lineTo ( (float)points[2].getX (), (float)points[2].getY ());
		gp.lineTo ( (float)points[6].getX (), (float)points[6].getY ());
		gp.lineTo ( (float)points[4].getX (), (float)points[4].getY ());
		gp.closePath();
		return gp;
	}

    /**
	 * front side
	 * @return front side
	 */
	private GeneralPath front()
	{
		// Front face: the z plane, joining corners 0, 1, 3 and 2.
		GeneralPath gp = new GeneralPath();
		gp.moveTo ( (float)points[0].getX (), (float)points[0].getY ());
		gp.lineTo ( (float)points[1].getX (), (float)points[1].getY ());
		gp.lineTo ( (float)points[3].getX (), (float)points[3].getY ());
		gp.lineTo ( (float)points[2].getX (), (float)points[2].getY ());
		gp.closePath();
		return gp;
	}

	/**
	 * back side
	 * @return back side
	 */
	private GeneralPath back()
	{
		// Back face: the z - deep plane, joining corners 4, 5, 7 and 6.
		GeneralPath gp = new GeneralPath();
		gp.moveTo ( (float)points[4].getX (), (float)points[4].getY ());
		gp.lineTo ( (float)points[5].getX (), (float)points[5].getY ());
		gp.lineTo ( (float)points[7].getX (), (float)points[7].getY ());
		gp.lineTo ( (float)points[6].getX (), (float)points[6].getY ());
		gp.closePath();
		return gp;
	}

	/**
	 * draw points for test
	 * @param g to draw
	 */
	public void drawPoints(Graphics g)
	{
		// Labels the corners from the last init call; points holds nulls until draw or getShape
		// has run, so one of them must be called first.
		Graphics2D g2d = (Graphics2D)g;
		Paint old = g2d.getPaint ();
		g2d.setPaint (Color.BLACK);
		g2d.drawString ( "(" + x + "," + y + "," + 0 + ")",
			(int)points[0].getX (), (int)points[0].getY ());
		g2d.drawString ( "(" + (x+width) + "," + y + "," + 0 + ")",
			(int)points[1].getX (), (int)points[1].getY ());
		g2d.drawString ( "(" + x + "," + (y+height) + "," + 0 + ")",
			(int)points[2].getX (), (int)points[2].getY ());
		g2d.drawString ( "(" + (x+width) + "," + (y+height) + "," + 0 + ")",
			(int)points[3].getX (), (int)points[3].getY ());
		g2d.drawString ( "(" + x + "," + y + "," + (-deep) + ")",
			(int)points[4].getX (), (int)points[4].getY ());
		g2d.drawString ( "(" + (x+width) + "," + y + "," + (-deep) + ")",
			(int)points[5].getX (), (int)points[5].getY ());
		g2d.drawString ( "(" + x + "," + (y+height) + "," + (-deep) + ")",
			(int)points[6].getX (), (int)points[6].getY ());
		g2d.drawString ( "(" + (x+width) + "," + (y+height) + "," + (-deep) + ")",
			(int)points[7].getX (), (int)points[7].getY ());
		g2d.setPaint ( old );
	}

	/**
	 * Return outline of current shape
	 * @return outline of shape
	 */
	public Shape getShape () {
		// Each listed face is appended without joining it to the previous one, giving the union of
		// the faces' outlines; null or empty covers give an empty path.
		init ();

		GeneralPath gp = new GeneralPath ();
		if(covers!=null){
			for(int i=0; i<covers.length; i++){
				switch(covers[i]){
					case TOP : gp.append (top(),false);break;
					case RIGHT : gp.append (right(),false);break;
					case FRONT : gp.append (front(),false);break;
					case LEFT : gp.append (left(),false);break;
					case BOTTOM : gp.append (bottom(),false);break;
					case BACK : gp.append (back(),false);break;
					default : break;
				}
			}
		}
		return gp;
	}

    public Shape getOutline4Fill() {
        return getShape();
    }

	/**
	 * Return a list of child elements.
	 * The list is empty if there are no children.
	 * @return the children
	 */
	public Iterator selectableChildren() {
		// A cubic has no selectable children, so this always returns an empty iterator.
		return Collections.EMPTY_LIST.iterator();
	}

	/**
	 *  Read cubic from xml
	 *	@param reader represents a xmlfile reader
	 */
	public void readXML( XMLableReader reader ) {
		super.readXML ( reader );
		// Each call reads one child tag, which is Attr, Projection or Covers; an Attr value that
		// is not a valid float throws NumberFormatException from Float.valueOf.
		if ( reader.isChildNode() ) {
			String TagName = reader.getTagName();
			if ( TagName.equals ( "Attr" ) ) {
				String attrname;
				if ( (attrname = reader.getAttr( "x" )) != null ) {
					x = Float.valueOf (attrname).floatValue();
				}
				if ( (attrname = reader.getAttr( "y" )) != null ) {
					y = Float.valueOf (attrname).floatValue();
				}
				if ( (attrname = reader.getAttr( "z" )) != null ) {
					z = Float.valueOf (attrname).floatValue();
				}
				if ( (attrname = reader.getAttr( "width" )) != null ) {
					width = Float.valueOf (attrname).floatValue();
				}
				if ( (attrname = reader.getAttr( "height" )) != null ) {
					height = Float.valueOf (attrname).floatValue();
				}
				if ( (attrname = reader.getAttr( "deep" )) != null ) {
					deep = Float.valueOf (attrname).floatValue();
				}
			} else if ( TagName.equals ( "Projection" ) ) {
				// The projection is replaced by a newly read object, not updated in place.
				projection = (Projection)reader.readXMLObject ( new Projection() );
			} else if ( TagName.equals ( "Covers" ) ) {
				covers = BaseXMLUtils.readByteArray ( reader );
            }
		}
	}

	/**
	 *  Write cubic into xml
	 *	@param writer represents a xml writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG)
			  .attr ( "class", getClass().getName() );
		super.writeXML ( writer );
		writer.startTAG ( "Attr" )
			  .attr ( "x", x )
			  .attr ( "y", y )
			  .attr ( "z", z )
			  .attr ( "width", width )
			  .attr ( "height", height )
			  .attr ( "deep", deep )
			  .end();
		// Null or empty covers are not written, so reading the result into a new Cubic restores
		// the default TOP, RIGHT and FRONT faces.
		if ( covers != null && covers.length > 0 ) {
			writer.startTAG ( "Covers" );
			BaseXMLUtils.writeByteArray ( writer, covers );
			writer.end ();
		}
		// A null projection is simply left out of the XML.
		if ( projection != null ) {
			projection.writeXML ( writer );
		}
		writer.end();
	}

	/**
	 * Whether the two cubic diagrams are equal
	 * @param obj another cubic diagram
     * @return true if equal
     */
	public boolean equals(Object obj) {
		// Beyond the base properties, only deep and projection are compared; position, width,
		// height and covers are not part of this check.
		if(!(obj instanceof Cubic)){
			return false;
		}
		Cubic cubic = (Cubic)obj;
       
		 //比较基本属性
        if(!super.equals(cubic)){
            //基本属性不相等，就没必要进行下面的比较了
            return false;
        }      
        
		// Both sides return float values widened to double, so this exact comparison matches equal
		// floats.
		if(cubic.getDeep() != this.getDeep()){
            return false;
        }  
        
        if(!Equals.equals(cubic.getProjection(),this.getProjection())){
            return false;
        }     
        
		return true;
	}
	
	/**
	 * toJson
	 * @return json
	 * @throws JSONException
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		
		jo.put("x", x);
		jo.put("y", y);
		jo.put("z", z);
		jo.put("width", width);
		jo.put("height", height);
		jo.put("deep", deep);
		// points reflects the last init call; its entries are null if neither draw nor getShape
		// has run yet.
		jo.put("points", points);
		// projection must not be null here, unlike in writeXML, which checks for it.
		jo.put("projection", projection.toJSONObject());
		
		return jo;
	}
}
