/*
 * Modal dialog that lists the supported languages by their localized names and stores the chosen
 * one in the global language resource. The constructor builds the panels and fills the list with
 * empty placeholders. useLanguage then sets the captions, builds and sorts the language items and
 * copies their names into the list, so list positions equal array positions. The current language
 * is preselected by id; OK writes the selection back and saves the global settings, while Cancel
 * only hides the dialog.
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
  private static class Item implements Comparable {
    String id = "";
    String text = "";

    public Item() {
      this.id = id;
      this.text = text;
    }

    public Item(String id, String text) {
      this.id = id;
      this.text = text;
    }

    /**
     * Orders items by display text with a collator for the current resource locale, so sorting
     * follows that language's alphabet rather than raw char codes.
     */
    public int compareTo(Object obj) {
      Locale locale = Global.languageResource.getLocale();
      Collator collator = Collator.getInstance(locale);
      return collator.compare(text, ( (Item)obj).text);
    }
  }

  // === Components

  private JPanel mainPanel = new JPanel();
  private JPanel languagePanel0 = new JPanel();
  private JList languageList = new JList();

  private JPanel buttonsPanel0 = new JPanel();
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();

  // === Other

  private Item[] languages = new Item[LanguageResource.LANGUAGE_COUNT];

  // === Construction

  public LanguageDialog(Frame parent) {
    super(parent);

    // Being modal, showing the dialog blocks the caller until OK or Cancel hides it.
    setModal(true);
    setResizable(false);

    setContentPane(mainPanel);
    createMainPanel();
    getRootPane().setDefaultButton(okButton);

    // Must run before the selection loop: the languages array holds no items until useLanguage
    // fills and sorts it.
    useLanguage();

    // Select the current language
    for (int i = 0; i < LanguageResource.LANGUAGE_COUNT; i++) {
      if (Global.languageResource.getLanguage().equals(languages[i].id)) {
        languageList.setSelectedIndex(i);
        break;
      }
    }

    // pack runs first so getWidth and getHeight are known; e.g. a 1920-pixel screen and a
    // 300-pixel dialog put it at x = 810.
    pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation( (int) (screenSize.getWidth() - this.getWidth()) / 2,
                (int) (screenSize.getHeight() - this.getHeight()) / 2);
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
    // One empty placeholder per language, so useLanguage can replace entries with model.set, which
    // needs existing indices.
    for (int i = 0; i < LanguageResource.LANGUAGE_COUNT; i++)
      model.addElement("");
    list.setModel(model);
  }

  private void createButtonsPanel0() {
    JPanel panel = buttonsPanel0;

    BzBorder border1 = new BzBorder();
    border1.setOuterBevelType(2);
    EmptyBorder border2 = new EmptyBorder(8, 8, 40, 8);

    panel.setBorder(BorderFactory.createCompoundBorder(border1, border2));
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(okButton);
    panel.add(Box.createVerticalStrut(8));
    panel.add(cancelButton);
    panel.add(Box.createGlue());

    createButton(okButton);
    createButton(cancelButton);
  }

  private void createButton(JButton button) {
    Dimension size = button.getMaximumSize();
    // An unbounded maximum width lets the vertical BoxLayout stretch both buttons to the panel
    // width, so they come out the same size.
    size.width = Integer.MAX_VALUE;
    button.setMaximumSize(size);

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
    JList list = languageList;
    int index = list.getSelectedIndex();
    // The list index maps directly into languages because both were filled in the same sorted
    // order.
    Global.languageResource.setLanguage(languages[index].id);
    Global.save();

    setVisible(false);
  }

  private void cancelButton_actionPerformed(ActionEvent e) {
    setVisible(false);
  }

  private void useLanguage() {
    // Main form

    setTitle( (Global.getResourceText(1600)));
    okButton.setText( (Global.getResourceText(1000)));
    cancelButton.setText( (Global.getResourceText(1001)));

    // Languages

    languages[0] = new Item(LanguageResource.ENGLISH,
                            " " + Global.getResourceText(1601));
    languages[1] = new Item(LanguageResource.RUSSIAN,
                            " " + Global.getResourceText(1602));

    // Only two of the LANGUAGE_COUNT slots are filled above, so that count must stay two or the
    // sort meets a null entry.
    Arrays.sort(languages);

    DefaultListModel model = (DefaultListModel)languageList.getModel();
    for (int i = 0; i < LanguageResource.LANGUAGE_COUNT; i++) {
      model.set(i, languages[i].text);
    }
  }
}
