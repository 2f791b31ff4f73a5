/*
 * Shows a modal dialog that lists the supported interface languages by their localized names and
 * lets the user pick one. The constructor builds the panels, fills and sorts the list in
 * useLanguage, preselects the current language and centres the dialog on screen. OK stores the
 * chosen language key in Global.languageResource and saves the configuration, while Cancel only
 * hides the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class LanguageDialog extends JDialog {

    private JPanel mainPanel = new JPanel();

    private JPanel languagePanel0 = new JPanel();
    private JList languageList = new JList();

    private JPanel buttonsPanel0 = new JPanel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();


    /**
     * List entry pairing a language key (id) with its localized display text; sorting compares the
     * display texts with a collator for the current interface locale.
     */
    private static class Item implements Comparable {
        String id = "";
        String text = "";

        public Item() {}

        public Item(String id, String text) {
            this.id = id;
            this.text = text;
        }

        public int compareTo(Object o) {
            Locale locale = Global.languageResource.getLocale();
            Collator collator = Collator.getInstance(locale);
            return collator.compare(text, ((Item)o).text);
        }
    }

    /**
     * Kept in the same sorted order as the list rows, so a selected row index maps directly to its
     * language key.
     */
    private Item[] languages = new Item[LanguageResource.LANGUAGE_COUNT];


    public LanguageDialog(Frame parent) {

        super(parent);

        setModal(true);
        setResizable(false);
        setContentPane(mainPanel);
        createMainPanel();
        getRootPane().setDefaultButton(okButton);

        useLanguage();

        // Must follow useLanguage, which sorts languages. The current key is compared exactly,
        // which matches because LanguageResource always stores its key in lowercase.
        for (int i = 0; i < LanguageResource.LANGUAGE_COUNT; i++) {
            if (Global.languageResource.getLanguage().equals(languages[i].id)) {
                languageList.setSelectedIndex(i);
                break;
            }
        }

        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the packed dialog: with a 1920-pixel-wide screen and a 300-pixel-wide dialog, x
        // is (1920 - 300) / 2 = 810.
        setLocation((int)(screenSize.getWidth() - getWidth()) / 2, (int)(screenSize.getHeight() - getHeight()) / 2);
    }

    private void createMainPanel() {

        JPanel panel = mainPanel;
        panel.setLayout(new BorderLayout());
        panel.add(languagePanel0, BorderLayout.CENTER);
        panel.add(buttonsPanel0, BorderLayout.EAST);
        createLanguagePanel0();
        createButtonsPanel0();
    }

    private void createLanguagePanel0() {

        JPanel panel = languagePanel0;
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));
        panel.setLayout(new BorderLayout());
        panel.add(languageList, BorderLayout.CENTER);
        createLanguageList();
    }

    private void createLanguageList() {

        JList list = languageList;
        Dimension size = new Dimension(100, 120);
        list.setPreferredSize(size);
        BzBorder border = new BzBorder();
        border.setOuterBevelType(2);
        border.setInnerBorderWidth(1);
        list.setBorder(border);
        DefaultListModel model = new DefaultListModel();
        // The model is pre-filled with one empty row per language because useLanguage later
        // replaces rows with set, which cannot add rows beyond the model size.
        for (int i = 0; i < LanguageResource.LANGUAGE_COUNT; i++) {
            model.addElement("");
        }
        list.setModel(model);
    }

    private void createButtonsPanel0() {

        JPanel panel = buttonsPanel0;
        BzBorder bevelBorder = new BzBorder();
        bevelBorder.setOuterBevelType(2);
        // The 40-pixel bottom padding and the trailing glue keep the buttons packed at the top of
        // the column.
        EmptyBorder paddingBorder = new EmptyBorder(8, 8, 40, 8);
        panel.setBorder(BorderFactory.createCompoundBorder(bevelBorder, paddingBorder));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(okButton);
        panel.add(Box.createVerticalStrut(8));
        panel.add(cancelButton);
        panel.add(Box.createGlue());
        createButton(okButton, 1000);
        createButton(cancelButton, 1001);
    }

    private void createButton(JButton button, int resource_id) {

        button.setText(Global.getResourceText(resource_id));
        Dimension size = button.getMaximumSize();
        // An unlimited maximum width lets the Y-axis BoxLayout stretch both buttons to the column
        // width so that they line up.
        size.width = Integer.MAX_VALUE;
        button.setMaximumSize(size);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                button_actionPerformed(e);
            }
        });
    }

    private void button_actionPerformed(ActionEvent e) {
        // Both buttons share one listener, and the event source decides which handler runs.
        Object source = e.getSource();

        if (source == okButton) {
            okButton_actionPerformed(e);
        }

        if (source == cancelButton) {
            cancelButton_actionPerformed(e);
        }
    }

    private void okButton_actionPerformed(ActionEvent e) {
        int index = languageList.getSelectedIndex();
        // Only the language key and the resource file name change here, and the texts are not
        // reloaded in this method; Global.save then persists the new key.
        Global.languageResource.setLanguage(languages[index].id);
        Global.save();
        setVisible(false);
    }

    private void cancelButton_actionPerformed(ActionEvent e) {
        setVisible(false);
    }

    private void useLanguage() {

        setTitle(Global.getResourceText(1600));

        // The display texts start with a space, and that space is also part of what the collator
        // compares.
        languages[0] = new Item("english", " " + Global.getResourceText(1601));
        languages[1] = new Item("russian", " " + Global.getResourceText(1602));

        Arrays.sort(languages);

        DefaultListModel model = (DefaultListModel)languageList.getModel();
        for (int i = 0; i < LanguageResource.LANGUAGE_COUNT; i++) {
            model.set(i, languages[i].text);
        }
    }
}
