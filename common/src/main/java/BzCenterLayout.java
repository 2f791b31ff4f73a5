/*
 * Layout manager that puts the children one under another at their preferred heights and centres
 * that stack in the container. It centres each child horizontally, narrowed to the available width
 * if needed. It reads the children straight from the container, so it keeps no state of its own.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

// =========================================================================
// BzCenterLayout - stacks the children vertically (each at its preferred
// size) and centres the stack
// =========================================================================
public class BzCenterLayout implements LayoutManager
{
  public void addLayoutComponent(String name, Component component)
  {
  }

  public void removeLayoutComponent(Component component)
  {
  }

  // ===================================================================
  // preferredLayoutSize
  // ===================================================================
  public Dimension preferredLayoutSize(Container parent)
  {
    Dimension size = new Dimension(0, 0);
    for (int i = 0; i < parent.getComponentCount(); i++)
    {
      Dimension d = parent.getComponent(i).getPreferredSize();
      // The stack is as wide as its widest child and as tall as all the child heights added
      // together.
      size.width = Math.max(size.width, d.width);
      size.height += d.height;
    }
    Insets insets = parent.getInsets();
    size.width += insets.left + insets.right;
    size.height += insets.top + insets.bottom;
    return size;
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    return preferredLayoutSize(parent);
  }

  // ===================================================================
  // layoutContainer
  // ===================================================================
  public void layoutContainer(Container parent)
  {
    Insets insets = parent.getInsets();
    int width = parent.getWidth() - insets.left - insets.right;
    int height = parent.getHeight() - insets.top - insets.bottom;
    // preferredLayoutSize includes the insets, so adding them back leaves only the stack height.
    // Example: height 200 with insets 10/10 and children 30+50 gives 10+(180-100+20)/2=60. If the
    // stack is too tall, the offset is negative and the stack overflows at both ends.
    int y = insets.top + (height - preferredLayoutSize(parent).height + insets.top + insets.bottom) / 2;
    for (int i = 0; i < parent.getComponentCount(); i++)
    {
      Component component = parent.getComponent(i);
      Dimension d = component.getPreferredSize();
      // Only the width is clamped to the space available; the preferred height is kept even when
      // it overflows.
      int w = Math.min(d.width, width);
      component.setBounds(insets.left + (width - w) / 2, y, w, d.height);
      y += d.height;
    }
  }
}
