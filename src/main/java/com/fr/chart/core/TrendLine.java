/*
 * Fits a least-squares trend curve to data points and draws it as a path. fitting picks the method
 * by the equation code, writes the coefficients into val, then computes the coefficient of
 * determination R. calculator evaluates the fitted curve, and drawShape samples it across the plot
 * bounds before handing the path to setGeneralPath. XML, JSON and clone carry only the equation,
 * degree and line style, so coefficients exist only after fitting runs on the instance.
 */
package com.fr.chart.core;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.LineStyleInfo;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * 趋势线
 */
public class TrendLine extends FoldLine {

	private static final long serialVersionUID = -993509754275088848L;
	//趋势线拟合公式类型
	public static int LINEAR = 0;
	public static int POLYNOMIAL = 1;
	public static int LOG = 2;
	public static int EXPONENT = 3;
	public static int POWER = 4;   
	
	/**
	 * Fitted coefficients: two-coefficient fits use two slots, while polynomial replaces the array
	 * with square + 1 entries, lowest power first.
	 */
	private double[] val = new double[2];
	//公式
	private int equation = POLYNOMIAL;
	private double R = 0.0;
	//多项式次数
	private int square = 6;
	/**
	 * 默认构造函数。
	 */
	public TrendLine() {
		
	}
	
	/**
	 * 构造函数。
	 */
	public TrendLine(int equation) {
		setEquation(equation);
	}

	/**
	 * 设置公式。
	 * @param equation  公式
	 */
	public void setEquation(int equation) {
		this.equation = equation;
	}

	/**
	 * 获得公式。
	 * @return 公式
	 */
	public int getEquation() {
		return this.equation;
	}

	/**
	 * 获取判定系数
	 */
	public double getR() {
		return R;
	}

	/**
	 * 返回趋势线
	 */
	public Shape getTrendLine() {
		return getGeneralPath();
	}

	/**
	 * 设置次数
	 */
	public void setSquare(int square) {
		this.square = square;
	}

	/**
	 * 返回次数
	 */
	public int getSquare() {
		return square;
	}

	/**
	 * 绘制图形
	 */
	public void drawShape(Rectangle2D plotBounds) {
		if(getEquation() < 0 || getEquation() > 4)
			return ;
		GeneralPath path = new GeneralPath();
		double v;
		boolean beNull = true;
		// One sample per unit of x from the left to the right edge, with the computed value used
		// directly as the path's y. Values above the height or below zero open a gap and the next
		// value in range starts a new subpath, e.g. values 5, 500, 7 with height 100 give two
		// separate moveTo points.
		for (double i = plotBounds.getX(); i < plotBounds.getWidth() + plotBounds.getX(); i += 1) {
			v = calculator(i);
			if(v > plotBounds.getHeight() || v < 0){
				beNull = true;
				continue;
			}
			if(beNull){
				path.moveTo((float)i, (float)v);
				beNull = false;
			}
			else{
				path.lineTo((float)i, (float)v);
			}
		}
		setGeneralPath(path);
	}

	/**
	 * 计算拟合线数据
	 */
	public void fitting(double[] dotsX, double[] dotsY) {
		if(dotsX.length != dotsY.length)
			return ;
		// Three points allow at most degree 2, since a degree-n polynomial needs n + 1 points to
		// be determined.
		if(dotsX.length > 0)
			square = square > dotsX.length - 1?dotsX.length - 1:square;
		if(getEquation() == LINEAR)
			linear(dotsX, dotsY);
		else if(getEquation() == POLYNOMIAL)
			polynomial(dotsX, dotsY, square);
		else if(getEquation() == LOG)
			log(dotsX, dotsY);
		else if(getEquation() == EXPONENT)
			exponent(dotsX, dotsY);
		else if(getEquation() == POWER)
			power(dotsX, dotsY);
		// R is recomputed for every code; for an unknown code calculator returns NaN, so R becomes
		// NaN.
		calR(dotsX, dotsY);
	}
	
	/**
	 * 取得公式字符串
	 */
	public String toString() {
		if(getEquation() == LINEAR){
			if(val[1] < 0.0)
				return new StringBuffer().append(val[0]).append(" * x - ").append(-val[1]).toString();
			return new StringBuffer().append(val[0]).append(" * x + ").append(val[1]).toString();
		}else if(getEquation() == POLYNOMIAL){
			String temp1;
			String temp2;
			if(val[0] < 0.0){
				temp1 = new StringBuffer().append(-val[0]).append("").toString();
				temp2 = "-";
			}else{
				temp1 = new StringBuffer().append(val[0]).append("").toString();
				temp2 = "+";
			}
			// Built from the constant term outward: each pass prefixes the next coefficient and
			// its power to the text so far, with the previous term's sign between them. For val
			// {1, -2, 3} this gives "3.0 * POWER(x, 2) - 2.0 * POWER(x, 1) + 1.0".
			for(int i = 1; i < val.length; i ++){
				String value = new StringBuffer().append(" * POWER(x, ").append(i).append(") ").append(temp2).append(" ").append(temp1).toString();
				if(val[i] < 0.0){
					temp1 = new StringBuffer().append(-val[i]).append(value).toString();
					temp2 = "-";
				}else{
					temp1 = new StringBuffer().append(val[i]).append(value).toString();
					temp2 = "+";
				}
			}
			return temp1;
		}else if(getEquation() == LOG){
			if(val[1] < 0.0)
				return new StringBuffer().append(val[0]).append(" * LN(x) - ").append(-val[1]).toString();
			return new StringBuffer().append(val[0]).append(" * LN(x) + ").append(val[1]).toString();
		}else if(getEquation() == EXPONENT){
			return new StringBuffer().append(val[0]).append(" * EXP(").append(val[1]).append(" * x)").toString();
		}else if(getEquation() == POWER){
			return new StringBuffer().append(val[0]).append(" * POWER(x, ").append(val[1]).append(")").toString();
		}
		return "";
	}
	
	public Object clone(){
		// val and R are not copied, so the clone must be fitted again; the same line style object
		// is passed to its setter.
		TrendLine line = new TrendLine(equation);
		line.square = this.square;
		line.setLineStyleInfo(this.getLineStyleInfo());
		
		return line;
	}
	
	/**
	 * 读取xml信息。
	 * @param reader  xml reader
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String attrValue = null;

            if (tagName.equals("LineStyleInfo")) {
                // The LineStyleInfo node is read through a nested readable that stores a newly
                // read LineStyleInfo on this trend line.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.getTagName().equals("LineStyleInfo")) {
                        	TrendLine.this.setLineStyleInfo( (LineStyleInfo) reader.readXMLObject(new LineStyleInfo()));
                        }
                    }
                });
            } else if (tagName.equals("Attr")) {
                if ((attrValue = reader.getAttr("square")) != null) {
                    // A non-numeric attribute makes Integer.valueOf throw NumberFormatException.
                    square = Integer.valueOf(attrValue).intValue();
                }
                if ((attrValue = reader.getAttr("equation")) != null) {
                	equation = Integer.valueOf(attrValue).intValue();
                }
            }
        }
	}
	
	/**
	 * 写xml信息。
	 * @param writer  xml writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("TrendLine");
		writer.startTAG("Attr").attr("equation", equation).attr("square", square).end();
		// Requires a line style to have been set; toJSONObject depends on this too.
		getLineStyleInfo().writeXML(writer);
		writer.end();
	}
	
	/**
	 * 转化为JSONObject
	 * @return 包含公式、次数和线型的JSONObject
	 * @throws JSONException JSON构造出错时
	 */
	public JSONObject toJSONObject() throws JSONException{
		JSONObject jo = new JSONObject();
		jo.put("equation", this.equation);
		jo.put("square", this.square);
		jo.put("lineColor", ChartUtils.color2JS(this.getLineStyleInfo().getSeriesLineColor()));
		jo.put("lineStyle", this.getLineStyleInfo().getSeriesLineStyle());
		return jo;
	}
	
	/**
	 * 计算判定系数
	 */
	protected void calR(double[] dotsX, double[] dotsY) {
		double[] dotsY2 = new double[dotsY.length];
		for (int i = 0; i < dotsX.length; i ++) {
			dotsY2[i] = calculator(dotsX[i]);
		}
		double temp1 = 0.0, temp2 = 0.0, temp3 = 0.0;
		for (int i = 0; i < dotsY.length; i ++) {
			temp1 += (dotsY2[i] - dotsY[i]) * (dotsY2[i] - dotsY[i]);
			temp2 += dotsY[i];
			temp3 += dotsY[i] * dotsY[i];
		}
		// R = 1 - SSres / SStot, with SStot written as Σy² - (Σy)²/n. An exact fit gives SSres 0
		// and R 1; if every y is equal, SStot is 0 and the division yields NaN or an infinity.
		R = 1 - temp1/(temp3 - temp2 * temp2/dotsY.length);
	}
	
	/**
	 * 计算
	 */
	protected double calculator(double value) {
		if(getEquation() == LINEAR)
			return linearFunc(value);
		else if(getEquation() == POLYNOMIAL)
			return polynomialFunc(value);
		else if(getEquation() == LOG)
			return logFunc(value);
		else if(getEquation() == EXPONENT)
			return exponentFunc(value);
		else if(getEquation() == POWER)
			return powerFunc(value);
		return Double.NaN;
	}
	
	/**
	 * 线性
	 */
	protected void linear(double[] dotsX, double[] dotsY) {
		double X = 0.0;
		double Y = 0.0;
		double X_pow_2 = 0.0;
		double X_and_Y = 0.0;
		double N = dotsX.length;
		for (int i = 0; i < dotsX.length; i ++) {
			X += dotsX[i];
			Y += dotsY[i];
			X_pow_2 += dotsX[i] * dotsX[i];
			X_and_Y += dotsX[i] * dotsY[i]; 
        } 
		// The closed-form normal equations divide by X² - NΣx², which is zero when all x are equal
		// or only one point exists; val is then left unchanged. For (0, 1) and (1, 3) the sums are
		// X 1, Y 4, Σx² 1, Σxy 3, giving slope (4 - 6) / (1 - 2) = 2 and intercept (4 - 2) / 2 =
		// 1.
		if(X*X - X_pow_2*N ==0)
		    return ;
		val[0] = (Y*X - X_and_Y*N)/(X*X - X_pow_2*N);
		val[1] = (Y - X * val[0])/N;   
	}
	
	/**
	 * 多项式
	 */
	protected void polynomial(double[] dotsX, double[] dotsY, int square) {
		int N = square + 1;
		// b[i][j] holds x_j to the power i; c becomes the normal-equation matrix of sums of x
		// powers, and d the right-hand side of sums of y times x powers.
		double[][] b = new double[N][dotsX.length];
		double[][] c = new double[N][N];
		double[] d = new double[N]; 
		double[] A = new double[N];
		val = new double[N];
		for(int i = 0; i < N; i ++){
			for(int j = 0; j < dotsX.length; j ++){
				double temp = 1.0;
				for (int n=0;n < i;n++) {  
					temp *= dotsX[j];
		        }  
		        b[i][j] = temp;
			}
		}
		for (int i = 0; i < N; i ++) {  
			for (int j = 0; j < N; j ++) {
				double temp = 0.0;
		        for (int m = 0; m < dotsX.length; m ++) {  
		        	temp += b[i][m] * b[j][m];
		        }
		        c[i][j] = temp;
	        }
	    }
		for (int j = 0; j < N; j ++) {
	        double temp = 0.0;
	        for(int i = 0; i < dotsX.length; i ++){
	        	temp += dotsY[i] * b[j][i];
	        }
	        d[j] = temp;
	    }
	
	    // In-place Doolittle LU factorisation without pivoting: below the diagonal c holds the
	    // unit lower factor, on and above it the upper factor. A zero pivot, as with too few
	    // distinct x values, divides by zero.
	    for(int k = 1; k < N; k ++){
	    	c[k][0] = c[k][0]/c[0][0];
	    }
	    
	    for (int j = 1; j < N; j ++) {
	    	for (int p = j; p < N; p ++) {  
	    		
	    		double temp = 0.0;
	    		for (int m = 0;m < j;m ++) {  
	    			temp += c[m][p] * c[j][m];
		        }  
		        c[j][p] = c[j][p] - temp;
		        if(p + 1 != N){
		        	double temp1 = 0.0;  
		            for (int n = 0;n < j;n ++) {  
		            	temp1 += c[n][j] * c[p+1][n];     
		            }  
		            c[p+1][j] = (c[p+1][j] - temp1)/c[j][j];
		        }
		    }  
	    }
	    // Forward substitution with the lower factor gives A; back substitution with the upper
	    // factor then gives val.
	    A[0] = d[0];
	    for (int i = 1; i < N; i ++) {  
	    	double temp = 0.0;
		    for (int m = 0; m < i; m ++) {  
		    	temp += c[i][m] * A[m];
		    }
		    A[i] = d[i] - temp;
	    }
	    val[N-1] = A[N-1]/c[N-1][N-1];  
	    for (int i = N-2; i >= 0; i --) {
	    	double temp = 0.0;
		    for (int m = i+1;m < N;m ++) {  
		    	temp += c[i][m] * val[m];
		    }
		    val[i] = (A[i] - temp)/c[i][i];
	    }
	}
	
	/**
	 * 对数
	 */
	protected void log(double[] dotsX, double[] dotsY) {
		// Only points with x > 0 are kept, and y is then fitted linearly against ln x.
		int len = 0;
		for (int i = 0; i < dotsX.length; i ++) {
			if(dotsX[i] > 0.0){
				len ++;
			}
		}
		double[] dotsXLn = new double[len];
		double[] dotsYLn = new double[len];
		for (int i = 0, count = 0; i < dotsX.length; i ++){
			if(dotsX[i] > 0.0){
				dotsXLn[count] = Math.log(dotsX[i]);
				dotsYLn[count ++] = dotsY[i];
			}
		}
		linear(dotsXLn, dotsYLn);
	}
	
	/**
	 * 指数
	 */
	protected void exponent(double[] dotsX, double[] dotsY) {
		int len = 0;
		for (int i = 0; i < dotsY.length; i ++) {
			if(dotsY[i] > 0.0){
				len ++;
			}
		}
		double[] dotsXLn = new double[len];
		double[] dotsYLn = new double[len];
		for (int i = 0, count = 0; i < dotsY.length; i ++){
			if(dotsY[i] > 0.0){
				dotsXLn[count] = dotsX[i];
				dotsYLn[count ++] = Math.log(dotsY[i]);
			}
		}
		// Fits ln y = ln a + b x on points with y > 0, then turns the intercept into a =
		// exp(intercept) so val becomes {a, b}; points (0, 2) and (1, 2e) give 2 * EXP(1.0 * x).
		linear(dotsXLn, dotsYLn);
		double temp = val[0];
		val[0] = Math.exp(val[1]);
		val[1] = temp;
	}
	
	/**
	 * 幂
	 */
	protected void power(double[] dotsX, double[] dotsY) {
		int len = 0;
		for (int i = 0; i < dotsX.length; i ++) {
			if(dotsX[i] > 0.0 && dotsY[i] > 0.0){
				len ++;
			}
		}
		double[] dotsXLn = new double[len];
		double[] dotsYLn = new double[len];
		for (int i = 0, count = 0; i < dotsX.length; i ++){
			if(dotsX[i] > 0.0 && dotsY[i] > 0.0){
				dotsXLn[count] = Math.log(dotsX[i]);
				dotsYLn[count ++] = Math.log(dotsY[i]);
			}
		}
		// Fits ln y = ln a + b ln x on points where both x and y are positive, then converts the
		// intercept to a in the same way as exponent.
		linear(dotsXLn, dotsYLn);
		double temp = val[0];
		val[0] = Math.exp(val[1]);
		val[1] = temp;
	}
	
	/**
	 * 线性函数
	 */
	protected double linearFunc(double value) {
		return val[0] * value + val[1];
	}
	
	/**
	 * 多项式函数
	 */
	protected double polynomialFunc(double value) {
		double temp = 0.0;
		for (int n = 0; n < val.length; n++) {  
			temp += val[n] * Math.pow(value, n);
        }  
        return temp;
	}
	
	/**
	 * 对数函数
	 */
	protected double logFunc(double value) {
		// The log curve has no value at non-positive x, so NaN is returned.
		if(value <= 0)
			return Double.NaN;
		return val[0] * Math.log(value) + val[1];
	}
	
	/**
	 * 指数函数
	 */
	protected double exponentFunc(double value) {
		return val[0] * Math.exp(value * val[1]);
	}
	
	/**
	 * 幂函数
	 */
	protected double powerFunc(double value) {
		return val[0] * Math.pow(value, val[1]);
	}
}
