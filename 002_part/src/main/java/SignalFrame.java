/*
 * Builds a tall window docked to the right edge of the screen. Its toolbar toggles four
 * per-channel signal frames and one combined frame inside a desktop pane, and can tile or cascade
 * them. Each internal frame plots the entry signal of the current item's channels on a LineChart
 * in a scroll pane, with x and y zoom sliders. Changes to the x zoom or horizontal scroll position
 * in any one frame are sent through the outer xScaleChanged and xPositionChanged to every other
 * frame. setCurrentItem loads data into the charts, and setActiveChannel swaps each frame between
 * a placeholder card and its chart.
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
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Owns the four ChannelInternalFrame instances and one AllChannelsInternalFrame; the inner classes
 * reach back into this object for currentItem, the toolbar buttons and the synchronisation
 * methods.
 */
class SignalFrame extends JFrame {
  private JPanel mainPanel = new JPanel();
    private JToolBar toolBar = new JToolBar();
      private JToggleButton[] channelButton = new JToggleButton[4];
      private JToggleButton allChannelsButton;
      private JButton tileButton;
      private JButton cascadeButton;
    private JDesktopPane desktopPane;
      private ChannelInternalFrame[] channelInternalFrame;
      private AllChannelsInternalFrame allChannelsInternalFrame;

  /**
   * Starts false and becomes true after the first windowClosed, so the initial frame layout and
   * button selection are applied on every open until the window has been closed once.
   */
  private boolean firstTimeOpened;
  /**
   * Read directly by both inner frame classes while they rebuild their charts, so it must be
   * assigned before they are told the item changed.
   */
  private Data.Item currentItem;
  private Object supervisor;

  /**
   * Buttons and internal frames are created before createMainPanel and languageChanged run,
   * because both of those dereference every element of the arrays.
   */
  public SignalFrame() throws HeadlessException {
    for (int i = 0; i < channelButton.length; i++)
      channelButton[i] = new JToggleButton();
    allChannelsButton = new JToggleButton();
    tileButton = new JButton();
    cascadeButton = new JButton();
    desktopPane = new JDesktopPane();
    channelInternalFrame = new ChannelInternalFrame[4];
    for (int i = 0; i < channelInternalFrame.length; i++)
      channelInternalFrame[i] = new ChannelInternalFrame();
    allChannelsInternalFrame = new AllChannelsInternalFrame();

    firstTimeOpened = false;
    currentItem = null;
    supervisor = null;

    // Reuses the application main window's icon, so Global.mainFrame must already exist when this
    // frame is built.
    setIconImage(Global.mainFrame.getIconImage());
    setContentPane(mainPanel);
    createMainPanel();
    languageChanged();
    // Width is a quarter of the screen width and height is the full screen height; for example, on
    // a 1920x1080 screen the frame is 480x1080 and is then placed at x = 1440, y = 0.
    setSize((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 4, (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight());
    setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().getWidth()), 0);
    // Layout depends on the desktop pane's real size, which is only known once the window is
    // shown, so the first sizing of the internal frames waits for windowOpened.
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
   * Gives the four channel frames equal horizontal bands, sizes the hidden combined frame to the
   * full desktop, and marks the channel buttons as pressed to match the visible frames.
   */
  private void frame_windowOpened(WindowEvent e) {
    if (!firstTimeOpened) {
      // setSelected can throw PropertyVetoException; a vetoed selection is ignored and layout
      // continues.
      try { channelInternalFrame[0].setSelected(true); }
      catch (Exception ex) {}
      JInternalFrame[] internalFrame = channelInternalFrame;
      int desktopWidth = desktopPane.getWidth();
      int desktopHeight = desktopPane.getHeight();
      // stack the channel frames vertically over the whole desktop
      for (int i = 0; i < internalFrame.length; i++) {
        // Each band edge is computed in float and truncated separately, so the bands meet without
        // gaps; for example, height 1003 gives edges 0, 250, 501, 752, 1003 and heights 250, 251,
        // 251, 251.
        float y0 = i*(float)desktopHeight/internalFrame.length;
        float y1 = (i + 1)*(float)desktopHeight/internalFrame.length;
        internalFrame[i].setBounds(0, (int)y0, desktopWidth, (int)y1 - (int)y0);
      }
      // The combined frame starts hidden but covers the whole desktop, so toggling it on shows it
      // full size.
      allChannelsInternalFrame.setBounds(0, 0, desktopWidth, desktopHeight);
      // The channel frames are already visible, so selecting the toggle buttons keeps them in
      // step; the all-channels button stays unselected because its frame is hidden.
      for (int i = 0; i < channelButton.length; i++)
        channelButton[i].setSelected(true);
    }
  }
  /**
   * Only sets the flag, so the layout in frame_windowOpened is skipped on later openings.
   */
  private void frame_windowClosed(WindowEvent e) {
    firstTimeOpened = true;
  }

  private void createMainPanel() {
    JPanel mp = mainPanel;
    mp.setLayout(new BorderLayout());
    mp.add(toolBar, BorderLayout.NORTH);
    mp.add(desktopPane, BorderLayout.CENTER);
    createToolBar();
    createDesktopPane();
  }
  private void createToolBar() {
    JToolBar tb = toolBar;
    tb.setFloatable(false);
    // The toolbar border is a BzBorder with a lowered outer bevel and its left, top and right
    // edges switched off, wrapped around 2 pixels of empty padding.
    BzBorder bzBorder = new BzBorder();
    bzBorder.setOuterBevelType(BevelBorder.LOWERED);
    bzBorder.setLeftEnabled(false);
    bzBorder.setTopEnabled(false);
    bzBorder.setRightEnabled(false);
    Border emptyBorder = new EmptyBorder(2,2,2,2);
    tb.setBorder(BorderFactory.createCompoundBorder(bzBorder, emptyBorder));
    for (int i = 0; i < channelButton.length; i++)
      tb.add(channelButton[i]);
    tb.add(allChannelsButton);
    tb.addSeparator();
    tb.add(tileButton);
    tb.add(cascadeButton);

    // Icons are channel1.gif to channel4.gif, matched to the array index plus one.
    for (int i = 0; i < channelButton.length; i++)
      createButton(channelButton[i], "channel" + Integer.toString(i + 1) + ".gif");
    createButton(tileButton, "tile.gif");
    createButton(cascadeButton, "cascade.gif");
    createButton(allChannelsButton, "allchannels.gif");
  }
  /**
   * Every toolbar button shares one listener target, button_actionPerformed, which dispatches on
   * the event source.
   */
  private void createButton(AbstractButton button, String iconFileName) {
    button.setIcon(new ImageIcon(getClass().getResource("/resources/" + iconFileName)));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button_actionPerformed(e);
      }
    });
  }
  /**
   * Frames are added to the desktop before they are configured; all four channel frames are made
   * visible, while the combined frame is left hidden.
   */
  private void createDesktopPane() {
    JDesktopPane dt = desktopPane;

    for (int i = 0; i < channelInternalFrame.length; i++)
      dt.add(channelInternalFrame[i]);

    dt.add(allChannelsInternalFrame);

    for (int i = 0; i < channelInternalFrame.length; i++)
      createChannelInternalFrame(i);

    createAllChannelsInternalFrame();
  }
  /**
   * The colour for channel i comes from Global.channelColor[i], so that array needs at least four
   * entries.
   */
  private void createChannelInternalFrame(int channelIndex) {
    ChannelInternalFrame ifr = channelInternalFrame[channelIndex];
    ifr.setChannelColor(Global.channelColor[channelIndex]);
    ifr.setVisible(true);
  }

  /**
   * Takes the whole colour array, because the combined chart draws one line per channel.
   */
  private void createAllChannelsInternalFrame() {
    AllChannelsInternalFrame ifr = allChannelsInternalFrame;
    ifr.setChannelColor(Global.channelColor);
    ifr.setVisible(false);
  }

  /**
   * Compares the source by identity against each button; only one branch can match, because each
   * source is a single button.
   */
  private void button_actionPerformed(ActionEvent e) {
    Object src = e.getSource();
    for (int i = 0; i < channelButton.length; i++) {
      if (src == channelButton[i]) {
        channelButton_actionPerformed(e);
        break;
      }
    }
    if (src == allChannelsButton)
      allChannelsButton_actionPerformed(e);
    if (src == tileButton)
      tileButton_actionPerformed(e);
    if (src == cascadeButton)
      cascadeButton_actionPerformed(e);
  }
  /**
   * The loop bound is the fixed count 4, the same as the length of both arrays; a channel button
   * toggles the visibility of the frame with the same index.
   */
  private void channelButton_actionPerformed(ActionEvent e) {
    for (int i = 0; i < 4; i++) {
      if (e.getSource() == channelButton[i]) {
        JInternalFrame ifr = channelInternalFrame[i];
        ifr.setVisible(!ifr.isVisible());
        break;
      }
    }
  }

  /**
   * Toggles the combined frame; the button's own selected state is flipped separately by
   * JToggleButton itself.
   */
  private void allChannelsButton_actionPerformed(ActionEvent e) {
    JInternalFrame ifr = allChannelsInternalFrame;
       ifr.setVisible( !ifr.isVisible());
  }

  /**
   * Splits the desktop among the visible frames only, in a fixed order: channels 1 to 4, then the
   * combined frame.
   */
  private void tileButton_actionPerformed(ActionEvent e) {
    // !do not select iframes!
    ArrayList selectedList = new ArrayList();
      for (int i = 0; i < channelInternalFrame.length; i++)
        selectedList.add(channelInternalFrame[i]);
    selectedList.add(allChannelsInternalFrame);
    int n = 0;
    for (int i = 0; i < selectedList.size(); i++)
      if ( ((JInternalFrame) selectedList.get(i)).isVisible() )
          n++;
    // With no visible frame there is nothing to tile, and n would be a zero divisor below.
    if (n == 0)
      return;
    JDesktopPane dp = desktopPane;
    // Before the desktop has been laid out its size can be zero, which would give empty bounds.
    if (dp.getWidth() < 1 || dp.getHeight() < 1)
      return;
    // A wide desktop gets side-by-side columns and a tall one gets stacked rows; for example,
    // 900x600 with 3 visible frames gives columns 300 wide at x = 0, 300, 600, each the full 600
    // high.
    if (dp.getWidth() > dp.getHeight()) {
      float w = (float) dp.getWidth()/n;
      float x = 0;
      for (int i = 0; i < selectedList.size(); i++) {
        JInternalFrame ifr = (JInternalFrame) selectedList.get(i);
        if ( !ifr.isVisible() ) continue;
        // An iconified frame is restored first so that its new bounds are shown; a vetoed restore
        // is ignored.
        if ( ifr.isIcon() ) try { ifr.setIcon(false); } catch (Exception ex) {}
        ifr.setBounds((int)x, 0, (int)w, dp.getHeight());
        x += w;
      }
    } else {
      float h = (float) dp.getHeight()/n;
      float y = 0;
      for (int i = 0; i < selectedList.size(); i++) {
        JInternalFrame ifr = (JInternalFrame) selectedList.get(i);
        if ( !ifr.isVisible() ) continue;
        if ( ifr.isIcon() ) try { ifr.setIcon(false); } catch (Exception ex) {}
        ifr.setBounds(0, (int)y, dp.getWidth(), (int)h);
        y += h;
      }
    }
  }

  /**
   * Places each visible frame at half the desktop's width and height, stepping down and right by
   * its title-bar height, in the same fixed order used by tiling.
   */
  private void cascadeButton_actionPerformed(ActionEvent e) {
    ArrayList selectedList = new ArrayList();
      for (int i = 0; i < channelInternalFrame.length; i++)
        selectedList.add(channelInternalFrame[i]);
    selectedList.add(allChannelsInternalFrame);
    int x = 0;
    int y = 0;
    // Integer division; on an 801x601 desktop each cascaded frame is 400x300.
    int w = desktopPane.getWidth()/2;
    int h = desktopPane.getHeight()/2;
    for (int i = 0; i < selectedList.size(); i++) {
      JInternalFrame ifr = (JInternalFrame) selectedList.get(i);
      if ( !ifr.isVisible() ) continue;
      try {
        // Maximized or iconified frames are returned to normal first, otherwise setBounds would
        // not show; a veto on either change is ignored.
        if ( ifr.isIcon() ) ifr.setIcon(false);
        ifr.setMaximum(false);
      } catch (Exception ex) {}
      ifr.setBounds(x, y, w, h);
      // offset the next frame by the height of this frame's title bar
      x += ifr.getHeight() - ifr.getContentPane().getHeight();
      y += ifr.getHeight() - ifr.getContentPane().getHeight();
      // When the next frame would reach past the right or bottom edge, that coordinate restarts at
      // 0, so the cascade wraps instead of leaving the desktop.
      if (x + w >= desktopPane.getWidth())
        x = 0;
      if (y + h >= desktopPane.getHeight())
        y = 0;
    }
  }

  /**
   * Resets the translated texts: each channel title is its one-based number followed by a resource
   * string, and each inner frame updates its own labels.
   */
  public void languageChanged() {
    for (int i = 0; i < channelInternalFrame.length; i++) {
      channelInternalFrame[i].languageChanged();
      channelInternalFrame[i].setTitle(Integer.toString(i + 1) + Global.getResourceText(4505));
    }
    allChannelsInternalFrame.languageChanged();
    cascadeButton.setToolTipText(Global.getResourceText(1241));
    tileButton.setToolTipText(Global.getResourceText(1242));
  }

  /**
   * Reapplies Global.channelColor after it changes, one colour per channel frame and the full
   * array to the combined frame.
   */
  public void colorsChanged() {
    for (int i = 0; i < 4; i++)
      channelInternalFrame[i].setChannelColor(Global.channelColor[i]);
    allChannelsInternalFrame.setChannelColor(Global.channelColor);
  }

  /**
   * A null item clears every chart: each channel frame receives a null channel, and the combined
   * frame finds currentItem null.
   */
  public void setCurrentItem(Data.Item item) {
    // Must come before the currentItemChanged calls below, because both inner classes read
    // currentItem while plotting.
    currentItem = item;
    for (int i = 0; i < channelInternalFrame.length; i++) {
      Data.Channel ch = null;
      if (item != null)
        ch = item.channels[i];
      channelInternalFrame[i].setChannel(ch);
      channelInternalFrame[i].currentItemChanged();
    }
    allChannelsInternalFrame.currentItemChanged();
  }
  /**
   * channelIndex must be 0 to 3; the same flag goes to the matching channel frame and to the
   * combined frame's per-channel record.
   */
  public void setActiveChannel(int channelIndex, boolean active) {
    channelInternalFrame[channelIndex].setActiveChannel(active);
    allChannelsInternalFrame.setActiveChannel(channelIndex, active);
  }
  // propagates the x scale of the sender to all other internal frames
  private void xScaleChanged(JInternalFrame sender) {
    // 1000, the slider minimum and a 1.0 zoom, is used only if the sender is neither inner frame
    // type.
    int xs = 1000;
    if (sender instanceof ChannelInternalFrame) xs = ((ChannelInternalFrame) sender).getXScale();
    if (sender instanceof AllChannelsInternalFrame) xs = ((AllChannelsInternalFrame) sender).getXScale();
    for (int i = 0; i < channelInternalFrame.length; i++) {
      ChannelInternalFrame ifr = channelInternalFrame[i];
      if (sender != ifr)
        ifr.setXScale(xs);
      // scaleChanged runs on every frame, including the sender, because setXScale only moves the
      // slider and does not resize the chart.
      ifr.scaleChanged();
    }
    if (sender != allChannelsInternalFrame)
      allChannelsInternalFrame.setXScale(xs);
    allChannelsInternalFrame.scaleChanged();
  }
  // propagates the horizontal scroll position of the sender to all other internal frames
  private void xPositionChanged(JInternalFrame sender) {
    // 1000 is used only if the sender is neither inner frame type.
    int xp = 1000;
    if (sender instanceof ChannelInternalFrame) xp = ((ChannelInternalFrame) sender).getXPosition();
    if (sender instanceof AllChannelsInternalFrame) xp = ((AllChannelsInternalFrame) sender).getXPosition();
    for (int i = 0; i < channelInternalFrame.length; i++) {
      ChannelInternalFrame ifr = channelInternalFrame[i];
      // Unlike setXScale, setXPosition leaves the scroll bar listener attached, so a receiver's
      // scroll bar can report back through its own listener.
      if (sender != ifr)
        ifr.setXPosition(xp);
    }
    if (sender != allChannelsInternalFrame)
      allChannelsInternalFrame.setXPosition(xp);
  }

    public Object getSupervisor() {
        return supervisor;
    }
    public void setSupervisor(Object supervisor) {
        this.supervisor = supervisor;
    }

  /**
   * One channel's view: a CardLayout switching between a NotUsedPanel placeholder (card "0") and a
   * toolbar-plus-chart panel (card "1"); the chart holds a single line.
   */
  private class ChannelInternalFrame extends JInternalFrame {
    private JPanel mainPanel = new JPanel();
      private NotUsedPanel mainPanel01 = new NotUsedPanel();
      private JPanel mainPanel02 = new JPanel();
        private JToolBar toolBar = new JToolBar();
          private JButton toWidthButton = new JButton();
          private JButton toHeightButton = new JButton();
          private JButton toSizeButton = new JButton();
          private JLabel xScaleLabel = new JLabel();
          private JSlider xScaleSlider = new JSlider();
          private JLabel yScaleLabel = new JLabel();
          private JSlider yScaleSlider = new JSlider();
        private JScrollPane chartScrollPane = new JScrollPane();

      /**
       * The same listener instance is shared by both sliders so that setXScale can detach and
       * reattach it by reference.
       */
      private ChangeListener sliderChangeListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          slider_stateChanged(e);
        }
      };

      private LineChart chart = new LineChart();

      private AdjustmentListener chartScrollPaneAdjustmentListener = new AdjustmentListener() {
        public void adjustmentValueChanged(AdjustmentEvent e) {
          chartScrollPane_adjustmentValueChanged(e);
        }
      };

    /**
     * Set by setChannel and read only when currentItemChanged rebuilds the line; null leaves the
     * line empty.
     */
    private Data.Channel channel = null;

    public ChannelInternalFrame() {
      setMaximizable(true);
      setClosable(true);
      setIconifiable(true);
      setResizable(true);
      setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
      setContentPane(mainPanel);
      createMainPanel();
    }
    /**
     * CardLayout shows the first card added, so the placeholder "0" is visible until
     * setActiveChannel(true) is called.
     */
    private void createMainPanel() {
      JPanel mp = this.mainPanel;
      mp.setLayout(new CardLayout());
      mp.add(mainPanel01, "0");
      mp.add(mainPanel02, "1");
      createMainPanel02();
    }
    private void createMainPanel02() {
      JPanel mp = mainPanel02;
      mp.setLayout(new BorderLayout());
      mp.add(toolBar, BorderLayout.NORTH);
      mp.add(chartScrollPane, BorderLayout.CENTER);
      createToolBar();
      createChartScrollPane();
    }
    private void createToolBar() {
      JToolBar tb = toolBar;
      tb.setFloatable(false);
      tb.add(toWidthButton);
      tb.add(toHeightButton);
      tb.add(toSizeButton);
      tb.addSeparator();
      tb.add(xScaleLabel);
      tb.addSeparator(new Dimension(2, 0));
      tb.add(xScaleSlider);
      tb.addSeparator();
      tb.add(yScaleLabel);
      tb.addSeparator(new Dimension(2, 0));
      tb.add(yScaleSlider);
      createButton(toWidthButton, "towidth.gif");
      createButton(toHeightButton, "toheight.gif");
      createButton(toSizeButton, "tosize.gif");
      createScaleSlider(xScaleSlider);
      createScaleSlider(yScaleSlider);
    }
    private void createButton(JButton button, String iconFileName) {
      button.setIcon(new ImageIcon(getClass().getResource("resources/" + iconFileName)));
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          button_actionPerformed(e);
        }
      });
    }
    /**
     * Slider values 1000 to 10000 are read as thousandths, giving zoom factors 1.0 to 10.0 in
     * scaleChanged; the initial value is left at JSlider's default.
     */
    private void createScaleSlider(JSlider slider) {
      slider.setPaintTicks(true);
      slider.setMinimum(1000);
      slider.setMaximum(10000);
      slider.setPaintTrack(true);
      slider.setPaintLabels(false);
      slider.setMajorTickSpacing(1000);
      slider.addChangeListener(sliderChangeListener);
    }
    private void createChartScrollPane() {
      JScrollPane sp = this.chartScrollPane;
      sp.setViewportView(chart);
      sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      sp.getHorizontalScrollBar().addAdjustmentListener(chartScrollPaneAdjustmentListener);
      createChart();
    }
    /**
     * Adds exactly one line; setChannelColor and currentItemChanged both rely on it being at index
     * 0.
     */
    public void createChart() {
      LineChart ch = this.chart;
      LineChart.Line line = new LineChart.Line();
      ch.getLines().add(line);
    }
    private void button_actionPerformed(ActionEvent e) {
      Object src = e.getSource();
      if (src == toWidthButton) toWidthButton_actionPerformed(e);
      if (src == toHeightButton) toHeightButton_actionPerformed(e);
      if (src == toSizeButton) toSizeButton_actionPerformed(e);
    }
    /**
     * Resets the x zoom to the minimum, 1.0, without firing the slider listener, then sends it to
     * every frame, which also resizes this chart.
     */
    private void toWidthButton_actionPerformed(ActionEvent e) {
          this.setXScale(xScaleSlider.getMinimum());
          SignalFrame.this.xScaleChanged(this);
    }
    /**
     * Setting the y slider to 1000 triggers scaleChanged through the listener if the value
     * changes; the preferred height is then set to the viewport height, while the chart's current
     * width is kept.
     */
    private void toHeightButton_actionPerformed(ActionEvent e) {
      yScaleSlider.setValue(1000);
      // This uses the full viewport extent, without the inset subtraction that scaleChanged
      // applies.
      int h = (int) chartScrollPane.getViewport().getExtentSize().getHeight();
      chart.setPreferredSize(new Dimension(chart.getWidth(), h));
      chart.revalidate();
    }
    /**
     * doClick(0) runs each button's listeners at once, so height is fitted first and the width
     * reset with its propagation follows.
     */
    private void toSizeButton_actionPerformed(ActionEvent e) {
      toHeightButton.doClick(0);
      toWidthButton.doClick(0);
    }
    private void slider_stateChanged(ChangeEvent e) {
      Object src = e.getSource();
      if (src == xScaleSlider) xScaleSlider_stateChanged(e);
      if (src == yScaleSlider) yScaleSlider_stateChanged(e);
    }
    private void xScaleSlider_stateChanged(ChangeEvent e) {
      // Acts only when the drag is released, so other frames are resized once per change rather
      // than on every intermediate value.
      if (!xScaleSlider.getValueIsAdjusting())
            xScaleChanged(this);
    }
    private void yScaleSlider_stateChanged(ChangeEvent e) {
      if (!yScaleSlider.getValueIsAdjusting())
        scaleChanged();
    }
    /**
     * The chart's preferred size is the viewport size minus the scroll pane insets, times the two
     * zoom factors; for example, a 400x300 extent with 2-pixel insets gives 396x296, and x slider
     * 2500 with y slider 1000 gives 990x296.
     */
    private void scaleChanged() {
      float x_scale = 0.001f*xScaleSlider.getValue();
      float y_scale = 0.001f*yScaleSlider.getValue();
      Dimension canvas_size = chartScrollPane.getViewport().getExtentSize();
      int canvas_w = (int) canvas_size.getWidth();
      int canvas_h = (int) canvas_size.getHeight();
      Insets insets = chartScrollPane.getInsets();
      // Negative sizes after removing the insets are clamped to 0, which makes the preferred size
      // 0 in that direction.
      if (insets != null) {
        canvas_w -= insets.left + insets.right;
        canvas_h -= insets.top + insets.bottom;
        if (canvas_w < 0) canvas_w = 0;
        if (canvas_h < 0) canvas_h = 0;
      }
      // revalidate makes the scroll pane lay out again so the scroll bars match the new preferred
      // size.
      chart.setPreferredSize(new Dimension((int) (x_scale*canvas_w), (int) (y_scale*canvas_h)));
      chart.revalidate();
    }
    public void languageChanged() {
      xScaleLabel.setText(Global.getResourceText(4500));
      yScaleLabel.setText(Global.getResourceText(4501));
      toWidthButton.setToolTipText(Global.getResourceText(4502));
      toHeightButton.setToolTipText(Global.getResourceText(4503));
      toSizeButton.setToolTipText(Global.getResourceText(4504));
      mainPanel01.setText(Global.getResourceText(1238));
    }
    /**
     * Colours the single line at index 0 and repaints so the change appears at once.
     */
    public void setChannelColor(Color color) {
      chart.getLines().get(0).setColor(color);
      chart.repaint();
    }
    public void setChannel(Data.Channel channel) {
      this.channel = channel;
    }
    /**
     * false shows the placeholder card and true shows the chart card; repeated calls with the same
     * value just reshow the same card.
     */
    public void setActiveChannel(boolean active) {
      JPanel p = mainPanel;
      CardLayout cl = (CardLayout) p.getLayout();
      if (!active) cl.show(p, "0");
        else cl.show(p, "1");
    }
    /**
     * Rebuilds the line from scratch: all points are removed first, so a missing channel or signal
     * leaves an empty chart.
     */
    public void currentItemChanged() {
          LineChart.Line line = chart.getLines().get(0);
              line.removeAllPoints();
                  if ( channel != null ) if (channel.entrySignal != null) {
                      int n = channel.entrySignal.length;
                          for (int j = 0; j < n; j++) {
                          // Sample j of n is placed at x = j*period/n and y = measureK times the
                          // sample; for example, n = 4 and period 20 give x = 0, 5, 10, 15, so the
                          // last point stops one step short of the period.
                          Point2D p = new Point2D.Float(j*currentItem.period/n, channel.measureK*channel.entrySignal[j]);
                          line.addPoint(p);
                      }
                 }
      chart.repaint();
    }
    public int getXScale() {
      return xScaleSlider.getValue();
    }
    // sets the slider without notifying the listener
    public void setXScale(int xs) {
      xScaleSlider.removeChangeListener(sliderChangeListener);
      xScaleSlider.setValue(xs);
      xScaleSlider.addChangeListener(sliderChangeListener);
    }
    /**
     * Reports the horizontal position only when the scroll bar is not being dragged, so the other
     * frames follow once per move.
     */
    private void chartScrollPane_adjustmentValueChanged(AdjustmentEvent e) {
      JScrollBar b = chartScrollPane.getHorizontalScrollBar();
      if (!b.getValueIsAdjusting())
        xPositionChanged(this);
    }
    private int getXPosition() {
      return chartScrollPane.getHorizontalScrollBar().getValue();
    }
    private void setXPosition(int xPos) {
      chartScrollPane.getHorizontalScrollBar().setValue(xPos);
    }
  }

  /**
   * The combined view of all channels: the same card, toolbar and slider layout as a channel
   * frame, but with four chart lines, one per channel, and a record of which channels are active.
   */
  private class AllChannelsInternalFrame extends JInternalFrame {
    private JPanel mainPanel = new JPanel();
      private NotUsedPanel mainPanel01 = new NotUsedPanel();
      private JPanel mainPanel02 = new JPanel();
        private JToolBar toolBar = new JToolBar();
          private JButton toWidthButton = new JButton();
          private JButton toHeightButton = new JButton();
          private JButton toSizeButton = new JButton();
          private JLabel xScaleLabel = new JLabel();
          private JSlider xScaleSlider = new JSlider();
          private JLabel yScaleLabel = new JLabel();
          private JSlider yScaleSlider = new JSlider();
        private JScrollPane chartScrollPane = new JScrollPane();

      private ChangeListener sliderChangeListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          slider_stateChanged(e);
        }
      };

      private LineChart chart = new LineChart();

      /**
       * One flag per channel, all false at first; the card switches only when the count of active
       * channels moves between zero and nonzero.
       */
      private boolean activeChannels[] = new boolean[4];

      private AdjustmentListener chartScrollPaneAdjustmentListener = new AdjustmentListener() {
        public void adjustmentValueChanged(AdjustmentEvent e) {
          chartScrollPane_adjustmentValueChanged(e);
        }
      };

    /**
     * The flags are already false by default; the loop sets them explicitly before the frame is
     * built.
     */
    public AllChannelsInternalFrame() {
      for (int i = 0; i < activeChannels.length; i++) activeChannels[i] = false;

      setMaximizable(true);
      setClosable(true);
      setIconifiable(true);
      setResizable(true);
      setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
      setContentPane(mainPanel);
      createMainPanel();
    }
    private void createMainPanel() {
      JPanel mp = this.mainPanel;
      mp.setLayout(new CardLayout());
      mp.add(mainPanel01, "0");
      mp.add(mainPanel02, "1");
      createMainPanel02();
    }
    private void createMainPanel02() {
      JPanel mp = mainPanel02;
      mp.setLayout(new BorderLayout());
      mp.add(toolBar, BorderLayout.NORTH);
      mp.add(chartScrollPane, BorderLayout.CENTER);
      createToolBar();
      createChartScrollPane();
    }
    private void createToolBar() {
      JToolBar tb = toolBar;
      tb.setFloatable(false);
      tb.add(toWidthButton);
      tb.add(toHeightButton);
      tb.add(toSizeButton);
      tb.addSeparator();
      tb.add(xScaleLabel);
      tb.addSeparator(new Dimension(2, 0));
      tb.add(xScaleSlider);
      tb.addSeparator();
      tb.add(yScaleLabel);
      tb.add(yScaleSlider);
      createButton(toWidthButton, "towidth.gif");
      createButton(toHeightButton, "toheight.gif");
      createButton(toSizeButton, "tosize.gif");
      createScaleSlider(xScaleSlider);
      createScaleSlider(yScaleSlider);
    }
    private void createButton(JButton button, String iconFileName) {
      if (iconFileName != null)
        button.setIcon(new ImageIcon(getClass().getResource("/resources/" + iconFileName)));
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          button_actionPerformed(e);
        }
      });
    }
    private void createScaleSlider(JSlider slider) {
      slider.setPaintLabels(false);
      slider.setPaintTicks(true);
      slider.setPaintTrack(true);
      slider.setMinimum(1000);
      slider.setMaximum(10000);
      slider.setMajorTickSpacing(1000);
      slider.addChangeListener(sliderChangeListener);
    }
    private void slider_stateChanged(ChangeEvent e) {
      Object src = e.getSource();
      if (src == xScaleSlider) xScaleSlider_stateChanged(e);
      if (src == yScaleSlider) yScaleSlider_stateChanged(e);
    }
    private void xScaleSlider_stateChanged(ChangeEvent e) {
      if (!xScaleSlider.getValueIsAdjusting())
            SignalFrame.this.xScaleChanged(this);
    }
    private void yScaleSlider_stateChanged(ChangeEvent e) {
      if (!yScaleSlider.getValueIsAdjusting())
        scaleChanged();
    }
    private void scaleChanged() {
      float x_scale = 0.001f*xScaleSlider.getValue();
      float y_scale = 0.001f*yScaleSlider.getValue();
      Dimension canvas_size = chartScrollPane.getViewport().getExtentSize();
      int canvas_w = (int) canvas_size.getWidth();
      int canvas_h = (int) canvas_size.getHeight();
      Insets insets = chartScrollPane.getInsets();
      if (insets != null) {
        canvas_w -= insets.left + insets.right;
        canvas_h -= insets.top + insets.bottom;
        if (canvas_w < 0) canvas_w = 0;
        if (canvas_h < 0) canvas_h = 0;
      }
      chart.setPreferredSize(new Dimension((int) (x_scale*canvas_w), (int) (y_scale*canvas_h)));
      chart.revalidate();
    }
    private void createChartScrollPane() {
      JScrollPane sp = this.chartScrollPane;
      sp.setViewportView(chart);
      sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      sp.getHorizontalScrollBar().addAdjustmentListener(chartScrollPaneAdjustmentListener);
      createChart();
    }
    /**
     * Adds four lines so that line i is channel i; setChannelColor and currentItemChanged index
     * them 0 to 3.
     */
    private void createChart() {
      LineChart ch = chart;
      for (int i = 0; i < 4; i++) {
        LineChart.Line line = new LineChart.Line();
        ch.getLines().add(line);
      }
    }
    /**
     * Besides its own texts, this also sets the tooltips of the outer frame's channel and
     * all-channels buttons, which must therefore exist before it runs.
     */
    public void languageChanged() {
      setTitle(Global.getResourceText(4506));
      xScaleLabel.setText(Global.getResourceText(4500));
      yScaleLabel.setText(Global.getResourceText(4501));
      toWidthButton.setToolTipText(Global.getResourceText(4502));
      toHeightButton.setToolTipText(Global.getResourceText(4503));
      toSizeButton.setToolTipText(Global.getResourceText(4504));
      channelButton[0].setToolTipText(Global.getResourceText(4507));
      channelButton[1].setToolTipText(Global.getResourceText(4508));
      channelButton[2].setToolTipText(Global.getResourceText(4509));
      channelButton[3].setToolTipText(Global.getResourceText(4510));
      allChannelsButton.setToolTipText(Global.getResourceText(4511));
      mainPanel01.setText(Global.getResourceText(1238));
    }
    /**
     * colors needs at least four entries, one for each chart line.
     */
    public void setChannelColor(Color[] colors) {
      for (int i = 0; i < 4; i++)
        chart.getLines().get(i).setColor(colors[i]);
      chart.repaint();
    }
    private void button_actionPerformed(ActionEvent e) {
      Object src = e.getSource();
      if (src == toWidthButton) toWidthButton_actionPerformed(e);
      if (src == toHeightButton) toHeightButton_actionPerformed(e);
      if (src == toSizeButton) toSizeButton_actionPerformed(e);
    }
    private void toWidthButton_actionPerformed(ActionEvent e) {
      setXScale(xScaleSlider.getMinimum());
      SignalFrame.this.xScaleChanged(this);
    }
    private void toHeightButton_actionPerformed(ActionEvent e) {
      yScaleSlider.setValue(1000);
      int h = (int) chartScrollPane.getViewport().getExtentSize().getHeight();
      chart.setPreferredSize(new Dimension(chart.getWidth(), h));
      chart.revalidate();
    }
    private void toSizeButton_actionPerformed(ActionEvent e) {
      toHeightButton.doClick(0);
      toWidthButton.doClick(0);
    }
    /**
     * Clears every line first, then refills line i from currentItem.channels[i], so a channel with
     * no data shows nothing.
     */
    public void currentItemChanged() {
      for (int i = 0; i < chart.getLines().getCount(); i++) {
        LineChart.Line line = chart.getLines().get(i);
            line.removeAllPoints();
      }
      if (currentItem != null) {
        // Line i is fetched by channel index, so the item must not have more channels than the
        // four lines in the chart.
        for (int i = 0; i < currentItem.channels.length; i++) {
          Data.Channel channel = currentItem.channels[i];
          if (channel != null)
            if (channel.entrySignal != null) {
                    LineChart.Line line = chart.getLines().get(i);
                    int n = channel.entrySignal.length;
                    for (int j = 0; j < n; j++) {
                      // Same point mapping as a single channel frame: x = j*period/n, y = measureK
                      // times the sample.
                      Point2D p = new Point2D.Float(j*currentItem.period/n, channel.measureK*channel.entrySignal[j]);
                      line.addPoint(p);
                    }
            }
        }
      }
      chart.repaint();
    }
    // switches the card only when the frame goes from no active channel to some, or back
    public void setActiveChannel(int channelIndex, boolean active) {
      // f1 records whether any channel was active before the update, and f2 whether any is active
      // after it.
      boolean f1 = false;
      for (int i = 0; i < activeChannels.length; i++)
        if (activeChannels[i]) {
          f1 = true;
          break;
        }
      activeChannels[channelIndex] = active;
      boolean f2 = false;
      for (int i = 0; i < activeChannels.length; i++)
        if (activeChannels[i]) {
          f2 = true;
          break;
        }
      // For example, with no channel active, activating channel 2 turns f1 false and f2 true,
      // showing the chart card; activating another keeps both true and leaves the card unchanged;
      // clearing the last one shows the placeholder again.
      if (f1 != f2) {
        JPanel p = mainPanel;
        CardLayout cl = (CardLayout) p.getLayout();
        if (!f2) cl.show(p, "0");
          else cl.show(p, "1");
      }
    }
    public int getXScale() {
      return xScaleSlider.getValue();
    }
    // sets the slider without notifying the listener
    public void setXScale(int xs) {
      xScaleSlider.removeChangeListener(sliderChangeListener);
      xScaleSlider.setValue(xs);
      xScaleSlider.addChangeListener(sliderChangeListener);
    }
    /**
     * Same rule as in a channel frame: the scroll position is sent to the other frames only once
     * dragging has ended.
     */
    private void chartScrollPane_adjustmentValueChanged(AdjustmentEvent e) {
      JScrollBar b = chartScrollPane.getHorizontalScrollBar();
      if (!b.getValueIsAdjusting())
        SignalFrame.this.xPositionChanged(this);
    }
    private int getXPosition() {
      return chartScrollPane.getHorizontalScrollBar().getValue();
    }
    private void setXPosition(int xPos) {
      chartScrollPane.getHorizontalScrollBar().setValue(xPos);
    }
  }
}
