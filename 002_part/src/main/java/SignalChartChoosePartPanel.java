/*
 * Shows a recorded signal in two stacked charts. The lower chart plots the whole packed signal and
 * highlights the selected window; the upper chart plots only that window, taken from the
 * full-resolution signal and packed down for display. setT0Value and setDurationValue store the
 * window and pass it to the lower chart, but the upper chart is rebuilt only by setData or
 * updateContents, so one of those must follow a window change. Samples are scaled by the channel
 * coefficient unless Global.useAdcCode is set, in which case raw codes are plotted.
 * languageChanged fills in the titles and axis texts.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

class SignalChartChoosePartPanel extends JPanel {
  private JPanel mainPanel = this;
  private JSplitPane chartsSplitPane = new JSplitPane();
  private JPanel partPanel0 = new JPanel();
  private JPanel partPanel01 = new JPanel();
  private JLabel partTitleLabel = new JLabel();
  private RegistratorTimeChart partChart = new RegistratorTimeChart();
  private RegistratorLineChar.Line partLine = new RegistratorLineChar.Line();
  private RegistratorLineChar.Line dummyPartLine1 = new RegistratorLineChar.Line();
  private RegistratorLineChar.Line dummyPartLine2 = new RegistratorLineChar.Line();
  private JPanel fullPanel0 = new JPanel();
  private JPanel fullPanel01 = new JPanel();
  private JLabel fullTitleLabel = new JLabel();
  private SelectionTimeChart fullChart = new SelectionTimeChart();
  private RegistratorLineChar.Line fullLine = new RegistratorLineChar.Line();

  private LocalData m_localData = null;
  private double t0Value = 0;
  private double durationValue = 0;

  public SignalChartChoosePartPanel() {
    createMainPanel();
  }

  private void createMainPanel() {
    JPanel value = mainPanel;
    // Hiding the panel during setup and showing it at the end makes it emit a shown event to the
    // listener added below, which centres the split divider.
    value.setVisible(false);
    value.setLayout(new BorderLayout());
    value.add(chartsSplitPane, BorderLayout.CENTER);
    createChartsSplitPane();

    value.addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
        mainPanel_componentShown(e);
      }
    });

    value.setVisible(true);
  }

  private void mainPanel_componentShown(ComponentEvent e) {
    chartsSplitPane.setDividerLocation(0.5);
  }

  private void createChartsSplitPane() {
    JSplitPane value = chartsSplitPane;
    value.setOneTouchExpandable(true);
    // A resize weight of 0.5 gives each chart half of any extra height.
    value.setResizeWeight(0.5);
    value.setOrientation(JSplitPane.VERTICAL_SPLIT);
    value.setTopComponent(partPanel0);
    value.setBottomComponent(fullPanel0);
    createPartPanel0();
    createFullPanel0();
  }

  private void createPartPanel0() {
    JPanel value = partPanel0;
    value.setLayout(new BorderLayout());
    value.add(partPanel01, BorderLayout.NORTH);
    value.add(partChart, BorderLayout.CENTER);
    createPartPanel01();

    createPartChart();
  }

  private void createPartPanel01() {
    JPanel value = partPanel01;
    BzBorder b1 = new BzBorder();
    b1.setInnerBevelType(1);
    b1.setOuterBevelType(2);
    b1.setLeftEnabled(false);
    b1.setTopEnabled(false);
    b1.setRightEnabled(false);
    EmptyBorder b2 = new EmptyBorder(0, 8, 0, 0);
      
    value.setBorder(BorderFactory.createCompoundBorder(b1, b2));
    
    value.setLayout(new BorderLayout());
    value.add(partTitleLabel, BorderLayout.CENTER);
  }

  private void createPartChart() {
    RegistratorTimeChart chart = partChart;
    chart.setCrossHairEnabled(true);
    chart.setMinOfMaxY(0.001);
    chart.setMinOfMaxYEnabled(true);
    chart.setMarginLeft(52);

    partLine.setColor(Color.BLUE);
    chart.getLines().add(partLine);
    // The two extra lines each carry one zero-valued point, at the window's start and end, placed
    // by updatePartChart.
    chart.getLines().add(dummyPartLine1);
    chart.getLines().add(dummyPartLine2);
  }

  private void createFullPanel0() {
    JPanel value = fullPanel0;
    value.setLayout(new BorderLayout());
    value.add(fullPanel01, BorderLayout.NORTH);
    value.add(fullChart, BorderLayout.CENTER);
    createFullPanel01();

    createFullChart();
  }

  private void createFullPanel01() {
    JPanel value = fullPanel01;

    BzBorder b1 = new BzBorder();
    b1.setInnerBevelType(1);
    b1.setOuterBevelType(2);
    b1.setLeftEnabled(false);
    b1.setTopEnabled(false);
    b1.setRightEnabled(false);
    EmptyBorder b2 = new EmptyBorder(0, 8, 0, 0);
      
    value.setBorder(BorderFactory.createCompoundBorder(b1, b2));

    value.setLayout(new BorderLayout());
    value.add(fullTitleLabel, BorderLayout.CENTER);
  }

  private void createFullChart() {
    SelectionTimeChart chart = fullChart;
    chart.setMinOfMaxY(0.001);
    chart.setMinOfMaxYEnabled(true);
    chart.setMarginLeft(52);

    fullLine.setColor(Color.BLUE);
    chart.getLines().add(fullLine);
  }

  public void languageChanged() {
    partTitleLabel.setText(Global.getResourceText(4411));
    fullTitleLabel.setText(Global.getResourceText(4410));

    partChart.setXAxisText(Global.getResourceText(1271));
    partChart.setYAxisText(Global.getResourceText(1224));

    fullChart.setXAxisText(Global.getResourceText(1271));
    fullChart.setYAxisText(Global.getResourceText(1224));
  }

  /**
   * Data passed in by setData. The chart code here reads signalDuration, measuresK, signalLoader
   * and packedSignalLoader; measuresK is indexed by the loader's channel, so that channel must be
   * 0 to 3.
   */
  public static class LocalData {
    /**
     * Продолжительность сохраненного полного сигнала.
     */
    public double signalDuration = 0;
    /**
     * Коэффициенты пересчета АЦП в ток измеряемой величины.
     */
    public float[] measuresK = new float[4];
    public short[] signal = null;
    public ISignal signalLoader = null;
    public ISignal[] m_arSignals = null;
    public ISignal packedSignalLoader = null;
    public short[] packedSignal = null;
    public int packedSignalRatio = 0;
  }

  public void setData(LocalData data) {
    m_localData = data;

    updateContents();
  }

  public void updateContents() {
    updatePartChart();
    updateFullChart();
  }

  private void updatePartChart() {
    // All three lines are cleared first, so with no data the chart is left blank, and a window
    // that yields no samples leaves hasSignalPoints false.
    partLine.removeAllPoints();
    dummyPartLine1.removeAllPoints();
    dummyPartLine2.removeAllPoints();

    if (m_localData != null) {
      dummyPartLine1.addPoint( new Point2D.Double(t0Value, 0) );
      dummyPartLine2.addPoint( new Point2D.Double(t0Value + durationValue, 0) );

      ISignal loader = m_localData.signalLoader;
      if (loader != null) {
        int n = loader.getLength();
        double fSignalDuration = m_localData.signalDuration;
        if (fSignalDuration > 0) {
          // The window becomes sample indexes through n / signalDuration: 10000 samples over 10 s
          // with t0 = 2 s and duration 3 s give i0 2000 and i1 5000. i1 is clamped to n, and a
          // window starting at or after the end yields no points.
          int i0 = (int)(n / fSignalDuration * t0Value);
          int i1 = i0 + (int)(n / fSignalDuration * durationValue);

          if (i1 > n) i1 = n;
          if (i1 - i0 > 0) {
            float fMeasureK = 1;// Коэффициент пересчета отображаемого сигнала
            // Рассчитываем коэффициент пересчета АЦП в ток измеряемой величины
            if (!Global.useAdcCode) fMeasureK = m_localData.measuresK[loader.getChannel()]; 

            // Duration actually covered after clamping: t0 = 8 s with duration 3 s on the same
            // signal gives i1 10000 and 2 s, so the points stop at the signal's end.
            double fSelectedSignalDuration = (i1 - i0) * fSignalDuration / n;
            // The selected samples are packed with a ratio Global chooses for their count, and the
            // packed points are spread evenly over the covered duration, starting at t0Value.
            short[] packedSignal = RegistratorItemStorage.packSignal(loader, i0, i1, Global.calcPackedSignalRatio(i1 - i0));
            if (packedSignal != null) {
              Point2D point;
              for (int i = 0; i < packedSignal.length; i++) {
                point = new Point2D.Double((t0Value + (double)i * fSelectedSignalDuration / packedSignal.length), fMeasureK * packedSignal[i]);
                partLine.addPoint( point );
              }
            }
          }
        }
      }
    }

    partChart.repaint();
  }

  /**
   * Reflects the upper chart as it was last rebuilt by setData or updateContents.
   */
  public boolean hasSignalPoints() {
    return (partLine.getCount() > 0);
  }

  private void updateFullChart() {
    fullLine.removeAllPoints();

    if ((m_localData != null) && (m_localData.packedSignalLoader != null)) {
      ISignal loader = m_localData.packedSignalLoader;

      int n = loader.getLength();
      double duration = m_localData.signalDuration;

      float fMeasureK = 1;// Коэффициент пересчета отображаемого сигнала
      // Рассчитываем коэффициент пересчета АЦП в ток измеряемой величины
      if (!Global.useAdcCode) fMeasureK = m_localData.measuresK[loader.getChannel()]; 

      Point2D point;

      // The packed loader is rewound so all n values are read from the start; value i is placed at
      // i * signalDuration / n, so 500 values over 10 s are 0.02 s apart.
      loader.rewind();
      for (int i = 0; i < n; i++) {
        point = new Point2D.Double(i * duration / n, fMeasureK * loader.next());
        fullLine.addPoint(point);
      }
    }

    fullChart.repaint();
  }

  /**
   * Does not repaint the lower chart, and the upper chart keeps its old points until
   * updateContents runs.
   */
  public void setT0Value(double value) {
    t0Value  = value;
    fullChart.setT0(value);
  }

  public void setDurationValue(double value) {
    durationValue = value;
    fullChart.setDuration(value);
  }

  LocalData getLocalData() { return m_localData; }
}
