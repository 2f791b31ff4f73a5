/*
 * Draws a vertical bar chart on top of the base Chart; each Bar holds a point whose Y sets the bar
 * height, plus colours and an X caption. paint sets the Y range from 0 up to either the fixed maxY
 * or the largest bar Y, then generates or reuses the Y marks. It then draws the grid, the bars
 * with their ticks and captions, the plot frame, the axis text and the component border in that
 * order, so later items paint over earlier ones. Grid lines and bars share one linear value-to-row
 * mapping, yLpToDp.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.border.Border;

public class BarChart extends Chart {
	
	public static class Bar {
		private Point2D point = new Point2D.Float(0, 0);
		private String textX = "";
		private String textY = "";
		
		private Color color = Color.RED;
		private Color borderColor = Color.BLACK;
		private boolean borderEnabled = true;
		
		
		public Point2D getPoint() {
			return point;
		}
		public void setPoint(Point2D point) {
			this.point = point;
		}

		public Color getColor() {
			return color;
		}
		public void setColor(Color color) {
			this.color = color;
		}

		public Color getBorderColor() {
			return borderColor;
		}
		public void setBorderColor(Color color) {
			this.borderColor = color;
		}
		
		public boolean isBorderEnabled() {
			return borderEnabled;
		}
		public void setBorderEnabled(boolean borderEnabled) {
			this.borderEnabled = borderEnabled;
		}

		public String getTextX() {
			return textX;
		}
		public void setTextX(String textX) {
			this.textX = textX;
		}

		public String getTextY() {
			return textY;
		}
		public void setTextY(String textY) {
			this.textY = textY;
		}
	}


	public static class Bars {
		/**
		 * add, insert and set accept only Bar, so the cast in get holds.
		 */
		private ArrayList list = new ArrayList();

		public int getCount() {
			return list.size();
		}
		public Bar get(int nIndex) {
			return (Bar)list.get(nIndex);
		}
		public void set(int nIndex, Bar bar) {
			list.set(nIndex, bar);
		}
		public void remove(int nIndex) {
			list.remove(nIndex);
		}
		public void removeAll() {
			list.clear();
		}
		public void add(Bar bar) {
			list.add(bar);
		}
		public void insert(int nIndex, Bar bar) {
			list.add(nIndex, bar);
		}

		/**
		 * Возвращает экстремальные значения координат у всех точек в списке
		 * @return float[]{maxx, minx, maxy, miny}
		 */
		public float[] getMinMaxXY() {
			float[] ar = new float[4]; // { maxx, minx, maxy, miny } - контейнер, для возврата значений
			int n = getCount();
			// An empty list yields all four values as 0.
			if (n == 0) {
				return ar;
			}
			ar[0] = ar[1] = (float)get(0).getPoint().getX();
			ar[2] = ar[3] = (float)get(0).getPoint().getY();
			for(int i = 1; i < n; i++) {
				Point2D p = get(i).getPoint();
				float x = (float)p.getX();
				float y = (float)p.getY();
				if (ar[0] < x) {
					ar[0] = x;
				}
				if (ar[1] > x) {
					ar[1] = x;
				}
				if (ar[2] < y) {
					ar[2] = y;
				}
				if (ar[3] > y) {
					ar[3] = y;
				}
			}
			return ar;
		}
	}



	/**
	 * Never null, because setBars replaces null with an empty list.
	 */
	private Bars bars = new Bars();

	private float maxY = 100;	// Максимальное значение шкалы Y (отсчет 0..MaxY)
	private boolean autoMaxY = true;	// автоматическое устан.maxY

	private Color gridColor = Color.GRAY;	// Цвет линий
	private boolean gridEnabled = true;	// Рисовать сетку

	private int axisMarksLength = 2;	// Длина засечки
	/**
	 * Takes only the grid colour's initial value; later setGridColor calls leave the tick colour
	 * unchanged.
	 */
	private Color axisMarksColor	= gridColor;	// Цвет засечек
	
	private boolean autoMarksY = true;
	/**
	 * Used only when autoMarksY is false; otherwise paint generates fresh marks on every call.
	 */
	private Marks marksY = new Marks();


	public float getMaxY() {
		return this.maxY;
	}
	public void setMaxY(float maxY) {
		this.maxY = maxY;
	}

	public boolean isAutoMaxY() {
		return this.autoMaxY;
	}
	public void setAutoMaxY(boolean autoMaxY) {
		this.autoMaxY = autoMaxY;
	}

	
	public Color getGridColor() {
		return gridColor;
	}
	public void setGridColor(Color gridColor) {
		this.gridColor = gridColor;
	}
	
	public boolean isGridEnabled() {
		return gridEnabled;
	}
	public void setGridEnabled(boolean gridEnabled) {
		this.gridEnabled = gridEnabled;
	}

	public int getAxisMarksLength() {
		return axisMarksLength;
	}
	public void setAxisMarksLength(int axisMarksLength) {
		this.axisMarksLength = axisMarksLength;
	}

	public Color getAxisMarksColor() {
		return axisMarksColor;
	}
	public void setAxisMarksColor(Color axisMarksColor) {
		this.axisMarksColor = axisMarksColor;
	}

	public boolean isAutoMarksY() {
		return autoMarksY;
	}
	public void setAutoMarksY(boolean autoMarksY) {
		this.autoMarksY = autoMarksY;
	}


	public Bars getBars() {
		return this.bars;
	}
	public void setBars(Bars bars) {
		if (bars == null) {
			bars = new Bars();
		}
		this.bars = bars;
	}


	@Override
	public void paint(Graphics g, int x, int y, int w, int h) {
		if (w <= 0) return;
		if (h <= 0) return;

		super.paint(g, x, y, w, h);

		//  Расчитываем границы свойства MaxY
		float MaxY = this.maxY;
		// The largest bar Y becomes the scale top. Exactly 0 falls back to the set maxY, but a
		// negative maximum is kept, and drawBars then draws nothing because minY 0 is not below
		// it.
		if (this.autoMaxY) {
			MaxY = getMaxY(this.bars);
			if (MaxY == 0) {
				MaxY = this.maxY;	// восстанавливаем заданное значение
			}	
		}

		//  Расчитываем шкалу меток
		Marks marksY = this.marksY;
		if (this.autoMarksY) {
			// Marks are generated for the plot height inside the margins.
			marksY = generateMarks(0, MaxY, h - getMarginTop() - getMarginBottom());
		}

		// Рисуем сетку
		drawGrid(
			g,
			marksY,
			0,
			MaxY,
			x + getMarginLeft(),
			y + getMarginTop(),
			w - getMarginLeft() - getMarginRight(),
			h - getMarginTop() - getMarginBottom()
		);
		
		// Рисуем бары
		drawBars(
			g,
			x + getMarginLeft(),
			y + getMarginTop(),
			w - getMarginLeft() - getMarginRight(),
			h - getMarginTop() - getMarginBottom(),
			0,
			MaxY
		);
		
		drawCanvasBorder(
			g,
			x + getMarginLeft(),
			y + getMarginTop(),
			w - getMarginLeft() - getMarginRight(),
			h - getMarginTop() - getMarginBottom()
		);


		// Receives the full element rectangle, not the plot area.
		drawAxisText(g, x, y, w, h);


		// Рисуем рамку элемента 
		Border bdr = getBorder();
		if (bdr != null) {
			bdr.paintBorder(this, g, x, y, w, h);
		}

	}


	private void drawCanvasBorder(Graphics g, int x, int y, int w, int h)
	{
		if (w <= 0) return;
		if (h <= 0) return;

		// Drawn after the bars so the frame stays visible over bar edges.
		g.setColor(gridColor);
		g.drawRect(x, y, w, h);
	}


	private void drawGrid(
			Graphics g,
			Marks marksY,
			float minY,
			float maxY,
			int x,
			int y,
			int w,
			int h
	){
		if (w <= 0) return;
		if (h <= 0) return;

		Font f = g.getFont();
		g.setFont(getFont());

		Graphics2D g2 = (Graphics2D)g;
		int n = marksY.getCount();
		for(int i = 0; i < n; i++) {
			Mark pair = marksY.get(i);

			// Marks outside the range would map outside the plot, so they are skipped.
			if (pair.getValue() < minY) continue;
			if (pair.getValue() > maxY) continue;

			int tempY = yLpToDp(pair.getValue(), y, h, minY, maxY);
			if (this.gridEnabled) {
				g.setColor(gridColor);
				g.drawLine(x, tempY, x + w, tempY);
			}
			g.setColor(axisMarksColor);
			// The tick extends left from the plot edge by axisMarksLength pixels.
			g.drawLine(x, tempY, x - axisMarksLength, tempY);
			TextLayout tl = new TextLayout(pair.getText(), g2.getFont(), g2.getFontRenderContext());
			g.setColor(getForeground());
			// The label is right-aligned 3 px left of the tick and moved down by half its height
			// so it sits centred on the line.
			g.drawString(
				pair.getText(),
				x - axisMarksLength - 3 - (int)tl.getBounds().getWidth(),
				tempY + (int)tl.getBounds().getHeight() / 2
			);
		}

		g.setFont(f);
	}


	private void drawBars(
			Graphics g,
			int x,
			int y,
			int w,
			int h,
			float minY,
			float maxY
	){
		if (w <= 0) return;  // проверка на ноль
		if (h <= 0) return;  // проверка на ноль
		if (minY >= maxY) return;  // проверка 

		int n = this.bars.getCount();
		if (n == 0) return;
		
		Graphics2D g2 = (Graphics2D)g;
		g2.setFont(getFont());
 
		// Bar centres fall at x + k*deltaX for k = 1..n; e.g. w = 400 and n = 3 give deltaX 100
		// and dW 2*33+1 = 67, an odd width of about two thirds of a slot.
		float deltaX = (float)w / (n + 1);
		// Промежутки по 1/6 (и до края)
		int dW = 2*(int)(deltaX / 3) + 1;

		// Минимальная ширина - 3 точки
		if (dW < 3) dW = 3;

		float dX = x + deltaX - dW/2.f;

		for(int i = 0; i < n; i++) {
			Bar bar = this.bars.get(i);

			// Задаем область отсечения графика - область вывода Y
			Shape clip = g2.getClip();
			// Clipping to the plot cuts a bar above maxY at the top instead of letting it run into
			// the margin; the saved clip is put back afterwards.
			g2.clip(new Rectangle(x, y, w, h));

			int dY = yLpToDp((float)bar.getPoint().getY(), y, h, minY, maxY);
			// A value at or below minY maps to the bottom row or lower and gets no bar, but its
			// tick and caption are still drawn.
			if (dY < y + h) {
				g2.setColor(bar.getColor());
				g2.fillRect((int)dX, dY, dW, y + h - dY);
				
				if (bar.isBorderEnabled()) {
					g2.setColor(bar.getBorderColor());
					g2.drawRect((int)dX, dY, dW, y + h - dY);
				}
			}

			// восстанавливаем область отсечения
			g2.setClip(clip);
			
			// засечка
			g2.setColor(axisMarksColor);
			// The tick sits at the bar centre just below the plot bottom, drawn after the clip is
			// restored so it stays visible.
			int xDp_ = (int)dX + dW / 2;
			g2.drawLine(xDp_, y + h, xDp_, y + h + axisMarksLength);

			// подпись под засечкой
			String s = bar.getTextX();
			if (s.length() > 0) {
				TextLayout tl = new TextLayout(s, g2.getFont(), g2.getFontRenderContext());
				g.setColor(getForeground());
				// The caption is centred under the tick, 3 px below its end.
				g.drawString(
					s,
					(int)(xDp_ - tl.getBounds().getWidth() / 2),
					(int)(y + h + axisMarksLength + 3 + tl.getBounds().getHeight())
				);
			}


			dX += deltaX;
		}
	}


	/**
	* Возвращает точку Y в дисплейных координатах
	*/
	private int yLpToDp(
		float y,	// logical point
		int py,    // graphics origin
		int ySize, // graphics extent
		float minYlp,	 // logical minimum
		float maxYlp	 // logical maximum
	){
		// Linear map with larger values higher: py 10, ySize 200, range 0..100 and value 25 give
		// 210 - 50 = 160; minYlp must differ from maxYlp.
		int a = py + ySize;  // для относительных сдвигов по вертикали

		// ySize -> MaxY - minY
		return a - (int)(ySize * (y - minYlp)/ (maxYlp - minYlp));
	}


	/**
	* Возвращает максимальное значение координаты Y у всех баров
	*/
	private float getMaxY(Bars bars) {
		// An empty list returns the set maxY; otherwise the largest bar Y is returned, which can
		// be negative.
		int n = bars.getCount();
		if (n == 0) return this.maxY;
		double d = bars.get(0).getPoint().getY();
		for(int i = 1; i < n; i++) {
			if (d < bars.get(i).getPoint().getY()) {
				d = bars.get(i).getPoint().getY();
			}
		}
		return (float)d;
	}


}
