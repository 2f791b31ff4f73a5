/*
 * Shows a device screenshot in a fixed-size window. The user can read a new screenshot, copy it to
 * the clipboard, save it as PNG, switch between 1x and 2x scale, and change the interface
 * language. The constructor builds the menus and panels, applies localized texts through
 * languageChanged, then packs and centers the frame. Every menu item, button and the check box
 * sends its event to menuItem_actionPerformed, which dispatches by event source. The rendered
 * deviceImage is shared by updateImage, which builds it, the CanvasPanel, which paints it, and the
 * clipboard action; its size comes from Global.imageWidth, imageHeight and imageScale.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class SlaveFrame extends JFrame 
{
	private static final long serialVersionUID = -371447637265650100L;
	
	private JPanel mainPanel = new JPanel();
	private JMenuBar menuBar = new JMenuBar();
	private JMenu fileMenu = new JMenu();
	private JMenuItem saveAsMenuItem = new JMenuItem();
	private JMenuItem copyToClipboardMenuItem = new JMenuItem();
	private JMenuItem readMenuItem = new JMenuItem();
	private JMenuItem exitMenuItem = new JMenuItem();
	private JMenu optionsMenu = new JMenu();
	private JMenuItem languageMenuItem = new JMenuItem();
	private JMenu helpMenu = new JMenu();
	private JMenuItem userGuideMenuItem = new JMenuItem();
	private JMenuItem aboutMenuItem = new JMenuItem();
	/**
	 * picturePanel0 adds a margin around picturePanel01, and picturePanel01 frames the canvas with
	 * a border; saveImageFile captures picturePanel01, so saved files include that border.
	 */
	private JPanel picturePanel0 = new JPanel();
	private JPanel picturePanel01 = new JPanel();
	private JPanel canvasPanel = new CanvasPanel();
	private JPanel buttonsPanel0 = new JPanel();
	private JButton readButton = new JButton();
	private JButton saveAsButton = new JButton();
	private JButton copyToClipboardButton = new JButton();
	private JCheckBox scaleCheckBox = new JCheckBox();
	
	/**
	 * Stays null until updateImage first runs, which happens only after a successful read or a
	 * scale toggle.
	 */
	private Image deviceImage;

	public SlaveFrame(Frame parent)
	{
		setResizable(false);
		// Closing is left to the window listener, so the frame is hidden and Global.slaveFrame is
		// cleared instead of the default close behaviour.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setResizable(false);

		setContentPane(mainPanel);
		setJMenuBar(menuBar);
		// The menus must exist before languageChanged runs, because that method sets their texts
		// and mnemonics.
		createMenuBar();

		createMainPanel();

		// Unlike the menu and button icons, this load is not inside a try block, so a failure here
		// propagates out of the constructor.
		Image img = new ImageIcon(getClass().getResource("/resources/vibran.jpg")).getImage();
		setIconImage(img);

		// Events ...
		addWindowListener(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					frame_windowClosing(e);
				}
			}
		);

		// Texts are applied before pack so that preferred sizes reflect the localized captions.
		languageChanged();

		pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the frame: on a 1920x1080 screen, a 400x300 window lands at (760, 390); the cast
		// applies to the difference, which is then divided as an int.
		setLocation((int)(screenSize.getWidth() - getWidth()) / 2, (int)(screenSize.getHeight() - getHeight()) / 2);
	}

	private void createMenuBar()
	{
		JMenuBar bar = menuBar;
		// The bevel is drawn only along the bottom edge, because the left, right and top edges are
		// disabled.
		BzBorder border = new BzBorder();
		border.setOuterBevelType(2);
		border.setInnerBevelType(1);
		border.setLeftEnabled(false);
		border.setRightEnabled(false);
		border.setTopEnabled(false);
		bar.setBorder(border);

		bar.add(fileMenu);
		bar.add(optionsMenu);
		bar.add(helpMenu);

		createFileMenu();
		createOptionsMenu();
		createHelpMenu();
	}

	private void createFileMenu()
	{
		JMenu menu = fileMenu;
		menu.add(copyToClipboardMenuItem);
		menu.add(saveAsMenuItem);
		menu.addSeparator();
		menu.add(readMenuItem);
		menu.addSeparator();
		menu.add(exitMenuItem);

		createMenuItem(saveAsMenuItem, "save.gif");
		createMenuItem(copyToClipboardMenuItem, "empty.gif");
		createMenuItem(readMenuItem, "read.gif");
		createMenuItem(exitMenuItem, "empty.gif");
	}

	private void createOptionsMenu()
	{
		JMenu menu = optionsMenu;
		menu.add(languageMenuItem);

		createMenuItem(languageMenuItem, "empty.gif");
	}

	/**
	 * A missing icon is swallowed by the empty catch, so the item simply has no icon; a null file
	 * name skips the lookup. Every item shares the single dispatcher.
	 */
	private void createMenuItem(JMenuItem menuItem, String imageFileName)
	{
		if(imageFileName != null)
		{
			try {
				menuItem.setIcon(new ImageIcon(getClass().getResource("/resources/" + imageFileName)));
			}
			catch(Exception ex) {
			}
		}

		menuItem.addActionListener(
			new ActionListener () 
			{
				public void actionPerformed(ActionEvent e)
				{
					menuItem_actionPerformed(e);
				}
			}
		);
	}

	private void createHelpMenu()
	{
		JMenu menu = helpMenu;
		menu.add(userGuideMenuItem);
		menu.addSeparator();
		menu.add(aboutMenuItem);

		createMenuItem(userGuideMenuItem, null);
		createMenuItem(aboutMenuItem, null);
	}

	private void createMainPanel()
	{
		JPanel panel = mainPanel;
		// Picture area on the left, button column on the right; the trailing glue takes up any
		// extra width.
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(picturePanel0);
		panel.add(buttonsPanel0);
		panel.add(Box.createHorizontalGlue());

		createPicturePanel0();
		createButtonsPanel0();
	}

	private void createPicturePanel0()
	{
		JPanel panel = picturePanel0;
		panel.setBorder(new EmptyBorder(16, 16, 16, 16));
		panel.setLayout(new BzCenterLayout());
		panel.add(picturePanel01);

		createPicturePanel01();
	}

	private void createPicturePanel01()
	{
		JPanel panel = picturePanel01;
		BzBorder border = new BzBorder();
		border.setOuterBorderWidth(1);
		border.setOuterBevelType(3);
		panel.setBorder(border);
		panel.setLayout(new BorderLayout());
		panel.add(canvasPanel, BorderLayout.CENTER);

		createCanvasPanel();
	}

	private void createCanvasPanel()
	{
		JPanel panel = canvasPanel;
		// Making preferred, minimum and maximum equal pins the canvas to the image size, e.g. a
		// width of 128 at scale 2 gives 256 pixels.
		Dimension size = new Dimension(Global.imageWidth * Global.imageScale, Global.imageHeight * Global.imageScale);
		panel.setPreferredSize(size);
		panel.setMinimumSize(size);
		panel.setMaximumSize(size);
		panel.setBackground(Color.WHITE);
	}

	private void createButtonsPanel0()
	{
		JPanel panel = buttonsPanel0;
		BzBorder border1 = new BzBorder();
		border1.setOuterBevelType(2);
		EmptyBorder border2 = new EmptyBorder(8, 8, 8, 8);
		panel.setBorder(BorderFactory.createCompoundBorder(border1, border2));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		panel.add(readButton);
		panel.add(Box.createVerticalStrut(8));

		panel.add(copyToClipboardButton);
		panel.add(Box.createVerticalStrut(8));

		panel.add(saveAsButton);
		panel.add(Box.createVerticalStrut(8));

		// Together with the strut after the save button, this leaves a 32-pixel gap above the
		// scale check box; the glue below pushes everything to the top.
		panel.add(Box.createVerticalStrut(24));
		
		panel.add(scaleCheckBox);
		panel.add(Box.createVerticalGlue());

		// These calls only configure the buttons, so their order does not change the column order
		// set by the add calls above.
		createButton(saveAsButton, "save.gif");
		createButton(copyToClipboardButton, null);
		createButton(readButton, "read.gif");
		
		createCheckBox(scaleCheckBox);
	}

	private void createButton(JButton button, String imageFileName)
	{
		Dimension size = button.getMaximumSize();
		// An unbounded maximum width lets the Y_AXIS BoxLayout stretch every button to the column
		// width, so all buttons come out the same width.
		size.width = Integer.MAX_VALUE;
		button.setMaximumSize(size);

		if(imageFileName != null)
		{
			try {
				button.setIcon(new ImageIcon(getClass().getResource("/resources/" + imageFileName)));
			}
			catch(Exception ex) {
			}
		}

		button.addActionListener(
			new ActionListener () 
			{
				public void actionPerformed(ActionEvent e)
				{
					menuItem_actionPerformed(e);
				}
			}
		);
	}

	private void createCheckBox(JCheckBox checkBox)
	{
		checkBox.addActionListener(
			new ActionListener () 
			{
				public void actionPerformed(ActionEvent e)
				{
					menuItem_actionPerformed(e);
				}
			}
		);
	}

	/**
	 * Each menu id is followed by its mnemonic id, e.g. fileMenu uses 1101 for its text and 1102
	 * for its mnemonic. The buttons reuse the menu item text ids but get no mnemonics.
	 */
	private void languageChanged()
	{
		setTitle(Global.getResourceText(3800));
		setMenuText(fileMenu, 1101);
		setMenuText(optionsMenu, 1103);
		setMenuText(helpMenu, 1105);
		setMenuItemText(readMenuItem, 1125);
		setMenuItemText(saveAsMenuItem, 1135);
		setMenuItemText(copyToClipboardMenuItem, 3850);
		setMenuItemText(exitMenuItem, 1137);
		setMenuItemText(languageMenuItem, 1107);
		setMenuItemText(userGuideMenuItem, 1194);
		setMenuItemText(aboutMenuItem, 1109);

		readButton.setText(Global.getResourceText(1125));
		saveAsButton.setText(Global.getResourceText(1135));
		copyToClipboardButton.setText(Global.getResourceText(3850));
		scaleCheckBox.setText(Global.getResourceText(3851));
	}

	private void setMenuText(JMenu menu, int resource_id)
	{
		menu.setText(Global.getResourceText(resource_id));
		String mnemonic=Global.getResourceText(resource_id+1);
		// An empty mnemonic string leaves the current mnemonic unchanged; only the first character
		// is used.
		if(mnemonic.length()>0)
			menu.setMnemonic(mnemonic.charAt(0));
	}

	private void setMenuItemText(JMenuItem menuItem, int resource_id)
	{
		menuItem.setText(Global.getResourceText(resource_id));
		String mnemonic=Global.getResourceText(resource_id+1);
		if(mnemonic.length()>0)
			menuItem.setMnemonic(mnemonic.charAt(0));
	}

	private void frame_windowClosing(WindowEvent e)
	{
		setVisible(false);
		// The frame is hidden, not disposed; only the global reference is cleared.
		Global.slaveFrame=null;
	}

	private void menuItem_actionPerformed(ActionEvent e)
	{
		// Sources are compared by identity. Each field is a distinct object, so at most one branch
		// fires, and buttons map to the same handlers as their menu items.
		Object o = e.getSource();

		if(o == saveAsMenuItem)
			saveAsMenuItem_actionPerformed(e);

		if(o == copyToClipboardMenuItem)
			copyToClipboardMenuItem_actionPerformed(e);
		
		if(o == readMenuItem)
			readMenuItem_actionPerformed(e);

		if(o == exitMenuItem)
			exitMenuItem_actionPerformed(e);

		if(o == languageMenuItem)
			languageMenuItem_actionPerformed(e);

		if(o == userGuideMenuItem)
			userGuideMenuItem_actionPerformed(e);

		if(o == aboutMenuItem)
			aboutMenuItem_actionPerformed(e);

		if(o == saveAsButton)
			saveAsMenuItem_actionPerformed(e);

		if(o == copyToClipboardButton)
			copyToClipboardMenuItem_actionPerformed(e);
		
		if(o == readButton)
			readMenuItem_actionPerformed(e);

		if(o == scaleCheckBox)
			scaleCheckBox_actionPerformed(e);
	}

	private void saveAsMenuItem_actionPerformed(ActionEvent e)
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(Global.getResourceText(1163));
		fileChooser.setApproveButtonText(Global.getResourceText(1164));
		// The chooser opens in the last used directory with the data file name preselected; only
		// the two custom filters are offered.
		fileChooser.setCurrentDirectory(new File(Global.currentPath));
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setSelectedFile(new File(Global.dataFileName));

		AllFilesFilter filter0 = new AllFilesFilter();
		filter0.setDescription(Global.getResourceText(1166));
		fileChooser.addChoosableFileFilter(filter0);

		DataFileFilter filter1 = new DataFileFilter();
		filter1.setDescription(Global.getResourceText(1165));
		fileChooser.addChoosableFileFilter(filter1);

		setSaveFileChooserText(fileChooser);
		
		int result=fileChooser.showDialog(this,null);

		// The directory is stored even when the dialog is cancelled, so the next save opens in the
		// same place.
		Global.currentPath = fileChooser.getCurrentDirectory().getAbsolutePath();
		Global.save();

		if(result!=JFileChooser.APPROVE_OPTION)
			return;

		File file = fileChooser.getSelectedFile();
		// "shot" becomes "shot.png", but "shot.bmp" keeps its name while still being written as
		// PNG.
		if(!hasExt(file.getAbsolutePath()))
			file = new File(file.getAbsolutePath()+".png");

		if(file.exists())
		{
			Object[] buttons = {Global.getResourceText(1004), Global.getResourceText(1005)};
			JOptionPane optionPane =
   				new JOptionPane(
   					Global.getResourceText(1167),
   					JOptionPane.QUESTION_MESSAGE,
   					JOptionPane.DEFAULT_OPTION,
		  			null,
   					buttons,
   					buttons[0]
   				);

			JDialog dialog = optionPane.createDialog(this, Global.getResourceText(1100));
			dialog.setVisible(true);
			Object selectedValue = optionPane.getValue();
			// Closing the confirmation window yields null, and only the first button allows an
			// overwrite.
			if (selectedValue == null) return;
			if (!buttons[0].equals(selectedValue)) return;
		}

		if(!saveImageFile(file.getAbsolutePath()))
		{
			Object[] buttons = { Global.getResourceText(1006) };
			JOptionPane optionPane = new JOptionPane(Global.getResourceText(1158) + file.getAbsolutePath() + ".", JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
			optionPane.createDialog(this, Global.getResourceText(1159)).setVisible(true);
		}
	}

	/**
	 * Walks the chooser's component tree and replaces its default English captions with resource
	 * texts, matched by prefix or suffix. JLabel and JButton are Containers too, so they must be
	 * tested before the Container branch, or their children would be walked instead. A label text
	 * is checked against all three rules, and the last match wins.
	 */
	private void setSaveFileChooserText(Component parent)
	{
		if(parent instanceof JLabel)
		{
			JLabel label = (JLabel)parent;
			String text = label.getText();
			if (text != null)
			{
				if(text.startsWith("File "))
					label.setText(Global.getResourceText(1160));
				if(text.startsWith("Files"))
					label.setText(Global.getResourceText(1161));
				if(text.endsWith("In:"))
					label.setText(Global.getResourceText(1162));
			}

			return;
		}

		if(parent instanceof JButton)
		{
			JButton button = (JButton)parent;
			String text = button.getText();
			if (text != null)
			{
				if(text.equalsIgnoreCase("Cancel"))
					button.setText(Global.getResourceText(1001));	
			}
			// Button tooltips are cleared because only the captions are translated.
			button.setToolTipText(null);
			return;
		}

		if(parent instanceof Container)
		{
			Container container=(Container)parent;
			for(int i=container.getComponentCount()-1;i>=0;--i)
			{
				Component component=container.getComponent(i);
				setSaveFileChooserText(component);
			}

			return;
		}

		return;
	}

	private void copyToClipboardMenuItem_actionPerformed(ActionEvent e)
	{
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		ImageSelection selection = new ImageSelection(deviceImage);
		// The null owner means no notification is sent when another program replaces the clipboard
		// contents.
		clipboard.setContents(selection, null);
	}
	
	private void readMenuItem_actionPerformed(ActionEvent e)
	{
		ReadScreenshotDialog dlg = new ReadScreenshotDialog(this);
		// If the connection could not be opened, the dialog is never shown and the image stays as
		// it was.
		if(!dlg.isConnectionOpened())
		{
			Object[] buttons = { Global.getResourceText(1006) };
			JOptionPane optionPane =
   				new JOptionPane(
   					Global.getResourceText(2102),
   					JOptionPane.ERROR_MESSAGE,
   					JOptionPane.DEFAULT_OPTION,
		  			null,
   					buttons,
   					buttons[0]
   				);
			JDialog dialog = optionPane.createDialog(this, Global.getResourceText(2101));
			dialog.setVisible(true);
			return;
		}
		
		dlg.setVisible(true);

		// The outcome is checked right after setVisible returns. Device and version mismatches
		// share one message, a user abort is silent, and any unlisted error code gets the generic
		// message.
		if(!dlg.isJobDone()) 
		{
			JOptionPane optionPane = null;
			Object[] buttons = { Global.getResourceText(1006) };

			switch(dlg.getError())
			{
				case ReadScreenshotDialog.WRONG_DEVICE:
				case ReadScreenshotDialog.WRONG_VERSION:
					optionPane = new JOptionPane(Global.getResourceText(2108), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
					optionPane.createDialog(this, Global.getResourceText(2107)).setVisible(true);
					break;

				case ReadScreenshotDialog.WRONG_MODEL:
					optionPane = new JOptionPane(Global.getResourceText(2110), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
					optionPane.createDialog(this, Global.getResourceText(2109)).setVisible(true);
					break;

				case ReadScreenshotDialog.USER_ABORT:
					break;

				case ReadScreenshotDialog.DATA_CHANGED_ERROR:
					optionPane = new JOptionPane(Global.getResourceText(2106), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
					optionPane.createDialog(this, Global.getResourceText(2105)).setVisible(true);
					break;

				default:
					optionPane = new JOptionPane(Global.getResourceText(2104), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
					optionPane.createDialog(this, Global.getResourceText(2103)).setVisible(true);
					break;
			}
			
			return;
		}

		// The image is rebuilt from Global.deviceImageData only on success.
		updateImage();
	}

	private void exitMenuItem_actionPerformed(ActionEvent e)
	{
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		// Posting a WINDOW_CLOSING event sends the exit through the same listener as the window's
		// close button; it is handled later, on the event queue.
		queue.postEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

	private void colorsMenuItem_actionPerformed(ActionEvent e)
	{
	}

	private void languageMenuItem_actionPerformed(ActionEvent e)
	{
		LanguageDialog dlg = new LanguageDialog(this);
		dlg.setVisible(true);
		// Resources are reloaded before the texts are reapplied, so the new language takes effect
		// immediately.
		Global.languageResource.load();
		languageChanged();
	}

	private void userGuideMenuItem_actionPerformed(ActionEvent e)
	{
	}

	private void aboutMenuItem_actionPerformed(ActionEvent e)
	{
		AboutDialog dlg = new AboutDialog(this);
		dlg.setVisible(true);
	}

	private void scaleCheckBox_actionPerformed(ActionEvent e)
	{
		// Checked means scale 2 and unchecked means scale 1; the canvas is resized before the
		// setting is persisted.
		Global.imageScale=scaleCheckBox.isSelected()?2:1;
		updateImage();
		Global.save();
	}

	private boolean saveImageFile(String fileName)
	{
		boolean success = false;

		JPanel panel = picturePanel01;
		// The image has the panel's current on-screen size, border included, and is drawn by
		// painting the panel into it.
		BufferedImage image = new BufferedImage(panel.getWidth(),panel.getHeight(),BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		panel.paint(g);

		try {
			// Returns false when no PNG writer is found; I/O failures leave success false as well.
			success = ImageIO.write(image, "png", new File(fileName));
		}
		catch(FileNotFoundException ex) {
		}
		catch(IOException ex) {
		}

		return success;
	}

	private void updateImage()
	{
		// Scaling happens here, so CanvasPanel can draw the image at its natural size.
		deviceImage = Imagekit.convertToImage(Global.deviceImageData,Global.imageWidth,Global.imageHeight,Global.foregroundImageColor,Global.backgroundImageColor,Global.imageScale);
		Dimension size = new Dimension(Global.imageWidth * Global.imageScale, Global.imageHeight * Global.imageScale);
		canvasPanel.setPreferredSize(size);
		canvasPanel.setMinimumSize(size);
		canvasPanel.setMaximumSize(size);
		canvasPanel.invalidate();
		// The frame is not resizable, so pack is what grows or shrinks it to fit the new canvas,
		// e.g. doubling both dimensions when the scale changes from 1 to 2.
		pack();
		canvasPanel.repaint();
	}
	
	private boolean hasExt(String fileName)
	{
		// Scans backward and stops at the first path separator, so "/tmp/a.b/shot" yields false
		// while "shot." yields true and gets no ".png".
		for(int i=fileName.length()-1;i>=0;--i)
		{
			char ch=fileName.charAt(i);
			if((ch=='/')||(ch=='\\'))
				break;
			if(ch=='.')
				return true;
		}

		return false;
	}

	private class CanvasPanel extends JPanel
	{
		protected void paintComponent(Graphics g)
		{
			// The superclass call fills the white background before the image is drawn at the
			// origin.
			super.paintComponent(g);
			g.drawImage(deviceImage, 0, 0, null);
		}
	}
}
