/*
 * Builds a Swing panel that shows one channel of the current Data.Item as a zoomable spectrum line
 * and two bar charts in tabs. The panel can switch itself to a layout with four internal frames,
 * one per channel. Both layouts clear this panel and re-add shared components, so the same tool
 * bar moves between them, and m_bAlternatePanel records which layout is active. setCurrentItem
 * feeds data in: dataChanged copies series into the charts and languageChanged refreshes captions
 * from Global resource texts. Shared listeners dispatch on the event source, and the bottom
 * buttons hand the visible tab's series to export, print or a plain-text save.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Панель спектрограммы.
 */
class SpectrumFramePanel extends JPanel {
    private static final long serialVersionUID = 1568957332731642686L; 

    /**
     * Alias for the panel itself. createMainPanel and createAlternatePanel empty it and refill it
     * with a different layout, so components held in the other fields move in and out of it.
     */
    private JPanel m_mainPanel = this;

    /**
     * Hosts the four channel frames in the alternate layout only. The initial layout, tile and
     * cascade code all read its current width and height.
     */
    private JDesktopPane m_desktopPane;
    /**
     * Chooses which chart each channel frame shows. Its item index is used as the card name in
     * ChannelInternalFrame, so items 0, 1 and 2 must stay in that order.
     */
    private JComboBox m_spectrumKindComboBox = new JComboBox();
    /**
     * One toggle button per channel frame, indexed like m_arChannelInternalFrames; pressing one
     * flips that frame's visibility.
     */
    private JToggleButton[] m_arChannelButtons = null;
    /**
     * Kept in a field so it can be detached while the combo is repopulated or set from code, then
     * attached again.
     */
    private ActionListener m_spectrumKindComboBoxListener;
    /**
     * Four frames for the alternate layout, created once in the constructor and reused on every
     * switch.
     */
    private ChannelInternalFrame[] m_arChannelInternalFrames;
    private JButton m_tileButton;
    private JButton m_cascadeButton;
    private JButton m_alternateButton;

    private javax.swing.JTabbedPane mainTabbedPane;
    private javax.swing.JPanel m_spectrumPanel0;
    private javax.swing.JToolBar m_spectrumToolBar;
    private javax.swing.JButton spectrumToSizeButton;
    private javax.swing.JButton spectrumToWidthButton;
    private javax.swing.JButton spectrumToHeightButton;
    private javax.swing.JLabel spectrumXScaleLabel;
    private javax.swing.JSlider spectrumXScaleSlider;
    private javax.swing.JLabel spectrumYScaleLabel;
    private javax.swing.JSlider spectrumYScaleSlider;
    private javax.swing.JPanel spectrumPanel01;
    private javax.swing.JPanel m_decrementResultPanel;
    private javax.swing.JLabel m_lbDecrement;
    private javax.swing.JLabel m_lbDecrementValue;
    private javax.swing.JLabel m_lbMainTone;
    private javax.swing.JLabel m_lbMainToneValue;
    private javax.swing.JScrollPane spectrumTriChartScrollPane;

    private javax.swing.JPanel octave1Panel0;
    private javax.swing.JPanel octave3Panel0;
    private TriChart m_spectrumChart;
    private TriChart.Line m_spectrumLine0;
    private BarChart octave1Chart;
    private BarChart octave3Chart;

    private javax.swing.JPanel buttonsPanel0;
    private javax.swing.JButton exportToExcelButton;
    private javax.swing.JButton saveToFileButton;
    private javax.swing.JButton printButton;

    /**
     * Item being shown; null means nothing is loaded, and each method that reads channels checks
     * it first.
     */
    private Data.Item m_currentItem = null;
    /**
     * Index into m_currentItem.channels used by the main layout, export, print and save. The
     * channel at this index is expected to be non-null whenever an item is set.
     */
    private int m_iChannel;
    private boolean firstTimeOpened = false;
    /**
     * Must be set before the alternate layout is first opened, because createAlternatePanel calls
     * setVisible on it.
     */
    private JFrame m_parentFrame;
    /**
     * True while the four-frame layout is active; setCurrentItem(Data.Item, int) and the alternate
     * button handler branch on it.
     */
    private boolean m_bAlternatePanel = false;

    /**
     * Конструктор панели.
     */
    public SpectrumFramePanel() {
        // All components are created up front, because the layout methods only arrange existing
        // objects and may run many times as the user switches layouts.
        m_desktopPane = new JDesktopPane();

        m_arChannelButtons = new JToggleButton[4];
        for (int i = 0; i < m_arChannelButtons.length; i++) {
            m_arChannelButtons[i] = new JToggleButton();
        }

        m_spectrumKindComboBoxListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                spectrumKindComboBox_actionPerformed(e);
            }   
        };

        m_arChannelInternalFrames = new ChannelInternalFrame[4];
        for (int i = 0; i < m_arChannelInternalFrames.length; i++) {
            m_arChannelInternalFrames[i] = new ChannelInternalFrame();
        }

        m_tileButton = new JButton();
        m_cascadeButton = new JButton();
        m_alternateButton = new JButton();

        mainTabbedPane = new javax.swing.JTabbedPane();
        m_spectrumPanel0 = new javax.swing.JPanel();
        m_spectrumToolBar = new javax.swing.JToolBar();
        spectrumToSizeButton = new javax.swing.JButton();
        spectrumToWidthButton = new javax.swing.JButton();
        spectrumToHeightButton = new javax.swing.JButton();
        spectrumXScaleLabel = new javax.swing.JLabel();
        spectrumXScaleSlider = new javax.swing.JSlider();
        spectrumYScaleLabel = new javax.swing.JLabel();
        spectrumYScaleSlider = new javax.swing.JSlider();
        spectrumPanel01 = new javax.swing.JPanel();
        m_decrementResultPanel = new javax.swing.JPanel();
        m_lbDecrement = new javax.swing.JLabel();
        m_lbDecrementValue = new javax.swing.JLabel();
        m_lbMainTone = new javax.swing.JLabel();
        m_lbMainToneValue = new javax.swing.JLabel();
        spectrumTriChartScrollPane = new javax.swing.JScrollPane();

        octave1Panel0 = new javax.swing.JPanel();
        octave3Panel0 = new javax.swing.JPanel();

        m_spectrumChart = new TriChart();
        m_spectrumLine0 = new TriChart.Line();

        octave1Chart = new BarChart();
        octave3Chart = new BarChart();

        buttonsPanel0 = new javax.swing.JPanel();
        exportToExcelButton = new javax.swing.JButton();
        saveToFileButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();

        // The tabs must exist before languageChanged runs, since it sets the titles of tabs 0 to
        // 2. The decrement captions are then blanked because no item is loaded yet.
        createMainPanel();
        languageChanged();
        m_lbDecrement.setText("");
        m_lbMainTone.setText("");

        // With no item this only empties the line and bars and applies the default axis caption.
        dataChanged();

        // Each resize re-derives the chart's preferred size from the scale sliders, so a zoom
        // factor stays relative to the new viewport size.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e)
            {
                panel_componentResized(e);
            }
        });
    }

    private void panel_componentResized(ComponentEvent e) {
        scaleChanged();
    }

    /**
     * Создание главной панели.
     */
    private void createMainPanel() {
        // Clears the flag first so later setCurrentItem calls fill the single-channel charts
        // again. The content is rebuilt with tabs in the centre and the export, save and print row
        // at the bottom. The spectrum tool bar is refilled inside the first tab, which also takes
        // it back from the alternate layout.
        m_bAlternatePanel = false;

        JPanel panel = m_mainPanel;
        panel.removeAll();

        panel.setLayout(new BorderLayout());
        panel.add(mainTabbedPane, BorderLayout.CENTER);
        panel.add(buttonsPanel0, BorderLayout.SOUTH);

        createMainTabbedPane();
        createButtonsPanel0();
    }

    public void setParentFrame(JFrame parent) {
        m_parentFrame = parent;
    }


    /**
     * Лоадинг альтернативной панели.
     */
    private void createAlternatePanel() {
        // The shared m_spectrumToolBar is moved to the top of this panel. It is refilled with the
        // kind combo, channel buttons, tile, cascade and alternate buttons, replacing the scale
        // controls it holds in the main layout.
        m_bAlternatePanel = true;

        JPanel panel = m_mainPanel;
        panel.removeAll();

        panel.setLayout(new BorderLayout());
        panel.add(m_spectrumToolBar, BorderLayout.NORTH);
        panel.add(m_desktopPane, BorderLayout.CENTER);

        createToolBar();
        createDesktopPane();

        // Run again so the newly listed combo items and the frame titles get their captions.
        languageChanged();

        // Resizes this panel to a quarter of the screen width and the full screen height, anchored
        // at the origin of its parent.
        setSize(
            (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth()/4,
            (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight()
        );
        setLocation(0, 0);

        // Starts every frame and the combo on card 0, the spectrum line.
        setSpectrumKindIndex(0);

        // The parent frame is shown before initializeChannelInternalFrames reads the desktop's
        // current size. A zero-sized desktop would leave zero-sized frames.
        m_parentFrame.setVisible(true);

        initializeChannelInternalFrames();

        refreshAlternatePanel();
    }

    /**
     * Обновить отображение текущего объекта по альтернативной панели.
     */
    private void refreshAlternatePanel() {
        // For each of the four channels, shows the chart cards when the item has data for that
        // channel and the placeholder card otherwise. With no item, all four show the placeholder.
        // The data itself is then loaded by setCurrentItem.
        for (int i=0; i<4; i++) {
            Data.Channel channel = null;
            if (m_currentItem != null) {
                channel = m_currentItem.channels[i];
            } 
            
            setActiveChannel(i, channel != null);
        }

        setCurrentItem(m_currentItem);
    }

    /**
     * Назначить текущий объект.
     * @param item
     */
    public void setCurrentItem(Data.Item item) {
        // Stores the item without touching m_iChannel and gives each frame its own channel's
        // spectrum, octave1 and octave3 arrays. A missing item or channel passes null, which
        // empties that frame's chart and bars.
        m_currentItem = item;
        for (int i = 0; i < 4; i++) {
            Spectrum[] spectrum = null;
            if (m_currentItem != null) {
                if (m_currentItem.channels[i] != null) {
                    spectrum = m_currentItem.channels[i].spectrum;
                }
            }
            m_arChannelInternalFrames[i].setSpectrum(spectrum);

            Spectrum[] octave1 = null;
            if (m_currentItem != null) {
                if (m_currentItem.channels[i] != null) {
                    octave1 = m_currentItem.channels[i].octave1;
                }
            }
            m_arChannelInternalFrames[i].setOctave1(octave1);

            Spectrum[] octave3 = null;
            if (m_currentItem != null) {
                if (m_currentItem.channels[i] != null) {
                    octave3 = m_currentItem.channels[i].octave3;
                }
            }
            m_arChannelInternalFrames[i].setOctave3(octave3);
        }
    }

    /**
     * Назначить канал активным.
     * @param channelIndex
     * @param active
     */
    public void setActiveChannel(int channelIndex, boolean active) {
        // channelIndex must be 0 to 3; true shows the chart stack, false shows the placeholder.
        m_arChannelInternalFrames[channelIndex].setActiveChannel(active);
    }

    /**
     * Инициализация внутренних фреймов канала.
     */
    private void initializeChannelInternalFrames() {
        // Stacks the frames in equal horizontal strips across the full desktop width. Each strip
        // runs from its truncated start to its truncated end, so the strips meet without gaps. For
        // a height of 1001 the bounds are 0–250, 250–500, 500–750 and 750–1001, the last one 251
        // pixels tall.
        int desktopWidth = m_desktopPane.getWidth();
        int desktopHeight = m_desktopPane.getHeight();

        for (int i=0; i<m_arChannelInternalFrames.length; i++) {
            float y0 = ((float ) i)*desktopHeight/m_arChannelInternalFrames.length;
            float y1 = ((float ) i+1)*desktopHeight/m_arChannelInternalFrames.length;

            m_arChannelInternalFrames[i].setBounds(0, (int) y0, desktopWidth, (int) y1 - (int) y0);
        }

        // setSelected can throw a PropertyVetoException; in that case the first frame simply stays
        // unselected.
        try {
            m_arChannelInternalFrames[0].setSelected(true);
        } catch (Exception exception) {
        }

        // Marks every channel button as pressed to match the frames, all of which are visible at
        // this point.
        for (int i = 0; i < m_arChannelButtons.length; i++) {
            m_arChannelButtons[i].setSelected(true);
        }
    }

    /**
     * Switches the frames directly, then moves the combo with its listener detached, so the change
     * does not run through spectrumKindComboBox_actionPerformed a second time.
     */
    private void setSpectrumKindIndex(int index) {
        for (int i = 0; i < m_arChannelInternalFrames.length; i++) {
            m_arChannelInternalFrames[i].setSpectrumKindIndex(index);
        }
        m_spectrumKindComboBox.removeActionListener(m_spectrumKindComboBoxListener);
        m_spectrumKindComboBox.setSelectedIndex(index);
        m_spectrumKindComboBox.addActionListener(m_spectrumKindComboBoxListener);
    }

    private void createToolBar() {
        JToolBar bar = m_spectrumToolBar;
        // Emptied first because the bar may still hold the main layout's buttons and scale
        // sliders.
        bar.removeAll();

        bar.setFloatable(false);

        BzBorder border1 = new BzBorder();
        border1.setOuterBevelType(1);
        border1.setLeftEnabled(false);
        border1.setRightEnabled(false);
        border1.setTopEnabled(false);

        EmptyBorder border2 = new EmptyBorder(2, 2, 2, 2);

        bar.setBorder(BorderFactory.createCompoundBorder(border1, border2));

        bar.add(m_spectrumKindComboBox);
        bar.addSeparator(new Dimension(8, 0));
        for (int i = 0; i < m_arChannelButtons.length; i++) {
            bar.add(m_arChannelButtons[i]);
        }
        bar.addSeparator(new Dimension(8, 0));
        bar.add(m_tileButton);
        bar.add(m_cascadeButton);
        bar.addSeparator(new Dimension(8, 0));
        bar.add(m_alternateButton);

        // Icons are set after the buttons are added. The channel buttons get channel1.gif to
        // channel4.gif, built from i + 1.
        createSpectrumKindComboBox();

        for (int i = 0; i < m_arChannelButtons.length; i++) {
            createButton(m_arChannelButtons[i], "channel" + Integer.toString(i + 1) + ".gif");
        }

        // These fields are typed JButton, so the JButton overload of createButton (through
        // loadIcon) is chosen. The channel toggle buttons above use the AbstractButton overload
        // instead.
        createButton(m_tileButton, "tile.gif");
        createButton(m_cascadeButton, "cascade.gif");
        createButton(m_alternateButton, "spectrumchartframe16.gif");
    }

    private void createSpectrumKindComboBox() {
        JComboBox combo = m_spectrumKindComboBox;

        // JToolBar lays its children out with BoxLayout, which stretches a component up to its
        // maximum size. Capping the width at 128 keeps the combo from taking the free space while
        // keeping its preferred height.
        Dimension size = combo.getPreferredSize();
        size.width = 128;
        combo.setMaximumSize(size);

        combo.addActionListener(m_spectrumKindComboBoxListener);
    }

    /**
     * Shows the selected card index in all four frames.
     */
    public void spectrumKindComboBox_actionPerformed(ActionEvent e) {
        int selectedIndex = m_spectrumKindComboBox.getSelectedIndex();
        for (int i = 0; i < m_arChannelInternalFrames.length; i++) {
            m_arChannelInternalFrames[i].setSpectrumKindIndex(selectedIndex);
        }
    }

    /**
     * One listener shared by every tool bar button; button_actionPerformed dispatches on the event
     * source.
     */
    private ActionListener m_toolButtonsActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            button_actionPerformed(e);
        }
    };

    /**
     * Removing before adding keeps a single copy of the shared listener, even though the layout
     * builders call this on each rebuild. The icon is resolved directly from the /resources/
     * folder on the class path.
     */
    private void createButton(AbstractButton button, String iconFileName) {
        button.removeActionListener(m_toolButtonsActionListener);
        if (iconFileName != null) {
            button.setIcon(new ImageIcon(getClass().getResource("/resources/" + iconFileName)));
        }
        button.addActionListener(m_toolButtonsActionListener);
    }

    /**
     * Removes and re-adds the four frames, then reapplies their flags, colour and visibility. A
     * frame hidden by its close button or a channel button is therefore visible again after each
     * switch.
     */
    private void createDesktopPane() {
        JDesktopPane desktop = m_desktopPane;
        desktop.removeAll();

        for (int i = 0; i < m_arChannelInternalFrames.length; i++) {
            desktop.add(m_arChannelInternalFrames[i]);
        }

        for (int i = 0; i < m_arChannelInternalFrames.length; i++) {
            createChannelInternalFrame(i);
        }
    }

    /**
     * Global.channelColor must hold an entry for each of the four indices; the colour tints that
     * frame's line and bars.
     */
    private void createChannelInternalFrame(int channelIndex) {
        ChannelInternalFrame frame = m_arChannelInternalFrames[channelIndex];
        frame.setIconifiable(true);
        frame.setClosable(true);
        frame.setResizable(true);
        frame.setMaximizable(true);
        frame.setChannelColor(Global.channelColor[channelIndex]);
        frame.setVisible(true);
    }


    /**
     * Tabs are added with empty titles, which languageChanged fills by index 0, 1 and 2. The same
     * indices decide what print, export and save use.
     */
    private void createMainTabbedPane() {
        JTabbedPane pane = mainTabbedPane;
        pane.removeAll();

        pane.addTab("", m_spectrumPanel0);
        pane.addTab("", octave1Panel0);
        pane.addTab("", octave3Panel0);

        createSpectrumPanel0();

        createOctave1Panel0();
        createOctave3Panel0();
    }

    /*
     * Подпанель "Спектр".
     */

    private void createSpectrumPanel0() {
        // In the main layout the shared tool bar sits above the chart area of the first tab.
        JPanel panel = m_spectrumPanel0;
        panel.removeAll();

        panel.setLayout(new BorderLayout());
        panel.add(m_spectrumToolBar, BorderLayout.NORTH);
        panel.add(spectrumPanel01, BorderLayout.CENTER);

        createSpectrumToolBar();
        createSpectrumPanel01();
    }

    /**
     * Variant of createSpectrumPanel0 whose tool bar lacks the alternate button and whose
     * decrement row visibility comes from bDecrement.
     */
    private void recreateSpectrumPanel0(boolean bDecrement) {
        m_spectrumPanel0.removeAll();

        m_spectrumPanel0.setLayout(new BorderLayout());
        m_spectrumPanel0.add(m_spectrumToolBar, BorderLayout.NORTH);
        m_spectrumPanel0.add(spectrumPanel01, BorderLayout.CENTER);

        recreateSpectrumToolBar();
        recreateSpectrumPanel01(bDecrement);
    }


    /**
     * Same arrangement as createSpectrumToolBar without the alternate button; a second separator
     * takes its place.
     */
    private void recreateSpectrumToolBar() {
        JToolBar toolbar = m_spectrumToolBar;
        toolbar.removeAll();
        toolbar.setFloatable(false);
        toolbar.add(spectrumToWidthButton);
        toolbar.add(spectrumToHeightButton);
        toolbar.add(spectrumToSizeButton);
        toolbar.addSeparator();
        toolbar.addSeparator();
        toolbar.add(spectrumXScaleLabel);
        toolbar.addSeparator(new java.awt.Dimension(2, 0));
        toolbar.add(spectrumXScaleSlider);
        toolbar.addSeparator();
        toolbar.add(spectrumYScaleLabel);
        toolbar.addSeparator(new java.awt.Dimension(2, 0));
        toolbar.add(spectrumYScaleSlider);

        createButton(spectrumToWidthButton, "towidth.gif");
        createButton(spectrumToHeightButton, "toheight.gif");
        createButton(spectrumToSizeButton, "tosize.gif");

        createScaleSlider(spectrumXScaleSlider);
        createScaleSlider(spectrumYScaleSlider);
    }


    /**
     * Main-layout tool bar: fit-to-width, fit-to-height and fit-to-size buttons, the button that
     * opens the alternate layout, then the labelled X and Y scale sliders.
     */
    private void createSpectrumToolBar() {
        JToolBar toolbar = m_spectrumToolBar;
        toolbar.removeAll();
        toolbar.setFloatable(false);
        toolbar.add(spectrumToWidthButton);
        toolbar.add(spectrumToHeightButton);
        toolbar.add(spectrumToSizeButton);
        toolbar.addSeparator();
        toolbar.add(m_alternateButton);
        toolbar.addSeparator();
        toolbar.add(spectrumXScaleLabel);
        toolbar.addSeparator(new java.awt.Dimension(2, 0));
        toolbar.add(spectrumXScaleSlider);
        toolbar.addSeparator();
        toolbar.add(spectrumYScaleLabel);
        toolbar.addSeparator(new java.awt.Dimension(2, 0));
        toolbar.add(spectrumYScaleSlider);

        createButton(spectrumToWidthButton, "towidth.gif");
        createButton(spectrumToHeightButton, "toheight.gif");
        createButton(spectrumToSizeButton, "tosize.gif");
        createButton(m_alternateButton, "spectrumchartframe16.gif");


        createScaleSlider(spectrumXScaleSlider);
        createScaleSlider(spectrumYScaleSlider);
    }



    /**
     * Overload picked for every argument statically typed JButton. loadIcon yields null when the
     * lookup throws, so a missing image leaves the button without an icon instead of failing the
     * layout.
     */
    private void createButton(JButton button, String filename) {
        button.removeActionListener(m_toolButtonsActionListener);
        button.setIcon(loadIcon(filename));
        button.addActionListener(m_toolButtonsActionListener);
    }

    private javax.swing.Icon loadIcon(String fileName) {
        ImageIcon icon = null;
        try {
            icon = new ImageIcon(getClass().getResource("/resources/" + fileName));
        } catch (Exception exception) {
        }
        return  icon;
    }

    /**
     * Слушатель изменения слайдеров масштаба.
     */
    private ChangeListener m_scaleSliderChangeListener = new ChangeListener() { 
        public void stateChanged(ChangeEvent e) {
            slider_stateChanged(e);
        }  
    };


    /**
     * Slider values run from 1000 to 10000 with ticks every 1000. scaleChanged reads them in
     * thousandths, giving a 1x to 10x zoom of the visible viewport.
     */
    private void createScaleSlider(JSlider slider) {
        slider.removeChangeListener(m_scaleSliderChangeListener);

        slider.setPaintTicks(true);
        slider.setMinimum(1000);
        slider.setMaximum(10000);
        slider.setPaintTrack(true);
        slider.setPaintLabels(false);
        slider.setMajorTickSpacing(1000);

        slider.addChangeListener(m_scaleSliderChangeListener);
    }


    /**
     * Decrement results row above, scrollable spectrum chart below.
     */
    private void recreateSpectrumPanel01(boolean bDecrement) {
        JPanel panel = spectrumPanel01;
        panel.removeAll();

        panel.setLayout(new BorderLayout());
        panel.add(m_decrementResultPanel, BorderLayout.NORTH);
        panel.add(spectrumTriChartScrollPane, BorderLayout.CENTER);

        recreateDecrementResultPanel(bDecrement);
        recreateSpectrumChartScrollPane();
    }

    private void createSpectrumPanel01() {
        JPanel panel = spectrumPanel01;
        panel.removeAll();

        panel.setLayout(new java.awt.BorderLayout());
        panel.add(m_decrementResultPanel, java.awt.BorderLayout.NORTH);
        panel.add(spectrumTriChartScrollPane, java.awt.BorderLayout.CENTER);

        createDecrementResultPanel();
        createSpectrumChartScrollPane();
    }



    /**
     * Two cells, one per caption/value pair; bDecrement sets whether the row is shown.
     */
    private void recreateDecrementResultPanel(boolean bDecrement) {
        m_decrementResultPanel.removeAll();
        m_decrementResultPanel.setLayout(new GridLayout(1, 2));

        JPanel panel = new JPanel();
        panel.add(m_lbDecrement);
        panel.add(m_lbDecrementValue);
        m_decrementResultPanel.add(panel);

        panel = new JPanel();
        panel.add(m_lbMainTone);
        panel.add(m_lbMainToneValue);
        m_decrementResultPanel.add(panel);

        m_decrementResultPanel.setVisible(bDecrement);
    }

    /**
     * Hidden by default; dataChanged shows it when the item carries decrement results. GridLayout
     * ignores the column count when the row count is non-zero, so the two cells split the row in
     * halves.
     */
    private void createDecrementResultPanel() {
        m_decrementResultPanel.removeAll();
        m_decrementResultPanel.setLayout(new GridLayout(1, 3));

        JPanel panel = new JPanel();
        panel.add(m_lbDecrement);
        panel.add(m_lbDecrementValue);
        m_decrementResultPanel.add(panel);

        panel = new JPanel();
        panel.add(m_lbMainTone);
        panel.add(m_lbMainToneValue);
        m_decrementResultPanel.add(panel);

        m_decrementResultPanel.setVisible(false);
    }

    /**
     * A fixed 19x19 size and zero margin fit the icon tightly; the button starts disabled.
     */
    private void createSignalChartButton(JButton button, String iconName) {
        button.removeActionListener(m_toolButtonsActionListener);
        final java.awt.Dimension size = new java.awt.Dimension(19, 19);
        button.setMinimumSize(size);
        button.setPreferredSize(size);
        if (iconName != null) {
            javax.swing.Icon icon = new ImageIcon(getClass().getResource("/resources/" + iconName));
            button.setIcon(icon);
        }
        button.setMargin(new java.awt.Insets(0, 0, 0, 0));
        button.addActionListener(m_toolButtonsActionListener);
        button.setEnabled(false);
    }

    /**
     * With both scroll bars always shown, the viewport extent that scaleChanged sizes the chart
     * from does not change when the chart grows past it.
     */
    private void recreateSpectrumChartScrollPane() {
        JScrollPane pane = spectrumTriChartScrollPane;
        pane.removeAll();

        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        pane.setViewportView(m_spectrumChart);

        recreateSpectrumChart();
    }

    private void createSpectrumChartScrollPane() {
        JScrollPane pane = spectrumTriChartScrollPane;

        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        pane.setViewportView(m_spectrumChart);

        createSpectrumChart();
    }

    private void recreateSpectrumChart() {
        TriChart chart = m_spectrumChart;
        chart.removeAll();

        chart.setMinOfMaxY(0.001);
        chart.setMinOfMaxYEnabled(true);
        chart.setMarginLeft(52);

        m_spectrumLine0.setColor(Color.RED);
        chart.getLines().add(m_spectrumLine0);
    }

    /**
     * Besides the chart settings, registers the hover handlers that draw the frequency tip and
     * erase it when the pointer leaves.
     */
    private void createSpectrumChart() {
        TriChart chart = m_spectrumChart;

        chart.setMinOfMaxY(0.001);
        chart.setMinOfMaxYEnabled(true);
        chart.setMarginLeft(52);
        chart.addMouseMotionListener(new java.awt.event.MouseAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                spectrumChartMouseMoved(evt);
            }
        });
        chart.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                spectrumChartMouseExited(evt);
            }
        });

        m_spectrumLine0.setColor(Color.RED);
        chart.getLines().add(m_spectrumLine0);
    }


    /**
     * Returns {minX, maxX, minY, maxY}, starting from the main chart's fixed limits. For each end
     * the chart marks as automatic, the value from the line's getMinMaxXY is used instead. An
     * automatic axis whose two ends coincide is widened by one (min = max = 50 gives 50 to 51), so
     * the pixel mapping does not divide by zero there.
     */
    private float[] calculateMinMaxXY(TriChart.Line line) {
        float minX = m_spectrumChart.getMinX();
        float maxX = m_spectrumChart.getMaxX();
        float minY = m_spectrumChart.getMinY();
        float maxY = m_spectrumChart.getMaxY();

        if (m_spectrumChart.isAutoMinX() ||
                m_spectrumChart.isAutoMaxX() ||
                m_spectrumChart.isAutoMinY() ||
                m_spectrumChart.isAutoMaxY()) {
            float[] result = null;
            // The line's extremes are merged into result only while the line is visible. If it is
            // hidden, result stays null and the fixed limits are returned.
            for (int i = line.getCount() - 1; i >= 0; --i) {
                if (line.isVisible()) {
                    float[] tempResult = line.getMinMaxXY();
                    if (result == null) {
                        result = tempResult;
                    }
                    if (result[0] > tempResult[0]) {
                        result[0] = tempResult[0];
                    }
                    if (result[1] < tempResult[1]) {
                        result[1] = tempResult[1];
                    }
                    if (result[2] > tempResult[2]) {
                        result[2] = tempResult[2];
                    }
                    if (result[3] < tempResult[3]) {
                        result[3] = tempResult[3];
                    }
                }
            }
            if (result != null) {
                if (m_spectrumChart.isAutoMinX()) {
                    minX = result[0];
                }
                if (m_spectrumChart.isAutoMaxX()) {
                    maxX = result[1];
                }
                if (m_spectrumChart.isAutoMinY()) {
                    minY = result[2];
                }
                if (m_spectrumChart.isAutoMaxY()) {
                    maxY = result[3];
                }
                if ((m_spectrumChart.isAutoMinX() || m_spectrumChart.isAutoMaxX()) && minX == maxX) {
                    maxX = minX + 1;
                }
                if ((m_spectrumChart.isAutoMinY() || m_spectrumChart.isAutoMaxY()) && minY == maxY) {
                    maxY = minY + 1;
                }
            }
        }

        float[] result = {
            minX, 
            maxX, 
            minY, 
            maxY
        };

        return result;
    }


    /**
     * Rectangle of the last tip drawn on the main chart, repainted to erase it. It is all zero
     * until the first tip, so the first erase covers an empty area.
     */
    private int m_iPrevX;
    private int m_iPrevY;
    private int m_iPrevWidth;
    private int m_iPrevHeight;

    /**
     * Shows the frequency of the data point at or nearest to the left of the pointer. A pointer on
     * or outside the plot margins only erases the old tip. Each point's frequency is mapped to a
     * pixel column; points are scanned in order, so the last one at or left of the pointer wins.
     * If all points lie to the right, point 0 is used.
     */
    private void spectrumChartMouseMoved(java.awt.event.MouseEvent evt) {
        TriChart.Line line = m_spectrumChart.getLines().get(0);
        int iSize = line.getCount();
        if (iSize == 0) {
            return;
        }

        int iX = evt.getX();
        int iY = evt.getY();
        if (
               iX <= m_spectrumChart.getMarginLeft()
            || iX >= m_spectrumChart.getWidth() - m_spectrumChart.getMarginRight() 
            || iY <= m_spectrumChart.getMarginTop()
            || iY >= m_spectrumChart.getHeight() - m_spectrumChart.getMarginBottom()
        ) {
            m_spectrumChart.paintImmediately(m_iPrevX, m_iPrevY, m_iPrevWidth, m_iPrevHeight);
            return;
        }

        float[] arMaxMinXY = calculateMinMaxXY(line);
        float minX = arMaxMinXY[0];
        float maxX = arMaxMinXY[1];

        java.awt.geom.Point2D point = line.getPoint(0);
        int iValue = doubleXtoInt((float) point.getX(), 
                                    m_spectrumChart.getMarginLeft(), 
                                    m_spectrumChart.getWidth() - m_spectrumChart.getMarginLeft() -
                                      m_spectrumChart.getMarginRight(),
                                    minX, maxX);
        int iMinValue = iValue;
        int iMinValueIdx = 0;
        int iMaxValue = iMinValue;
        for (int i = 0; i < iSize; ++i) {
            point = line.getPoint(i);
            float freq = (float) point.getX();

            iValue = doubleXtoInt(freq, 
                                    m_spectrumChart.getMarginLeft(), 
                                    m_spectrumChart.getWidth() - m_spectrumChart.getMarginLeft() -
                                      m_spectrumChart.getMarginRight(),
                                    minX, maxX);

            // With points mapped to columns 60, 120 and 180 and the pointer at 150, indices 0 and
            // 1 pass this test and index 1 is reported.
            if (iValue <= iX) {
                iMinValue = iValue;
                iMaxValue = iMinValue + 1;
                iMinValueIdx = i;
            } else if (iMaxValue < iX) {
                ++iMaxValue;
            }
        }

        float freq = (float) line.getPoint(iMinValueIdx).getX();
        printToolTip(iX, iY, "Частота: " + freq + " Гц");
    }

    /**
     * Erases the last tip when the pointer leaves the chart.
     */
    private void spectrumChartMouseExited(java.awt.event.MouseEvent evt) {
        m_spectrumChart.paintImmediately(m_iPrevX, m_iPrevY, m_iPrevWidth, m_iPrevHeight);
    }

    /**
     * Draws straight onto the chart's Graphics, so the previous box is repainted away first and
     * the new rectangle is stored for the next erase. The box sits 5 pixels right of the pointer
     * and one box height above it. If it would cross the plot's right edge, it is pulled left so
     * its right side lands 5 pixels past that edge, and raised 5 more.
     */
    private void printToolTip(int iX, int iY, String string) {
        m_spectrumChart.paintImmediately(m_iPrevX, m_iPrevY, m_iPrevWidth, m_iPrevHeight);

        Graphics g = m_spectrumChart.getGraphics();
        FontMetrics fm = g.getFontMetrics();

        int iWidth = fm.stringWidth(string) + 10;
        int iHeight = (int) (fm.getHeight() * 1.5);

        int iCurrentX = iX;
        iX += 5;
        iY -= iHeight;

        int iMaxRight = m_spectrumChart.getWidth() - m_spectrumChart.getMarginRight();
        boolean bXOut = false;
        if (iX + iWidth >= iMaxRight) {
            // Example: box width 100, right edge 700, pointer at 650. Then iX 655 + 100 = 755 ≥
            // 700, so iX drops by 755 − 705 = 50, to 605.
            iX -= (iX + iWidth) - (iMaxRight + 5);
            iY -= 5;
            bXOut = true;
        }

        // A box above the top is pinned at y = 5 and moved sideways off the pointer. It goes 10
        // pixels further right normally, or left by the distance from the pointer to the chart's
        // right border when it was already pulled in.
        if (iY < 0) {
            iY = 5;
            if (bXOut) {
                iX -= m_spectrumChart.getWidth() - iCurrentX;
            } else {
                iX += 10;
            }
        }
        g.setColor(Color.WHITE);
        g.fillRect(iX, iY, iWidth, iHeight);
        g.setColor(Color.BLACK);
        g.drawRect(iX, iY, iWidth - 1, iHeight - 1);
        // The text baseline is fixed 15 pixels below the box top, 5 pixels in from its left side.
        g.drawString(string, iX + 5, iY + 15);

        m_iPrevX = iX;
        m_iPrevY = iY;
        m_iPrevWidth = iWidth;
        m_iPrevHeight = iHeight;
    }


    /**
     * Linear map of a data value to a pixel column: iOffset + iWidth·(v − min)/(max − min).
     * Example: offset 52, width 500, range 0–1000, value 250 gives 52 + 125 = 177. Values outside
     * the range land outside the plot.
     */
    private int doubleXtoInt(float dValue, int iOffset, int iWidth, float minX, float maxX) {
        return (int) (iOffset + iWidth * (dValue - minX) / (maxX - minX));
    }

    private void createOctave1Panel0() {
        JPanel panel = octave1Panel0;
        panel.setLayout(new java.awt.BorderLayout());
        panel.add(octave1Chart, java.awt.BorderLayout.CENTER);

        createOctave1BarChart();
    }

    private void createOctave3Panel0() {
        JPanel panel = octave3Panel0;
        panel.setLayout(new java.awt.BorderLayout());
        panel.add(octave3Chart, java.awt.BorderLayout.CENTER);

        createOctave3BarChart();
    }

    /**
     * Uses the same Y floor and left margin as the spectrum chart.
     */
    private void createOctave1BarChart() {
        BarChart chart = octave1Chart;

        chart.setMinOfMaxY(0.001);
        chart.setMinOfMaxYEnabled(true);
        chart.setMarginLeft(52);
    }

    private void createOctave3BarChart() {
        BarChart chart = octave3Chart;

        chart.setMinOfMaxY(0.001);
        chart.setMinOfMaxYEnabled(true);
        chart.setMarginLeft(52);
    }

    /**
     * Bottom row of the main layout: three equal cells 8 pixels apart inside an 8-pixel padded
     * bevel, holding export, save and print.
     */
    private void createButtonsPanel0() {
        javax.swing.JPanel panel = buttonsPanel0;
        BzBorder border1 = new BzBorder();
        border1.setOuterBevelType(2);
        EmptyBorder border2 = new EmptyBorder(8, 8, 8, 8);
        panel.setBorder(javax.swing.BorderFactory.createCompoundBorder(border1, border2));
        panel.setLayout(new GridLayout(1, 3, 8, 0));

        panel.add(exportToExcelButton);
        panel.add(saveToFileButton);
        panel.add(printButton);

        createButton(exportToExcelButton);
        createButton(saveToFileButton);
        createButton(printButton);
    }
    

    /**
     * Text-only buttons: only the shared bottom-row listener is attached, after removing any
     * earlier copy.
     */
    private void createButton(JButton button) {
        button.removeActionListener(m_buttonsPanelActionListener);
        button.addActionListener(m_buttonsPanelActionListener);
    }
    

    /**
     * Refreshes every caption from Global.getResourceText; it runs after a language switch and
     * after the item changes, because some captions depend on the item. Frame titles are the
     * channel number followed by one shared text.
     */
    public void languageChanged() {
        for (int i = 0; i < m_arChannelInternalFrames.length; i++) {
            m_arChannelInternalFrames[i].setTitle(
                    Integer.toString(i + 1) + Global.getResourceText(4400));
            m_arChannelInternalFrames[i].languageChanged();
        }

        // The combo is refilled with its listener detached, so clearing and refilling the list
        // does not call the frames. The listener is attached again before the old index is
        // restored.
        int selectedIndex = m_spectrumKindComboBox.getSelectedIndex();
        m_spectrumKindComboBox.removeActionListener(m_spectrumKindComboBoxListener);
        m_spectrumKindComboBox.removeAllItems();
        m_spectrumKindComboBox.addItem(Global.getResourceText(1228)); 
        m_spectrumKindComboBox.addItem(Global.getResourceText(1229)); 
        m_spectrumKindComboBox.addItem(Global.getResourceText(1230));
        m_spectrumKindComboBox.addActionListener(m_spectrumKindComboBoxListener);
        m_spectrumKindComboBox.setSelectedIndex(selectedIndex);

        m_tileButton.setToolTipText(Global.getResourceText(1242)); 
        m_cascadeButton.setToolTipText(Global.getResourceText(1241)); 
        m_alternateButton.setToolTipText(Global.getResourceText(1236));

        spectrumToWidthButton.setToolTipText(Global.getResourceText(4101)); 
        spectrumToHeightButton.setToolTipText(Global.getResourceText(4102)); 
        spectrumToSizeButton.setToolTipText(Global.getResourceText(4103)); 
        spectrumXScaleLabel.setText(Global.getResourceText(4105)); 
        spectrumYScaleLabel.setText(Global.getResourceText(4106));

        mainTabbedPane.setTitleAt(0, Global.getResourceText(2511)); 
        mainTabbedPane.setTitleAt(1, Global.getResourceText(2512)); 
        mainTabbedPane.setTitleAt(2, Global.getResourceText(2513)); 

        exportToExcelButton.setText(Global.getResourceText(4403));  
        saveToFileButton.setText(Global.getResourceText(4401));
        printButton.setText(Global.getResourceText(4412));

        m_spectrumChart.setXAxisText(Global.getResourceText(1176));
        octave1Chart.setXAxisText(Global.getResourceText(1176));
        octave3Chart.setXAxisText(Global.getResourceText(1176));

        m_spectrumChart.setYAxisText(Global.getResourceText(1224));
        octave1Chart.setYAxisText(Global.getResourceText(1224));
        octave3Chart.setYAxisText(Global.getResourceText(1224));
        // When the item's measureParam is 0, all three Y axes switch to a different caption.
        if (m_currentItem != null) {
            switch(m_currentItem.measureParam) {
            case 0:
                m_spectrumChart.setYAxisText(Global.getResourceText(1223));
                octave1Chart.setYAxisText(Global.getResourceText(1223));
                octave3Chart.setYAxisText(Global.getResourceText(1223));
                break;
            default: break;
            }
        }

        m_spectrumChart.repaint();
        octave1Chart.repaint();
        octave3Chart.repaint();

        
        // For items with decrement results, the captions appear, the spectrum Y caption is
        // replaced once more and the top margin drops to 0. Otherwise the margin is 8.
        if (m_currentItem != null && m_currentItem.decrement) { 
            m_lbDecrement.setText(Global.getResourceText(3505)); 
            m_lbMainTone.setText(Global.getResourceText(3506));

            m_spectrumChart.setYAxisText(Global.getResourceText(1270));
            m_spectrumChart.setMarginTop(0);
        } else {
            m_spectrumChart.setMarginTop(8);
        }
    }


    private ActionListener m_buttonsPanelActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            buttonsPanel_actionPerformed(e);
        }
    };

    /**
     * Central dispatch for the tool bar listener. The four channel toggles, tile and cascade go
     * through toolBar_actionPerformed; the other buttons have their own handlers.
     */
    private void button_actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == spectrumToWidthButton) {
            spectrumToWidthButton_actionPerformed(e);
        } else if (o == spectrumToHeightButton) {
            spectrumToHeightButton_actionPerformed(e);
        } else if (o == spectrumToSizeButton) {
            spectrumToSizeButton_actionPerformed(e);
        } else if (o == m_tileButton
            || o == m_cascadeButton
            || o == m_arChannelButtons[0]
            || o == m_arChannelButtons[1]
            || o == m_arChannelButtons[2]
            || o == m_arChannelButtons[3]) {
            toolBar_actionPerformed(e);
        } else if (o == m_alternateButton) {
            spectrumAlternateButton_actionPerformed(e);
        }
    }

    private void toolBar_actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        for (int i = 0; i < m_arChannelButtons.length; i++) {
            if (o == m_arChannelButtons[i]) {
                channelButton_actionPerformed(e);
                break;
            }
        }

        if (o == m_tileButton) {
            tileButton_actionPerformed(e);
        }

        if (o == m_cascadeButton) {
            cascadeButton_actionPerformed(e);
        }
    }

    /**
     * Flips the visibility of the frame that shares the pressed button's index.
     */
    private void channelButton_actionPerformed(ActionEvent e) {
        for (int i = 0; i < m_arChannelButtons.length; i++) {
            if (m_arChannelButtons[i] == e.getSource()) {
                m_arChannelInternalFrames[i].setVisible(!m_arChannelInternalFrames[i].isVisible());
                break;
            }
        }
    }

    /**
     * Stacks only the visible frames in equal strips of the desktop height, restoring iconified
     * ones first. For example, three visible frames on a 900-pixel desktop get rows at 0, 300 and
     * 600, each 300 tall. Nothing happens when no frame is visible or before the desktop has a
     * size.
     */
    private void tileButton_actionPerformed(ActionEvent e) {
        int count = 0;
        for (int i = 0; i < m_arChannelInternalFrames.length; i++) {
            if (m_arChannelInternalFrames[i].isVisible()) {
                ++count;
            }
        }
        if (count == 0) {
            return;
        }

        JDesktopPane desktop = m_desktopPane;
        if (desktop.getWidth() < 1 || desktop.getHeight() < 1) {
            return;
        }

        float h = ((float ) desktop.getHeight())/count;
        float y = 0;
        for (int i = 0; i < m_arChannelInternalFrames.length; i++) {
            ChannelInternalFrame frame = m_arChannelInternalFrames[i];
            if (frame.isVisible()) {
                // setIcon can be vetoed; the frame is then placed while still iconified.
                if (frame.isIcon()) {
                    try {
                        frame.setIcon(false);
                    } catch (Exception exception) {
                    }
                }
                frame.setBounds(0, (int) y, desktop.getWidth(), (int) h);
                y += h;
            }
        }

        return;
    }

    /**
     * Places visible frames at half the desktop size, each shifted down and right by the title-bar
     * height (frame height minus content height). An offset that would push a frame past the right
     * or bottom edge wraps back to 0.
     */
    private void cascadeButton_actionPerformed(ActionEvent e) {
        int x = 0;
        int y = 0;
        int w = m_desktopPane.getWidth()/2;
        int h = m_desktopPane.getHeight()/2;

        for (int i = 0; i < m_arChannelInternalFrames.length; i++) {
            ChannelInternalFrame frame = m_arChannelInternalFrames[i];
            if (frame.isVisible()) {
                // Vetoes from either call are ignored and the frame is placed anyway.
                try {
                    if (frame.isIcon()) {
                        frame.setIcon(false);
                    }
                    frame.setMaximum(false);
                } catch (Exception exception) {
                }
                frame.setBounds(x, y, w, h);
                x += frame.getHeight() - frame.getContentPane().getHeight();
                y += frame.getHeight() - frame.getContentPane().getHeight();
                if (x + w >= m_desktopPane.getWidth()) {
                    x = 0;
                }
                if (y + h >= m_desktopPane.getHeight()) {
                    y = 0;
                }
            }
        }
    }

    /**
     * Toggles layouts. Going back rebuilds the main layout, whose first step clears
     * m_bAlternatePanel, then reloads the single-channel charts from the kept item and channel.
     */
    private void spectrumAlternateButton_actionPerformed(ActionEvent e) {
        if (!m_bAlternatePanel) {
            createAlternatePanel();
        } else {
            createMainPanel();
            setCurrentItem(m_currentItem, m_iChannel);
        }
    }

    /**
     * Resets X zoom to 1x and makes the chart exactly as wide as the viewport, keeping its current
     * height. The slider change runs scaleChanged first, and the size set here then replaces that
     * result.
     */
    private void spectrumToWidthButton_actionPerformed(ActionEvent e) {
        spectrumXScaleSlider.setValue(1000);
        int w = (int) spectrumTriChartScrollPane.getViewport().getExtentSize().getWidth();
        m_spectrumChart.setPreferredSize(new java.awt.Dimension(w, m_spectrumChart.getHeight()));
        m_spectrumChart.revalidate();
    }

    /**
     * Same as fit-to-width, for the height and the Y slider.
     */
    private void spectrumToHeightButton_actionPerformed(ActionEvent e) {
        spectrumYScaleSlider.setValue(1000);
        int h = (int) spectrumTriChartScrollPane.getViewport().getExtentSize().getHeight();
        m_spectrumChart.setPreferredSize(new java.awt.Dimension(m_spectrumChart.getWidth(), h));
        m_spectrumChart.revalidate();
    }

    /**
     * Resets both zooms and fits the chart to the whole viewport extent.
     */
    private void spectrumToSizeButton_actionPerformed(ActionEvent e) {
        spectrumXScaleSlider.setValue(1000);
        spectrumYScaleSlider.setValue(1000);
        int w = (int) spectrumTriChartScrollPane.getViewport().getExtentSize().getWidth();
        int h = (int) spectrumTriChartScrollPane.getViewport().getExtentSize().getHeight();
        m_spectrumChart.setPreferredSize(new java.awt.Dimension(w, h));
        m_spectrumChart.revalidate();
    }

    private void slider_stateChanged(ChangeEvent e) {
        Object o = e.getSource();
        if (o == spectrumXScaleSlider) {
            spectrumScaleSlider_stateChanged(e);
        }
        if (o == spectrumYScaleSlider) {
            spectrumScaleSlider_stateChanged(e);
        }
    }

    private void spectrumScaleSlider_stateChanged(ChangeEvent e) {
        JSlider slider = (JSlider) e.getSource();
        // Ignores intermediate drag positions and resizes only when the slider is released or set
        // from code.
        if (!slider.getValueIsAdjusting()) {
            scaleChanged();
        }
    }

    /**
     * Preferred chart size is scale × usable viewport, the scale being slider value / 1000. The
     * height loses 30 pixels, then both dimensions lose the scroll pane insets, clamped at 0.
     * Example: extent 800×430, 1-pixel insets, X slider 2000 and Y slider 1000 give 798×398 usable
     * and a 1596×398 chart.
     */
    private void scaleChanged() {
        float x_scale = 0.001f * spectrumXScaleSlider.getValue();
        float y_scale = 0.001f * spectrumYScaleSlider.getValue();

        java.awt.Dimension canvas_size = spectrumTriChartScrollPane.getViewport().getExtentSize();
        int canvas_w = (int) canvas_size.getWidth();
        int canvas_h = (int) canvas_size.getHeight() - 30;
        java.awt.Insets insets = spectrumTriChartScrollPane.getInsets();

        if (insets != null) {
            canvas_w -= insets.left + insets.right;
            canvas_h -= insets.top + insets.bottom;

            if (canvas_w < 0) {
                canvas_w = 0;
            }
            if (canvas_h < 0) {
                canvas_h = 0;
            }

        }

        m_spectrumChart.setPreferredSize(new java.awt.Dimension((int) (x_scale * canvas_w), (int) (y_scale * canvas_h)));
        m_spectrumChart.revalidate();
    }


    /**
     * Назначение текущего объекта.
     * @param item
     * @param iChannel
     */
    public void setCurrentItem(Data.Item item, int iChannel) {
        // In the alternate layout all four frames are refreshed and iChannel is not stored, so
        // m_iChannel keeps its older value for a later return to the main layout.
        if (m_bAlternatePanel) {
            setCurrentItem(item);
            return;
        }

        m_currentItem = item;
        m_iChannel = iChannel;

        // dataChanged runs before languageChanged, because languageChanged reads the new item's
        // measureParam and decrement flag to pick captions and the chart's top margin.
        dataChanged();
        languageChanged();

        // Neither call clears the decrement captions when no item is set, so they are blanked
        // here.
        if (item == null) {
            m_lbDecrement.setText("");
            m_lbMainTone.setText("");
        }

        if (m_currentItem != null && m_currentItem.decrement) {
        }
    }

    /**
     * Rebuilds the main layout's charts from channel m_iChannel of the current item; with no item,
     * the line and both bar sets are just emptied. The decrement row shows that channel's
     * decrement and period values only for items with decrement results. With no item, its
     * visibility is left as it was.
     */
    public void dataChanged() {
        if (m_currentItem != null) {
            if (m_currentItem.decrement) {
                m_decrementResultPanel.setVisible(true);
                m_lbDecrementValue.setText(Float.toString(m_currentItem.channels[m_iChannel].decrement.decrement));
                m_lbMainToneValue.setText(Float.toString(m_currentItem.channels[m_iChannel].decrement.period));
            } else {
                m_decrementResultPanel.setVisible(false);
            }
        }

        // Old points and bars are cleared before refilling, so repeated calls do not pile up data.
        m_spectrumLine0.removeAllPoints();

        octave1Chart.getBars().removeAll();
        octave3Chart.getBars().removeAll();

        // Default Y caption, replaced when measureParam is 0. languageChanged repeats this and may
        // override it again for decrement items.
        m_spectrumChart.setYAxisText(Global.getResourceText(1224));
        octave1Chart.setYAxisText(Global.getResourceText(1224));
        octave3Chart.setYAxisText(Global.getResourceText(1224));
        if (m_currentItem != null) {
            if (m_currentItem.measureParam == 0) {
                m_spectrumChart.setYAxisText(Global.getResourceText(1223));
                octave1Chart.setYAxisText(Global.getResourceText(1223));
                octave3Chart.setYAxisText(Global.getResourceText(1223));
            }

            // Each spectrum entry becomes a (frequency, amplitude) point; a null array yields an
            // empty line.
            Spectrum[] spectrum = m_currentItem.channels[m_iChannel].spectrum;
            int n = spectrum == null ? 0 : spectrum.length;
            for (int i = 0; i < n; i++) {
                java.awt.geom.Point2D point
                    = new java.awt.geom.Point2D.Float(spectrum[i].frequency, spectrum[i].amplitude);
                m_spectrumLine0.addPoint(point);
            }

            Spectrum[] spectrum1 = m_currentItem.channels[m_iChannel].octave1;
            n = spectrum1 == null ? 0 : spectrum1.length;
            BarChart.Bars bars = octave1Chart.getBars(); 
            for (int i = 0; i < n; i++) {
                BarChart.Bar bar = new BarChart.Bar();
                
                bar.setPoint(
                    new java.awt.geom.Point2D.Float(
                        spectrum1[i].frequency, spectrum1[i].amplitude));
                // The remainder by 1 is zero for every index, so each bar of this chart gets a
                // frequency label. The chart below labels every second bar.
                if (i % 1 == 0) {
                    bar.setTextX(Global.frequencyToStr(spectrum1[i].frequency, 3));
                }
                bars.add(bar);
            }

            Spectrum[] spectrum2 = m_currentItem.channels[m_iChannel].octave3;
            n = spectrum2 == null ? 0 : spectrum2.length;
            BarChart.Bars bars1 = octave3Chart.getBars(); 
            for (int i = 0; i < n; i++) {
                BarChart.Bar bar = new BarChart.Bar();
                
                bar.setPoint(
                    new java.awt.geom.Point2D.Float(
                        spectrum2[i].frequency, spectrum2[i].amplitude));
                if (i % 2 == 0) {
                    bar.setTextX(Global.frequencyToStr(spectrum2[i].frequency, 3));
                }
                bars1.add(bar);
            }
        }

        m_spectrumChart.repaint();
        octave1Chart.repaint();
        octave3Chart.repaint();
    }

    /**
     * The three checks are separate ifs; a source matches at most one button, so at most one
     * handler runs.
     */
    private void buttonsPanel_actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == exportToExcelButton) {
            exportToExcelButton_actionPerformed(e);
        } if (source == saveToFileButton) {
            saveToFileButton_actionPerformed(e);
        } if (source == printButton) {
            printButton_actionPerformed(e);
        } 
    } 

    private void exportToExcelButton_actionPerformed(ActionEvent e) {
        exportToExcel();
    }

    /**
     * Offers a .txt file named from a resource prefix plus Global.registratorExportFileNameIndex,
     * and asks before overwriting. The index is bumped only after a successful write, so a failed
     * save reuses the name.
     */
    private void saveToFileButton_actionPerformed(ActionEvent e) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(Global.getResourceText(1163)); 
        fileChooser.setApproveButtonText(Global.getResourceText(1164));

        fileChooser.setCurrentDirectory(new File(Global.currentPath));
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setSelectedFile(new File(Global.getResourceText(1157) + Global.registratorExportFileNameIndex
                + ".txt"));

        AllFilesFilter filter0 = new AllFilesFilter();
        filter0.setDescription(Global.getResourceText(1166));
        fileChooser.addChoosableFileFilter(filter0);

        TextFileFilter filter1 = new TextFileFilter();
        filter1.setDescription(Global.getResourceText(4602));
        fileChooser.addChoosableFileFilter(filter1);

        setSaveFileChooserText(fileChooser);

        // A null approve text keeps the one set above. The chosen directory is stored and saved
        // even when the dialog is cancelled.
        int result = fileChooser.showDialog(this, null);
        Global.currentPath = fileChooser.getCurrentDirectory().getAbsolutePath();
        Global.save();

        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = fileChooser.getSelectedFile();
        String fileName = file.getAbsolutePath();
        // Any name not ending in .txt gets the extension appended: data becomes data.txt, and
        // data.csv becomes data.csv.txt.
        if (!fileName.endsWith(".txt")) {
            fileName += ".txt";
            file = new File(fileName);
        }

        if (file.exists()) {
            Object[] buttons = {Global.getResourceText(1004), Global.getResourceText(1005)};
            JOptionPane optionPane =
                    new JOptionPane(Global.getResourceText(1167), JOptionPane.QUESTION_MESSAGE,
                            JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
            optionPane.createDialog(this, Global.getResourceText(4604)).setVisible(true);
            // Only the first button confirms; choosing the second or closing the dialog cancels
            // the save.
            if (!buttons[0].equals(optionPane.getValue())) {
                return;
            }
        }

        boolean done = saveToFile(fileName);
        if (!done) {
            Object[] buttons = {Global.getResourceText(1006)};
            JOptionPane optionPane =
                    new JOptionPane(Global.getResourceText(4605) + fileName,
                            JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
            optionPane.createDialog(this, Global.getResourceText(1170)).setVisible(true);
        } else {
            Global.registratorExportFileNameIndex++;
        }
    }

    /**
     * Walks the chooser's component tree depth first, last child first, replacing built-in English
     * captions. Labels starting with "File " or "Files" or ending in "In:" are replaced, and so is
     * a Cancel button in any letter case. Every JButton reached loses its tool tip. "Files of
     * Type:" starts with "Files" but not "File ", so the first two label tests do not both hit it.
     */
    private void setSaveFileChooserText(Component parent) {
        if (parent instanceof JLabel) {
            JLabel label = (JLabel) parent;
            String text = label.getText();
            if (text != null) {
                if (text.startsWith("File ")) {
                    label.setText(Global.getResourceText(1160));
                }
                if (text.startsWith("Files")) {
                    label.setText(Global.getResourceText(1161)); 
                }
                if (text.endsWith("In:")) {
                    label.setText(Global.getResourceText(1162)); 
                }
            }
        } else if (parent instanceof JButton) {
            JButton button = (JButton) parent;
            String text = button.getText();
            if (text != null && text.equalsIgnoreCase("Cancel")) {
                button.setText(Global.getResourceText(1001));
            }
            button.setToolTipText(null);
        } else if (parent instanceof Container) {
            Container container = (Container) parent;
            for (int i = container.getComponentCount() - 1; i >= 0; --i) {
                setSaveFileChooserText(container.getComponent(i));
            }
        }
    }

    /**
     * Builds the preview data from channel m_iChannel, left empty when no item is loaded, and
     * limits the report to what the selected tab shows. If showing the dialog throws, the dialog's
     * parent link is released and an error box appears.
     */
    private void printButton_actionPerformed(ActionEvent e) {
        ReportPreviewDialog.LocalData ld = new ReportPreviewDialog.LocalData();
        if (m_currentItem != null) {
            ld.spectrum = m_currentItem.channels[m_iChannel].spectrum;
            ld.octave1 = m_currentItem.channels[m_iChannel].octave1;
            ld.octave3 = m_currentItem.channels[m_iChannel].octave3;
            ld.measureParam = m_currentItem.measureParam; 
           
        }

        ReportPreviewDialog dialog = new ReportPreviewDialog(Global.mainFrame);
        dialog.setLocalData(ld);
        switch (mainTabbedPane.getSelectedIndex()) {
        case 0:
            dialog.setWhat(ReportPreviewDialog.SPECTRUM_ONLY);
            break;
        case 1:
            dialog.setWhat(ReportPreviewDialog.OCTAVE1_ONLY);
            break;
        case 2:
            dialog.setWhat(ReportPreviewDialog.OCTAVE3_ONLY);
            break;
       default:
           break;
        }

        try {
            dialog.setVisible(true);
        } catch (Exception exception) {
            dialog.releaseParent();
            Object[] buttons = {Global.getResourceText(1006)};
            JOptionPane optionPane =
                    new JOptionPane(Global.getResourceText(2923),
                            JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION,
                            null, buttons, buttons[0]);
            optionPane.createDialog(
                    this, Global.getResourceText(2922)).setVisible(true);
        }
    }


    /**
     * Same data hand-off as printing but without measureParam; the export dialog is shown without
     * an exception guard.
     */
    private void exportToExcel() {
        ExportToExcelDialog.LocalData ld = new ExportToExcelDialog.LocalData();
        if (m_currentItem != null) {
            ld.spectrum = m_currentItem.channels[m_iChannel].spectrum; 
            ld.octave1 = m_currentItem.channels[m_iChannel].octave1; 
            ld.octave3 = m_currentItem.channels[m_iChannel].octave3; 
        }

        ExportToExcelDialog dialog = new ExportToExcelDialog(Global.mainFrame);
        dialog.setLocalData(ld);
        switch (mainTabbedPane.getSelectedIndex()) {
        case 0:
            dialog.setWhat(ExportToExcelDialog.SPECTRUM_ONLY);
            break;
        case 1:
            dialog.setWhat(ExportToExcelDialog.OCTAVE1_ONLY);
            break;
        case 2:
            dialog.setWhat(ExportToExcelDialog.OCTAVE3_ONLY);
            break;
        default:
            break;
        }
        dialog.setVisible(true);
    }


    /**
     * Writes the selected tab's series as one amplitude per line, in Java's float-to-string form;
     * frequencies are not written. Returns false with no item, no series for that tab, or any
     * exception while writing.
     */
    private boolean saveToFile(String filename) {
        if (m_currentItem == null) {
            return false;
        }

        Spectrum[] spectrum = null;
        switch (mainTabbedPane.getSelectedIndex()) {
        case 0:
            spectrum = m_currentItem.channels[m_iChannel].spectrum;
            break;
        case 1:
            spectrum = m_currentItem.channels[m_iChannel].octave1;
            break;
        case 2:
            spectrum = m_currentItem.channels[m_iChannel].octave3;
            break;
        default:
            break;
        }

        if (spectrum == null) {
            return false;
        }

        boolean done = false;
        try {
            FileOutputStream stream = new FileOutputStream(filename);

            int n = spectrum.length;
            for (int i = 0; i < n; i++) {
                // getBytes encodes with the platform default charset.
                stream.write((spectrum[i].amplitude + "\n").getBytes());
            }

            stream.flush();
            stream.close();

            done = true;
        } catch (Exception exception) {
        }

        return done;
    }


    /**
     * Внутренний фрейм канала.
     *
     */
    private class ChannelInternalFrame extends JInternalFrame {
        private JPanel mainPanel = new JPanel();
        private JPanel spectrumPanel0 = new JPanel();
        /**
         * Card "0" of spectrumPanel0, shown when the channel has no data; its text is set in
         * languageChanged.
         */
        private NotUsedPanel spectrumPanel01 = new NotUsedPanel();
        /**
         * Card "1" of spectrumPanel0: a nested card stack of the spectrum line and two bar charts
         * named "0", "1" and "2", matching the kind combo's indices.
         */
        private JPanel spectrumPanel02 = new JPanel();
        private TriChart spectrumChart = new TriChart();
        private BarChart octave1Chart = new BarChart();
        private BarChart octave3Chart = new BarChart();
        /**
         * Colour for the line and for bars created later; red until setChannelColor runs.
         */
        private Color channelColor = Color.RED;
        /**
         * Last spectrum array passed to setSpectrum.
         */
        private Spectrum[] m_spectrum;

        /**
         * Closing only hides the frame, so the channel buttons and createDesktopPane can show the
         * same frame again.
         */
        public ChannelInternalFrame() {
            super();
            setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
            setContentPane(mainPanel);
            createMainPanel();
        }

        private void createMainPanel() {
            JPanel panel = mainPanel;
            panel.setLayout(new BorderLayout());
            panel.add(spectrumPanel0, BorderLayout.CENTER);
            createSpectrumPanel0();
        }

        private void createSpectrumPanel0() {
            JPanel panel = spectrumPanel0;
            panel.setLayout(new java.awt.CardLayout());
            panel.add(spectrumPanel01, "0");
            panel.add(spectrumPanel02, "1");
            createSpectrumPanel02();
        }

        private void createSpectrumPanel02() {
            JPanel panel = spectrumPanel02;
            panel.setLayout(new java.awt.CardLayout());
            panel.add(spectrumChart, "0");
            panel.add(octave1Chart, "1");
            panel.add(octave3Chart, "2");
            createSpectrumChart();
        }

        /**
         * The frame's single line is created here; every other method reaches it as
         * getLines().get(0).
         */
        private void createSpectrumChart() {
            TriChart chart = spectrumChart;
            TriChart.Line line = new TriChart.Line();
            line.setColor(channelColor);
            chart.getLines().add(line);
            chart.addMouseMotionListener(new java.awt.event.MouseAdapter() {
                public void mouseMoved(java.awt.event.MouseEvent evt) {
                    spectrumMouseMoved(evt);
                }
            });
            chart.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseExited(java.awt.event.MouseEvent evt) {
                    spectrumMouseExited(evt);
                }
            });
        }

        /**
         * Same nearest-left-point lookup as the main chart's handler, using this frame's chart and
         * its own tip rectangle. Axis limits come from the outer calculateMinMaxXY, which reads
         * the main panel's m_spectrumChart limits and automatic flags.
         */
        private void spectrumMouseMoved(java.awt.event.MouseEvent evt) {
            TriChart.Line line = spectrumChart.getLines().get(0);
            int iSize = line.getCount();
            if (iSize == 0) {
                return;
            }

            int iX = evt.getX();
            int iY = evt.getY();
            if (iX <= spectrumChart.getMarginLeft()
                    || iX >= spectrumChart.getWidth() - spectrumChart.getMarginRight()
                    || iY <= spectrumChart.getMarginTop()
                    || iY >= spectrumChart.getHeight() - spectrumChart.getMarginBottom()) {
                spectrumChart.paintImmediately(m_iPrevXinner, m_iPrevYinner, m_iPrevWidthInner, m_iPrevHeightInner);
                return;
            }

            float[] arMaxMinXY = SpectrumFramePanel.this.calculateMinMaxXY(line);
            float minX = arMaxMinXY[0];
            float maxX = arMaxMinXY[1];

            java.awt.geom.Point2D point = line.getPoint(0);
            int iValue =
                    SpectrumFramePanel.this.doubleXtoInt((float) point.getX(),
                            spectrumChart.getMarginLeft(),
                            spectrumChart.getWidth()
                                    - spectrumChart.getMarginLeft()
                                    - spectrumChart.getMarginRight(), minX, maxX); 
            int iMinValue = iValue;
            int iMinValueIdx = 0;
            int iMaxValue = iMinValue;
            for (int i = 0; i < iSize; ++i) {
                point = line.getPoint(i);
                float freq = (float) point.getX();

                iValue = SpectrumFramePanel.this.doubleXtoInt(freq, 
                        spectrumChart.getMarginLeft(),
                        spectrumChart.getWidth()
                                - spectrumChart.getMarginLeft()
                                - spectrumChart.getMarginRight(), minX, maxX);

                if (iValue <= iX) {
                    iMinValue = iValue;
                    iMaxValue = iMinValue + 1;
                    iMinValueIdx = i;
                } else if (iMaxValue < iX) {
                    ++iMaxValue;
                }
            }

            float freq = (float) line.getPoint(iMinValueIdx).getX();
            printToolTip(iX, iY, "Частота: " + freq + " Гц");
        }

        private void spectrumMouseExited(java.awt.event.MouseEvent evt) {
            spectrumChart.paintImmediately(m_iPrevXinner, m_iPrevYinner, m_iPrevWidthInner, m_iPrevHeightInner);
        }

        /**
         * Last tip rectangle on this frame's chart, kept apart from the outer panel's, so each
         * chart erases its own tip.
         */
        private int m_iPrevXinner;
        private int m_iPrevYinner;
        private int m_iPrevWidthInner;
        private int m_iPrevHeightInner;

        /**
         * Same placement rules as the outer printToolTip, drawn on this frame's chart.
         */
        private void printToolTip(int iX, int iY, String string) {
            spectrumChart.paintImmediately(m_iPrevXinner, m_iPrevYinner, m_iPrevWidthInner, m_iPrevHeightInner);

            Graphics g = spectrumChart.getGraphics();
            FontMetrics fm = g.getFontMetrics();

            int iWidth = fm.stringWidth(string) + 10;
            int iHeight = (int) (fm.getHeight() * 1.5);

            int iCurrentX = iX;
            iX += 5;
            iY -= iHeight;

            int iMaxRight = spectrumChart.getWidth() - spectrumChart.getMarginRight(); 
            boolean bXOut = false;
            if (iX + iWidth >= iMaxRight) {
                iX -= (iX + iWidth) - (iMaxRight + 5);
                iY -= 5;
                bXOut = true;
            }

            if (iY < 0) {
                iY = 5;
                if (bXOut) {
                    iX -= spectrumChart.getWidth() - iCurrentX;
                } else {
                    iX += 10;
                }
            }
            g.setColor(Color.WHITE);
            g.fillRect(iX, iY, iWidth, iHeight);
            g.setColor(Color.BLACK);
            g.drawRect(iX, iY, iWidth - 1, iHeight - 1);
            g.drawString(string, iX + 5, iY + 15);

            m_iPrevXinner = iX;
            m_iPrevYinner = iY;
            m_iPrevWidthInner = iWidth;
            m_iPrevHeightInner = iHeight;
        }


        public void languageChanged() {
            spectrumPanel01.setText(Global.getResourceText(1238));
        }

        /**
         * Switches between the placeholder card and the chart stack without changing which chart
         * kind is selected inside it.
         */
        public void setActiveChannel(boolean active) {
            JPanel panel = spectrumPanel0;
            java.awt.CardLayout layout = (java.awt.CardLayout) panel.getLayout();
            if (!active) {
                layout.show(panel, "0");
            } else {
                layout.show(panel, "1");
            }
        }

        /**
         * index must be 0, 1 or 2 to match a card; CardLayout does nothing for a name it does not
         * know.
         */
        public void setSpectrumKindIndex(int index) {
            JPanel panel = spectrumPanel02;
            ((java.awt.CardLayout) panel.getLayout()).show(panel, Integer.toString(index));
        }

        /**
         * Replaces the line's points with (frequency, amplitude) pairs; null leaves the line
         * empty. The chart is repainted either way.
         */
        public void setSpectrum(Spectrum[] spectrum) {
            m_spectrum = spectrum;

            TriChart.Line line = spectrumChart.getLines().get(0);
            line.removeAllPoints();
            if (spectrum != null) {
                for (int i = 0; i < spectrum.length; i++) {
                    java.awt.geom.Point2D point
                        = new java.awt.geom.Point2D.Float(spectrum[i].frequency, spectrum[i].amplitude);
                    line.addPoint(point);
                }
            }

            spectrumChart.repaint();
        }

        /**
         * Rebuilds the bars in the current channel colour, labelling every second one with its
         * frequency. A null array clears the bars and returns without a repaint.
         */
        public void setOctave1(Spectrum[] octave1) {
            BarChart.Bars bars = octave1Chart.getBars(); 
            bars.removeAll();
            if (octave1 == null) {
                return;
            }

            for (int i = 0; i < octave1.length; i++) {
                BarChart.Bar bar = new BarChart.Bar();
                bar.setColor(channelColor);
                bar.setPoint(new java.awt.geom.Point2D.Float(octave1[i].frequency, octave1[i].amplitude)); 
                if (i % 2 == 0) {
                    bar.setTextX(Global.frequencyToStr(octave1[i].frequency, 3));
                }
                bars.add(bar);
            }

            octave1Chart.repaint();
        }

        /**
         * As setOctave1, but only every third bar gets a frequency label, for example indices 0, 3
         * and 6.
         */
        public void setOctave3(Spectrum[] octave3) {
            BarChart.Bars bars = octave3Chart.getBars(); 
            bars.removeAll();
            if (octave3 == null) {
                return;
           }
            
            for (int i = 0; i < octave3.length; i++) {
                BarChart.Bar bar = new BarChart.Bar();
                bar.setColor(channelColor);
                bar.setPoint(new java.awt.geom.Point2D.Float(octave3[i].frequency, octave3[i].amplitude)); 
                if (i % 3 == 0) {
                    bar.setTextX(Global.frequencyToStr(octave3[i].frequency, 3));
                }
                bars.add(bar);
            }

            octave3Chart.repaint();
        }

        /**
         * Recolours the existing line and bars and stores the colour for bars built later by
         * setOctave1 and setOctave3.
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
