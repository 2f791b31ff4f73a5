/*
 * TriChart plots each visible line series as vertical bars, one per point, on a grid with labelled
 * tick marks inside the component's margins. paint() works out the axis range for this paint only:
 * each axis end flagged auto is replaced by the bounds of the visible lines' points. It then picks
 * the X and Y marks, either the fixed ones or ones generated for the canvas size. Drawing goes in
 * this order: grid, canvas border, bars, axis text, then the Swing border on top. The
 * logical-to-device mappings are shared by the grid and the bars, so ticks and bars line up.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.border.Border;

public class TriChart extends Chart {
	private static final long serialVersionUID = -4334541402962463237L;
	
	/**
	 * Never null: setLines swaps a null argument for an empty Lines, and marksX and marksY below
	 * get the same treatment.
	 */
	private Lines lines = new Lines();
	private float minX = 0;
	private float maxX = 100;
	private float minY = 0;
	private float maxY = 100;
	private boolean autoMinX = true;
	private boolean autoMaxX = true;
	private boolean autoMinY = true;
	private boolean autoMaxY = true;
	private Color gridColor = Color.GRAY;
	private boolean gridEnabled = true;
	private int axisMarksLength = 2;
	/**
	 * Starts as the same Color object as gridColor, but setGridColor later does not change it.
	 */
	private Color axisMarksColor = gridColor;
	private boolean autoMarksX = true;
	private boolean autoMarksY = true;
	private Marks marksX = new Marks();
	private Marks marksY = new Marks();
	
	public float getMinX() {
		return minX;
	}
	public void setMinX(float newMinX) {
		minX = newMinX;
	}
	public float getMaxX() {
		return maxX;
	}
	public void setMaxX(float newMaxX) {
		maxX = newMaxX;
	}
	public float getMinY() {
		return minY;
	}
	public void setMinY(float newMinY) {
		minY = newMinY;
	}
	public float getMaxY() {
		return maxY;
	}
	public boolean isAutoMinX() {
		return autoMinX;
	}
	public void setAutoMinX(boolean newAutoMinX) {
		autoMinX = newAutoMinX;
	}
	public boolean isAutoMaxX() {
		return autoMaxX;
	}
	public void setAutoMaxX(boolean newAutoMaxX) {
		autoMaxX = newAutoMaxX;
	}
	public boolean isAutoMinY() {
		return autoMinY;
	}
	public void setAutoMinY(boolean newAutoMinY) {
		autoMinY = newAutoMinY;
	}
	public boolean isAutoMaxY() {
		return autoMaxY;
	}
	public void setAutoMaxY(boolean newAutoMaxY) {
		autoMaxY = newAutoMaxY;
	}
	public Color getGridColor() {
		return gridColor;
	}
	public void setGridColor(Color newGridColor) {
		gridColor = newGridColor;
	}
	public boolean isGridEnabled() {
		return gridEnabled;
	}
	public void setGridEnabled(boolean newGridEnabled) {
		gridEnabled = newGridEnabled;
	}
	public int getAxisMarksLength() {
		return axisMarksLength;
	}
	public void setAxisMarksLength(int newAxisMarksLength) {
		axisMarksLength = newAxisMarksLength;
	}
	public Color getAxisMarksColor() {
		return axisMarksColor;
	}
	public void setAxisMarksColor(Color newAxisMarksColor) {
		axisMarksColor = newAxisMarksColor;
	}
	public boolean isAutoMarksX() {
		return autoMarksX;
	}
	public void setAutoMarksX(boolean newAutoMarksX) {
		autoMarksX = newAutoMarksX;
	}
	public boolean isAutoMarksY() {
		return autoMarksY;
	}
	public void setAutoMarksY(boolean newAutoMarksY) {
		autoMarksY = newAutoMarksY;
	}
	public Lines getLines() {
		return lines;
	}
	public void setLines(Lines newLines) {
		if (newLines == null) newLines = new Lines();
		lines = newLines;
	}
	public Marks getMarksX() {
		return marksX;
	}
	public void setMarksX(Marks newMarksX) {
		if (newMarksX == null) newMarksX = new Marks();
		marksX = newMarksX;
	}
	public Marks getMarksY() {
		return marksY;
	}
	public void setMarksY(Marks newMarksY) {
		if (newMarksY == null) newMarksY = new Marks();
		marksY = newMarksY;
	}

	public void paint(Graphics g, int x, int y, int w, int h) {
		// A zero or negative size draws nothing at all, not even the superclass background or the
		// border.
		if (w <= 0) return;
		if (h <= 0) return;
		super.paint(g, x, y, w, h);
		// Locals shadow the fields, so auto-computed bounds apply to this paint only and never
		// overwrite the stored minX..maxY.
		float minX = this.minX;
		float maxX = this.maxX;
		float minY = this.minY;
		float maxY = this.maxY;
		if (getLines().getCount() > 0 && (autoMinX || autoMaxX || autoMinY || autoMaxY)) {
			float[] result = null;
			// Merges the {minX, maxX, minY, maxY} arrays of the visible lines. For example, lines
			// spanning x 2..8 and 5..12 give minX 2 and maxX 12; the iteration order does not
			// change the result.
			for (int i = getLines().getCount() - 1; i >= 0; i--) {
				Line line = getLines().get(i);
				if (line.isVisible()) {
					float[] tempResult = line.getMinMaxXY();
					// The first visible line's array becomes the accumulator; getMinMaxXY builds a
					// new array on each call, so the line's own data is not touched.
					if (result == null) result = tempResult;
					if (result[0] > tempResult[0]) result[0] = tempResult[0];
					if (result[1] < tempResult[1]) result[1] = tempResult[1];
					if (result[2] > tempResult[2]) result[2] = tempResult[2];
					if (result[3] < tempResult[3]) result[3] = tempResult[3];
				}
			}
			if (result != null) {
				if (autoMinX) minX = result[0];
				if (autoMaxX) maxX = result[1];
				if (autoMinY) minY = result[2];
				if (autoMaxY) maxY = result[3];
				// A flat auto range, e.g. every x equal to 3, would divide by zero when mapping,
				// so it is widened to 3..4. Equal manual bounds are left alone, and drawLines then
				// skips the bars.
				if ((autoMinX || autoMaxX) && minX == maxX) maxX = minX + 1;
				if ((autoMinY || autoMaxY) && minY == maxY) maxY = minY + 1;
			}
		}
		Marks marksX = this.marksX;
		// Marks are generated for the canvas span in pixels, meaning the width minus the left and
		// right margins.
		if (autoMarksX) marksX = generateMarks(minX, maxX, w - getMarginLeft() - getMarginRight());
		Marks marksY = this.marksY;
		if (autoMarksY) marksY = generateMarks(minY, maxY, h - getMarginTop() - getMarginBottom());
		// The grid is drawn before the bars, so bars paint over the grid lines.
		drawGrid(g, marksX, marksY, minX, maxX, minY, maxY, x + getMarginLeft(), y + getMarginTop(), w - getMarginLeft() - getMarginRight(), h - getMarginTop() - getMarginBottom());
		drawCanvasBorder(g, x + getMarginLeft(), y + getMarginTop(), w - getMarginLeft() - getMarginRight(), h - getMarginTop() - getMarginBottom());
		drawLines(g, minX, maxX, minY, maxY, x + getMarginLeft(), y + getMarginTop(), w - getMarginLeft() - getMarginRight(), h - getMarginTop() - getMarginBottom());
		drawAxisText(g, x, y, w, h);
		Border border = getBorder();
		if (border != null) border.paintBorder(this, g, x, y, w, h);
	}
	
	private void drawCanvasBorder(Graphics g, int x, int y, int w, int h) {
		if (w <= 0) return;
		if (h <= 0) return;
		g.setColor(gridColor);
		g.drawRect(x, y, w, h);
	}
	
	private void drawGrid(Graphics g, Marks marksX, Marks marksY, float minX, float maxX, float minY, float maxY, int x, int y, int w, int h) {
		if (w <= 0) return;
		if (h <= 0) return;
		Font savedFont = g.getFont();
		// Labels use the component font; the caller's font is restored at the end.
		g.setFont(getFont());
		Graphics2D g2 = (Graphics2D)g;
		for (int n = marksX.getCount(), i = 0; i < n; i++) {
			Mark mark = marksX.get(i);
			// Marks outside the current range get no grid line, tick or label.
			if (mark.getValue() < minX || mark.getValue() > maxX) continue;
			int tempX = xLpToDp(mark.getValue(), x, w, minX, maxX);
			if (gridEnabled) {
				g.setColor(gridColor);
				g.drawLine(tempX, y, tempX, y + h);
			}
			g.setColor(axisMarksColor);
			g.drawLine(tempX, y + h, tempX, y + h + axisMarksLength);
			TextLayout layout = new TextLayout(mark.getText(), g2.getFont(), g2.getFontRenderContext());
			g.setColor(getForeground());
			// The label is centred under the tick, with its baseline 3 px below the tick end plus
			// the text height.
			g.drawString(mark.getText(), (int)(tempX - layout.getBounds().getWidth() / 2), (int)(y + h + axisMarksLength + 3 + layout.getBounds().getHeight()));
		}
		for (int n = marksY.getCount(), i = 0; i < n; i++) {
			Mark mark = marksY.get(i);
			if (mark.getValue() < minY || mark.getValue() > maxY) continue;
			int tempY = yLpToDp(mark.getValue(), y, h, minY, maxY);
			if (gridEnabled) {
				g.setColor(gridColor);
				g.drawLine(x, tempY, x + w, tempY);
			}
			g.setColor(axisMarksColor);
			// Y ticks point left from the canvas edge, and labels are right-aligned 3 px before
			// them and centred on the tick.
			g.drawLine(x, tempY, x - axisMarksLength, tempY);
			TextLayout layout = new TextLayout(mark.getText(), g2.getFont(), g2.getFontRenderContext());
			g.setColor(getForeground());
			g.drawString(mark.getText(), (int)(x - axisMarksLength - 3 - layout.getBounds().getWidth()), (int)(tempY + layout.getBounds().getHeight() / 2));
		}
		g.setFont(savedFont);
	}
	
	// Draws each point as a vertical bar down to the bottom of the canvas
	private void drawLines(Graphics g, float minX, float maxX, float minY, float maxY, int x, int y, int w, int h) {
		if (w <= 0) return;
		if (h <= 0) return;
		// An empty or inverted range would make the mapping divide by zero or flip, so no bars are
		// drawn.
		if (minX >= maxX) return;
		if (minY >= maxY) return;
		Graphics2D g2 = (Graphics2D)g;
		Stroke savedStroke = g2.getStroke();
		Shape savedClip = g2.getClip();
		// Widened by one pixel because drawRect and the mapping reach x + w and y + h; without
		// this, bars at maxX or minY would be clipped.
		g2.clipRect(x, y, w + 1, h + 1);
		for (int i = 0; i < getLines().getCount(); i++) {
			Line line = getLines().get(i);
			if (!line.isVisible()) continue;
			g2.setPaint(line.getColor());
			for (int n = line.getCount(), j = 0; j < n; j++) {
				int tempX = xLpToDp((float)line.getPoint(j).getX(), x, w, minX, maxX);
				int tempY = yLpToDp((float)line.getPoint(j).getY(), y, h, minY, maxY);
				g2.drawLine(tempX, tempY, tempX, y + h);
			}
		}
		g2.setStroke(savedStroke);
		g2.setClip(savedClip);
	}
	
	// Maps a logical x value to a device x coordinate
	private int xLpToDp(float value, int x, int w, float minX, float maxX) {
		// Example: x 50, w 200, range 0..100 and value 25 give 50 + 200*25/100 = 100. The cast
		// truncates toward zero.
		return (int)(x + w * (value - minX) / (maxX - minX));
	}
	
	// Maps a logical y value to a device y coordinate (y grows downwards)
	private int yLpToDp(float value, int y, int h, float minY, float maxY) {
		// Example: y 10, h 100, range 0..50 and value 10 give 10 + 100 - 100*10/50 = 90.
		return (int)(y + h - h * (value - minY) / (maxY - minY)); 
	}
	
	/**
	 * A series of Point2D values with display settings; points are stored in insertion order, and
	 * that order is the index order.
	 */
	public static class Line {
		private int width = 1;
		private Color color = Color.RED;
		private boolean visible = true;
		private ArrayList points = new ArrayList();
		
		public int getWidth() {
			return width;
		}
		public void setWidth(int newWidth) {
			width = newWidth;
		}
		public Color getColor() {
			return color;
		}
		public void setColor(Color newColor) {
			color = newColor;
		}
		public boolean isVisible() {
			return visible;
		}
		public void setVisible(boolean newVisible) {
			visible = newVisible;
		}
		public void addPoint(Point2D newPoint) {
			points.add(newPoint);
		}
		public void insertPoint(int index, Point2D newPoint) {
			points.add(index, newPoint);
		}
		public Point2D getPoint(int index) {
			return (Point2D)points.get(index);
		}
		public void setPoint(int index, Point2D newPoint) {
			points.set(index, newPoint);
		}
		public void removePoint(int index) {
			points.remove(index);
		}
		public void removePoints(int start, int n) {
			// Removes from the end backwards so earlier indices do not shift. With start 2 and n
			// 3, it removes 4, 3, then 2.
			for (int i = start + n - 1; i >= start; i--) points.remove(i);	
		}
		public void removeAllPoints() {
			points.clear();
		}
		public int getCount() {
			return points.size();
		}
		/**
		 * Returns {minX, maxX, minY, maxY} as floats, found in one pass seeded from point 0. A
		 * line with no points returns all zeros.
		 */
		public float[] getMinMaxXY() {
			float[] result = { 0, 0, 0, 0 };
			int n = getCount();
			if (n == 0) return result;
			result[0] = result[1] = (float)getPoint(0).getX();
			result[2] = result[3] = (float)getPoint(0).getY();
			for (int i = 1; i < n; i++) {
				Point2D point = getPoint(i);
				float x = (float)point.getX();
				float y = (float)point.getY();
				if (x < result[0]) result[0] = x;
				if (x > result[1]) result[1] = x;
				if (y < result[2]) result[2] = y;
				if (y > result[3]) result[3] = y;
			}
			return result;
		}
	}
	
	/**
	 * An ordered list of Line objects; the index sets drawing order, so later lines are drawn over
	 * earlier ones.
	 */
	public static class Lines {
		private ArrayList list = new ArrayList();
		
		public int getCount() {
			return list.size();
		}
		public Line get(int index) {
			return (Line)list.get(index);
		}
		public void set(int index, Line newLine) {
			list.set(index, newLine);
		}
		public void remove(int index) {
			list.remove(index);
		}
		public void removeAll() {
			list.clear();
		}
		public void add(Line newLine) {
			list.add(newLine);
		}
		public void insert(int index, Line newLine) {
			list.add(index, newLine);
		}
		/**
		 * Swaps the two entries; when both indices are equal the list is left as it was.
		 */
		public void exchanged(int index1, int index2) {
			Object temp = list.get(index1);
			list.set(index1, list.get(index2));
			list.set(index2, temp);
		}		
	}
}
