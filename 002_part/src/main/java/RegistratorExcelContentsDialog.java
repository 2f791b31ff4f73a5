/*
 * A modal dialog that asks whether the prepared file should hold only the signal or also the other
 * registration data. The constructor builds the panels, sets localized texts, sizes and centers
 * the window, and then preloads both check boxes from the shared flags in Global. Only OK writes
 * the check box states back to those flags and sets the ok result. Because the dialog is modal,
 * the caller shows it, regains control once a button hides it, and then asks isOk and
 * isSignalSelected.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Окно диалога с выбором содержимого подготавливаемого файла: только сигнал
 * или сигнал вместе с остальными данными системы регистрации.
 */
class RegistratorExcelContentsDialog extends JDialog
{
	private static final long serialVersionUID = 2475222315048369663L;
	private JPanel mainPanel = new JPanel();
	private JPanel contentsPanel0 = new JPanel();
	private JPanel contentsPanel01 = new JPanel();
	private JPanel contentsPanel02 = new JPanel();
	/**
	 * The two check boxes are not in a button group, so the user can tick both, either or neither.
	 */
	private JCheckBox signalCheckBox = new JCheckBox();
	private JCheckBox allCheckBox = new JCheckBox();
	
	private JPanel buttonsPanel0 = new JPanel();
	private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    
    /**
     * This stays false unless OK is pressed, so Cancel and closing the window both read as a
     * refusal.
     */
    private boolean ok = false;
	
    /**
     * Конструктор окна диалога
     */
	public RegistratorExcelContentsDialog(Frame parent) throws HeadlessException
	{
		super(parent);
		// Modality makes setVisible(true) block the caller until a button handler hides the
		// dialog.
		this.setModal(true);
		this.setResizable(false);
		this.setContentPane(mainPanel);
		this.createMainPanel();
		this.getRootPane().setDefaultButton(okButton);
		// Texts are set before pack so the preferred sizes match the localized labels.
		this.useLanguage();
		this.pack();
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		// The window is centered on the screen, for example a 1920-pixel-wide screen and a
		// 300-pixel-wide dialog give x = (1920 - 300) / 2 = 810.
		setLocation((int)(sd.getWidth() - getWidth()) /2, (int)(sd.getHeight() - getHeight()) / 2); 
		// The saved choices are applied after layout, because selection state does not change any
		// sizes.
		this.signalCheckBox.setSelected(Global.registratorExcelSignalChoosed);
		this.allCheckBox.setSelected(Global.registratorExcelAllChoosed);
	}

	/**
	 * Создание основной панели окна диалога
	 */
	private void createMainPanel()
	{
		JPanel panel = this.mainPanel;
		panel.setLayout(new BorderLayout());
		panel.add(this.contentsPanel0, BorderLayout.CENTER);
		panel.add(this.buttonsPanel0, BorderLayout.EAST);
		
		createContentsPanel0();
		createButtonsPanel0();
	}
	
	/**
	 * Создание панели содержимого окна диалога
	 */
	private void createContentsPanel0()
	{
		JPanel panel = this.contentsPanel0;
		panel.setLayout(new BorderLayout());
		panel.add(this.contentsPanel01, BorderLayout.CENTER);
		panel.add(this.contentsPanel02, BorderLayout.SOUTH);
		
		createContentsPanel01();
		createContentsPanel02();
	}
	
	/**
	 * Создание панели с выбором сигнала
	 */
	private void createContentsPanel01()
	{
		JPanel panel = this.contentsPanel01;
		// The outer empty border has no bottom inset, so this box sits close to the all-data check
		// box below it, which adds only 2 pixels of top margin.
		panel.setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(8, 8, 0, 8), 
				BorderFactory.createCompoundBorder(new TitledBorder(""),
				new EmptyBorder(8, 8, 8, 8))));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(this.signalCheckBox);
	}
	
	/**
	 * Создание панели с выбором всех данных
	 */
	private void createContentsPanel02()
	{
		JPanel panel = this.contentsPanel02;
		panel.setBorder(new EmptyBorder(2, 8, 8, 8));
		panel.setLayout(new BorderLayout());
		panel.add(this.allCheckBox, BorderLayout.CENTER);
	}
	
	/**
	 * создание панели с кнопками управления
	 */
	private void createButtonsPanel0()
	{
		JPanel panel = buttonsPanel0;
		BzBorder bzBorder = new BzBorder();
		bzBorder.setOuterBevelType(2);
		panel.setBorder(BorderFactory.createCompoundBorder(bzBorder,
				new EmptyBorder(8, 8, 8, 8)));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(this.okButton);
		panel.add(Box.createVerticalStrut(8));
		panel.add(this.cancelButton);
		// The glue takes up the spare height, which keeps both buttons at the top of the column.
		panel.add(Box.createVerticalGlue());
		createButton(okButton);
		createButton(cancelButton);
	}
	
	/**
	 * Создание кнопки с одинаковыми размерами
	 */
	private void createButton(JButton button)
	{
		Dimension d = button.getMaximumSize();
		// With an unbounded maximum width, the Y-axis BoxLayout stretches each button to the
		// column width, so OK and Cancel come out equally wide.
		d.width = Integer.MAX_VALUE;
		button.setMaximumSize(d);
		button.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {button_actionPerformed(e);}
		});
	}
	
	/**
	 * Обрабатываем нажатие на кнопку
	 * 
	 * @param e объект события нажатия на кнопку
	 */
    private void button_actionPerformed(ActionEvent e)
    {
        Object o = e.getSource();
        // Both buttons share one listener, and the event source decides which handler runs.
        if (o == okButton) okButton_actionPerformed(e);
        if (o == cancelButton) cancelButton_actionPerformed(e);
    }


    /**
     * На кнопку OK
     * 
     * @param e объект события нажатия на кнопку OK
     */
    private void okButton_actionPerformed(ActionEvent e)
    {
        this.ok = true;
        Global.registratorExcelSignalChoosed = signalCheckBox.isSelected();
        Global.registratorExcelAllChoosed = allCheckBox.isSelected();
        // Hiding the dialog ends the modal wait in the caller; the dialog is not disposed, so its
        // state can still be read.
        this.setVisible(false);
    }

    /**
     * На кнопку отмена
     * 
     * @param e объект события нажатия на кнопку отмена
     */
    private void cancelButton_actionPerformed(ActionEvent e)
    {
    	this.setVisible(false);
    }
    
    /**
     * Озаботиться кнопками и надписями на языке пользователя
     */
    private void useLanguage()
    {
    	okButton.setText(Global.getResourceText(1000));
    	cancelButton.setText(Global.getResourceText(1001));
    	setTitle(Global.getResourceText(3102));
    	signalCheckBox.setText(Global.getResourceText(3100));
    	allCheckBox.setText(Global.getResourceText(3101));
    }
    
    public boolean isOk()
    {
    	return this.ok;
    }
    
    public boolean isSignalSelected()
    {
    	// This reads the check box directly, so after Cancel it reports the unconfirmed click
    	// state rather than the Global flag.
    	return signalCheckBox.isSelected();
    }

}
