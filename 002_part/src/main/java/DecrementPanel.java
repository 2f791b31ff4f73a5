/*
 * Builds and drives a Swing panel for browsing the records in Global.decrementQuery. A record
 * table and a navigator choose the current item. A second table lists that item's per-channel
 * spectrum values, a text area edits its comments, and four tabs show each channel's spectrum and
 * signal charts. Every row selection goes through setCurrentItem, which stores the previous
 * comments, clones the item's channels into m_copyOfchannels, resets the frequency spinners, and
 * refreshes the tables, charts and the shared spectrum and signal frames. The per-channel filter
 * checkbox and spinners zero spectrum bins outside f1..f2 on a freshly cloned channel and
 * recompute the decrement shown above its chart, while a popup menu and per-tab buttons export up
 * to 2048 raw samples of one channel to a text or WAV file.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.DefaultFormatter;

public class DecrementPanel extends JPanel
{
  private static final long serialVersionUID = 562230315422262337L;

/////////////////////////////////////////////////////////////////////
///// ИНТЕРФЕЙС /////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////

  private JPanel m_mainPanel = this;

  private JPanel m_navigatorPanel = new JPanel();

  private BzNavigator m_navigator = new BzNavigator();

  private JPanel m_dataPanel0 = new JPanel();

  private JSplitPane m_textGraphicsSplitPane = new JSplitPane();

  private JSplitPane m_tablesCommentsSplitPane = new JSplitPane();

	private JPanel m_commentsPanel0 = new JPanel();

  private JLabel m_commentsLabel = new JLabel();

  private JScrollPane m_commentsScrollPane = new JScrollPane();

  private JTextArea m_commentsTextArea = new JTextArea();

	private JSplitPane m_tablesSplitPane = new JSplitPane();

  private JPanel m_singleTablePanel0 = new JPanel();

  private JLabel m_measureParamLabel = new JLabel();

  private JScrollPane m_singleTableScrollPane = new JScrollPane();

  private SingleTableModel m_singleTableModel = new SingleTableModel();

  private JTable m_singleTable = new JTable();

  private JPanel m_multiTablePanel0 = new JPanel();

  private JScrollPane m_multiTableScrollPane = new JScrollPane();

  private MultiTableModel m_multiTableModel = new MultiTableModel();

  private JTable m_multiTable = new JTable();

  private JComboBox m_measureParamCellEditorComboBox = new JComboBox();

  private JComboBox m_spectrumTypeCellEditorComboBox = new JComboBox();

  private JComboBox m_windowTypeCellEditorComboBox = new JComboBox();

  private JTabbedPane m_graphicsTabbedPane = new JTabbedPane();

  /**
   * One tab page per channel; this array and every four-element array below are indexed by the
   * same channel number, 0 to 3.
   */
  private JPanel[] m_graphicsPanel0 = new JPanel[4];

  /**
   * Card "0" of each tab, which activateCharts shows when the channel has no data; languageChanged
   * fills its text from a resource.
   */
  private NotUsedPanel[] m_graphicsPanel01;

  private JSplitPane[] m_graphicsSplitPane;

  private JPanel[] m_spectrumChartPanel0;
  /**
   * A single listener instance is shared by all four spectrum panels, so the resize handler can
   * detach and reattach it by identity on every panel at once.
   */
  private ComponentAdapter m_spectrumChartPanel0Listener;

  private JPanel[] m_spectrumChartPanel01;

  private JButton[] m_spectrumChartButton;

  private JPanel[] m_spectrumChartPanel02;

  private TriChart[] m_spectrumChart;

	private JPanel[] m_signalChartPanel0;

  private JPanel[] m_signalChartPanel01;

  private JLabel[] m_signalChartLabel;

  private JLabel[] m_spectrumChartLabel;

  private JSpinner[] m_freqFilter1;

  private JSpinner[] m_freqFilter2;

  /**
   * AWT checkboxes whose item events switch the frequency filter of the matching channel on or
   * off; the spinner listeners also read their state.
   */
  private final java.awt.Checkbox[] m_applyFilter;

  private JLabel[] m_decrementChartLabel;

  private JLabel[] m_basePeriodChartLabel;

  private JButton[] m_signalChartButton;

  private JButton[] 	m_saveSignalChartButton;

  private LineChart[] m_signalChart;

//// Рабочие переменные /////////////////////////

	public Data.Channel[] m_copyOfchannels;

	private ImageIcon m_activeChannelImageIcon;

	private ImageIcon m_notActiveChannelImageIcon;

	/**
	 * Callback told of user edits; while it is null no change is reported, and setCurrentItem
	 * nulls it temporarily to silence its own text updates.
	 */
	private Changeable m_onChange;

  /**
   * Static, so every DecrementPanel shares it; 0 selects spectrum, 1 octave1 and 2 octave3 in the
   * spectrum table, and the value is handed to a spectrum frame before it is shown.
   */
  private static int m_spectrumKindIndex = 0;

  /**
   * Record being displayed, or null; the table models, charts and export methods all read it
   * directly.
   */
  private Data.Item m_currentItem;

  private JMenuItem m_saveDecrementMenuItem;
  private JMenuItem m_exportDecrementMenuItem;

  /**
   * Column last selected in the spectrum table, or -1 when none; with the initial column order,
   * column 0 holds frequencies and columns 1 to 4 hold channels 0 to 3.
   */
  private int m_selectedColumnIdx;

///////////////////////////////////////////////////

  private boolean m_bFirstShown;


/////////////////////////////////////////////////////////////////////
///// КОНСТРУКТОР ///////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////

  public DecrementPanel()
  {
//// Инициализация рабочих переменных ///////////

  	for (int i = 0; i < m_graphicsPanel0.length; i++)
  	{
  		// Every per-channel component is created here before createMainPanel runs, because the
  		// create methods index into these arrays without null checks.
  		m_graphicsPanel0[i] = new JPanel();
  	}

  	m_graphicsPanel01 = new NotUsedPanel[4];

  	for (int i = 0; i < m_graphicsPanel01.length; i++)
  	{
  		m_graphicsPanel01[i] = new NotUsedPanel();
  	}

  	m_graphicsSplitPane = new JSplitPane[4];

  	for (int i = 0; i < m_graphicsSplitPane.length; i++)
  	{
  		m_graphicsSplitPane[i] = new JSplitPane();
  	}

  	m_spectrumChartPanel0 = new JPanel[4];

  	for (int i = 0; i < m_spectrumChartPanel0.length; i++)
  	{
  		m_spectrumChartPanel0[i] = new JPanel();
  	}

  	// Forwards resize events of any spectrum panel to spectrumChartPanel0_componentResized;
  	// createSpectrumChartPanel0 attaches it later.
  	m_spectrumChartPanel0Listener = new ComponentAdapter()
  	{
  		public void componentResized(ComponentEvent e)
  		{
  			spectrumChartPanel0_componentResized(e);
  		}
  	};

  	m_spectrumChartPanel01 = new JPanel[4];

  	for (int i = 0; i < m_spectrumChartPanel01.length; i++)
  	{
  		m_spectrumChartPanel01[i] = new JPanel();
  	}

  	m_spectrumChartButton = new JButton[4];

  	for (int i = 0; i < m_spectrumChartButton.length; i++)
  	{
  		m_spectrumChartButton[i] = new JButton();
  	}

  	m_spectrumChartPanel02 = new JPanel[4];

  	for (int i = 0; i < m_spectrumChartPanel02.length; i++)
  	{
  		m_spectrumChartPanel02[i] = new JPanel();
  	}

  	m_spectrumChart = new TriChart[4];

  	for (int i = 0; i < m_spectrumChart.length; i++)
  	{
   		m_spectrumChart[i] = new TriChart();
  	}

  	m_signalChartPanel0 = new JPanel[4];

  	for (int i = 0; i < m_signalChartPanel0.length; i++)
  	{
  		m_signalChartPanel0[i] = new JPanel();
  	}

  	m_signalChartPanel01 = new JPanel[4];

  	for (int i = 0; i < m_signalChartPanel01.length; i++)
  	{
  		m_signalChartPanel01[i] = new JPanel();
  	}

  	m_signalChartLabel = new JLabel[4];

  	for (int i = 0; i < m_signalChartLabel.length; i++)
  	{
  		m_signalChartLabel[i] = new JLabel();
  	}

  	m_spectrumChartLabel = new JLabel[4];

  	for (int i = 0; i < m_spectrumChartLabel.length; i++)
  	{
  		m_spectrumChartLabel[i] = new JLabel();
  	}

  	m_freqFilter1 = new JSpinner[4];

  	for (int i = 0; i < m_freqFilter1.length; i++)
  	{
  		m_freqFilter1[i] = new JSpinner();
  	}

  	m_freqFilter2 = new JSpinner[4];

  	for (int i = 0; i < m_freqFilter2.length; i++)
  	{
  		m_freqFilter2[i] = new JSpinner();
  	}

  	m_applyFilter = new Checkbox[4];

  	for (int i = 0; i < m_applyFilter.length; i++)
  	{
  		// Each channel gets its own checkbox, all with the same caption.
  		m_applyFilter[i] = new Checkbox("Фильтр: ");
  	}

  	m_decrementChartLabel = new JLabel[4];

  	for (int i = 0; i < m_decrementChartLabel.length; i++)
  	{
  		m_decrementChartLabel[i] = new JLabel();
  	}

  	m_basePeriodChartLabel = new JLabel[4];

  	for (int i = 0; i < m_basePeriodChartLabel.length; i++)
  	{
  		m_basePeriodChartLabel[i] = new JLabel();
  	}

  	m_signalChartButton = new JButton[4];

  	for (int i = 0; i < m_signalChartButton.length; i++)
  	{
  		m_signalChartButton[i] = new JButton();
  	}

  	m_saveSignalChartButton = new JButton[4];

  	for (int i = 0; i < m_saveSignalChartButton.length; i++)
  	{
  		m_saveSignalChartButton[i] = new JButton();
  	}

  	m_signalChart = new LineChart[4];

  	for (int i = 0; i < m_signalChart.length; i++)
  	{
  		m_signalChart[i] = new LineChart();
  	}

		// Channel copies start empty; cloneSrcChannels fills them when a record is selected, and
		// applyFilter does nothing for a channel whose copy is null.
		m_copyOfchannels = new Data.Channel[4];

		for (int i = 0; i < m_copyOfchannels.length; i++)
		{
  		m_copyOfchannels[i] = null;
		}

		m_activeChannelImageIcon = null;
		
		m_notActiveChannelImageIcon = null;
		
		m_onChange = null;

  	m_currentItem = null;
    
  	m_saveDecrementMenuItem = new JMenuItem();
  	m_exportDecrementMenuItem = new JMenuItem();

    m_selectedColumnIdx = 0;

///////////////////////////////////////////////

		m_bFirstShown = true;

///////////////////////////////////////////////

		m_activeChannelImageIcon = new ImageIcon(
			getClass().getResource("/resources/channelon.gif"));

		// Tab icons that activateCharts swaps to mark channels with or without data; unlike
		// loadIcon, nothing here catches a failure to load them.
		m_notActiveChannelImageIcon = new ImageIcon(
			getClass().getResource("/resources/channeloff.gif"));

///////////////////////////////////////////////

    createMainPanel();
    
		// Shown events trigger the one-time divider layout and a refresh of an open spectrum frame
		// in panel_componentShown.
		this.addComponentListener(new ComponentAdapter()
		{
			public void componentShown(ComponentEvent e)
			{
				panel_componentShown(e);
			}
		});    
  }

/////////////////////////////////////////////////////////////////////
///// ОБРАБОТЧИКИ СОБЫТИЙ ///////////////////////////////////////////
/////////////////////////////////////////////////////////////////////

  //// Показ панели ////////////////
	
	private void panel_componentShown(ComponentEvent e)
	{
		// Proportional divider locations only take effect once the split panes have a real size,
		// so they are applied on the first show and not in the constructor.
		if (m_bFirstShown)
		{
			m_bFirstShown = false;
			
			m_textGraphicsSplitPane.setDividerLocation(0.5);
			m_tablesCommentsSplitPane.setDividerLocation(0.8);
			// validate() lays out the outer panes first, so the nested tables split pane has its
			// final width before its own proportional divider is set.
			validate();
			m_tablesSplitPane.setDividerLocation(0.5);
			
			// Only tab 0's divider is set here; the other tabs follow through the resize handler
			// when tab 0's spectrum panel changes size.
			m_graphicsSplitPane[0].setDividerLocation(0.5);
		}

  	// The spectrum frame is global; if it is already open, it is refreshed along the same path as
  	// its button, which also replaces a frame that is not IDecrementable.
  	if (Global.spectrumFrame != null)
  	{
  		if (Global.spectrumFrame.isVisible())
  		{
	  		spectrumChartButton_actionPerformed(null);
  		}
  	}
	}

////////////////////////////////////////////////////	

/////////////////////////////////////////////////////////////////////
///// ИНИЦИАЛИЗАЦИЯ /////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////

  //// Создание панели 1 уровня //////////////////////////////

  private void createMainPanel()
  {
    JPanel panel = m_mainPanel;

    panel.setLayout(new BorderLayout());

    // The navigator runs along the bottom and the data area fills the rest; the popup menu is
    // created last because it attaches to the spectrum table that createDataPanel0 builds.
    panel.add(m_navigatorPanel, BorderLayout.SOUTH);
    panel.add(m_dataPanel0, BorderLayout.CENTER);

    createNavigatorPanel();

    createDataPanel0();
    
    createPopupMenu();
  }

  //// Создание панели автонавигатора ////////////////////////

  private void createNavigatorPanel()
  {
    JPanel panel = m_navigatorPanel;

    m_navigatorPanel.setLayout(new BorderLayout());

    m_navigatorPanel.add(m_navigator, BorderLayout.WEST);

    createNavigator();
  }

  //// Создание автонавигатора ///////////////////////////////

  private void createNavigator()
  {
    BzNavigator navigator = m_navigator;

    // loadIcon yields null instead of throwing when an image cannot be loaded, so each setter may
    // receive null.
    navigator.setFirstButtonIcon (loadIcon("firstrecord.gif"));
    navigator.setPriorButtonIcon (loadIcon("priorrecord.gif"));
    navigator.setNextButtonIcon  (loadIcon("nextrecord.gif"));
    navigator.setLastButtonIcon  (loadIcon("lastrecord.gif"));
    navigator.setDeleteButtonIcon(loadIcon("deleterecord.gif"));

    // Each navigator button forwards to a private handler that only moves the record-table
    // selection; the selection listener then loads the record.
    navigator.addFirstButtonActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        navigatorFirstButton_actionPerformed(e);
      }
    });

    navigator.addPriorButtonActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        navigatorPriorButton_actionPerformed(e);
      }
    });

    navigator.addNextButtonActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        navigatorNextButton_actionPerformed(e);
      }
    });

    navigator.addLastButtonActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        navigatorLastButton_actionPerformed(e);
      }
    });

    navigator.addDeleteButtonActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        navigatorDeleteButton_actionPerformed(e);
      }
    });
  }

  //// Загрузка иконки ///////////////////////////////////////

  private Icon loadIcon(String fileName)
  {
    ImageIcon icon = null;

    try
    {
      // getResource returns null for a missing file and the ImageIcon constructor then throws; the
      // empty catch turns any such failure into a null return.
      icon = new ImageIcon(getClass().getResource("/resources/" + fileName));
    }
    catch (Exception ignory)
    {}

    return icon;
  }

  //// Создание панели 2 уровня //////////////////////////////

  private void createDataPanel0()
  {
    JPanel panel = m_dataPanel0;

    panel.setLayout(new BorderLayout());

    panel.add(m_textGraphicsSplitPane, BorderLayout.CENTER);

    createTextGraphicsSplitPane();
  }

  //// Создание компоннента ////////////////

  private void createTextGraphicsSplitPane()
  {
    JSplitPane split = m_textGraphicsSplitPane;

    split.setOneTouchExpandable(true);

    // The left side holds the tables and comments, the right side the per-channel chart tabs.
    split.setLeftComponent (m_tablesCommentsSplitPane);
    split.setRightComponent(m_graphicsTabbedPane);

    createTablesCommentsSplitPane();
    createGraphicsTabbedPane();
  }

  //// Создание компоннента ////////////////

  private void createTablesCommentsSplitPane()
  {
    JSplitPane split = m_tablesCommentsSplitPane;

    split.setOneTouchExpandable(true);
    // Vertical split with the tables on top and the comments below; the first show places the
    // divider at 80 percent.
    split.setOrientation(JSplitPane.VERTICAL_SPLIT);

    split.setBottomComponent(m_commentsPanel0);
    split.setTopComponent(m_tablesSplitPane);

    createCommentsPanel0();
    createTablesSplitPane();
  }

  //// Создание комментариев ////////////////

  private void createCommentsPanel0()
  {
    JPanel panel = m_commentsPanel0;

    panel.setLayout(new BorderLayout());

    panel.add(m_commentsLabel, BorderLayout.NORTH);
    panel.add(m_commentsScrollPane, BorderLayout.CENTER);

    createCommentsScrollPane();
  }

  //// Создание прокрутки комментариев ////////////////

  private void createCommentsScrollPane()
  {
    JScrollPane pane = m_commentsScrollPane;

    pane.setViewportView(m_commentsTextArea);

    createCommentsTextArea();
  }

  //// Создание комментариев ////////////////

  private void createCommentsTextArea()
  {
    JTextArea area = m_commentsTextArea;

    area.setLineWrap(false);

    // Every insert, removal or attribute change in the comments reports through changed(),
    // including programmatic setText calls, which is why setCurrentItem detaches m_onChange while
    // it loads text.
    area.getDocument().addDocumentListener(new DocumentListener()
    {
      public void changedUpdate(DocumentEvent e)
      {
				changed();
      }

      public void removeUpdate(DocumentEvent e)
      {
      	changed();
      }

      public void insertUpdate(DocumentEvent e)
      {
      	changed();
      }
    });
  }

  //// Создание компонента ////////////////

  private void createTablesSplitPane()
  {
    JSplitPane split = m_tablesSplitPane;

    split.setOneTouchExpandable(true);

    // The record list goes on the left and the selected record's spectrum table on the right.
    split.setRightComponent(m_singleTablePanel0);
    split.setLeftComponent (m_multiTablePanel0);

    createSingleTablePanel0();
    createMultiTablePanel0();
  }

  //// Создание компоннента данных ////////////////

  private void createSingleTablePanel0()
  {
    JPanel panel = m_singleTablePanel0;

    panel.setLayout(new BorderLayout());

    panel.add(m_measureParamLabel, BorderLayout.NORTH);
    panel.add(m_singleTableScrollPane, BorderLayout.CENTER);

    createSingleTableScrollPane();
  }

  //// Создание таблицы данных ////////////////

  private void createSingleTableScrollPane()
  {
    JScrollPane pane = m_singleTableScrollPane;

    pane.setViewportView(m_singleTable);

    createSingleTable();
  }

  //// Создание таблицы данных ////////////////

  private void createSingleTable()
  {
    JTable table = m_singleTable;

  //// Модель

    table.setModel(m_singleTableModel);

  //// Не меняем размер таблицы

    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

  //// Модель столбцов

    TableColumnModel columnModel = table.getColumnModel();

    // Only one cell at a time can be selected; the popup menu and the file export depend on which
    // column that cell is in.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

  //// Выравнивание вправо

    TableCellRenderer renderer = null;
    // One right-aligned renderer instance is shared by all five columns.
    renderer = new DefaultTableCellRenderer();
    ((DefaultTableCellRenderer)renderer).setHorizontalAlignment(
      SwingConstants.RIGHT);

//// Столбец "Частота, Гц" ///////////////////////

    columnModel.getColumn(0).setCellRenderer(renderer);

//// Остальгые столбцы ///////////////////////////

    columnModel.getColumn(1).setCellRenderer(renderer);
    columnModel.getColumn(2).setCellRenderer(renderer);
    columnModel.getColumn(3).setCellRenderer(renderer);
    columnModel.getColumn(4).setCellRenderer(renderer);

//// Ширина столбцов /////////////////////////////

		columnModel.getColumn(0).setPreferredWidth( 60);
		columnModel.getColumn(1).setPreferredWidth( 60);
		columnModel.getColumn(2).setPreferredWidth( 60);
		columnModel.getColumn(3).setPreferredWidth( 60);
		columnModel.getColumn(4).setPreferredWidth( 60);
		
		// Column selection changes feed m_selectedColumnIdx, which enables the popup's save item
		// and picks the channel it saves.
		columnModel.addColumnModelListener(new TableColumnModelListener()
		{
			public void columnAdded(TableColumnModelEvent e){}
			public void columnRemoved(TableColumnModelEvent e){}
			public void columnMoved(TableColumnModelEvent e){}
			public void columnMarginChanged(ChangeEvent e){}
			
			public void columnSelectionChanged(ListSelectionEvent e)
			{
        // Intermediate events are skipped while the user is still dragging, so only the settled
        // selection is recorded.
        if (e.getValueIsAdjusting())
        {
          return;
        }

        ListSelectionModel model = (ListSelectionModel)e.getSource();

        // getMinSelectionIndex returns -1 when no column is selected, which later disables the
        // save item.
        m_selectedColumnIdx = model.getMinSelectionIndex();
			}
		});
  }

  //// Создание компоннента данных ////////////////

  private void createMultiTablePanel0()
  {
    JPanel panel = m_multiTablePanel0;

    panel.setLayout(new BorderLayout());

    panel.add(m_multiTableScrollPane, BorderLayout.CENTER);

    createMultiTableScrollPane();
  }

  //// Создание таблицы данных ////////////////

  private void createMultiTableScrollPane()
  {
    JScrollPane scroll = m_multiTableScrollPane;

    scroll.setViewportView(m_multiTable);

    createMultiTable();
  }

  //// Создание таблицы данных ////////////////

  private void createMultiTable()
  {
    final JTable table = m_multiTable;

  //// Модель

    table.setModel(m_multiTableModel);

  //// Не меняем размер таблицы

    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

  //// Модель столбцов

    TableColumnModel columnModel = table.getColumnModel();

    // With single selection, getMinSelectionIndex is the one current row that the navigator
    // handlers step from.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

  //// Выравнивание вправо

    TableCellRenderer renderer = null;
    renderer = new DefaultTableCellRenderer();
    ((DefaultTableCellRenderer)renderer).setHorizontalAlignment(
      SwingConstants.RIGHT);

//// Столбцы "Дата", "Время", "Номер", "Объект" //

    columnModel.getColumn(0).setCellRenderer(renderer);
    columnModel.getColumn(1).setCellRenderer(renderer);
    columnModel.getColumn(2).setCellRenderer(renderer);
    columnModel.getColumn(3).setCellRenderer(renderer);

    // A second renderer centres only the last column; the first four keep the right-aligned one.
    renderer = new DefaultTableCellRenderer();
    ((DefaultTableCellRenderer)renderer).setHorizontalAlignment(
    	SwingConstants.CENTER);

//// Последний столбец ///////////////////////////

    columnModel.getColumn(4).setCellRenderer(renderer);

//// Ширина столбцов /////////////////////////////

		columnModel.getColumn(0).setPreferredWidth( 60);
		columnModel.getColumn(1).setPreferredWidth( 60);
		columnModel.getColumn(2).setPreferredWidth( 60);
		columnModel.getColumn(3).setPreferredWidth( 80);
		columnModel.getColumn(4).setPreferredWidth( 80);

//// Обновление спектра записи ///////////////////

    table.getSelectionModel().addListSelectionListener(
    	new ListSelectionListener()
    {
      // Row selection is the only way a record becomes current: the navigator buttons,
      // gotoFirstRecord and gotoLastRecord only change the selection, and this listener loads the
      // item.
      public void valueChanged(ListSelectionEvent e)
      {
      	multiTableSelectionModel_valueChanged(e);
      }
    });
  }

  //// Создание компоннента графиков ////////////////////////

  private void createGraphicsTabbedPane()
  {
    JTabbedPane pane = m_graphicsTabbedPane;

    pane.setTabPlacement(JTabbedPane.TOP);

    for (int i = 0; i < m_graphicsPanel0.length; i++)
    {
      pane.addTab("", m_graphicsPanel0[i]);
    }

    // Tabs are titled 1 to 4, one for each channel index 0 to 3.
    for (int i = 0; i < 4; i++)
    {
      pane.setTitleAt(i, Integer.toString(i+1));
    }

    for (int i = 0; i < 4; i++)
    {
	    createGraphicsChannelPanel0(i);
    }
  }

  //// Создание диаграмм текущего канала ///////////////

  private void createGraphicsChannelPanel0(int channelIndex)
  {
    JPanel panel = m_graphicsPanel0[channelIndex];

    // Card "0" is the placeholder and card "1" is the chart split pane; activateCharts shows one
    // of them by these names.
    panel.setLayout(new CardLayout());

    panel.add(m_graphicsPanel01[channelIndex], "0");
    panel.add(m_graphicsSplitPane[channelIndex], "1");

    createGraphicsSplitPane(channelIndex);
  }

  //// Создание SplitPane'а диаграмм текущего канала ///////////////

  private void createGraphicsSplitPane(int channelIndex)
  {
    JSplitPane split = m_graphicsSplitPane[channelIndex];

    split.setOrientation(JSplitPane.VERTICAL_SPLIT);

    split.setOneTouchExpandable(false);

    split.setTopComponent   (m_spectrumChartPanel0[channelIndex]);
    split.setBottomComponent(m_signalChartPanel0 [channelIndex]);

  	createSpectrumChartPanel0(channelIndex);
  	createSignalChartPanel0  (channelIndex);
  }

  //// Создание диаграммы спектра сигнала ///////////////

  private void createSpectrumChartPanel0(int channelIndex)
  {
    JPanel panel = m_spectrumChartPanel0[channelIndex];

    // A zero minimum size lets the divider shrink the spectrum area to nothing, and the 200-pixel
    // preferred height sets its initial share.
    panel.setMinimumSize(new Dimension(0, 0));

    panel.setPreferredSize(new Dimension(0, 200));

    panel.setLayout(new BorderLayout());

    panel.add(m_spectrumChartPanel01[channelIndex], BorderLayout.NORTH);
    panel.add(m_spectrumChartPanel02[channelIndex], BorderLayout.CENTER);

    // The same listener object goes on all four panels, so a resize on any tab is mirrored to the
    // others.
    panel.addComponentListener(m_spectrumChartPanel0Listener);

    createSpectrumChartPanel01(channelIndex);
    createSpectrumChartPanel02(channelIndex);
  }

  //// componentResized для диаграмм спектра сигнала ///////////////////

  private void spectrumChartPanel0_componentResized(ComponentEvent e)
  {
  	// Keeps the spectrum height the same on all four tabs: the resized panel is the reference, and
  	// each other tab copies its size.
  	JPanel source = (JPanel)e.getSource();

  	for (int i = 0; i < m_spectrumChartPanel0.length; i++)
  	{
    	// Listeners are removed from all four panels first, because resetToPreferredSizes below
    	// resizes the other spectrum panels and would otherwise re-enter this handler for each of
    	// them.
    	m_spectrumChartPanel0[i].removeComponentListener(
    		m_spectrumChartPanel0Listener);
  	}

		Dimension size = source.getSize();
		
  	for (int i = 0; i < m_spectrumChartPanel0.length; i++)
  	{
  		if (source == m_spectrumChartPanel0[i])
  		{
  		}
  		else
  		{
				// Giving the signal panel a zero preferred size lets resetToPreferredSizes place
				// each divider from the copied spectrum size alone.
				m_spectrumChartPanel0[i].setPreferredSize(size);

				m_signalChartPanel0[i].setPreferredSize(
					new Dimension(0, 0));

				m_graphicsSplitPane[i].resetToPreferredSizes();
  		}
  	}

  	for (int i = 0; i < m_spectrumChartPanel0.length; i++)
  	{
    	// The listener is reattached in every case, so later resizes are still mirrored.
    	m_spectrumChartPanel0[i].addComponentListener(
    		m_spectrumChartPanel0Listener);
  	}
  }

  //// Создание панели кнопок для диаграммы спектра сигнала ///////////////

  private void createSpectrumChartPanel01(int channelIndex)
  {
    JPanel panel = m_spectrumChartPanel01[channelIndex];

    // Laid out left to right: title, glue, filter controls, decrement and period labels, glue, and
    // the frame button; the two glues share the free space around the middle group.
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

  //// Добавляем заголовок диаграммы ///////////////

    panel.add(m_spectrumChartLabel[channelIndex]);

  //// Добавляем распорку /////////////////////////

    panel.add(Box.createHorizontalGlue());

  //// Добавляем флажок отбора спектра  ////////////////

    m_applyFilter[channelIndex].addItemListener(new ItemListener()
    {
      // The checkbox's new state is passed straight on, so unchecking it recomputes the decrement
      // over the full band.
      public void itemStateChanged(ItemEvent e)
      {
        applyFilter(e.getStateChange(), channelIndex);
      }
    });

  //// Добавляем спинбкоки частот фильтра //////////////

    JSpinner spinner = m_freqFilter1[channelIndex];
    Dimension prefSize = spinner.getPreferredSize();
    // Only the width is forced to 55 pixels; the height stays the spinner's own.
    prefSize.width = 55;
    spinner.setPreferredSize(prefSize);
    JSpinner.NumberEditor nEditor = new JSpinner.NumberEditor(
        spinner, "0.00");
    spinner.setEditor(nEditor);
    JFormattedTextField field = (javax.swing.JFormattedTextField)nEditor.getComponent(0);
    DefaultFormatter formatter = (DefaultFormatter)field.getFormatter();
    // Committing on each valid keystroke makes typing a number fire stateChanged and refilter at
    // once, instead of waiting for Enter or loss of focus.
    formatter.setCommitsOnValidEdit(true);

    spinner.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        System.out.println("value changed: " + spinner.getValue());

        // The spinner cannot tell whether filtering is on, so the checkbox state is read here;
        // with the box unchecked, a spinner change still recomputes, but over the full band.
        applyFilter(
        	m_applyFilter[channelIndex].getState() ? ItemEvent.SELECTED :
        	                                         ItemEvent.DESELECTED,
        	channelIndex);
      }
    });

    // The checkbox, labels and spinners share one FlowLayout panel, so they stay together as a
    // single item in the BoxLayout row.
    JPanel spinnerBack = new JPanel();

    spinnerBack.add(m_applyFilter[channelIndex]);
    spinnerBack.add(new JLabel("f1="));
    spinnerBack.add(spinner);
    spinnerBack.add(new JLabel("Гц "));

    JSpinner spinner2 = m_freqFilter2[channelIndex];
    prefSize = spinner2.getPreferredSize();
    prefSize.width = 55;
    spinner2.setPreferredSize(prefSize);
    nEditor = new JSpinner.NumberEditor(
        spinner2, "0.00");
    spinner2.setEditor(nEditor);
    field = (javax.swing.JFormattedTextField)nEditor.getComponent(0);
    formatter = (DefaultFormatter)field.getFormatter();
    formatter.setCommitsOnValidEdit(true);
    
    spinner2.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        System.out.println("value changed: " + spinner.getValue());
        
        applyFilter(
        	m_applyFilter[channelIndex].getState() ? ItemEvent.SELECTED :
        	                                         ItemEvent.DESELECTED,
        	channelIndex);
      }
    });
    
    spinnerBack.add(new JLabel("f2="));
    spinnerBack.add(spinner2);
    spinnerBack.add(new JLabel("Гц "));

    panel.add(spinnerBack);

  //// Добавляем результаты расчета декремента

    panel.add(m_decrementChartLabel[channelIndex]);
    // refreshSpectrumCharts fills these labels with the decrement and period of the filtered
    // channel copy.
    panel.add(m_basePeriodChartLabel[channelIndex]);

  //// Добавляем распорку /////////////////////////

    panel.add(Box.createHorizontalGlue());

  //// Добавляем кнопку /////////////////////////

    panel.add(m_spectrumChartButton[channelIndex]);

  //// Создадим изображение кнопки /////////////////

    createChartButton(m_spectrumChartButton[channelIndex],
    	"spectrumchartframe.gif");
  }

  //// Применение частотного фильтра ///////////////

  private void applyFilter(int state, int channelIndex)
  {
  	// Does nothing without a current record, or for a channel whose copy is null because the
  	// record lacks that channel.
  	if (m_currentItem != null)
  	{
    	// Band used when the filter is off: 0 to 10 for range 0 and 0 to 100 otherwise, the same
    	// limits updateDecrementFilter gives the spinners for ranges 0 and 1.
    	float f1 = 0.0f, f2 = m_currentItem.range == 0 ? 10.0f : 100.0f;
    	
  		if (state == ItemEvent.SELECTED)
  		{
   			f1 = getF1(channelIndex);
   			f2 = getF2(channelIndex);
  		}
  		if (m_copyOfchannels[channelIndex] != null)
		  {
  			// The copy is cloned again from the record each time, so bins zeroed by an earlier,
  			// narrower band return when the band is widened; filtering the previous copy again
  			// would lose them.
  			m_copyOfchannels[channelIndex] = m_currentItem.channels[channelIndex].clone();
  			recalculateDecrement(f1, f2, m_copyOfchannels[channelIndex]);
		    
  			// Redraws all four spectrum charts and their D and T labels from the copies.
  			refreshSpectrumCharts();
  		}  		
  	}
  }

  //// Копирование каналов исходных данных ///////////////

  private void cloneSrcChannels()
  {
    // Requires m_currentItem to be non-null; channels absent from the record stay null in the copy
    // array, which applyFilter checks before filtering.
    for (int i = 0; i < 4; i++)
    {
    	m_copyOfchannels[i] = m_currentItem.channels[i] != null ?
    		m_currentItem.channels[i].clone() : null;
    }
  }

  //// Пересчет параметров спектра ///////////////

  private void recalculateDecrement(float f1, float f2, Data.Channel channel)
  {
    // Bins strictly below f1 or strictly above f2 get zero amplitude, and bins exactly on a limit
    // keep theirs; with f1=2 and f2=5, bins at 1.9 and 5.1 become 0 while 2.0 and 5.0 are kept.
    for (int i = 0; i < channel.spectrum.length; i++)
    {
    	if (channel.spectrum[i].frequency < f1)
    	{
    		channel.spectrum[i].amplitude = 0.0f;
    	}
    	else if (channel.spectrum[i].frequency > f2)
    	{
        channel.spectrum[i].amplitude = 0.0f;
    	}
    }

  	// The decrement is recomputed from the modified spectrum and stored on the channel passed in,
  	// which refreshSpectrumCharts reads for its labels.
  	channel.decrement = Global.calculateDecrement(channel);
  }

  //// Создание диаграммы спектра сигнала ///////////////

  private void createSpectrumChartPanel02(int channelIndex)
  {
    JPanel panel = m_spectrumChartPanel02[channelIndex];

    panel.setLayout(new CardLayout());

    panel.add(m_spectrumChart[channelIndex], "0");

    createSpectrumChart(channelIndex);
  }

  //// Создание диаграммы спектра сигнала ///////////////

  private void createSpectrumChart(int channelIndex)
  {
    TriChart chart = m_spectrumChart[channelIndex];

		TriChart.Line line = new TriChart.Line();

		line.setColor(Global.channelColor[channelIndex]);

		chart.getLines().add(line);
  }

  //// Создание диаграммы сигнала //////////////////////

  private void createSignalChartPanel0(int channelIndex)
  {
    JPanel panel = m_signalChartPanel0[channelIndex];

    // A zero minimum size lets the divider hand the whole tab to the spectrum chart.
    panel.setMinimumSize(new Dimension(0, 0));

    panel.setLayout(new BorderLayout());

    panel.add(m_signalChartPanel01[channelIndex], BorderLayout.NORTH);
    panel.add(m_signalChart       [channelIndex], BorderLayout.CENTER);

    createSignalChartPanel01(channelIndex);
    createSignalChart       (channelIndex);
  }

  //// Создание панели кнопок для диаграммы сигнала ///////////////

  private void createSignalChartPanel01(int channelIndex)
  {
    JPanel panel = m_signalChartPanel01[channelIndex];

    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

  //// Добавляем заголовок диаграммы сигнала ///////////////

    panel.add(m_signalChartLabel[channelIndex]);

  //// Добавляем распорку /////////////////////////

    panel.add(Box.createHorizontalStrut(4));
    panel.add(Box.createHorizontalGlue());

  //// Добавляем кнопку сохранения сигнала в файл //////

    panel.add(m_saveSignalChartButton[channelIndex]);

  //// Добавляем кнопку вызова дополнительного окна ///////////////

    panel.add(m_signalChartButton[channelIndex]);

  //// Создадим изображение кнопки сохранения сигнала в файл //////

    createChartButton(m_saveSignalChartButton[channelIndex], "save.gif");
  //// Создадим изображение кнопки диаграммы сигнала //////

    createChartButton(m_signalChartButton[channelIndex], "signalchartframe.gif");
  }

  //// Создание изображения кнопки ///////////////

  private void createChartButton(JButton button, String iconFileName)
  {
    button.setIcon(new ImageIcon(
      getClass().getResource("/resources/" + iconFileName)));

    // A 19x19 size with zero margins keeps the icon buttons small inside the header rows.
    button.setPreferredSize(new Dimension(19, 19));
    button.setMargin(new Insets(0, 0, 0, 0));

    // All chart buttons share one dispatcher, which identifies the pressed button by searching the
    // three button arrays.
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        button_actionPerformed(e);
      }
    });
  }

  //// Создание диаграммы сигнала ///////////////

  private void createSignalChart(int channelIndex)
  {
    LineChart chart = m_signalChart[channelIndex];

		LineChart.Line line = new LineChart.Line();

		line.setColor(Global.channelColor[channelIndex]);

		chart.getLines().add(line);
  }

  //// Обработка смены языкового ресурса ///////////////

  public void languageChanged()
  {
    // Re-reads every visible text from the resource table; nothing else in the class sets these
    // texts, so labels stay empty until this runs.
    m_commentsLabel.setText(Global.getResourceText(1232));

    for (int i = 0; i < m_signalChartLabel.length; i++)
    {
      m_signalChartLabel[i].setText (Global.getResourceText(1234));
    }

    for (int i = 0; i < m_spectrumChartLabel.length; i++)
    {
      m_spectrumChartLabel[i].setText(Global.getResourceText(3852));
    }

    for (int i = 0; i < m_signalChartButton.length; i++)
    {
      m_signalChartButton[i].setToolTipText(Global.getResourceText(1231));
    }

    for (int i = 0; i < m_spectrumChartButton.length; i++)
    {
      m_spectrumChartButton[i].setToolTipText(Global.getResourceText(1236));
    }

    for (int i = 0; i < m_graphicsPanel01.length; i++)
    {
      m_graphicsPanel01[i].setText(Global.getResourceText(1238));
    }

    // The three editor combo boxes are refilled in the current language with two measure
    // parameters, two spectrum types and three window types.
    m_measureParamCellEditorComboBox.removeAllItems();
    for (int i = 0; i < 2; i++)
    {
      m_measureParamCellEditorComboBox.addItem(
        Global.measureParamToStr(i));
    }

    m_spectrumTypeCellEditorComboBox.removeAllItems();
    for (int i = 0; i < 2; i++)
    {
      m_spectrumTypeCellEditorComboBox.addItem(
        Global.spectrumTypeToStr(i));
    }

    m_windowTypeCellEditorComboBox.removeAllItems();
    for (int i = 0; i < 3; i++)
    {
      m_windowTypeCellEditorComboBox.addItem(
        Global.windowTypeToStr(i));
    }

    // Walks the view columns and maps each back to its model index, so the headers stay right
    // after the user has reordered columns.
    for (int i = m_multiTable.getColumnCount() - 1; i>=0; i--)
    {
      int index = m_multiTable.getColumnModel().
        getColumn(i).getModelIndex();

      TableColumn column =
        m_multiTable.getColumnModel().getColumn(i);

      column.setHeaderValue(m_multiTableModel.getColumnName(index));
    }

    for (int i = m_singleTable.getColumnCount() - 1; i>=0; i--)
    {
      int index = m_singleTable.getColumnModel().
        getColumn(i).getModelIndex();

      TableColumn column =
        m_singleTable.getColumnModel().getColumn(i);

      column.setHeaderValue(m_singleTableModel.getColumnName(index));
    }

    for (int i = 0; i < 4; i++)
    {
      m_spectrumChart[i].setXAxisText(Global.getResourceText(1176));
      m_spectrumChart[i].setYAxisText(Global.getResourceText(1270));

			m_signalChart[i].setXAxisText(Global.getResourceText(1271));
			m_signalChart[i].setYAxisText(Global.getResourceText(1224));
    }

    // A plain TableModelEvent marks every row changed without rebuilding the column model, so the
    // renderers and widths set at creation survive while the cells are redrawn.
    TableModelEvent tableModelEvent = null;

    tableModelEvent = new TableModelEvent(m_multiTableModel);
    m_multiTable.tableChanged(tableModelEvent);

    tableModelEvent = new TableModelEvent(m_singleTableModel);
    m_singleTable.tableChanged(tableModelEvent);
    
    m_saveDecrementMenuItem.setText(
    	Global.getResourceText(4600));
    
    m_exportDecrementMenuItem.setText(
    	Global.getResourceText(4601));
  }

  //// Обработка смены цветов /////////////////////////////

  public void colorsChanged()
  {
    for (int i = 0; i < 4; i++)
    {
      Color color = Global.channelColor[i];

      m_spectrumChart[i].getLines().get(0).setColor(color);

      m_signalChart[i].getLines().get(0).setColor(color);

			m_spectrumChart[i].repaint();

      m_signalChart[i].repaint();
    }
  }

  //// Обработка нажатий кнопок диаграмм //////////////////////////

  private void button_actionPerformed(ActionEvent e)
  {
    // The three loops stop at the first match; every button set up by createChartButton belongs to
    // exactly one array.
    Object o = e.getSource();

    for (int i = 0; i < m_spectrumChartButton.length; i++)
    {
      if (o == m_spectrumChartButton[i])
      {
        spectrumChartButton_actionPerformed(e);
	      return;
      }
    }

    for (int i = 0; i < m_signalChartButton.length; i++)
    {
      if (o == m_signalChartButton[i])
      {
        signalChartButton_actionPerformed(e);
	      return;
      }
    }

    for (int i = 0; i < m_saveSignalChartButton.length; i++)
    {
      if (o == m_saveSignalChartButton[i])
      {
        saveSignalChartButton_actionPerformed(e);
	      return;
      }
    }
  }

  //// Обработка нажатия кнопки диаграммы спектра сигнала //////////////////////////

  private void spectrumChartButton_actionPerformed(ActionEvent e)
  {
    SpectrumFrame frame = Global.spectrumFrame;

    boolean bIsSpectrum = frame instanceof SpectrumFrame;
    boolean bIsDecrement = frame instanceof IDecrementable;

    // A new frame is created when none exists or when the shared frame does not implement
    // IDecrementable; the old one is hidden and replaced in Global.spectrumFrame, so later
    // refreshes reach the new frame.
    if (frame == null || (bIsSpectrum && ! bIsDecrement))
    {
    	if (frame != null)
    	{
    		frame.setVisible(false);
    	}

      frame = new DecrementSpectrumFrame();

      Global.spectrumFrame = frame;

      frame.setTitle(Global.getResourceText(1247));
    }

    // The spectrum kind is passed only to a hidden frame, so an open frame keeps whatever kind is
    // selected in it.
    if (! frame.isVisible())
    {
    	frame.setSpectrumKindIndex(m_spectrumKindIndex);
    }

    refreshSpectrumFrame();

    frame.setVisible(true);

    int state = frame.getExtendedState();

    // Only the ICONIFIED bit is cleared, so a frame that was maximized before being minimized
    // comes back maximized: MAXIMIZED_BOTH|ICONIFIED becomes MAXIMIZED_BOTH.
    if ((state & JFrame.ICONIFIED) == JFrame.ICONIFIED)
    {
      frame.setExtendedState(state & ~JFrame.ICONIFIED);
    }
  }

  //// Обработка нажатия кнопки диаграммы сигнала //////////////////////////

  private void signalChartButton_actionPerformed(ActionEvent e)
  {
    SignalFrame frame = Global.signalFrame;

    // Unlike the spectrum frame, an existing signal frame is always reused as it is.
    if (frame == null)
    {
      frame = new SignalFrame();

      Global.signalFrame = frame;

      frame.setTitle(Global.getResourceText(1248));
    }

    refreshSignalFrame();

    frame.setVisible(true);

    int state = frame.getExtendedState();

    if ((state & JFrame.ICONIFIED) == JFrame.ICONIFIED)
    {
      frame.setExtendedState(state & ~JFrame.ICONIFIED);
    }
  }

  //// Обработка нажатия кнопки сохранения сигнала в файл //////////////////////////
  //// Номер канала (вкладки) передается в поле when события

  private void saveSignalChartButton_actionPerformed(ActionEvent e)
  {
    	// The selected tab index, 0 to 3, travels in the when field; the save handler treats it as
    	// a channel index because it is below 10, while a menu event carries a real timestamp
    	// instead.
    	saveToFile_actionPerformed(
		    	new ActionEvent(e.getSource(), 0,
		    			"", m_graphicsTabbedPane.getSelectedIndex(), 0));
  }

/////////////////////////////////////////////////////////////////////
///// ПРОЧИЕ МЕТОДЫ /////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////

  //// Установка колбэка об изменении /////////////////////////////////

  public void setOnChange(Changeable onChange)
  {
    m_onChange = onChange;
  }

  //// Очистка полей ввода ///////////////////////////////

  public void clear()
  {
  	// Through the document listener this also reports a change, unless m_onChange is null.
  	m_commentsTextArea.setText("");
  }

  //// Удаление запроса //////////////////////////////////

  public void delete()
  {
  	// Removes from Global.decrementData each item listed in the query, matching by identity (==)
  	// and not by equals, and then empties the query.
  	m_commentsTextArea.setText("");
  	
  	boolean f = false;
  	int j = Global.decrementData.dataList.getCount() - 1;
  	
  	// Both lists are scanned from the end and j is not reset between query items, so each search
  	// continues below the previous match; this relies on query items appearing in the data list in
  	// the same relative order.
  	for (int i = Global.decrementQuery.dataList.getCount() - 1; i >= 0; i--)
  	{
  		Object item = Global.decrementQuery.dataList.getItem(i);
  		
  		for (; j >= 0; j--)
  		{
  			if (Global.decrementData.dataList.getItem(j) == item)
  			{
  				Global.decrementData.dataList.remove(j--);
  				f = true;
     			break;
  			}
  		}
  	}
  	
  	// When nothing matched, the query list is left as it is and no change is reported.
  	if (! f)
  	{
  		return;
  	}

  	Global.decrementQuery.dataList.clear();
  	
    // The record table is redrawn from the now empty query.
    TableModelEvent tableModelEvent = new TableModelEvent(m_multiTableModel);
    m_multiTable.tableChanged(tableModelEvent);
    
  	changed();
  }

  //// Обновление записи //////////////////////////////

  public void commitData()
  {
    if (m_currentItem != null)
    {
      // Comments are otherwise copied back only when the selection changes, so text still being
      // typed reaches the record only through this method or a selection change.
      m_currentItem.comments = m_commentsTextArea.getText();
    }
  }

  //// Обновление данных /////////////////////////////////////

  public void dataChanged()
  {
    // Redraws every row of the record table from the current query list.
    m_multiTable.tableChanged(new TableModelEvent(m_multiTableModel));
  }

  //// Произошли изменения в окне /////////////////////////////////

  private void changed()
  {
    if (m_onChange != null)
    {
      m_onChange.changed();
    }
  }

  //// Перейти к первой записи ///////////////////////////

  public void gotoFirstRecord()
  {
    // Selecting row 0 loads it through the selection listener; with no rows there is nothing to
    // select, so the view is cleared directly.
    if (m_multiTable.getRowCount() > 0)
    {
      m_multiTable.getSelectionModel()
        .setSelectionInterval(0, 0);
    }
    else
    {
      setCurrentItem(null);
    }
  }

  //// Перейти к последней записи ///////////////////////////

  public void gotoLastRecord()
  {
   	// Uses the query count, which is the table's row count; with an empty list nothing happens,
   	// unlike gotoFirstRecord.
   	int row = Global.decrementQuery.dataList.getCount() - 1;
   	
   	if (row >= 0)
   	{
      m_multiTable.getSelectionModel()
        .setSelectionInterval(row, row);
   	}
  }

  //// Смена выбранной записи в таблице ///////////////////

  private void multiTableSelectionModel_valueChanged(ListSelectionEvent e)
  {
    // Only the settled selection loads a record, so one click does not reload it several times
    // while the user drags.
    if (e.getValueIsAdjusting())
    {
      return;
    }

    ListSelectionModel model = (ListSelectionModel)e.getSource();

    int index = model.getMinSelectionIndex();

    Data.Item item = null;

    // Index -1 (selection cleared) or an index past the end of the list gives a null item, which
    // clears the view.
    if (index >= 0 &&
    		index < Global.decrementQuery.dataList.getCount())
    {
      item = Global.decrementQuery.
        dataList.getItem(index);
    }

    setCurrentItem(item);

    // The navigator receives the position and the total, for example index 2 of 5 records.
    m_navigator.applyPosition(index,
      Global.decrementQuery.dataList.getCount());
  }

  //// Обновить частотный фильтр спектра /////////////////

  private void updateDecrementFilter(int range)
  {
  	// Range 0 gives 0 to 10 in steps of 0.01 shown with two decimals; f1 starts at the bottom and
  	// f2 at the top, so a fresh filter covers the whole band.
  	if (range == 0)
  	{
  		for (int i = 0; i < m_freqFilter1.length; i++)
  		{
        m_freqFilter1[i].setModel(new SpinnerNumberModel(0.0, 0.0, 10.0, 0.01));

        JSpinner.NumberEditor nEditor = new JSpinner.NumberEditor(
          m_freqFilter1[i], "0.00");

        // The editor is rebuilt, so the display pattern matches the new step size.
        m_freqFilter1[i].setEditor(nEditor);

  			m_freqFilter2[i].setModel(new SpinnerNumberModel(10.0, 0.0, 10.0, 0.01));   			
        
        nEditor = new JSpinner.NumberEditor(
          m_freqFilter2[i], "0.00");

  			m_freqFilter2[i].setEditor(nEditor);  
  		}
  	}
  	else if (range == 1)
  	{
  		// Range 1 gives 0 to 100 in steps of 0.1 with one decimal; any other range leaves the
  		// spinners as they were.
  		for (int i = 0; i < m_freqFilter1.length; i++)
  		{
  			m_freqFilter1[i].setModel(new SpinnerNumberModel(0.0, 0.0, 100.0, 0.1));
  			
        JSpinner.NumberEditor nEditor = new JSpinner.NumberEditor(
          m_freqFilter1[i], "0.0");

        m_freqFilter1[i].setEditor(nEditor);
        
  			m_freqFilter2[i].setModel(new SpinnerNumberModel(100.0, 0.0, 100.0, 0.1));

        nEditor = new JSpinner.NumberEditor(
          m_freqFilter2[i], "0.0");
  			
  			m_freqFilter2[i].setEditor(nEditor);
  		}
  	}
  }

  private float getF1(int iChannel)
  {
   	JSpinner spinner = m_freqFilter1[iChannel];
   	
   	// The value is a Double because updateDecrementFilter builds the models from double arguments.
   	Double value = (Double)spinner.getValue();
   	
   	return value.floatValue();
  }

  private float getF2(int iChannel)
  {
   	JSpinner spinner = m_freqFilter2[iChannel];

   	Double value = (Double)spinner.getValue();
   	
   	return value.floatValue();
  }
  
  //// Установка выбранной записи ///////////////////////

  private void setCurrentItem(Data.Item item)
  {
    // m_onChange is detached while the comments text is replaced, so loading a record is not
    // reported as a user edit; it is restored right after.
    Changeable onChange = m_onChange;
    m_onChange = null;

    // The outgoing record keeps the comments typed for it before the reference moves on.
    if (m_currentItem != null)
    {
      m_currentItem.comments = m_commentsTextArea.getText();
    }

    m_currentItem = item;

    if (m_currentItem != null)
    {
    	// The copies are made before any refresh, because refreshSpectrumCharts draws from
    	// m_copyOfchannels and not from the record.
    	cloneSrcChannels();
    	// Resets every channel's spinners to the record's range; the fresh copies are unfiltered
    	// even if a checkbox is still ticked, until the next checkbox or spinner change.
    	updateDecrementFilter(item.range);
    }

    m_commentsTextArea.setText(m_currentItem == null ? "" : m_currentItem.comments);
    // Moves the caret to the start, so a long comment shows its beginning.
    m_commentsTextArea.setCaretPosition(0);

    m_onChange = onChange;

    // The spectrum table rereads its row count and cells from the new record.
    TableModelEvent tableModelEvent = new TableModelEvent(m_singleTableModel);
    m_singleTable.tableChanged(tableModelEvent);

    refreshSignalFrame();
    refreshSpectrumFrame();

    // Switches each tab between its placeholder and its charts according to whether the channel is
    // active.
    activateCharts();

    refreshSpectrumCharts();
    refreshLineCharts    ();

    if (m_currentItem == null)
    {
      m_measureParamLabel.setText("");
    }
    else
    {
      // Only measure parameters 0, 1 and 2 set the label; any other value leaves the previous text
      // in place.
      switch (m_currentItem.measureParam)
      {
        case 0:
        case 1:
        case 2:
          m_measureParamLabel.setText(" " + Global.measureParamToStr(
          	item.measureParam) + ":");
          break;
      }
    }

    // Zero position and zero total tell the navigator that nothing is selected; for a non-null
    // item, the selection handler sets the position instead.
    if (m_currentItem == null)
    {
      m_navigator.applyPosition(0, 0);
    }
  }

  //// Послать окно сигнала данные о текущих каналах

  private void refreshSignalFrame()
  {
    SignalFrame frame = Global.signalFrame;
    
    // There is nothing to do until the frame has been opened once.
    if (frame == null)
    {
      return;
    }

    for (int i = 0; i < 4; i++)
    {
	    Data.Channel channel = null;
	    
	    if (m_currentItem != null)
	    {    	
	    	channel = m_currentItem.channels[i];
	    }
	    
      // A channel counts as active here when the record has a channel object at that index; with
      // no record, all four are inactive.
      frame.setActiveChannel(i, channel != null);
    }

    frame.setCurrentItem(m_currentItem);
  }

  //// Послать окно спектра данные о текущих каналах (см. refreshSignalFrame())

  private void refreshSpectrumFrame()
  {
    SpectrumFrame frame = Global.spectrumFrame;

    if (frame == null)
    {
      return;
    }

    for (int i = 0; i < 4; i++)
    {
			Data.Channel channel = null;

			if (m_currentItem != null)
			{    	
				channel = m_currentItem.channels[i];
			}

      frame.setActiveChannel(i, channel != null);
    }

    // The frame receives the record itself, not the filtered copies.
    frame.setCurrentItem(m_currentItem);
  }

  //// Активация диаграмм каналов /////////////////////////

  private void activateCharts()
  {
    for (int i = 0; i < 4; i++)
    {
      int page = 0;

      // Page 1 shows the chart split pane and page 0 the placeholder; the tab icon is chosen from
      // the same page value.
      if (m_currentItem != null && m_currentItem.isChannelActive(i))
      {
        page = 1;
      }

      JPanel panel = m_graphicsPanel0[i];

      CardLayout layout = (CardLayout)panel.getLayout();

      layout.show(panel, Integer.toString(page));

      if (page == 0)
      {
        m_graphicsTabbedPane.setIconAt(i,
          m_notActiveChannelImageIcon);
      }
      else
      {
        m_graphicsTabbedPane.setIconAt(i,
          m_activeChannelImageIcon);
      }
    }
  }

  //// Обновление графиков спектра сигнала

  private void refreshSpectrumCharts()
  {
    for (int i = 0; i < 4; i++)
    {
      // Old points are removed first, so a channel that is no longer active ends up with an empty
      // chart.
      if (m_spectrumChart[i].getLines().getCount() > 0)
      {
        m_spectrumChart[i].getLines().get(0).removeAllPoints();
      }

      if (m_currentItem != null && m_currentItem.isChannelActive(i))
      {
      	// Draws the filtered copy, so both the plotted spectrum and the D and T labels reflect the
      	// current filter band.
      	Data.Channel channel = m_copyOfchannels[i];
      	
        // Labels of inactive channels are not cleared, but their tabs show the placeholder card
        // instead of these charts.
        m_decrementChartLabel    [i].
          setText("D=" + channel.decrement.decrement);

        m_basePeriodChartLabel    [i].
          setText("  T=" + channel.decrement.period);

        Spectrum[] spectrum = channel.spectrum;

        if (spectrum != null)
        {
          TriChart.Line line = m_spectrumChart[i].getLines().get(0);

          for (int j = 0; j < spectrum.length; j++)
          {
            // Each spectrum bin becomes one point, with frequency on x and amplitude on y.
            Point2D point = new Point2D.Float(
              spectrum[j].frequency, spectrum[j].amplitude);

            line.addPoint(point);
          }
        }
      }

      m_spectrumChart[i].repaint();
    }
  }

  //// Обновление графиков сигнала

  private void refreshLineCharts()
  {
    for (int i = 0; i < 4; i++)
    {
      // Plots the record's original signal and not the copy, so filtering never changes the signal
      // chart.
      LineChart.Line line = m_signalChart[i].getLines().get(0);

      line.removeAllPoints();

      if (m_currentItem != null && m_currentItem.isChannelActive(i))
      {
        Data.Channel channel = m_currentItem.channels[i];

        if (channel.entrySignal != null)
        {
          int n = channel.entrySignal.length;

          for (int j = 0; j < n; j++)
          {
            // Sample j is placed at j*period/n and scaled by measureK; with n=2048 and a period of
            // 10, sample 1024 lands at x=5.
            Point2D point = new Point2D.Float(
              j*m_currentItem.period/n,
              channel.measureK * channel.entrySignal[j]);

            line.addPoint(point);
          }
        }
      }

      m_signalChart[i].repaint();
    }
  }

  //// Обработка нажатий кнопок автонавигатора ////////////////

  private void navigatorFirstButton_actionPerformed(ActionEvent e)
  {
  	gotoFirstRecord();
  }

  private void navigatorPriorButton_actionPerformed(ActionEvent e)
  {
    int row = m_multiTable.getSelectionModel().getMinSelectionIndex();

    // Post-decrement: from row 3 the test sees 3 and selects row 2; from row 0, or with nothing
    // selected (-1), nothing moves.
    if (row-- > 0)
    {
      m_multiTable.getSelectionModel()
        .setSelectionInterval(row, row);
    }
  }

  private void navigatorNextButton_actionPerformed(ActionEvent e)
  {
    int row = m_multiTable.getSelectionModel().getMinSelectionIndex();

    // With nothing selected, -1 becomes 0 and the first record is chosen; past the last row
    // nothing happens.
    row++;

    if (row < Global.decrementQuery.dataList.getCount())
    {
      m_multiTable.getSelectionModel()
        .setSelectionInterval(row, row);
    }
  }

  private void navigatorLastButton_actionPerformed(ActionEvent e)
  {
  	gotoLastRecord();
  }

  //// Обработка удаления текущей записи ////////////////

  private void navigatorDeleteButton_actionPerformed(ActionEvent e)
  {
    int row = m_multiTable.getSelectionModel().getMinSelectionIndex();

    if (row < 0)
    {
      return;
    }

    // The item is fetched before removal, so the same object can also be removed from
    // Global.decrementData.
    Data.Item item = Global.decrementQuery.dataList.getItem(row);

    Global.decrementQuery.dataList.remove(row);
    Global.decrementData.dataList.remove(item);
    
    dataChanged();

    // The same row index now holds the next record, and if the last row was deleted it steps back
    // one: with 3 rows, deleting row 2 selects row 1, and deleting the only row gives -1 and
    // clears the view.
    if (row == Global.decrementQuery.dataList.getCount())
    {
      row--;
    }

    if (row < 0)
    {
      setCurrentItem(null);
    }
    else
    {
      m_multiTable.getSelectionModel()
        .setSelectionInterval(row, row);
    }

    changed();
  }

  /////////////////////////////////////////////////////////////////////
  ///// ДОСТУП К ДАННЫМ //////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////

  //// Возвращает сведения о текущей записи /////////////

  public Data.Item getCurrentItem()
  {
    return m_currentItem;
  }

  //// Заполнение доступности канала для отображения в таблице ////

  public boolean isChannelActive(int channelIndex)
  {
    // True when a record is loaded and has a channel object at the index; channelIndex must be 0
    // to 3.
    if (m_currentItem != null &&
        m_currentItem.channels[channelIndex] != null)
    {
      return true;
    }

    return false;
  }


  //// Локализация диалога сохранения файла //////////////

  private void setSaveFileChooserText(Component parent)
  {
    // Recursively walks the chooser's component tree and replaces English default texts: labels
    // starting with "File " or "Files" or ending with "In:", and a "Cancel" button, get resource
    // texts, and every button loses its tooltip.
    if (parent instanceof JLabel)
    {
      JLabel label = (JLabel)parent;

      String text = label.getText();

      if (text != null)
      {
				if (text.startsWith("File "))
				{
					label.setText(Global.getResourceText(1160));
				}

				if (text.startsWith("Files"))
				{
					label.setText(Global.getResourceText(1161));
				}

				if (text.endsWith("In:"))
				{
					label.setText(Global.getResourceText(1162));
				}
      }
    }
    else  if (parent instanceof JButton)
    {
      JButton button = (JButton)parent;

      String text = button.getText();

      if (text != null)
			{
    		if (text.equalsIgnoreCase("Cancel"))
    		{
					button.setText(Global.getResourceText(1001));
    		}
			}
				
			button.setToolTipText(null);
    }
    else if (parent instanceof Container)
    {
      Container container = (Container)parent;

      // Labels and buttons are matched before this generic Container branch, so their own children
      // are never visited.
      for (int i = container.getComponentCount() - 1; i >= 0; i--)
      {
        setSaveFileChooserText(container.getComponent(i));
      }
    }
  }

  //// Сохранение сигнала канала в файл ////////////////////

  private void saveToFile_actionPerformed(ActionEvent e)
  {
    JFileChooser fileChooser = new JFileChooser();

    fileChooser.setDialogTitle(Global.getResourceText(1163));

    fileChooser.setApproveButtonText(Global.getResourceText(1164));

    fileChooser.setCurrentDirectory(new File(Global.currentPath));

    // Only the three filters added below are offered, and the text filter is preselected.
    fileChooser.setAcceptAllFileFilterUsed(false);

    AllFilesFilter filter0 = new AllFilesFilter();
    filter0.setDescription(Global.getResourceText(1166));
    fileChooser.addChoosableFileFilter(filter0);

    TextFileFilter filter1 = new TextFileFilter();
    filter1.setDescription(Global.getResourceText(4602));
    fileChooser.addChoosableFileFilter(filter1);

    WavFileFilter filter2 = new WavFileFilter();
    filter2.setDescription(Global.getResourceText(4603));
    fileChooser.addChoosableFileFilter(filter2);

    fileChooser.setFileFilter(filter1);

    setSaveFileChooserText(fileChooser);

    // With null as the text, showDialog keeps the approve button text set above.
    int result = fileChooser.showDialog(this, null);

    // The directory is remembered and saved even when the dialog is cancelled.
    Global.currentPath = fileChooser.getCurrentDirectory().getAbsolutePath();
    Global.save();

    if (result != JFileChooser.APPROVE_OPTION)
    {
      return;
    }

    File file = fileChooser.getSelectedFile();

    String fileName = file.getAbsolutePath();

		// A name without .wav or .txt gets the extension of the selected filter, found by asking
		// the filter about dummy names; "rec" under the text filter becomes "rec.txt", and a
		// filter that accepts both names gives .wav.
		if (!fileName.toLowerCase().endsWith(".wav") &&
				!fileName.toLowerCase().endsWith(".txt"))
		{
		  FileFilter fileFilter = fileChooser.getFileFilter();

		  if      (fileFilter.accept(new File("a.wav")))
		  {
		    file = new File(fileName + ".wav");
		  }
		  else if (fileFilter.accept(new File("a.txt")))
		  {
		    file = new File(fileName + ".txt");
		  }
		}

		fileName = file.getAbsolutePath();

    // Overwriting needs explicit confirmation; closing the question dialog counts as refusal,
    // because its value then differs from the first button.
    if (file.exists())
    {
      Object[] buttons = {Global.getResourceText(1004),
          Global.getResourceText(1005)};
      
      JOptionPane optionPane = new JOptionPane(Global.getResourceText(1167),
          JOptionPane.QUESTION_MESSAGE,
          JOptionPane.DEFAULT_OPTION,
          null,
          buttons,
          buttons[0]);

      optionPane.createDialog(this,
      		Global.getResourceText(4604)).setVisible(true);

      if (!buttons[0].equals(optionPane.getValue()))
      {
        return;
      }
    }

    // Малое значение when - номер канала от кнопки сохранения,
    // иначе берется выбранный столбец таблицы
    long iValue = e.getWhen();

    // Example: the save button on tab 3 sends when=2 and saves channel 2, while the popup with
    // column 3 selected sends a timestamp, so channel 3-1=2 is saved.
    boolean done = saveToFile(fileName,
        		iValue < 10 ? (int)iValue : m_selectedColumnIdx - 1);
    
    // Failure covers an unrecognised extension, a missing channel or any write error; only a
    // success advances Global.registratorExportFileNameIndex.
    if (!done)
    {
	      Object[] buttons = {Global.getResourceText(1006)};

	      JOptionPane optionPane = new JOptionPane(
	      		Global.getResourceText(4605) + fileName,
	          JOptionPane.ERROR_MESSAGE,
	          JOptionPane.DEFAULT_OPTION,
	          null,
	          buttons,
	          buttons[0]);
	      
	      optionPane.createDialog(this,
	      		Global.getResourceText(1170)).
	      		setVisible(true);
    }
    else
    {
    	Global.registratorExportFileNameIndex++;
    }
  }

  public static class LocalData
  {
    public int    range                = -1;
    public float  measureK             =  0;
    public short[] signal               = null;
    public double signalDuration       =  0;
    public short[] packedSignal         = null;
    public int    packedSignalRatio    =  0;
    public int    measureParam         = -1;
  }

  private boolean saveToFile(String fileName, int iChannelIdx)
  {
    // The format is chosen from the extension of the final file name; any other name returns
    // false.
    if      (fileName.endsWith(".txt"))
    {
    	return saveToTextFile(fileName, iChannelIdx);
    }
    else if (fileName.endsWith(".wav"))
    {
      return saveToWavFile(fileName, iChannelIdx);
    }

    return false;
  }

  private LocalData localData;

  private boolean saveToTextFile(String fileName, int iChannelIdx)
  {
    if (m_currentItem == null)
    {
      return false;
    }

    boolean done = false;

    try
    {
      FileOutputStream stream = new FileOutputStream(fileName);

      // Writes one value per line; with Global.useAdcCode the raw sample codes are written,
      // otherwise each is multiplied by the channel's measureK.
      short[] data = getData(iChannelIdx);
      
      if (data != null)
      {
	      int n = data.length;
	      
	      float measureK = 1;
	      
	      if (! Global.useAdcCode)
	      {
	      	measureK = m_currentItem.channels[iChannelIdx].measureK;
	      }
	      
	      for (int i = 0; i < n; i++)
	      {
	        stream.write((measureK * data[i] + "\n").getBytes());
	      }
      }

      // Any exception, including one from a missing channel, leaves done false; a channel without
      // a signal still produces an empty file and true.
      stream.flush();

      stream.close();

      done = true;
    }
    catch (Exception e)
    {}

    return done;
  }

  private boolean saveToWavFile(String fileName, int iChannelIdx)
  {
    WavFile file = new WavFile();

    // The sample rate is 20 for range 0 and 205 for range 1; other ranges set none here.
    switch (m_currentItem.range)
    {
      case 0:
        file.setFrequency(20);
        break;
      case 1:
        file.setFrequency(205);
        break;
    }

    if (m_currentItem.channels[iChannelIdx] == null)
    {
      return false;
    }

    // Receives the same raw samples as the text export, without measureK scaling.
    file.setData(getData(iChannelIdx));

    return file.save(fileName);
  }

  private short[] getData(int iChannelIdx)
  {
  	short[] data = null;
  	
    if (m_currentItem.channels[iChannelIdx].entrySignal != null)
    {
      int n = m_currentItem.channels[iChannelIdx].entrySignal.length;
         
      int t0Index = 0;
      // At most the first 2048 samples are exported: a 5000-sample signal gives 2048 values, and a
      // 1000-sample one gives all 1000.
      int durationIndex = 2048;

      if (durationIndex > n) durationIndex = n;
         
      float measureK = 1;
      
      if (! Global.useAdcCode)
      {
      	measureK = m_currentItem.channels[iChannelIdx].measureK;
      }    	
      
      // Returns null when the channel has no signal; the channel object itself must exist.
      data = new short[durationIndex - t0Index];
         
      for (int i = t0Index; i < durationIndex; i++)
      {
        data[i - t0Index] = m_currentItem.channels[iChannelIdx].entrySignal[i];
      }
    }
    
    return data;
  }
  
  //// Создание PopupMenu ////////////////////

  public void createPopupMenu()
  {
    JPopupMenu popup = new JPopupMenu();

  	m_saveDecrementMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        saveToFile_actionPerformed(e);
      }
    });
  	
  	popup.add(m_saveDecrementMenuItem);

		// The export item is always disabled.
		m_exportDecrementMenuItem.setEnabled(false);
		
  	popup.add(m_exportDecrementMenuItem);

    popup.addPopupMenuListener(new PopupMenuListener()
    {
      public void popupMenuCanceled(PopupMenuEvent e)
      {}

			public void popupMenuWillBecomeInvisible(
				PopupMenuEvent e)
			{}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				// Save is offered only when a channel column (1 to 4) is selected, not the
				// frequency column 0 or no column (-1).
				m_saveDecrementMenuItem.setEnabled(m_selectedColumnIdx > 0);
			}
    });

    MouseListener popupListener = new PopupListener(popup);

    // The menu is attached only to the spectrum table, whose column selection decides what it
    // saves.
    m_singleTable.addMouseListener(popupListener);
  }

//////////////////////////////////////////////////////////
/////// Обработка запроса контекстного меню //////////////
//////////////////////////////////////////////////////////

  private class PopupListener extends MouseAdapter
  {
    JPopupMenu m_popup;

    PopupListener(JPopupMenu popupMenu)
    {
      m_popup = popupMenu;
    }

    /**
     * Both press and release are checked, because platforms differ in which of them is the popup
     * trigger.
     */
    public void mousePressed(MouseEvent e)
    {
      maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e)
    {
      maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e)
    {
      if (e.isPopupTrigger())
      {
        m_popup.show(e.getComponent(),
          e.getX(), e.getY());
      }
    }
  }

////////////////////////////////////////////////////////////////////
///// КЛАССЫ СТОЛБОВ ТАБЛИЦ ///////////////////////////////////////
////////////////////////////////////////////////////////////////////

  private class SingleTableModel extends AbstractTableModel
  {
    /**
     * Five columns, frequency followed by one amplitude column per channel; the numbers are
     * resource keys for the headers.
     */
    private int[] columnIndexes = {1176,
                                   1243,
                                   1244,
                                   1245,
                                   1246};


    //// Заголовки столбцов /////////////////////

    public String getColumnName(int col)
    {
      return Global.getResourceText(columnIndexes[col]);
    }

    //// Количество строк и столбцов //////////

    public int getColumnCount()
    {
      return columnIndexes.length;
    }

    /**
     * The row count comes from the first active channel's selected spectrum array; it is zero when
     * there is no record, no active channel or no such array.
     */
    public int getRowCount()
    {
      if (m_currentItem == null)
      {
        return 0;
      }

      Data.Channel channel = null;

      for (int i = 0; i < 4; i++)
      {
        if (m_currentItem.isChannelActive(i))
        {
          channel = m_currentItem.channels[i];
		      
		      break;
        }
      }

      if (channel == null)
      {
        return 0;
      }

      Spectrum[] spectrum = null;

      // m_spectrumKindIndex selects the array, and a value outside 0 to 2 leaves spectrum null and
      // the table empty.
      switch (m_spectrumKindIndex)
      {
        case 0:
			    spectrum = channel.spectrum;
          break;
        case 1:
          spectrum = channel.octave1;
          break;
        case 2:
          spectrum = channel.octave3;
          break;
      }

      if (spectrum == null)
      {
        return 0;
      }

      return spectrum.length;
    }

    //// Вывод ячеек в таблице /////////////////

    public Object getValueAt(int row, int col)
    {
      if (m_currentItem == null)
      {
        return "";
      }

      Data.Channel channel = null;
      Spectrum[] spectrum = null;

      // Column 0 shows the first active channel's frequencies; other channels' bins are not
      // compared against them.
      if (col == 0)
      {
        for (int i = 0; i < 4; i++)
        {
          if (m_currentItem.isChannelActive(i))
          {
            channel = m_currentItem.channels[i];

            break;
          }
        }

        if (channel == null)
        {
          return "";
        }

        switch (m_spectrumKindIndex)
        {
          case 0:
    		    spectrum = channel.spectrum;
            break;
          case 1:
            spectrum = channel.octave1;
            break;
          case 2:
            spectrum = channel.octave3;
            break;
        }

        if (spectrum == null)
        {
          return "";
        }

      	// An array shorter than the row count gives blank cells instead of an index error.
      	if (spectrum.length <= row)
        {
          return "";
        }

        return Global.frequencyToStr(spectrum[row].frequency,
        	m_currentItem.range == 0 ? 3 : 3);
      }
      else
      {
        if (col >= 5)
        {
          return "";
        }

        // Columns 1 to 4 map to channels 0 to 3, so column 2 shows channel 1; a missing channel
        // gives a blank column.
        channel = m_currentItem.channels[col - 1];

      	if (channel == null)
        {
          return "";
        }

        switch (m_spectrumKindIndex)
        {
          case 0:
    			  spectrum = channel.spectrum;
            break;
          case 1:
            spectrum = channel.octave1;
            break;
          case 2:
            spectrum = channel.octave3;
            break;
        }

        if (spectrum == null)
        {
          return "";
        }

      	if (spectrum.length <= row)
        {
          return "";
        }

        return Global.amplitudeToStr(spectrum[row].amplitude);
      }
    }
  }
  
  private class MultiTableModel extends AbstractTableModel
  {
  //// Список индексов языкового ресурса // 0 - Дата, 1 - Время, 2 - Номер записи,
                                        // 3 - Объект, 4 - Диапазон
    private int[] columnIndexes = {1179,
                                   1180,
                                   1181,
                                   1182,
                                   1263};

    //// Заголовки столбцов /////////////////////

    public String getColumnName(int col)
    {
      return Global.getResourceText(columnIndexes[col]);
    }

    //// Количество строк и столбцов //////////

    public int getColumnCount()
    {
      return columnIndexes.length;
    }

    public int getRowCount()
    {
      // With no query there are no rows.
      if (Global.decrementQuery == null)
      {
        return 0;
      }

      return Global.decrementQuery.dataList.getCount();
    }

    //// Разрешение редактирования ячеек //////////

    public boolean isCellEditable(int row, int col)
    {
      // Every cell is read-only in the table.
      return false;
    }

    //// Вывод ячеек в таблице /////////////////

    public Object getValueAt(int row, int col)
    {
      if (Global.decrementQuery == null)
      {
        return "";
      }

      // Guards a row index past the end of the list, which can happen if the table asks before it
      // has been told the list shrank.
      if (Global.decrementQuery.dataList.getCount() <= row)
      {
        return "";
      }

      Data.Item item = Global.decrementQuery.dataList.getItem(row);

      // Columns 0 and 1 both come from item.date, split into date text and time text.
      switch (col)
      {
        case 0:
          return Global.dateToStr(item.date);
        case 1:
          return Global.timeToStr(item.date);
        case 2:
          return Integer.toString(item.number);
        case 3:
          return Global.objToStr(item);
        case 4:
          return Global.decrementRangeToStr(item.range );
      }
      return "";
    }

    public void setValueAt(Object value, int row, int col)
    {
      if (Global.decrementQuery == null)
      {
        return;
      }

      if (Global.decrementQuery.dataList.getCount() <= row)
      {
        return;
      }

      Data.Item item = Global.decrementQuery.dataList.getItem(row);

      switch (col)
      {
        case 4:
          for (int i = 0; i < 2; i++)
          {
            if (value.toString().compareTo(Global.measureParamToStr(
                i)) == 0)
        		{
        			item.measureParam = i;
              break;
            }
          }

          Data.calculateAll(item);

          break;
        case 6:
          for (int i = 0; i < 2; i++)
          {
            if (value.toString().compareTo(Global.spectrumTypeToStr(
                i)) == 0)
        		{
        			item.spectrumType = i;
              break;
            }
          }

          Data.calculateSpectrum(item);

          break;
        case 7:
          for (int i = 0; i < 3; i++)
          {
            if (value.toString().compareTo(Global.windowTypeToStr(
                i)) == 0)
        		{
        			item.windowType = i;
              break;
            }
          }

          Data.calculateSpectrum(item);

          break;
      }

      setCurrentItem(item);

      changed();
    }
  }
}
