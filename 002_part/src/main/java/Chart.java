/*
 * Paints a chart frame: the whole area takes the component background, then an inner canvas, inset
 * by four margins, is filled with the canvas color. Axis captions, crosshair and min-of-max
 * settings are held as properties, and drawAxisText places the captions in the margins around that
 * same inset rectangle. generateMarks turns a value range into evenly spaced ticks with rounded
 * steps, returned as a Marks list of Mark value/label pairs.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.JPanel;

public class Chart extends JPanel {
	private Color canvasColor = Color.LIGHT_GRAY;
	/**
	 * Draws both captions in bold inside the rectangle x,y,w,h and restores the saved font and
	 * color at the end, so later painting is unaffected. One text height, measured on "Wg" to
	 * cover ascenders and descenders, serves both captions.
	 */
	public void drawAxisText(Graphics g,int x,int y,int w,int h){
		Graphics2D g2=(Graphics2D)g;
		Font savedFont=g2.getFont();
		g2.setFont(getFont().deriveFont(Font.BOLD));
		int textWidth=0;
		int textHeight=(int)g2.getFont().getStringBounds("Wg",g2.getFontRenderContext()).getHeight();
		Color savedForegroundColor=g2.getColor();
		if(xAxisTextEnabled && xAxisText.trim()!=""){
			textWidth=(int)g2.getFont().getStringBounds(xAxisText,g2.getFontRenderContext()).getWidth();
			// Centers the x caption across the plot width and places it two pixels above the
			// bottom edge; for example, w=400, margins 45 and 8 and a text width of 100 put its
			// left edge at x+45+123.
			Rectangle r=new Rectangle(x+marginLeft+ (w-marginLeft-marginRight-textWidth)/2,y+h-textHeight-2,textWidth+7,textHeight+2);
			g2.setColor(Color.BLACK);
			g2.drawString(xAxisText,r.x+4,r.y+g2.getFontMetrics().getAscent());
		}
		if(yAxisTextEnabled && yAxisText.trim()!=""){
			textWidth=(int)g2.getFont().getStringBounds(yAxisText,g2.getFontRenderContext()).getWidth();
			// Starts the y caption textWidth/2 below the middle of the plot height, because after
			// rotation the string runs upward from that point and so ends up centered.
			Rectangle r=new Rectangle(x,y+marginTop+(h-marginTop-marginBottom+textWidth)/2,textWidth+7,textHeight+2);
			g2.setColor(Color.BLACK);
			int ascent=g2.getFontMetrics().getAscent();

			AffineTransform transform=getFont().getTransform();
			// Rotating by three quarter turns makes the text read bottom to top, with the glyph
			// tops pointing left. The baseline is therefore moved right by the ascent, which keeps
			// the text inside the area that starts at x.
			transform.rotate(Math.PI *3/2);
			g2.setFont(getFont().deriveFont(Font.BOLD,transform));
			g2.drawString(yAxisText,r.x+ascent,r.y);
		}
		g2.setColor(savedForegroundColor);
		g2.setFont(savedFont);
	}
	/**
	 * Gaps in pixels between the component edge and the canvas; paint subtracts them from the
	 * size.
	 */
	private int marginLeft = 45;
	private int marginTop = 8;
	private int marginRight = 8;
	private int marginBottom = 33;
	private String xAxisText="";
	private String yAxisText="";
	private boolean xAxisTextEnabled=true;
	private boolean yAxisTextEnabled=true;
	public void setMinOfMaxY(double minOfMaxY){
		this.minOfMaxY=minOfMaxY;
	}
	public boolean isMinOfMaxXEnabled(){
		return this.minOfMaxXEnabled;
	}
	public void setMinOfMaxXEnabled(boolean minOfMaxXEnabled){
		this.minOfMaxXEnabled=minOfMaxXEnabled;
	}
	public boolean isMinOfMaxYEnabled(){
		return this.minOfMaxYEnabled;
	}
	public void setMinOfMaxYEnabled(boolean minOfMaxYEnabled){
		this.minOfMaxYEnabled=minOfMaxYEnabled;
	}
	private double minOfMaxX=0;
	private double minOfMaxY=0;
	private boolean minOfMaxXEnabled=false;
	private boolean minOfMaxYEnabled=false;
	public boolean isCrossHairEnabled(){
		return this.crossHairEnabled;
	}
	public void setCrossHairEnabled(boolean crossHairEnabled){
		this.crossHairEnabled=crossHairEnabled;
	}
	public Color getCrossHairColor() {
		return crossHairColor;
	}
	public void setCrossHairColor(Color crossHairColor) {
		this.crossHairColor = crossHairColor;
	}
	private boolean crossHairEnabled=false;
	private Color crossHairColor=Color.GREEN.darker().darker();
	public String getXAxisText(){
		return xAxisText;
	}
	public String getYAxisText(){
		return yAxisText;
	}
	public void setXAxisText(String xAxisText){
		this.xAxisText = xAxisText;
	}
	public void setYAxisText(String yAxisText){
		this.yAxisText = yAxisText;
	}

	public boolean isXAxisTextEnabled() {
		return xAxisTextEnabled;
	}

	public void setXAxisTextEnabled(boolean xAxisTextEnabled) {
		this.xAxisTextEnabled = xAxisTextEnabled;
	}

	public boolean isYAxisTextEnabled() {
		return yAxisTextEnabled;
	}
	public void setYAxisTextEnabled(boolean yAxisTextEnabled) {
		this.yAxisTextEnabled = yAxisTextEnabled;
	}
	public Color getCanvasColor(){
		return canvasColor;
	}
	public void setCanvasColor(Color newCanvasColor){
		canvasColor=newCanvasColor;
	}
	public int getMarginLeft(){
		return marginLeft;
	}
	public void setMarginLeft(int newMarginLeft){
		this.marginLeft=newMarginLeft;
	}
	public int getMarginTop(){
		return marginTop;
	}
	public void setMarginTop(int newMarginTop){
		this.marginTop=newMarginTop;
	}
	public int getMarginRight(){
		return marginRight;
	}
	public void setMarginRight(int newMarginRight){
		this.marginRight=newMarginRight;
	}
	public int getMarginBottom(){
		return marginBottom;
	}
	public void setMarginBottom(int newMarginBottom){
		this.marginBottom=newMarginBottom;
	}
	public void setMargins(int newMarginLeft, int newMarginTop, int newMarginRight, int newMarginBottom){
		this.setMarginLeft(newMarginLeft);
		this.setMarginTop(newMarginTop);
		this.setMarginRight(newMarginRight);
		this.setMarginBottom(newMarginBottom);
	}
	/**
	 * Ordered ticks kept in an untyped ArrayList. get casts each element to Mark, so entries go in
	 * only through the typed add, insert and set.
	 */
	public static class Marks{
		private ArrayList list=new ArrayList();
		public int getCount(){
			return list.size();
		}
		public void add(Mark newMark){
			list.add(newMark);
		}
		public void insert(int index,Mark newMark){
			list.add(index,newMark);
		}
		public void remove(int index){
			list.remove(index);
		}
		public void removeAll(){
			list.clear();
		}
		public Mark get(int index){
			return (Mark)list.get(index);
		}
		public void set(int index,Mark newMark){
			list.set(index,newMark);
		}
	}
	public static class Mark{
		private String text="";
		private float value=0;
		public Mark(){
		}
		public Mark(float value,String text){
			this.value=value;
			this.text=text;
		}
		public String getText(){
			return text;
		}
		public void setText(String newText){
			text=newText;
		}
		public float getValue(){
			return value;
		}
		public void setValue(float newValue){
			value=newValue;
		}
	}
	/**
	 * Returns an empty list for an empty or inverted range, or for a size w that is not positive;
	 * otherwise w plays no part in choosing the step.
	 */
	protected Marks generateMarks(float min,float max,int w){
		Marks marks=new Marks();
		if(max<=min)
			return marks;
		if(w<=0)
			return marks;
		DecimalFormat df;
		NumberFormat nf;
		float range=max-min;
		float delta=0;
		int deltaNumber;
		String rangeNumberText;
		String rangePowerText;
		String text;
		int pos;
		int rangeNumber=0;
		// The pattern keeps two integer digits in the mantissa and shifts the exponent to match,
		// so a range of 37 formats as 37.0E0 and a range of 3.7 as 37.0E-1.
		df=new DecimalFormat("00.0E0");
		text=df.format(range);
		pos=text.indexOf('E');
		if(pos<0)
			return marks;
		rangeNumberText=text.substring(0,pos);
		rangePowerText=text.substring(pos+1);
		try{
			rangeNumber=df.parse(rangeNumberText).intValue();
		}
		catch(Exception e){
		}
		// round the step to 1, 2, 5 or 10 times the range's power of ten
		deltaNumber=rangeNumber/10;
		// rangeNumber/10 is the leading digit 1 to 9. For a range of 37 that digit is 3, which
		// becomes 5.
		if(deltaNumber>5)
			deltaNumber=10;
		else
		if(deltaNumber>2)
			deltaNumber=5;
		else
		if(deltaNumber>1)
			deltaNumber=2;
		else
			deltaNumber=1;
		// Puts the chosen digit back on the exponent and parses it: 5E0 gives a step of 5, and for
		// a range of 3.7, 5E-1 gives 0.5.
		text=deltaNumber+"E"+rangePowerText;
		try{
			delta=df.parse(text).floatValue();
		}
		catch(Exception e){
		}
		if(delta==0)
			return marks;
		double value,from;
		// Math.round(v+0.5) equals floor(v)+1, so the first mark is the smallest multiple of delta
		// strictly above min. For min 0, max 37 and delta 5, the marks are 5, 10, ... 35, with no
		// mark at 0 or at max.
		from=Math.round((double)min/delta+0.5)*delta;
		nf=NumberFormat.getInstance();
		for(value=from;value<max;value+=delta){
			Mark mark;
			mark=new Mark();
			mark.setValue((float)value);
			mark.setText(nf.format(value));
			marks.add(mark);
		}
		return marks;
	}
	public void paint(Graphics g){
		paint(g,0,0,getWidth(),getHeight());
	}
	/**
	 * A zero or negative size paints nothing; otherwise the inset area is handed to drawCanvas.
	 */
	public void paint(Graphics g,int x,int y,int w,int h){
		if(w<=0)
			return;
		if(h<=0)
			return;
		g.setColor(getBackground());
		g.fillRect(x,y,w,h);
		drawCanvas(g,x+marginLeft,y+marginTop, w-marginLeft-marginRight, h-marginTop-marginBottom);
	}
	/**
	 * Margins can exceed the area: a 50-pixel-wide chart with margins 45 and 8 leaves a width of
	 * -3, and nothing is drawn.
	 */
	protected void drawCanvas(Graphics g,int x,int y,int w,int h){
		if(w<=0)
			return;
		if(h<=0)
			return;
		g.setColor(canvasColor);
		g.fillRect(x,y,w,h);
	}

}
