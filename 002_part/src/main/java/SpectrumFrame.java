/*
 * Builds a window that shows four channels' spectra side by side, each in its own internal frame
 * on a desktop pane. A toolbar holds a combo box that picks which view every frame shows (full
 * spectrum, 1-octave or 1/3-octave bars), one toggle button per channel that shows or hides its
 * frame, and tile and cascade buttons that arrange the visible frames. The outer code pushes data
 * in through setCurrentItem, channel state through setActiveChannel, and text and colour refreshes
 * through languageChanged and colorsChanged. Each frame keeps its own card decks and charts, and
 * the outer frame only forwards calls to them by channel index.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

class SpectrumFrame extends JFrame
{
	private static final long serialVersionUID = -6902664944457153689L;
	private JPanel mainPanel = new JPanel();
	private JToolBar toolBar = new JToolBar();
	protected JComboBox spectrumKindComboBox = new JComboBox();
	/**
	 * Held in a field so that code which rebuilds or reselects the combo box can detach and
	 * reattach this same listener, which keeps those changes from being forwarded to the frames as
	 * if the user had picked them.
	 */
	protected ActionListener spectrumKindComboBoxListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			spectrumKindComboBox_actionPerformed(e);
		}
	};
	/**
	 * Button i, internal frame i and Global.channelColor[i] all belong to the same channel, so
	 * these arrays must keep the same length.
	 */
	private JToggleButton channelButton[] = new JToggleButton[4];
	protected JButton tileButton;
	protected JButton cascadeButton;
	private JDesktopPane desktopPane;
	protected ChannelInternalFrame channelInternalFrame[];
	private boolean firstTimeOpened;
	private Data.Item currentItem;
	private Object supervisor;

	public SpectrumFrame() throws HeadlessException {
		for (int i = 0; i < channelButton.length; i++) {
			channelButton[i] = new JToggleButton();
		}
		tileButton = new JButton();
		cascadeButton = new JButton();
		desktopPane = new JDesktopPane();
		channelInternalFrame = new ChannelInternalFrame[4];
		for (int i = 0; i < channelInternalFrame.length; i++) {
			channelInternalFrame[i] = new ChannelInternalFrame();
		}
		firstTimeOpened = false;
		currentItem = null;
		supervisor = null;

		this.setIconImage(Global.mainFrame.getIconImage());
		this.setContentPane(mainPanel);

		createMainPanel();
  	// languageChanged must run before setSpectrumKindIndex(0): it fills the combo box, and
  	// JComboBox.setSelectedIndex(0) on an empty combo box throws IllegalArgumentException.
  	languageChanged();
		
		Insets scnMax = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
		int taskBarSize = scnMax.bottom;
		// The window takes a quarter of the screen width and the full screen height minus the
		// bottom screen inset, such as a taskbar.
		this.setSize((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 4, (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight() - taskBarSize);
		this.setLocation(0, 0);
		
		setSpectrumKindIndex(0);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				frame_windowOpened(e);
			}
			public void windowClosed(WindowEvent e) {
				frame_windowClosed(e);
			}
		});
	}

	/**
	 * Only runs the layout while firstTimeOpened is still false, and frame_windowClosed sets it to
	 * true.
	 */
	private void frame_windowOpened(WindowEvent e) {
		if (!firstTimeOpened) {
			int desktopWidth = desktopPane.getWidth();
			int desktopHeight = desktopPane.getHeight();
			for (int i = 0; i < channelInternalFrame.length; i++) {
				// Each band edge is computed as a float and then truncated, and each height is the
				// difference of two truncated edges, so the bands meet without gaps. For a height
				// of 602 the edges are 0, 150, 301, 451 and 602, which gives heights of 150, 151,
				// 150 and 151.
				float y0 = ((float)i * desktopHeight) / channelInternalFrame.length;
				float y1 = ((float)(i + 1) * desktopHeight) / channelInternalFrame.length;
				channelInternalFrame[i].setBounds(0, (int)y0, desktopWidth, (int)y1 - (int)y0);
			}
			// setSelected can throw PropertyVetoException; the exception is ignored and the frames
			// stay in place.
			try {
				channelInternalFrame[0].setSelected(true);
			}
			catch (Exception exception) {
			}
			// Every frame is made visible in createChannelInternalFrame, so every toggle button
			// starts pressed to match.
			for (int i = 0; i < channelButton.length; i++) {
				channelButton[i].setSelected(true);
			}
		}
	}
	
	public void frame_windowClosed(WindowEvent e) {
		firstTimeOpened = true;
	}

	private void createMainPanel() {
		JPanel panel = mainPanel;
		
		panel.setLayout(new BorderLayout());

		panel.add(toolBar, BorderLayout.NORTH);
		panel.add(desktopPane, BorderLayout.CENTER);

		createToolBar();
		createDesktopPane();
	}
	
	private void createToolBar() {
		JToolBar bar = toolBar;
		
		bar.setFloatable(false);
		BzBorder border1 = new BzBorder();
		border1.setOuterBevelType(1);
		border1.setLeftEnabled(false);
		border1.setRightEnabled(false);
		border1.setTopEnabled(false);
		EmptyBorder border2 = new EmptyBorder(2, 2, 2, 2);
		bar.setBorder(BorderFactory.createCompoundBorder(border1, border2));
		bar.add(spectrumKindComboBox);
		bar.addSeparator(new Dimension(8, 0));
		for (int i = 0; i < channelButton.length; i++) {
			bar.add(channelButton[i]);
		}
		bar.addSeparator(new Dimension(8, 0));
		bar.add(tileButton);
		bar.add(cascadeButton);

		createSpectrumKindComboBox();		
		for (int i = 0; i < channelButton.length; i++) {
			// Icons are loaded as channel1.gif to channel4.gif from the /resources folder on the
			// classpath.
			createButton(channelButton[i], "channel"+Integer.toString(i + 1)+".gif"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		createButton(tileButton, "tile.gif"); //$NON-NLS-1$
		createButton(cascadeButton, "cascade.gif"); //$NON-NLS-1$
	}

	private void createSpectrumKindComboBox() {
		JComboBox combo = spectrumKindComboBox;
		
		Dimension size = combo.getPreferredSize();
		// Keeps the preferred height but caps the width at 128 pixels, so the toolbar layout
		// cannot stretch the combo box.
		size.width = 128;
		combo.setMaximumSize(size);
		combo.addActionListener(spectrumKindComboBoxListener);
	}

	/**
	 * Runs only while spectrumKindComboBoxListener is attached, so only user choices and the
	 * re-selections that happen after the listener is put back reach the frames.
	 */
	public void spectrumKindComboBox_actionPerformed(ActionEvent e) {
		int selectedIndex = spectrumKindComboBox.getSelectedIndex();
		for (int i = 0; i < channelInternalFrame.length; i++) {
			channelInternalFrame[i].setSpectrumKindIndex(selectedIndex);
		}
	}	
		
	private void createButton(AbstractButton button, String iconFileName) {
		if (iconFileName != null) {
			button.setIcon(new ImageIcon(getClass().getResource("/resources/"+iconFileName))); //$NON-NLS-1$
		}
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				button_actionPerformed(e);
			}
		});
	}
	
	/**
	 * One listener serves every toolbar button, and it sends the event on by comparing its source
	 * with each button.
	 */
	private void button_actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		for (int i = 0; i < channelButton.length; i++) {
			if (o == channelButton[i]) {
				channelButton_actionPerformed(e);
				break;
			}
		}
		if (o == tileButton) {
			tileButton_actionPerformed(e);
		}
		if (o == cascadeButton) {
			cascadeButton_actionPerformed(e);
		}
	}
	
	private void channelButton_actionPerformed(ActionEvent e) {
		for (int i = 0; i < channelButton.length; i++) {
			if (channelButton[i] == e.getSource()) {
				// Toggles visibility instead of reading the button state. A frame closed with its
				// close box is only hidden (HIDE_ON_CLOSE), so its button can show it again.
				channelInternalFrame[i].setVisible(!channelInternalFrame[i].isVisible());
				break;
			}
		}
	}
	
	/**
	 * Splits the desktop along its longer side among the visible frames only, and returns early
	 * when none are visible or the desktop has no size yet.
	 */
	private void tileButton_actionPerformed(ActionEvent e) {
		int count = 0;
		for (int i = 0; i < channelInternalFrame.length; i++) {
			if (channelInternalFrame[i].isVisible()) {
				count++;
			}
		}
		if (count == 0) {
			return;
		}
		JDesktopPane desktop = desktopPane;
		if (desktop.getWidth() < 1 || desktop.getHeight() < 1) {
			return;
		}
		if (desktop.getWidth() > desktop.getHeight()) {
			// The widths are floats and the positions are truncated per frame. For an 800 by 600
			// desktop with three visible frames, w is about 266.67, which gives x positions 0, 266
			// and 533, each 266 wide.
			float w = (float)desktop.getWidth() / count;
			float x = 0;
			for (int i = 0; i < channelInternalFrame.length; i++) {
				ChannelInternalFrame frame = channelInternalFrame[i];
				if (frame.isVisible()) {
					if (frame.isIcon()) {
						try {
							// A minimized frame must be restored before setBounds takes effect; a
							// veto exception is ignored.
							frame.setIcon(false);
						}
						catch (Exception exception) {
						}
					}
					frame.setBounds((int)x, 0, (int)w, desktop.getHeight());
					x += w;
				}
			}
		}
		else {
			float h = (float)desktop.getHeight() / count;
			float y = 0;
			for (int i = 0; i < channelInternalFrame.length; i++) {
				ChannelInternalFrame frame = channelInternalFrame[i];
				if (frame.isVisible()) {
					if (frame.isIcon()) {
						try {
							frame.setIcon(false);
						}
						catch (Exception exception) {
						}
					}
					frame.setBounds(0, (int)y, desktop.getWidth(), (int)h);
					y += h;
				}
			}
		}
	}
	
	/**
	 * Each visible frame gets half the desktop's width and height, and each next frame is shifted
	 * right and down by the first frame's non-content height (title bar plus borders), so its
	 * title bar stays visible.
	 */
	private void cascadeButton_actionPerformed(ActionEvent e) {
		int x = 0;
		int y = 0;
		int w = desktopPane.getWidth() / 2;
		int h = desktopPane.getHeight() / 2;
		
		for (int i = 0; i < channelInternalFrame.length; i++) {
			ChannelInternalFrame frame = channelInternalFrame[i];
			if (frame.isVisible()) {
				try {
					if (frame.isIcon()) {
						frame.setIcon(false);
					}
					frame.setMaximum(false);
				}
				catch (Exception exception) {
				}
				frame.setBounds(x, y, w, h);
				x += frame.getHeight() - frame.getContentPane().getHeight();
				y += frame.getHeight() - frame.getContentPane().getHeight();
	
				// Starts again from the left or top edge once the next frame would reach past the
				// desktop edge.
				if (x + w >= desktopPane.getWidth()) {
					x = 0;
				}
				if (y + h >= desktopPane.getHeight()) {
					y = 0;
				}
			}
		}
	}
	
	/**
	 * The frames are added to the desktop before they are set up, and setVisible in
	 * createChannelInternalFrame makes them show there.
	 */
	private void createDesktopPane() {
		JDesktopPane desktop = desktopPane;
		
		for (int i = 0; i < channelInternalFrame.length; i++) {
			desktop.add(channelInternalFrame[i]);
		}
		for (int i = 0; i < channelInternalFrame.length; i++) {
			createChannelInternalFrame(i);
		}
	}
	
	private void createChannelInternalFrame(int channelIndex) {
		ChannelInternalFrame frame = channelInternalFrame[channelIndex];
		frame.setIconifiable(true);
		frame.setClosable(true);
		frame.setResizable(true);
		frame.setMaximizable(true);
		frame.setChannelColor(Global.channelColor[channelIndex]);
		frame.setVisible(true);
	}
	
	public void languageChanged() {
		for (int i = 0; i < channelInternalFrame.length; i++) {
			// The title is the one-based channel number followed by a localized suffix.
			channelInternalFrame[i].setTitle(Integer.toString(i + 1) + Global.getResourceText(4400));
			channelInternalFrame[i].languageChanged();
		}
		// The old index is remembered because removeAllItems clears the selection. The listener is
		// attached again before the reselection, so the frames get that index through it. In the
		// constructor the combo box is still empty and the index is -1, so nothing is selected
		// yet.
		int selectedIndex = spectrumKindComboBox.getSelectedIndex();
		spectrumKindComboBox.removeActionListener(spectrumKindComboBoxListener);
		spectrumKindComboBox.removeAllItems();
		spectrumKindComboBox.addItem(Global.getResourceText(1228));
		spectrumKindComboBox.addItem(Global.getResourceText(1229));
		spectrumKindComboBox.addItem(Global.getResourceText(1230));
		spectrumKindComboBox.addActionListener(spectrumKindComboBoxListener);
		spectrumKindComboBox.setSelectedIndex(selectedIndex);
		tileButton.setToolTipText(Global.getResourceText(1242));
		cascadeButton.setToolTipText(Global.getResourceText(1241));		
	}
	
	public void colorsChanged() {
		for (int i = 0; i < 4; i++) {
			channelInternalFrame[i].setChannelColor(Global.channelColor[i]);
		}
	}
	
	/**
	 * Sets the frames directly and changes the combo box with its listener detached, so the frames
	 * are not told the same index twice.
	 */
	public void setSpectrumKindIndex(int index) {
		for (int i = 0; i < channelInternalFrame.length; i++) {
			channelInternalFrame[i].setSpectrumKindIndex(index);
		}
		spectrumKindComboBox.removeActionListener(spectrumKindComboBoxListener);
		spectrumKindComboBox.setSelectedIndex(index);
		spectrumKindComboBox.addActionListener(spectrumKindComboBoxListener);
	}
	
	public void setActiveChannel(int channelIndex, boolean active) {
		channelInternalFrame[channelIndex].setActiveChannel(active);
	}
	
	/**
	 * A null item clears all three charts in every channel and resets the measurement mode to 0. A
	 * non-null item must have at least four entries in channels, and a null entry clears only that
	 * channel.
	 */
	public void setCurrentItem(Data.Item item) {
		currentItem = item;
		for (int i = 0; i < 4; i++) {
			Spectrum spectrum[] = null;
			if (currentItem != null && currentItem.channels[i] != null) {
				spectrum = currentItem.channels[i].spectrum;
			}
			channelInternalFrame[i].setSpectrum(spectrum, currentItem != null ? currentItem.measureParam : 0);

			Spectrum octave1[] = null;
			if (currentItem != null && currentItem.channels[i] != null) {
				octave1 = currentItem.channels[i].octave1;
			}
			channelInternalFrame[i].setOctave1(octave1);

			Spectrum octave3[] = null;
			if (currentItem != null && currentItem.channels[i] != null) {
				octave3 = currentItem.channels[i].octave3;
			}
			channelInternalFrame[i].setOctave3(octave3);
		}
		
		if (item != null) {
			// When decrement is set, only the first view kind is offered. A selection of 1 or 2
			// falls back to 0, and the listener is attached again first so that all frames switch
			// to the spectrum view. Otherwise all three kinds are restored and the previous index
			// is kept.
			if(item.decrement){
				int selectedIndex = spectrumKindComboBox.getSelectedIndex();
				spectrumKindComboBox.removeActionListener(spectrumKindComboBoxListener);
				spectrumKindComboBox.removeAllItems();
				spectrumKindComboBox.addItem(Global.getResourceText(1228));
				spectrumKindComboBox.addActionListener(spectrumKindComboBoxListener);
				spectrumKindComboBox.setSelectedIndex(selectedIndex > 0 ? 0 : selectedIndex);
			}else{
				int selectedIndex = spectrumKindComboBox.getSelectedIndex();
				spectrumKindComboBox.removeActionListener(spectrumKindComboBoxListener);
				spectrumKindComboBox.removeAllItems();
				spectrumKindComboBox.addItem(Global.getResourceText(1228));
				spectrumKindComboBox.addItem(Global.getResourceText(1229));
				spectrumKindComboBox.addItem(Global.getResourceText(1230));
				spectrumKindComboBox.addActionListener(spectrumKindComboBoxListener);
				spectrumKindComboBox.setSelectedIndex(selectedIndex);
			}
		}
	}
	
	public Object getSupervisor() {
		return supervisor;
	}
	
	public void setSupervisor(Object o) {
		supervisor = o;
	}
	
	/**
	 * One channel's display: an outer card deck switches between an inactive-channel panel and an
	 * inner deck of three charts, and the inner deck chooses among the line spectrum, 1-octave
	 * bars and 1/3-octave bars.
	 */
	protected class ChannelInternalFrame extends JInternalFrame
	{
		private JPanel mainPanel = new JPanel();
		private JPanel spectrumPanel0 = new JPanel();
		private NotUsedPanel spectrumPanel01 = new NotUsedPanel();
		private JPanel spectrumPanel02 = new JPanel();
		private TriChart spectrumChart = new TriChart();
		private BarChart octave1Chart = new BarChart();
		private BarChart octave3Chart = new BarChart();
		private Color channelColor = Color.RED;
		/**
		 * Chooses the Y-axis label: 0 picks one resource text and any other value picks the other.
		 * It is set in setSpectrum and read again in languageChanged.
		 */
		private int m_measureParam;

		public ChannelInternalFrame() {
			setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
			this.setContentPane(mainPanel);

			createMainPanel();
			
			spectrumChart.setXAxisText(Global.getResourceText(1176));
			octave1Chart.setXAxisText(Global.getResourceText(1176));
			octave3Chart.setXAxisText(Global.getResourceText(1176));
		}
		
		private void createMainPanel() {
			JPanel panel = mainPanel;
			
			panel.setLayout(new BorderLayout());
			panel.add(spectrumPanel0, BorderLayout.CENTER);
			createSpectrumPanel0();
		}
		
		private void createSpectrumPanel0() {
			JPanel panel = spectrumPanel0;

			panel.setLayout(new CardLayout());
			// Card "0" is shown for an inactive channel and card "1" for the chart deck;
			// setActiveChannel picks between them.
			panel.add(spectrumPanel01, "0"); //$NON-NLS-1$
			panel.add(spectrumPanel02, "1"); //$NON-NLS-1$
			createSpectrumPanel02();
		}
		
		private void createSpectrumPanel02() {
			JPanel panel = spectrumPanel02;

			panel.setLayout(new CardLayout());
			// The card names "0" to "2" match the combo box indexes, because setSpectrumKindIndex
			// turns the index into a string and shows that card.
			panel.add(spectrumChart, "0"); //$NON-NLS-1$ : spectrum
			panel.add(octave1Chart, "1"); //$NON-NLS-1$ : 1-octave
			panel.add(octave3Chart, "2"); //$NON-NLS-1$ : 1/3-octave
			createSpectrumChart();
		}
		
		private void createSpectrumChart() {
			TriChart chart = spectrumChart;

			TriChart.Line line = new TriChart.Line();
			line.setColor(channelColor);
			// The spectrum chart has exactly one line, which setSpectrum and setChannelColor reach
			// as getLines().get(0).
			chart.getLines().add(line);

			chart.setMarginLeft(55);
		}

    public void languageChanged() {
			spectrumPanel01.setText(Global.getResourceText(1238));
			spectrumChart.setXAxisText(Global.getResourceText(1176));
			octave1Chart.setXAxisText(Global.getResourceText(1176));
			octave3Chart.setXAxisText(Global.getResourceText(1176));
			
			if (m_measureParam == 0) {
				spectrumChart.setYAxisText(Global.getResourceText(1223));
				octave1Chart.setYAxisText(Global.getResourceText(1223));
				octave3Chart.setYAxisText(Global.getResourceText(1223));			
			} else {
				spectrumChart.setYAxisText(Global.getResourceText(1224));
				octave1Chart.setYAxisText(Global.getResourceText(1224));
				octave3Chart.setYAxisText(Global.getResourceText(1224));			
			}
		}
		
		public void setActiveChannel(boolean active) {
			JPanel panel = spectrumPanel0;
			CardLayout layout = (CardLayout)panel.getLayout();
			if (!active) {
				layout.show(panel, "0"); //$NON-NLS-1$
			}
			else {
				layout.show(panel, "1"); //$NON-NLS-1$
			}
		}
		
		public void setSpectrumKindIndex(int index) {
			JPanel panel = spectrumPanel02;
			CardLayout layout = (CardLayout)panel.getLayout();
			// An index with no matching card, such as -1, leaves the current card in place, since
			// CardLayout.show ignores unknown names.
			layout.show(panel, Integer.toString(index));
		}

		/**
		 * Each sample becomes a point with frequency as x and amplitude as y. The old points are
		 * always cleared first, so null data leaves an empty line. Only this chart's Y label is
		 * updated here; the octave charts' labels change in languageChanged.
		 */
		public void setSpectrum(Spectrum spectrum[], int measureParam) {
			TriChart.Line line = spectrumChart.getLines().get(0);

			line.removeAllPoints();

			if (spectrum != null) {
				for (int i = 0; i < spectrum.length; i++) {
					Point2D point = new Point2D.Float(spectrum[i].frequency, spectrum[i].amplitude);
					line.addPoint(point);
				}
			}

			m_measureParam = measureParam;
			if (m_measureParam == 0) {
				spectrumChart.setYAxisText(Global.getResourceText(1223));
			} else {
				spectrumChart.setYAxisText(Global.getResourceText(1224));
			}

			spectrumChart.repaint();
		}

		/**
		 * Bars take the channel colour current at this call. Only every second bar gets a
		 * frequency label to keep the labels from crowding: with ten bars, indexes 0, 2, 4, 6 and
		 * 8 are labelled.
		 */
		public void setOctave1(Spectrum octave1[]) {
			BarChart.Bars bars = octave1Chart.getBars();

			bars.removeAll();

			if (octave1 == null) {
				return;
			}

			for (int i = 0; i < octave1.length; i++) {
				BarChart.Bar bar = new BarChart.Bar();
				bar.setColor(channelColor);
				bar.setPoint(new Point2D.Float(octave1[i].frequency, octave1[i].amplitude));
				if (i % 2 == 0) {
					bar.setTextX(Global.frequencyToStr(octave1[i].frequency, 3));	
				}
				bars.add(bar);
			}

			octave1Chart.repaint();
		}

		/**
		 * Works the same way as setOctave1 but labels every third bar: with nine bars, indexes 0,
		 * 3 and 6 are labelled.
		 */
		public void setOctave3(Spectrum octave3[]) {
			BarChart.Bars bars = octave3Chart.getBars();

			bars.removeAll();

			if (octave3 == null) {
				return;
			}

			for (int i = 0; i < octave3.length; i++) {
				BarChart.Bar bar = new BarChart.Bar();
				bar.setColor(channelColor);
				bar.setPoint(new Point2D.Float(octave3[i].frequency, octave3[i].amplitude));
				if (i % 3 == 0) {
					bar.setTextX(Global.frequencyToStr(octave3[i].frequency, 3));
				}
				bars.add(bar);
			}

			octave3Chart.repaint();
		}
		
		/**
		 * The colour is stored for bars built later by setOctave1 and setOctave3, and it is also
		 * applied to the existing line and bars right away.
		 */
		public void setChannelColor(Color color) {
			channelColor = color;
			
			spectrumChart.getLines().get(0).setColor(color);

			BarChart.Bars bars = null;
			bars = octave1Chart.getBars();
			for (int i = 0; i < bars.getCount(); i++) {
				bars.get(i).setColor(color);
			}
			bars = octave3Chart.getBars();
			for (int i = 0; i < bars.getCount(); i++) {
				bars.get(i).setColor(color);
			}

			spectrumChart.repaint();
			octave1Chart.repaint();
			octave3Chart.repaint();
		}
	}
}
