/*
 * Draws the base of a chart panel: the panel is filled with its background colour, and an inset
 * canvas bounded by four margins is filled with the canvas colour. Helpers draw bold captions for
 * the X and Y axes and compute tick marks for an axis range. The tick step is 1, 2, 5 or 10 times
 * a power of ten, and on Y it doubles when labels would sit closer than one text height. Marks and
 * Mark hold the tick values and texts. Mouse entry, exit and motion trigger repaints, and
 * CrossHairEvent and CrossHairListener describe a crosshair paint callback.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EventListener;

import javax.swing.JPanel;

/**
 * Базова панель графіка: поля, розмітка осей, надписи осей та перехрестя.
 */
public class RegistratorChart extends JPanel
{

	/**
	 * Fill colour for the area inside the margins; the rest of the panel uses the component
	 * background.
	 */
	private Color canvasColor = Color.LIGHT_GRAY;

	/**
	 * With the default margins, the canvas is 28 pixels narrower and 41 pixels shorter than the
	 * paint area.
	 */
	private int marginLeft = 20;

	private int marginTop = 8;

	private int marginRight = 8;

	private int marginBottom = 33;

	private String xAxisText = "";

	private String yAxisText = "";

	private boolean xAxisTextEnabled = true;

	private boolean yAxisTextEnabled = true;

	private double minOfMaxX = 0;

	private double minOfMaxY = 0;

	private boolean minOfMaxXEnabled = false;

	private boolean minOfMaxYEnabled = false;

	private boolean crossHairEnabled = false;

	private Color crossHairColor = Color.GREEN.darker().darker();

	public RegistratorChart()
	{

		// Each entry, exit and move repaints the whole panel, so anything drawn from the pointer
		// position is redrawn with it.
		addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				onMouseEntered(e);
			}

			public void mouseExited(MouseEvent e)
			{
				onMouseExited(e);
			}
		});

		addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				onMouseMoved(e);
			}
		});

	}

	public void onMouseEntered(MouseEvent e)
	{
		repaint();
	}

	public void onMouseExited(MouseEvent e)
	{
		repaint();
	}

	public void onMouseMoved(MouseEvent e)
	{
		repaint();
	}

	// ------------------------------------------------------------
	// поля

	public Color getCanvasColor()
	{
		return canvasColor;
	}

	public void setCanvasColor(Color newCanvasColor)
	{
		canvasColor = newCanvasColor;
	}

	public int getMarginLeft()
	{
		return marginLeft;
	}

	public void setMarginLeft(int newMarginLeft)
	{
		marginLeft = newMarginLeft;
	}

	public int getMarginTop()
	{
		return marginTop;
	}

	public void setMarginTop(int newMarginTop)
	{
		marginTop = newMarginTop;
	}

	public int getMarginRight()
	{
		return marginRight;
	}

	public void setMarginRight(int newMarginRight)
	{
		marginRight = newMarginRight;
	}

	public int getMarginBottom()
	{
		return marginBottom;
	}

	public void setMarginBottom(int newMarginBottom)
	{
		marginBottom = newMarginBottom;
	}

	public void setMargins(int newMarginLeft, int newMarginTop, int newMarginRight, int newMarginBottom)
	{
		setMarginLeft(newMarginLeft);
		setMarginTop(newMarginTop);
		setMarginRight(newMarginRight);
		setMarginBottom(newMarginBottom);
	}

	/**
	 * Сгенерировать разметку оси X. Заполняется коллекция текстов меток и их положений на оси X.
	 * 
	 * @param g
	 *            Графический контекст
	 * @param min
	 *            Минимальное значение (левое) оси, градуированной в определенных единицах
	 * @param max
	 *            Максимальное значение (правое) оси, градуированной в определенных единицах
	 * @param w
	 *            Длина оси X в пикселах
	 */
	protected Marks generateXMarks(Graphics g, double min, double max, int w)
	{
		// An empty, non-null Marks is returned for an empty or reversed range or for a
		// non-positive width; w only gates the result.
		Marks marks = new Marks();
		if (max <= min)
		{
			return marks;
		}
		if (w <= 0)
		{
			return marks;
		}

		double range = max - min;

		String text;
		int pos;
		String rangeNumberText;
		String rangePowerText;
		int rangeNumber;
		int deltaNumber;
		float delta;
		double from;
		double value;
		NumberFormat nf;

		// The pattern forces two integer digits, so the mantissa lies between 10 and 99. A range
		// of 37 formats as 37.0E0 and 370 as 37.0E1, giving rangeNumber 37 and power text 0 or 1.
		DecimalFormat df = new DecimalFormat("00.0E0");
		text = df.format(range);
		pos = text.indexOf('E');
		if (pos < 0)
		{
			return marks;
		}
		rangeNumberText = text.substring(0, pos);
		rangePowerText = text.substring(pos + 1);

		try
		{
			rangeNumber = df.parse(rangeNumberText).intValue();
		}
		catch (Exception exception)
		{
			rangeNumber = 0;
		}

		// шаг меток: 1, 2, 5 или 10 единиц порядка диапазона
		deltaNumber = rangeNumber / 10;

		if (deltaNumber > 5)
		{
			deltaNumber = 10;
		}
		else if (deltaNumber > 2)
		{
			deltaNumber = 5;
		}
		else if (deltaNumber > 1)
		{
			deltaNumber = 2;
		}
		else
		{
			deltaNumber = 1;
		}
		// The step digit is rebuilt with the range's exponent to give delta. For range 37 the
		// digit 3 maps to 5, so delta is 5E0 = 5; for 370 it is 50.
		text = deltaNumber + "E" + rangePowerText;
		try
		{
			delta = df.parse(text).floatValue();
		}
		catch (Exception exception)
		{
			delta = 0;
		}
		if (delta == 0)
		{
			return marks;
		}

		// Math.round(m + 0.5) is the smallest integer above m, so from is the smallest multiple of
		// delta strictly greater than min. For example, min 0 and delta 5 give from 5, and with
		// max 37 the marks are 5, 10, ..., 35; max itself is excluded by value < max.
		from = Math.round(min / delta + 0.5) * delta;

		nf = NumberFormat.getInstance();

		// Texts come from the default-locale NumberFormat, which by default shows at most three
		// fraction digits.
		for (value = from; value < max; value += delta)
		{
			Mark mark = new Mark();
			mark.setValue((float) value);
			mark.setText(nf.format(value));
			marks.add(mark);
		}

		return marks;
	}

	/**
	 * Сгенерировать разметку оси Y. Заполняется коллекция текстов меток и их положений на оси Y.
	 * 
	 * @param g
	 *            Графический контекст, им определяется высота текста
	 * @param min
	 *            Минимальное значение (нижнее) оси, градуированной в определенных единицах
	 * @param max
	 *            Максимальное значение (верхнее) оси, градуированной в определенных единицах
	 * @param h
	 *            Длина оси Y в пикселах
	 */
	protected Marks generateYMarks(Graphics g, double min, double max, int h)
	{
		// Label height is the "Wg" bounds plus 2 pixels of gap; without a Graphics the spacing
		// check below is skipped.
		double textHeight = 0;
		boolean textHeightEnabled = false;
		if (g != null)
		{
			Graphics2D g2 = (Graphics2D) g;
			Rectangle2D r = g.getFont().getStringBounds("Wg", g2.getFontRenderContext());
			textHeight = r.getHeight() + 2;
			textHeightEnabled = true;
		}

		Marks marks = new Marks();
		if (max <= min)
		{
			return marks;
		}
		if (h <= 0)
		{
			return marks;
		}

		double range = max - min;

		String text;
		int pos;
		String rangeNumberText;
		String rangePowerText;
		int rangeNumber;
		int deltaNumber;
		float delta;
		double from;
		double value;
		NumberFormat nf;

		DecimalFormat df = new DecimalFormat("00.0E0");
		text = df.format(range);
		pos = text.indexOf('E');
		if (pos < 0)
		{
			return marks;
		}
		rangeNumberText = text.substring(0, pos);
		rangePowerText = text.substring(pos + 1);

		try
		{
			rangeNumber = df.parse(rangeNumberText).intValue();
		}
		catch (Exception exception)
		{
			rangeNumber = 0;
		}

		// шаг меток: 1, 2, 5 или 10 единиц порядка диапазона
		deltaNumber = rangeNumber / 10;

		if (deltaNumber > 5)
		{
			deltaNumber = 10;
		}
		else if (deltaNumber > 2)
		{
			deltaNumber = 5;
		}
		else if (deltaNumber > 1)
		{
			deltaNumber = 2;
		}
		else
		{
			deltaNumber = 1;
		}
		text = deltaNumber + "E" + rangePowerText;
		try
		{
			delta = df.parse(text).floatValue();
		}
		catch (Exception exception)
		{
			delta = 0;
		}
		if (delta == 0)
		{
			return marks;
		}

		from = Math.round(min / delta + 0.5) * delta;
		// Spacing per step is h divided by the number of steps above from. For example, h 100, min
		// 0, max 37 and delta 5 give from 5, 6.4 steps and about 15.6 pixels. With a 17-pixel
		// label the step doubles to 10, from is recomputed and the marks become 10, 20, 30. A step
		// digit of 2 is never doubled, and the spacing is not checked again after doubling.
		if (textHeightEnabled)
		{
			// метки не помещаются по высоте текста - увеличить шаг
			if ((h / ((max - from) / delta)) < textHeight)
			{
				if ((deltaNumber == 1) || (deltaNumber == 5) || (deltaNumber == 10))
				{
					delta *= 2;
				}
			}
			from = Math.round(min / delta + 0.5) * delta;
		}

		nf = NumberFormat.getInstance();

		for (value = from; value < max; value += delta)
		{
			Mark mark = new Mark();
			mark.setValue((float) value);
			mark.setText(nf.format(value));
			marks.add(mark);
		}

		return marks;
	}

	// ------------------------------------------------------------
	// рисование

	/**
	 * Нарисовать все окно
	 * 
	 * @param g
	 *            Графический контекст
	 */
	public void paint(Graphics g)
	{
		// Paints the whole component area; because this replaces JPanel's paint, the default
		// border and child painting are not performed.
		paint(g, 0, 0, getWidth(), getHeight());
	}

	/**
	 * Нарисовать окно ограниченное
	 * 
	 * @param g
	 *            Графический контекст
	 * @param x
	 *            Левое положение окна рисования
	 * @param y
	 *            Верхнее положение окна рисования
	 * @param w
	 *            Ширина окна рисования
	 * @param h
	 *            Высота окна рисования
	 */
	public void paint(Graphics g, int x, int y, int w, int h)
	{
		if (w <= 0)
		{
			return;
		}
		if (h <= 0)
		{
			return;
		}
		g.setColor(getBackground());
		g.fillRect(x, y, w, h);

		// A 300 by 200 area with the default margins gives a canvas at (20, 8) of 272 by 159
		// pixels; a non-positive canvas size makes drawCanvas return without drawing.
		drawCanvas(g, x + marginLeft, y + marginTop, w - marginLeft - marginRight, h - marginTop - marginBottom);
	}

	/**
	 * Нарисовать холст
	 * 
	 * @param g
	 *            Графический контекст
	 * @param x
	 *            Левое положение холста
	 * @param y
	 *            Верхнее положение холста
	 * @param w
	 *            Ширина холста
	 * @param h
	 *            Высота холста
	 */
	protected void drawCanvas(Graphics g, int x, int y, int w, int h)
	{
		if (w <= 0)
		{
			return;
		}
		if (h <= 0)
		{
			return;
		}
		g.setColor(canvasColor);
		g.fillRect(x, y, w, h);
	}

	// ------------------------------------------------------------
	// оси

	public String getXAxisText()
	{
		return xAxisText;
	}

	public String getYAxisText()
	{
		return yAxisText;
	}

	public void setXAxisText(String xAxisText)
	{
		this.xAxisText = xAxisText;
	}

	public void setYAxisText(String yAxisText)
	{
		this.yAxisText = yAxisText;
	}

	public boolean isXAxisTextEnabled()
	{
		return xAxisTextEnabled;
	}

	public void setXAxisTextEnabled(boolean xAxisTextEnabled)
	{
		this.xAxisTextEnabled = xAxisTextEnabled;
	}

	public boolean isYAxisTextEnabled()
	{
		return yAxisTextEnabled;
	}

	public void setYAxisTextEnabled(boolean yAxisTextEnabled)
	{
		this.yAxisTextEnabled = yAxisTextEnabled;
	}

	/**
	 * Нарисовать надписи для осей X и Y
	 * 
	 * @param g
	 *            Графический контекст
	 * @param x
	 *            Левое положение окна рисования
	 * @param y
	 *            Верхнее положение окна рисования
	 * @param w
	 *            Ширина окна рисования
	 * @param h
	 *            Высота окна рисования
	 */
	public void drawAxisText(Graphics g, int x, int y, int w, int h)
	{
		// Font and colour are saved here and restored at the end, because the caller's Graphics is
		// shared with the rest of the painting.
		Graphics2D g2 = (Graphics2D) g;

		Font savedFont = g2.getFont();

		g2.setFont(getFont().deriveFont(Font.BOLD));

		int textWidth = 0;
		int textHeight = (int) g2.getFont().getStringBounds("Wg", g2.getFontRenderContext()).getHeight();

		Color savedForegroundColor = g2.getColor();

		if (xAxisTextEnabled && !xAxisText.trim().isEmpty())
		{

			textWidth = (int) g2.getFont().getStringBounds(xAxisText, g2.getFontRenderContext()).getWidth();

			// The X caption is centred on the canvas width (the area minus both side margins),
			// with its top textHeight + 2 pixels above the bottom edge; only the rectangle's
			// origin is used for drawing.
			Rectangle r = new Rectangle(x + marginLeft + (w - marginLeft - marginRight - textWidth) / 2, y + h - textHeight - 2, textWidth + 7, textHeight + 2);
			g2.setColor(Color.BLACK);
			g2.drawString(xAxisText, r.x + 4, r.y + g2.getFontMetrics().getAscent());
		}

		if (yAxisTextEnabled && !yAxisText.trim().isEmpty())
		{
			textWidth = (int) g2.getFont().getStringBounds(yAxisText, g2.getFontRenderContext()).getWidth();

			// For the Y caption, r.y is the canvas's vertical centre plus half the text width,
			// which is where text running upward must start to be centred on the canvas.
			Rectangle r = new Rectangle(x, y + marginTop + (h - marginTop - marginBottom + textWidth) / 2, textWidth + 7, textHeight + 2);

			g2.setColor(Color.BLACK);
			int ascent = g2.getFontMetrics().getAscent();

			// надпись оси Y повернута на 270 градусов
			AffineTransform transform = getFont().getTransform();
			// Rotating by 3π/2 makes the text run from bottom to top, and the ascent then extends
			// left of the baseline. Drawing at r.x + ascent therefore puts the glyph tops at the
			// left edge x.
			transform.rotate(Math.PI * 3 / 2);
			g2.setFont(getFont().deriveFont(Font.BOLD, transform));
			g2.drawString(yAxisText, r.x + ascent, r.y);
		}

		g2.setColor(savedForegroundColor);

		g2.setFont(savedFont);
	}

	/**
	 * Replaces the magnitude with 5 × 10^n when its leading digit is below 5 and with 10^(n+1)
	 * otherwise. For example, 37 (3.7E1) becomes 50, 73 (7.3E1) becomes 10.0E1 = 100, and 0
	 * becomes 5. The sign is dropped, and if parsing fails the absolute value is returned.
	 */
	public double normalizeMaxY(double maxY)
	{
		maxY = Math.abs(maxY);

		DecimalFormat df = new DecimalFormat();
		df.applyPattern("0.0E0");

		String maxYText = df.format(maxY);
		StringBuffer maxYTextStringBuffer = new StringBuffer(maxYText);
		if (maxYText.charAt(0) >= '5')
		{
			maxYTextStringBuffer.setCharAt(2, '0');
			maxYTextStringBuffer.setCharAt(0, '0');
			maxYTextStringBuffer.insert(0, '1');
		}
		else
		{
			maxYTextStringBuffer.setCharAt(2, '0');
			maxYTextStringBuffer.setCharAt(0, '5');
		}
		try
		{
			maxY = df.parse(maxYTextStringBuffer.toString()).doubleValue();
		}
		catch (Exception exception)
		{
		}

		return maxY;
	}

	public double getMinOfMaxX()
	{
		return minOfMaxX;
	}

	public void setMinOfMaxX(double value)
	{
		minOfMaxX = value;
	}

	public double getMinOfMaxY()
	{
		return minOfMaxY;
	}

	public void setMinOfMaxY(double value)
	{
		minOfMaxY = value;
	}

	public boolean isMinOfMaxXEnabled()
	{
		return minOfMaxXEnabled;
	}

	public void setMinOfMaxXEnabled(boolean enabled)
	{
		minOfMaxXEnabled = enabled;
	}

	public boolean isMinOfMaxYEnabled()
	{
		return minOfMaxYEnabled;
	}

	public void setMinOfMaxYEnabled(boolean enabled)
	{
		minOfMaxYEnabled = enabled;
	}

	// ------------------------------------------------------------
	// прорисовка перекрестия

	public boolean isCrossHairEnabled()
	{
		return crossHairEnabled;
	}

	public void setCrossHairEnabled(boolean enabled)
	{
		crossHairEnabled = enabled;
	}

	public Color getCrossHairColor()
	{
		return crossHairColor;
	}

	public void setCrossHairColor(Color color)
	{
		crossHairColor = color;
	}

	/**
	 * Нарисовать перекрестье.
	 * 
	 * @param g
	 *            Графический контекст
	 */
	protected void drawCrossHair(Graphics g)
	{
	}

	// ------------------------------------------------------------
	public static class Mark
	{
		// текст метки
		private String text = "";

		private float value = 0;

		public Mark()
		{
		}

		public Mark(float value, String text)
		{
			this.value = value;
			this.text = text;
		}

		public String getText()
		{
			return text;
		}

		public void setText(String newText)
		{
			text = newText;
		}

		public float getValue()
		{
			return value;
		}

		public void setValue(float newValue)
		{
			value = newValue;
		}
	}

	// ------------------------------------------------------------
	public static class Marks
	{

		/**
		 * Untyped list; get casts each element back to Mark, and the index-based methods throw
		 * IndexOutOfBoundsException for an index outside the list, as ArrayList does.
		 */
		private ArrayList list = new ArrayList();

		public int getCount()
		{
			return list.size();
		}

		public void add(Mark newMark)
		{
			list.add(newMark);
		}

		public void insert(int index, Mark newMark)
		{
			list.add(index, newMark);
		}

		public void remove(int index)
		{
			list.remove(index);
		}

		public void removeAll()
		{
			list.clear();
		}

		public Mark get(int index)
		{
			return (Mark) list.get(index);
		}

		public void set(int index, Mark newMark)
		{
			list.set(index, newMark);
		}
	}

	// ------------------------------------------------------------
	/**
	 * Событие рисования пользовательской части перекрестья.
	 */
	public static class CrossHairEvent extends AWTEvent
	{
		/**
		 * All three ids are 2000, just above AWTEvent.RESERVED_ID_MAX (1999), so this event type
		 * has a single id.
		 */
		public static final int CROSS_HAIR_PAINT_EVENT_FIRST = 2000;

		public static final int PAINT_EVENT = 2000;

		public static final int CROSS_HAIR_PAINT_EVENT_LAST = 2000;

		public CrossHairEvent(Object source, int id)
		{
			super(source, id);
		}

		public CrossHairEvent(Object source)
		{
			super(source, PAINT_EVENT);
		}
	}

	// ------------------------------------------------------------
	public interface CrossHairListener extends EventListener
	{
		void paint(CrossHairEvent event, Graphics g, int x, int y);
	}
}
