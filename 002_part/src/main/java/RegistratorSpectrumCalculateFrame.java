/*
 * Lets the user pick a start time inside a loaded multi-channel registrator signal, shows how long
 * the analysed slice will be for the current spectrum parameters, and builds a spectrum item from
 * that slice. setData stores the source and passes it to the chart and to the time control.
 * parametersChanged works out the slice duration and enables Calculate only when the start time
 * plus that duration fits inside the signal. Calculate runs calculate once per channel, merges the
 * results into one item, shows it in the shared RegistratorSpectrumFrame, and reports failures in
 * a dialog. Add then appends the last result to a global data list; the spectrum parameters
 * themselves are read from Global fields.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

class RegistratorSpectrumCalculateFrame extends JFrame {
    private JPanel mainPanel = new JPanel(); // содержит все - тузлы ниже
    private RegistratorSpectrumParametersPanel parametersPanel = new RegistratorSpectrumParametersPanel();
    private JPanel chartPanel0 = new JPanel(); // на него все кладем
    private SignalChartChoosePartPanel signalChartChoosePartPanel = new SignalChartChoosePartPanel();
    private JPanel controlPanel0 = new JPanel(); // на него все кладем
    private T0ControlPanel t0ControlPanel = new T0ControlPanel();
    private JPanel durationPanel0 = new JPanel(); // на него все кладем
    private JPanel durationPanel01 = new JPanel();
    private JLabel durationLabel = new JLabel();
    private JLabel durationValueLabel = new JLabel();
    private JLabel durationUnitsLabel = new JLabel();

    /**
     * Source data given by setData; it stays null until then, and calculate returns null while it
     * is null.
     */
    private LocalData m_localData = null;
    /**
     * Result of the last Calculate. Add stores it, and the Add button is enabled only after a run
     * that left it non-null.
     */
    private Data.Item m_spectrumItem = null;

    /**
     * languageChanged runs before pack so that preferred sizes include the label texts. The size
     * set afterwards replaces the packed size.
     */
    public RegistratorSpectrumCalculateFrame() {
        super();
        setIconImage(Global.mainFrame.getIconImage());
        setContentPane(mainPanel);

        createMainPanel();
        languageChanged();
        pack();

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        java.awt.Insets scnMax = java.awt.Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
        int taskBarSize = scnMax.bottom;

        // This window takes the full screen width and the lower half of the screen above the
        // taskbar. For example, on a 1920x1080 screen with a 40 px taskbar it becomes 1920x500 at
        // (0, 540). The main frame is moved to the top-right quarter at 960x540.
        setSize((int) screenSize.getWidth(), (int) screenSize.getHeight() / 2 - taskBarSize);
        setLocation((int) (screenSize.getWidth() - this.getWidth()) / 2, (int) (screenSize.getHeight() - taskBarSize - this.getHeight()));
        Global.mainFrame.setSize((int) screenSize.getWidth() / 2, (int) screenSize.getHeight() / 2);
        Global.mainFrame.setLocation((int) screenSize.getWidth() / 2, 0);
        Global.mainFrame.validate();

        // Add stays disabled until a calculation produces an item.
        parametersPanel.enableAddButton(false);
    }

    /**
     * The control strip with the time selector and the duration goes north, the parameters go east
     * and the signal chart fills the centre.
     */
    private void createMainPanel() {
        JPanel panel = mainPanel;
        panel.setLayout(new BorderLayout());
        panel.add(controlPanel0, BorderLayout.NORTH);
        panel.add(parametersPanel, BorderLayout.EAST);
        panel.add(chartPanel0, BorderLayout.CENTER);

        createChartPanel0();
        createControlPanel0();
        createParametersPanel();
    }

    private void createChartPanel0() {
        JPanel panel = chartPanel0;
        panel.setLayout(new BorderLayout());
        panel.add(signalChartChoosePartPanel, BorderLayout.CENTER);
    }

    private void createControlPanel0() {
        JPanel panel = controlPanel0;
        panel.setLayout(new BorderLayout());
        panel.add(t0ControlPanel, BorderLayout.CENTER);
        panel.add(durationPanel0, BorderLayout.EAST);

        createT0ControlPanel();
        createDurationPanel0();
    }

    private void createT0ControlPanel() {
        // Each change of t0 moves the chart marker and recomputes the duration and button states.
        t0ControlPanel.addTimeChangedListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                t0ControlPanel_stateChanged(e);
            }
        });
    }

    private void createDurationPanel0() {
        JPanel panel = durationPanel0;
        panel.setLayout(new BorderLayout());
        panel.add(durationPanel01, BorderLayout.NORTH);

        createDurationPanel01();
    }

    /**
     * Row 0 holds the caption across both columns; row 1 holds the right-aligned value and its
     * units.
     */
    private void createDurationPanel01() {
        JPanel panel = durationPanel01;
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));
        panel.setLayout(new GridBagLayout());

        int row = 0;
        GridBagConstraints c = null;

        { // x 0, y row
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 2;
            c.gridheight = 1;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = java.awt.GridBagConstraints.HORIZONTAL;
            c.insets = new java.awt.Insets(0, 0, 4, 0);
            panel.add(durationLabel, c);
        }
        row++;

        { // x 0, y row
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = java.awt.GridBagConstraints.HORIZONTAL;
            c.insets = new java.awt.Insets(0, 8, 4, 4);
            panel.add(durationValueLabel, c);
            durationValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        { // x 1, y row
            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = java.awt.GridBagConstraints.HORIZONTAL;
            c.insets = new java.awt.Insets(0, 0, 4, 0);
            panel.add(durationUnitsLabel, c);
        }
    }

    /**
     * Connects the Calculate, parameter-change and Add events of the parameters panel to the
     * handlers below.
     */
    private void createParametersPanel() {
        RegistratorSpectrumParametersPanel panel = parametersPanel;
        panel.addCalculateListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                parametersPanel_calculatePerformed(e);
            }
        });
        panel.addParametersListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                parametersPanel_parametersChanged(e);
            }
        });
        panel.addAddListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                parametersPanel_addPerformed(e);
            }
        });
    }

    /**
     * Reloads every visible text from the global resource table and forwards the change to the
     * child panels.
     */
    public void languageChanged() {
        setTitle(Global.getResourceText(4606));
        signalChartChoosePartPanel.languageChanged();
        durationLabel.setText(Global.getResourceText(4607));
        durationUnitsLabel.setText(Global.getResourceText(4608));
        t0ControlPanel.languageChanged();
        parametersPanel.languageChanged();
    }

    private void parametersPanel_closePerformed(ActionEvent e) {
        setVisible(false);
    }

    /**
     * Creates the shared result window on first use, shows it and switches it to the registrator
     * card before any results arrive.
     */
    private void parametersPanel_calculatePerformed(ActionEvent e) {
        if (Global.registratorSpectrumFrame == null) {
            Global.registratorSpectrumFrame = new RegistratorSpectrumFrame();
        }
        if (!Global.registratorSpectrumFrame.isVisible()) {
            Global.registratorSpectrumFrame.setVisible(true);
        }
        Global.registratorSpectrumFrame.activateRegistrator();

        String errorText = null;

        // Channel selected in the source loader; it is passed on so the result window can show
        // that channel.
        int iChannel = m_localData.signalLoader.getChannel();
        m_spectrumItem = null;
        Data.Item curItem = null;
        // Each channel 0..3 is calculated separately. The first non-null item becomes the base,
        // and later items add only their own slot. For example, with channels 0 and 2 present, i=0
        // gives the base with channel 0, i=1 copies an empty slot 1, and i=2 copies channel 2.
        for (int i=0; i<4; i++) {
            try {
                curItem = calculate(i);
            } catch (Exception exception) {
                // A RangeException stops the loop and its message is shown to the user. Any other
                // exception is printed and also stops the loop, so the channels gathered so far
                // are kept.
                if (exception instanceof RangeException) {
                    errorText = ((RangeException)exception).getText();
                    break;
                } else {
                    exception.printStackTrace();
                    break;
                }
            }
            if (m_spectrumItem == null) {
                m_spectrumItem = curItem;
            } else if (curItem != null) {
                m_spectrumItem.channels[i] = curItem.channels[i];
            }
        }
        // The result window is updated even when no item was produced.
        Global.registratorSpectrumFrame.setCurrentItem((m_localData == null ? null : m_localData.item), m_spectrumItem, iChannel);

        parametersPanel.enableAddButton(m_spectrumItem != null);
        // Either the range message or a generic resource text is shown in a modal error dialog
        // with a single button.
        if ((errorText != null) || (m_spectrumItem == null)) {
            if (errorText == null) {
                errorText = Global.getResourceText(4314);
            }
            Object[] buttons = { Global.getResourceText(1006) };
            final javax.swing.JOptionPane optionPane = new javax.swing.JOptionPane(errorText, javax.swing.JOptionPane.ERROR_MESSAGE, javax.swing.JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
            final javax.swing.JDialog dialog = optionPane.createDialog(this, Global.getResourceText(4311));
            dialog.setVisible(true);
        }
    }

    private void parametersPanel_parametersChanged(ActionEvent e) {
        parametersChanged();
    }

    /**
     * Add is disabled first so the same item is not stored twice. The item goes to the decrement
     * list or the main list according to its flag, and the main frame is then told to reload and
     * redraw.
     */
    private void parametersPanel_addPerformed(ActionEvent e) {
        parametersPanel.enableAddButton(false);
        if (m_spectrumItem.decrement) {
            Global.decrementData.dataList.add(m_spectrumItem);
        } else {
            Global.data.dataList.add(m_spectrumItem);
        }
        Global.mainFrame.queryData();
        Global.mainFrame.dataChanged();
        Global.mainFrame.onDataChanged();
    }

    /**
     * Moves the chart marker to the new start time, triggers the parameters panel's calculate
     * handler, and then recomputes the duration and button states.
     */
    private void t0ControlPanel_stateChanged(ChangeEvent e) {
        double t0 = t0ControlPanel.getTimeValue();
        signalChartChoosePartPanel.setT0Value(t0);
        signalChartChoosePartPanel.updateContents();
        parametersPanel.calculateButton_actionPerformed(null);
        parametersPanel.enableAddButton(false);
        parametersChanged();
    }

    /**
     * Passing null clears the chart and sets the time range to zero. Missing channels get a
     * measure coefficient of 0 in the chart data.
     */
    public void setData(LocalData localData, int channel) {
        m_localData = localData;
        Data.RegistratorItem item = null;
        if (localData != null) {
            item = localData.item;
        }
        // This is a first setting only; parametersChanged below decides again using the fit check.
        parametersPanel.enableCalculateButton(item != null);
        parametersPanel.setCurrentItem(item);
        SignalChartChoosePartPanel.LocalData ld = new SignalChartChoosePartPanel.LocalData();
        if ((localData != null) && (localData.item != null)) {
            ld.signalDuration = Global.calcDuration(localData.signalLoader, localData.item.range, localData.item.decrement);
            ld.measuresK[0] = (localData.item.channels[0] == null ? 0 : localData.item.channels[0].measureK);
            ld.measuresK[1] = (localData.item.channels[1] == null ? 0 : localData.item.channels[1].measureK);
            ld.measuresK[2] = (localData.item.channels[2] == null ? 0 : localData.item.channels[2].measureK);
            ld.measuresK[3] = (localData.item.channels[3] == null ? 0 : localData.item.channels[3].measureK);
            ld.signal = localData.signal;
            ld.m_arSignals = localData.m_arSignals;
            ld.packedSignal = localData.packedSignal;
            ld.signalLoader = localData.signalLoader;
            ld.packedSignalLoader = localData.packedSignalLoader;
            ld.packedSignalRatio = localData.packedSignalRatio;
        }
        signalChartChoosePartPanel.setData(ld);
        // The upper limit of t0 is the full signal duration, or 0 when there is no item.
        double maxTime = 0;
        if ((localData != null) && (localData.item != null)) {
            maxTime = Global.calcDuration(localData.signalLoader, localData.item.range, localData.item.decrement);
        }
        t0ControlPanel.setMaximumTimeValue(maxTime);
        signalChartChoosePartPanel.setT0Value(t0ControlPanel.getTimeValue());
        parametersChanged();
        if ((localData != null) && (localData.item != null)) {
            signalChartChoosePartPanel.updateContents();
        }
    }

    /**
     * Duration of the analysed slice in seconds. Decrement items use only the range; other items
     * also use the line count, the dump count and the overlapping.
     */
    private void parametersChanged() {
        double duration;
        if ((m_localData != null) && (m_localData.item != null) && (m_localData.item.decrement)) {
            duration = Global.decrementScanTimeCalc(Global.registratorSpectrumParameterRange);
        } else {
            duration = Global.scanTimeCalc(
                    Global.registratorSpectrumParameterRange,
                    Global.registratorSpectrumParameterLinesCount,
                    Global.registratorSpectrumParameterDumpsCount,
                    Global.registratorSpectrumParameterOverlapping);
        }
        signalChartChoosePartPanel.setDurationValue(duration);
        signalChartChoosePartPanel.updateContents();
        // Shows up to three decimals and no trailing zeros, so 0.08 prints as 0.08 and 1.23456
        // prints as 1.235.
        java.text.DecimalFormat df = new java.text.DecimalFormat();
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(3);
        durationValueLabel.setText(df.format(duration));
        // Any parameter change makes a stored result out of date, so Add is turned off.
        parametersPanel.enableAddButton(false);

        boolean calculateButtonEnabled = false;
        if ((m_localData != null) && (m_localData.item != null)) {
            double signalDuration = Global.calcDuration(m_localData.signalLoader, m_localData.item.range, m_localData.item.decrement);
            // The slice must end inside the signal. With a 10 s signal and a 2 s slice, t0 = 8 is
            // allowed (10 <= 10) but t0 = 8.5 is not (10.5 > 10).
            if (t0ControlPanel.getTimeValue() + duration <= signalDuration) {
                calculateButtonEnabled = true;
            }
        }
        parametersPanel.enableCalculateButton(calculateButtonEnabled);
    }

    /**
     * Same resampling as calculate, but it fills every present channel of one item in a single
     * pass. The number is -1, and the period, low frequency and entry signal are not set.
     */
    private Data.Item calculateAllChannels() throws RangeException {
        if (m_localData == null) {
            return null;
        }
        if (m_localData.item == null) {
            return null;
        }
        if (m_localData.signalLoader == null) {
            return null;
        }

        SignalChartChoosePartPanel.LocalData signalChartLocalData = signalChartChoosePartPanel.getLocalData();

        Data.Item spectrumItem = new Data.Item();

        spectrumItem.dumpsCount = Global.registratorSpectrumParameterDumpsCount;
        spectrumItem.linesCount = Global.registratorSpectrumParameterLinesCount;
        spectrumItem.measureParam = Global.registratorSpectrumParameterMeasureParam;
        spectrumItem.overlapping = Global.registratorSpectrumParameterOverlapping;
        spectrumItem.spectrumType = Global.registratorSpectrumParameterSpectrumType;
        spectrumItem.range = Global.registratorSpectrumParameterRange;
        spectrumItem.windowType = Global.registratorSpectrumParameterWindowType;

        spectrumItem.objEng = m_localData.item.objEng;
        spectrumItem.objRus = m_localData.item.objRus;
        spectrumItem.decrement = m_localData.item.decrement;
        double t0 = t0ControlPanel.getTimeValue();
        java.util.GregorianCalendar date = (java.util.GregorianCalendar)m_localData.item.date.clone();
        date.add(java.util.Calendar.SECOND, (int)t0);
        spectrumItem.date = date;
        spectrumItem.number = -1;

        int currRange = m_localData.item.range;
        int dotsCount;
        if (spectrumItem.decrement) {
            dotsCount = 2048; // для количественного спектра всегда 2048
        } else {
            dotsCount = Global.getDotsCount(spectrumItem.linesCount, spectrumItem.dumpsCount, spectrumItem.overlapping);
        }
        double signalDuration = 0; // длительность считаннога или упакованного в новом диапазоне сигнала в секундах
        switch (spectrumItem.range) {
        case 0: // 100Гц
          signalDuration = dotsCount / 256.0;
          break;
        case 1: // 1000Гц
          signalDuration = dotsCount / 2560.0;
          break;
        case 2: // 10000Гц
          signalDuration = dotsCount / 25600.0;
          break;
        default:
          return null;
        }

        for (int channel=0; channel<4; channel++) {
        if (m_localData.item.channels[channel] == null) continue;

        // подготовим массив под данные в новом диапазоне
        short[] signal = new short[dotsCount];
        for (int i=0; i<dotsCount; i++) {
          signal[i] = 0;
        }

        int dotStep = -1;
        switch (currRange) {
        case 0: // 100Гц
          switch (spectrumItem.range) {
          case 0:
            dotStep = 1;
            break;
          default:
            throw new RangeException(Global.getResourceText(4313));
          } // проход по новому диапазону
          break;
        case 1: // 1000Гц
          switch (spectrumItem.range) {
          case 0:
            dotStep = 10;
            break;
          case 1:
            dotStep = 1;
            break;
          default:
            throw new RangeException(Global.getResourceText(4312));
          } // проход по новому диапазону
          break;
        case 2: // 10000Гц
          switch (spectrumItem.range) {
          case 0:
            dotStep = 100;
            break;
          case 1:
            dotStep = 10;
            break;
          case 2:
            dotStep = 1;
            break;
          } // проход по новому диапазону
          break;
        } // удаление ненужных данных

        int indexFrom = (int)(m_localData.signalLoader.getLength() * (t0 / Global.calcDuration(m_localData.signalLoader, m_localData.item.range, m_localData.item.decrement)));
        signalChartLocalData.m_arSignals[channel].setPosition(indexFrom);
        short[] rawSignal = new short[dotsCount * dotStep];
        for (int i = 0; i < rawSignal.length; i++) {
          if (indexFrom + i < signalChartLocalData.m_arSignals[channel].getLength()) {
            rawSignal[i] = signalChartLocalData.m_arSignals[channel].next();
          } else {
            rawSignal[i] = 0;
          }
        }

        if (dotStep != 1) {
          switch (spectrumItem.range) {
          case 0:
            switch (currRange) {
            case 1:
              rawSignal = SignalFilter.filter100x2560(rawSignal);
              break;
            case 2:
              rawSignal = SignalFilter.filter100x25600(rawSignal);
              break;
            } // проход по новому диапазону
            break;
          case 1:
            switch (currRange) {
            case 2:
              rawSignal = SignalFilter.filter1000x25600(rawSignal);
              break;
            } // проход по новому диапазону
            break;
          } // фильтрация
        }

        for (int i = 0; i < signal.length; i++) {
          signal[i] = rawSignal[i * dotStep];
        }

        spectrumItem.channels[channel] = new Data.Channel();
        spectrumItem.channels[channel].measureK = m_localData.item.channels[channel].measureK;
        spectrumItem.channels[channel].signal = signal;
        try {
          if (spectrumItem.decrement) {
            SpectrumPanel.decrementRecalculate(spectrumItem, channel);
          } else {
            SpectrumPanel.recalculate(spectrumItem, channel);
          }
        } catch (Exception exception) {
          spectrumItem = null;
        }
        } // for (int channel=0; channel<4; channel++) {

        return spectrumItem;
    }

    /**
     * Builds a spectrum item for one channel from the slice that starts at t0. It returns null
     * when there is no source or the target range is unknown, or when the spectrum recalculation
     * throws. It returns an item with an empty slot when the source lacks that channel.
     */
    private Data.Item calculate(int channel) throws RangeException {
        if (m_localData == null) {
            return null;
        }
        if (m_localData.item == null) {
            return null;
        }
        if (m_localData.signalLoader == null) {
            return null;
        }

        SignalChartChoosePartPanel.LocalData signalChartLocalData = signalChartChoosePartPanel.getLocalData();

        Data.Item spectrumItem = new Data.Item();

        spectrumItem.dumpsCount = Global.registratorSpectrumParameterDumpsCount;
        spectrumItem.linesCount = Global.registratorSpectrumParameterLinesCount;
        spectrumItem.measureParam = Global.registratorSpectrumParameterMeasureParam;
        spectrumItem.overlapping = Global.registratorSpectrumParameterOverlapping;
        spectrumItem.spectrumType = Global.registratorSpectrumParameterSpectrumType;
        spectrumItem.range = Global.registratorSpectrumParameterRange;
        spectrumItem.windowType = Global.registratorSpectrumParameterWindowType;

        spectrumItem.objEng = m_localData.item.objEng;
        spectrumItem.objRus = m_localData.item.objRus;
        spectrumItem.decrement = m_localData.item.decrement;
        spectrumItem.lowFrequency = m_localData.item.lowFrequency;
        double t0 = t0ControlPanel.getTimeValue();
        // The date is cloned so the source item's date is left unchanged. Only whole seconds of t0
        // are added, so t0 = 2.7 adds 2 s.
        java.util.GregorianCalendar date = (java.util.GregorianCalendar)m_localData.item.date.clone();
        date.add(java.util.Calendar.SECOND, (int)t0);
        spectrumItem.date = date;
        // The new item is numbered one past the largest number in the list that Add will put it
        // into.
        if (spectrumItem.decrement) {
          spectrumItem.number = Global.decrementData.dataList.getMaxNumber() + 1;
        } else {
          spectrumItem.number = Global.data.dataList.getMaxNumber() + 1;
        }

        int currRange = m_localData.item.range;
        int dotsCount;
        if (spectrumItem.decrement) {
            dotsCount = 2048; // для количественного спектра всегда 2048
        } else {
            dotsCount = Global.getDotsCount(spectrumItem.linesCount, spectrumItem.dumpsCount, spectrumItem.overlapping);
        }
        float signalDuration = 0; // длительность считаннога или упакованного в новом диапазоне сигнала в секундах
        // Sample rates are 256, 2560 and 25600 per second for ranges 0, 1 and 2. For example, 2048
        // dots in range 1 last 0.8 s.
        switch (spectrumItem.range) {
        case 0: // 100Гц
          signalDuration = (float)dotsCount / (float)256;
          break;
        case 1: // 1000Гц
          signalDuration = (float)dotsCount / (float)2560;
          break;
        case 2: // 10000Гц
          signalDuration = (float)dotsCount / (float)25600;
          break;
        default:
          return null;
        }
        // Decrement items take their period from the scan-time formula; the others use the slice
        // length just computed.
        spectrumItem.period = spectrumItem.decrement ? Global.decrementScanTimeCalc(spectrumItem.range) : signalDuration;

        // The source lacks this channel; the caller copies this empty slot into the merged item.
        if (m_localData.item.channels[channel] == null) {
          return spectrumItem;
        }

        // подготовим массив под данные в новом диапазоне
        short[] signal = new short[dotsCount];
        for (int i=0; i<dotsCount; i++) {
          signal[i] = 0;
        }

        int dotStep = -1;
        // dotStep is the ratio of the source rate to the target rate. Only the same rate or a
        // lower one is allowed: source 2 to target 0 gives 100, and asking for a higher range than
        // the source throws RangeException with a resource message.
        switch (currRange) {
        case 0: // 100Гц
          switch (spectrumItem.range) {
          case 0:
            dotStep = 1;
            break;
          default:
            throw new RangeException(Global.getResourceText(4313));
          } // проход по новому диапазону
          break;
        case 1: // 1000Гц
          switch (spectrumItem.range) {
          case 0:
            dotStep = 10;
            break;
          case 1:
            dotStep = 1;
            break;
          default:
            throw new RangeException(Global.getResourceText(4312));
          } // проход по новому диапазону
          break;
        case 2: // 10000Гц
          switch (spectrumItem.range) {
          case 0:
            dotStep = 100;
            break;
          case 1:
            dotStep = 10;
            break;
          case 2:
            dotStep = 1;
            break;
          } // проход по новому диапазону
          break;
        } // удаление ненужных данных

        // t0 is mapped to a sample index as a fraction of the whole signal. For example, 256000
        // samples over 10 s with t0 = 2.5 gives index 64000.
        int indexFrom = (int)(m_localData.signalLoader.getLength() * (t0 / Global.calcDuration(m_localData.signalLoader, m_localData.item.range, m_localData.item.decrement)));
        signalChartLocalData.m_arSignals[channel].setPosition(indexFrom);
        // Reads dotsCount*dotStep source samples, such as 2048*10 = 20480, and fills with zeros
        // past the end of the channel.
        short[] rawSignal = new short[dotsCount * dotStep];
        for (int i = 0; i < rawSignal.length; i++) {
          if (indexFrom + i < signalChartLocalData.m_arSignals[channel].getLength()) {
            rawSignal[i] = signalChartLocalData.m_arSignals[channel].next();
          } else {
            rawSignal[i] = 0;
          }
        }

        // Before decimation, the raw samples pass through the SignalFilter routine that matches
        // the target/source range pair.
        if (dotStep != 1) {
          switch (spectrumItem.range) {
          case 0:
            switch (currRange) {
            case 1:
              rawSignal = SignalFilter.filter100x2560(rawSignal);
              break;
            case 2:
              rawSignal = SignalFilter.filter100x25600(rawSignal);
              break;
            } // проход по новому диапазону
            break;
          case 1:
            switch (currRange) {
            case 2:
              rawSignal = SignalFilter.filter1000x25600(rawSignal);
              break;
            } // проход по новому диапазону
            break;
          } // фильтрация
        }

        // Keeps every dotStep-th sample; with a step of 10, signal[i] = rawSignal[10*i].
        for (int i = 0; i < signal.length; i++) {
          signal[i] = rawSignal[i * dotStep];
        }

        spectrumItem.channels[channel] = new Data.Channel();
        spectrumItem.channels[channel].measureK = m_localData.item.channels[channel].measureK;
        spectrumItem.channels[channel].signal = signal;
        // signal and entrySignal refer to the same array.
        spectrumItem.channels[channel].entrySignal = signal;
        // Any exception from the recalculation discards the whole item; the caller then treats
        // this channel as giving no result.
        try {
          if (spectrumItem.decrement) {
            SpectrumPanel.decrementRecalculate(spectrumItem, channel);
          } else {
            SpectrumPanel.recalculate(spectrumItem, channel);
          }
        } catch (Exception exception) {
          spectrumItem = null;
        }

        return spectrumItem;
    }

    /**
     * Source data handed to setData. Its signal references are copied as they are into the chart's
     * own LocalData.
     */
    public static class LocalData {
        public Data.RegistratorItem item = null;
        public short[] signal = null;
        public ISignal signalLoader = null;
        public ISignal[] m_arSignals = null;
        public short[] packedSignal = null;
        public ISignal packedSignalLoader = null;
        public int packedSignalRatio = 0;
    }

    /**
     * Carries a message for the user through getText rather than through the exception message; it
     * defaults to "".
     */
    public static class RangeException extends Exception {
      private String text = "";
      public RangeException() {
        super();
      }
      public RangeException(String text) {
        super();
        this.text = text;
      }
      public String getText() { return text; }
      public void setText(String text) { this.text = text; }
    }

} // class RegistratorSpectrumCalculateFrame
