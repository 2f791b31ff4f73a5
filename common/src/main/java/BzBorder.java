/*
 * Swing border drawn as two nested parts, outer and inner, each either a one- or two-pixel bevel
 * or a plain line of a set width. getBorderInsets adds the widths of both parts, and paintBorder
 * paints the outer part at the edge, then paints the inner part in the rectangle shrunk by the
 * outer width. Setters only store values, which are read again at each inset query and paint.
 * Bevel shades come from the component's background, made brighter or darker.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

// =========================================================================
// BzBorder - border of an outer and an inner part; each part is a bevel
// (type 1 lowered, 2 raised, 3 etched, 0 none) or, without a bevel, a plain
// line of the given width. Disabled sides draw nothing and take no inset.
// =========================================================================
public class BzBorder implements Border
{
  // ===================================================================
  // Properties
  // ===================================================================
  private int outerBevelType = 0;
  private int innerBevelType = 0;
  private int outerBorderWidth = 0;
  private int innerBorderWidth = 0;
  /**
   * When null, the outer line is painted in the component's background made darker; the inner
   * plain line always uses that darker shade.
   */
  private Color outerBorderColor = null;
  private boolean leftEnabled = true;
  private boolean rightEnabled = true;
  private boolean topEnabled = true;
  private boolean bottomEnabled = true;

  public void setOuterBevelType(int type)
  {
    outerBevelType = type;
  }

  public void setInnerBevelType(int type)
  {
    innerBevelType = type;
  }

  public void setOuterBorderWidth(int width)
  {
    outerBorderWidth = width;
  }

  public void setInnerBorderWidth(int width)
  {
    innerBorderWidth = width;
  }

  public void setOuterBorderColor(Color color)
  {
    outerBorderColor = color;
  }

  public void setLeftEnabled(boolean enabled)
  {
    leftEnabled = enabled;
  }

  public void setRightEnabled(boolean enabled)
  {
    rightEnabled = enabled;
  }

  public void setTopEnabled(boolean enabled)
  {
    topEnabled = enabled;
  }

  public void setBottomEnabled(boolean enabled)
  {
    bottomEnabled = enabled;
  }

  // ===================================================================
  // partWidth
  // ===================================================================
  private static int partWidth(int bevelType, int width)
  {
    // An etched bevel is two nested one-pixel lines. Any other non-zero type counts as one pixel,
    // and type 0 falls back to the plain line width.
    if (bevelType == 3) return 2;
    if (bevelType != 0) return 1;
    return width;
  }

  // ===================================================================
  // sideInsets - n on the enabled sides
  // ===================================================================
  private Insets sideInsets(int n)
  {
    // Disabled sides keep 0, so the content can reach that edge of the component.
    Insets insets = new Insets(0, 0, 0, 0);
    if (topEnabled) insets.top = n;
    if (leftEnabled) insets.left = n;
    if (bottomEnabled) insets.bottom = n;
    if (rightEnabled) insets.right = n;
    return insets;
  }

  // ===================================================================
  // Border
  // ===================================================================
  public Insets getBorderInsets(Component c)
  {
    // Example: an etched outer part (2) and a plain inner line of width 3 give insets of 5 on each
    // enabled side.
    return sideInsets(partWidth(outerBevelType, outerBorderWidth) + partWidth(innerBevelType, innerBorderWidth));
  }

  public boolean isBorderOpaque()
  {
    return false;
  }

  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
    Color background = c.getBackground();
    // Gives brighter() and darker() a base colour when the component has no background.
    if (background == null) background = Color.LIGHT_GRAY;
    Color color = outerBorderColor;
    if (color == null) color = background.darker();
    // paintPart returns the width it actually drew, which sets how far in the inner part starts.
    int n = paintPart(g, background, outerBevelType, outerBorderWidth, color, x, y, width, height);
    Insets insets = sideInsets(n);
    // Example: x=0 and width=100 with a 2-pixel outer part on both left and right puts the inner
    // part at x=2 with width 96.
    paintPart(g, background, innerBevelType, innerBorderWidth, background.darker(),
      x + insets.left, y + insets.top,
      width - insets.left - insets.right, height - insets.top - insets.bottom);
  }

  // ===================================================================
  // paintPart - draws one part, returns its width
  // ===================================================================
  private int paintPart(Graphics g, Color background, int bevelType, int width, Color color,
    int x, int y, int w, int h)
  {
    Color light = background.brighter();
    Color dark = background.darker();
    switch (bevelType)
    {
      case 1:
        // Lowered: dark top and left with light bottom and right, so the edge looks sunk.
        paintLines(g, dark, light, 0, x, y, w, h);
        return 1;
      case 2:
        paintLines(g, light, dark, 0, x, y, w, h);
        return 1;
      case 3:
        // Etched: a lowered ring, then a raised ring one pixel further in, which looks like a
        // groove.
        paintLines(g, dark, light, 0, x, y, w, h);
        paintLines(g, light, dark, 1, x, y, w, h);
        return 2;
    }
    // Plain line: one ring per pixel of width, i=0 outermost; a width of 0 draws nothing and
    // returns 0.
    for (int i = 0; i < width; i++)
    {
      paintLines(g, color, color, i, x, y, w, h);
    }
    return width;
  }

  // ===================================================================
  // paintLines - the enabled sides, i pixels in
  // ===================================================================
  private void paintLines(Graphics g, Color topLeft, Color bottomRight, int i, int x, int y, int w, int h)
  {
    g.setColor(topLeft);
    if (topEnabled)
    {
      // The far pixel is x+w-1, and i moves all four ends inward, so ring i is an exact rectangle
      // i pixels inside the border.
      g.drawLine(x + i, y + i, x + w - 1 - i, y + i);
    }
    if (leftEnabled)
    {
      g.drawLine(x + i, y + i, x + i, y + h - 1 - i);
    }
    g.setColor(bottomRight);
    if (bottomEnabled)
    {
      g.drawLine(x + i, y + h - 1 - i, x + w - 1 - i, y + h - 1 - i);
    }
    if (rightEnabled)
    {
      g.drawLine(x + w - 1 - i, y + i, x + w - 1 - i, y + h - 1 - i);
    }
  }
}
