/*
 * Shows a list of measurement records, plus the spectra, octave bars and time signal of the
 * selected record across four channel tabs. It also computes channel spectra with an FFT.
 * Selecting a row in the record table calls setCurrentItem. That method stores the old record's
 * comments, loads the new record, and refreshes the value table, the external spectrum and signal
 * frames, and every chart, in that order. The record list lives in Global.query.dataList and
 * Global.data.dataList, which are shared with other code. The spectrum-kind and signal-kind
 * choices are static, so they carry over to any later instance. Each set of four per-channel combo
 * boxes is kept in step by detaching the shared listener while the other boxes are updated.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Every array field below has four elements, indexed by channel (0 to 3), and the constructor
 * fills all of them before any layout method reads them.
 */
class SpectrumPanel extends JPanel
{
	private static final long serialVersionUID = 2416035660939142751L;

	/**
	 * Aliased to the panel itself so createMainPanel can build the layout the same way as every
	 * other create method.
	 */
	private JPanel mainPanel = this;
	
	private JPanel navigatorPanel = new JPanel();
	private BzNavigator navigator = new BzNavigator();

	private JPanel dataPanel0 = new JPanel();
	
	private JSplitPane m_textGraphicsSplitPane = new JSplitPane();
	private JSplitPane m_tablesCommentsSplitPane = new JSplitPane();
	private JPanel commentsPanel0 = new JPanel();
	private JLabel commentsLabel = new JLabel();
	private JScrollPane m_commentsScrollPane = new JScrollPane();
	private JTextArea commentsTextArea = new JTextArea();

	private JSplitPane tablesSplitPane = new JSplitPane();
	private JPanel singleTablePanel0 = new JPanel();
	private JLabel measureParamLabel = new JLabel();
	private JScrollPane singleTableScrollPane = new JScrollPane();
	private SingleTableModel singleTableModel = new SingleTableModel();
	private JTable singleTable = new JTable();

	private JPanel multiTablePanel0 = new JPanel();
	private JScrollPane multiTableScrollPane = new JScrollPane();
	private MultiTableModel multiTableModel = new MultiTableModel();
	private JTable multiTable = new JTable();
	private JComboBox measureParamCellEditorComboBox = new JComboBox();
	private JComboBox spectrumTypeCellEditorComboBox = new JComboBox();
	private JComboBox windowTypeCellEditorComboBox = new JComboBox();

	private JTabbedPane m_graphicsTabbedPane = new JTabbedPane();
	/**
	 * One tab page per channel; each page uses a CardLayout whose card "0" is the NotUsedPanel and
	 * card "1" is the chart split pane, chosen by activateCharts.
	 */
	private JPanel graphicsPanel0[] = new JPanel[4];
	private NotUsedPanel graphicsPanel01[];
	private JSplitPane graphicsSplitPane[];

	private JPanel spectrumChartPanel0[];
	/**
	 * A single shared listener instance, so spectrumChartPanel0_componentResized can remove it
	 * from all four panels and add it back by identity.
	 */
	private ComponentAdapter spectrumChartPanel0Listener;

	private JPanel spectrumChartPanel01[];
	private JComboBox spectrumKindComboBox[];
	/**
	 * Shared by all four spectrum-kind boxes; one instance is needed so it can be detached while
	 * the other boxes are set programmatically.
	 */
	private ActionListener spectrumKindComboBoxActionListener;
	private JComboBox m_arSignalKindComboBox[];
	private ActionListener m_signalKindComboBoxActionListener;
	private JButton spectrumChartButton[];

	private JPanel spectrumChartPanel02[];
	private TriChart spectrumChart[];
	private BarChart octave1Chart[];
	private BarChart octave3Chart[];
	
	private JPanel signalChartPanel0[];
	private JPanel signalChartPanel01[];
	private JLabel signalChartLabel[];
	private JLabel m_arrRmsChartLabel[];
	private JLabel m_arrRmsChartLabel2[];
	private JButton signalChartButton[];
	private JButton saveSignalChartButton[];
	private LineChart signalChart[];

	/**
	 * Tab icons that mark each channel as active or inactive for the current record.
	 */
	private ImageIcon activeChannelImageIcon = null;
	private ImageIcon notActiveChannelImageIcon = null;

	/**
	 * Receives change notifications; setCurrentItem clears it for a moment so that loading a
	 * record's comments is not reported as an edit.
	 */
	private Changeable onChange = null;
	/**
	 * Static, so the chosen kind is shared by all instances and survives the panel being rebuilt:
	 * 0 selects the spectrum line, 1 selects octave1 and 2 selects octave3, both for the chart
	 * card and for SingleTableModel's rows.
	 */
	private static int spectrumKindIndex = 0; 
	/**
	 * Static like spectrumKindIndex; the value 1 makes refreshLineCharts draw the integrated
	 * signal instead of the raw one.
	 */
	private static int m_siSignalKindIndex = 0;
	/**
	 * The record now shown, or null when no row is selected; SingleTableModel and every refresh
	 * method read it.
	 */
	private Data.Item m_currentItem = null;	
	/**
	 * True until the first componentShown event, so that proportional divider locations are
	 * applied only once, after the panel has a real size.
	 */
	private boolean m_bFirstShown = true;
	
	/**
	 * All per-channel arrays and the shared listeners must exist before createMainPanel runs,
	 * because the create methods index into the arrays and attach these listener instances.
	 */
	public SpectrumPanel()
	{
		for(int i=0; i<graphicsPanel0.length; i++)
			graphicsPanel0[i] = new JPanel();
		
		graphicsPanel01 = new NotUsedPanel[4];
		for(int i=0; i<graphicsPanel01.length; i++)
			graphicsPanel01[i] = new NotUsedPanel();

		graphicsSplitPane = new JSplitPane[4];
		for(int i=0; i<graphicsSplitPane.length; i++)
			graphicsSplitPane[i] = new JSplitPane();

		spectrumChartPanel0 = new JPanel[4];
		for(int i=0; i<spectrumChartPanel0.length; i++)
			spectrumChartPanel0[i] = new JPanel();
		spectrumChartPanel0Listener = new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				spectrumChartPanel0_componentResized(e);
			}
		};

		spectrumChartPanel01 = new JPanel[4];
		for(int i=0; i<spectrumChartPanel01.length; i++)
			spectrumChartPanel01[i] = new JPanel();
		spectrumKindComboBox = new JComboBox[4];
		for(int i=0; i<spectrumKindComboBox.length; i++)
			spectrumKindComboBox[i] = new JComboBox();
		spectrumKindComboBoxActionListener = new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				spectrumKindComboBox_actionPerformed(e);
			}
		};		

		m_arSignalKindComboBox = new JComboBox[4];
		for(int i=0; i<m_arSignalKindComboBox.length; i++)
			m_arSignalKindComboBox[i] = new JComboBox();
		m_signalKindComboBoxActionListener = new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				signalKindComboBox_actionPerformed(e);
			}
		};		

		spectrumChartButton = new JButton[4];
		for(int i=0; i<spectrumChartButton.length; i++)
			spectrumChartButton[i] = new JButton();

		spectrumChartPanel02 = new JPanel[4];
		for(int i=0; i<spectrumChartPanel02.length; i++)
			spectrumChartPanel02[i] = new JPanel();
		spectrumChart = new TriChart[4];
		for(int i=0; i<spectrumChart.length; i++)
			spectrumChart[i] = new TriChart();
		octave1Chart = new BarChart[4];
		for(int i=0; i<octave1Chart.length; i++)
			octave1Chart[i] = new BarChart();
		octave3Chart = new BarChart[4];
		for(int i=0; i<octave3Chart.length; i++)
			octave3Chart[i] = new BarChart();

		signalChartPanel0 = new JPanel[4];
		for(int i=0; i<signalChartPanel0.length; i++)
			signalChartPanel0[i] = new JPanel();
		signalChartPanel01 = new JPanel[4];
		for(int i=0; i<signalChartPanel01.length; i++)
			signalChartPanel01[i] = new JPanel();
		signalChartLabel = new JLabel[4];
		for(int i=0; i<signalChartLabel.length; i++)
			signalChartLabel[i] = new JLabel();
		m_arrRmsChartLabel = new JLabel[4];
		for(int i=0; i<m_arrRmsChartLabel.length; i++)
			m_arrRmsChartLabel[i] = new JLabel();
		m_arrRmsChartLabel2 = new JLabel[4];
		for(int i=0; i<m_arrRmsChartLabel2.length; i++)
			m_arrRmsChartLabel2[i] = new JLabel();
		signalChartButton = new JButton[4];
		for(int i=0; i<signalChartButton.length; i++)
			signalChartButton[i] = new JButton();
		saveSignalChartButton = new JButton[4];
		for(int i=0; i<saveSignalChartButton.length; i++)
			saveSignalChartButton[i] = new JButton();
		signalChart = new LineChart[4];
		for(int i=0; i<signalChart.length; i++)
			signalChart[i] = new LineChart();
		
		// The static indices are copied before the layout is built; writing them back into the
		// first combo box afterwards lets that box's action listener push the earlier choice to
		// the other boxes, the chart cards and the statics.
		int savedspectrumKindIndex = spectrumKindIndex; 
		int savedSignalKindIndex = m_siSignalKindIndex; 

		// getResource resolves from the classpath root; unlike loadIcon, a missing image here is
		// not caught and stops construction.
		activeChannelImageIcon = new ImageIcon(getClass().getResource("/resources/channelon.gif"));
		notActiveChannelImageIcon = new ImageIcon(getClass().getResource("/resources/channeloff.gif"));

		createMainPanel();

		spectrumKindComboBox[0].setSelectedIndex(savedspectrumKindIndex);
		m_arSignalKindComboBox[0].setSelectedIndex(savedSignalKindIndex);

		// Layout sizing and refreshing the spectrum frame are postponed until the panel is
		// actually shown.
		this.addComponentListener(new ComponentAdapter()
			{
				@Override 
				public void componentShown(ComponentEvent e)
				{
					panel_componentShown(e);
				}
			});	
	}
	
	/**
	 * JSplitPane proportional divider locations only work once the pane has a size, so they are
	 * set on the first show. validate() comes before tablesSplitPane's divider so that the inner
	 * pane has been laid out by then. Only channel 0's graphics divider is set; the resize
	 * listener copies that size to the other three tabs. On every show, an open spectrum frame is
	 * refreshed through the button handler with a null event, which that handler never reads.
	 */
	private void panel_componentShown(ComponentEvent e)
	{
		if(m_bFirstShown)
		{
			m_bFirstShown = false;
	
			this.m_textGraphicsSplitPane.setDividerLocation(.7);
			this.m_tablesCommentsSplitPane.setDividerLocation(.8);
			this.validate();
			this.tablesSplitPane.setDividerLocation(.65);
			this.graphicsSplitPane[0].setDividerLocation(.5);
		}
		
		if(Global.spectrumFrame!=null && Global.spectrumFrame.isVisible())
			spectrumChartButton_actionPerformed(null);
	}

	/**
	 * The create methods share one pattern: each adds its child components, then calls the create
	 * method of each child that has its own content.
	 */
	private void createMainPanel()
	{
		JPanel panel = mainPanel;

		panel.setLayout(new BorderLayout());
		
		panel.add(navigatorPanel, BorderLayout.SOUTH);
		panel.add(dataPanel0, BorderLayout.CENTER);
		
		createNavigatorPanel();
		createDataPanel0();
	}

	private void createNavigatorPanel()
	{
		JPanel panel = navigatorPanel;
		
		panel.setLayout(new BorderLayout());
		
		panel.add(navigator, BorderLayout.WEST);

		createNavigator();
	}

	/**
	 * Runs a single FFT over the first 2048 samples with window type 0 and stores 1000 lines whose
	 * amplitude is the square of measureK times FFT value i+1. Bin 0 is skipped. Lines below
	 * item.lowFrequency are zeroed. For example, measureK 0.5 and an FFT value of 4 give (0.5*4)^2
	 * = 4. The decrement is then computed from the new lines, and the channel's octave1 and
	 * octave3 end up null. The channel's signal must hold at least 2048 samples.
	 */
	public static void decrementRecalculate(Data.Item item, int iChannel)
	{
		if(item==null)
			return;
		int n = 2048;
		float cosTable[] = Fft.buildCosTable(n); 
		float sinTable[] = Fft.buildSinTable(n);
		float window[] = Fft.buildWindow(0, n);
		float signal[] = new float[n];
	
		short dots[] = item.channels[iChannel].signal;
		// A channel with no signal keeps its previous spectrum unchanged.
		if(dots==null)
			return;
		for(int j=0; j<n; j++)
			signal[j] = dots[j];
		float spectrumTemp[] = Fft.fft(signal, window, cosTable, sinTable);
		float measureK = item.channels[iChannel].measureK;
		item.channels[iChannel].spectrum = new Spectrum[1000];
		for(int i=0; i<item.channels[iChannel].spectrum.length; i++)
		{
			final Spectrum line = new Spectrum();
			line.frequency = Global.getDecrementFrequency(i, item.range, 2048);
			if(line.frequency < item.lowFrequency)
				line.amplitude = 0;			
			else
				line.amplitude = measureK*spectrumTemp[i+1]*measureK*spectrumTemp[i+1];
			item.channels[iChannel].spectrum[i] = line;
		}
		item.channels[iChannel].decrement = Global.calculateDecrement(item.channels[iChannel]);

		Spectrum[] octave1=null, octave3=null;
		if(octave1!=null)
			for(int j=0; j<octave1.length; j++)
				octave1[j].amplitude*=measureK; 
		if(octave3!=null)
			for(int j=0; j<octave3.length; j++)
				octave3[j].amplitude*=measureK; 
		item.channels[iChannel].octave1 = octave1;
		item.channels[iChannel].octave3 = octave3;
	}

	/**
	 * Computes one channel's spectrum from dumpsCount FFT blocks of n samples each; n is derived
	 * from item.linesCount. Consecutive blocks start step samples apart. For example, with n=1024
	 * and overlapping 2, step is 512, so three blocks start at 0, 512 and 1024, and the signal
	 * must then hold at least 2048 samples. After the spectrum, the method computes the octave
	 * bands and the two RMS values, and it converts the stored spectrum when measureParam is 0.
	 */
	public static void recalculate(Data.Item item, int channel)
	{
		if(item==null)
			return;
		int n = Global.linesCountToN(item.linesCount);
		float cosTable[] = Fft.buildCosTable(n); 
		float sinTable[] = Fft.buildSinTable(n);
		float window[] = Fft.buildWindow(item.windowType, n);
		
		double spectrum[] = new double[n/2];
		for(int i=0; i<spectrum.length; i++)
			spectrum[i] = 0;
		float signal[] = new float[n];
		int dumpsCount = item.dumpsCount;
		short dots[] = item.channels[channel].signal;
		if(dots==null)
			return;
		// Overlapping codes 1, 2 and 3 advance by 3/4, 1/2 and 1/4 of a block; any other code
		// advances a whole block, so the blocks do not overlap.
		int offset=0, step = n;
		switch(item.overlapping)
		{
			case 1: step = 3*n/4; break;
			case 2: step = 2*n/4; break;
			case 3: step = 1*n/4; break;
		}
		for(int i=0; i<dumpsCount; i++)
		{
			for(int j=0; j<n; j++)
				signal[j] = dots[offset+j];
			float spectrumTemp[] = Fft.fft(signal, window, cosTable, sinTable);
			// Type 0 sums the blocks so they can be averaged below, and type 1 keeps the per-bin
			// maximum; for any other type the spectrum stays all zero.
			switch(item.spectrumType)
			{
				case 0 : 
					for(int j=0; j<spectrum.length; j++)
						spectrum[j] += spectrumTemp[j]; 
				break;
				case 1 : 
					for(int j=0; j<spectrum.length; j++)
						if(spectrum[j]<spectrumTemp[j])
							spectrum[j] = spectrumTemp[j]; 
				break;
			}
			offset += step;
		}
		// Only the summed type is divided; for example, bins of 2, 4 and 6 from three blocks
		// average to 4.
		if(item.spectrumType == 0)
			for(int i=0; i<spectrum.length; i++)
				spectrum[i] /= dumpsCount; 
		float measureK = item.channels[channel].measureK;
		// The line count from linesCountToCount must be below n/2, because line i reads bin i+1 so
		// that bin 0 is skipped.
		item.channels[channel].spectrum = new Spectrum[Global.linesCountToCount(item.linesCount)];
		for(int i=0; i<item.channels[channel].spectrum.length; i++)
		{
			final Spectrum line = new Spectrum();
			line.frequency = Global.getFrequency(i, item.range, item.linesCount);
			if(line.frequency < item.lowFrequency)
				line.amplitude = 0;			
			else
				line.amplitude = (float) (measureK*spectrum[i+1]);
			item.channels[channel].spectrum[i] = line;
		}
		Spectrum[] octave1=null, octave3=null;
		// Octave bands are computed only for range 0 or range 1; for other ranges both stay null
		// and the channel's old octaves are replaced with null.
		switch(item.range)
		{
			case 0 :
				octave1 = OctaveRange100.NormalQuantization.calculateOctave1(item.channels[channel].signal); 
				octave3 = OctaveRange100.NormalQuantization.calculateOctave3(item.channels[channel].signal); 
			break;
			case 1 :
				octave1 = OctaveRange1000.NormalQuantization.calculateOctave1(item.channels[channel].signal);
				octave3 = OctaveRange1000.NormalQuantization.calculateOctave3(item.channels[channel].signal);
			break;
		}
		if(octave1!=null)
		for(int j=0; j<octave1.length; j++)
		{
			octave1[j].amplitude *= measureK; 
		}
		if(octave3!=null)
		for(int j=0; j<octave3.length; j++)
		{
			octave3[j].amplitude *= measureK; 
		}
		item.channels[channel].octave1 = octave1;
		item.channels[channel].octave3 = octave3;
		
		// vrms is computed from a copy of the lines, and that copy is then converted for srms, so
		// the stored spectrum keeps its unconverted amplitudes until the measureParam step below.
		Spectrum tmpSpectrum[] = new Spectrum[item.channels[channel].spectrum.length];
		for(int i=0; i<tmpSpectrum.length; i++)
		{
			tmpSpectrum[i] = new Spectrum();
			tmpSpectrum[i].amplitude = item.channels[channel].spectrum[i].amplitude;
			tmpSpectrum[i].frequency = item.channels[channel].spectrum[i].frequency;
		}
		float amplitudes[] = new float[tmpSpectrum.length];
		for(int i=0; i<tmpSpectrum.length; i++)
			amplitudes[i] = tmpSpectrum[i].amplitude;
		// The item-level averages are overwritten on every call, so after several channels are
		// processed they hold the values of the last channel.
		item.squareAverageV = SquareAverage.calculate(amplitudes);
		item.channels[channel].vrms = item.squareAverageV;
		Fft.vSpectrumToSSpectrum(tmpSpectrum);
		for(int i=0; i<tmpSpectrum.length; i++)
			amplitudes[i] = tmpSpectrum[i].amplitude;
		item.squareAverageS = SquareAverage.calculate(amplitudes);
		item.channels[channel].srms = item.squareAverageS;
		
		// Only measureParam 0 converts the stored spectrum and both octave arrays, so the charts
		// and the value table show the converted values for that setting.
		if(item.measureParam==0)
		{
			Fft.vSpectrumToSSpectrum(item.channels[channel].spectrum);
			Fft.vSpectrumToSSpectrum(item.channels[channel].octave1);
			Fft.vSpectrumToSSpectrum(item.channels[channel].octave3);
		}
	}

	/**
	 * Connects the navigator's five buttons to the record-navigation handlers further down.
	 */
	private void createNavigator()
	{
		BzNavigator navigator = this.navigator;

		navigator.setFirstButtonIcon(loadIcon("firstrecord.gif"));
		navigator.setPriorButtonIcon(loadIcon("priorrecord.gif"));
		navigator.setNextButtonIcon(loadIcon("nextrecord.gif"));
		navigator.setLastButtonIcon(loadIcon("lastrecord.gif"));
		navigator.setDeleteButtonIcon(loadIcon("deleterecord.gif"));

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

	/**
	 * If an exception occurs while loading, including a missing resource, it is swallowed and null
	 * is returned, so a missing navigator image does not stop the panel from being built.
	 */
	private Icon loadIcon(String fileName)
	{
		ImageIcon icon = null;
		
		try
		{
			icon = new ImageIcon(getClass().getResource("/resources/"+fileName));
		}
		catch(Exception e)
		{
		}
		
		return icon;
	}

	private void createDataPanel0()
	{
		JPanel panel = dataPanel0;

		panel.setLayout(new BorderLayout());

		panel.add(m_textGraphicsSplitPane, BorderLayout.CENTER);
		
		createTextGraphicsSplitPane();
	}

	/**
	 * The left side holds the tables and the comments, and the right side holds the per-channel
	 * chart tabs.
	 */
	private void createTextGraphicsSplitPane()
	{
		JSplitPane splitPane = m_textGraphicsSplitPane;

		splitPane.setOneTouchExpandable(true);
		splitPane.setLeftComponent(m_tablesCommentsSplitPane);
		splitPane.setRightComponent(m_graphicsTabbedPane);
		
		createTablesCommentsSplitPane();
		createGraphicsTabbedPane();
	}

	private void createTablesCommentsSplitPane()
	{
		JSplitPane splitPane = m_tablesCommentsSplitPane;

		splitPane.setOneTouchExpandable(true);
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setBottomComponent(commentsPanel0);
		splitPane.setTopComponent(tablesSplitPane);
		
		createCommentsPanel0();
		createTablesSplitPane();
	}

	private void createCommentsPanel0()
	{
		JPanel panel = commentsPanel0;

		panel.setLayout(new BorderLayout());

		panel.add(commentsLabel, BorderLayout.NORTH);
		panel.add(m_commentsScrollPane, BorderLayout.CENTER);

		createCommentsScrollPane();
	}

	private void createCommentsScrollPane()
	{
		JScrollPane scrollPane = m_commentsScrollPane;

		scrollPane.setViewportView(commentsTextArea);
		
		createCommentsTextArea();
	}

	/**
	 * Every insert, remove or attribute change in the comments is reported through changed(),
	 * unless setCurrentItem has temporarily cleared onChange.
	 */
	private void createCommentsTextArea()
	{
		JTextArea textArea = commentsTextArea;

		textArea.setLineWrap(false);
		
		textArea.getDocument().addDocumentListener(new DocumentListener()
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

	/**
	 * The record list is placed on the left and the per-line value table on the right.
	 */
	private void createTablesSplitPane()
	{
		JSplitPane splitPane = tablesSplitPane;

		splitPane.setOneTouchExpandable(true);
		splitPane.setRightComponent(singleTablePanel0);
		splitPane.setLeftComponent(multiTablePanel0);

		createSingleTablePanel0();
		createMultiTablePanel0();
	}

	private void createSingleTablePanel0()
	{
		JPanel panel = singleTablePanel0;

		panel.setLayout(new BorderLayout());

		panel.add(measureParamLabel, BorderLayout.NORTH);
		panel.add(singleTableScrollPane, BorderLayout.CENTER);
		
		createSingleTableScrollPane();
	}

	private void createSingleTableScrollPane()
	{
		JScrollPane scrollPane = singleTableScrollPane;

		scrollPane.setViewportView(singleTable);
		
		createSingleTable();
	}

	/**
	 * The five columns set up here match the five entries of SingleTableModel.columnIndexes;
	 * auto-resize is off, so wide content scrolls horizontally.
	 */
	private void createSingleTable()
	{
		JTable table = singleTable;
		
		table.setModel(singleTableModel);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		final TableColumnModel columnModel = table.getColumnModel();
		
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		DefaultTableCellRenderer renderer = null;
		
		renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		columnModel.getColumn(0).setCellRenderer(renderer);
		columnModel.getColumn(1).setCellRenderer(renderer);
		columnModel.getColumn(2).setCellRenderer(renderer);
		columnModel.getColumn(3).setCellRenderer(renderer);
		columnModel.getColumn(4).setCellRenderer(renderer);

		columnModel.getColumn(0).setPreferredWidth(60);
		columnModel.getColumn(1).setPreferredWidth(60);
		columnModel.getColumn(2).setPreferredWidth(60);
		columnModel.getColumn(3).setPreferredWidth(60);
		columnModel.getColumn(4).setPreferredWidth(60);
	}

	private void createMultiTablePanel0()
	{
		JPanel panel = multiTablePanel0;

		panel.setLayout(new BorderLayout());

		panel.add(multiTableScrollPane, BorderLayout.CENTER);
		
		createMultiTableScrollPane();
	}

	private void createMultiTableScrollPane()
	{
		JScrollPane scrollPane = multiTableScrollPane;
		
		scrollPane.setViewportView(multiTable);
		
		createMultiTable();
	}

	/**
	 * The column indices used for renderers and editors follow MultiTableModel's nine columns.
	 * Columns 4, 7 and 8 get combo-box editors, which matches isCellEditable. Those combo boxes
	 * are empty until languageChanged fills them. Columns 3 and 8 keep the default renderer.
	 */
	private void createMultiTable()
	{
		JTable table = multiTable;

		table.setModel(multiTableModel);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		final TableColumnModel columnModel = table.getColumnModel();

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		DefaultTableCellRenderer renderer = null;
		
		renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		columnModel.getColumn(0).setCellRenderer(renderer);
		columnModel.getColumn(1).setCellRenderer(renderer);
		columnModel.getColumn(2).setCellRenderer(renderer);
		columnModel.getColumn(5).setCellRenderer(renderer);

		renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(JLabel.CENTER);
		columnModel.getColumn(4).setCellRenderer(renderer);
		columnModel.getColumn(6).setCellRenderer(renderer);
		columnModel.getColumn(7).setCellRenderer(renderer);

		columnModel.getColumn(0).setPreferredWidth(70);
		columnModel.getColumn(1).setPreferredWidth(60);
		columnModel.getColumn(2).setPreferredWidth(60);
		columnModel.getColumn(3).setPreferredWidth(80);
		columnModel.getColumn(4).setPreferredWidth(150);
		columnModel.getColumn(5).setPreferredWidth(90);
		columnModel.getColumn(6).setPreferredWidth(60);
		columnModel.getColumn(7).setPreferredWidth(100);
		columnModel.getColumn(8).setPreferredWidth(100);
		
		columnModel.getColumn(4).setCellEditor(new DefaultCellEditor(measureParamCellEditorComboBox));
		columnModel.getColumn(7).setCellEditor(new DefaultCellEditor(spectrumTypeCellEditorComboBox));
		columnModel.getColumn(8).setCellEditor(new DefaultCellEditor(windowTypeCellEditorComboBox));

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				multiTableSelectionModel_valueChanged(e);
			}
		});
		
        // Once a sorter is set, view rows and model rows can differ; getMultiTableSpectrumItem
        // maps a view row back to a record through its date, time and number.
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
        table.setRowSorter(sorter);

        java.util.List <RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        int columnIndexToSort = 2;
        sortKeys.add(new RowSorter.SortKey(columnIndexToSort, SortOrder.ASCENDING));

        sorter.setSortKeys(sortKeys);

        // Column 2 holds numbers as strings, so it needs a numeric comparator to sort 9 before 10;
        // plain string order would put "10" first.
        sorter.setComparator(columnIndexToSort, new NumValueComparator());
	}
    
    /**
     * Both values must be decimal integer strings, as MultiTableModel column 2 produces with
     * Integer.toString. Comparing "9" with "10" parses to 9 and 10 and returns -1.
     */
    private class NumValueComparator implements Comparator<Object>
    {
        public int compare(Object o1, Object o2)
        {
            String strNum1 = (String) o1;
            String strNum2 = (String) o2;
            int    iNum1 = Integer.parseInt(strNum1);
            int    iNum2 = Integer.parseInt(strNum2);
            
            if(iNum1 == iNum2)
	            return 0;
	        if(iNum1 < iNum2)
	        	return -1;
	        
        	return 1;
        }
    }

	/**
	 * Tabs are titled 1 to 4 and are added in channel order, so a tab's index equals its channel
	 * index. The save methods rely on this.
	 */
	private void createGraphicsTabbedPane()
	{
		JTabbedPane tabbedPane = m_graphicsTabbedPane;

		tabbedPane.setTabPlacement(JTabbedPane.TOP);
		for(int i=0; i<graphicsPanel0.length; i++)
			tabbedPane.addTab("", graphicsPanel0[i]);

		for(int i=0; i<4; i++)
			tabbedPane.setTitleAt(i, Integer.toString(i+1));
		
		for(int i=0; i<4; i++)
			createGraphicsChannelPanel0(i);
	}

	private void createGraphicsChannelPanel0(int channelIndex)
	{
		JPanel panel = graphicsPanel0[channelIndex];

		panel.setLayout(new CardLayout());

		panel.add(graphicsPanel01[channelIndex], "0");
		panel.add(graphicsSplitPane[channelIndex], "1");

		createGraphicsSplitPane(channelIndex);
	}
	
	private void createGraphicsSplitPane(int channelIndex)
	{
		JSplitPane splitPane = graphicsSplitPane[channelIndex];

		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setOneTouchExpandable(false);
		splitPane.setTopComponent(spectrumChartPanel0[channelIndex]);
		splitPane.setBottomComponent(signalChartPanel0[channelIndex]);

		createSpectrumChartPanel0(channelIndex);
		createSignalChartPanel0(channelIndex);
	}

	/**
	 * A zero minimum size lets the split divider move freely; the 200-pixel preferred height is
	 * the starting size until a resize copies another height here.
	 */
	private void createSpectrumChartPanel0(int channelIndex)
	{
		JPanel panel = spectrumChartPanel0[channelIndex];

		panel.setMinimumSize(new Dimension(0, 0));
		panel.setPreferredSize(new Dimension(0, 200));
		panel.setLayout(new BorderLayout());

		panel.add(spectrumChartPanel01[channelIndex], BorderLayout.NORTH);
		panel.add(spectrumChartPanel02[channelIndex], BorderLayout.CENTER);
		panel.addComponentListener(spectrumChartPanel0Listener);

		createSpectrumChartPanel01(channelIndex);
		createSpectrumChartPanel02(channelIndex);
	}

	/**
	 * Gives all four tabs the same divider position by copying the resized panel's size to the
	 * other three spectrum panels. Each signal panel's preferred size is set to zero, so
	 * resetToPreferredSizes gives the top the copied height and the bottom whatever is left. The
	 * listener is removed from every panel first; otherwise those resets would trigger resize
	 * events that echo back and forth between the tabs.
	 */
	private void spectrumChartPanel0_componentResized(ComponentEvent e)
	{
		JPanel panel = (JPanel) e.getSource();
		
		for(int i=0; i<spectrumChartPanel0.length; i++)
			spectrumChartPanel0[i].removeComponentListener(spectrumChartPanel0Listener);
	
		Dimension size = panel.getSize();
	
		for(int i=0; i<spectrumChartPanel0.length; i++)
			if(panel != spectrumChartPanel0[i])
			{
				spectrumChartPanel0[i].setPreferredSize(size);
				signalChartPanel0[i].setPreferredSize(new Dimension(0, 0));
				graphicsSplitPane[i].resetToPreferredSizes();
			}
		
		for(int i=0; i<spectrumChartPanel0.length; i++)
			spectrumChartPanel0[i].addComponentListener(spectrumChartPanel0Listener);
	
	}

	/**
	 * Header row above each spectrum chart: the kind selector, the two RMS labels and the button
	 * that opens the spectrum frame.
	 */
	private void createSpectrumChartPanel01(int channelIndex)
	{
		JPanel panel = spectrumChartPanel01[channelIndex];
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		panel.add(spectrumKindComboBox[channelIndex]);
		panel.add(Box.createHorizontalStrut(14));
		panel.add(m_arrRmsChartLabel[channelIndex]);
		panel.add(Box.createHorizontalStrut(8));
		panel.add(m_arrRmsChartLabel2[channelIndex]);
		panel.add(Box.createHorizontalStrut(14));
		panel.add(spectrumChartButton[channelIndex]);
		
		createChartButton(spectrumChartButton[channelIndex], "spectrumchartframe.gif");
		createspectrumKindComboBox(channelIndex);
	}

	/**
	 * Three placeholder items are added so an index can be selected before languageChanged adds
	 * the real text. The listener is attached after the items are added, so filling the box fires
	 * nothing into the handler.
	 */
	private void createspectrumKindComboBox(int channelIndex)
	{
		JComboBox comboBox = spectrumKindComboBox[channelIndex];
		
		for(int i=0; i<3; i++)
			comboBox.addItem("");

		comboBox.addActionListener(spectrumKindComboBoxActionListener);
	}

	/**
	 * Stores the chosen kind in the static field and copies it into the other three boxes with the
	 * listener detached, which avoids re-entering this handler. It then shows the matching card on
	 * every channel. An index of -1 (no selection) skips the card change. Finally it calls
	 * setCurrentItem with the same record, because the value table's row count depends on
	 * spectrumKindIndex.
	 */
	private void spectrumKindComboBox_actionPerformed(ActionEvent e)
	{
		JComboBox sender = (JComboBox)e.getSource();
		int selectedIndex = sender.getSelectedIndex();

		spectrumKindIndex = selectedIndex;
		
		for(int i=0; i<spectrumKindComboBox.length; i++)
		{
			JComboBox comboBox = spectrumKindComboBox[i];
			if(comboBox != sender)
			{
				comboBox.removeActionListener(spectrumKindComboBoxActionListener);
				comboBox.setSelectedIndex(selectedIndex);
				comboBox.addActionListener(spectrumKindComboBoxActionListener);
			}
			
			if(selectedIndex >= 0)
			{
				JPanel panel = spectrumChartPanel02[i];
				CardLayout layout = (CardLayout) panel.getLayout();
				layout.show(panel, Integer.toString(selectedIndex));
			}
		}

		setCurrentItem(m_currentItem);
	}

	/**
	 * Same sync scheme as the spectrum kind; index 1 switches all four signal charts to the
	 * integrated signal.
	 */
	private void signalKindComboBox_actionPerformed(ActionEvent e)
	{
		JComboBox sender = (JComboBox)e.getSource();
		int selectedIndex = sender.getSelectedIndex();

		m_siSignalKindIndex = selectedIndex;
		
		for(int i=0; i<m_arSignalKindComboBox.length; i++)
		{
			JComboBox comboBox = m_arSignalKindComboBox[i];
			if(comboBox != sender)
			{
				comboBox.removeActionListener(m_signalKindComboBoxActionListener);
				comboBox.setSelectedIndex(selectedIndex);
				comboBox.addActionListener(m_signalKindComboBoxActionListener);
			}
		}
		
		refreshLineCharts(selectedIndex == 1);
	}
	
	/**
	 * The card names "0", "1" and "2" must match the spectrumKindIndex values shown by
	 * spectrumKindComboBox_actionPerformed.
	 */
	private void createSpectrumChartPanel02(int channelIndex)
	{
		JPanel panel = spectrumChartPanel02[channelIndex];
		
		panel.setLayout(new CardLayout());
		
		panel.add(spectrumChart[channelIndex], "0");
		panel.add(octave1Chart[channelIndex], "1");
		panel.add(octave3Chart[channelIndex], "2");

		createSpectrumChart(channelIndex);
	}

	/**
	 * Exactly one line is created per chart, and colorsChanged and refreshSpectrumCharts later
	 * reach it with get(0).
	 */
	private void createSpectrumChart(int channelIndex)
	{
		TriChart chart = spectrumChart[channelIndex];

		TriChart.Line line = new TriChart.Line();
		line.setColor(Global.channelColor[channelIndex]);
		chart.getLines().add(line);
		chart.setMinOfMaxY(0.001);
		chart.setMinOfMaxYEnabled(true);
		chart.setMarginLeft(55);
	}

	private void createSignalChartPanel0(int channelIndex)
	{
		JPanel panel = signalChartPanel0[channelIndex];

		panel.setMinimumSize(new Dimension(0, 0));
		panel.setLayout(new BorderLayout());

		panel.add(signalChartPanel01[channelIndex], BorderLayout.NORTH);
		panel.add(signalChart[channelIndex], BorderLayout.CENTER);

		createSignalChartPanel01(channelIndex);
		createSignalChart(channelIndex);
	}

	private void createSignalChartPanel01(int channelIndex)
	{
		JPanel panel = signalChartPanel01[channelIndex];

		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		panel.add(m_arSignalKindComboBox[channelIndex]);
		panel.add(Box.createHorizontalStrut(4));
		panel.add(saveSignalChartButton[channelIndex]);
		panel.add(signalChartButton[channelIndex]);
		
		createChartButton(saveSignalChartButton[channelIndex], "save.gif");
		createChartButton(signalChartButton[channelIndex], "signalchartframe.gif");
		createSignalKindComboBox(channelIndex);
	}
	/**
	 * Two placeholder items (raw and integrated); the real text comes from languageChanged.
	 */
	private void createSignalKindComboBox(int channelIndex)
	{
		JComboBox comboBox = m_arSignalKindComboBox[channelIndex];
		
		for(int i=0; i<2; i++)
			comboBox.addItem("");

		comboBox.addActionListener(m_signalKindComboBoxActionListener);
	}

	/**
	 * Every chart button routes to button_actionPerformed, which finds the button's role by
	 * comparing the event source against the three button arrays.
	 */
	private void createChartButton(JButton button, String iconFileName)
	{
		button.setIcon(new ImageIcon(getClass().getResource("/resources/"+iconFileName)));
		button.setPreferredSize(new Dimension(19, 19));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				button_actionPerformed(e);
			}
		});
	}

	private void createSignalChart(int channelIndex)
	{
		LineChart chart = signalChart[channelIndex];
		
		chart.setMinOfMaxY(0.001);
		chart.setMinOfMaxYEnabled(true);
		chart.setMarginLeft(58);
		
		LineChart.Line line = new LineChart.Line();
		line.setColor(Global.channelColor[channelIndex]);
		chart.getLines().add(line);
	}

	/**
	 * Reapplies all translatable text. Each combo box is rebuilt with its listener detached and
	 * its selected index restored, so the rebuild does not change the shown charts. Header values
	 * are looked up by model index, so columns the user has dragged still get their own titles.
	 * The closing full-table events make both tables read their rows again.
	 */
	public void languageChanged()
	{
		commentsLabel.setText(Global.getResourceText(1232));
		for(int i=0; i<signalChartLabel.length; i++)
			signalChartLabel[i].setText(Global.getResourceText(1234));
		for(int i=0; i<signalChartButton.length; i++)
			signalChartButton[i].setToolTipText(Global.getResourceText(1231));
		for(int i=0; i<spectrumChartButton.length; i++)
			spectrumChartButton[i].setToolTipText(Global.getResourceText(1236));
		for(int i=0; i<graphicsPanel01.length; i++)
			graphicsPanel01[i].setText(Global.getResourceText(1238));

		for(int i=0; i<spectrumKindComboBox.length; i++)
		{
			JComboBox comboBox = spectrumKindComboBox[i];
			
			comboBox.removeActionListener(spectrumKindComboBoxActionListener);

			int selectedIndex = comboBox.getSelectedIndex();
			comboBox.removeAllItems();
			comboBox.addItem(Global.getResourceText(1228));
			comboBox.addItem(Global.getResourceText(1229));
			comboBox.addItem(Global.getResourceText(1230));
			comboBox.setSelectedIndex(selectedIndex);

			comboBox.addActionListener(spectrumKindComboBoxActionListener);
		}
		
		for(int i=0; i<m_arSignalKindComboBox.length; i++)
		{
			JComboBox comboBox = m_arSignalKindComboBox[i];
			
			comboBox.removeActionListener(m_signalKindComboBoxActionListener);

			int selectedIndex = comboBox.getSelectedIndex();
			comboBox.removeAllItems();
			comboBox.addItem(Global.getResourceText(1268));
			comboBox.addItem(Global.getResourceText(1269));
			comboBox.setSelectedIndex(selectedIndex);

			comboBox.addActionListener(m_signalKindComboBoxActionListener);
		}
		
		measureParamCellEditorComboBox.removeAllItems();
		for(int i=0; i<2; i++)
			measureParamCellEditorComboBox.addItem(Global.measureParamToStr(i));

		spectrumTypeCellEditorComboBox.removeAllItems();
		for(int i=0; i<2; i++)
			spectrumTypeCellEditorComboBox.addItem(Global.spectrumTypeToStr(i));
	

		windowTypeCellEditorComboBox.removeAllItems();
		for(int i=0; i<3; i++)
			windowTypeCellEditorComboBox.addItem(Global.windowTypeToStr(i));
	
		// getColumn(i) uses view order while getColumnName takes a model index, hence the
		// getModelIndex translation.
		for(int i=multiTable.getColumnCount()-1; i>=0; i--)
		{
			final int index = multiTable.getColumnModel().getColumn(i).getModelIndex();
			multiTable.getColumnModel().getColumn(i).setHeaderValue(multiTableModel.getColumnName(index));
		}
		
		for(int i=singleTable.getColumnCount()-1; i>=0; i--)
		{
			final int index = singleTable.getColumnModel().getColumn(i).getModelIndex();
			singleTable.getColumnModel().getColumn(i).setHeaderValue(singleTableModel.getColumnName(index));
		}
		
		// When no record is selected, a fallback resource text is used, because formYAxisText
		// needs the record's measureParam.
		final String strAxisText = (m_currentItem != null) ?
		Global.formYAxisText(m_currentItem.measureParam, false) : Global.getResourceText(1224);

		for(int i=0; i<4; i++)
		{
			spectrumChart[i].setXAxisText(Global.getResourceText(1176));
			spectrumChart[i].setYAxisText(strAxisText);
			signalChart[i].setXAxisText(Global.getResourceText(1271));
			signalChart[i].setYAxisText(Global.getResourceText(1224));
		}

		TableModelEvent tableModelEvent = null;

		tableModelEvent = new TableModelEvent(multiTableModel);
		multiTable.tableChanged(tableModelEvent);

		tableModelEvent = new TableModelEvent(singleTableModel);
		singleTable.tableChanged(tableModelEvent);
	}

	/**
	 * Recolours the line and bars of all four channels and repaints them; each chart must still
	 * hold the single line added when it was created.
	 */
	public void colorsChanged()
	{
		for(int i=0; i<4; i++)
		{
			Color color = Global.channelColor[i];
			
			spectrumChart[i].getLines().get(0).setColor(color);

			BarChart.Bars bars = octave1Chart[i].getBars(); 
			for(int j=0; j<bars.getCount(); j++)
				bars.get(j).setColor(color);

			bars = octave3Chart[i].getBars();
			for(int j=0; j<bars.getCount(); j++)
				bars.get(j).setColor(color);
			
			signalChart[i].getLines().get(0).setColor(color);
			
			spectrumChart[i].repaint();
			octave1Chart[i].repaint();
			octave3Chart[i].repaint();
			signalChart[i].repaint();
		}
	}

	/**
	 * A button that is in none of the three arrays is ignored.
	 */
	private void button_actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();
		
		for(int i=0; i<spectrumChartButton.length; i++)
			if(o==spectrumChartButton[i])
			{
				spectrumChartButton_actionPerformed(e);
				return;
			}
		
		for(int i=0; i<signalChartButton.length; i++)
			if(o==signalChartButton[i])
			{
				signalChartButton_actionPerformed(e);
				return;
			}
		
		for(int i=0; i<saveSignalChartButton.length; i++)
			if(o==saveSignalChartButton[i])
			{
				saveSignalChartButton_actionPerformed(e);
				return;
			}
	}

	/**
	 * The frame in Global.spectrumFrame is reused unless it is missing or is a
	 * DecrementSpectrumFrame, which is hidden and replaced by a plain SpectrumFrame. The kind
	 * index is passed only while the frame is hidden, so a frame that is already open keeps its
	 * own choice. Clearing the ICONIFIED bit restores a minimized frame while keeping any
	 * maximized bits.
	 */
	private void spectrumChartButton_actionPerformed(ActionEvent e)
	{
		SpectrumFrame frame = Global.spectrumFrame;

		if(frame == null || frame instanceof DecrementSpectrumFrame)
		{
			if(frame!=null)
				frame.setVisible(false);

			frame = new SpectrumFrame();
			Global.spectrumFrame = frame;
			frame.setTitle(Global.getResourceText(1247));
		}

		if(!frame.isVisible())
			frame.setSpectrumKindIndex(spectrumKindIndex);

		refreshSpectrumFrame();
		frame.setVisible(true);
		final int state = frame.getExtendedState();
		if((state & JFrame.ICONIFIED) == JFrame.ICONIFIED)
			frame.setExtendedState(state & ~JFrame.ICONIFIED);
	}

	/**
	 * Same create-or-reuse and de-minimize steps as for the spectrum frame; the signal frame is
	 * kept in Global.signalFrame.
	 */
	private void signalChartButton_actionPerformed(ActionEvent e)
	{
		SignalFrame frame = Global.signalFrame;

		if(frame == null)
		{
			frame = new SignalFrame();
			Global.signalFrame = frame;
			frame.setTitle(Global.getResourceText(1248));
		}

		refreshSignalFrame();
		frame.setVisible(true);
		final int state = frame.getExtendedState();
		if((state & JFrame.ICONIFIED) == JFrame.ICONIFIED)
			frame.setExtendedState(state & ~JFrame.ICONIFIED);
	}

	/**
	 * Walks the file chooser's component tree and swaps the look-and-feel's English text for
	 * resource text. Labels are matched by the "File " and "Files" prefixes and the "In:" suffix,
	 * and a button is matched by "Cancel" in any case. Every button reached also loses its
	 * tooltip.
	 */
	private void setSaveFileChooserText(Component parent)
	{
		if(parent instanceof JLabel)
		{
			JLabel label = (JLabel) parent;
			final String text = label.getText();
			if(text!=null)			
			{
				if(text.startsWith("File "))
					label.setText(Global.getResourceText(1160));
				if(text.startsWith("Files"))
					label.setText(Global.getResourceText(1161));
				if(text.endsWith("In:"))
					label.setText(Global.getResourceText(1162));
			}
		}
		else if(parent instanceof JButton)
		{
			final JButton b = (JButton) parent;
			final String text = b.getText();
			if(text!=null)			
			{
				if(text.equalsIgnoreCase("Cancel"))
					b.setText(Global.getResourceText(1001));
			}
			b.setToolTipText(null);
		}
		else if(parent instanceof Container)
		{
			Container container = (Container) parent;
			for(int i=container.getComponentCount()-1; i>=0; i--)
				setSaveFileChooserText(container.getComponent(i)); 
		}
	}

	/**
	 * The extension match is case-sensitive, so a name ending ".TXT" returns false and is reported
	 * as a failed save.
	 */
	private boolean saveToFile(String filename)
	{
		if(filename.endsWith(".txt"))
			return saveToTextFile(filename);
		if(filename.endsWith(".wav"))
			return saveToWavFile(filename);
		
		return false;
	}
	
	/**
	 * Writes the channel of the selected tab, one value per line. Values are scaled by measureK
	 * unless Global.useAdcCode is set; for example, measureK 0.5 and a sample of 100 write "50.0".
	 * If the channel has no entry signal, the file is created empty and true is still returned.
	 * Exceptions are printed and make the result false.
	 */
	private boolean saveToTextFile(String filename)
	{
		if(m_currentItem == null)
			return false;

		final int iChannel = m_graphicsTabbedPane.getSelectedIndex();
		boolean done = false;
		FileOutputStream stream = null;
		try
		{
			stream = new FileOutputStream(filename);
			if(m_currentItem.channels[iChannel].entrySignal!=null)
			{
				final int n = m_currentItem.channels[iChannel].entrySignal.length;
				float measureK = 1;
				if(!Global.useAdcCode)
					measureK = m_currentItem.channels[iChannel].measureK;
				for(int i=0; i<n; i++)
					stream.write((measureK*m_currentItem.channels[iChannel].entrySignal[i]+"\n").getBytes());
			}
			done = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// flush and close run even after a write failure, so the stream is released on every
			// path that opened it.
			if(stream!=null)
				try
				{
					stream.flush();
					stream.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
		}
		
		return done;
	}
	
	/**
	 * The sample rate is a base rate for the range multiplied by the quantization; for example,
	 * range 1 with quantization 2 gives 2560*2 = 5120. A range outside 0 to 2 leaves WavFile's own
	 * default as the base. A current record must exist here.
	 */
	private boolean saveToWavFile(String filename)
	{
		final WavFile file = new WavFile();
		
		switch(m_currentItem.range)
		{
			case 0 : file.setFrequency(256); break;
			case 1 : file.setFrequency(2560); break;
			case 2 : file.setFrequency(25600); break;
		}		
		file.setFrequency(file.getFrequency() * m_currentItem.quantization);
		
		final int iChannel = m_graphicsTabbedPane.getSelectedIndex();
		file.setData(m_currentItem.channels[iChannel].entrySignal);
		
		return file.save(filename);
	}
	
	/**
	 * Shows a localized save dialog. The folder the user browsed to is stored and saved even when
	 * the dialog is cancelled. A name with neither extension gets the extension of the selected
	 * filter, found by testing the filter against sample names. The user confirms before an
	 * existing file is overwritten. A successful save advances
	 * Global.registratorExportFileNameIndex, and a failed one shows an error dialog.
	 */
	private void saveSignalChartButton_actionPerformed(ActionEvent e)
	{
		JFileChooser fileChooser = new JFileChooser();
		
		fileChooser.setDialogTitle(Global.getResourceText(1163));
		fileChooser.setApproveButtonText(Global.getResourceText(1164));
		fileChooser.setCurrentDirectory(new File(Global.currentPath));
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
		int result = fileChooser.showDialog(this, null);
		Global.currentPath = fileChooser.getCurrentDirectory().getAbsolutePath();
		Global.save();
		// showDialog returns APPROVE_OPTION for a confirmed save, which has the same value (0) as
		// JOptionPane.OK_OPTION.
		if(result != JOptionPane.OK_OPTION)
			return;
		File file = fileChooser.getSelectedFile();
		String fileName = file.getAbsolutePath();
		if(!fileName.toLowerCase().endsWith(".wav") && !fileName.toLowerCase().endsWith(".txt"))
		{
			if(fileChooser.getFileFilter().accept(new File("a.wav")))
				file = new File(fileName + ".wav");
			else
				if(fileChooser.getFileFilter().accept(new File("a.txt")))
					file = new File(fileName + ".txt");
		}
		fileName = file.getAbsolutePath();
		if(file.exists())
		{
			Object[] buttons = {Global.getResourceText(1004), Global.getResourceText(1005)};
			JOptionPane optionPane = new JOptionPane(Global.getResourceText(1167), JOptionPane.QUESTION_MESSAGE,
				JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
			optionPane.createDialog(this, Global.getResourceText(4604)).setVisible(true);
			// Both closing the dialog and choosing the second button leave getValue unequal to the
			// first button, and both cancel the save.
			if(!buttons[0].equals(optionPane.getValue()))
				return;
		}
		
		boolean done = saveToFile(fileName);
		
		if(done==false)
		{
			Object[] buttons = {Global.getResourceText(1006)};
			JOptionPane optionPane = new JOptionPane(Global.getResourceText(4605) + fileName,
				JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
			optionPane.createDialog(this, Global.getResourceText(1170)).setVisible(true);
		}
		else Global.registratorExportFileNameIndex++;
	}

	public void setOnChange(Changeable onChange)
	{
		this.onChange = onChange; 
	}
	
	public void clear()
	{
		commentsTextArea.setText("");
	}
	
	/**
	 * Removes every item of the query list from Global.data.dataList, matching by identity. The
	 * data index j is not reset between query items, so both lists are walked backward in a single
	 * pass. A query item is found only if the query items appear in the data list in the same
	 * relative order. When at least one item was removed, the query list is cleared, the table
	 * reloads and a change is reported.
	 */
	public void delete()
	{
		commentsTextArea.setText("");
		boolean f = false;
		for(int i=Global.query.dataList.getCount()-1, j=Global.data.dataList.getCount()-1; i>=0; i--)
		{
			Object item = Global.query.dataList.getItem(i);
			for(; j>=0; j--)
				if(Global.data.dataList.getItem(j) == item)
				{
					Global.data.dataList.remove(j--);
					f=true;
					break;
				}
		}
		if(!f)
			return;
		Global.query.dataList.clear();
		TableModelEvent tableModelEvent = new TableModelEvent(multiTableModel);
		multiTable.tableChanged(tableModelEvent);
		changed();
	}
	
	/**
	 * Copies the editor text into the current record; call this before saving, because comments
	 * are otherwise stored only when the selection changes.
	 */
	public void commitData()
	{
		if(m_currentItem!=null)
			m_currentItem.comments = commentsTextArea.getText();
	}
	
	public void dataChanged()
	{
		TableModelEvent tableModelEvent = null;
		tableModelEvent = new TableModelEvent(multiTableModel);
		multiTable.tableChanged(tableModelEvent);
	}

	private void changed()
	{
		if(onChange != null)
			onChange.changed();
	}
	
	/**
	 * Selecting a row triggers multiTableSelectionModel_valueChanged, which loads the record; with
	 * an empty table the record is cleared directly, because no selection event would occur.
	 */
	public void gotoFirstRecord()
	{
		if(multiTable.getRowCount()>0)
			multiTable.getSelectionModel().setSelectionInterval(0, 0);
		else
			setCurrentItem(null);
	}

	/**
	 * The record count serves as the row count here, since the table shows one row per query
	 * record.
	 */
	public void gotoLastRecord()
	{
		int row = Global.query.dataList.getCount()-1;
		
		if(row >= 0)
			multiTable.getSelectionModel().setSelectionInterval(row, row);
	}

	/**
	 * Events that are still adjusting are skipped, so a drag selection loads the record only once.
	 * A missing or out-of-range selection loads null, and the navigator gets the row together with
	 * the total count.
	 */
	private void multiTableSelectionModel_valueChanged(ListSelectionEvent e)
	{
    	if(e.getValueIsAdjusting())
    		return;

    	ListSelectionModel lsm = (ListSelectionModel) e.getSource();

		int row = lsm.getMinSelectionIndex();
		Data.Item item = null; 
		if(row < 0 || row >= Global.query.dataList.getCount())
		{
		}
		else
			item = getMultiTableSpectrumItem(row);
		setCurrentItem(item);
		navigator.applyPosition(row, Global.query.dataList.getCount());
	}

	/**
	 * index is a view row, which may differ from the model row because of sorting. The record is
	 * found again from the row's date, time and number through dataList.find. If find returns -1,
	 * the method falls back to treating the view index as a model index.
	 */
	public Data.Item getMultiTableSpectrumItem(int index)
	{
		final String strDate = (String)multiTable.getValueAt(index, 0);
		final String strTime = (String)multiTable.getValueAt(index, 1);
		final int iNumber = Integer.parseInt((String)multiTable.getValueAt(index, 2));
		
		GregorianCalendar dateTime = Global.calendarFromDateTime(strDate, strTime);
		
		int iIdx = Global.query.dataList.find(dateTime, iNumber);
		if(iIdx == -1)
			iIdx = index;
		
		return Global.query.dataList.getItem(iIdx);
	}
	
	public int getMultiTableRowCount()
	{
		return multiTable.getRowCount();
	}

	/**
	 * The old record's comments are saved before the switch. onChange is detached while the editor
	 * is loaded, so the setText calls are not reported as user edits. The value table is refreshed
	 * before the frames and charts. The measure label is written only for measureParam 0 or 1 and
	 * keeps its earlier text for any other value.
	 */
	private void setCurrentItem(Data.Item item)
	{
		Changeable onChange = this.onChange;
		this.onChange = null;
		if(m_currentItem != null)
			m_currentItem.comments = commentsTextArea.getText();
		m_currentItem = item;
		commentsTextArea.setText(m_currentItem==null ? "" : m_currentItem.comments);
		commentsTextArea.setCaretPosition(0);
		this.onChange = onChange;
		
		TableModelEvent tableModelEvent = new TableModelEvent(singleTableModel);
		singleTable.tableChanged(tableModelEvent);

		refreshSignalFrame();
		refreshSpectrumFrame();
		activateCharts();
		refreshSpectrumCharts();
		refreshLineCharts(m_siSignalKindIndex == 1);

		if(m_currentItem==null)
			measureParamLabel.setText("");
		else
			switch(m_currentItem.measureParam)
			{
				case 0 : 
					measureParamLabel.setText(" " + Global.measureParamToStr(item.measureParam)+":"); 
				break; 
				case 1 : 
					measureParamLabel.setText(" " + Global.measureParamToStr(item.measureParam)+":"); 
				break; 
			}
		
		// A null record also resets the navigator's position display.
		if(m_currentItem==null)
			navigator.applyPosition(0, 0);
	}

	/**
	 * A channel counts as active in the frame when the record holds a channel object for that
	 * index; with no record, all four are inactive.
	 */
	private void refreshSignalFrame()
	{
		SignalFrame frame = Global.signalFrame;
		if(frame == null)
			return;

		for(int i=0; i<4; i++)
		{
			Data.Channel channel = null;
			if(m_currentItem != null)
				channel = m_currentItem.channels[i];
			frame.setActiveChannel(i, channel != null);
		}

		frame.setCurrentItem(m_currentItem);
	}
	
	/**
	 * The sample interval comes from the range (1/256, 1/2560 or 1/25600 seconds) divided by the
	 * quantization; for example, range 1 with quantization 2 gives 1/5120. The x values run from 0
	 * up to just below period, in steps of period/n. The integrated values are scaled by measureK.
	 */
	private void integrateLineCharts()
	{
		for(int i=0; i<4; i++)
		{
			final LineChart.Line line = signalChart[i].getLines().get(0);
			line.removeAllPoints();
			if(m_currentItem != null && m_currentItem.isChannelActive(i))
			{
				final Data.Channel channel = m_currentItem.channels[i]; 
				if(channel.entrySignal != null)
				{
					final int n = channel.entrySignal.length;
				
					float fDeltaT;
					
					switch(m_currentItem.range)
					{
						case 0 : fDeltaT = 1f/256f; break; 
						case 1 : fDeltaT = 1f/2560f; break; 
						default : fDeltaT = 1f/25600f; break; 
					}
					fDeltaT /= m_currentItem.quantization;
					
					final float[] arIntegrSignal = new float[n];
					
					integrateSignal(channel.entrySignal, arIntegrSignal, fDeltaT);
					
					for(int j=0; j<n; j++)		
					{
						final Point2D point = new Point2D.Float(j*m_currentItem.period/n,
							channel.measureK*arIntegrSignal[j]);
						line.addPoint(point);
					}
				}
			}
			signalChart[i].repaint();
		}
	}

	// Running sum of the previous samples scaled by the time step
	private void integrateSignal(short[] arSignal, float[] arResult, float fDeltaT)
	{
		// Each result adds the time step times the previous sample, so the output lags one sample
		// behind. For example, samples {2, 4} with a step of 0.5 give {0, 1}, and a third sample
		// would be 1 + 0.5*4 = 3.
		float yprevios = 0;
		float xprevios = 0;

		for(int i=0; i<arSignal.length; i++)
		{
			float ycurrent = yprevios + fDeltaT*xprevios;
			yprevios = ycurrent;
			xprevios = arSignal[i];
			arResult[i] = ycurrent;
		}
	}
	
	private void refreshSpectrumFrame()
	{
		SpectrumFrame frame = Global.spectrumFrame;
		if(frame == null)
			return;

		for(int i=0; i<4; i++)
		{
			Data.Channel channel = null;
			if(m_currentItem != null)
				channel = m_currentItem.channels[i];
			frame.setActiveChannel(i, channel != null);
		}

		frame.setCurrentItem(m_currentItem);
	}
	
	/**
	 * Each channel shows chart card "1" and the active icon when the current record reports that
	 * channel as active; otherwise it shows the NotUsedPanel card and the inactive icon.
	 */
	private void activateCharts()
	{
		for(int i=0; i<4; i++)
		{
			int page = 0;
			if(m_currentItem != null)
				if(m_currentItem.isChannelActive(i))
					page = 1;

			JPanel panel = graphicsPanel0[i];
			CardLayout layout = (CardLayout) panel.getLayout();
			layout.show(panel, Integer.toString(page));
			
			if(page==0)
				m_graphicsTabbedPane.setIconAt(i, notActiveChannelImageIcon);
			else
				m_graphicsTabbedPane.setIconAt(i, activeChannelImageIcon);
		}
	}

	/**
	 * Clears and refills all three chart kinds for every channel, whatever kind is currently
	 * shown, so switching cards needs no recalculation. The first RMS label shows srms when
	 * measureParam is 0 and vrms otherwise, and the second always shows srms. Axis text follows
	 * the record's measureParam.
	 */
	private void refreshSpectrumCharts()
	{
		final String strAxisText = (m_currentItem != null) ?
				Global.formYAxisText(m_currentItem.measureParam, false) : Global.getResourceText(1224);
		
		for(int i=0; i<4; i++)
		{
			if(spectrumChart[i].getLines().getCount()>0)
				spectrumChart[i].getLines().get(0).removeAllPoints();
			octave1Chart[i].getBars().removeAll();
			octave3Chart[i].getBars().removeAll();

			spectrumChart[i].setYAxisText(strAxisText);
			octave1Chart[i].setYAxisText(strAxisText);
			octave3Chart[i].setYAxisText(strAxisText);
			
			if(m_currentItem != null && m_currentItem.isChannelActive(i))
			{
				Data.Channel channel = m_currentItem.channels[i];
				
				m_arrRmsChartLabel[i].setText(Global.formatSquareAverage1ByParam(Global.
					squareAverageToStr(m_currentItem.measureParam == 0 ? channel.srms : channel.vrms), m_currentItem.measureParam, m_currentItem.sensorType));
				m_arrRmsChartLabel2[i].setText(Global.formatSquareAverage2ByParam(Global.
					squareAverageToStr(channel.srms), m_currentItem.measureParam, m_currentItem.sensorType));
				
				Spectrum spectrum[] = channel.spectrum;
				if(spectrum!=null)
				{
					TriChart.Line line = spectrumChart[i].getLines().get(0);
					for(int j=0; j<spectrum.length; j++)		
					{
						Point2D point = new Point2D.Float(spectrum[j].frequency, spectrum[j].amplitude);
						line.addPoint(point);
					}
				}
				
				spectrum = channel.octave1;
				if(spectrum!=null)
				{
					BarChart.Bars bars = octave1Chart[i].getBars();
					for(int j=0; j<spectrum.length; j++)		
					{
						BarChart.Bar bar = new BarChart.Bar(); 
						bar.setColor(Global.channelColor[i]);
						bar.setPoint(new Point2D.Float(spectrum[j].frequency, spectrum[j].amplitude));
						// Only every second octave bar and every third third-octave bar gets a
						// frequency label, which leaves room between the labels.
						if(j%2==0)
							bar.setTextX(Global.frequencyToStr(spectrum[j].frequency, 3));
						bars.add(bar);
					}
				}
				
				spectrum = channel.octave3;
				if(spectrum!=null)
				{
					BarChart.Bars bars = octave3Chart[i].getBars();
					for(int j=0; j<spectrum.length; j++)		
					{
						BarChart.Bar bar = new BarChart.Bar(); 
						bar.setColor(Global.channelColor[i]);
						bar.setPoint(new Point2D.Float(spectrum[j].frequency, spectrum[j].amplitude));
						if(j%3==0)
							bar.setTextX(Global.frequencyToStr(spectrum[j].frequency, 3));
						bars.add(bar);
					}
				}
			}
			
			spectrumChart[i].repaint();
			octave1Chart[i].repaint();
			octave3Chart[i].repaint();
		}
	}

	/**
	 * Raw mode plots measureK times each entry-signal sample against time j*period/n; integrated
	 * mode is delegated to integrateLineCharts.
	 */
	private void refreshLineCharts(boolean bIntegrated)
	{
		if(bIntegrated)
			integrateLineCharts();
		else
		{
			for(int i=0; i<4; i++)
			{
				final LineChart.Line line = signalChart[i].getLines().get(0);
				line.removeAllPoints();
				if(m_currentItem != null && m_currentItem.isChannelActive(i))
				{
					final Data.Channel channel = m_currentItem.channels[i]; 
					if(channel.entrySignal != null)
						for(int j=0, n=channel.entrySignal.length; j<n; j++)		
						{
							final Point2D point = new Point2D.Float(j*m_currentItem.period/n, channel.measureK*channel.entrySignal[j]);
							line.addPoint(point);
						}
				}
				signalChart[i].repaint();
			}
		}
	}
	
	private void navigatorFirstButton_actionPerformed(ActionEvent e)
	{
		gotoFirstRecord();
	}

	/**
	 * The decrement happens after the comparison: for row 3, row 2 is selected, and for row 0 or
	 * no selection (-1), nothing happens.
	 */
	private void navigatorPriorButton_actionPerformed(ActionEvent e)
	{
		int row = multiTable.getSelectionModel().getMinSelectionIndex();
	
		if(row-- > 0)
			multiTable.getSelectionModel().setSelectionInterval(row, row);
	}

	/**
	 * With no selection, -1 + 1 selects the first row.
	 */
	private void navigatorNextButton_actionPerformed(ActionEvent e)
	{
		int row = multiTable.getSelectionModel().getMinSelectionIndex();
	
		row++;
		
		if(row < Global.query.dataList.getCount())
			multiTable.getSelectionModel().setSelectionInterval(row, row);
	}

	private void navigatorLastButton_actionPerformed(ActionEvent e)
	{
		gotoLastRecord();
	}

	/**
	 * The record is removed from both lists and the table reloads. Removing the last row moves the
	 * selection up by one. When the list is now empty, the current record is cleared directly,
	 * because no selection event would fire.
	 */
	private void navigatorDeleteButton_actionPerformed(ActionEvent e)
	{
		int row = multiTable.getSelectionModel().getMinSelectionIndex();
		if(row < 0)
			return;
		
		Data.Item item = getMultiTableSpectrumItem(row);
		Global.query.dataList.remove(item);
		Global.data.dataList.remove(item);
		dataChanged();
		if(row == Global.query.dataList.getCount())
			row--;
		if(row < 0)
			setCurrentItem(null);
		else
			multiTable.getSelectionModel().setSelectionInterval(row, row);
		
		changed();
	}
	
	public Data.Item getCurrentItem()
	{
		return m_currentItem;
	}
	
	/**
	 * Unlike Data.Item.isChannelActive, which the charts use, this checks only that a channel
	 * object exists at that index.
	 */
	public boolean isChannelActive(int channelIndex)
	{
		if(m_currentItem != null)
			if(m_currentItem.channels[channelIndex] != null)
				return true;
		
		return false;
	}

	/**
	 * Column 0 holds the frequencies, taken from the first channel the record reports as active.
	 * Columns 1 to 4 hold the amplitudes of channels 0 to 3. Which array is read (lines, octave1
	 * or octave3) follows the static spectrumKindIndex. For example, with index 1 and an octave1
	 * array of 10 bands, the table shows 10 rows.
	 */
	private class SingleTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = -5335261166504496167L;

		private int[] columnIndexes = new int[]
		{
			1176,
			1243, 1244, 1245, 1246
		};
		
		public String getColumnName(int col)
		{
			return Global.getResourceText(columnIndexes[col]);
		}

		public int getColumnCount()
		{
			return columnIndexes.length;
		}

		/**
		 * The row count comes from the first active channel only, so a longer array in another
		 * channel is cut off and a shorter one shows blank cells.
		 */
		public int getRowCount()
		{
			if(m_currentItem == null)
				return 0;
			Data.Channel channel = null;
			for(int i=0, n=4; i<n; i++)
				if(m_currentItem.isChannelActive(i))
				{
					channel = m_currentItem.channels[i];
					break; 
				}
			if(channel == null)
				return 0;	

			Spectrum[] spectrum = null;

			switch(spectrumKindIndex)
			{
				case 0 : spectrum = channel.spectrum; break;
				case 1 : spectrum = channel.octave1; break;
				case 2 : spectrum = channel.octave3; break;
			}

			if(spectrum == null)
				return 0;
			
			return spectrum.length;
		}

		public Object getValueAt(int row, int col)
		{
			if(m_currentItem == null)
				return "";
			Data.Channel channel = null;
			Spectrum[] spectrum = null;

			if(col==0)
			{
				for(int i=0, n=4; i<n; i++)
					if(m_currentItem.isChannelActive(i))
					{
						channel = m_currentItem.channels[i];
						break; 
					}
				if(channel == null)
					return "";	
	
				switch(spectrumKindIndex)
				{
					case 0 : spectrum = channel.spectrum; break;
					case 1 : spectrum = channel.octave1; break;
					case 2 : spectrum = channel.octave3; break;
				}
				
				if(spectrum == null)
					return "";
				if(spectrum.length <= row)
					return "";
					
				return Global.frequencyToStr(spectrum[row].frequency, 3);
			}
			
			// Only four amplitude columns exist, so column indices 5 and above return blank.
			if(col >= 5)
				return ""; 

			// Column 1 maps to channel 0 and column 4 to channel 3; a channel without data shows
			// blank cells.
			channel = m_currentItem.channels[col-1];
			if(channel == null)
				return "";	

			switch(spectrumKindIndex)
			{
				case 0 : spectrum = channel.spectrum; break;
				case 1 : spectrum = channel.octave1; break;
				case 2 : spectrum = channel.octave3; break;
			}
			
			if(spectrum == null)
				return "";
			if(spectrum.length <= row)
				return "";
				
			return Global.amplitudeToStr(spectrum[row].amplitude);
		}
	}

	/**
	 * One row per record in Global.query.dataList, in model order; the row sorter set in
	 * createMultiTable decides what order is shown.
	 */
	private class MultiTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = -6586467961401842161L;

		private int[] columnIndexes = new int[]
		{
			1179,
			1180, 
			1181,
			1182,
			1220,
			1263,
			1196,
			1206, 
			1207
		};
		
		public String getColumnName(int col)
		{
			return Global.getResourceText(columnIndexes[col]);
		}

		public int getColumnCount()
		{
			return columnIndexes.length;
		}

		/**
		 * With no query loaded, the table is empty.
		 */
		public int getRowCount()
		{
			if(Global.query==null)
				return 0;
			return Global.query.dataList.getCount();
		}

		public boolean isCellEditable(int row, int col)
		{
			switch(col)
			{
				case 4 : return true;
				case 7 : return true;
				case 8 : return true;
				default : return false;
			}
		}
		
		public Object getValueAt(int row, int col)
		{
			if(Global.query==null)
				return "";
			if(Global.query.dataList.getCount() <= row)
				return "";
			
			Data.Item item = Global.query.dataList.getItem(row);
			switch(col)
			{
				case 0 : return Global.dateToStr(item.date);
				case 1 : return Global.timeToStr(item.date);
				case 2 : return Integer.toString(item.number);
				case 3 : return Global.objToStr(item);
				case 4 : return Global.measureParamToStr(item.measureParam);
				case 5 : return Global.rangeToStr(item.range);
				case 6 : return Global.periodToStr(item.period);
				case 7 : return Global.spectrumTypeToStr(item.spectrumType);
				case 8 : return Global.windowTypeToStr(item.windowType);
			}
			
			return "";
		}

		/**
		 * The edited text is matched against the localized names to find the new index; if nothing
		 * matches, the old value stays, but the record is still recalculated. A measure-parameter
		 * change recalculates the octave bands as well as the spectrum, while the other two
		 * columns recalculate only the spectrum. setCurrentItem then shows the edited record, and
		 * changed() reports the edit.
		 */
		public void setValueAt(Object value, int row, int col)
		{
			if(Global.query==null)
				return;
			if(Global.query.dataList.getCount() <= row)
				return;
			
			Data.Item item = Global.query.dataList.getItem(row);
			switch(col)
			{
				case 4 : 
					for(int i=0; i<2; i++)
						if(value.toString().compareTo(Global.measureParamToStr(i)) == 0)
						{ item.measureParam = i; break; }
					Data.calculateSpectrum(item); 
					Data.zeroCorrectSpectrum(item); 
					Data.calculateOctave1(item); 
					Data.calculateOctave3(item); 
				break; 
				case 7 : 
					for(int i=0; i<2; i++)
						if(value.toString().compareTo(Global.spectrumTypeToStr(i)) == 0)
							{ item.spectrumType = i; break; }
					Data.calculateSpectrum(item); 
					Data.zeroCorrectSpectrum(item);
				break; 
				case 8 : 
					for(int i=0; i<3; i++)
						if(value.toString().compareTo(Global.windowTypeToStr(i)) == 0)
							{ item.windowType = i; break; }
					Data.calculateSpectrum(item); 
					Data.zeroCorrectSpectrum(item);
				break; 
			}
			
			setCurrentItem(item);
			changed();
		}
	}
}
