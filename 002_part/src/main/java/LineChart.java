/*
 * Draws a line chart inside a rectangle. paint first works out the value bounds: it uses the fixed
 * min and max properties, or, for each bound whose auto flag is set, the extremes of the visible
 * lines. It then builds the axis marks and draws the grid, the plot frame, the lines and the axis
 * text, in that order. Lines holds the Line series and each Line holds its Point2D points; both
 * are plain ordered lists. xLpToDp and yLpToDp map values to pixels inside the plot area, which is
 * the given rectangle less the margins from Chart.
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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.border.Border;

// =========================================================================
// LineChart - Chart of Lines
// =========================================================================
public class LineChart extends Chart
{
  // ===================================================================
  // Properties
  // ===================================================================
  private Lines lines = new Lines();

  /**
   * Fixed value bounds. Each one is used when its auto flag is off, and all four are used when no
   * visible line has any points.
   */
  public float getMinX() { return minX; }
  public void setMinX(float newMinX) { minX = newMinX; }
  private float minX = 0.0f;

  public float getMaxX() { return maxX; }
  public void setMaxX(float newMaxX) { maxX = newMaxX; }
  private float maxX = 100.0f;

  public float getMinY() { return minY; }
  public void setMinY(float newMinY) { minY = newMinY; }
  private float minY = 0.0f;

  public float getMaxY() { return maxY; }
  public void setMaxY(float newMaxY) { maxY = newMaxY; }
  private float maxY = 100.0f;

  /**
   * When set, paint replaces minX with the smallest x of the visible lines; the other three auto
   * flags work the same way for their own bound.
   */
  public boolean isAutoMinX() { return autoMinX; }
  public void setAutoMinX(boolean newAutoMinX) { autoMinX = newAutoMinX; }
  private boolean autoMinX = true;

  public boolean isAutoMaxX() { return autoMaxX; }
  public void setAutoMaxX(boolean newAutoMaxX) { autoMaxX = newAutoMaxX; }
  private boolean autoMaxX = true;

  public boolean isAutoMinY() { return autoMinY; }
  public void setAutoMinY(boolean newAutoMinY) { autoMinY = newAutoMinY; }
  private boolean autoMinY = true;

  public boolean isAutoMaxY() { return autoMaxY; }
  public void setAutoMaxY(boolean newAutoMaxY) { autoMaxY = newAutoMaxY; }
  private boolean autoMaxY = true;

  public Color getGridColor() { return gridColor; }
  public void setGridColor(Color newGridColor) { gridColor = newGridColor; }
  private Color gridColor = Color.GRAY;

  public boolean isGridEnabled() { return gridEnabled; }
  public void setGridEnabled(boolean newGridEnabled) { gridEnabled = newGridEnabled; }
  private boolean gridEnabled = true;

  public int getAxisMarksLength() { return axisMarksLength; }
  public void setAxisMarksLength(int newAxisMarksLength) { axisMarksLength = newAxisMarksLength; }
  /**
   * Length in pixels of the tick marks drawn outside the plot frame, below the x axis and left of
   * the y axis; labels are placed 3 pixels beyond the tick.
   */
  private int axisMarksLength = 2;

  public Color getAxisMarksColor() { return axisMarksColor; }
  public void setAxisMarksColor(Color newAxisMarksColor) { axisMarksColor = newAxisMarksColor; }
  /**
   * Takes the value gridColor holds when the object is built; a later setGridColor does not change
   * it.
   */
  private Color axisMarksColor = gridColor;

  /**
   * When set, paint builds the x marks anew on each call and marksX is ignored; autoMarksY does
   * the same for marksY.
   */
  public boolean isAutoMarksX() { return autoMarksX; }
  public void setAutoMarksX(boolean newAutoMarksX) { autoMarksX = newAutoMarksX; }
  private boolean autoMarksX = true;

  public boolean isAutoMarksY() { return autoMarksY; }
  public void setAutoMarksY(boolean newAutoMarksY) { autoMarksY = newAutoMarksY; }
  private boolean autoMarksY = true;

  public Marks getMarksX() { return marksX; }
  /**
   * A null argument is replaced by an empty Marks, so this setter never leaves marksX null.
   */
  public void setMarksX(Marks newMarksX) { if (newMarksX == null) newMarksX = new Marks(); marksX = newMarksX; }
  public Marks marksX = new Marks();

  /**
   * Used for the y axis when autoMarksY is off; it is a public field with no getter or setter.
   */
  public Marks marksY = new Marks();

  public Lines getLines() { return lines; }
  /**
   * Same null rule as setMarksX: a null argument becomes an empty Lines.
   */
  public void setLines(Lines newLines) { if (newLines == null) newLines = new Lines(); lines = newLines; }

  // ===================================================================
  // Paint
  // ===================================================================
  public void paint(Graphics g, int x, int y, int w, int h)
  {
    // A zero or negative size draws nothing, not even the base chart.
    if (w <= 0) return;
    if (h <= 0) return;
    super.paint(g, x, y, w, h);
    // Works on local copies so the auto bounds found here never overwrite the stored properties.
    float minX = this.minX;
    float maxX = this.maxX;
    float minY = this.minY;
    float maxY = this.maxY;
    // Autoscaling is only tried when there is at least one line and at least one auto flag is set.
    if (getLines().getCount() > 0 && (autoMinX || autoMaxX || autoMinY || autoMaxY))
    {
      // result stays null until a visible line with at least one point is found; its layout is
      // {minX, maxX, minY, maxY}, as returned by getMinMaxXY.
      float[] result = null;
      for (int i = getLines().getCount() - 1; i >= 0; i--)
      {
        Line line = getLines().get(i);
        if (line.isVisible() && line.getCount() > 0)
        {
          float[] tempResult = line.getMinMaxXY();
          if (result == null)
          {
            // getMinMaxXY returns a new array on each call, so the first one can serve as the
            // running result; the four comparisons below then leave it unchanged.
            result = tempResult;
          }
          if (result[0] > tempResult[0]) result[0] = tempResult[0];
          if (result[1] < tempResult[1]) result[1] = tempResult[1];
          if (result[2] > tempResult[2]) result[2] = tempResult[2];
          if (result[3] < tempResult[3]) result[3] = tempResult[3];
        }
      }
      if (result != null)
      {
        if (autoMinX) minX = result[0];
        if (autoMaxX) maxX = result[1];
        if (autoMinY) minY = result[2];
        if (autoMaxY) maxY = result[3];
        // A single x value would make maxX - minX zero, and the pixel mapping divides by that;
        // widening by 1 keeps the range usable, e.g. all points at x = 5 give bounds 5 to 6.
        if ((autoMinX || autoMaxX) && minX == maxX) maxX = minX + 1.0f;
        if ((autoMinY || autoMaxY) && minY == maxY) maxY = minY + 1.0f;
      }
    }
    Marks marksX = this.marksX;
    // The mark generators get the plot width or height rather than the full size, so the mark
    // spacing fits the area inside the margins.
    if (autoMarksX) marksX = generateMarks(minX, maxX, w - getMarginLeft() - getMarginRight());
    Marks marksY = this.marksY;
    if (autoMarksY) marksY = generateYMarks(minY, maxY, h - getMarginTop() - getMarginBottom());
    // The grid goes first so the frame and the lines are drawn over it; all three helpers get the
    // same plot rectangle, the outer rectangle shrunk by the margins.
    drawGrid(g, marksX, marksY, minX, maxX, minY, maxY, x + getMarginLeft(), y + getMarginTop(), w - getMarginLeft() - getMarginRight(), h - getMarginTop() - getMarginBottom());
    drawCanvasBorder(g, x + getMarginLeft(), y + getMarginTop(), w - getMarginLeft() - getMarginRight(), h - getMarginTop() - getMarginBottom());
    drawLines(g, x + getMarginLeft(), y + getMarginTop(), w - getMarginLeft() - getMarginRight(), h - getMarginTop() - getMarginBottom(), minX, maxX, minY, maxY);
    drawAxisText(g, x, y, w, h);
    // The border is painted last, over the full rectangle including the margins.
    Border border = getBorder();
    if (border != null)
    {
      border.paintBorder(this, g, x, y, w, h);
    }
  }

  // ===================================================================
  // generateYMarks
  // ===================================================================
  protected Marks generateYMarks(float min, float max, int h)
  {
    // Builds y marks at a round step. The range is written with a two-digit mantissa, and the tens
    // digit of that mantissa picks a step of 1, 2, 5 or 10 times the same power. For min 0 and max
    // 100, the range formats as 10.0E1, the step is 1E1 = 10 and the marks are 10, 20 up to 90. An
    // empty or inverted range, or a zero height, gives no marks.
    Marks marks = new Marks();
    if (max <= min) return marks;
    if (h <= 0) return marks;
    float range = max - min;
    // The pattern gives exactly two integer digits before the exponent, so a range of 350 formats
    // as 35.0E1.
    DecimalFormat df = new DecimalFormat("00.0E0");
    String text = df.format(range);
    int pos = text.indexOf('E');
    if (pos < 0) return marks;
    String rangeNumberText = text.substring(0, pos);
    String rangePowerText = text.substring(pos + 1);
    int rangeNumber = 0;
    try
    {
      // A failed parse leaves rangeNumber at 0, which the step choice below turns into a
      // multiplier of 1.
      rangeNumber = df.parse(rangeNumberText).intValue();
    }
    catch (Exception exception)
    {
    }
    // Maps the tens digit of the mantissa to a step multiplier: 6 to 9 give 10, 3 to 5 give 5, 2
    // gives 2, anything lower gives 1. For example, range 350 gives mantissa 35, tens digit 3 and
    // step 5E1 = 50.
    int deltaNumber = rangeNumber / 10;
    if (deltaNumber > 5) deltaNumber = 10;
    else if (deltaNumber > 2) deltaNumber = 5;
    else if (deltaNumber > 1) deltaNumber = 2;
    else deltaNumber = 1;
    text = deltaNumber + "E" + rangePowerText;
    float delta = 0.0f;
    try
    {
      // The same format parses the exponent form back to a number. If the parse fails, delta stays
      // 0 and no marks are made, which also keeps the loop below from running without end.
      delta = df.parse(text).floatValue();
    }
    catch (Exception exception)
    {
    }
    if (delta == 0.0f) return marks;
    // First mark is min / delta + 0.5, rounded, times delta: min 0 with delta 10 gives round(0.5)
    // * 10 = 10, and min 3 gives round(0.8) * 10 = 10.
    double from = (Math.round((double) min / delta + 0.5) * delta);
    // Labels use the default locale's number format; the loop stops before max, so max itself
    // never gets a mark.
    NumberFormat nf = NumberFormat.getInstance();
    for (double value = from; value < max; value += delta)
    {
      Mark mark = new Mark();
      mark.setValue((float) value);
      mark.setText(nf.format(value));
      marks.add(mark);
    }
    return marks;
  }

  // ===================================================================
  // drawCanvasBorder
  // ===================================================================
  private void drawCanvasBorder(Graphics g, int x, int y, int w, int h)
  {
    if (w <= 0) return;
    if (h <= 0) return;
    // Drawn in the grid colour; drawRect covers w + 1 by h + 1 pixels.
    g.setColor(gridColor);
    g.drawRect(x, y, w, h);
  }

  // ===================================================================
  // drawGrid
  // ===================================================================
  private void drawGrid(Graphics g, Marks marksX, Marks marksY, float minX, float maxX, float minY, float maxY, int x, int y, int w, int h)
  {
    if (w <= 0) return;
    if (h <= 0) return;
    // The chart font is set for the labels and the caller's font is put back at the end.
    Font savedFont = g.getFont();
    g.setFont(getFont());
    Graphics2D g2 = (Graphics2D) g;
    int n = marksX.getCount();
    for (int i = 0; i < n; i++)
    {
      Mark mark = marksX.get(i);
      // Marks outside the current bounds are skipped, which matters for fixed marksX values after
      // the bounds change.
      if (mark.getValue() < minX) continue;
      if (mark.getValue() > maxX) continue;
      int tempX = xLpToDp(mark.getValue(), x, w, minX, maxX);
      if (gridEnabled)
      {
        g.setColor(gridColor);
        g.drawLine(tempX, y, tempX, y + h);
      }
      g.setColor(axisMarksColor);
      // The tick hangs below the plot frame, and the label is centred on the tick, below it, after
      // a 3 pixel gap; drawString takes the baseline, hence adding the text height.
      g.drawLine(tempX, y + h, tempX, y + h + axisMarksLength);
      TextLayout layout = new TextLayout(mark.getText(), g2.getFont(), g2.getFontRenderContext());
      g.setColor(getForeground());
      g.drawString(mark.getText(), (int)(tempX - layout.getBounds().getWidth() / 2.0), (int)(y + h + axisMarksLength + 3 + layout.getBounds().getHeight()));
    }
    n = marksY.getCount();
    for (int i = 0; i < n; i++)
    {
      Mark mark = marksY.get(i);
      if (mark.getValue() < minY) continue;
      if (mark.getValue() > maxY) continue;
      int tempY = yLpToDp(mark.getValue(), y, h, minY, maxY);
      if (gridEnabled)
      {
        g.setColor(gridColor);
        g.drawLine(x, tempY, x + w, tempY);
      }
      g.setColor(axisMarksColor);
      // Y ticks stick out to the left. Each label's right edge sits 3 pixels left of the tick, and
      // its baseline half a text height below the mark, which roughly centres it.
      g.drawLine(x, tempY, x - axisMarksLength, tempY);
      TextLayout layout = new TextLayout(mark.getText(), g2.getFont(), g2.getFontRenderContext());
      g.setColor(getForeground());
      g.drawString(mark.getText(), (int)(x - axisMarksLength - 3 - layout.getBounds().getWidth()), (int)(tempY + layout.getBounds().getHeight() / 2.0));
    }
    g.setFont(savedFont);
  }

  // ===================================================================
  // drawLines
  // ===================================================================
  private void drawLines(Graphics g, int x, int y, int w, int h, float minX, float maxX, float minY, float maxY)
  {
    if (w <= 0) return;
    if (h <= 0) return;
    // An empty or inverted range would make the mapping divide by zero or draw the chart flipped,
    // so nothing is drawn.
    if (minX >= maxX) return;
    if (minY >= maxY) return;
    Graphics2D g2 = (Graphics2D) g;
    Stroke savedStroke = g2.getStroke();
    Shape savedClip = g2.getClip();
    // The extra pixel matches drawRect's size, so lines on the frame edge are not cut; the clip
    // keeps points beyond the bounds inside the plot area.
    g2.clip(new Rectangle(x, y, w + 1, h + 1));
    for (int i = 0; i < getLines().getCount(); i++)
    {
      Line line = getLines().get(i);
      if (line.isVisible())
      {
        int n = line.getCount();
        // A line needs at least two points to be drawn; a single point draws nothing.
        if (n >= 2)
        {
          g2.setPaint(line.getColor());
          g2.setStroke(new BasicStroke(line.getWidth()));
          GeneralPath path = new GeneralPath();
          // Each point is mapped with the same bounds as the grid, so the lines and the grid marks
          // line up.
          path.moveTo(xLpToDp((float) line.getPoint(0).getX(), x, w, minX, maxX),
                      yLpToDp((float) line.getPoint(0).getY(), y, h, minY, maxY));
          for (int j = 1; j < n; j++)
          {
            path.lineTo(xLpToDp((float) line.getPoint(j).getX(), x, w, minX, maxX),
                        yLpToDp((float) line.getPoint(j).getY(), y, h, minY, maxY));
          }
          g2.draw(path);
        }
      }
    }
    // Stroke and clip are restored; the paint colour set for the last line stays on g.
    g2.setStroke(savedStroke);
    g2.setClip(savedClip);
  }

  // ===================================================================
  // xLpToDp
  // ===================================================================
  private int xLpToDp(float value, int x, int w, float minX, float maxX)
  {
    // Linear map from value to pixel column. With x 10, w 200, minX 0 and maxX 100, value 25 gives
    // 10 + 50 = 60; the int cast truncates toward zero.
    return x + (int)(w * (value - minX) / (maxX - minX));
  }

  // ===================================================================
  // yLpToDp
  // ===================================================================
  private int yLpToDp(float value, int y, int h, float minY, float maxY)
  {
    // Same map but flipped, since pixel rows grow downward. With y 10, h 100, minY 0 and maxY 100,
    // value 25 gives 10 + 100 - 25 = 85.
    return y + h - (int)(h * (value - minY) / (maxY - minY));
  }

  // ===================================================================
  // Line
  // ===================================================================
  public static class Line
  {
    // =================================================================
    // Properties
    // =================================================================
    public int getWidth() { return width; }
    /**
     * Width in pixels of the BasicStroke used to draw this series.
     */
    public void setWidth(int newWidth) { width = newWidth; }
    private int width = 1;

    public Color getColor() { return color; }
    public void setColor(Color newColor) { color = newColor; }
    private Color color = Color.RED;

    /**
     * Hidden lines are neither drawn nor used for autoscaling.
     */
    public boolean isVisible() { return visible; }
    public void setVisible(boolean newVisible) { visible = newVisible; }
    private boolean visible = true;

    // =================================================================
    // Collection
    // =================================================================
    private ArrayList points = new ArrayList();

    public void addPoint(Point2D newPoint)
    {
      points.add(newPoint);
    }

    /**
     * Index rules are those of ArrayList.add(int, Object): 0 to getCount() is allowed, and any
     * other index throws IndexOutOfBoundsException.
     */
    public void insertPoint(int index, Point2D newPoint)
    {
      points.add(index, newPoint);
    }

    public Point2D getPoint(int index)
    {
      return (Point2D) points.get(index);
    }

    public void setPoint(int index, Point2D newPoint)
    {
      points.set(index, newPoint);
    }

    public void removePoint(int index)
    {
      points.remove(index);
    }

    public void removePoints(int start, int n)
    {
      // Removes from the last index of the range down to start, so the indices still to be removed
      // do not shift; n of 0 removes nothing.
      for (int i = start + n - 1; i >= start; i--)
      {
        points.remove(i);
      }
    }

    public void removeAllPoints()
    {
      points.clear();
    }

    public int getCount()
    {
      return points.size();
    }

    // =================================================================
    // getMinMaxXY
    // =================================================================
    public float[] getMinMaxXY()
    {
      // Returns {minX, maxX, minY, maxY} over all points, starting from the first point; with no
      // points it returns four zeros. Each call makes a new array.
      float[] result = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
      int n = getCount();
      if (n == 0) return result;
      result[0] = result[1] = (float) getPoint(0).getX();
      result[2] = result[3] = (float) getPoint(0).getY();
      for (int i = 1; i < n; i++)
      {
        Point2D point = getPoint(i);
        float x = (float) point.getX();
        float y = (float) point.getY();
        if (x < result[0]) result[0] = x;
        if (x > result[1]) result[1] = x;
        if (y < result[2]) result[2] = y;
        if (y > result[3]) result[3] = y;
      }
      return result;
    }
  }

  // ===================================================================
  // Lines
  // ===================================================================
  public static class Lines
  {
    // =================================================================
    // Collection
    // =================================================================
    private ArrayList list = new ArrayList();

    /**
     * Lines are drawn in index order, so a line at a higher index paints over a lower one.
     */
    public int getCount()
    {
      return list.size();
    }

    public Line get(int index)
    {
      return (Line) list.get(index);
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
    
    /**
     * Swaps the two lines, which changes which one is drawn on top; equal indices leave the list
     * as it was.
     */
    public void exchanged(int index1, int index2)
    {
      Object temp = list.get(index1);
      list.set(index1, list.get(index2));
      list.set(index2, temp);
    }
  }
}
