/*
 * Draws a line chart inside a plot box inset by the inherited margins, on top of whatever the
 * inherited paint draws. paint is the single entry point. It can fit the X and Y bounds to the
 * visible lines' data and forces the Y range to be symmetric about zero. It then gets tick marks,
 * either generated or taken from marksX/marksY, and draws the grid with labels, the plot frame,
 * the polylines, axis text, crosshair, border and a subclass hook, in that order, so later layers
 * draw over earlier ones. The bound fields are shared state: paint overwrites them, and drawGrid
 * and drawLines map values to pixels with them through xLpToDp and yLpToDp.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.border.Border;

/**
 * 描述可绘制直线图的画板，具有不同线形，可以描点的xy轴
 */
public class RegistratorLineChar extends RegistratorChart
{
	//constructor
	public RegistratorLineChar()
	{
	}

	//--------------------
	// minX
	//--------------------
	private double minX = 0.0;
	/**
	 * minX and maxX bound the horizontal axis. Each paint overwrites whichever of them has its
	 * auto flag set, and leaves both unchanged when no visible line has points.
	 */
	public double getMinX() { return minX; }
	public void setMinX(double newMinX) { minX = newMinX; }
	
	//--------------------
	// maxX
	//--------------------
	private double maxX = 100.0;
	public double getMaxX() { return maxX; }
	public void setMaxX(double newMaxX) { maxX = newMaxX; }
	
	//--------------------
	// minY
	//--------------------
	private double minY = 0.0;
	/**
	 * The Y bounds are rewritten on every paint: maxY becomes a non-negative value of at least
	 * |minY|, then minY is set to -maxY. A value passed to setMinY therefore only matters through
	 * its absolute value.
	 */
	public double getMinY() { return minY; }
	public void setMinY(double newMinY) { minY = newMinY; }
	
	//--------------------
	// maxY
	//--------------------
	private double maxY = 100.0;
	public double getMaxY() { return maxY; }
	public void setMaxY(double newMaxY) { maxY = newMaxY; }
	
	//--------------------
	// autoMinX: 是否自适应
	//--------------------
	private boolean autoMinX = true;
	/**
	 * When an auto flag is true, paint replaces the matching bound with the extreme over all
	 * visible, non-empty lines. When it is false, the value that was set is kept.
	 */
	public boolean isAutoMinX() { return autoMinX; }
	public void setAutoMinX(boolean newAutoMinX) { autoMinX = newAutoMinX; }

	//--------------------
	// autoMaxX: 是否自适应
	//--------------------
	private boolean autoMaxX = true;
	public boolean isAutoMaxX() { return autoMaxX; }
	public void setAutoMaxX(boolean newAutoMaxX) { autoMaxX = newAutoMaxX; }

	//--------------------
	// autoMinY: 是否自适应
	//--------------------
	private boolean autoMinY = true;
	public boolean isAutoMinY() { return autoMinY; }
	public void setAutoMinY(boolean newAutoMinY) { autoMinY = newAutoMinY; }

	//--------------------
	// autoMaxY: 是否自适应
	//--------------------
	private boolean autoMaxY = true;
	public boolean isAutoMaxY() { return autoMaxY; }
	public void setAutoMaxY(boolean newAutoMaxY) { autoMaxY = newAutoMaxY; }

	//--------------------
	// gridColor
	//--------------------
	private Color gridColor = Color.GRAY;
	public Color getGridColor() { return gridColor; }
	public void setGridColor(Color newGridColor) { gridColor = newGridColor; }
	
	//--------------------
	// gridEnabled
	//--------------------
	private boolean gridEnabled = true;
	/**
	 * Turns off only the grid lines across the plot; tick marks and their labels are still drawn.
	 */
	public boolean isGridEnabled() { return gridEnabled; }
	public void setGridEnabled(boolean newGridEnabled) { gridEnabled = newGridEnabled; }

	//--------------------
	// axisMarksLength
	//--------------------
	private int axisMarksLength = 2;
	/**
	 * Tick length in pixels. It also pushes the X labels down and the Y labels left by the same
	 * amount.
	 */
	public int getAxisMarksLength() { return axisMarksLength; }
	public void setAxisMarksLength(int newAxisMarksLength) { axisMarksLength = newAxisMarksLength; }

	//--------------------
	// axisMarksColor
	//--------------------
	private Color axisMarksColor = gridColor;
	/**
	 * Initialized from gridColor when the object is built, so it starts gray and does not follow
	 * later setGridColor calls.
	 */
	public Color getAxisMarksColor() { return axisMarksColor; }
	public void setAxisMarksColor(Color newAxisMarksColor) { axisMarksColor = newAxisMarksColor; }
	
	//--------------------
	// autoMarksX
	//--------------------
	private boolean autoMarksX = true;
	/**
	 * When true, paint generates X marks on each call and ignores the marksX field; the generated
	 * marks are not stored back into the field.
	 */
	public boolean isAutoMarksX() { return autoMarksX; }
	public void setAutoMarksX(boolean newAutoMarksX) { autoMarksX = newAutoMarksX; }
	
	//--------------------
	// autoMarksY
	//--------------------
	private boolean autoMarksY = true;
	public boolean isAutoMarksY() { return autoMarksY; }
	public void setAutoMarksY(boolean newAutoMarksY) { autoMarksY = newAutoMarksY; }
	
	//--------------------
	// marksX
	//--------------------
	public Marks marksX = new Marks();

	public Marks getMarksX() { return marksX; }
	
	public void setMarksX(Marks newMarksX)
	{
		// Null becomes an empty Marks, so paint and drawGrid can count marks without a null check.
		if (newMarksX == null)
			newMarksX = new Marks();
		marksX = newMarksX;
	}

	//--------------------
	// marksY
	//--------------------
	public Marks marksY = new Marks();

	//--------------------
	// 直线组成的集合: lines
	//--------------------
	private Lines lines = new Lines();
	public Lines getLines() { return lines; }
	
	public void setLines(Lines newLines)
	{
		// Same rule as setMarksX: null becomes an empty collection, so getLines never returns
		// null.
		if (newLines == null)
			newLines = new Lines();
		lines = newLines;
	}
	
	//--------------------
	// 绘制入口
	//--------------------
	public void paint(Graphics g, int x, int y, int w, int h)
	{
		// For an empty area, nothing is drawn, including the inherited painting.
		if (w <= 0)
		{
			return;
		}
		
		if (h <= 0)
		{
			return;
		}

		// 1 调用母类的绘制函数
		super.paint(g, x, y, w, h);
		
		// 2 计算最大值和最小值
		if (getLines().getCount() > 0)
		{
			if (autoMinX || autoMaxX || autoMinY || autoMaxY)
			{
				double[] result = null;
				// Only visible lines with at least one point count, and the walking order does not
				// affect the min/max. result takes the first contributing array itself and widens
				// it with each later line. getMinMaxXY builds a new array on every call, so
				// widening it changes no line.
				for (int i = getLines().getCount() - 1; i >= 0; i--)
				{
					Line line = getLines().get(i);
					if (line.isVisible() && line.getCount() > 0)
					{
						double[] tempResult = line.getMinMaxXY();
						if (result == null)
							result = tempResult;
						if (result[0] > tempResult[0])
							result[0] = tempResult[0];
						if (result[1] < tempResult[1])
							result[1] = tempResult[1];
						if (result[2] > tempResult[2])
							result[2] = tempResult[2];
						if (result[3] < tempResult[3])
							result[3] = tempResult[3];
					}
				}
				if (result != null)
				{
					if (autoMinX)
						minX = result[0];
					if (autoMaxX)
						maxX = result[1];
					if (autoMinY)
						minY = result[2];
					if (autoMaxY)
						maxY = result[3];
					// Equal auto bounds would make the divisor in xLpToDp zero. For example, all
					// points at x = 5 become the range 5..6.
					if ((autoMinX || autoMaxX) && minX == maxX)
						maxX = minX + 1.0;
					if ((autoMinY || autoMaxY) && minY == maxY)
						maxY = minY + 1.0;
				}
			}
		}

		// 3 maxY，Y轴范围关于0对称
		if (maxY < 0.0)
			maxY = -maxY;
		// Example, before normalizeMaxY: data minY = -30 and maxY = 20 gives maxY = 30, then minY
		// = -30. Data -12..-4 flips maxY to 4, raises it to 12, and ends as -12..12.
		if (maxY < Math.abs(minY))
			maxY = Math.abs(minY);
		// An optional floor for maxY from the inherited settings, applied before normalizeMaxY.
		if (isMinOfMaxYEnabled())
		{
			if (maxY < getMinOfMaxY())
				maxY = (float)getMinOfMaxY();
		}
		maxY = normalizeMaxY(maxY);
		minY = -maxY;
		
		// 4 计算X轴坐标刻度
		Marks marksX = this.marksX;
		if (autoMarksX)
		{
			// Marks are generated for the plot width, which is w minus both horizontal margins.
			marksX = generateXMarks(
				g,
				minX,
				maxX,
				w - getMarginLeft() - getMarginRight());
		}

		// 5 计算Y轴坐标刻度
		Marks marksY = this.marksY;
		if (autoMarksY)
		{
			marksY = generateYMarks(
				g,
				minY,
				maxY,
				h - getMarginTop() - getMarginBottom());
		}
		
		// 6 根据刻度绘制网格
		drawGrid(g, marksX, marksY, minX, maxX, minY, maxY, x + getMarginLeft(), y + getMarginTop(), w - getMarginLeft() - getMarginRight(), h - getMarginTop() - getMarginBottom());
		
		// 7 绘制画布边框
		drawCanvasBorder(g, x + getMarginLeft(), y + getMarginTop(), w - getMarginLeft() - getMarginRight(), h - getMarginTop() - getMarginBottom());

		// 8 绘制线条
		drawLines(g, x + getMarginLeft(), y + getMarginTop(), w - getMarginLeft() - getMarginRight(), h - getMarginTop() - getMarginBottom(), minX, maxX, minY, maxY);
		
		// 9 绘制轴坐标
		drawAxisText(g, x, y, w, h);
		
		// 10 绘制十字架
		drawCrossHair(g);
		
		// 11 绘制边框
		Border border = getBorder();
		// The border uses the full area, not the plot box; this chart itself is passed as the
		// component.
		if (border != null)
		{
			border.paintBorder(
				this,
				g,
				x,
				y,
				w,
				h);
		}

		// 12 最后调用子类的附加绘制
		afterDrawLines(g, x,
			y,
			w,
			h);
	}

	//--------------------
	// 绘制画板(是画板，不是网格体）
	//--------------------
	private void drawCanvasBorder(Graphics g, int x, int y, int w, int h)
	{
		if (w <= 0)
			return;
		if (h <= 0)
			return;

		g.setColor(gridColor);
		// drawRect covers w+1 by h+1 pixels, so the frame lies on the pixels where maxX (x+w) and
		// minY (y+h) map.
		g.drawRect(x, y, w, h);
	}

	//--------------------
	// 绘制网格
	//--------------------
	private void drawGrid(
		Graphics g,
		Marks marksX,
		Marks marksY,
		double minX,
		double maxX,
		double minY,
		double maxY,
		int x,
		int y,
		int w,
		int h)
	{
		if (w <= 0)
			return;
		if (h <= 0)
			return;

		//--------------------
		// 上一次刻度文字右边界
		//--------------------
		int prevTextRight = Integer.MIN_VALUE;
		
		//--------------------
		// 所有垂线和横坐标文字
		//--------------------
		Font savedFont = g.getFont();
		// Labels use the component's font. The caller's font is restored after both loops.
		g.setFont(getFont());
		Graphics2D g2 = (Graphics2D)g;
		int n = marksX.getCount();
		for (int i = 0; i < n; i++)
		{
			Mark mark = marksX.get(i);
			// Marks outside the current range get no grid line, tick or label.
			if (mark.getValue() < minX)
			{
				continue;
			}
			if (mark.getValue() > maxX)
			{
				continue;
			}
			
			int tempX = xLpToDp(mark.getValue(), x, w, minX, maxX);
			
			if (gridEnabled)
			{
				g.setColor(gridColor);
				g.drawLine(tempX, y, tempX, y + h);
			}

			g.setColor(axisMarksColor);
			// The tick hangs below the plot's bottom edge.
			g.drawLine(tempX, y + h, tempX, y + h + axisMarksLength);

			String text = mark.getText();
			if (text == null)
				continue;
			if (text.trim().length() == 0)
				continue;

			TextLayout layout =
				new TextLayout(
					text,
					g2.getFont(),
					g2.getFontRenderContext());
			
			// X labels are centered on their tick.
			int textLeft = (int)(tempX - layout.getBounds().getWidth() / 2);
			int textRight = (int)(textLeft + layout.getBounds().getWidth());

			// A label is drawn only if its left edge is at least 8 pixels right of the last drawn
			// label's right edge; skipped labels do not move that edge. Example with label width
			// 20: a mark at 100 spans 90..110. A mark at 115 would start at 105, and 97 < 110, so
			// it is skipped. A mark at 130 starts at 120, and 112 ≥ 110, so it is drawn.
			if (textLeft - 8 >= prevTextRight)
			{
				//--------------------
				// 绘制字符串
				//--------------------
				g.setColor(getForeground());
				// The baseline sits 3 pixels below the tick end plus one text height.
				g.drawString(
					text,
					textLeft,
					(int)(y
						+ h
						+ axisMarksLength
						+ 3
						+ layout.getBounds().getHeight()));

				//--------------------
				// 重新设置上一次刻度文字右边界
				//--------------------
				prevTextRight = textRight;
			}
		}

		//--------------------
		// 上一次刻度文字顶边界
		//--------------------
		int prevTextTop = Integer.MAX_VALUE;

		//--------------------
		// 所有横线和纵坐标文字
		//--------------------
		n = marksY.getCount();
		for (int i = 0; i < n; i++)
		{
			Mark mark = marksY.get(i);
			if (mark.getValue() < minY)
			{
				continue;
			}
			if (mark.getValue() > maxY)
			{
				continue;
			}
			
			int tempY = yLpToDp(mark.getValue(), y, h, minY, maxY);
			
			if (gridEnabled)
			{
				g.setColor(gridColor);
				g.drawLine(x, tempY, x + w, tempY);
			}

			g.setColor(axisMarksColor);
			// The tick extends left of the plot's left edge.
			g.drawLine(x, tempY, x - axisMarksLength, tempY);

			String text = mark.getText();
			if (text == null)
				continue;
			if (text.trim().length() == 0)
				continue;

			TextLayout layout =
				new TextLayout(
					text,
					g2.getFont(),
					g2.getFontRenderContext());
			
			// textTop is used as the baseline: tempY plus half the text height, which roughly
			// centers the glyphs on the grid line.
			int textTop = (int)(tempY + layout.getBounds().getHeight() / 2);
			int textBottom = (int)(textTop + layout.getBounds().getHeight());

			// A label must end at least 2 pixels above the last drawn baseline, so labels after
			// the first can pass only when marksY goes upward. Example with height 10: a mark at y
			// 200 has baseline 205. One at 190 has bottom 205, and 207 > 205, so it is skipped.
			// One at 180 has bottom 195, and 197 ≤ 205, so it is drawn.
			if (textBottom + 2 <= prevTextTop)
			{
				//--------------------
				// 绘制字符串(右对齐到刻度线左侧)
				//--------------------
				g.setColor(getForeground());
				// Right-aligned to end 3 pixels left of the tick.
				g.drawString(
					text,
					(int)(x - axisMarksLength - 3 - layout.getBounds().getWidth()),
					textTop);

				//--------------------
				// 重新设置上一次刻度文字顶边界
				//--------------------
				prevTextTop = textTop;
			}
		}
		g.setFont(savedFont);
	}

	//--------------------
	// 绘制线条
	//--------------------
	private void drawLines(
		Graphics g,
		int x,
		int y,
		int w,
		int h,
		double minX,
		double maxX,
		double minY,
		double maxY)
	{
		if (w <= 0)
			return;
		if (h <= 0)
			return;
		// An empty or inverted range would divide by zero or mirror the mapping, so nothing is
		// drawn.
		if (minX >= maxX)
			return;
		if (minY >= maxY)
			return;

		Graphics2D g2 = (Graphics2D)g;
		Stroke savedStroke = g2.getStroke();
		Shape savedClip = g2.getClip();
		// The clip is one pixel larger than the box so points at maxX or minY, which map to x+w or
		// y+h, stay visible; anything outside the range is cut at the frame. It narrows the
		// existing clip, which is restored afterwards.
		g2.clip(new Rectangle(x, y, w + 1, h + 1));
		
		for (int i = 0; i < getLines().getCount(); i++)
		{
			Line line = getLines().get(i);
			
			if (line.isVisible() == false)
				continue;
			
			int n = line.getCount();
			// One point makes no segment, so only lines with at least two points are drawn.
			if (n < 2)
				continue;

			g2.setPaint(line.getColor());
			// A new stroke is built from each line's integer width. The caller's stroke is
			// restored after the loop.
			g2.setStroke(new BasicStroke(line.getWidth()));

			//--------------------
			// 描点
			// 绘制线条(使用BasicStroke类实现)
			//--------------------
			GeneralPath path = new GeneralPath();
			// Points are converted to whole pixels before joining, in list order; nothing sorts
			// them by x.
			path.moveTo(
				xLpToDp(line.getPoint(0).getX(), x, w, minX, maxX),
				yLpToDp(line.getPoint(0).getY(), y, h, minY, maxY));
			for (int j = 1; j < n; j++)
			{
				path.lineTo(
					xLpToDp(line.getPoint(j).getX(), x, w, minX, maxX),
					yLpToDp(line.getPoint(j).getY(), y, h, minY, maxY));
			}
			g2.draw(path);
		}
		g2.setStroke(savedStroke);
		g2.setClip(savedClip);
	}

	//--------------------
	// 供子类重载使用，在所有内容绘制完后调用
	//--------------------
	protected void afterDrawLines(Graphics g, int x, int y, int w, int h)
	{
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// X，Y转换
	/////////////////////////////////////////////////////////////////////////////////////////
	
	//--------------------
	// xLpToDp
	// 逻辑值（量测值）转换到像素坐标x
	//--------------------
	private int xLpToDp(
		double value,
		int x,
		int w,
		double minX,
		double maxX)
	{
		// Linear map of [minX, maxX] onto [x, x+w], truncated. Example: x=50, w=400, range 0..100,
		// value 25 gives 50 + 100 = 150.
		return x + (int)(w * (value - minX) / (maxX - minX));
	}

	//--------------------
	// yLpToDp
	// 逻辑值（量测值）转换到像素坐标y
	//--------------------
	private int yLpToDp(
		double value,
		int y,
		int h,
		double minY,
		double maxY)
	{
		// Inverted so larger values go up. Example: y=20, h=200, range -10..10, value 5 gives 220
		// - (int)(200*15/20) = 70.
		return y + h - (int)(h * (value - minY) / (maxY - minY));
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// public static class Line
	/////////////////////////////////////////////////////////////////////////////////////////
	public static class Line
	{
		//--------------------
		// width
		//--------------------
		private int width = 1;
		/**
		 * Stroke width in pixels, passed to BasicStroke in drawLines.
		 */
		public int getWidth() { return width; }
		public void setWidth(int newWidth) { width = newWidth; }
		
		//--------------------
		// color
		//--------------------
		private Color color = Color.RED;
		public Color getColor() { return color; }
		public void setColor(Color newColor) { color = newColor; }
		
		//--------------------
		// visible
		//--------------------
		private boolean visible = true;
		public boolean isVisible() { return visible; }
		public void setVisible(boolean newVisible) { visible = newVisible; }
		
		//--------------------
		// points
		//--------------------
		private ArrayList points = new ArrayList();
		/**
		 * Points keep insertion order, and that is the order the polyline visits them.
		 */
		public void addPoint(Point2D newPoint) { points.add(newPoint); }

		public void insertPoint(int index, Point2D newPoint)
		{
			points.add(index, newPoint);
		}

		public Point2D getPoint(int index)
		{
			return (Point2D)points.get(index);
		}

		public void setPoint(int index, Point2D newPoint)
		{
			points.set(index, newPoint);
		}

		public void removePoint(int index) { points.remove(index); }

		public void removePoints(int start, int n)
		{
			// Removes from the end backwards so the indices still to remove do not shift. Example:
			// start 2, n 3 removes 4, 3, 2.
			for (int i = start + n - 1; i >= start; i--)
				points.remove(i);
		}

		public void removeAllPoints() { points.clear(); }

		public int getCount() { return points.size(); }

		//--------------------
		// 计算一条线中X，Y的最小值和最大值
		//--------------------
		public double[] getMinMaxXY()
		{
			// Layout is {minX, maxX, minY, maxY}. An empty line gives all zeros, which paint never
			// uses because it skips empty lines.
			double[] result = new double[] { 0.0, 0.0, 0.0, 0.0 };

			int n = getCount();
			if (n == 0)
				return result;

			result[0] = result[1] = getPoint(0).getX();
			result[2] = result[3] = getPoint(0).getY();
			for (int i = 1; i < n; i++)
			{
				Point2D point = getPoint(i);
				double x = point.getX();
				double y = point.getY();
				if (x < result[0])
					result[0] = x;
				if (x > result[1])
					result[1] = x;
				if (y < result[2])
					result[2] = y;
				if (y > result[3])
					result[3] = y;
			}
			return result;
		}

	}

	//--------------------
	// 描述 Line 集合
	//--------------------
	public static class Lines
	{
		/**
		 * List order is the drawing order, so later lines are painted over earlier ones.
		 */
		private ArrayList list = new ArrayList();

		public int getCount()
		{
			return list.size();
		}

		public Line get(int index)
		{
			return (Line)list.get(index);
		}

		public void set(int index, Line newLine)
		{
			list.set(index, newLine);
		}

		public void remove(int index)
		{
			list.remove(index);
		}

		public void removeAll()
		{
			list.clear();
		}

		public void add(Line newLine)
		{
			list.add(newLine);
		}

		public void insert(int index, Line newLine)
		{
			list.add(index, newLine);
		}

		public void exchanged(int index1, int index2)
		{
			// Swaps two lines, which also swaps which one is drawn on top.
			Object temp = list.get(index1);
			list.set(index1, list.get(index2));
			list.set(index2, temp);
		}
		
	}
	
}
