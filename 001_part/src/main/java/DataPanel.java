/*
 * Builds an editing panel for the shared Global.data: a toolbar with a language combo box sits
 * above a vertical split that holds an object table and a comments text area. The constructor
 * wires the widgets through a chain of create methods, then languageChanged fills every text from
 * the resources. updateData pushes Global.data into the widgets and commitData copies the comments
 * back, while object names and the language go into Global.data as soon as they are edited. Each
 * edit ends in changed(), which notifies the Changeable set by setOnChange.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

class DataPanel extends JPanel {

    private JPanel toolBar = new JPanel();
    private JLabel languageLabel = new JLabel();
    private JComboBox languageComboBox = new JComboBox();

    private JSplitPane splitPane = new JSplitPane();

    private JPanel objsPanel = new JPanel();
    private JScrollPane objsScrollPane = new JScrollPane();
    private JTable objsTable = new JTable();
    private ObjsTableModel objsTableModel = new ObjsTableModel();

    private JPanel commentsPanel = new JPanel();
    private JLabel commentsLabel = new JLabel();
    private JScrollPane commentsScrollPane = new JScrollPane();
    private JTextArea commentsTextArea = new JTextArea();

    /**
     * Stays null until setOnChange is called; until then changed() does nothing.
     */
    private Changeable onChange = null;


    public DataPanel() {
        super();
        setLayout(new BorderLayout());
        add(toolBar, BorderLayout.NORTH);
        add(splitPane, BorderLayout.CENTER);
        createToolBar();
        createSplitPane();
        languageChanged();
    }

    private void createToolBar() {

        JPanel panel = toolBar;
        BzBorder bevelBorder = new BzBorder();
        bevelBorder.setOuterBevelType(1);
        bevelBorder.setLeftEnabled(false);
        bevelBorder.setRightEnabled(false);
        bevelBorder.setBottomEnabled(false);
        EmptyBorder paddingBorder = new EmptyBorder(1, 0, 1, 0);
        panel.setBorder(BorderFactory.createCompoundBorder(bevelBorder, paddingBorder));
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        // The leading glue takes all spare width, which pushes the label and combo box to the
        // right end, and the zero-width vertical strut keeps the bar at least 8 pixels high.
        panel.add(Box.createGlue());
        panel.add(Box.createVerticalStrut(8));
        panel.add(languageLabel);
        panel.add(Box.createHorizontalStrut(8));
        panel.add(languageComboBox);
        panel.add(Box.createHorizontalStrut(0));

        createLanguageComboBox();
    }

    private void createLanguageComboBox() {

        JComboBox box = languageComboBox;
        Dimension size = box.getPreferredSize();
        // The width is pinned to 120 for both the preferred and the maximum size so the X-axis
        // BoxLayout never stretches the box, while the height stays the preferred one.
        size.width = 120;
        box.setPreferredSize(size);
        box.setMaximumSize(size);
        box.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                languageComboBox_actionPerformed(e);
            }
        });
    }

    private void languageComboBox_actionPerformed(ActionEvent e) {

        Object object = languageComboBox.getSelectedItem();

        // The selection can be null while languageChanged empties the box, so the shared language
        // is only overwritten when a real item is selected; changed() is signalled either way.
        if (object != null && object instanceof LanguageItem) {
            Global.dataFileLanguage = ((LanguageItem) object).name;
            Global.data.language.name = Global.dataFileLanguage;
        }

        changed();
    }

    private void createSplitPane() {

        JSplitPane pane = splitPane;
        pane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        pane.setOneTouchExpandable(true);
        pane.setTopComponent(objsPanel);
        pane.setBottomComponent(commentsPanel);
        pane.setResizeWeight(0.6);
        createObjsPanel();
        createCommentsPanel();
    }

    private void createObjsPanel() {
        JPanel panel = objsPanel;
        panel.setLayout(new BorderLayout());
        panel.add(objsScrollPane, BorderLayout.CENTER);
        createObjsScrollPane();
    }

    private void createObjsScrollPane() {
        JScrollPane pane = objsScrollPane;
        pane.setBorder(null);
        pane.setViewportView(objsTable);
        pane.setViewportBorder(null);
        createObjsTable();
    }

    private void createObjsTable() {
        JTable table = objsTable;
        // The model must be set before the column settings below, because setting it rebuilds the
        // column model from getColumnCount.
        table.setModel(objsTableModel);

        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        // View column 0 holds the 1-based row number, centred and held at 40 pixels by equal
        // minimum, maximum and preferred widths.
        table.getColumnModel().getColumn(0).setCellRenderer(renderer);
        table.getColumnModel().getColumn(0).setMaxWidth(40);
        table.getColumnModel().getColumn(0).setMinWidth(40);
        table.getColumnModel().getColumn(0).setPreferredWidth(40);

        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
    }

    private void createCommentsPanel() {
        JPanel panel = commentsPanel;
        panel.setLayout(new BorderLayout());
        panel.add(commentsLabel, BorderLayout.NORTH);
        panel.add(commentsScrollPane, BorderLayout.CENTER);
        createCommentsScrollPane();
        createCommentsTextArea();
    }

    private void createCommentsScrollPane() {

        JScrollPane pane = commentsScrollPane;
        pane.setViewportView(commentsTextArea);
        pane.setBorder(null);

        BzBorder border = new BzBorder();
        border.setOuterBorderWidth(1);
        pane.setViewportBorder(border);
        createCommentsTextArea();
    }

    private void createCommentsTextArea() {

        JTextArea area = commentsTextArea;
        area.setWrapStyleWord(false);
        // Attribute changes, removals and insertions all mark the panel as changed, so typing,
        // deleting and a programmatic setText all reach onChange.
        area.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                commentsTextArea_changeUpdate(e);
            }
            public void removeUpdate(DocumentEvent e) {
                commentsTextArea_removeUpdate(e);
            }
	        public void insertUpdate(DocumentEvent e) {
	            commentsTextArea_insertUpdate(e);
	        }
        });
    }

    private void commentsTextArea_changeUpdate(DocumentEvent e) {
        changed();
    }

    private void commentsTextArea_removeUpdate(DocumentEvent e) {
        changed();
    }

    private void commentsTextArea_insertUpdate(DocumentEvent e) {
        changed();
    }

    public void languageChanged() {

        languageLabel.setText(Global.getResourceText(1700));
        commentsLabel.setText(Global.getResourceText(1701));

        // Each view column looks up its header text by its model index, and the repaint then shows
        // the re-read headers.
        for (int i = objsTable.getColumnCount() - 1; i >= 0; i--) {
            int index = objsTable.getColumnModel().getColumn(i).getModelIndex();
            objsTable.getColumnModel().getColumn(i).setHeaderValue(objsTableModel.getColumnName(index));
        }
        objsScrollPane.repaint();

        // The wanted language is captured before the box is cleared. Emptying and refilling the
        // box fires its action listener, which rewrites Global.dataFileLanguage with whichever
        // item is selected at that moment, so the captured value is written back at the end.
        String language = Global.dataFileLanguage;
        Object object = languageComboBox.getSelectedItem();
        if (object != null && object instanceof LanguageItem) {
            language = ((LanguageItem) object).name;
        }

        languageComboBox.removeAllItems();

        LanguageItem[] items = new LanguageItem[Data.LANGUAGE_COUNT];
        items[0] = new LanguageItem(Data.ENGLISH, Global.getResourceText(1704));
        items[1] = new LanguageItem(Data.RUSSIAN, Global.getResourceText(1705));

        // Items sort by display text with a collator for the interface locale, so the order of the
        // two languages depends on their translated names; that is why the selection index is
        // searched only after sorting.
        Arrays.sort(items);

        int index = 0;
        for (int i = 0; i < items.length; i++) {

            languageComboBox.addItem(items[i]);

            // Matching ignores case; if nothing matches, index stays 0 and the first sorted item
            // is selected.
            if (items[i].name.equalsIgnoreCase(language)) {
                index = i;
            }
        }

        languageComboBox.setSelectedIndex(index);
        Global.dataFileLanguage = language;
    }

    public void commitData() {
        // Must be called before Global.data.comments.text is read, since typing in the area does
        // not update that field.
        Global.data.comments.text = commentsTextArea.getText();
    }

    public void updateData() {

        // Replacing the text fires the document listener, so changed() runs as part of loading the
        // data.
        commentsTextArea.setText(Global.data.comments.text);

        // A TableModelEvent carrying only its source means all rows may have changed, so the table
        // re-reads the row count and every cell from Global.data.objList.
        objsTable.tableChanged(new TableModelEvent(objsTableModel));

        int index = -1;
        // Finds the item whose key matches the stored language, ignoring case; when none matches,
        // the current selection is left as it is. Selecting fires the action listener, which
        // copies that key back into Global.dataFileLanguage.
        for (int i = 0; i < languageComboBox.getItemCount(); i++) {

            LanguageItem languageItem = (LanguageItem) languageComboBox.getItemAt(i);
            if (languageItem.name.equalsIgnoreCase(Global.data.language.name)) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            languageComboBox.setSelectedIndex(index);
        }
    }

    public void gotoFirstRecord() {
    }

    /**
     * Reads straight from Global.data.objList without keeping a copy: column 0 shows the row
     * number and column 1 the object name.
     */
    private class ObjsTableModel extends AbstractTableModel {

        private int[] columnIndexes = {1702, 1703};

        public int getRowCount() {
            if (Global.data == null) {
                return 0;
            }
            return Global.data.objList.getCount();
        }

        public String getColumnName(int index) {
            return Global.getResourceText(columnIndexes[index]);
        }

        public int getColumnCount() {
            return columnIndexes.length;
        }

        public Object getValueAt(int row, int col) {

            String text = null;

            switch (col) {

                case 0:
                    // Rows are 0-based in the model but shown 1-based, so row 0 displays "1".
                    text = (row + 1) + "";
                    break;

                case 1:
                    if (Global.data != null) {
                        text = Global.data.objList.getItem(row).name;
                    }
                    break;
            }

            return text;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == 1) {
                return true;
            }
            return false;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

            // Edited names are trimmed before they are stored, so "  Pump " becomes "Pump";
            // changed() is signalled even when no data is loaded.
            String text = aValue.toString();

            if (columnIndex == 1) {

                if (Global.data != null) {
                    Global.data.objList.getItem(rowIndex).name = text.trim();
                }

                changed();
            }
        }
    }


    /**
     * Combo box entry pairing a language key (name), which is matched against stored settings,
     * with its localized label (text), which toString shows in the box.
     */
    private class LanguageItem implements Comparable {

        String name = "";
        String text = "";

        public LanguageItem(String name, String text) {
            this.name = name;
            this.text = text;
        }

        public int compareTo(Object o) {
            Locale locale = Global.languageResource.getLocale();
            Collator collator = Collator.getInstance(locale);
            return collator.compare(text, ((LanguageItem) o).text);
        }

        public String toString() {
            return text;
        }
    }


    private void changed() {
        if (onChange != null) {
            onChange.changed();
        }
    }

    public void setOnChange(Changeable onChange) {
        this.onChange = onChange;
    }
}
