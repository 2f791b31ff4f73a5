/*
 * Modal startup dialog offering three mutually exclusive choices, plus a check box that turns the
 * dialog off for later starts. OK maps the selected radio button to choice 0, 1 or 2. Both OK and
 * Cancel post a WINDOW_CLOSING event instead of hiding the dialog directly. As a result, the
 * closing handler runs for OK, Cancel and the title-bar close alike, storing the check box state
 * in Global and saving it. After the dialog closes, getChoice() returns the picked index, or -1 if
 * OK was never pressed.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class StartupDialog extends JDialog {
    private JPanel mainPanel = new JPanel();
    private JPanel choicePanel0 = new JPanel();
    private JPanel choicePanel01 = new JPanel();
    private TitledBorder choicePanel01TitledBorder = BorderFactory.createTitledBorder("");
    private JRadioButton openExistingRadioButton = new JRadioButton();
    private JRadioButton openLastRadioButton = new JRadioButton();
    private JRadioButton createNewRadioButton = new JRadioButton();
    private JCheckBox startupDisabledCheckBox = new JCheckBox();
    private JPanel buttonsPanel0 = new JPanel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();

    /**
     * The value -1 means no confirmed choice, and only the OK handler replaces it.
     */
    private int choice = -1;

    // Constructors
    public StartupDialog(Frame parent) throws HeadlessException {
        super(parent);
        setModal(true);
        setResizable(false);
        setContentPane(mainPanel);
        createMainPanel();

        getRootPane().setDefaultButton(okButton);

        // Preselecting the first option means exactly one button in the group is always selected,
        // so OK always yields a choice of 0 to 2.
        openExistingRadioButton.setSelected(true);

        useLanguage();

        // This runs on every close path, because both buttons close the dialog by posting
        // WINDOW_CLOSING.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dialog_windowClosing(e);
            }
        });

        pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((int) (screenSize.getWidth() - getWidth()) / 2,
                (int) (screenSize.getHeight() - getHeight()) / 2);
    }

    private void dialog_windowClosing(WindowEvent e) {
        // The check box is inverted: ticking it sets startupDialogEnabled to false. The setting is
        // saved on each close, including after Cancel.
        Global.startupDialogEnabled = !startupDisabledCheckBox.isSelected();
        Global.save();
    }

    // Create panels
    private void createMainPanel() {
        JPanel mainPanel = this.mainPanel;
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(choicePanel0, BorderLayout.CENTER);
        mainPanel.add(buttonsPanel0, BorderLayout.EAST);

        createChoicePanel0();
        createButtonsPanel0();
    }

    private void createChoicePanel0() {
        JPanel choicePanel0 = this.choicePanel0;
        choicePanel0.setBorder(new EmptyBorder(8, 8, 8, 8));
        choicePanel0.setLayout(new BorderLayout());
        choicePanel0.add(choicePanel01, BorderLayout.CENTER);
        choicePanel0.add(startupDisabledCheckBox, BorderLayout.SOUTH);

        createChoicePanel01();
    }

    private void createChoicePanel01() {
        JPanel choicePanel01 = this.choicePanel01;
        choicePanel01.setBorder(BorderFactory.createCompoundBorder(
                choicePanel01TitledBorder, new EmptyBorder(8, 16, 8, 16)));
        choicePanel01.setLayout(new BoxLayout(choicePanel01, BoxLayout.Y_AXIS));
        choicePanel01.add(openExistingRadioButton);
        choicePanel01.add(openLastRadioButton);
        choicePanel01.add(createNewRadioButton);

        // The group makes the three radio buttons mutually exclusive. The local variable can go
        // out of scope because each button's model keeps a reference to the group.
        ButtonGroup radioButtonsGroup = new ButtonGroup();
        radioButtonsGroup.add(openExistingRadioButton);
        radioButtonsGroup.add(openLastRadioButton);
        radioButtonsGroup.add(createNewRadioButton);
    }

    private void createButtonsPanel0() {
        JPanel buttonsPanel0 = this.buttonsPanel0;
        BzBorder bevelBorder1 = new BzBorder();
        bevelBorder1.setOuterBevelType(2);
        buttonsPanel0.setBorder(BorderFactory.createCompoundBorder(
                bevelBorder1, new EmptyBorder(8, 8, 8, 8)));
        buttonsPanel0.setLayout(new BoxLayout(buttonsPanel0, BoxLayout.Y_AXIS));
        buttonsPanel0.add(okButton);
        buttonsPanel0.add(Box.createVerticalStrut(8));
        buttonsPanel0.add(cancelButton);
        // Glue takes up extra height, so OK and Cancel stay packed at the top.
        buttonsPanel0.add(Box.createGlue());

        createButton(okButton);
        createButton(cancelButton);
    }

    // Buttons
    private void createButton(JButton button) {

        // Widens the button's maximum so the vertical BoxLayout stretches OK and Cancel to the
        // same column width.
        Dimension maximumSize = button.getMaximumSize();
        maximumSize.width = Integer.MAX_VALUE;
        button.setMaximumSize(maximumSize);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                button_actionPerformed(e);
            }
        });
    }

    private void button_actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == okButton)
            okButton_actionPerformed(e);
        if (source == cancelButton)
            cancelButton_actionPerformed(e);
    }

    private void okButton_actionPerformed(ActionEvent e) {
        // The checks are independent, but the group allows only one selection. For example, with
        // the second button selected, only the middle test matches and choice becomes 1.
        if (openExistingRadioButton.isSelected())
            choice = 0;
        if (openLastRadioButton.isSelected())
            choice = 1;
        if (createNewRadioButton.isSelected())
            choice = 2;

        // Posting the event queues it for later dispatch. The windowClosing handler then saves the
        // setting, and the JDialog default close operation hides the window, which releases the
        // modal caller.
        EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        eventQueue.postEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    private void cancelButton_actionPerformed(ActionEvent e) {
        EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        eventQueue.postEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    private void useLanguage() {
        setTitle(Global.getResourceText(2200));
        okButton.setText(Global.getResourceText(1000));
        cancelButton.setText(Global.getResourceText(1001));
        startupDisabledCheckBox.setText(Global.getResourceText(2204));
        openExistingRadioButton.setText(Global.getResourceText(2201));
        openLastRadioButton.setText(Global.getResourceText(2202));
        createNewRadioButton.setText(Global.getResourceText(2203));
    }

    public int getChoice() {
        return choice;
    }

    /**
     * Call this before showing the dialog, because the modal setVisible(true) blocks the caller.
     * It does not change the selection, which the constructor puts on the first option.
     */
    public void disableOpenLastRadioButton() {
        openLastRadioButton.setEnabled(false);
    }
}
