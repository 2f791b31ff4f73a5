/*
 * Edits a time span as hours, minutes, seconds and milliseconds in four spinners that are kept in
 * step with a slider, and reports each edit to registered change listeners. The slider's range of
 * 0 to Integer.MAX_VALUE maps linearly onto 0 to maxTimeValue seconds. paramChanged turns a slider
 * position into spinner values and spinner values back into a slider position. One shared listener
 * instance is attached to all five controls and is detached around most programmatic setValue
 * calls, so those writes do not echo back. Arrow-button clicks pass through MyUI to the up and
 * down handlers, which carry into or borrow from the next larger unit and set flags that
 * paramChanged reads on that spinner's next event.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicSpinnerUI;

/**
 * Until setMaximumTimeValue receives a positive value, every spinner edit pins the slider at 0 and
 * getTimeValue returns 0.
 */
class TimeControlPanel extends JPanel {

    /**
     * Alias of the panel itself, so createMainPanel lays the controls out directly on this
     * component.
     */
    protected JPanel mainPanel = this;
    protected JLabel paramLabel = new JLabel();
    protected JSpinner paramHourSpinner = new JSpinner();
    protected JLabel paramHourUnitsLabel = new JLabel();
    protected JSpinner paramMinSpinner = new JSpinner();
    protected JLabel paramMinUnitsLabel = new JLabel();
    protected JSpinner paramSecSpinner = new JSpinner();
    protected JLabel paramSecUnitsLabel = new JLabel();
    protected JSpinner paramMlSecSpinner = new JSpinner();
    protected JLabel paramMlSecUnitsLabel = new JLabel();
    /**
     * Its position is the stored time: getTimeValue and setTimeValue work through the slider, not
     * through the spinners.
     */
    protected JSlider paramSlider = new JSlider();

    // Time in seconds that corresponds to the slider's maximum position
    private double maxTimeValue = 0.0;

    /**
     * A single instance, created lazily by createSpinner or createParamSlider and added to every
     * control. Each removeChangeListener/addChangeListener pair depends on it being this same
     * object.
     */
    private ChangeListener paramChangeListener = null;
    /**
     * Holds listeners added through addTimeChangedListener. Duplicates are kept, and each copy is
     * called once per paramChanged.
     */
    private ArrayList timeChangedListenerList = new ArrayList();

    /**
     * Raised after an up click wraps the millisecond, second or minute spinner to 0. While a flag
     * is set, the next change event from that spinner makes paramChanged force it back to 0. Up
     * clicks clear the three out flags, and down clicks clear these.
     */
    private boolean m_bMlSecSpinnerOver = false;
    private boolean m_bSecSpinnerOver = false;
    private boolean m_bMinSpinnerOver = false;

    /**
     * Counterparts for down clicks that wrap a spinner to its top value of 999 or 59. On that
     * spinner's next event, paramChanged forces the top value again. Up clicks clear these, and
     * down clicks clear the over flags.
     */
    private boolean m_bMlSecSpinnerOut = false;
    private boolean m_bSecSpinnerOut = false;
    private boolean m_bMinSpinnerOut = false;

    /**
     * Keeps the default arrow buttons and adds an action listener to each, so every click also
     * reaches the up or down handler for the spinner that owns the button. Carrying and borrowing
     * are hooked only to these button action events.
     */
    private class MyUI extends BasicSpinnerUI {
        protected Component createNextButton() {
            JButton btnUp = (JButton) super.createNextButton();
            btnUp.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    BasicArrowButton btn = (BasicArrowButton) ae.getSource();
                    // The cast relies on the arrow button being a direct child of its spinner,
                    // which is how BasicSpinnerUI installs it.
                    JSpinner parent = (JSpinner) btn.getParent();
                    spinnerValueUpHandler(parent);
                }
            });
            return btnUp;
        }

        protected Component createPreviousButton() {
            JButton btnDown = (JButton) super.createPreviousButton();
            btnDown.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    BasicArrowButton btn = (BasicArrowButton) ae.getSource();
                    JSpinner parent = (JSpinner) btn.getParent();
                    spinnerValueDownHandler(parent);
                }
            });
            return btnDown;
        }
    }

    /**
     * Handles an up click. If the clicked millisecond, second or minute spinner shows its top
     * value, it wraps to 0 and the next unit rises by one, cascading through units that are also
     * at their top, until it reaches the hour spinner, which has no wrap. Example: 0:59:59.999
     * with a millisecond click becomes 1:00:00.000. A spinner below its top is left alone here.
     * The hour spinner matches no branch, so a click on it only clears the flags.
     */
    private void spinnerValueUpHandler(JSpinner spinner) {
        m_bMlSecSpinnerOut = false;
        m_bSecSpinnerOut = false;
        m_bMinSpinnerOut = false;

        if (spinner == paramMlSecSpinner) {
            m_bMlSecSpinnerOver = false;
            if (((Integer) paramMlSecSpinner.getValue()).intValue() == 999) {
                // Detached so neither the wrap nor the cascade below runs paramChanged or notifies
                // time listeners.
                paramMlSecSpinner.removeChangeListener(paramChangeListener);
                paramMlSecSpinner.setValue(new Integer(0));
                m_bMlSecSpinnerOver = true;
                paramMlSecSpinner.addChangeListener(paramChangeListener);

                m_bSecSpinnerOver = false;

                // The seconds listener stays off for both the wrap and the increment below, and is
                // reattached after the branch.
                paramSecSpinner.removeChangeListener(paramChangeListener);
                if (((Integer) paramSecSpinner.getValue()).intValue() == 59) {
                    paramSecSpinner.setValue(new Integer(0));
                    m_bSecSpinnerOver = true;

                    m_bMinSpinnerOver = false;

                    paramMinSpinner.removeChangeListener(paramChangeListener);
                    if (((Integer) paramMinSpinner.getValue()).intValue() == 59) {
                        paramMinSpinner.setValue(new Integer(0));
                        m_bMinSpinnerOver = true;
                        paramHourSpinner.removeChangeListener(paramChangeListener);

                        // Hours only ever increase here, since their model's maximum is
                        // Integer.MAX_VALUE.
                        paramHourSpinner.setValue(new Integer(((Integer) paramHourSpinner.getValue()).intValue()).intValue() + 1);
                        paramHourSpinner.addChangeListener(paramChangeListener);
                    } else {
                        paramMinSpinner.setValue(new Integer(((Integer) paramMinSpinner.getValue()).intValue()).intValue() + 1);
                    }
                    paramMinSpinner.addChangeListener(paramChangeListener);
                } else {
                    paramSecSpinner.setValue(new Integer(((Integer) paramSecSpinner.getValue()).intValue()).intValue() + 1);

                }
                paramSecSpinner.addChangeListener(paramChangeListener);
            }
        } else if (spinner == paramSecSpinner) {
            m_bSecSpinnerOver = false;
            paramSecSpinner.removeChangeListener(paramChangeListener);
            if (((Integer) paramSecSpinner.getValue()).intValue() == 59) {
                paramSecSpinner.setValue(new Integer(0));
                m_bSecSpinnerOver = true;

                m_bMinSpinnerOver = false;

                paramMinSpinner.removeChangeListener(paramChangeListener);
                if (((Integer) paramMinSpinner.getValue()).intValue() == 59) {
                    paramMinSpinner.setValue(new Integer(0));
                    m_bMinSpinnerOver = true;
                    paramHourSpinner.removeChangeListener(paramChangeListener);

                    paramHourSpinner.setValue(new Integer(((Integer) paramHourSpinner.getValue()).intValue()).intValue() + 1);
                    paramHourSpinner.addChangeListener(paramChangeListener);
                } else {
                    paramMinSpinner.setValue(new Integer(((Integer) paramMinSpinner.getValue()).intValue()).intValue() + 1);
                }
                paramMinSpinner.addChangeListener(paramChangeListener);
            }
            paramSecSpinner.addChangeListener(paramChangeListener);
        } else if (spinner == paramMinSpinner) {
            m_bMinSpinnerOver = false;
            paramMinSpinner.removeChangeListener(paramChangeListener);
            if (((Integer) paramMinSpinner.getValue()).intValue() == 59) {
                paramMinSpinner.setValue(new Integer(0));
                m_bMinSpinnerOver = true;

                paramHourSpinner.removeChangeListener(paramChangeListener);

                paramHourSpinner.setValue(new Integer(((Integer) paramHourSpinner.getValue()).intValue()).intValue() + 1);
                paramHourSpinner.addChangeListener(paramChangeListener);
            }
            paramMinSpinner.addChangeListener(paramChangeListener);
        }
    }

    /**
     * Mirror of the up handler for down clicks. When the clicked spinner shows 0, it borrows from
     * the nearest larger unit that is nonzero and sets every smaller unit to its top value.
     * Example: 1:00:00.000 with a millisecond down click becomes 0:59:59.999. When every larger
     * unit is 0, nothing changes, because each model's minimum is 0.
     */
    private void spinnerValueDownHandler(JSpinner spinner) {
        m_bMlSecSpinnerOver = false;
        m_bSecSpinnerOver = false;
        m_bMinSpinnerOver = false;

        if (spinner == paramMlSecSpinner) {
            m_bMlSecSpinnerOut = false;
            paramMlSecSpinner.removeChangeListener(paramChangeListener);
            if (((Integer) paramMlSecSpinner.getValue()).intValue() == 0) {
                if (((Integer) paramSecSpinner.getValue()).intValue() > 0) {
                    // The millisecond listener was detached above, so this wrap runs no
                    // paramChanged. Only the seconds decrement is guarded separately.
                    paramMlSecSpinner.setValue(new Integer(999));
                    m_bMlSecSpinnerOut = true;
                    paramSecSpinner.removeChangeListener(paramChangeListener);
                    paramSecSpinner.setValue(new Integer(((Integer) paramSecSpinner.getValue()).intValue()).intValue() - 1);
                    paramSecSpinner.addChangeListener(paramChangeListener);
                } else {
                    m_bSecSpinnerOut = false;
                    if (((Integer) paramMinSpinner.getValue()).intValue() > 0) {
                        // Unlike the writes around it, this one keeps the seconds listener
                        // attached. It therefore runs paramChanged, which moves the slider and
                        // notifies time listeners, while m_bSecSpinnerOut is still false.
                        paramSecSpinner.setValue(new Integer(59));
                        m_bSecSpinnerOut = true;
                        paramMlSecSpinner.setValue(new Integer(999));
                        m_bMlSecSpinnerOut = true;

                        paramMinSpinner.removeChangeListener(paramChangeListener);
                        paramMinSpinner.setValue(new Integer(((Integer) paramMinSpinner.getValue()).intValue()).intValue() - 1);
                        paramMinSpinner.addChangeListener(paramChangeListener);
                    } else {
                        m_bMinSpinnerOut = false;
                        if (((Integer) paramHourSpinner.getValue()).intValue() > 0) {
                            // The minute and second writes keep their listeners attached, so each
                            // runs paramChanged before its out flag is raised. The millisecond
                            // write does not.
                            paramMinSpinner.setValue(new Integer(59));
                            m_bMinSpinnerOut = true;
                            paramSecSpinner.setValue(new Integer(59));
                            m_bSecSpinnerOut = true;
                            paramMlSecSpinner.setValue(new Integer(999));
                            m_bMlSecSpinnerOut = true;

                            paramHourSpinner.removeChangeListener(paramChangeListener);
                            paramHourSpinner.setValue(new Integer(((Integer) paramHourSpinner.getValue()).intValue()).intValue() - 1);
                            paramHourSpinner.addChangeListener(paramChangeListener);
                        }
                    }
                }
            }
            paramMlSecSpinner.addChangeListener(paramChangeListener);
        } else if (spinner == paramSecSpinner) {
            m_bSecSpinnerOut = false;
            paramSecSpinner.removeChangeListener(paramChangeListener);
            // Borrowing starts only from 0. Any other value was already lowered by the spinner's
            // own model.
            if (((Integer) paramSecSpinner.getValue()).intValue() == 0) {
                if (((Integer) paramMinSpinner.getValue()).intValue() > 0) {
                    paramSecSpinner.setValue(new Integer(59));
                    m_bSecSpinnerOut = true;
                    paramMinSpinner.removeChangeListener(paramChangeListener);
                    paramMinSpinner.setValue(new Integer(((Integer) paramMinSpinner.getValue()).intValue()).intValue() - 1);
                    paramMinSpinner.addChangeListener(paramChangeListener);
                } else {
                    m_bMinSpinnerOut = false;
                    if (((Integer) paramHourSpinner.getValue()).intValue() > 0) {
                        paramMinSpinner.setValue(new Integer(59));
                        m_bMinSpinnerOut = true;
                        paramSecSpinner.setValue(new Integer(59));
                        m_bSecSpinnerOut = true;

                        paramHourSpinner.removeChangeListener(paramChangeListener);
                        paramHourSpinner.setValue(new Integer(((Integer) paramHourSpinner.getValue()).intValue()).intValue() - 1);
                        paramHourSpinner.addChangeListener(paramChangeListener);
                    }
                }
            }
            paramSecSpinner.addChangeListener(paramChangeListener);
        } else if (spinner == paramMinSpinner) {
            m_bMinSpinnerOut = false;
            paramMinSpinner.removeChangeListener(paramChangeListener);
            if (((Integer) paramMinSpinner.getValue()).intValue() == 0) {
                if (((Integer) paramHourSpinner.getValue()).intValue() > 0) {
                    paramMinSpinner.setValue(new Integer(59));
                    m_bMinSpinnerOut = true;
                    paramHourSpinner.removeChangeListener(paramChangeListener);

                    paramHourSpinner.setValue(new Integer(((Integer) paramHourSpinner.getValue()).intValue()).intValue() - 1);
                    paramHourSpinner.addChangeListener(paramChangeListener);
                }
            }
            paramMinSpinner.addChangeListener(paramChangeListener);
        }
    }

    /**
     * The spinner UIs are replaced after createMainPanel has installed the models. Replacing the
     * UI rebuilds the arrow buttons through MyUI's factory methods, which attaches the carry
     * handlers.
     */
    public TimeControlPanel() {
        createMainPanel();

        paramMlSecSpinner.setUI(new MyUI());
        paramSecSpinner.setUI(new MyUI());
        paramMinSpinner.setUI(new MyUI());
        paramHourSpinner.setUI(new MyUI());
    }

    private void createMainPanel() {
        JPanel panel = mainPanel;
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));

        panel.setLayout(new GridBagLayout());

        GridBagConstraints c = null;

        // Row 0 holds the caption. Row 1 holds four spinner and unit-label pairs in columns 0 to
        // 7, where the spinners have weight 1 and share extra width while the labels keep their
        // natural size. Row 2 holds the slider across all eight columns.
        int row = 0;
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 6;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 4, 0);
        panel.add(paramLabel, c);

        row++;
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 4, 4, 4);
        panel.add(paramHourSpinner, c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 4, 0);
        panel.add(paramHourUnitsLabel, c);

        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 4, 4, 4);
        panel.add(paramMinSpinner, c);

        c = new GridBagConstraints();
        c.gridx = 3;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 4, 0);
        panel.add(paramMinUnitsLabel, c);

        c = new GridBagConstraints();
        c.gridx = 4;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 4, 4, 4);
        panel.add(paramSecSpinner, c);

        c = new GridBagConstraints();
        c.gridx = 5;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 4, 0);
        panel.add(paramSecUnitsLabel, c);

        c = new GridBagConstraints();
        c.gridx = 6;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 4, 4, 4);
        panel.add(paramMlSecSpinner, c);

        c = new GridBagConstraints();
        c.gridx = 7;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 4, 0);
        panel.add(paramMlSecUnitsLabel, c);

        row++;
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 8;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.insets = new Insets(4, 0, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(paramSlider, c);

        // Sets the ranges: milliseconds 0 to 999, seconds and minutes 0 to 59, and hours unbounded
        // above. The first call also creates the shared listener.
        createSpinner(paramMlSecSpinner, 0, 999);
        createSpinner(paramSecSpinner, 0, 59);
        createSpinner(paramMinSpinner, 0, 59);
        createSpinner(paramHourSpinner, 0, Integer.MAX_VALUE);
        createParamSlider();
    }

    /**
     * Installs an integer model that starts at min and steps by 1 up to max, fixes the preferred
     * and minimum width at 48 pixels while keeping the default height, and attaches the shared
     * listener, creating it if needed.
     */
    private void createSpinner(JSpinner spinner, int min, int max) {
        SpinnerNumberModel model = new SpinnerNumberModel(new Integer(min), new Integer(min), new Integer(max), new Integer(1));

        spinner.setModel(model);
        Dimension size = spinner.getPreferredSize();
        size.width = 48;
        spinner.setMinimumSize(size);
        spinner.setPreferredSize(size);

        if (paramChangeListener == null) {
            paramChangeListener = new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    paramChanged(e);
                }
            };
        }
        spinner.addChangeListener(paramChangeListener);
    }

    /**
     * The slider spans the whole positive int range so its steps are as fine as possible; each
     * position stands for a fraction of maxTimeValue. Example: with maxTimeValue 7200, one step is
     * about 3.4 microseconds.
     */
    public void createParamSlider() {
        JSlider slider = paramSlider;

        slider.setMinimum(0);
        slider.setMaximum(Integer.MAX_VALUE);
        if (paramChangeListener == null) {
            paramChangeListener = new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    paramChanged(e);
                }
            };
        }
        slider.addChangeListener(paramChangeListener);
    }

    /**
     * Refreshes only the four unit labels from Global's resource text lookup. No code in this
     * class sets paramLabel's text.
     */
    public void languageChanged() {
        paramHourUnitsLabel.setText(Global.getResourceText(4402));
        paramMinUnitsLabel.setText(Global.getResourceText(4406));
        paramSecUnitsLabel.setText(Global.getResourceText(4407));
        paramMlSecUnitsLabel.setText(Global.getResourceText(4409));
    }

    /**
     * Shared handler for all five controls. A slider move recomputes the spinners. A spinner
     * change first applies any pending wrap flag and then recomputes the slider. In every case,
     * each time listener is then notified with the panel as the event source.
     */
    private void paramChanged(ChangeEvent e) {
        Object source = e.getSource();

        if (source == paramSlider) {
            // The arithmetic is done in double, so the product cannot overflow int. Example: with
            // maxTimeValue 7200 and the slider at 1073741823 (half of 2147483647), tmpDouble is
            // about 3599.9999983. That yields 0 h, 59 min, 59 s and 999 ms.
            double tmpDouble = paramSlider.getValue() * maxTimeValue / paramSlider.getMaximum();
            int tmpInt = (int) tmpDouble;
            // Milliseconds are truncated, not rounded, so a position never shows more time than it
            // represents.
            int mlsec = (int) (1000 * (tmpDouble - tmpInt));
            int sec = tmpInt % 60;
            tmpInt /= 60;
            int min = tmpInt % 60;
            tmpInt /= 60;
            int hour = tmpInt;
            // Detached so these four writes do not reenter paramChanged and move the slider again
            // through rounding.
            paramHourSpinner.removeChangeListener(paramChangeListener);
            paramMinSpinner.removeChangeListener(paramChangeListener);
            paramSecSpinner.removeChangeListener(paramChangeListener);
            paramMlSecSpinner.removeChangeListener(paramChangeListener);
            paramHourSpinner.setValue(new Integer(hour));
            paramMinSpinner.setValue(new Integer(min));
            paramSecSpinner.setValue(new Integer(sec));
            paramMlSecSpinner.setValue(new Integer(mlsec));
            paramHourSpinner.addChangeListener(paramChangeListener);
            paramMinSpinner.addChangeListener(paramChangeListener);
            paramSecSpinner.addChangeListener(paramChangeListener);
            paramMlSecSpinner.addChangeListener(paramChangeListener);
        } else if (source == paramHourSpinner ||
                source == paramMinSpinner ||
                source == paramSecSpinner ||
                source == paramMlSecSpinner) {
            // Flag corrections run before the values are read, so the slider reflects the forced
            // values. Each flag is cleared as soon as it is used.
            if (source == paramMlSecSpinner && m_bMlSecSpinnerOver) {
                m_bMlSecSpinnerOver = false;
                paramMlSecSpinner.removeChangeListener(paramChangeListener);
                paramMlSecSpinner.setValue(new Integer(0));
                paramMlSecSpinner.addChangeListener(paramChangeListener);
            }
            if (source == paramSecSpinner && m_bSecSpinnerOver) {
                m_bSecSpinnerOver = false;
                paramSecSpinner.removeChangeListener(paramChangeListener);
                paramSecSpinner.setValue(new Integer(0));
                paramSecSpinner.addChangeListener(paramChangeListener);
            }
            if (source == paramMinSpinner && m_bMinSpinnerOver) {
                m_bMinSpinnerOver = false;
                paramMinSpinner.removeChangeListener(paramChangeListener);
                paramMinSpinner.setValue(new Integer(0));
                paramMinSpinner.addChangeListener(paramChangeListener);
            }

            if (source == paramMlSecSpinner && m_bMlSecSpinnerOut) {
                m_bMlSecSpinnerOut = false;
                paramMlSecSpinner.removeChangeListener(paramChangeListener);
                paramMlSecSpinner.setValue(new Integer(999));
                paramMlSecSpinner.addChangeListener(paramChangeListener);
            }
            if (source == paramSecSpinner && m_bSecSpinnerOut) {
                m_bSecSpinnerOut = false;
                paramSecSpinner.removeChangeListener(paramChangeListener);
                paramSecSpinner.setValue(new Integer(59));
                paramSecSpinner.addChangeListener(paramChangeListener);
            }
            if (source == paramMinSpinner && m_bMinSpinnerOut) {
                m_bMinSpinnerOut = false;
                paramMinSpinner.removeChangeListener(paramChangeListener);
                paramMinSpinner.setValue(new Integer(59));
                paramMinSpinner.addChangeListener(paramChangeListener);
            }


            // The values are read through toString and parseInt, so each model value must print as
            // a plain integer, which the Integer models installed by createSpinner do.
            int hour = Integer.parseInt(paramHourSpinner.getValue().toString());
            int min = Integer.parseInt(paramMinSpinner.getValue().toString());
            int sec = Integer.parseInt(paramSecSpinner.getValue().toString());
            int mlsec = Integer.parseInt(paramMlSecSpinner.getValue().toString());

            paramSlider.removeChangeListener(paramChangeListener);
            // Total in seconds. Example: 0:30:00.000 gives 1800, and with maxTimeValue 7200 the
            // slider moves to round(1800 × 2147483647 / 7200) = 536870912.
            double tmp = (hour * 60 + min) * 60 + sec + mlsec * 0.001;
            // A zero maximum would divide by zero below, so the slider is pinned at 0 instead.
            if (maxTimeValue == 0) {
                paramSlider.setValue(0);
            } else if (tmp > maxTimeValue) {
                // The value is clamped: the spinners keep showing the larger value, but
                // getTimeValue, which reads the slider, reports maxTimeValue.
                paramSlider.setValue(paramSlider.getMaximum());
            } else {
                paramSlider.setValue((int) Math.round(tmp * paramSlider.getMaximum() / maxTimeValue));
            }
            paramSlider.addChangeListener(paramChangeListener);
        }

        // Runs after every handled event, including a slider or spinner event whose value did not
        // change the other controls.
        ChangeEvent event = new ChangeEvent(this);
        for (int i = 0; i < timeChangedListenerList.size(); i++) {
            ((ChangeListener) timeChangedListenerList.get(i)).stateChanged(event);
        }
    }

    /**
     * Only stores the scale. The slider and spinners are not moved, so the current slider position
     * now stands for a different time until the next update.
     */
    public void setMaximumTimeValue(double value) {
        maxTimeValue = value;
    }

    /**
     * Scales the slider position to seconds and rounds the result to six decimals. Example: with
     * maxTimeValue 7200 and the slider at 1073741823, the raw value of about 3599.9999983236
     * becomes 3599.999998.
     */
    public double getTimeValue() {
        return Math.round(paramSlider.getValue() * maxTimeValue / paramSlider.getMaximum() * 1000000) / 1000000.0;
    }

    /**
     * Positions the slider in proportion to value over maxTimeValue. Because the slider keeps the
     * shared listener, paramChanged then updates the spinners and notifies the time listeners. A
     * maximum of 0 or less puts the slider at 0.
     */
    public void setTimeValue(double value) {
        if (maxTimeValue > 0) {
            paramSlider.setValue((int) Math.round(paramSlider.getMaximum() * value / maxTimeValue));
        } else {
            paramSlider.setValue(0);
        }
    }

    /**
     * Listeners are called in the order they were added. The same listener added twice is called
     * twice.
     */
    public void addTimeChangedListener(ChangeListener l) {
        timeChangedListenerList.add(l);
    }

    /**
     * ArrayList.remove drops only the first occurrence, so a listener added twice needs two calls
     * to be removed.
     */
    public void removeTimeChangedListener(ChangeListener l) {
        timeChangedListenerList.remove(l);
    }

}
