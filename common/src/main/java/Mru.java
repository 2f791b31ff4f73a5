/*
 * Keeps a list of menu items for recently used entries and mirrors it in an attached JMenu, where
 * the entries sit above a separator and a clear item. Each add, remove and clear call changes the
 * list and the menu together; with no menu attached, only the list changes. Choosing an entry
 * forwards its ActionEvent to the one listener set with setActionListener, and choosing the clear
 * item empties the list. maxCount caps the list: add ignores new entries once the list is full,
 * while addToTop drops the last entries to make room.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

// =========================================================================
// Mru - Most Recently Used Menu List
// =========================================================================
public class Mru
{
  // ===================================================================
  // Menu
  // ===================================================================
  private JMenu menu = null;
  /**
   * The separator and clear item are added to each attached menu once, after all the entries.
   */
  private JSeparator separator = new JSeparator();
  private JMenuItem clearMenuItem = new JMenuItem();

  // ===================================================================
  // Collection
  // ===================================================================
  private ArrayList list = new ArrayList();

  public int getCount()
  {
    return list.size();
  }

  public JMenuItem getItem(int index)
  {
    return (JMenuItem) list.get(index);
  }

  // ===================================================================
  // Properties
  // ===================================================================
  public void setMenu(JMenu menu)
  {
    // Takes the entries, separator and clear item off the old menu. The new menu then gets the
    // entries in list order, followed by the separator and clear item at its end.
    if (this.menu != null)
    {
      this.menu.remove(clearMenuItem);
      this.menu.remove(separator);
      for (int i = 0; i < getCount(); i++)
      {
        this.menu.remove(getItem(i));
      }
    }
    this.menu = menu;
    if (this.menu != null)
    {
      for (int i = 0; i < getCount(); i++)
      {
        this.menu.add(getItem(i));
      }
      this.menu.add(separator);
      this.menu.add(clearMenuItem);
    }
  }

  public int getMaxCount()
  {
    return maxCount;
  }

  public void setMaxCount(int maxCount)
  {
    this.maxCount = maxCount;
  }
  /**
   * Lowering the cap does not drop existing entries; it only limits later adds.
   */
  private int maxCount = 4;

  // ===================================================================
  // Constructor
  // ===================================================================
  public Mru()
  {
    // Stays disabled until an entry is added.
    clearMenuItem.setEnabled(false);
    clearMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        clearMenuItem_actionPerformed(e);
      }
    });
  }

  // ===================================================================
  // actionListener
  // ===================================================================
  private ActionListener actionListener = null;

  // ===================================================================
  // clearMenuItem_actionPerformed
  // ===================================================================
  private void clearMenuItem_actionPerformed(ActionEvent e)
  {
    clear();
  }

  // ===================================================================
  // add
  // ===================================================================
  public void add(String text)
  {
    // A full list ignores the new text rather than dropping an old entry.
    if (getCount() >= maxCount) return;
    JMenuItem menuItem = createMenuItem(text);
    list.add(menuItem);
    if (menu != null)
    {
      // Index itemCount - 2 is just above the separator and clear item, so each new entry goes
      // below the existing ones.
      menu.add(menuItem, menu.getItemCount() - 2);
      clearMenuItem.setEnabled(true);
    }
  }

  // ===================================================================
  // addToTop
  // ===================================================================
  public void addToTop(String text)
  {
    // Drops entries from the end until at most maxCount - 1 remain, then puts the new one first.
    // With maxCount 4 and four entries, the fourth is removed and the list is back to four. With
    // maxCount 0, every entry goes and nothing is added.
    for (int i = getCount() - 1; i >= maxCount - 1  &&  i >= 0; i--)
    {
      if (menu != null)
      {
        menu.remove(getItem(i));
      }
      list.remove(i);
    }
    if (getCount() < maxCount)
    {
      JMenuItem menuItem = createMenuItem(text);
      list.add(0, menuItem);
      if (menu != null)
      {
        menu.add(menuItem, 0);
      }
    }
    clearMenuItem.setEnabled(getCount() > 0);
  }

  // ===================================================================
  // createMenuItem
  // ===================================================================
  protected JMenuItem createMenuItem(String text)
  {
    JMenuItem menuItem = new JMenuItem(text);
    menuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The event source is the entry's JMenuItem, so the listener can tell which entry was
        // chosen.
        menuItem_actionPerformed(e);
      }
    });
    return menuItem;
  }

  // ===================================================================
  // menuItem_actionPerformed
  // ===================================================================
  protected void menuItem_actionPerformed(ActionEvent e)
  {
    if (actionListener != null)
    {
      actionListener.actionPerformed(e);
    }
  }

  // ===================================================================
  // remove
  // ===================================================================
  public void remove(int index)
  {
    // Index rules are those of ArrayList; a bad index throws before anything is removed.
    JMenuItem menuItem = getItem(index);
    list.remove(index);
    if (menu != null)
    {
      menu.remove(menuItem);
      if (getCount() == 0)
      {
        clearMenuItem.setEnabled(false);
      }
    }
  }

  // ===================================================================
  // remove
  // ===================================================================
  public void remove(JMenuItem menuItem)
  {
    // Removes by equality; an item that is not in the list leaves the list unchanged.
    list.remove(menuItem);
    if (menu != null)
    {
      menu.remove(menuItem);
    }
    clearMenuItem.setEnabled(getCount() > 0);
  }

  // ===================================================================
  // setEmptyMenuItemText
  // ===================================================================
  public void setEmptyMenuItemText(String text)
  {
    clearMenuItem.setText(text);
  }

  // ===================================================================
  // setActionListener
  // ===================================================================
  public void setActionListener(ActionListener listener)
  {
    this.actionListener = listener;
  }

  // ===================================================================
  // clear
  // ===================================================================
  public void clear()
  {
    if (menu != null)
    {
      // Only the entries are taken off the menu; the separator and clear item stay.
      for (int i = getCount() - 1; i >= 0; i--)
      {
        menu.remove(getItem(i));
      }
    }
    list.clear();
    clearMenuItem.setEnabled(false);
  }
}
