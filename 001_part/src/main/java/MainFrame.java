/*
 * A Swing main window for creating, opening, editing, saving and closing a data file held in
 * Global.data, and for starting dialogs that read it from or write it to a device. The open file's
 * state lives in Global static fields (dataFileOpened, dataFileEdited, dataFileName,
 * dataFileNameEnabled), which every file action updates; setMenuItemsState then copies those flags
 * onto the menu items and toolbar buttons. Each action that replaces the current file (new, open,
 * reopen, window closing) first calls closeDataFile, which may ask to save and returns false to
 * abort. Menu items and toolbar buttons share one listener that dispatches by event source. On
 * close, window size and the recent-file list are written into Global and saved before exit.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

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
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

//------------------------------------------------------------------------------
class MainFrame extends JFrame {

	private JMenuBar menuBar = new JMenuBar();

	// file menu:
	private JMenu fileMenu = new JMenu();
	private JMenuItem newMenuItem = new JMenuItem();
	private JMenuItem openMenuItem = new JMenuItem();
	/**
	 * Handed to mru in createMru, which fills it with recent file paths.
	 */
	private JMenu reopenMenu = new JMenu();
	private JMenuItem closeMenuItem = new JMenuItem();
	private JMenuItem saveMenuItem = new JMenuItem();
	private JMenuItem saveAsMenuItem = new JMenuItem();
	private JMenuItem writeToDeviceMenuItem = new JMenuItem();
	private JMenuItem readFromDeviceMenuItem = new JMenuItem();
	private JMenuItem exitMenuItem = new JMenuItem();

	// options menu:
	private JMenu optionsMenu = new JMenu();
	private JMenuItem languageMenuItem = new JMenuItem();

	// help menu:
	private JMenu helpMenu = new JMenu();
	private JMenuItem aboutMenuItem = new JMenuItem();

	private JPanel mainPanel = new JPanel();
	private JToolBar toolBar = new JToolBar();
	private JButton newButton = new JButton();
	private JButton openButton = new JButton();
	private JButton closeButton = new JButton();
	private JButton saveButton = new JButton();
	private JButton writeToDeviceButton = new JButton();
	private JButton readFromDeviceButton = new JButton();
	/**
	 * Holds fileNamePanel at the top and dataPanel in the center, but dataPanel only while a file
	 * is open.
	 */
	private JPanel workPanel = new JPanel();
	private JPanel fileNamePanel = new JPanel();
	/**
	 * Label 0 shows a fixed caption from the language resource; label 1 shows the current
	 * Global.dataFileName.
	 */
	private JLabel fileNameLabel0 = new JLabel();
	private JLabel fileNameLabel1 = new JLabel();
	/**
	 * Added to workPanel by newDataFile and openDataFile and removed by closeDataFile, so the same
	 * instance is reused for every file.
	 */
	private DataPanel dataPanel = new DataPanel();
	/**
	 * Recent-file list whose menu items carry full paths as their text; mru_actionPerformed opens
	 * whatever text the clicked item has.
	 */
	private Mru mru = new Mru();

	//--------------------------------------------------------------------------
	public MainFrame() {
		// disable default close operation:
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// content pane:
		setContentPane(mainPanel);

		// menuBar:
		setJMenuBar(menuBar);
		// Menus get icons and listeners here, but their texts are set later by languageChanged
		// when the window opens.
		createMenuBar();

		// work panel:
		createMainPanel();

		// event handlers:
		addWindowListener(new WindowAdapter() {
			// Language texts and the startup dialog are deferred until the window is actually
			// shown.
			public void windowOpened(WindowEvent e) {
				frame_windowOpened(e);
			}

			// With DO_NOTHING_ON_CLOSE set above, the window only closes if frame_windowClosing
			// gets past closeDataFile and reaches System.exit.
			public void windowClosing(WindowEvent e) {
				frame_windowClosing(e);
			}
		});

		// appearance:
		setIconImage(
				new ImageIcon(getClass().getResource("/resources/vibranobjects.jpg"))
						.getImage());
		// Size comes from settings that frame_windowClosing stores back, so the window reopens at
		// its last size.
		setSize(Global.mainFrameWidth, Global.mainFrameHeight);
		validate();
		// Centers the frame: for a 1920x1080 screen and an 800x600 frame the location is (560,
		// 240).
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((int) (size.getWidth() - this.getWidth()) / 2,
				(int) (size.getHeight() - this.getHeight()) / 2);
		// Menu items and buttons start out matching the Global flags before any file action runs.
		setMenuItemsState();
	}

	// frame event handlers
	//--------------------------------------------------------------------------
	private void frame_windowOpened(WindowEvent e) {
		// set language:
		languageChanged();

		// startup:
		if (Global.startupDialogEnabled) {
			// Choice 0 opens via the file chooser, 1 reopens the newest recent file, 2 creates a
			// new file; any other value falls to default and leaves the window without a file.
			StartupDialog dialog = new StartupDialog(this);
			// Case 1 reads mru item 0, so the open-last option is disabled when the recent list is
			// empty.
			if (mru.getCount() == 0)
				dialog.disableOpenLastRadioButton();
			dialog.setVisible(true);
			switch (dialog.getChoice()) {
			case 0: // open
				openMenuItem_actionPerformed(null);
				break;
			case 1: // open last
				// A synthetic event whose source is the first recent item lets mru_actionPerformed
				// read its path exactly as for a menu click.
				ActionEvent actionEvent = new ActionEvent(mru.getItem(0),
						ActionEvent.ACTION_PERFORMED, "");
				mru_actionPerformed(actionEvent);
				break;
			case 2: // new
				newMenuItem_actionPerformed(null);
				break;
			default:
				break;
			}
		}
	}
	//--------------------------------------------------------------------------
	private void frame_windowClosing(WindowEvent e) {
		// close data file:
		if (!closeDataFile()) {
			// If the user cancels the save prompt or saving fails, the window stays open and no
			// settings are written.
			return;
		}

		// mainFrame sizes:
		Global.mainFrameWidth = this.getWidth();
		Global.mainFrameHeight = this.getHeight();

		// mru:
		int n = Global.MRU_COUNT;
		// n = min(MRU_COUNT, mru.getCount()); with MRU_COUNT 5 and 2 recent items, slots 0-1 get
		// paths and slots 2-4 are blanked below.
		if (mru.getCount() < n)
			n = mru.getCount();
		int i;

		for (i = 0; i < n; i++) {
			Global.mru[i] = mru.getItem(i).getText();
		}
		// Blank slots are skipped by createMru on the next start, so stale paths from a longer
		// earlier list do not come back.
		for (; i < Global.MRU_COUNT; i++) {
			Global.mru[i] = "";
		}
		// Persists window size, recent files and the other Global settings before the process
		// ends.
		Global.save();

		// exit:
		System.exit(0);
	}

	// menu bar:
	// --------------------------------------------------------------------------
	private void createMenuBar() {
		BzBorder bzBorder = new BzBorder();
		bzBorder.setOuterBevelType(2);
		bzBorder.setInnerBevelType(1);
		// Left, right and top edges are disabled, leaving only the bottom edge of this border
		// drawn under the menu bar.
		bzBorder.setLeftEnabled(false);
		bzBorder.setRightEnabled(false);
		bzBorder.setTopEnabled(false);
		menuBar.setBorder(bzBorder);
		menuBar.add(fileMenu);
		menuBar.add(optionsMenu);
		menuBar.add(helpMenu);
		createFileMenu();
		createReopenMenu();
		createOptionsMenu();
		createHelpMenu();
	}

	// menu bar file menu:
	// --------------------------------------------------------------------------
	private void createFileMenu() {
		fileMenu.add(newMenuItem);
		fileMenu.add(openMenuItem);
		fileMenu.add(reopenMenu);
		fileMenu.add(closeMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(saveMenuItem);
		fileMenu.add(saveAsMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(writeToDeviceMenuItem);
		fileMenu.add(readFromDeviceMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(exitMenuItem);
		// Each item gets an icon and the shared dispatching listener; items without their own
		// picture use empty.gif.
		createMenuItem(newMenuItem, "new.gif");
		createMenuItem(openMenuItem, "open.gif");
		createMenuItem(closeMenuItem, "close.gif");
		createMenuItem(saveMenuItem, "save.gif");
		createMenuItem(saveAsMenuItem, "empty.gif");
		createMenuItem(writeToDeviceMenuItem, "writetodevice.gif");
		createMenuItem(readFromDeviceMenuItem, "readfromdevice.gif");
		createMenuItem(exitMenuItem, "empty.gif");

		// Runs after reopenMenu has been added to the file menu, so mru fills a menu that is
		// already in place.
		createMru();
	}
	//--------------------------------------------------------------------------
	private void createMru() {
		// The cap matches the number of Global.mru slots that frame_windowClosing writes back.
		mru.setMaxCount(Global.MRU_COUNT);
		mru.setMenu(reopenMenu);
		// fill the mru from the saved settings:
		for (int i = 0; i < Global.MRU_COUNT; i++) {
			// Entries are trimmed and blank ones skipped, so the empty strings stored for unused
			// slots create no menu items.
			String s = Global.mru[i].trim();
			if (s.length() > 0) {
				mru.add(s);
			}
		}
		// Recent items are created inside mru, not as fields, so they cannot be matched by
		// identity in menuItem_actionPerformed and get their own listener.
		mru.setActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mru_actionPerformed(e);
			}
		});
	}
	//--------------------------------------------------------------------------
	private void mru_actionPerformed(ActionEvent e) {
		// close data file:
		if (!closeDataFile()) {
			// The current file is closed before the recent path is opened; a cancelled save prompt
			// keeps it open and nothing is loaded.
			return;
		}

		Object source = e.getSource();
		// The source must be a JMenuItem; both a real click and the synthetic event built in
		// frame_windowOpened satisfy this.
		JMenuItem menuItem = (JMenuItem) source;
		String fileName = menuItem.getText();
		// If loading fails, openDataFile shows an error and the window is left with no file open,
		// because the old one was already closed.
		openDataFile(fileName);
	}
	//--------------------------------------------------------------------------
	private void createReopenMenu() {
		reopenMenu.setIcon(
				new ImageIcon(getClass().getResource("/resources/empty.gif")));
	}

	// menu bar options menu:
	// --------------------------------------------------------------------------
	private void createOptionsMenu() {
		optionsMenu.add(languageMenuItem);
		// An empty image name skips the icon but still attaches the dispatching listener.
		createMenuItem(languageMenuItem, "");
	}

	// menu bar help menu:
	// --------------------------------------------------------------------------
	private void createHelpMenu() {
		helpMenu.add(aboutMenuItem);
		createMenuItem(aboutMenuItem, "");
	}

	// menu items:
	// --------------------------------------------------------------------------
	private void createMenuItem(JMenuItem menuItem, String imageFileName) {
		// Any non-empty name is looked up under /resources/ on the class path.
		if (imageFileName.length() > 0) {
			ImageIcon icon = new ImageIcon(
					getClass().getResource("/resources/" + imageFileName));
			menuItem.setIcon(icon);
		}
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuItem_actionPerformed(e);
			}
		});
	}
	//--------------------------------------------------------------------------
	private void menuItem_actionPerformed(ActionEvent e) {
		// Dispatch is by object identity; each toolbar button maps to the same handler as its
		// matching menu item, and since all fields are distinct objects at most one branch runs.
		Object source = e.getSource();
		if (source == languageMenuItem)
			languageMenuItem_actionPerformed(e);
		if (source == exitMenuItem)
			exitMenuItem_actionPerformed(e);
		if (source == aboutMenuItem)
			aboutMenuItem_actionPerformed(e);
		if (source == newMenuItem)
			newMenuItem_actionPerformed(e);
		if (source == openMenuItem)
			openMenuItem_actionPerformed(e);
		if (source == closeMenuItem)
			closeMenuItem_actionPerformed(e);
		if (source == saveMenuItem)
			saveMenuItem_actionPerformed(e);
		if (source == saveAsMenuItem)
			saveAsMenuItem_actionPerformed(e);
		if (source == readFromDeviceMenuItem)
			readFromDeviceMenuItem_actionPerformed(e);
		if (source == writeToDeviceMenuItem)
			writeToDeviceMenuItem_actionPerformed(e);
		if (source == newButton)
			newMenuItem_actionPerformed(e);
		if (source == openButton)
			openMenuItem_actionPerformed(e);
		if (source == closeButton)
			closeMenuItem_actionPerformed(e);
		if (source == saveButton)
			saveMenuItem_actionPerformed(e);
		if (source == readFromDeviceButton)
			readFromDeviceMenuItem_actionPerformed(e);
		if (source == writeToDeviceButton)
			writeToDeviceMenuItem_actionPerformed(e);
	}

	// language menu item:
	// --------------------------------------------------------------------------
	private void languageMenuItem_actionPerformed(ActionEvent e) {
		LanguageDialog languageDialog = new LanguageDialog(this);
		languageDialog.setVisible(true);
		// The language resource is reloaded after the dialog returns, and languageChanged then
		// reapplies every text and mnemonic.
		Global.languageResource.load();
		languageChanged();
	}

	// exit menu item:
	// --------------------------------------------------------------------------
	private void exitMenuItem_actionPerformed(ActionEvent e) {
		// Exit posts WINDOW_CLOSING instead of quitting, so it takes the same path as the window's
		// close button, including the save prompt and settings save.
		WindowEvent event = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		eventQueue.postEvent(event);
	}

	// help about menu item
	// --------------------------------------------------------------------------
	private void aboutMenuItem_actionPerformed(ActionEvent e) {
		AboutDialog aboutDialog = new AboutDialog(this);
		aboutDialog.setVisible(true);
	}

	// new menu item:
	// --------------------------------------------------------------------------
	private void newMenuItem_actionPerformed(ActionEvent e) {
		// close data file:
		if (!closeDataFile()) {
			// New runs only after the current file has been closed or there was none.
			return;
		}

		// new data file:
		newDataFile();
	}

	// open menu item:
	// --------------------------------------------------------------------------
	private void openMenuItem_actionPerformed(ActionEvent e) {
		JFileChooser jFileChooser = new JFileChooser();
		// Dialog title, approve button and filter descriptions all come from the language resource
		// by number.
		jFileChooser.setDialogTitle(Global.getResourceText(1142));
		jFileChooser.setApproveButtonText(Global.getResourceText(1144));
		jFileChooser.setCurrentDirectory(new File(Global.currentPath));
		// Only the two custom filters are offered; the built-in accept-all filter is left out.
		jFileChooser.setAcceptAllFileFilterUsed(false);
		AllFilesFilter allFilesFilter = new AllFilesFilter();
		allFilesFilter.setDescription(Global.getResourceText(1140));
		jFileChooser.addChoosableFileFilter(allFilesFilter);
		DataFileFilter dataFileFilter = new DataFileFilter();
		dataFileFilter.setDescription(Global.getResourceText(1139));
		jFileChooser.addChoosableFileFilter(dataFileFilter);
		// Replaces the chooser's own English labels and Cancel text with resource texts.
		setOpenFileChooserText(jFileChooser);

		// A null text keeps the approve button text set above.
		int state = jFileChooser.showDialog(this, null);
		// The chosen directory is stored and saved even on cancel, so the next chooser starts
		// there.
		Global.currentPath = jFileChooser.getCurrentDirectory().getAbsolutePath();
		Global.save();
		// Closing is deferred until a file has been chosen, so a cancelled chooser leaves the
		// current file untouched.
		if (state != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// close data file:
		if (!closeDataFile()) {
			return;
		}

		// open data file:
		File file = jFileChooser.getSelectedFile();
		String fileName = file.getAbsolutePath();
		// A path that is not an existing file gets .xml appended unless it already ends in it,
		// ignoring case: "data" becomes "data.xml", "a.XML" stays as is, and an existing
		// "notes.txt" is opened unchanged.
		if (!file.isFile())
			if (!fileName.toLowerCase().endsWith(".xml"))
				fileName = file.getAbsolutePath() + ".xml";
		openDataFile(fileName);
	}
	//--------------------------------------------------------------------------
	private void setOpenFileChooserText(Component component) {
		// Walks the component tree recursively; labels starting with "File " or "Files" or ending
		// with "In:" get resource texts, and all three checks run, so a later match overwrites an
		// earlier one.
		if (component instanceof JLabel) {
			// label:
			JLabel label = (JLabel) component;
			String text = label.getText();
			if (text != null) {
				if (text.startsWith("File ") == true) {
					label.setText(Global.getResourceText(1145));
				}
				if (text.startsWith("Files") == true) {
					label.setText(Global.getResourceText(1146));
				}
				if (text.endsWith("In:") == true) {
					label.setText(Global.getResourceText(1147));
				}
			}
		} else if (component instanceof JButton) {
			// button:
			JButton button = (JButton) component;
			String text = button.getText();
			if (text != null) {
				if (text.equalsIgnoreCase("Cancel") == true) {
					button.setText(Global.getResourceText(1001));
				}
			}
			// Every button in the chooser loses its tooltip, not just Cancel.
			button.setToolTipText(null);
		} else if (component instanceof Container) {
			// container:
			Container container = (Container) component;
			// JLabel and JButton are Containers too, but they are caught by the earlier branches,
			// so their children are never visited.
			for (int i = container.getComponentCount() - 1; i >= 0; i--) {
				setOpenFileChooserText(container.getComponent(i));
			}
		}
	}

	// close menu item:
	// --------------------------------------------------------------------------
	private void closeMenuItem_actionPerformed(ActionEvent e) {
		// The result is ignored; a cancelled prompt just leaves the file open.
		closeDataFile();
	}

	// save menu item:
	// --------------------------------------------------------------------------
	private void saveMenuItem_actionPerformed(ActionEvent e) {
		// A file created by New has only a generated name with this flag false, so Save goes
		// through Save As to get a real path.
		if (Global.dataFileNameEnabled) {
			// save data file:
			saveDataFile();
		} else {
			// file not specified - save as ...
			this.saveAsMenuItem_actionPerformed(null);
		}
	}

	// save as menu item:
	// --------------------------------------------------------------------------
	private void saveAsMenuItem_actionPerformed(ActionEvent e) {
		JFileChooser jFileChooser = new JFileChooser();
		jFileChooser.setDialogTitle(Global.getResourceText(1143));
		jFileChooser.setApproveButtonText(Global.getResourceText(1148));
		jFileChooser.setCurrentDirectory(new File(Global.currentPath));
		jFileChooser.setAcceptAllFileFilterUsed(false);
		// Preselects the current name, which is the generated name for a new file.
		jFileChooser.setSelectedFile(new File(Global.dataFileName));
		AllFilesFilter allFilesFilter = new AllFilesFilter();
		allFilesFilter.setDescription(Global.getResourceText(1140));
		jFileChooser.addChoosableFileFilter(allFilesFilter);
		DataFileFilter dataFileFilter = new DataFileFilter();
		dataFileFilter.setDescription(Global.getResourceText(1139));
		jFileChooser.addChoosableFileFilter(dataFileFilter);
		setSaveFileChooserText(jFileChooser);

		int state = jFileChooser.showDialog(this, null);
		Global.currentPath = jFileChooser.getCurrentDirectory().getAbsolutePath();
		Global.save();

		if (state != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// check selected file:
		File selectedFile = jFileChooser.getSelectedFile();
		FileFilter ff = jFileChooser.getFileFilter();
		
		// .xml is added only when the data filter is selected and the name has no dot: "report"
		// becomes "report.xml", while "report.v2" is kept as is.
		if (ff instanceof DataFileFilter && !selectedFile.getName().contains(".")) {
			selectedFile = new File(selectedFile.getAbsolutePath() + ".xml");
		}
		// An existing target needs explicit confirmation; closing the question without choosing
		// gives null and aborts.
		if (selectedFile.exists()) {
			// selected file already exists:
			Object[] options = {Global.getResourceText(1004),
					Global.getResourceText(1005)};
			JOptionPane optionPane = new JOptionPane(Global.getResourceText(1149),
					JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
					options, options[0]);
			JDialog dialog = optionPane.createDialog(this,
					Global.getResourceText(1150));
			dialog.setVisible(true);
			Object value = optionPane.getValue();
			if (value == null)
				return;
			if (options[0].equals(value) != true)
				return; // answered "no"
		}

		// data file name:
		Global.dataFileName = selectedFile.getAbsolutePath();
		// From now on Save writes straight to this path; the name stays set even if the save below
		// fails.
		Global.dataFileNameEnabled = true;
		setFileNameLabel();
		// save data file:
		saveDataFile();
	}
	//--------------------------------------------------------------------------
	private void setSaveFileChooserText(Component component) {
		// Same replacement rules as setOpenFileChooserText, applied to the save chooser.
		if (component instanceof JLabel) {
			// label:
			JLabel label = (JLabel) component;
			String text = label.getText();
			if (text != null) {
				if (text.startsWith("File ") == true) {
					label.setText(Global.getResourceText(1145));
				}
				if (text.startsWith("Files") == true) {
					label.setText(Global.getResourceText(1146));
				}
				if (text.endsWith("In:") == true) {
					label.setText(Global.getResourceText(1147));
				}
			}
		} else if (component instanceof JButton) {
			// button:
			JButton jButton = (JButton) component;
			String text = jButton.getText();
			if (text != null) {
				if (text.equalsIgnoreCase("Cancel") == true) {
					jButton.setText(Global.getResourceText(1001));
				}
			}
			jButton.setToolTipText(null);
		} else if (component instanceof Container) {
			// container:
			Container container = (Container) component;
			for (int i = container.getComponentCount() - 1; i >= 0; i--) {
				setSaveFileChooserText(container.getComponent(i));
			}
		}
	}

	// read from device menu item:
	// --------------------------------------------------------------------------
	private void readFromDeviceMenuItem_actionPerformed(ActionEvent e) {
		// commit data:
		commitData();
		// read from device:
		ReadDialog readDialog = new ReadDialog(this);
		// Pending panel edits were committed first; data arriving from the device marks the file
		// edited through dataChanged.
		readDialog.setOnChange(new Changeable() {
			public void changed() {
				dataChanged();
			}
		});
		// The connection is tested right after construction; on failure an error dialog is shown
		// and the read dialog never appears.
		if (readDialog.isConnectionOpened() == false) {
			Object[] options = {Global.getResourceText(1006)};
			JOptionPane optionPane = new JOptionPane(Global.getResourceText(1158),
					JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
					options, options[0]);
			JDialog dialog = optionPane.createDialog(this,
					Global.getResourceText(1157));
			dialog.setVisible(true);
			return;
		}
		readDialog.setVisible(true);
		// The panel is refreshed after the dialog returns so it shows whatever was read.
		dataPanel.updateData();
	}

	// write to device menu item:
	// --------------------------------------------------------------------------
	private void writeToDeviceMenuItem_actionPerformed(ActionEvent e) {
		// commit data:
		commitData();
		// write to device:
		WriteDialog writeDialog = new WriteDialog(this);
		// Same connection check as for reading; no change listener is registered for writing.
		if (writeDialog.isConnectionOpened() == false) {
			Object[] options = {Global.getResourceText(1006)};
			JOptionPane optionPane = new JOptionPane(Global.getResourceText(1158),
					JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
					options, options[0]);
			JDialog dialog = optionPane.createDialog(this,
					Global.getResourceText(1157));
			dialog.setVisible(true);
			return;
		}
		// commitData ran before the dialog was built, so edits still in the panel were pushed to
		// the data first.
		writeDialog.setVisible(true);
	}

	// main panel:
	// --------------------------------------------------------------------------
	private void createMainPanel() {
		// Toolbar sits at the top and workPanel fills the rest.
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(toolBar, BorderLayout.NORTH);
		mainPanel.add(workPanel, BorderLayout.CENTER);
		createToolBar();
		createWorkPanel();
	}

	// tool bar:
	// --------------------------------------------------------------------------
	private void createToolBar() {
		toolBar.setFloatable(false);
		toolBar.add(newButton);
		toolBar.add(openButton);
		toolBar.add(closeButton);
		toolBar.add(saveButton);
		toolBar.addSeparator();
		toolBar.add(writeToDeviceButton);
		toolBar.add(readFromDeviceButton);
		createToolBarButton(newButton, "new.gif");
		createToolBarButton(openButton, "open.gif");
		createToolBarButton(closeButton, "close.gif");
		createToolBarButton(saveButton, "save.gif");
		createToolBarButton(writeToDeviceButton, "writetodevice.gif");
		createToolBarButton(readFromDeviceButton, "readfromdevice.gif");
	}
	//--------------------------------------------------------------------------
	private void createToolBarButton(JButton button, String fileName) {
		button.setIcon(
				new ImageIcon(getClass().getResource("/resources/" + fileName)));
		// Toolbar buttons go through the same dispatcher as the menu items.
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuItem_actionPerformed(e);
			}
		});
	}

	// work panel:
	// --------------------------------------------------------------------------
	private void createWorkPanel() {
		BzBorder bzBorder = new BzBorder();
		bzBorder.setOuterBevelType(2);
		bzBorder.setLeftEnabled(false);
		bzBorder.setRightEnabled(false);
		EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);
		workPanel.setBorder(BorderFactory.createCompoundBorder(bzBorder, emptyBorder));
		workPanel.setLayout(new BorderLayout());
		// dataPanel is not added here; it appears only once a file is opened or created.
		workPanel.add(fileNamePanel, BorderLayout.NORTH);
		createFileNamePanel();
		createDataPanel();
	}

	// file name panel:
	// --------------------------------------------------------------------------
	private void createFileNamePanel() {
		BzBorder bzBorder = new BzBorder();
		bzBorder.setOuterBevelType(1);
		bzBorder.setLeftEnabled(false);
		bzBorder.setRightEnabled(false);
		EmptyBorder emptyBorder = new EmptyBorder(2, 2, 2, 2);
		fileNamePanel
				.setBorder(new CompoundBorder(bzBorder, emptyBorder));
		fileNamePanel.setLayout(new BorderLayout());
		fileNamePanel.add(fileNameLabel0, BorderLayout.WEST);
		fileNamePanel.add(fileNameLabel1, BorderLayout.CENTER);
		createFileNameLabel(fileNameLabel0);
		createFileNameLabel(fileNameLabel1);
	}
	//--------------------------------------------------------------------------
	private void createFileNameLabel(JLabel label) {
		// A JLabel is non-opaque by default and would not paint its black background without this.
		label.setOpaque(true);
		label.setForeground(Color.WHITE);
		label.setBackground(Color.BLACK);
		label.setFont(new Font("SansSerif", Font.PLAIN, 11));
	}

	// data panel:
	// --------------------------------------------------------------------------
	private void createDataPanel() {
		// Any edit in the data panel marks the file edited and updates the menus.
		Changeable dataPanelOnChange = new Changeable() {
			public void changed() {
				dataChanged();
			}
		};
		dataPanel.setOnChange(dataPanelOnChange);
	}

	// languageChanged():
	// --------------------------------------------------------------------------
	private void languageChanged() {
		// main frame title:
		this.setTitle(Global.getResourceText(1131));

		// menu bar:
		setMenuText(fileMenu, 1100);
		// Menu texts and mnemonics come in resource pairs; see setMenuText.
		setMenuText(optionsMenu, 1102);
		setMenuText(helpMenu, 1104);

		setMenuText(reopenMenu, 1128);

		// menus in options menu:
		setMenuItemText(languageMenuItem, 1108);

		// menus in help menu:
		setMenuItemText(aboutMenuItem, 1110);

		// menus in file menu:
		setMenuItemText(exitMenuItem, 1112);
		setMenuItemText(newMenuItem, 1116);
		setMenuItemText(openMenuItem, 1118);
		setMenuItemText(closeMenuItem, 1120);
		setMenuItemText(saveMenuItem, 1122);
		setMenuItemText(writeToDeviceMenuItem, 1114);
		setMenuItemText(readFromDeviceMenuItem, 1124);
		setMenuItemText(saveAsMenuItem, 1126);

		// file name:
		fileNameLabel0.setText(Global.getResourceText(1130));

		// tool bar:
		newButton.setToolTipText(Global.getResourceText(1132));
		openButton.setToolTipText(Global.getResourceText(1133));
		closeButton.setToolTipText(Global.getResourceText(1134));
		saveButton.setToolTipText(Global.getResourceText(1135));
		readFromDeviceButton.setToolTipText(Global.getResourceText(1136));
		writeToDeviceButton.setToolTipText(Global.getResourceText(1137));

		// mru:
		mru.setEmptyMenuItemText(Global.getResourceText(1138));

		// dataPanel:
		dataPanel.languageChanged();
	}
	//--------------------------------------------------------------------------
	private void setMenuText(JMenu menu, int resource_id) {
		menu.setText(Global.getResourceText(resource_id));
		// The mnemonic is stored at the next resource number (text 1100, mnemonic 1101), which is
		// why the ids passed in step by 2; an empty mnemonic text leaves the mnemonic unset.
		String mn = Global.getResourceText(resource_id + 1);
		if (mn.length() > 0)
			menu.setMnemonic(mn.charAt(0));
	}
	//--------------------------------------------------------------------------
	private void setMenuItemText(JMenuItem menuItem, int resource_id) {
		// Same id and id+1 scheme as setMenuText.
		menuItem.setText(Global.getResourceText(resource_id));
		String mn = Global.getResourceText(resource_id + 1);
		if (mn.length() > 0)
			menuItem.setMnemonic(mn.charAt(0));
	}

	// dataChanged():
	// --------------------------------------------------------------------------
	public void dataChanged() {
		// Only the first edit after an open or save updates the menus; later edits find the flag
		// already set.
		if (Global.dataFileEdited == false) {
			Global.dataFileEdited = true;
			setMenuItemsState();
		}
	}

	// setMenuItemsState():
	// --------------------------------------------------------------------------
	public void setMenuItemsState() {
		// New, open, reopen, language, about and exit are not touched here and stay enabled.
		closeMenuItem.setEnabled(Global.dataFileOpened);
		// Save needs an open file with unsaved changes; Save As only needs an open file.
		saveMenuItem.setEnabled(Global.dataFileOpened && Global.dataFileEdited);
		saveAsMenuItem.setEnabled(Global.dataFileOpened);
		readFromDeviceMenuItem.setEnabled(Global.dataFileOpened);
		writeToDeviceMenuItem.setEnabled(Global.dataFileOpened);
		// Toolbar buttons copy the state of their menu items, so the two can never differ.
		closeButton.setEnabled(closeMenuItem.isEnabled());
		saveButton.setEnabled(saveMenuItem.isEnabled());
		readFromDeviceButton.setEnabled(readFromDeviceMenuItem.isEnabled());
		writeToDeviceButton.setEnabled(writeToDeviceMenuItem.isEnabled());
	}

	// newDataFile():
	// --------------------------------------------------------------------------
	private void newDataFile() {
		// A new file counts as edited, so Save is enabled and closing it prompts.
		Global.dataFileOpened = true;
		Global.dataFileEdited = true;
		// The generated name is only shown; the flag set to false sends Save through Save As.
		Global.dataFileName = Global.generateNewDataFileName();
		Global.dataFileNameEnabled = false;

		// Data is cleared and tagged with the configured data file language before the panel shows
		// it.
		Global.data.clear();
		Global.data.language.name = Global.dataFileLanguage;
		setFileNameLabel();
		dataPanel.updateData();
		// Adding the panel to a live container needs validate and repaint to lay it out and show
		// it.
		workPanel.add(dataPanel, BorderLayout.CENTER);
		workPanel.validate();
		workPanel.repaint();

		setMenuItemsState();
	}

	// openDataFile():
	// --------------------------------------------------------------------------
	private boolean openDataFile(String fileName) {
		// Loading comes first; if it fails no flags or panels change and the error names the path.
		if (Global.data.load(fileName) == false) {
			Object[] options = {Global.getResourceText(1002)};
			JOptionPane optionPane = new JOptionPane(Global.getResourceText(1153) + fileName + ".",
					JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
					options, options[0]);
			JDialog dialog = optionPane.createDialog(this, Global.getResourceText(1152));
			dialog.setVisible(true);
			return false;
		}

		workPanel.add(dataPanel, BorderLayout.CENTER);
		workPanel.validate();
		workPanel.repaint();
		// remove duplicates from the mru:
		for (int i = mru.getCount() - 1; i >= 0; i--) {
			// The opened path is removed from the recent list while it is open; closeDataFile puts
			// it back with addToTop.
			JMenuItem menuItem = mru.getItem(i);
			if (menuItem.getText().equals(fileName)) {
				mru.remove(menuItem);
			}
		}
		// update data panel to data and goto first record:
		gotoFirstRecord();

		// Flags are set only after a successful load, and a freshly loaded file starts unedited.
		Global.dataFileOpened = true;
		Global.dataFileEdited = false;
		Global.dataFileName = fileName;
		Global.dataFileNameEnabled = true;
		setFileNameLabel();
		setMenuItemsState();
		return true;
	}

	// closeDataFile():
	// --------------------------------------------------------------------------
	private boolean closeDataFile() {
		// check if data file opened :
		if (Global.dataFileOpened == false)
			return true;

		// check if data file edited:
		int answer = -1;
		// The save prompt appears only when there are unsaved changes; an unedited file closes
		// directly.
		if (Global.dataFileEdited == true) {
			// Options are save, don't save and cancel; cancel shares resource 1001 with the
			// chooser's Cancel button.
			Object[] options = {Global.getResourceText(1004),
					Global.getResourceText(1005), Global.getResourceText(1001)};
			JOptionPane optionPane = new JOptionPane(Global.getResourceText(1154),
					JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
					options, options[0]);
			JDialog dialog = optionPane.createDialog(this,
					Global.getResourceText(1150));
			dialog.setVisible(true);
			Object value = optionPane.getValue();
			// Closing the prompt without choosing, or choosing cancel, leaves answer at -1, which
			// reaches default and aborts.
			if (value != null) {
				if (options[0].equals(value) == true)
					answer = 0;
				if (options[1].equals(value) == true)
					answer = 1;
			}

			// Case 0 has no break: after a successful save it falls into case 1 and continues with
			// the close.
			switch (answer) {
			case 0: // save data file
				// no file name yet - ask for one first:
				if (!Global.dataFileNameEnabled) {
					// open "save as" file chooser dialog:
					JFileChooser jFileChooser = new JFileChooser();
					// A file with only a generated name needs a path first; this repeats the Save
					// As chooser, but a cancel here returns false so the close is aborted.
					jFileChooser.setDialogTitle(Global.getResourceText(1143));
					jFileChooser.setApproveButtonText(Global.getResourceText(1148));
					jFileChooser.setCurrentDirectory(new File(Global.currentPath));
					jFileChooser.setAcceptAllFileFilterUsed(false);
					jFileChooser.setSelectedFile(new File(Global.dataFileName));
					AllFilesFilter allFilesFilter = new AllFilesFilter();
					allFilesFilter.setDescription(Global.getResourceText(1140));
					jFileChooser.addChoosableFileFilter(allFilesFilter);
					DataFileFilter dataFileFilter = new DataFileFilter();
					dataFileFilter.setDescription(Global.getResourceText(1139));
					jFileChooser.addChoosableFileFilter(dataFileFilter);
					setSaveFileChooserText(jFileChooser);

					int state = jFileChooser.showDialog(this, null);
					Global.currentPath = jFileChooser.getCurrentDirectory().getAbsolutePath();
					Global.save();
					// Cancelling the chooser aborts the close and keeps the file open.
					if (state != JFileChooser.APPROVE_OPTION) {
						return false;
					}
					// check selected file:
					File selectedFile = jFileChooser.getSelectedFile();
					if (selectedFile.exists()) {
						// selected file already exists:
						Object[] options1 = {Global.getResourceText(1004),
								Global.getResourceText(1005)};
						JOptionPane optionPane1 = new JOptionPane(
								Global.getResourceText(1149), JOptionPane.QUESTION_MESSAGE,
								JOptionPane.DEFAULT_OPTION, null, options1, options1[0]);
						JDialog dialog1 = optionPane1.createDialog(this,
								Global.getResourceText(1150));
						dialog1.setVisible(true);
						Object value1 = optionPane1.getValue();
						// Declining the overwrite or closing the question aborts the close.
						if (value1 == null)
							return false;
						if (options1[0].equals(value1) != true)
							return false; // answered "no"
					}
					// data file name:
					Global.dataFileName = selectedFile.getAbsolutePath();
					Global.dataFileNameEnabled = true;
					setFileNameLabel();
				}
				// A failed save aborts the close so unsaved data is not discarded.
				if (!saveDataFile())
					return false;
			case 1: // don't save data file
				break;
			default: // cancel - do nothing
				return false;
			}
		}

		// update mru:
		for (int i = mru.getCount() - 1; i >= 0; i--) {
			// The closing file's path is removed wherever it appears and then added to the top, so
			// it ends up in the list once.
			JMenuItem menuItem = mru.getItem(i);
			if (menuItem.getText().equals(Global.dataFileName)) {
				mru.remove(menuItem);
			}
		}
		mru.addToTop(Global.dataFileName);

		// close data file:
		Global.dataFileEdited = false;
		// All file flags are reset; Global.data itself is not cleared here.
		Global.dataFileOpened = false;
		Global.dataFileName = "";
		Global.dataFileNameEnabled = false;
		setFileNameLabel();
		// Removing the panel and repainting leaves only the file-name strip in the work area.
		workPanel.remove(dataPanel);
		workPanel.repaint();
		setMenuItemsState();
		return true;
	}

	// saveDataFile():
	// --------------------------------------------------------------------------
	private boolean saveDataFile() {
		// Edits still held in the panel are committed before writing.
		commitData();
		// On success the edited flag is cleared, which disables Save until the next change.
		if (Global.data.save(Global.dataFileName)) {
			// success:
			Global.dataFileEdited = false;
			setMenuItemsState();
			return true;
		}
		// error:
		Object[] options = {Global.getResourceText(1002)};
		// The error message names the path that could not be written.
		JOptionPane optionPane = new JOptionPane(
				Global.getResourceText(1155) + Global.dataFileName + ".",
				JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options,
				options[0]);
		JDialog dialog = optionPane.createDialog(this,
				Global.getResourceText(1156));
		dialog.setVisible(true);
		return false;
	}

	// setFileNameLabel():
	// --------------------------------------------------------------------------
	private void setFileNameLabel() {
		fileNameLabel1.setText(Global.dataFileName);
	}

	// commitData():
	// --------------------------------------------------------------------------
	private void commitData() {
		dataPanel.commitData();
	}

	// gotoFirstRecord():
	// --------------------------------------------------------------------------
	private void gotoFirstRecord() {
		// The panel is refilled from the data before it moves to the first record.
		dataPanel.updateData();
		dataPanel.gotoFirstRecord();
	}

	// main():
	// --------------------------------------------------------------------------
	public static void main(String[] args) {
		// Global.load runs before the frame is built because the constructor reads the saved size
		// and recent-file slots from Global.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Global.load();
				new MainFrame().setVisible(true);
			}
		});
	}

}
