/*
 * Shows a byte array as a read-only hex table in a modal dialog centred on the screen, eight bytes
 * per row, with a six-digit hex address in the first column. The table model reads the memory
 * field on every call, so the rows show the array given by setMemory as it currently stands. A
 * right-click popup menu offers one item that fills the whole array with 0xFF and repaints the
 * table. The title and menu text come from numbered resource texts.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

// =========================================================================
// MemoryDumpDialog
// =========================================================================
class MemoryDumpDialog extends JDialog
{
  // ===================================================================
  // Properties
  // ===================================================================
  private byte[] memory = null;

  // ===================================================================
  // Components
  // ===================================================================
  private JPanel mainPanel = new JPanel();
  private JScrollPane memoryDumpScrollPane = new JScrollPane();
  private JTable memoryDumpTable = new JTable();
  /**
   * One renderer is shared by all columns and centres each cell.
   */
  private DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();
  private JPopupMenu popupMenu = new JPopupMenu();
  private JMenuItem clearMenuItem = new JMenuItem();

  // ===================================================================
  // Constructor
  // ===================================================================
  public MemoryDumpDialog(Frame parent)
  {
    super(parent);
    setModal(true);
    setContentPane(mainPanel);
    // createMainPanel also builds the scroll pane and the table through nested calls.
    createMainPanel();
    createPopupMenu();
    useLanguage();
    setSize(new Dimension(360, 400));
    validate();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the dialog on the whole screen, not on the parent frame.
    setLocation((int)(screenSize.getWidth() - getWidth()) / 2, (int)(screenSize.getHeight() - getHeight()) / 2);
  }

  // ===================================================================
  // createMainPanel
  // ===================================================================
  private void createMainPanel()
  {
    JPanel panel = mainPanel;
    
    panel.setBorder(new EmptyBorder(8, 8, 8, 8));
    panel.setLayout(new BorderLayout());
    panel.add(memoryDumpScrollPane, BorderLayout.CENTER);
    createScrollPane();
  }

  // ===================================================================
  // createScrollPane
  // ===================================================================
  private void createScrollPane()
  {
    JScrollPane scrollPane = memoryDumpScrollPane;
    scrollPane.setViewportView(memoryDumpTable);
    createMemoryDumpTable();
  }

  // ===================================================================
  // createMemoryDumpTable
  // ===================================================================
  private void createMemoryDumpTable()
  {
    JTable table = memoryDumpTable;
    table.setModel(new MemoryDumpTableModel());
    // Keeps the address column at least 40 pixels wide for its six digits.
    table.getColumnModel().getColumn(0).setMinWidth(40);
    // Fixed column order and widths keep each column under its offset header.
    table.getTableHeader().setReorderingAllowed(false);
    table.getTableHeader().setResizingAllowed(false);
    cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    for (int i = 0; i < table.getColumnCount(); i++)
    {
      table.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
    }
    // The popup check runs on both press and release because platforms differ in which of the two
    // events is the popup trigger.
    table.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        showMenu(e);
      }
      public void mouseReleased(MouseEvent e)
      {
        showMenu(e);
      }
      private void showMenu(MouseEvent e)
      {
        if (e.isPopupTrigger())
        {
          popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    });
  }

  // ===================================================================
  // createPopupMenu
  // ===================================================================
  private void createPopupMenu()
  {
    JPopupMenu menu = popupMenu;
    menu.add(clearMenuItem);
    createMenuItem(clearMenuItem);
  }

  // ===================================================================
  // createMenuItem
  // ===================================================================
  private void createMenuItem(JMenuItem menuItem)
  {
    menuItem.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        menuItem_actionPerformed(e);
      }
    });
  }

  // ===================================================================
  // menuItem_actionPerformed
  // ===================================================================
  private void menuItem_actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    // One listener serves every item passed to createMenuItem; the event source picks the handler.
    if (source == clearMenuItem)
    {
      clearMenuItem_actionPerformed(e);
    }
  }

  // ===================================================================
  // clearMenuItem_actionPerformed
  // ===================================================================
  private void clearMenuItem_actionPerformed(ActionEvent e)
  {
    // A null array gives n = 0, so nothing is written. The bytes are changed in the array that was
    // passed to setMemory, since only the reference is stored.
    int n = 0;
    if (memory != null)
    {
      n = memory.length;
    }
    for (int i = 0; i < n; i++)
    {
      memory[i] = (byte)0xFF;
    }
    // The row count does not change, so a repaint is enough to show the new values.
    memoryDumpTable.repaint();
  }

  // ===================================================================
  // setMemory
  // ===================================================================
  public void setMemory(byte[] memory)
  {
    // Stores the reference, not a copy; the table reads it each time it paints.
    this.memory = memory;
  }

  // ===================================================================
  // MemoryDumpTableModel
  // ===================================================================
  private class MemoryDumpTableModel extends AbstractTableModel
  {
    /**
     * Headers give the last hex digit of each byte's address: rows start at multiples of 8, so
     * column 1 holds offset 0 or 8.
     */
    private String[] columnNames = {"", "0/8", "1/9", "2/A", "3/B", "4/C", "5/D", "6/E", "7/F"};

    public String getColumnName(int col)
    {
      return columnNames[col];
    }

    public int getRowCount()
    {
      if (memory == null) return 0;
      // Integer division: a 20-byte array gives 2 rows, and its last 4 bytes are not shown.
      return memory.length / 8;
    }

    public int getColumnCount()
    {
      return 9;
    }

    public Object getValueAt(int row, int col)
    {
      // Column 0 is the row's start address; row 3 gives 24, shown as 000018.
      if (col == 0) return intToHex(row * 8, 6);
      // Data column c of row r is byte r * 8 + c - 1; for example, row 1, column 1 is byte 8.
      int index = row * 8 + col - 1;
      return intToHex(memory[index], 2);
    }

    public boolean isCellEditable(int row, int col)
    {
      return false;
    }

    private String intToHex(int value, int digits)
    {
      // Builds the string from the lowest hex digit upward, inserting each digit at the front. A
      // byte arrives sign-extended to int, but only the low digits * 4 bits are read, so -1 prints
      // as FF.
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < digits; i++)
      {
        int c = value & 0xF;
        if (c < 10) c = c + '0';
        else c = c + ('A' - 10);
        buffer.insert(0, (char) c);
        value >>>= 4;
      }
      return buffer.toString();
    }
  }

  // ===================================================================
  // useLanguage
  // ===================================================================
  private void useLanguage()
  {
    setTitle(Global.getResourceText(1900));
    setMenuItemText(clearMenuItem, 1901);
  }

  // ===================================================================
  // setMenuItemText
  // ===================================================================
  private void setMenuItemText(JMenuItem menuItem, int resource_id)
  {
    menuItem.setText(Global.getResourceText(resource_id));
    // The mnemonic is the first character of the resource text at the id after the item's own id;
    // an empty text sets no mnemonic.
    String mnemonic = Global.getResourceText(resource_id + 1);
    if (mnemonic.length() > 0) menuItem.setMnemonic(mnemonic.charAt(0));
  }
}
