/*
 * Modal dialog that shows read, added and matched totals in a two-column grid, with captions on
 * the left, values on the right and a Close button below. The constructor builds each value from
 * three groups of Global counters joined with "+". The text is fixed at construction, so a new
 * dialog must be created to show later counts. Close only hides the window.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class SummaryDialog extends JDialog {
    private JPanel mainPanel = new JPanel();
    private JPanel summaryPanel0 = new JPanel();
    private JLabel readLabel = new JLabel();
    private JLabel readValueLabel = new JLabel();
    private JLabel addedLabel = new JLabel();
    private JLabel addedValueLabel = new JLabel();
    private JLabel matchedLabel = new JLabel();
    private JLabel matchedValueLabel = new JLabel();
    private JPanel buttonsPanel0 = new JPanel();
    private JButton closeButton = new JButton();

    // Constructors
    public SummaryDialog(Frame parent) throws HeadlessException {
        super(parent);
        setModal(true);
        setResizable(false);
        setContentPane(mainPanel);
        createMainPanel();

        getRootPane().setDefaultButton(closeButton);

        useLanguage();

        // Label contents
        String strReaded = "" + Global.dataRead;
        String strAdded = "" + Global.dataAdded;
        String strMatched = "" + Global.dataMatched;

        strReaded += "+" + Global.decrementDataRead;
        strAdded += "+" + Global.decrementDataAdded;
        strMatched += "+" + Global.decrementDataMatched;

        strReaded += "+" + Global.decrementRegistratorRead;
        strAdded += "+" + Global.decrementRegistratorAdded;
        strMatched += "+" + Global.decrementRegistratorMatched;

        readValueLabel.setText(strReaded);
        addedValueLabel.setText(strAdded);
        matchedValueLabel.setText(strMatched);

        pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((int) (screenSize.getWidth() - getWidth()) / 2,
                (int) (screenSize.getHeight() - getHeight()) / 2);
    }

    private void createMainPanel() {
        JPanel panel = mainPanel;
        panel.setLayout(new BorderLayout());
        panel.add(summaryPanel0, BorderLayout.CENTER);
        panel.add(buttonsPanel0, BorderLayout.SOUTH);

        createButtonsPanel0();
        createSummaryPanel0();
    }

    private void createSummaryPanel0() {
        JPanel panel = summaryPanel0;
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));

        GridBagLayout gridbag = new GridBagLayout();
        panel.setLayout(gridbag);

        // Arguments are (row, column): captions go in column 0 and values in column 1, with read,
        // added and matched on rows 0, 1 and 2.
        gridbag.setConstraints(readLabel, createLabelConstraints(0, 0));
        panel.add(readLabel);
        gridbag.setConstraints(addedLabel, createLabelConstraints(1, 0));
        panel.add(addedLabel);
        gridbag.setConstraints(matchedLabel, createLabelConstraints(2, 0));
        panel.add(matchedLabel);
        gridbag.setConstraints(readValueLabel, createLabelConstraints(0, 1));
        panel.add(readValueLabel);
        gridbag.setConstraints(addedValueLabel, createLabelConstraints(1, 1));
        panel.add(addedValueLabel);
        gridbag.setConstraints(matchedValueLabel, createLabelConstraints(2, 1));
        panel.add(matchedValueLabel);

        createVertCaptionLabel(readLabel);
        createVertCaptionLabel(addedLabel);
        createVertCaptionLabel(matchedLabel);
        createLabel(readValueLabel);
        createLabel(addedValueLabel);
        createLabel(matchedValueLabel);
    }

    /**
     * The parameters are swapped into GridBag terms, gridx from col and gridy from row. For
     * example, (2, 1) places the matched value at gridx 1, gridy 2. Equal weights share spare
     * space evenly, fill BOTH stretches each label over its cell, and ipad adds 8 pixels of width
     * and 4 of height.
     */
    GridBagConstraints createLabelConstraints(int row, int col) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = col;
        c.gridy = row;
        c.weightx = 1;
        c.weighty = 1;
        c.ipadx = 8;
        c.ipady = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        return c;
    }

    /**
     * Every cell gets the same 80x20 preferred size, centered text and an opaque background, so
     * the grid cells line up evenly.
     */
    private void createLabel(JLabel label) {
        BzBorder border = new BzBorder();
        border.setOuterBevelType(2);

        label.setBorder(border);
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setOpaque(true);

        label.setPreferredSize(new Dimension(80, 20));
    }

    private void createHorzCaptionLabel(JLabel label) {
        createLabel(label);

        BzBorder border = new BzBorder();
        border.setOuterBevelType(1);

        label.setBorder(border);
    }

    /**
     * This reuses createLabel's size, alignment and opacity, then replaces its border with outer
     * bevel type 1, so captions get a different border from value cells.
     */
    private void createVertCaptionLabel(JLabel label) {
        createLabel(label);

        BzBorder border = new BzBorder();
        border.setOuterBevelType(1);
        label.setBorder(border);
    }

    private void createButtonsPanel0() {
        JPanel panel = buttonsPanel0;

        BzBorder border = new BzBorder();
        border.setOuterBevelType(2);

        panel.setBorder(BorderFactory.createCompoundBorder(border,
                new EmptyBorder(8, 8, 8, 8)));

        // FlowLayout keeps the Close button at its preferred size and centers it in the bottom
        // strip.
        panel.setLayout(new FlowLayout());

        panel.add(closeButton);
        createButton(closeButton);
    }

    private void button_actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == closeButton)
            closeButton_actionPerformed(e);
    }

    /**
     * Hiding returns control to the modal caller. The counters in Global are not changed.
     */
    private void closeButton_actionPerformed(ActionEvent e) {
        setVisible(false);
    }

    // Buttons
    private void createButton(JButton button) {
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                button_actionPerformed(e);
            }
        });
    }

    private void useLanguage() {
        setTitle(Global.getResourceText(1800));
        closeButton.setText(Global.getResourceText(1002));
        readLabel.setText(Global.getResourceText(1801));
        addedLabel.setText(Global.getResourceText(1802));
        matchedLabel.setText(Global.getResourceText(1803));
    }
}
