/*
 * Shows a modal startup dialog with three mutually exclusive radio options and a checkbox that
 * turns the dialog off for later runs. The constructor builds the nested panels, sets the
 * localized texts, preselects the first option, packs the dialog and centers it on the screen. OK
 * stores the selected option in choice as 0, 1 or 2. Cancel and closing the window leave choice at
 * -1. Every way out calls saveState, which copies the checkbox into Global and persists it.
 * Because the dialog is modal, getChoice is meaningful once setVisible(true) returns.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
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
     * Stays -1 unless OK is pressed; the OK handler maps the three radio buttons in order to 0, 1
     * and 2.
     */
    private int choice = -1;

    public StartupDialog(Frame parent) {
        super(parent);

        // frame
        setModal(true);
        setResizable(false);

        // container
        setContentPane(mainPanel);

        // main panel
        createMainPanel();

        // default button
        getRootPane().setDefaultButton(okButton);

        // init
        openExistingRadioButton.setSelected(true);

        // use language
        useLanguage();

        // dialog events
        addWindowListener (new WindowAdapter() {
            public void windowClosing (WindowEvent e) {
                startupDialog_windowClosing(e);
            }
        });

        // pack & center
        pack();
        // Centers on the whole screen rather than on the parent frame; e.g. a 1920x1080 screen and
        // a 400x200 dialog give location (760, 440).
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((int)(d.getWidth() - getWidth()) / 2, (int)(d.getHeight() - getHeight()) / 2);
    }

    /**
     * Closing through the title bar still saves the checkbox but leaves choice at -1, the same as
     * Cancel.
     */
    private void startupDialog_windowClosing(WindowEvent e) {
        saveState();
    }

    // create main panel
    private void createMainPanel() {
        JPanel p = mainPanel;
        p.setLayout(new BorderLayout());
        p.add(choicePanel0, BorderLayout.CENTER);
        p.add(buttonsPanel0, BorderLayout.EAST);

        // create panels
        createChoicePanel0();
        // The sub-panels are filled after being added to mainPanel; pack in the constructor runs
        // later, so the order does not affect the final size.
        createButtonsPanel0();
    }

    private void createChoicePanel0() {
        JPanel p = choicePanel0;
        p.setBorder(new EmptyBorder(8, 8, 8, 8));
        p.setLayout(new BorderLayout());
        p.add(choicePanel01, BorderLayout.CENTER);
        p.add(startupDisabledCheckBox, BorderLayout.SOUTH);

        createChoicePanel01();
    }

    private void createChoicePanel01() {
        JPanel p = choicePanel01;
        p.setBorder(BorderFactory.createCompoundBorder(choicePanel01TitledBorder, new EmptyBorder(8, 16, 8, 16)));
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.add(openExistingRadioButton);
        p.add(openLastRadioButton);
        p.add(createNewRadioButton);
        // The group makes the three buttons mutually exclusive; without it several could be
        // selected and the last matching check in the OK handler would win.
        ButtonGroup group = new ButtonGroup();
        group.add(openExistingRadioButton);
        group.add(openLastRadioButton);
        group.add(createNewRadioButton);
    }

    private void createButtonsPanel0() {
        JPanel p = buttonsPanel0;
        BzBorder border = new BzBorder();
        border.setOuterBevelType(2);
        p.setBorder(BorderFactory.createCompoundBorder(border, new EmptyBorder(8, 8, 8, 8)));
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.add(okButton);
        p.add(Box.createVerticalStrut(8));
        p.add(cancelButton);
        // Glue absorbs extra height so the buttons stay at the top of the column.
        p.add(Box.createGlue());

        createButton(okButton);
        createButton(cancelButton);
    }

    private void createButton(JButton button) {
        Dimension d = button.getMaximumSize();
        // An unbounded maximum width lets BoxLayout stretch each button to the column width, so OK
        // and Cancel end up equally wide.
        d.width = Integer.MAX_VALUE;
        button.setMaximumSize(d);

        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                button_actionPerformed(e);
            }
        });
    }

    /**
     * One shared handler serves both buttons and dispatches on the event source.
     */
    private void button_actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == okButton) {
            okButton_actionPerformed(e);
        }
        if (source == cancelButton) {
            cancelButton_actionPerformed(e);
        }
    }

    private void okButton_actionPerformed(ActionEvent e) {
        if (openExistingRadioButton.isSelected()) {
            choice = 0;
        }
        if (openLastRadioButton.isSelected()) {
            choice = 1;
        }
        if (createNewRadioButton.isSelected()) {
            choice = 2;
        }
        saveState();
        setVisible(false);
    }

    private void cancelButton_actionPerformed(ActionEvent e) {
        saveState();
        setVisible(false);
    }

    /**
     * Language management
     */
    private void useLanguage() {
        setTitle(Global.getResourceText(2200));
        okButton.setText(Global.getResourceText(1000));
        cancelButton.setText(Global.getResourceText(1001));
        startupDisabledCheckBox.setText(Global.getResourceText(2204));
        openExistingRadioButton.setText(Global.getResourceText(2201));
        openLastRadioButton.setText(Global.getResourceText(2202));
        createNewRadioButton.setText(Global.getResourceText(2203));
    }

    /**
     * Only disables the option; it does not change the selection, which the constructor has
     * already put on the first option.
     */
    public void disableOpenLastRadioButton() {
        openLastRadioButton.setEnabled(false);
    }

    public int getChoice() {
        return choice;
    }

    private void saveState() {
        // Inverted: a ticked checkbox stores false, meaning the dialog should not appear at
        // startup.
        Global.startupDialogEnabled = !startupDisabledCheckBox.isSelected();
        Global.save();
    }
}
