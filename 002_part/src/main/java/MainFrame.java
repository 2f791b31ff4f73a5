/*
 * Builds and drives the application's main window: a menu bar and tool bar whose items all route
 * through one dispatcher to per-action handlers, and a file panel whose tabbed pane holds
 * description, spectrum, decrement and registrator panels. The open data file's state (opened,
 * edited, name, whether the name was chosen by the user) lives in static fields of Global, which
 * handlers update and setMenuItemsState turns into enabled controls. New, open, reopen and exit
 * call closeDataFile first, so unsaved edits can be saved or dropped. After any load, data is
 * re-filtered by queryData and the panels jump to a record. A raw .bin dump can also be imported
 * as registrator items.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

/** Главная форма */

class MainFrame extends JFrame {

	// значение предела для диапазонов измерение
    private static final int MEASURE_VALUE_MAX = 32767;
    
    // размер части данных при чтении сигнала
    private static final int DATA_PART = 16 * 1024;

    // ячейки памяти настроек регистратора
    public static final int MEM_REG_CELL_RANGE = 0;
    public static final int MEM_REG_CELL_OBJECT = 1;
    /**
     * K1 to K4 start four cells apart (2, 6, 10, 14), which leaves four cells for each measure
     * value before the decrement cell at 18 and the active-channel cell at 19.
     */
    public static final int MEM_REG_CELL_MEASURE_K1 = 2;
    public static final int MEM_REG_CELL_MEASURE_K2 = 6;
    public static final int MEM_REG_CELL_MEASURE_K3 = 10;
    public static final int MEM_REG_CELL_MEASURE_K4 = 14;
    public static final int MEM_REG_CELL_DECREMENT = 18;
    public static final int MEM_REG_ACTIVE_CHANNELS = 19;
    
	// */*/*/*/*/*/*/*/*/*/*/*/*/*/*/ components /*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*

	private JPanel mainPanel = new JPanel();
	
	// menu
	private JMenuBar menuBar = new JMenuBar();
	private JMenu fileMenu = new JMenu();
	private JMenuItem newMenuItem = new JMenuItem();
	private JMenuItem openMenuItem = new JMenuItem();
	/**
	 * Submenu that the Mru object fills with one item per recent file name; createReopenMenu only
	 * gives it an icon.
	 */
	private JMenu reopenMenu = new JMenu();
	/**
	 * Recent-file list: filled from Global.mru in createMru, updated by openDataFile and
	 * closeDataFile, and written back to Global.mru when the window closes.
	 */
	private Mru mru = new Mru();
	private JMenuItem closeMenuItem = new JMenuItem();
	private JMenuItem saveMenuItem = new JMenuItem();
	private JMenuItem saveAsMenuItem = new JMenuItem();
	private JMenuItem exportToExcelMenuItem = new JMenuItem();
	private JMenuItem summaryMenuItem = new JMenuItem();
	private JMenuItem readMenuItem = new JMenuItem();
	private JMenuItem slaveMenuItem = new JMenuItem();
	private JMenuItem queryMenuItem = new JMenuItem();
	private JMenuItem deleteMenuItem = new JMenuItem();
	private JMenuItem pageMenuItem = new JMenuItem();
	private JMenuItem reportMenuItem = new JMenuItem();
	private JMenuItem exitMenuItem = new JMenuItem();
	private JMenu optionsMenu = new JMenu();
	private JMenuItem colorsMenuItem = new JMenuItem();
	private JMenuItem languageMenuItem = new JMenuItem();
	private JMenu helpMenu = new JMenu();
	private JMenuItem aboutMenuItem = new JMenuItem();
	
	// tool bar
	private JToolBar toolBar = new JToolBar();
	/**
	 * Each tool button shares a handler with its menu item through menuItem_actionPerformed;
	 * memoryDumpButton is the one control without a menu counterpart.
	 */
	private JButton newButton = new JButton();
	private JButton openButton = new JButton();
	private JButton closeButton = new JButton();
	private JButton saveButton = new JButton();
	private JButton exportToExcelButton = new JButton();
	private JButton readButton = new JButton();
	private JButton slaveButton = new JButton();
	private JButton queryButton = new JButton();
	private JButton deleteButton = new JButton();
	private JButton reportButton = new JButton();
	private JButton memoryDumpButton = new JButton();
	
	// file panel
	private JPanel filePanel = new JPanel();
	private JPanel fileNamePanel = new JPanel();
	/**
	 * Fixed caption, relabelled by languageChanged; the file name itself goes into fileNameLabel1.
	 */
	private JLabel fileNameLabel0 = new JLabel();
	/**
	 * Shows Global.dataFileName; setFileNameLabel refreshes it, and it goes blank after
	 * closeDataFile clears the name.
	 */
	private JLabel fileNameLabel1 = new JLabel();
	/**
	 * Tabs are added in the order description, spectrum, decrement, registrator. languageChanged
	 * titles them by that index order, and the pane is attached to filePanel only while a file is
	 * open.
	 */
	private JTabbedPane fileTabbedPane = new JTabbedPane();
	private DescriptionPanel descriptionPanel = new DescriptionPanel();
	private SpectrumPanel spectrumPanel = new SpectrumPanel();
	private DecrementPanel decrementPanel = new DecrementPanel();
	private RegistratorPanel registratorPanel = new RegistratorPanel();

	// */*/*/*/*/*/*/*/*/*/*/*/*/*/*/ ctor /*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*

	/** конструктор 
	 * @throws java.awt.HeadlessException */
	public MainFrame() throws HeadlessException {

		// assign global vars
		Global.spectrumPanel = spectrumPanel;
		// Both panels are published through Global before any menu or listener is built, so code
		// outside this class reaches them there.
		Global.registratorPanel = registratorPanel;
		
		// init frame
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setContentPane(mainPanel);
		setJMenuBar(menuBar);
		// Menus, tool bar and tabs must exist before languageChanged runs below: it sets tab
		// titles by index, and setTitleAt on a tab not yet added would throw.
		createMenuBar();
		createMainPanel();
		// The icon is a classpath resource; unlike createMenuItem, nothing here catches an
		// exception from loading it.
		setIconImage((new ImageIcon(this.getClass().getResource("/resources/vibran.jpg"))).getImage());
		// The three window events are forwarded to private handlers; windowActivated fires each
		// time the frame regains focus, not just once.
		addWindowListener(
			new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					frame_windowOpened(e);
				}
				public void windowClosing(WindowEvent e) {
					frame_windowClosing(e);
				}
				public void windowActivated(WindowEvent e) {
					frame_windowActivated(e);
				}
			}
		);

		// language
		languageChanged();
		
		// установить размеры и положение главной формы

		setSize( Global.mainFrameWidth, Global.mainFrameHeight);
		// Centers the frame: with a 1920x1080 screen and an 800x600 frame the location is
		// ((1920-800)/2, (1080-600)/2) = (560, 240).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation( 
			(int)( screenSize.getWidth() - this.getWidth() ) / 2, 
			(int)( screenSize.getHeight() - this.getHeight() ) / 2
		);
		
		// прочие пункты меню
		setMenuItemsState();
	}

	/** обработчик событий окна формы - Opened */
	private void frame_windowOpened(WindowEvent e) {
		// The startup dialog is shown only when the setting is on; choice 0 runs the open dialog,
		// 1 reopens the most recent file and 2 creates a new file, and any other value does
		// nothing.
		if (Global.startupDialogEnabled) {
			StartupDialog dlg = new StartupDialog(this);
			// With an empty recent list the "open last" choice is disabled, so choice 1 is not
			// offered when mru.getItem(0) has no entry to return.
			if (mru.getCount() == 0) {
				dlg.disableOpenLastRadioButton();
			}
			dlg.setVisible(true);
			switch (dlg.getChoice()) {
				case 0:
					openMenuItem.doClick();
					break;
				case 1:
					// Builds a synthetic event whose source is the first recent-file item, because
					// mru_actionPerformed takes the file name from the source item's text.
					ActionEvent event = new ActionEvent(mru.getItem(0), ActionEvent.ACTION_PERFORMED, null);
					mru_actionPerformed(event);
					break;
				case 2:
					newMenuItem.doClick();
					break;
			}
		}
	}
	
	/** обработчик событий окна формы - Closing */
	private void frame_windowClosing(WindowEvent e) {
		// Proceeds only when closeDataFile returns true (no file open, or it was saved or
		// discarded); false, from cancel or a failed save, leaves the application running.
		if (closeDataFile()) {
			
			// save position and size of main frame
			Global.mainFrameWidth = this.getWidth();
			Global.mainFrameHeight = this.getHeight();

			// save mru
			int n = Global.MRU_COUNT;
			// Copies at most MRU_COUNT names; with 3 recent items and MRU_COUNT 5, slots 0 to 2
			// get names and slots 3 and 4 get "", which createMru skips on the next start.
			if (mru.getCount() < n) {
				n = mru.getCount();
			}
			for (int i = 0; i < n; ++i) {
				Global.mru[i] = mru.getItem(i).getText();
			}
			for (int i = n; i < Global.MRU_COUNT; ++i) {
				Global.mru[i] = "";
			}
			// Window size and recent list are persisted before System.exit ends the process.
			Global.save();

			// bye, bye
			System.exit( 0 );
		}
	}
	
	/** обработчик событий окна формы - Activated */
	private void frame_windowActivated(WindowEvent e) {
		// Brings a shared spectrum frame back in step with this window: current item, the four
		// channel flags, and this frame as supervisor.
		if (Global.spectrumFrame != null) {
            // A DecrementSpectrumFrame takes its item and channels from decrementPanel; any other
            // spectrum frame takes them from spectrumPanel.
            if (Global.spectrumFrame instanceof DecrementSpectrumFrame) {
            	Global.spectrumFrame.setTitle(Global.getResourceText(1247));
				Global.spectrumFrame.setCurrentItem(decrementPanel.getCurrentItem());
				// Channel count is fixed at four here and in the loops below.
				for (int i = 0; i < 4; ++i) {
					Global.spectrumFrame.setActiveChannel(i, decrementPanel.isChannelActive(i));
				}
				Global.spectrumFrame.setSupervisor(this);
            	
            } else {	
            	Global.spectrumFrame.setTitle( Global.getResourceText( 1247 ) );
    			Global.spectrumFrame.setCurrentItem( spectrumPanel.getCurrentItem() );
    			for (int i = 0; i < 4; ++i) {
    				Global.spectrumFrame.setActiveChannel(i, spectrumPanel.isChannelActive(i));
    			}
    			Global.spectrumFrame.setSupervisor(this);
            }
		}
		if (Global.signalFrame != null) {
			// The signal frame follows the selected tab: the decrement tab feeds it from
			// decrementPanel, every other tab from spectrumPanel.
			boolean decrement = (fileTabbedPane.getSelectedComponent() == decrementPanel);
			Global.signalFrame.setTitle( Global.getResourceText( 1248 ) );
			Global.signalFrame.setCurrentItem( decrement ? decrementPanel.getCurrentItem() : spectrumPanel.getCurrentItem() );
			for (int i = 0; i < 4; ++i) {
				Global.signalFrame.setActiveChannel(i, decrement ? decrementPanel.isChannelActive(i) : spectrumPanel.isChannelActive(i));
			}
			Global.signalFrame.setSupervisor(this);
		}
	}

	// */*/*/*/*/*/*/*/*/*/*/*/*/*/*/ menu bar /*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/

	/** создает строку меню */
	private void createMenuBar() {

		// menu bar
		JMenuBar bar = menuBar;
		// With left, right and top turned off, only the bottom edge of the menu-bar border stays
		// enabled.
		BzBorder border = new BzBorder();
		border.setOuterBevelType(2);
		border.setInnerBevelType(1);
		border.setLeftEnabled(false);
		border.setRightEnabled(false);
		border.setTopEnabled(false);
		bar.setBorder(border);
		
		// menu items
		bar.add(fileMenu);
		bar.add(optionsMenu);
		bar.add(helpMenu);

		// submenu content
		createFileMenu();
		createOptionsMenu();
		createHelpMenu();
		// Must follow createFileMenu, which adds reopenMenu to the File menu; this step only sets
		// its icon.
		createReopenMenu();
	}
	
	/** создает меню File */
	private void createFileMenu() {
		
		// file menu
		JMenu menu = fileMenu;
		// The order of add calls and separators is the order the user sees in the File menu.
		menu.add(newMenuItem);
		menu.add(openMenuItem);
		menu.add(reopenMenu);
		menu.add(closeMenuItem);
		menu.addSeparator();
		menu.add(saveMenuItem);
		menu.add(saveAsMenuItem);
		menu.addSeparator();
		menu.add(exportToExcelMenuItem);
		menu.addSeparator();
		menu.add(summaryMenuItem);
		menu.add(readMenuItem);
		menu.addSeparator();
		menu.add(slaveMenuItem);
		menu.addSeparator();
		menu.add(queryMenuItem);
		menu.add(deleteMenuItem);
		menu.addSeparator();
		menu.add(pageMenuItem);
		menu.add(reportMenuItem);
		menu.addSeparator();
		menu.add(exitMenuItem);

		// creating menu items
		createMenuItem(newMenuItem, "new.gif");
		createMenuItem(openMenuItem, "open.gif");
		createMenuItem(closeMenuItem, "close.gif");
		createMenuItem(saveMenuItem, "save.gif");
		createMenuItem(saveAsMenuItem, "empty.gif");
		createMenuItem(exportToExcelMenuItem, "excel.gif");
		createMenuItem(summaryMenuItem, "empty.gif");
		createMenuItem(readMenuItem, "read.gif");
		createMenuItem(slaveMenuItem, "empty.gif");
		createMenuItem(queryMenuItem, "query.gif");
		createMenuItem(deleteMenuItem, "delete.gif");
		createMenuItem(pageMenuItem, "empty.gif");
		createMenuItem(reportMenuItem, "print.gif");
		createMenuItem(exitMenuItem, "empty.gif");
		// Fills the reopen submenu from saved settings once the File menu exists.
		createMru();
	}
	
	/** создает подменю Mru */
	private void createMru() {
		
		// create mru object
		Mru mru = this.mru;
		// The limit and target menu are set before adding names, so the loaded list is capped at
		// MRU_COUNT and appears in reopenMenu.
		mru.setMaxCount(Global.MRU_COUNT);
		mru.setMenu(reopenMenu);
		for (int i = 0; i < Global.MRU_COUNT; ++i) {
			// Blank or whitespace-only slots, such as those written by frame_windowClosing for
			// unused entries, are skipped rather than turned into empty menu items.
			String text = Global.mru[i].trim();
			if (text.length() > 0) {
				mru.add(text);
			}
		}

		// setup event handler
		mru.setActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mru_actionPerformed(e);
			}
		});
	}
	
	/**
	 * Closes the current file first; if the user cancels the save prompt nothing is opened. The
	 * source must be a JMenuItem, since its text is used as the path, and a failed open is
	 * reported by openDataFile itself.
	 */
	private void mru_actionPerformed(ActionEvent e) {
		if (closeDataFile()) {
			Object source = e.getSource();
			JMenuItem menuItem = (JMenuItem) source;
			openDataFile(menuItem.getText());
		}
	}
	
	/** создает меню Options */
	private void createOptionsMenu() {
		JMenu menu = optionsMenu;
		menu.add(colorsMenuItem);
		menu.add(languageMenuItem);
		// A null image name yields an item with no icon, but the listener is still attached.
		createMenuItem(colorsMenuItem, null);
		createMenuItem(languageMenuItem, null);
	}
	
	/** создает меню Help */
	private void createHelpMenu() {
		JMenu menu = helpMenu;
		menu.add(aboutMenuItem);
		createMenuItem(aboutMenuItem, null);
	}

	/** создает меню reopen */
	private void createReopenMenu() {
		JMenu menu = reopenMenu;
		menu.setIcon( new ImageIcon(this.getClass().getResource("/resources/empty.gif")) );
	}

	/** создает пункт меню 
	 * @param menuItem
	 * @param imageFileName */
	private void createMenuItem(JMenuItem menuItem, String imageFileName) {
		// An icon is loaded only for a non-empty name; a missing resource makes the lookup throw,
		// which is swallowed, so the item keeps working without an icon.
		if (imageFileName != null && imageFileName.length() > 0) {
			try {
				ImageIcon icon = new ImageIcon(this.getClass().getResource("/resources/" + imageFileName));
				menuItem.setIcon( icon );
			} catch (Exception ex) {
			}
		}
		// Every menu item funnels into the single dispatcher, which picks the handler by comparing
		// the event source.
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuItem_actionPerformed(e);
			}
		});
	}
	
	// */*/*/*/*/*/*/*/*/*/*/*/*/*/*/ main panel /*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/

	private void createMainPanel() {
		JPanel panel = this.mainPanel;
		// Tool bar on top, file panel filling the rest of the frame.
		panel.setLayout( new BorderLayout() );
		panel.add(toolBar, BorderLayout.NORTH);
		panel.add(filePanel, BorderLayout.CENTER);
		createToolBar();
		createFilePanel();
	}

	// */*/*/*/*/*/*/*/*/*/*/*/*/*/*/ tool bar /*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*

	private void createToolBar() {

		// tool bar
		JToolBar toolbar = toolBar;
		toolbar.setFloatable( false );
		toolbar.add(newButton);
		toolbar.add(openButton);
		toolbar.add(closeButton);
		toolbar.add(saveButton);
		toolbar.addSeparator();
		toolbar.add(exportToExcelButton);
		toolbar.addSeparator();
		toolbar.add(readButton);
		toolbar.add(slaveButton);
		toolbar.addSeparator();
		toolbar.add(queryButton);
		toolbar.add(deleteButton);
		toolbar.addSeparator();
		toolbar.add(reportButton);
		toolbar.add(memoryDumpButton);
		
		// creating tool buttons
		createToolBarButton(newButton, "new.gif");
		createToolBarButton(openButton, "open.gif");
		createToolBarButton(closeButton, "close.gif");
		createToolBarButton(saveButton, "save.gif");
		createToolBarButton(exportToExcelButton, "excel.gif");
		createToolBarButton(readButton, "read.gif");
		createToolBarButton(slaveButton, "device.gif");
		createToolBarButton(queryButton, "query.gif");
		createToolBarButton(deleteButton, "delete.gif");
		createToolBarButton(reportButton, "print.gif");
		createToolBarButton(memoryDumpButton, "memdump.gif");
	}
	
	/** создает кнопку на ToolBar
	 * @param button 
	 * @param fileName */
	private void createToolBarButton(JButton button, final String fileName) {
		// Unlike createMenuItem, nothing here catches an exception from loading the icon.
		button.setIcon( new ImageIcon(this.getClass().getResource("/resources/" + fileName)) );
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuItem_actionPerformed(e);
			}
		});
	}
	
	// */*/*/*/*/*/*/*/*/*/*/*/*/*/*/ file panel /*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/
	
	private void createFilePanel() {
		JPanel panel = filePanel;
		BzBorder border1 = new BzBorder();	
		border1.setOuterBevelType( 2 );
		EmptyBorder border2 = new EmptyBorder(0, 0, 0, 0);
		// Outer bevel around the whole file area, combined with a zero empty border.
		panel.setBorder( BorderFactory.createCompoundBorder(border1, border2) );
		panel.setLayout( new BorderLayout() );
		panel.add(fileNamePanel, BorderLayout.NORTH);
		createFileNamePanel();
		// The tabbed pane is built here but not added to filePanel; newDataFile and openDataFile
		// add it and closeDataFile removes it, so no tabs show while no file is open.
		createFileTabbedPane();
	}
	
	private void createFileNamePanel() {
		JPanel panel = fileNamePanel;
		BzBorder border1 = new BzBorder();	
		border1.setOuterBevelType( 1 );
		border1.setLeftEnabled(false);
		border1.setRightEnabled(false);
		// Bevel only on top and bottom, plus a 2-pixel padding around the labels.
		EmptyBorder border2 = new EmptyBorder(2, 2, 2, 2);
		panel.setBorder( new CompoundBorder(border1, border2) );
		panel.setLayout( new BorderLayout() );
		panel.add(fileNameLabel0, BorderLayout.WEST);
		panel.add(fileNameLabel1, BorderLayout.CENTER);
		createFileNameLabel(fileNameLabel0);
		createFileNameLabel(fileNameLabel1);
	}
	
	/** создает метку объекта имени файла на панели имени файла
	 * @param label */
	private void createFileNameLabel(JLabel label) {
		// Both labels share a small white-on-black style; setOpaque is needed for the black
		// background to be painted.
		label.setFont(new Font("SansSerif", Font.PLAIN, 11));
		label.setOpaque( true );
		label.setBackground( Color.BLACK );
		label.setForeground( Color.WHITE );
	}

	private void createFileTabbedPane() {
		JTabbedPane pane = this.fileTabbedPane;
		pane.setTabPlacement( JTabbedPane.TOP );
		// Tabs start with empty titles; languageChanged fills them in by index.
		pane.addTab("", descriptionPanel);
		pane.addTab("", spectrumPanel);
		pane.addTab("", decrementPanel);
		pane.addTab("", registratorPanel);
		// One shared callback: an edit in any of the four panels lands in dataChanged.
		Changeable changed = new Changeable() {
			public void changed() {
				dataChanged();
			}
		};
		descriptionPanel.setOnChange( changed );
		spectrumPanel.setOnChange( changed );
		decrementPanel.setOnChange( changed );
		registratorPanel.setOnChange( changed );
	}


	// */*/*/*/*/*/*/*/*/*/*/*/*/*/*/ events /*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/

	/** обработчик события - данные изменились */
	public void dataChanged() {
		// Only the first edit after a load or save does work; later edits find dataFileEdited
		// already true and skip the menu refresh.
		if (! Global.dataFileEdited) {
			Global.dataFileOpened = true;
			Global.dataFileEdited = true;
			setMenuItemsState();
		}
	}
	
	/** действия по процедурам после изменения данных */
	public void onDataChanged() {
		// Asks the description, spectrum and decrement panels to rebuild from the current data.
		descriptionPanel.dataChanged();
		spectrumPanel.dataChanged();
		decrementPanel.dataChanged();
	}
	
	/** событие - в файл добавлены записи */
	public void dataAppended() {
		// Order matters: pending panel edits are committed before queryData rebuilds the query
		// lists, then the description and spectrum panels move to their last record, and the file
		// is marked edited.
		commitData();
		queryData();
		gotoLastRecord();
		dataChanged();
	}
	
	/** событие - состояние меню должно быть обновлено */
	public void setMenuItemsState() {
		
		// Enabled states come from the two Global flags plus whether a slave frame is visible.
		boolean opened = Global.dataFileOpened;
		boolean edited = Global.dataFileEdited;
		boolean slave = false;
		// A visible slave frame disables the read menu item and the read and slave buttons.
		if (Global.slaveFrame != null) {
			slave = Global.slaveFrame.isVisible();
		}
		
		// Save needs an opened and edited file; the other items need only an opened file. New,
		// open, summary, the slave menu item, page setup, exit and the Options and Help items are
		// never touched here and stay enabled.
		closeMenuItem.setEnabled(opened);
		saveMenuItem.setEnabled(opened && edited);
		saveAsMenuItem.setEnabled(opened);
		exportToExcelMenuItem.setEnabled(opened);
		readMenuItem.setEnabled(opened && !slave);
		queryMenuItem.setEnabled(opened);
		deleteMenuItem.setEnabled(opened);
		reportMenuItem.setEnabled(opened);
		
		closeButton.setEnabled(opened);
		saveButton.setEnabled(opened && edited);
		exportToExcelButton.setEnabled(opened);
		readButton.setEnabled(opened && !slave);
		slaveButton.setEnabled(opened && !slave);
		queryButton.setEnabled(opened);
		deleteButton.setEnabled(opened);
		reportButton.setEnabled(opened);
	}
	
	// */*/*/*/*/*/*/*/*/*/*/*/*/*/*/ language /*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/

	/** событие - изменилась языковая зависимость */
	private void languageChanged() {

		// лингвистические описания основного меню
		setTitle( Global.getResourceText( 1100 ) );
		// setMenuText and setMenuItemText read id and id+1, so each menu id is followed by its
		// mnemonic id: the File menu takes its text from 1101 and its mnemonic from 1102.
		setMenuText(fileMenu, 1101);
		setMenuText(reopenMenu, 1119);
		setMenuText(optionsMenu, 1103);
		setMenuText(helpMenu, 1105);
		setMenuItemText(newMenuItem, 1111);
		setMenuItemText(openMenuItem, 1113);
		setMenuItemText(closeMenuItem, 1115);
		setMenuItemText(saveMenuItem, 1117);
		setMenuItemText(saveAsMenuItem, 1135);
		setMenuItemText(exportToExcelMenuItem, 1121);
		setMenuItemText(summaryMenuItem, 1123);
		setMenuItemText(readMenuItem, 1125);
		setMenuItemText(slaveMenuItem, 1139);
		setMenuItemText(queryMenuItem, 1127);
		setMenuItemText(deleteMenuItem, 1129);
		setMenuItemText(pageMenuItem, 1131);
		setMenuItemText(reportMenuItem, 1133);
		setMenuItemText(exitMenuItem, 1137);
		setMenuItemText(colorsMenuItem, 1239);
		setMenuItemText(languageMenuItem, 1107);
		setMenuItemText(aboutMenuItem, 1109);

		// лингвистические описания основной панели инструментов
		newButton.setToolTipText( Global.getResourceText( 1147 ) );
		openButton.setToolTipText( Global.getResourceText( 1146 ) );
		closeButton.setToolTipText( Global.getResourceText( 1145 ) );
		saveButton.setToolTipText( Global.getResourceText( 1144 ) );
		exportToExcelButton.setToolTipText( Global.getResourceText( 1143 ) );
		readButton.setToolTipText( Global.getResourceText( 1142 ) );
		slaveButton.setToolTipText( Global.getResourceText( 1151 ) );
		queryButton.setToolTipText( Global.getResourceText( 1141 ) );
		deleteButton.setToolTipText( Global.getResourceText( 1150 ) );
		reportButton.setToolTipText( Global.getResourceText( 1149 ) );
		memoryDumpButton.setToolTipText( Global.getResourceText( 1148 ) );
		
		// лингвистическое описание mru
		mru.setEmptyMenuItemText( Global.getResourceText( 1153 ) );
		
		// лингвистические описания основной панели файла
		fileNameLabel0.setText( Global.getResourceText( 1152 ) );
		// idx walks the tabs in the order createFileTabbedPane added them; changing that order
		// would put titles on the wrong tabs.
		int idx = 0;
		fileTabbedPane.setTitleAt( idx++, Global.getResourceText( 1154 ) );
		fileTabbedPane.setTitleAt( idx++, Global.getResourceText( 1155 ) );
		fileTabbedPane.setTitleAt( idx++, Global.getResourceText( 1249 ) );
		// The decrement and registrator panels relabel their own contents right after their tab
		// titles are set.
		decrementPanel.languageChanged(); 
		fileTabbedPane.setTitleAt( idx++, Global.getResourceText( 1252 ) );
		registratorPanel.languageChanged();
		
		// генеральное событие - изменилась языковая зависимость
		descriptionPanel.languageChanged();
		spectrumPanel.languageChanged();
		if (Global.slaveFrame != null) {
		}
		// Spectrum and signal frames that are open are relabelled and retitled with ids 1247 and
		// 1248, the same ids frame_windowActivated uses.
		if (Global.spectrumFrame != null) {
			Global.spectrumFrame.languageChanged();
			Global.spectrumFrame.setTitle( Global.getResourceText( 1247 ) );
		}
		if (Global.signalFrame != null) {
			Global.signalFrame.languageChanged();
			Global.signalFrame.setTitle( Global.getResourceText( 1248 ) );
		}
	}
	
	/** устанавливает лингвистические зависимости для меню 
	 * @param menu
	 * @param resource_id */
	private void setMenuText(JMenu menu, int resource_id) {
		// The first character of the id+1 text becomes the mnemonic; an empty text leaves the
		// mnemonic unset.
		menu.setText( Global.getResourceText(resource_id) );
		String mnemonic = Global.getResourceText(resource_id + 1);
		if (mnemonic.length() > 0) {
			menu.setMnemonic(mnemonic.charAt(0));
		}
	}
	
	/** устанавливает лингвистические зависимости для пунктов меню 
	 * @param menuItem
	 * @param resource_id */	
	private void setMenuItemText(JMenuItem menuItem, int resource_id) {
		// Same scheme as setMenuText, applied to a menu item.
		menuItem.setText( Global.getResourceText(resource_id) );
		String mnemonic = Global.getResourceText(resource_id + 1);
		if (mnemonic.length() > 0) {
			menuItem.setMnemonic(mnemonic.charAt(0));
		}
	}

	/** устанавливает имя файла на метку 1 */
	private void setFileNameLabel() {
		// After closeDataFile the name is "", so the label goes blank.
		fileNameLabel1.setText(Global.dataFileName);
	}
	
	// */*/*/*/*/*/*/*/*/*/*/*/*/*/*/ actions /*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/

	private void menuItem_actionPerformed(ActionEvent e) {
		// The checks are separate if statements, not else-if, but every control is a distinct
		// object, so at most one handler runs per event.
		Object o = e.getSource();
		if (o == newMenuItem) {
			newMenuItem_actionPerformed(e);
		}
		if (o == openMenuItem) {
			openMenuItem_actionPerformed(e);
		}
		if (o == closeMenuItem) {
			closeMenuItem_actionPerformed(e);
		}
		if (o == saveMenuItem) {
			saveMenuItem_actionPerformed(e);
		}
		if (o == saveAsMenuItem) {
			saveAsMenuItem_actionPerformed(e);
		}
		if (o == exportToExcelMenuItem) {
			exportToExcelMenuItem_actionPerformed(e);
		}
		if (o == summaryMenuItem) {
			summaryMenuItem_actionPerformed(e);
		}
		if (o == readMenuItem) {
			readMenuItem_actionPerformed(e);
		}
		if (o == slaveMenuItem) {
			slaveMenuItem_actionPerformed(e);
		}
		if (o == queryMenuItem) {
			queryMenuItem_actionPerformed(e);
		}
		if (o == deleteMenuItem) {
			deleteMenuItem_actionPerformed(e);
		}
		if (o == pageMenuItem) {
			pageMenuItem_actionPerformed(e);
		}
		if (o == reportMenuItem) {
			reportMenuItem_actionPerformed(e);
		}
		if (o == exitMenuItem) {
			exitMenuItem_actionPerformed(e);
		}
		if (o == colorsMenuItem) {
			colorsMenuItem_actionPerformed(e);
		}
		if (o == languageMenuItem) {
			languageMenuItem_actionPerformed(e);
		}
		if (o == aboutMenuItem) {
			aboutMenuItem_actionPerformed(e);
		}
		// Tool buttons map to the same handlers as their menu items.
		if (o == newButton) {
			newMenuItem_actionPerformed(e);
		}
		if (o == openButton) {
			openMenuItem_actionPerformed(e);
		}
		if (o == closeButton) {
			closeMenuItem_actionPerformed(e);
		}
		if (o == saveButton) {
			saveMenuItem_actionPerformed(e);
		}
		if (o == exportToExcelButton) {
			exportToExcelMenuItem_actionPerformed(e);
		}
		if (o == readButton) {
			readMenuItem_actionPerformed(e);
		}
		if (o == slaveButton) {
			slaveMenuItem_actionPerformed(e);
		}
		if (o == queryButton) {
			queryMenuItem_actionPerformed(e);
		}
		if (o == deleteButton) {
			deleteMenuItem_actionPerformed(e);
		}
		if (o == reportButton) {
			reportMenuItem_actionPerformed(e);
		}
		// The memory dump is reachable only from the tool bar.
		if (o == memoryDumpButton) {
			memoryDumpButton_actionPerformed(e);
		}
	}
	
	private void newMenuItem_actionPerformed(ActionEvent e) {
		// A new data set is created only if the current file is closed; cancelling the save prompt
		// leaves it open.
		if (closeDataFile()) {
			newDataFile();
		}
	}
	
	private void openMenuItem_actionPerformed(ActionEvent e) {
		
		// file chooser dialog
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle( Global.getResourceText( 1168 ) );
		fileChooser.setApproveButtonText( Global.getResourceText( 1169 ) );
		fileChooser.setCurrentDirectory( new File( Global.currentPath ) );
		fileChooser.setAcceptAllFileFilterUsed(false);
		DataFileFilter dataFilter = new DataFileFilter();
		dataFilter.setDescription( Global.getResourceText( 1165 ) );
		fileChooser.addChoosableFileFilter(dataFilter);
		AllFilesFilter allFilesFilter = new AllFilesFilter();
		allFilesFilter.setDescription( Global.getResourceText( 1166 ) );
		fileChooser.addChoosableFileFilter(allFilesFilter);
		
		// update text of all sub components
		setOpenFileChooserText(fileChooser);

		// show dialog
		int result = fileChooser.showDialog(this, null);
		// The folder is remembered and saved even when the dialog is cancelled.
		Global.currentPath = fileChooser.getCurrentDirectory().getAbsolutePath();
		Global.save();

		// get file name
		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// The current file is closed only after a file was chosen, so cancelling the save prompt
		// here aborts the open.
		if (! closeDataFile()) {
			return;
		}
		File file = fileChooser.getSelectedFile();
		String fileName = file.getAbsolutePath();
		// A path that is not an existing file gets ".xml" unless it already ends with it, ignoring
		// case: a missing "run1" becomes "run1.xml", a missing "dump.bin" becomes "dump.bin.xml".
		if (! file.isFile()) {
			if (! fileName.toLowerCase().endsWith(".xml")) {
				fileName = file.getAbsolutePath() + ".xml";
			}
		}
		// The ".bin" test is case-sensitive, so "DUMP.BIN" is passed to openDataFile and only
		// lower-case ".bin" goes to the binary import.
		if (fileName.endsWith(".bin")) {
			openBigFile(fileName);
		} else {
			openDataFile(fileName);
		}
	}

	private void openBigFile(String strFileName)
	{
		// The import starts from an empty data set; dataFileNameEnabled stays false, so Save asks
		// for a new name instead of writing over the .bin file.
		newDataFile();
		Global.dataFileName = strFileName;
		setFileNameLabel();
		// buff holds one 512-byte card record; readBuf holds one chunk of signal data of at most
		// DATA_PART bytes.
		byte[] buff = new byte[512];
		byte[] readBuf = new byte[DATA_PART];
		RandomAccessFile file = null;
		try
		{
			file = new RandomAccessFile(strFileName, "r");
			// registrator card
			for(int i = 0; i < 40; i++)
			{
				// Reads forty 512-byte card records, one every 0x200 bytes from 0xEF600; card 2 is
				// at 0xEF600 + 0x400 = 0xEFA00.
				file.seek( 0xEF600 + i*0x200 );
				file.read( buff, 0, buff.length);
				//номер карты
				Data.RegistratorItem item = new Data.RegistratorItem();
				// Bytes 0 to 3 are read with Analyzer.readInt and stored as -1 minus that value,
				// so a raw 5 becomes -6.
				item.number =  - 1 - Analyzer.readInt( buff, 0, 4);
				System.out.println("номер: " + item.number);
				// адресс начала измерений
				int adress = Analyzer.readInt( buff, 4, 4); 
				System.out.println("адресс данных: " + adress);
				System.out.println("страница данных: " + adress/512);
				// байты даты и времени
				byte[] dateBytes = new byte[]{ buff[16], buff[17], buff[18], buff[19], buff[20], buff[22] };
				GregorianCalendar dttm = new GregorianCalendar(2000 + dateBytes[5], dateBytes[4] - 1, dateBytes[3], dateBytes[2], dateBytes[1], dateBytes[0]);
				item.date = dttm;
				// объект
				item.objEng = buff[28];
				item.objRus = item.objEng + 20;
				// date and time in human
				DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
				DateFormat df2 = new SimpleDateFormat("H:mm:ss");
				System.out.println("дата: " + df2.format(dttm.getTime()) +" "+ df.format(dttm.getTime()));
				// число точек в сигнале
				int dotsCount = Analyzer.readInt( buff, 24, 4);
				System.out.println("число точек: " + dotsCount);
				// частота дискретизации
				int sampleRate = Analyzer.readInt( buff, 33, 2);
				item.range = (sampleRate == 256)?0:1;
				System.out.println("частота: " + sampleRate);
				// время в секундах
				int timesec = (sampleRate != 0) ? dotsCount/sampleRate : 0;
				System.out.println("время: " + timesec / 60 +":"+ (timesec % 60));
				// измеряемый параметр
				item.measureParam = buff[35];
				System.out.println("измеряемый параметр: " + item.measureParam);
				// тип спектра
				item.spectrumType = buff[36];
				System.out.println("тип спектра: " + item.spectrumType);
				// windowtype
				item.windowType = buff[37];
				System.out.println("тип окна: " + item.windowType);
				System.out.println("канал 1 диапазон: " + buff[38]);
				System.out.println("канал 2 диапазон: " + buff[39]);
				System.out.println("канал 3 диапазон: " + buff[40]);
				System.out.println("канал 4 диапазон: " + buff[41]);

				// channels
				item.channels = new Data.Channel[ 4 ];
				item.channels[0] = new Data.Channel();
				item.channels[1] = new Data.Channel();
				item.channels[2] = new Data.Channel();
				item.channels[3] = new Data.Channel();
				// Each channel's factor is the constant times a float read at 0x2A + 4*n, divided
				// by the amplifier factor of range byte 38 + n; a range byte of 2 divides by 25.
				item.channels[0].measureK = 0.015259255F * Analyzer.readFloat(buff, 0x2A) / calculateAmplifierKoef(buff[38]);
				item.channels[1].measureK = 0.015259255F * Analyzer.readFloat(buff, 0x2E) / calculateAmplifierKoef(buff[39]);
				item.channels[2].measureK = 0.015259255F * Analyzer.readFloat(buff, 0x32) / calculateAmplifierKoef(buff[40]);
				item.channels[3].measureK = 0.015259255F * Analyzer.readFloat(buff, 0x36) / calculateAmplifierKoef(buff[41]);
				// data
				int size = dotsCount * 4 * 2;
				file.seek(adress); 
				// Each card gets a new storage whose id is the next value of signalNextId, which
				// is incremented here.
				RegistratorItemStorage storage = RegistratorItemStorage.createRegistratorItemStorage( Data.RegistratorList.signalNextId++ );
				storage.openChannelsFiles();
				for (int j = 0; j < size; ) 
				{
					// len is the smaller of the bytes still to read and DATA_PART.
					int len = (size - j < DATA_PART)?size - j : DATA_PART;
					for ( int m = 0; m < len; )
					{
						// Each read asks for len bytes into the start of readBuf and stores only
						// the bytes actually returned.
						int readBytes = file.read( readBuf, 0, len );
						// end of file reached before all data was read
						if ( readBytes < 0 )
							break;
						storage.storeBufferOld( readBuf, readBytes );
						m += readBytes;
					}
					j += len;
				}
				// Channel files are closed before createRegistratorItem packs the signal from
				// them.
				storage.closeChannelsFiles();
				try
				{
					// A failure in one card is caught here, so the remaining cards are still
					// imported; the stack trace goes to a StringWriter and is not shown.
					createRegistratorItem( Global.registratorData, storage, 0x300, item);
					// Both counters rise only for cards that were added to the list.
					Global.decrementRegistratorAdded++;
					Global.decrementRegistratorRead++;
				}
				catch ( Exception ex)
				{
					StringWriter writer = new StringWriter();
					ex.printStackTrace(new PrintWriter(writer));
				}
				System.out.println("-----------------------");
			}
			// After all cards, the list is sorted, queries rebuilt, panels moved to their first
			// record and menus refreshed.
			Global.registratorData.registratorList.sort();
			queryData();
			gotoFirstRecord();
			setMenuItemsState();
		}
		catch (IOException ex)
		{
			// An I/O error stops the import of the remaining cards; cards already added stay in
			// the list.
			ex.printStackTrace();
		} finally
		{
			// The file is closed whether the loop completed or failed; an error while closing is
			// ignored.
			if (file != null)
				try
				{
					file.close();
				} catch (Exception ex1) { }
		}
	}
	
	private float calculateAmplifierKoef(int iAmplifier)
	{
		// Maps range codes 0 to 4 to 500, 100, 25, 5 and 1; any other code also gives 1, so the
		// divisor is never zero.
		switch (iAmplifier)
    	{
        	case 0:
        		return 500;
        	case 1:
        		return 100;
        	case 2:
        		return 25;
        	case 3:
        		return 5;
        	case 4:
        		return 1;
        	default:
        		return 1;
    	}
	}

	private Data.RegistratorItem createRegistratorItem( Data data, RegistratorItemStorage storage, int productVersion, Data.RegistratorItem item) throws IOException
	{
		// Id and length are taken from the storage before storePackedSignal runs; if packing
		// throws IOException, the item is not added to the list.
		item.signalId = storage.getId();
		item.signalLength = storage.getSignalLength();
		item.saved = false;
		storage.storePackedSignal();
		item.storage = storage;
		data.registratorList.add(item);
		return item;
	}
	
	/** устанавливает тексты для диалогового окна открытия файла 
	 * @param parent */
	private void setOpenFileChooserText(Component parent) {
		// Recursively rewrites the chooser's labels: text starting with "File " gets id 1160,
		// "Files" 1161, text ending with "In:" 1162; other labels are left as they are.
		if (parent instanceof JLabel) {
			JLabel label = (JLabel) parent;
			String text = label.getText();
			if (text != null) {
				if (text.startsWith("File ")) {
					label.setText( Global.getResourceText(1160) );
				}
				if (text.startsWith("Files")) {
					label.setText( Global.getResourceText(1161) );
				}
				if (text.endsWith("In:")) {
					label.setText( Global.getResourceText(1162) );
				}
			}
		} else {
			if (parent instanceof JButton) {
				JButton button = (JButton) parent;
				String text = button.getText();
				if (text != null && text.equalsIgnoreCase("Cancel")) {
					button.setText( Global.getResourceText(1001) );
				}
				// Every button in the chooser loses its tooltip, not only Cancel.
				button.setToolTipText(null);
			} else {
				if (parent instanceof Container) {
					Container container = (Container) parent;
					// Children are visited from last to first; nested containers are walked to any
					// depth.
					for (int i = container.getComponentCount() - 1; i >= 0; --i) {
						setOpenFileChooserText(container.getComponent(i));
					}
				}
			}
		}
	}
	
	private void closeMenuItem_actionPerformed(ActionEvent e) {
		// The result of closeDataFile is not needed here; a cancel simply leaves the file open.
		closeDataFile();
	}
	
	private void saveMenuItem_actionPerformed(ActionEvent e) {
		// A file whose name the user confirmed is saved in place; a generated name goes through
		// Save As, reached by clicking that menu item.
		if (Global.dataFileNameEnabled) {
			saveDataFile();
		} else {
			saveAsMenuItem.doClick();
		}
	}
	
	private void saveAsMenuItem_actionPerformed(ActionEvent e) {
		
		// file chooser dialog
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle( Global.getResourceText( 1163 ) );
		fileChooser.setApproveButtonText( Global.getResourceText( 1164 ) );
		fileChooser.setCurrentDirectory( new File( Global.currentPath ) );
		fileChooser.setAcceptAllFileFilterUsed(false);
		// The current name is preselected; the filters are added all files first, then data files.
		fileChooser.setSelectedFile( new File(Global.dataFileName) );
		AllFilesFilter allFilesFilter = new AllFilesFilter();
		allFilesFilter.setDescription( Global.getResourceText( 1166 ) );
		fileChooser.addChoosableFileFilter(allFilesFilter);
		DataFileFilter dataFilter = new DataFileFilter();
		dataFilter.setDescription( Global.getResourceText( 1165 ) );
		fileChooser.addChoosableFileFilter(dataFilter);
		
		// update text of all sub components
		setSaveFileChooserText(fileChooser);

		// show dialog
		int result = fileChooser.showDialog(this, null);
		// As in the open dialog, the folder is remembered even on cancel.
		Global.currentPath = fileChooser.getCurrentDirectory().getAbsolutePath();
		Global.save();

		// get file name
		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = fileChooser.getSelectedFile();
		// With the data filter active, a name without any dot gets ".xml": "report" becomes
		// "report.xml", while "report.v2" is kept as typed.
		FileFilter ff = fileChooser.getFileFilter();
		if(ff instanceof DataFileFilter && !file.getName().contains(".")) {
			file = new File(file.getAbsolutePath() + ".xml");
		}
		// Overwriting needs explicit confirmation; closing the prompt (null value) or choosing the
		// second button aborts the save.
		if (file.exists()) {
			Object[] buttons = {
				Global.getResourceText( 1004 ),
				Global.getResourceText( 1005 )
			};
			JOptionPane optionPane = new JOptionPane( 
				Global.getResourceText( 1167 ),
				JOptionPane.QUESTION_MESSAGE,
				JOptionPane.DEFAULT_OPTION,
				null,
				buttons,
				buttons[0]
			);
			JDialog dialog = optionPane.createDialog(this, Global.getResourceText( 1100 ));
			dialog.setVisible(true);
			Object selectedValue = optionPane.getValue();
			if (selectedValue == null) {
				return;
			}
			if (! buttons[0].equals(selectedValue)) {
				return;
			}
		}
		
		// save data file
		Global.dataFileName = file.getAbsolutePath();
		// The chosen name now counts as user-confirmed, so later saves skip the dialog.
		Global.dataFileNameEnabled = true;
		setFileNameLabel();
		saveDataFile();
	}

	/** устанавливает тексты для диалогового окна сохранения файла 
	 * @param parent */
	private void setSaveFileChooserText(Component parent) {
		// Same relabelling rules as setOpenFileChooserText, applied to a save dialog.
		if (parent instanceof JLabel) {
			JLabel label = (JLabel) parent;
			String text = label.getText();
			if (text != null) {
				if (text.startsWith("File ")) {
					label.setText( Global.getResourceText(1160) );
				}
				if (text.startsWith("Files")) {
					label.setText( Global.getResourceText(1161) );
				}
				if (text.endsWith("In:")) {
					label.setText( Global.getResourceText(1162) );
				}
			}
		} else {
			if (parent instanceof JButton) {
				JButton button = (JButton) parent;
				String text = button.getText();
				if (text != null && text.equalsIgnoreCase("Cancel")) {
					button.setText( Global.getResourceText(1001) );
				}
				button.setToolTipText(null);
			} else {
				if (parent instanceof Container) {
					Container container = (Container) parent;
					for (int i = container.getComponentCount() - 1; i >= 0; --i) {
						setSaveFileChooserText(container.getComponent(i));
					}
				}
			}
		}
	}
	
	private void exportToExcelMenuItem_actionPerformed(ActionEvent e) {
		Component component = fileTabbedPane.getSelectedComponent();
		if (component == spectrumPanel) {
		}
		// Panel edits are committed before the export dialog reads the data.
		commitData();
		ExportToExcelDialog dlg = new ExportToExcelDialog(this);
		// The description tab exports without a contents dialog.
		if (component == descriptionPanel) {
			dlg.setWhat(ExportToExcelDialog.DESCRIPTION);
		}
		// The spectrum export also passes spectrumPanel itself to the dialog.
		if (component == spectrumPanel) {
			dlg.setWhat(ExportToExcelDialog.SPECTRUM);
			dlg.setObject(spectrumPanel);
			SpectrumExcelContentsDialog contentsDlg = new SpectrumExcelContentsDialog(this); 
			contentsDlg.setVisible(true);
			// Cancelling the contents choice returns before the export dialog is shown.
			if (! contentsDlg.isOk()) {
				return;
			}
			dlg.setSpectrumSelected( contentsDlg.isSpectrumSelected() );
			dlg.setOctave1Selected( contentsDlg.isOctave1Selected() );
			dlg.setOctave3Selected( contentsDlg.isOctave3Selected() );
			dlg.setSignalSelected( contentsDlg.isSignalSelected() );
		}
		if (component == decrementPanel) {
			dlg.setWhat(ExportToExcelDialog.DECREMENT);
			DecrementExcelContentsDialog contentsDlg = new DecrementExcelContentsDialog(this); 
			contentsDlg.setVisible(true);
			if (! contentsDlg.isOk()) {
				return;
			}
			dlg.setSpectrumSelected( contentsDlg.isSpectrumSelected() );
			dlg.setSignalSelected( contentsDlg.isSignalSelected() );
		}
		if (component == registratorPanel) {
			dlg.setWhat(ExportToExcelDialog.REGISTRATOR);
			RegistratorExcelContentsDialog contentsDlg = new RegistratorExcelContentsDialog(this); 
			contentsDlg.setVisible(true);
			if (! contentsDlg.isOk()) {
				return;
			}
			dlg.setSignalSelected( contentsDlg.isSignalSelected() );
		}
		// Shown for any tab; if no branch above matched, setWhat was never called.
		dlg.setVisible(true);
	}

	private void summaryMenuItem_actionPerformed(ActionEvent e) {
		SummaryDialog dlg = new SummaryDialog(this);
		dlg.setVisible(true);
	}

	private void readMenuItem_actionPerformed(ActionEvent e) {
		// The read dialog is built first; its constructor state tells whether a connection opened.
		ReadDialog dlg = new ReadDialog(this);
		// Without a connection only an error is shown and the method returns before re-querying.
		if (! dlg.isConnectionOpened()) {
			Object[] buttons = {Global.getResourceText(1006)};
			JOptionPane optionPane = new JOptionPane( 
				Global.getResourceText( 2102 ),
				JOptionPane.ERROR_MESSAGE,
				JOptionPane.DEFAULT_OPTION,
				null,
				buttons,
				buttons[0]
			);
			JDialog dialog = optionPane.createDialog(this, Global.getResourceText( 2101 ));
			dialog.setVisible(true);
			return;
		} else {
			dlg.setVisible(true);
			// Errors are checked right after setVisible returns; USER_ABORT shows nothing.
			if (! dlg.isJobDone()) {
				JOptionPane optionPane = null;
				Object[] buttons = {Global.getResourceText(1006)};
				// WRONG_DEVICE and WRONG_VERSION share one message; ANOVER_ERROR shows the
				// dialog's own error text; any other code gets a generic message.
				switch (dlg.getError()) {
					case ReadDialog.WRONG_DEVICE:
					case ReadDialog.WRONG_VERSION:
						optionPane = new JOptionPane( 
							Global.getResourceText( 2108 ),
							JOptionPane.ERROR_MESSAGE,
							JOptionPane.DEFAULT_OPTION,
							null,
							buttons,
							buttons[0]
						);
						optionPane.createDialog(this, Global.getResourceText( 2107 )).setVisible(true);
						break;
					case ReadDialog.WRONG_MODEL:
						optionPane = new JOptionPane( 
							Global.getResourceText( 2110 ),
							JOptionPane.ERROR_MESSAGE,
							JOptionPane.DEFAULT_OPTION,
							null,
							buttons,
							buttons[0]
						);
						optionPane.createDialog(this, Global.getResourceText( 2109 )).setVisible(true);
						break;
					case ReadDialog.USER_ABORT:
						break;
					case ReadDialog.DATA_CHANGED_ERROR:
						optionPane = new JOptionPane( 
							Global.getResourceText( 2106 ),
							JOptionPane.ERROR_MESSAGE,
							JOptionPane.DEFAULT_OPTION,
							null,
							buttons,
							buttons[0]
						);
						optionPane.createDialog(this, Global.getResourceText( 2105 )).setVisible(true);
						break;
					case ReadDialog.ANOVER_ERROR:
						optionPane = new JOptionPane( 
							dlg.getErrorString(), 
							JOptionPane.ERROR_MESSAGE,
							JOptionPane.DEFAULT_OPTION,
							null,
							buttons,
							buttons[0]
						);
						optionPane.createDialog(this, Global.getResourceText( 2103 )).setVisible(true);
						break;
					default:
						optionPane = new JOptionPane( 
							Global.getResourceText( 2104 ), 
							JOptionPane.ERROR_MESSAGE,
							JOptionPane.DEFAULT_OPTION,
							null,
							buttons,
							buttons[0]
						);
						optionPane.createDialog(this, Global.getResourceText( 2103 )).setVisible(true);
						break;
				}
			}
		}
		// Reached after a read whether or not it succeeded: queries are rebuilt, panels reset, the
		// file marked edited and the summary dialog opened.
		queryData();
		gotoFirstRecord();
		dataChanged();
		summaryMenuItem.doClick();
	}
	
	private void slaveMenuItem_actionPerformed(ActionEvent e) {
		// The slave frame is created once and kept in Global; later calls only show it again.
		if (Global.slaveFrame == null) {
			Global.slaveFrame = new SlaveFrame(this);
		}
		Global.slaveFrame.setVisible(true);
	}

	private void queryMenuItem_actionPerformed(ActionEvent e) {
		// Only an OK result commits edits, rebuilds the queries and moves to the first record.
		QueryDialog dlg = new QueryDialog(this);
		dlg.setVisible(true);
		if (dlg.isOk()) {
			commitData();
			queryData();
			gotoFirstRecord();
			dataChanged();
		}
	}

	private void deleteMenuItem_actionPerformed(ActionEvent e) {
		// The confirmation defaults to the second button, so pressing Enter does not delete.
		Object[] buttons = {
			Global.getResourceText( 1004 ),
			Global.getResourceText( 1005 )
		};
		JOptionPane optionPane = new JOptionPane( 
			Global.getResourceText( 1175 ),
			JOptionPane.QUESTION_MESSAGE,
			JOptionPane.DEFAULT_OPTION,
			null,
			buttons,
			buttons[1]
		);
		JDialog dialog = optionPane.createDialog(this, Global.getResourceText( 1174 ));
		dialog.setVisible(true);
		Object selectedValue = optionPane.getValue();
		if (selectedValue == null) {
			return;
		}
		// Deletion proceeds only if the chosen value's text equals the first button's text.
		if (! selectedValue.toString().equals(buttons[0])) {
			return;
		}
		// Only the panel on the selected tab deletes its current record.
		Component component = fileTabbedPane.getSelectedComponent();
		if (component == descriptionPanel) {
			descriptionPanel.delete();
		}
		if (component == spectrumPanel) {
			spectrumPanel.delete();
		}
		if (component == decrementPanel) {
			decrementPanel.delete();
		}
		if (component == registratorPanel) {
			registratorPanel.delete();
		}
	}

	private void pageMenuItem_actionPerformed(ActionEvent e) {
		PrinterJob job = PrinterJob.getPrinterJob();
		// pageDialog returns the same PageFormat object when cancelled, so the identity check
		// saves settings only after an accepted change.
		PageFormat pf = job.pageDialog( Global.getPageFormat() );
		if (pf != Global.getPageFormat()) {
			Global.setPageFormat(pf);
			Global.save();
		}
	}
	
	private void reportMenuItem_actionPerformed(ActionEvent e) {
		// Edits are committed before the preview dialog is built from the data.
		commitData();
		// The preview dialog exists before the contents choice, so every cancel path calls
		// releaseParent on it.
		ReportPreviewDialog dlg = new ReportPreviewDialog(this);
		Component component = fileTabbedPane.getSelectedComponent();
		if (component == descriptionPanel) {
			dlg.setWhat(ReportPreviewDialog.DESCRIPTION);
		} else {
			if (component == spectrumPanel) {
				dlg.setWhat(ReportPreviewDialog.SPECTRUM);
				SpectrumReportContentsDialog contentsDlg = new SpectrumReportContentsDialog(this); 
				contentsDlg.setVisible(true);
				if (! contentsDlg.isOk()) {
					dlg.releaseParent();
					return;
				}
				dlg.setSpectrumTableSelected( contentsDlg.isSpectrumTableSelected() );
				dlg.setSpectrumChartSelected( contentsDlg.isSpectrumChartSelected() );
				dlg.setOctave1TableSelected( contentsDlg.isOctave1TableSelected() );
				dlg.setOctave1ChartSelected( contentsDlg.isOctave1ChartSelected() );
				dlg.setOctave3TableSelected( contentsDlg.isOctave3TableSelected() );
				dlg.setOctave3ChartSelected( contentsDlg.isOctave3ChartSelected() );
				dlg.setSignalTableSelected( contentsDlg.isSignalTableSelected() );
				dlg.setSignalChartSelected( contentsDlg.isSignalChartSelected() );
				dlg.setOnNewPageSelected( contentsDlg.isOnNewPageSelected() );
			} else {
				if (component == decrementPanel) {
					dlg.setWhat(ReportPreviewDialog.DECREMENT);
					DecrementReportContentsDialog contentsDlg = new DecrementReportContentsDialog(this); 
					contentsDlg.setVisible(true);
					if (! contentsDlg.isOk()) {
						dlg.releaseParent();
						return;
					}
					dlg.setSpectrumTableSelected( contentsDlg.isSpectrumTableSelected() );
					dlg.setSpectrumChartSelected( contentsDlg.isSpectrumChartSelected() );
					// no octaves for decrement
					dlg.setOctave1TableSelected( false );
					dlg.setOctave1ChartSelected( false );
					dlg.setOctave3TableSelected( false );
					dlg.setOctave3ChartSelected( false );
					dlg.setSignalTableSelected( contentsDlg.isSignalTableSelected() );
					dlg.setSignalChartSelected( contentsDlg.isSignalChartSelected() );
					dlg.setOnNewPageSelected( contentsDlg.isOnNewPageSelected() );
				} else {
					// For the registrator tab the contents dialog only confirms; no selections are
					// passed on.
					if (component == registratorPanel) {
						dlg.setWhat(ReportPreviewDialog.REGISTRATOR);
						RegistratorReportContentsDialog contentsDlg = new RegistratorReportContentsDialog(this); 
						contentsDlg.setVisible(true);
						if (! contentsDlg.isOk()) {
							dlg.releaseParent();
							return;
						}
					}
				}
			}
		}
		// If showing the preview throws, the dialog is released and an error message is shown.
		try {
			dlg.setVisible(true);
		} catch (Exception ex) {
			dlg.releaseParent();
			Object[] buttons = {Global.getResourceText(1006)};
			JOptionPane optionPane = new JOptionPane( 
				Global.getResourceText( 2923 ),
				JOptionPane.ERROR_MESSAGE,
				JOptionPane.DEFAULT_OPTION,
				null,
				buttons,
				buttons[0]
			);
			JDialog dialog = optionPane.createDialog(this, Global.getResourceText( 2922 ));
			dialog.setVisible(true);
		}
	}

	private void exitMenuItem_actionPerformed(ActionEvent e) {
		// Posts a WINDOW_CLOSING event instead of exiting, so Exit goes through
		// frame_windowClosing with its save prompt; it runs later on the event queue.
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		queue.postEvent( new WindowEvent(this, WindowEvent.WINDOW_CLOSING) );
	}

	private void colorsMenuItem_actionPerformed(ActionEvent e) {
		ColorsDialog dlg = new ColorsDialog(this);
		dlg.setVisible(true);
		// Open frames and panels are repainted with the new colors only when the dialog ends with
		// OK.
		if (dlg.isOk()) {
			if (Global.spectrumFrame != null) {
				Global.spectrumFrame.colorsChanged();
			}
			if (Global.signalFrame != null) {
				Global.signalFrame.colorsChanged();
			}
			spectrumPanel.colorsChanged();
			decrementPanel.colorsChanged();
		}
	}
	
	private void languageMenuItem_actionPerformed(ActionEvent e) {
		LanguageDialog dlg = new LanguageDialog(this);
		dlg.setVisible(true);
		// The language resource is reloaded and every text reapplied whatever the dialog's
		// outcome.
		Global.languageResource.load();
		languageChanged();
	}
	
	private void aboutMenuItem_actionPerformed(ActionEvent e) {
		AboutDialog dlg = new AboutDialog(this);
		dlg.setVisible(true);
	}
	
	private void memoryDumpButton_actionPerformed(ActionEvent e) {
		MemoryDumpDialog dialog = new MemoryDumpDialog(this);
		// Passes Global.memory to the dialog before showing it.
		dialog.setMemory(Global.memory);
		dialog.setVisible(true);
	}
	
	// */*/*/*/*/*/*/*/*/*/*/*/*/*/*/ file operations /*/*/*/*/*/*/*/*/*/*/*/*/*/*/*

	/** создает новый файл данных */
	private void newDataFile() {
		// A new data set counts as edited at once and has a generated name that is not
		// user-confirmed, so the first save asks for a name.
		Global.dataFileOpened = true;
		Global.dataFileEdited = true;
		Global.dataFileName = Global.generateNewDataFileName();
		Global.dataFileNameEnabled = false;
		// Added, matched and read counters start from zero for each new data set.
		Global.dataAdded = 0;
		Global.dataMatched = 0;
		Global.dataRead = 0;
		// All three data collections are emptied before the queries are rebuilt from them.
		Global.data.clear();
		Global.decrementData.clear();
		Global.registratorData.registratorList.clear();
		queryData();
		gotoFirstRecord();
		setFileNameLabel();
		// The tabbed pane becomes visible again; validate and repaint apply the layout change.
		filePanel.add(fileTabbedPane);
		filePanel.validate();
		filePanel.repaint();
		setMenuItemsState();
		// Registrator windows left from the previous data are disposed.
		closeOpenedFrames();
	}
	
	/** открывает существующий файл данных */
	private boolean openDataFile(String fileName) {
		// closeDataFile has already run, so a failed load leaves no file open; only the error
		// message is shown.
		if (! Global.loadData(fileName)) {
			Object[] buttons = {Global.getResourceText( 1002 )};
			JOptionPane optionPane = new JOptionPane( 
				Global.getResourceText( 1171 ) + fileName + ".", 
				JOptionPane.ERROR_MESSAGE,
				JOptionPane.DEFAULT_OPTION,
				null,
				buttons,
				buttons[0]
			);
			JDialog dialog = optionPane.createDialog(this, Global.getResourceText( 1170 ));
			dialog.setVisible(true);
			return false;
		}
		// The tabs are shown only after a successful load.
		filePanel.add(fileTabbedPane);
		filePanel.validate();
		filePanel.repaint();
		// Entries for the opened file leave the recent list while it is open; closeDataFile puts
		// the name back at the top. Walking backwards keeps removals from skipping items.
		for (int i = mru.getCount() - 1; i >= 0; --i) {
			JMenuItem menuItem = mru.getItem(i);
			if (menuItem.getText().equals(fileName)) {
				mru.remove(menuItem);
			}
		}
		// A freshly loaded file is opened, not edited, and its name counts as user-confirmed.
		Global.dataFileOpened = true;
		Global.dataFileEdited = false;
		Global.dataFileName = fileName;
		Global.dataFileNameEnabled = true;
		Global.dataAdded = 0;
		Global.dataMatched = 0;
		Global.dataRead = 0;
		queryData();
		gotoFirstRecord();
		setFileNameLabel();
		setMenuItemsState();
		return true;
	}
	
	/** закрывает текущий файл данных */
	private boolean closeDataFile() {
		// Returns true when no file was open or it was closed; false means the current file stays
		// open.
		if (Global.dataFileOpened) {
			// -1 stands for cancel; dismissing the prompt leaves it at -1 and falls to the default
			// branch.
			int choice = -1;
	 		if (Global.dataFileEdited) {
	 			Object[] buttons = {
					Global.getResourceText( 1004 ),
					Global.getResourceText( 1005 ),
					Global.getResourceText( 1001 ),
	 			};
				JOptionPane optionPane = new JOptionPane( 
					Global.getResourceText( 1173 ),
					JOptionPane.QUESTION_MESSAGE,
					JOptionPane.DEFAULT_OPTION,
					null,
					buttons,
					buttons[0]
				);
				JDialog dialog = optionPane.createDialog(this, Global.getResourceText( 1100 ));
				dialog.setVisible(true);
				Object selectedValue = optionPane.getValue();
				if (selectedValue != null) {
					if (buttons[0].equals(selectedValue)) {
						choice = 0;
					}
					if (buttons[1].equals(selectedValue)) {
						choice = 1;
					}
				} 
				switch (choice) {
					case 0: // yes
						// A file with a generated name gets a Save As dialog first; unlike the
						// Save As handler, no ".xml" is appended here.
						if (! Global.dataFileNameEnabled) {
							JFileChooser fileChooser = new JFileChooser();
							fileChooser.setDialogTitle( Global.getResourceText( 1163 ) );
							fileChooser.setApproveButtonText( Global.getResourceText( 1164 ) );
							fileChooser.setCurrentDirectory( new File( Global.currentPath ) );
							fileChooser.setAcceptAllFileFilterUsed(false);
							fileChooser.setSelectedFile( new File(Global.dataFileName) );
							AllFilesFilter allFilesFilter = new AllFilesFilter();
							allFilesFilter.setDescription( Global.getResourceText( 1166 ) );
							fileChooser.addChoosableFileFilter(allFilesFilter);
							DataFileFilter dataFilter = new DataFileFilter();
							dataFilter.setDescription( Global.getResourceText( 1165 ) );
							fileChooser.addChoosableFileFilter(dataFilter);
							setSaveFileChooserText(fileChooser);
							int result = fileChooser.showDialog(this, null);
							Global.currentPath = fileChooser.getCurrentDirectory().getAbsolutePath();
							Global.save();
							if (result != JFileChooser.APPROVE_OPTION) {
								return false;
							}
							File file = fileChooser.getSelectedFile();
							if (file.exists()) {
								Object[] buttons1 = {
									Global.getResourceText( 1004 ),
									Global.getResourceText( 1005 )
								};
								JOptionPane optionPane1 = new JOptionPane( 
									Global.getResourceText( 1167 ),
									JOptionPane.QUESTION_MESSAGE,
									JOptionPane.DEFAULT_OPTION,
									null,
									buttons1,
									buttons1[0]
								);
								JDialog dialog1 = optionPane1.createDialog(this, Global.getResourceText( 1100 ));
								dialog1.setVisible(true);
								Object selectedValue1 = optionPane1.getValue();
								if (selectedValue1 == null) {
									return false;
								}
								if (! buttons1[0].equals(selectedValue1)) {
									return false;
								}
							}
							Global.dataFileName = file.getAbsolutePath();
							Global.dataFileNameEnabled = true;
							setFileNameLabel();
						}
						// A failed save aborts the close; saveDataFile has already shown the
						// error.
						if (! saveDataFile()) {
							return false;
						}
						// Temporary registrator files are removed after a successful save;
						// failures only print a trace.
						try {
							Global.deleteRegistratorTemproryFiles(Global.registratorData.registratorList);
						} 
						catch (Exception ex) { // not crithical errors, no handling, only trace
							ex.printStackTrace();
						}
						break;
					// Discarding removes temporary files and resets read data without saving.
					case 1: // no
						try {
							Global.deleteRegistratorTemproryFiles(Global.registratorData.registratorList);
						} 
						catch (Exception ex)
						{  // not crithical errors, no handling, only trace
							ex.printStackTrace();
						}
						Global.resetAllDataReaded();
						break;
					default: // cancel
						return false;
				}
			} else {
				// An unedited file needs no prompt; only the read data is reset.
				Global.resetAllDataReaded();
			}
			// Dependent frames are hidden, not disposed, so they can be shown again later.
			if (Global.spectrumFrame != null) {
				Global.spectrumFrame.setVisible(false);
			}
			if (Global.signalFrame != null) {
				Global.signalFrame.setVisible(false);
			}
			if (Global.slaveFrame != null) {
				Global.slaveFrame.setVisible(false);
			}
			descriptionPanel.clear();
			spectrumPanel.clear();
			// Moves the closing file's name to the top of the recent list, with duplicates removed
			// first.
			for (int i = mru.getCount() - 1; i >= 0; --i) {
				JMenuItem menuItem = mru.getItem(i);
				if (menuItem.getText().equals(Global.dataFileName)) {
					mru.remove(menuItem);
				}
			}
			mru.addToTop(Global.dataFileName);
			// Flags and name are cleared before setFileNameLabel and setMenuItemsState read them.
			Global.dataFileEdited = false;
			Global.dataFileOpened = false;
			Global.dataFileName = "";
			Global.dataFileNameEnabled = false;
			setFileNameLabel();
			// Removing the pane hides all tabs until the next new or open.
			filePanel.remove(fileTabbedPane);
			filePanel.repaint();
			setMenuItemsState();
			closeOpenedFrames();
		}
		return true;
	}
	
	/** формирует запрос как выборку данных по критерию */
	public void queryData() {
		// Rebuilds all three query lists from the current filter settings; the registrator list
		// uses the same callback as the decrement data.
		Global.query = Global.data.makeQuery( 
			new Data.Filterable() {
				public boolean accept(Object o) {
					return queryData_accept(o);
				}
			}
		);
		Global.decrementQuery = Global.decrementData.makeQuery( 
			new Data.Filterable() {
				public boolean accept(Object o) {
					return queryDecrementData_accept(o);
				}
			}
		);
		Global.registratorQuery = Global.registratorData.makeRegQuery( 
			new Data.Filterable() {
				public boolean accept(Object o) {
					return queryDecrementData_accept(o);
				}
			}
		);
	}

	public boolean queryDecrementData_accept(Object o) 
	{
		// initial
		boolean accept = true;
		// Items must be Data.Item; a filter that fails leaves accept false and skips the object
		// check.
		Data.Item item = (Data.Item)o;

		// date and time range condition 
		if (Global.calendarFilterEnabled)
		{
			GregorianCalendar calendar = item.date;
			if (Global.dateFrom != null) {
				// Date bounds are inclusive at dateFrom and exclusive at dateTo.
				if (calendar.getTime().compareTo( Global.dateFrom.getTime() ) < 0) {
					accept = false;
				}
			}
			if (Global.dateTo != null) {
				if (calendar.getTime().compareTo( Global.dateTo.getTime() ) >= 0) {
					accept = false;
				}
			}
			
			// Time of day in seconds: 14:05:30 gives 14*3600 + 5*60 + 30 = 50730.
			int time1 = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);

			if (Global.timeFrom != null) {
				int time2 = (Global.timeFrom.get(Calendar.HOUR_OF_DAY) * 3600 + 
						Global.timeFrom.get(Calendar.MINUTE) * 60 + 
						Global.timeFrom.get(Calendar.SECOND));
				// The time window here ignores the date: with timeFrom 08:00 (28800) and timeTo
				// 17:00 (61200), an item at 14:05:30 is kept on any day and one at 17:00:00 is
				// rejected.
				if (time2 > time1) {
					accept = false;
				}
			}
			if (Global.timeTo != null) {
				int time2 = (Global.timeTo.get(Calendar.HOUR_OF_DAY) * 3600 + 
						Global.timeTo.get(Calendar.MINUTE) * 60 + 
						Global.timeTo.get(Calendar.SECOND));
				if (time2 <= time1) {
					accept = false;
				}
			}
		}

		// object condition 
		if (Global.objFilterEnabled && accept)
		{
			// With the object filter on, an item passes only if its object is found and checked.
			accept = false;
			int id = -1;
			// Russian uses objRus and English objEng; any other language keeps id -1.
			String language = Global.languageResource.getLanguage();
			if (language.equalsIgnoreCase("russian")) {
				id = item.objRus;
			}
			if (language.equalsIgnoreCase("english")) {
				id = item.objEng;
			}
			Data.ObjList objs = Global.data.objList;
			int index = objs.find(id); 
			if (index >= 0) {
				if (objs.getItem(index).checked) {
					accept = true;
				}
			}
		}

		// return result
		return accept;
	}
	
	public boolean queryData_accept(Object o) {
		// initial
		boolean accept = true;
		// Same structure as queryDecrementData_accept, but the time bounds are tied to dates.
		Data.Item item = (Data.Item) o;
		
		// date and time range condition 
		if (Global.calendarFilterEnabled) {
			GregorianCalendar calendar = item.date;
			if (Global.dateFrom != null) {
				Date date1 = calendar.getTime();
				Date date2 = Global.dateFrom.getTime();
				if (date1.compareTo(date2) < 0) {
					accept = false;
				}
			}
			if (Global.dateTo != null) {
				Date date1 = calendar.getTime();
				Date date2 = Global.dateTo.getTime();
				if (date1.compareTo(date2) >= 0) {
					accept = false;
				}
			}
			
			int time1 = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
			// A missing date bound is replaced by the item's own date, so the time bound then
			// applies to the item's day.
			GregorianCalendar dateFrom = (Global.dateFrom != null ? Global.dateFrom : calendar);
			GregorianCalendar dateTo = (Global.dateTo != null ? Global.dateTo : calendar);

			// The lower bound is dateFrom's day at timeFrom: with day D and 08:00, an item on D+1
			// at 07:00 passes because it is later than D 08:00.
			if (Global.timeFrom != null) {
				GregorianCalendar dtFrom = new GregorianCalendar(
						dateFrom.get(Calendar.YEAR),
						dateFrom.get(Calendar.MONTH),
						dateFrom.get(Calendar.DAY_OF_MONTH),
						Global.timeFrom.get(Calendar.HOUR_OF_DAY), 
						Global.timeFrom.get(Calendar.MINUTE), 
						Global.timeFrom.get(Calendar.SECOND)
					);
				Date date1 = calendar.getTime();
				Date date2 = dtFrom.getTime();
				if (date1.compareTo(date2) < 0) {
					accept = false;
				}
			}
			// The upper bound is dateTo's day at timeTo and is exclusive, like the date bound.
			if (Global.timeTo != null) {
				GregorianCalendar dtTo = new GregorianCalendar(
						dateTo.get(Calendar.YEAR),
						dateTo.get(Calendar.MONTH),
						dateTo.get(Calendar.DAY_OF_MONTH),
						Global.timeTo.get(Calendar.HOUR_OF_DAY), 
						Global.timeTo.get(Calendar.MINUTE), 
						Global.timeTo.get(Calendar.SECOND)
					);
				Date date1 = calendar.getTime();
				Date date2 = dtTo.getTime();
				if (date1.compareTo(date2) >= 0) {
					accept = false;
				}
			}
		}

		// object condition 
		if (Global.objFilterEnabled && accept)
		{
			accept = false;
			int id = -1;
			String language = Global.languageResource.getLanguage();
			if (language.equalsIgnoreCase("russian")) {
				id = item.objRus;
			}
			if (language.equalsIgnoreCase("english")) {
				id = item.objEng;
			}
			Data.ObjList objs = Global.data.objList;
			int index = objs.find(id);
			if (index >= 0) {
				if (objs.getItem(index).checked) {
					accept = true;
				}
			}
		}

		// return result
		return accept;
	}

	private boolean saveDataFile() {
		// Panel edits are committed first so the file gets the latest values.
		commitData();
		// Success clears the edited flag and disables Save through setMenuItemsState.
		if (Global.saveData(Global.dataFileName, this)) {
			Global.dataFileEdited = false;
			setMenuItemsState();
			return true;
		}
		// On failure the edited flag stays true and the error names the file.
		Object[] buttons = {Global.getResourceText( 1002 )};
		JOptionPane optionPane = new JOptionPane( 
			Global.getResourceText( 1158 ) + Global.dataFileName + ".", 
			JOptionPane.ERROR_MESSAGE,
			JOptionPane.DEFAULT_OPTION,
			null,
			buttons,
			buttons[0]
		);
		JDialog dialog = optionPane.createDialog(this, Global.getResourceText( 1159 ));
		dialog.setVisible(true);
		return false;
	}
	
	// */*/*/*/*/*/*/*/*/*/*/*/*/*/*/ navigation /*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/

	private void commitData() {
		// Each panel writes its pending edits back into the shared data.
		descriptionPanel.commitData();
		spectrumPanel.commitData();
		decrementPanel.commitData();
		registratorPanel.commitData();
	}
	
	public void gotoFirstRecord() {
		// Each panel rebuilds from the new queries before it moves to its first record.
		descriptionPanel.dataChanged();
		spectrumPanel.dataChanged();
		decrementPanel.dataChanged();
		descriptionPanel.gotoFirstRecord();
		spectrumPanel.gotoFirstRecord();
		decrementPanel.gotoFirstRecord();
		registratorPanel.dataChanged();
		registratorPanel.gotoFirstRecord();
	}
	
	/**
	 * Only the description and spectrum panels move to their last record.
	 */
	private void gotoLastRecord() {
		descriptionPanel.dataChanged();
		spectrumPanel.dataChanged();
		descriptionPanel.gotoLastRecord();
		spectrumPanel.gotoLastRecord();
	}
	
	private void closeOpenedFrames() {
		// Frames are disposed and their Global fields set to null, so the null checks elsewhere
		// skip them.
		if (Global.registratorSignalFrame != null) {
			Global.registratorSignalFrame.dispose();
			Global.registratorSignalFrame = null;
		}
		if (Global.registratorSpectrumFrame != null) {
			Global.registratorSpectrumFrame.dispose();
			Global.registratorSpectrumFrame = null;
		}
		registratorPanel.disposeSpectrumCalculateFrame();
	}

	public static void main(String[] args) {
		// The UI is built on the event dispatch thread; Global.load runs first because the
		// constructor reads saved size, recent files and language texts.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Global.load();
				// Stored in Global before it is shown.
				Global.mainFrame = new MainFrame();
				Global.mainFrame.setVisible(true);
			}
		});
	}

}
