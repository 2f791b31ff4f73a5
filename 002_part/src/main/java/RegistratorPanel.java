/*
 * Builds a Swing panel that lists registrator records from the global query list in a table, draws
 * the selected record's four channel signals as time charts in numbered tabs, and edits that
 * record's comments. A row can be selected through the table, a mouse press, or the navigator
 * buttons; each path ends in setCurrentItem. That method saves the previous item's comments, loads
 * the new text, creates a SignalLoader per channel, redraws the charts, and pushes the selected
 * tab's signals to the shared signal frame and to the spectrum dialog. Shared state lives in
 * Global: the query list backs the table, while registratorData and deletedData receive deletions.
 * Comment edits raise the Changeable callback.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

class RegistratorPanel extends JPanel
{
  private static final long serialVersionUID = -7153307642830658788L;

  /**
   * Alias for the panel itself, so the create methods build the component tree directly into this
   * panel.
   */
  private JPanel mainPanel = this;
  private JPanel workPanel0 = new JPanel();

  private JSplitPane tableChartCommentsSplitPane = new JSplitPane();
  private JSplitPane tableChartSplitPane = new JSplitPane();
  private JScrollPane multiTableScrollPane = new JScrollPane();
  private JTable multiTable = new JTable();
  private MultiTableModel multiTableModel = new MultiTableModel();

  // ============= big charts =================
  private JPanel[] m_arSignalChartPanel = new JPanel[ 4 ];
  /**
   * Like the chart panel array, each of these arrays is filled with four slots in the constructor,
   * and slot i of every array belongs to channel i and to tab i.
   */
  private JPanel[] m_arSignalChartHeaderPanel;
  private JLabel[] m_arSignalChartHeaderLabel;
  private JButton[] m_arSpectrumCalculateButton;
  private JButton[] m_arSignalChartFrameButton;
  /**
   * One line object per channel, added to its chart once and then emptied and refilled by
   * makeSignalChart on every record change.
   */
  private RegistratorLineChar.Line[] m_arSignalLine;
  private RegistratorTimeChart[] m_arSignalChart;

  private JPanel commentsPanel0;
  private JLabel commentsLabel;
  private JScrollPane commentsScrollPane;
  private JTextArea commentsTextArea;
  private JPanel navigatorPanel;
  private BzNavigator navigator;

  /**
   * Receives change notifications; null means none are sent, and setCurrentItem clears it for a
   * moment so that loading a record's text is not reported as an edit.
   */
  private Changeable onChange = null;
  /**
   * Guards the one-time divider placement in panel_componentShown.
   */
  private boolean wasShown = false;
  /**
   * Record whose comments are in the text area; its comments field is written back from the text
   * area only in commitData and when another record is selected.
   */
  private Data.RegistratorItem currentItem = null;
  /**
   * Loader for the channel of the selected tab; m_arSignals keeps one loader per channel for the
   * spectrum dialog.
   */
  private ISignal m_currentSignal = null;
  private ISignal[] m_arSignals = new ISignal[ 4 ];
  /**
   * Packed loader and ratio for the selected channel; the ratio comes from the record's storage
   * and does not depend on the channel.
   */
  private ISignal m_currentPackedSignal = null;
  private int m_currentPackedSignalRatio = 0;
  /**
   * Created lazily by the spectrum button and released by disposeSpectrumCalculateFrame;
   * updateSpectrumCalculateFrame does nothing while it is null.
   */
  private RegistratorSpectrumCalculateFrame spectrumCalculateFrame = null;

  private JTabbedPane m_graphicsTabbedPane = new JTabbedPane();
  private JPanel[] m_graphicsPanel = new JPanel[ 4 ];

  private ImageIcon activeChannelImageIcon = null;
  private ImageIcon notActiveChannelImageIcon = null;

  /**
   * Every array slot and sub-component is created before createMainPanel runs, because the layout
   * methods add these objects to containers and configure them by index.
   */
  public RegistratorPanel()
  {
    for( int i = 0; i < m_arSignalChartPanel.length; i++ )
      m_arSignalChartPanel[ i ] = new JPanel();
    m_arSignalChartHeaderPanel = new JPanel[ 4 ];
    for( int i = 0; i < m_arSignalChartHeaderPanel.length; i++ )
      m_arSignalChartHeaderPanel[ i ] = new JPanel();
    m_arSignalChartHeaderLabel = new JLabel[ 4 ];
    for( int i = 0; i < m_arSignalChartHeaderLabel.length; i++ )
      m_arSignalChartHeaderLabel[ i ] = new JLabel();
    m_arSpectrumCalculateButton = new JButton[ 4 ];
    for( int i = 0; i < m_arSpectrumCalculateButton.length; i++ )
      m_arSpectrumCalculateButton[ i ] = new JButton();
    m_arSignalChartFrameButton = new JButton[ 4 ];
    for( int i = 0; i < m_arSignalChartFrameButton.length; i++ )
      m_arSignalChartFrameButton[ i ] = new JButton();
    m_arSignalLine = new RegistratorLineChar.Line[ 4 ];
    for( int i = 0; i < m_arSignalLine.length; i++ )
      m_arSignalLine[ i ] = new RegistratorLineChar.Line();
    m_arSignalChart = new RegistratorTimeChart[ 4 ];
    for( int i = 0; i < m_arSignalChart.length; i++ )
      m_arSignalChart[ i ] = new RegistratorTimeChart();

    commentsPanel0 = new JPanel();
    commentsLabel = new JLabel();
    commentsScrollPane = new JScrollPane();
    commentsTextArea = new JTextArea();
    navigatorPanel = new JPanel();
    navigator = new BzNavigator();

    for( int i = 0; i < m_graphicsPanel.length; i++ )
      m_graphicsPanel[ i ] = new JPanel();

    activeChannelImageIcon = new ImageIcon( this.getClass().getResource( "/resources/channelon.gif" ) );
    notActiveChannelImageIcon = new ImageIcon( this.getClass().getResource( "/resources/channeloff.gif" ) );

    this.createMainPanel();
    // Divider positions are fractions of the split pane size, so they are set once the panel is
    // first shown and has a size.
    addComponentListener( new ComponentAdapter()
    {
      public void componentShown( ComponentEvent e )
      {
        panel_componentShown( e );
      }
    } );
  }

  /**
   * Puts the header strip above the chart in each channel panel; the zero minimum size lets the
   * split pane shrink the chart area freely.
   */
  private void createSignalChartPanels()
  {
    for( int i = 0; i < m_arSignalChartPanel.length; i++ )
    {
      JPanel panel = m_arSignalChartPanel[ i ];
      panel.setMinimumSize( new Dimension( 0, 0 ) );
      panel.setLayout( new BorderLayout() );
      panel.add( m_arSignalChartHeaderPanel[ i ], BorderLayout.NORTH );
      panel.add( m_arSignalChart[ i ], BorderLayout.CENTER );

      this.createSignalChartHeaderPanel( i );
      this.createSignalChart( i );
    }
  }

  /**
   * Tabs are titled "1" to "4", and the selected tab index is used directly as the channel number
   * by channelTabChanged and setCurrentItem.
   */
  private void createGraphicsTabbedPane()
  {
    JTabbedPane pane = m_graphicsTabbedPane;
    pane.setTabPlacement( JTabbedPane.TOP );

    for( int i = 0; i < m_graphicsPanel.length; i++ )
    {
      JPanel panel = m_graphicsPanel[ i ];
      panel.setLayout( new BorderLayout() );
      panel.add( m_arSignalChartPanel[ i ], BorderLayout.CENTER );
      pane.addTab( Integer.toString( i + 1 ), panel );
    }

    pane.addChangeListener( new ChangeListener()
    {
      public void stateChanged( ChangeEvent e )
      {
        channelTabChanged( e );
      }

    } );
  }

  /**
   * Only the current-channel loaders are rebuilt here; all four charts were already drawn by
   * setCurrentItem, so switching tabs just redirects what the signal frame and the spectrum dialog
   * receive. With no record, the packed loader is cleared and m_currentSignal is left as
   * setCurrentItem set it.
   */
  private void channelTabChanged( ChangeEvent e )
  {
    JTabbedPane tp = ( JTabbedPane )e.getSource();
    int channel = tp.getSelectedIndex();

    if ( currentItem != null )
    {
      m_currentSignal = new SignalLoader( channel, currentItem.storage, false );
      m_currentPackedSignalRatio = currentItem.storage.calcPackedSignalRatio();
    }
    m_currentPackedSignal = null;
    if ( currentItem != null )
    {
      m_currentPackedSignal = new SignalLoader( channel, currentItem.storage, true );
    }

    updateSpectrumCalculateFrame();
    updateRegistratorSignalFrame();
  }

  /**
   * The label has all the horizontal weight and fills the row, which pushes the two buttons to the
   * right edge at their natural size; the last button gets a 1-pixel right inset as well.
   */
  private void createSignalChartHeaderPanel( int idx )
  {
    JPanel panel = m_arSignalChartHeaderPanel[ idx ];
    panel.setLayout( new GridBagLayout() );

    GridBagConstraints c = null;
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add( m_arSignalChartHeaderLabel[ idx ], c );

    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets( 1, 0, 1, 0 );
    panel.add( m_arSpectrumCalculateButton[ idx ], c );

    c = new GridBagConstraints();
    c.gridx = 2;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets( 1, 0, 1, 1 );
    panel.add( m_arSignalChartFrameButton[ idx ], c );

    // spectrum button
    this.createSignalChartButton( m_arSpectrumCalculateButton[ idx ], "spectrumchartframe.gif" );

    // signal frame button
    this.createSignalChartButton( m_arSignalChartFrameButton[ idx ], "signalchartframe.gif" );
  }

  /**
   * Buttons get a fixed 19x19 size and zero margins so the icon fills them. Every button shares
   * button_actionPerformed, which tells them apart by event source. They stay disabled until
   * setCurrentItem selects a record.
   */
  private void createSignalChartButton( JButton button, String iconName )
  {
    Dimension size = new Dimension( 19, 19 );
    button.setMinimumSize( size );
    button.setPreferredSize( size );

    if( iconName != null )
    {
      Icon icon = new ImageIcon( this.getClass().getResource( "/resources/" + iconName ) );
      button.setIcon( icon );
    }
    button.setMargin( new Insets( 0, 0, 0, 0 ) );
    button.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        button_actionPerformed( e );
      }
    } );
    button.setEnabled( false );
  }

  /**
   * Reserves a 52-pixel left margin on the chart and attaches this channel's blue line, whose
   * points makeSignalChart fills later.
   */
  private void createSignalChart( int idx )
  {
    RegistratorTimeChart chart = m_arSignalChart[ idx ];

    chart.setMinOfMaxY( 0.001 );
    chart.setMinOfMaxYEnabled( true );

    chart.setMarginLeft( 52 );

    m_arSignalLine[ idx ].setColor( Color.BLUE );
    chart.getLines().add( m_arSignalLine[ idx ] );
  }

  /**
   * The navigator sits at the top of its holder panel, which itself sits at the bottom of the main
   * panel.
   */
  private void createNavigatorPanel()
  {
    JPanel panel = navigatorPanel;
    panel.setLayout( new BorderLayout() );
    panel.add( navigator, BorderLayout.NORTH );
    this.createNavigator();
  }

  /**
   * Sets the icons and maps each navigator button to its handler; the delete button removes only
   * the selected record.
   */
  private void createNavigator()
  {
    BzNavigator navigator = this.navigator;
    navigator.setFirstButtonIcon( this.loadIcon( "firstrecord.gif" ) );
    navigator.setPriorButtonIcon( this.loadIcon( "priorrecord.gif" ) );
    navigator.setNextButtonIcon( this.loadIcon( "nextrecord.gif" ) );
    navigator.setLastButtonIcon( this.loadIcon( "lastrecord.gif" ) );
    navigator.setDeleteButtonIcon( this.loadIcon( "deleterecord.gif" ) );
    navigator.addFirstButtonActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        navigatorFirstButton_actionPerformed( e );
      }
    } );
    navigator.addPriorButtonActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        navigatorPriorButton_actionPerformed( e );
      }
    } );
    navigator.addNextButtonActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        navigatorNextButton_actionPerformed( e );
      }
    } );
    navigator.addLastButtonActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        navigatorLastButton_actionPerformed( e );
      }
    } );
    navigator.addDeleteButtonActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        navigatorDeleteButton_actionPerformed( e );
      }
    } );
  }

  /**
   * Any exception while building the icon is swallowed and null is returned, so a navigator button
   * may end up with no icon.
   */
  private Icon loadIcon( String fileName )
  {
    ImageIcon icon = null;
    try
    {
      icon = new ImageIcon( this.getClass().getResource( "/resources/" + fileName ) );
    }
    catch( Exception ex )
    {
    }
    return icon;
  }

  /**
   * Re-reads every visible text from the resource table; call it after the language changes, and
   * also once after construction, because the labels start empty.
   */
  public void languageChanged()
  {
    commentsLabel.setText( " " + Global.getResourceText( 2600 ) );

    for( int i = 0; i < m_arSignalChartHeaderLabel.length; i++ )
      m_arSignalChartHeaderLabel[ i ].setText( Global.getResourceText( 2607 ) );

    for( int i = 0; i < m_arSignalChartFrameButton.length; i++ )
      m_arSignalChartFrameButton[ i ].setToolTipText( Global.getResourceText( 1261 ) );

    for( int i = 0; i < m_arSpectrumCalculateButton.length; i++ )
      m_arSpectrumCalculateButton[ i ].setToolTipText( Global.getResourceText( 1260 ) );

    if( spectrumCalculateFrame != null )
    {
      spectrumCalculateFrame.languageChanged();
    }

    for( int i = 0; i < m_arSignalChart.length; i++ )
    {
      m_arSignalChart[ i ].setYAxisText( Global.getResourceText( 1224 ) );
      m_arSignalChart[ i ].setXAxisText( Global.getResourceText( 1271 ) );
      m_arSignalChart[ i ].repaint();
    }

    // View columns are mapped to model indexes so that each header stays correct after the user
    // drags columns into a new order.
    for( int i = multiTable.getColumnCount() - 1; i >= 0; i-- )
    {
      int index = multiTable.getColumnModel().getColumn( i ).getModelIndex();
      multiTable.getColumnModel().getColumn( i ).setHeaderValue( multiTableModel.getColumnName( index ) );
    }
  }

  public void setOnChange( Changeable onChange )
  {
    this.onChange = onChange;
  }

  /**
   * Emptying the text fires the document listener, so this counts as an edit when onChange is set.
   */
  public void clear()
  {
    commentsTextArea.setText( "" );
  }

  /**
   * Moves every record of the query list to deletedData and removes each from registratorData.
   * Both lists are walked from the end, and j is not reset between items, so each search resumes
   * below the previous match; this needs the query items to appear in registratorData in the same
   * relative order. Example: data [A,B,C,D] with query [B,D] removes D at index 3, then finds B at
   * index 1, leaving [A,C].
   */
  public void delete()
  {
    commentsTextArea.setText( "" );
    boolean f = false;
    int j = Global.registratorData.registratorList.getCount() - 1;
    for( int i = Global.registratorQuery.registratorList.getCount() - 1; i >= 0; i-- )
    {
      Object item = Global.registratorQuery.registratorList.getItem( i );
      Global.deletedData.registratorList.add( ( Data.Item )item );
      for( ; j >= 0; j-- )
        if( Global.registratorData.registratorList.getItem( j ) == item )
        {
          Global.registratorData.registratorList.remove( j-- );
          f = true;
          break;
        }
    }
    // If no record matched, the query list, the table and the change listener are left untouched.
    if( !f )
      return;

    Global.registratorQuery.registratorList.clear();
    // A TableModelEvent built from the model alone marks every row as changed, so the table
    // re-reads the now empty list.
    TableModelEvent tableModelEvent = new TableModelEvent( multiTableModel );
    multiTable.tableChanged( tableModelEvent );

    this.changed();
  }

  /**
   * Call this before saving, since typed comments otherwise only reach the item when another
   * record is selected.
   */
  public void commitData()
  {
    if( currentItem != null )
      currentItem.comments = commentsTextArea.getText();
  }

  /**
   * The model keeps no copy of the rows, so callers must call this after any change to the query
   * list.
   */
  public void dataChanged()
  {
    TableModelEvent tableModelEvent = null;
    tableModelEvent = new TableModelEvent( multiTableModel );
    multiTable.tableChanged( tableModelEvent );
  }

  private void changed()
  {
    if( onChange != null )
      onChange.changed();
  }

  /**
   * Selecting row 0 fires the selection listener, which loads the record; an empty table never
   * fires it, so the record is cleared directly.
   */
  public void gotoFirstRecord()
  {
    if( multiTable.getRowCount() > 0 )
      multiTable.getSelectionModel().setSelectionInterval( 0, 0 );
    else
      this.setCurrentItem( null );
  }

  /**
   * Adjusting events are skipped so a mouse drag loads only the final row. An empty selection
   * gives -1, which is coerced to 0, so the first record is shown if there is one and null
   * otherwise.
   */
  private void multiTableSelectionModel_valueChanged( ListSelectionEvent e )
  {
    if( e.getValueIsAdjusting() ) return;

    ListSelectionModel model = ( ListSelectionModel )e.getSource();
    int index = model.getMinSelectionIndex();
    if( index < 0 )
      index = 0;
    Global.registratorItemIndex = index;
    Data.Item item = null;
    if( index >= 0 && index < Global.registratorQuery.registratorList
        .getCount() )
      item = Global.registratorQuery.registratorList.getItem( index );

    this.setCurrentItem( item );
    navigator.applyPosition( index,
        Global.registratorQuery.registratorList.getCount() );
  }

  /**
   * The callback is detached while the comments are swapped because setText fires document events;
   * the old item's text must be saved before currentItem is reassigned. The caret is moved to 0 so
   * the new text shows from the top.
   */
  private void setCurrentItem( Data.Item item )
  {
    Changeable onChange = this.onChange;
    this.onChange = null;

    if( currentItem != null )
      currentItem.comments = commentsTextArea.getText();
    currentItem = ( Data.RegistratorItem )item;
    commentsTextArea.setText( currentItem == null ? "" : currentItem.comments );
    commentsTextArea.setCaretPosition( 0 );

    this.onChange = onChange;

    int channel = m_graphicsTabbedPane.getSelectedIndex();

    m_currentSignal = null;
    ISignal currentSignal = null;
    ISignal currentPackedSignal = null;
    int currentPackedSignalRatio = 0;
    // One loader pair is built per channel. The pair for the selected tab is also kept as the
    // current signals. When there is no record, the loaders stay null, so makeSignalChart only
    // empties the lines.
    for( int i = 0; i < 4; i++ )
    {
      if ( currentItem != null ) 
      {
        currentSignal = new SignalLoader( i, currentItem.storage, false );
        currentPackedSignalRatio = currentItem.storage.calcPackedSignalRatio();
        if ( channel == i )
        {
          m_currentSignal = currentSignal;
          m_currentPackedSignalRatio = currentPackedSignalRatio;
        }
        m_arSignals[ i ] = currentSignal;
      }
      currentPackedSignal = null;
      if ( currentItem != null )
      {
        currentPackedSignal = new SignalLoader( i, currentItem.storage, true );
        if ( channel == i )
          m_currentPackedSignal = currentPackedSignal;
      }
      if ( currentItem == null )
        navigator.applyPosition( 0, 0 );
      this.makeSignalChart( i, currentSignal, currentPackedSignal, ( currentItem == null ) ? false : currentItem.decrement );

      m_arSignalChart[ i ].repaint();
      // Chart buttons are usable only while a record is selected.
      m_arSpectrumCalculateButton[ i ].setEnabled( currentItem != null );
      m_arSignalChartFrameButton[ i ].setEnabled( currentItem != null );
    }

    this.activateCharts();

    // With no record the frames are not refreshed here, but the signal frame still receives the
    // null item below.
    if ( currentItem != null )
    {
      updateSpectrumCalculateFrame();
      updateRegistratorSignalFrame();
    }

    if ( Global.registratorSignalFrame != null )
    {
      Global.registratorSignalFrame.setCurrentItem( currentItem, m_currentSignal, m_currentPackedSignal, m_currentPackedSignalRatio );
    }

    if ( currentItem == null )
      navigator.applyPosition( 0, 0 );
  }

  /**
   * Marks each tab with the on or off icon from the record's isChannelActive; with no record,
   * every tab shows the off icon.
   */
  private void activateCharts()
  {
    for( int i = 0; i < 4; i++ )
    {
      boolean bActive = false;
      if ( currentItem != null && currentItem.isChannelActive( i ) )
      {
        bActive = true;
      }
      if( bActive )
        m_graphicsTabbedPane.setIconAt( i, activeChannelImageIcon );
      else
        m_graphicsTabbedPane.setIconAt( i, notActiveChannelImageIcon );
    }
  }

  /**
   * The line is cleared first so stale points vanish even when drawing stops early. Packed samples
   * are spread evenly over the record duration: with n=4 and duration 2.0 the x values are 0, 0.5,
   * 1.0 and 1.5. Each y value is the raw sample times the channel's measureK, or the raw sample
   * alone when Global.useAdcCode is set.
   */
  private void makeSignalChart( int channel, ISignal signal, ISignal packedSignal, boolean bDecrement )
  {
    m_arSignalLine[ channel ].removeAllPoints();

    if( currentItem == null || signal == null || packedSignal == null )
      return;

    if( currentItem.channels[ channel ] == null )
      return;

    int n = packedSignal.getLength();
    float duration = ( float )Global.calcDuration( signal, currentItem.range, bDecrement );
    if( duration == 0 )
      return;
    float measureK = 1;
    if( !Global.useAdcCode )
      measureK = currentItem.channels[ channel ].measureK;

    // The loader is read sequentially through next(), so it is rewound before the n reads.
    packedSignal.rewind();
    for( int i = 0; i < n; i++ )
    {
      Point2D point = new Point2D.Float( i * duration / n, measureK
          * packedSignal.next() );
      m_arSignalLine[ channel ].addPoint( point );
    }
  }

  private void navigatorFirstButton_actionPerformed( ActionEvent e )
  {
    this.gotoFirstRecord();
  }

  /**
   * The post-decrement tests the old row: from row 3 it selects 2, and from row 0 or with no
   * selection (-1) nothing happens.
   */
  private void navigatorPriorButton_actionPerformed( ActionEvent e )
  {
    int row = multiTable.getSelectionModel().getMinSelectionIndex();
    if( row-- > 0 )
      multiTable.getSelectionModel().setSelectionInterval( row, row );
  }

  /**
   * The pre-increment tests the next row: with 3 records, row 2 goes to 3 and nothing happens;
   * with no selection, -1 becomes 0 and the first row is selected.
   */
  private void navigatorNextButton_actionPerformed( ActionEvent e )
  {
    int row = multiTable.getSelectionModel().getMinSelectionIndex();
    if( ++row < Global.registratorQuery.registratorList.getCount() )
      multiTable.getSelectionModel().setSelectionInterval( row, row );
  }

  private void navigatorLastButton_actionPerformed( ActionEvent e )
  {
    int row = Global.registratorQuery.registratorList.getCount() - 1;
    multiTable.getSelectionModel().setSelectionInterval( row, row );
  }

  /**
   * Removes the selected record from both lists and appends it to deletedData, then selects the
   * record that moved into its place. Example: with 3 rows, deleting row 2 leaves 2 rows, so row 1
   * is selected. Deleting the only row gives -1, which clears the current record.
   */
  private void navigatorDeleteButton_actionPerformed( ActionEvent e )
  {
    int row = multiTable.getSelectionModel().getMinSelectionIndex();
    if( row < 0 )
      return;
    Data.Item item = Global.registratorQuery.registratorList.getItem( row );
    Global.deletedData.registratorList.add( item );
    Global.registratorQuery.registratorList.remove( row );
    Global.registratorData.registratorList.remove( item );
    this.dataChanged();
    if( row == Global.registratorQuery.registratorList.getCount() )
      row--;
    if( row < 0 )
      this.setCurrentItem( null );
    else
      multiTable.getSelectionModel().setSelectionInterval( row, row );
    this.changed();
  }

  /**
   * Each button sits on its own tab, so a click comes from the visible tab, and both handlers use
   * the current-channel signals instead of the button's index.
   */
  private void button_actionPerformed( ActionEvent e )
  {
    Object source = e.getSource();

    for ( int i = 0; i < 4; i++ )
    {
      if( source == m_arSignalChartFrameButton[ i ] )
      {
        signalChartFrameButton_actionPerformed( e );
      }
  
      if( source == m_arSpectrumCalculateButton[ i ] )
      {
        spectrumCalculateButton_actionPerformed( e );
      }
    }
  }

  /**
   * The signal frame is stored in Global so that this panel and the updater methods share one
   * instance; it is filled before it is shown.
   */
  private void signalChartFrameButton_actionPerformed( ActionEvent e )
  {
    if ( Global.registratorSignalFrame == null )
    {
      Global.registratorSignalFrame = new RegistratorSignalFrame();
    }
    RegistratorSignalFrame frame = Global.registratorSignalFrame;
    frame.setCurrentItem( currentItem, m_currentSignal, m_currentPackedSignal, m_currentPackedSignalRatio );
    frame.activateRegistrator();
    frame.setVisible( true );
  }

  /**
   * Shows the shared spectrum frame and this panel's calculation dialog, then sends the current
   * data to the dialog.
   */
  private void spectrumCalculateButton_actionPerformed( ActionEvent e )
  {
    if ( Global.registratorSpectrumFrame == null )
    {
      Global.registratorSpectrumFrame = new RegistratorSpectrumFrame();
    }
    Global.registratorSpectrumFrame.setVisible( true );

    if ( spectrumCalculateFrame == null )
    {
      spectrumCalculateFrame = new RegistratorSpectrumCalculateFrame();
    }
    RegistratorSpectrumCalculateFrame dialog = spectrumCalculateFrame;
    dialog.setVisible( true );

    updateSpectrumCalculateFrame();
  }

  /**
   * Only activation matters: visible frames are switched back to registrator data, and
   * deactivation does nothing.
   */
  public void activated( boolean f )
  {
    if( f )
    {
      if( ( Global.registratorSignalFrame != null )
          && Global.registratorSignalFrame.isVisible() )
      {
        Global.registratorSignalFrame.activateRegistrator();
      }
      if( ( Global.registratorSpectrumFrame != null )
          && Global.registratorSpectrumFrame.isVisible() )
      {
        Global.registratorSpectrumFrame.activateRegistrator();
      }
    }
  }

  public void updateRegistratorSignalFrame()
  {
    if ( Global.registratorSignalFrame != null )
    {
      Global.registratorSignalFrame.setCurrentItem( currentItem, m_currentSignal, m_currentPackedSignal, m_currentPackedSignalRatio );
    }
  }

  /**
   * Sends all four channel loaders plus the current ones; the channel index falls back to 0 when
   * no signal is loaded.
   */
  public void updateSpectrumCalculateFrame()
  {
    if ( spectrumCalculateFrame == null )  return;

    RegistratorSpectrumCalculateFrame.LocalData ld = new RegistratorSpectrumCalculateFrame.LocalData();
    ld.item = currentItem;
    ld.signalLoader = m_currentSignal;
    ld.m_arSignals = m_arSignals;
    ld.packedSignalLoader = m_currentPackedSignal;
    ld.packedSignalRatio = m_currentPackedSignalRatio;
    spectrumCalculateFrame.setData( ld, ( m_currentSignal == null ) ? 0 : m_currentSignal.getChannel() );
  }

  /**
   * Clearing the field makes the next spectrum button press create a new dialog.
   */
  public void disposeSpectrumCalculateFrame()
  {
    if ( spectrumCalculateFrame != null )
    {
      spectrumCalculateFrame.dispose();
      spectrumCalculateFrame = null;
    }
  }

  /**
   * Rows are read straight from Global.registratorQuery on each call, so the model holds no state
   * apart from the header ids, and its column count equals the number of those ids.
   */
  private class MultiTableModel extends AbstractTableModel
  {
    private static final long serialVersionUID = -3556670040121119119L;

    /**
     * Resource text ids for the column headers, in column order.
     */
    private int[] columnIndexes = new int[] { 2601, 2602, 2603, 2604, 2605 };

    public String getColumnName( int col )
    {
      if( col < 5 )
        return Global.getResourceText( columnIndexes[ col ] );

      if( col == 5 )
        return "S1,мм";
      if( col == 6 )
        return "S2,мм";
      if( col == 7 )
        return "S3,мм";
      if( col == 8 )
        return "Sср,мм";

      return "";
    }

    @Override
    public int getColumnCount()
    {
      return columnIndexes.length;
    }

    @Override
    public int getRowCount()
    {
      if( Global.registratorQuery == null )
        return 0;

      return Global.registratorQuery.registratorList.getCount();
    }

    @Override
    public Object getValueAt( int row, int col )
    {
      if( Global.registratorQuery == null )
        return "";

      Data.RegistratorList list = Global.registratorQuery.registratorList;
      // Returns an empty cell if the table asks for a row that no longer exists, before it has
      // been told that the list shrank.
      if( list.getCount() <= row )
        return "";

      Data.RegistratorItem item = ( Data.RegistratorItem )list.getItem( row );

      switch( col )
      {
      case 0:
        return Global.dateToStr( item.date );
      case 1:
        return Global.timeToStr( item.date );
      case 2:
        // Decrement records use the decrement variant of the duration calculation, and range is
        // formatted the same way below.
        return item.decrement
            ? Global.durationToStr( Global.calcDecrementDuration(
                item.signalLength, item.range ) )
            : Global.durationToStr( Global.calcDuration( item.signalLength,
                item.range ) );
      case 3:
        return Global.objToStr( item );
      case 4:
        if( item.decrement )
          return Global.decrementRangeToStr( item.range );
        else
          return Global.rangeToStr( item.range );

      case 5:
        // Float.MIN_VALUE marks a value that has not been computed yet; the first read computes it
        // with Utils.calculateChannel and caches it on the item.
        if( item.s1 == Float.MIN_VALUE )
          item.s1 = Utils.calculateChannel( 0, item );
        return String.format( "%.3f", item.s1 );
      case 6:
        if( item.s2 == Float.MIN_VALUE )
          item.s2 = Utils.calculateChannel( 1, item );
        return String.format( "%.3f", item.s2 );
      case 7:
        if( item.s3 == Float.MIN_VALUE )
          item.s3 = Utils.calculateChannel( 2, item );
        return String.format( "%.3f", item.s3 );
      case 8:
        // The average is cached from the three stored values.
        if( item.savr == Float.MIN_VALUE )
          item.savr = ( item.s1 + item.s2 + item.s3 ) / 3;
        return String.format( "%.3f", item.savr );
      }

      return "";
    }
  }

  /**
   * Runs its body only the first time the panel is shown. validate() sits between the two calls so
   * the inner split pane gets its size from the outer divider before its own fraction is applied.
   * The outer pane gives about 85% to table and charts, and the inner pane gives about 35% of that
   * to the table. Exceptions are swallowed so a layout failure cannot block display.
   */
  private void panel_componentShown( ComponentEvent e )
  {
    if( !wasShown )
    {
      wasShown = true;
      try
      {
        tableChartCommentsSplitPane.setDividerLocation( 0.85 );
        this.validate();
        tableChartSplitPane.setDividerLocation( 0.35 );
      }
      catch( Exception ex )
      {
      }
    }
  }

  /**
   * The navigator holder goes at the bottom and the split panes fill the rest; the child builders
   * run after the add calls, and they configure the same objects in place.
   */
  private void createMainPanel()
  {
    JPanel panel = mainPanel;
    panel.setLayout( new BorderLayout() );
    panel.add( navigatorPanel, BorderLayout.SOUTH );
    panel.add( workPanel0, BorderLayout.CENTER );

    this.createWorkPanel0();
    this.createNavigatorPanel();
  }

  private void createWorkPanel0()
  {
    JPanel panel = workPanel0;
    panel.setLayout( new BorderLayout() );
    panel.add( tableChartCommentsSplitPane, BorderLayout.CENTER );
    this.createTableChartCommentsSplitPane();
  }

  /**
   * Outer vertical split: table and charts on top, comments below.
   */
  private void createTableChartCommentsSplitPane()
  {
    JSplitPane split = tableChartCommentsSplitPane;
    split.setOneTouchExpandable( true );
    split.setOrientation( JSplitPane.VERTICAL_SPLIT );
    split.setTopComponent( tableChartSplitPane );
    split.setBottomComponent( commentsPanel0 );

    this.createTableChartSplitPane();
    this.createCommentsPanel0();
  }

  private void createCommentsPanel0()
  {
    JPanel panel = commentsPanel0;
    panel.setMinimumSize( new Dimension( 0, 0 ) );
    panel.setLayout( new BorderLayout() );
    panel.add( commentsLabel, BorderLayout.NORTH );
    panel.add( commentsScrollPane, BorderLayout.CENTER );
    this.createCommentsScrollPane();
  }

  private void createCommentsScrollPane()
  {
    JScrollPane pane = commentsScrollPane;
    pane.setViewportView( commentsTextArea );
    this.createCommentsTextArea();
  }

  /**
   * Every insert, remove or attribute change reports an edit through changed(); setCurrentItem
   * silences it while loading text.
   */
  private void createCommentsTextArea()
  {
    JTextArea area = commentsTextArea;
    area.setLineWrap( false );
    area.getDocument().addDocumentListener( new DocumentListener()
    {
      public void changedUpdate( DocumentEvent e )
      {
        changed();
      }

      public void removeUpdate( DocumentEvent e )
      {
        changed();
      }

      public void insertUpdate( DocumentEvent e )
      {
        changed();
      }
    } );
  }

  /**
   * Inner vertical split: table on top, channel tabs below. The tabs are built before the chart
   * panels they hold are configured, which works because they hold the same panel objects.
   */
  private void createTableChartSplitPane()
  {
    JSplitPane split = tableChartSplitPane;
    split.setOneTouchExpandable( true );
    split.setOrientation( JSplitPane.VERTICAL_SPLIT );
    split.setTopComponent( multiTableScrollPane );
    split.setBottomComponent( m_graphicsTabbedPane );

    this.createGraphicsTabbedPane();
    this.createMultiTableScrollPane();
    this.createSignalChartPanels();
  }

  private void createMultiTableScrollPane()
  {
    JScrollPane pane = multiTableScrollPane;
    pane.setMinimumSize( new Dimension( 0, 0 ) );
    pane.setViewportView( multiTable );

    this.createMultiTable();
  }

  /**
   * With resizing off, the preferred widths hold and a horizontal scroll bar appears instead. The
   * align and width arrays are read only up to the column model's count.
   */
  private void createMultiTable()
  {
    JTable table = multiTable;
    table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
    table.setModel( this.multiTableModel );

    TableColumnModel columnModel = table.getColumnModel();

    table.setRowSelectionAllowed( true );
    table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

    DefaultTableCellRenderer left_aligned_renderer = new DefaultTableCellRenderer();
    left_aligned_renderer.setHorizontalAlignment( SwingConstants.LEFT );

    DefaultTableCellRenderer center_aligned_renderer = new DefaultTableCellRenderer();
    center_aligned_renderer.setHorizontalAlignment( SwingConstants.CENTER );

    DefaultTableCellRenderer right_aligned_renderer = new DefaultTableCellRenderer();
    right_aligned_renderer.setHorizontalAlignment( SwingConstants.RIGHT );

    // -1 = left, 0 = center, 1 = right
    int[] column_align = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1 };

    for( int i = 0; i < columnModel.getColumnCount(); i++ )
      switch( column_align[ i ] )
      {
      case -1:
        columnModel.getColumn( i ).setCellRenderer( left_aligned_renderer );
        break;
      case 0:
        columnModel.getColumn( i ).setCellRenderer( center_aligned_renderer );
        break;
      case 1:
        columnModel.getColumn( i ).setCellRenderer( right_aligned_renderer );
        break;
      }

    int[] column_widths = new int[] { 60, 60, 100, 120, 100, 100, 100, 100, 100 };
    for( int i = 0; i < columnModel.getColumnCount(); i++ )
      columnModel.getColumn( i ).setPreferredWidth( column_widths[ i ] );

    // Selection changes are the single entry point for loading a record; navigator buttons and
    // gotoFirstRecord only change the selection.
    table.getSelectionModel().addListSelectionListener(
        new ListSelectionListener()
        {
          public void valueChanged( ListSelectionEvent e )
          {
            multiTableSelectionModel_valueChanged( e );
          }
        } );

    table.addMouseListener( new TableMouseListener( table ) );
  }

  /**
   * Selects the row under the pointer on mouse press.
   */
  class TableMouseListener extends MouseAdapter
  {
    private JTable table;

    public TableMouseListener ( JTable table )
    {
      this.table = table;
    }

    public void mousePressed ( MouseEvent event )
    {
      Point point = event.getPoint();
      int currentRow = table.rowAtPoint( point );
      table.setRowSelectionInterval( currentRow, currentRow );
    }
  }

  /**
   * Selection model that prints each requested interval to standard output and passes it on only
   * when both ends are above 7, so rows 0 to 7 cannot be selected through this method.
   */
  class MyListSelectionModel extends DefaultListSelectionModel
  {
    private static final long serialVersionUID = 3349591718084824744L;

    @Override
    public void setSelectionInterval ( int index0, int index1 )
    {
      System.out.println ( "index0 = " + index0 + " ; index1 = " + index1 );
      if ( index0 > 7 && index1 > 7 )
        super.setSelectionInterval( index0, index1 );
    }
  }
}
