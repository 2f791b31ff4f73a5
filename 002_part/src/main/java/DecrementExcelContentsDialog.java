/*
 * Shows a modal dialog with OK and Cancel buttons and two check boxes for content options,
 * labelled from resource texts. The choices live in static fields, so every instance opens with
 * the last values confirmed by OK, starting from spectrum on and signal off. A caller constructs
 * the dialog, shows it, then reads isOk and the getters. Only OK copies the check boxes into the
 * statics. Cancel, or closing the window, leaves them unchanged.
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

class DecrementExcelContentsDialog extends JDialog {
	private static final long serialVersionUID = -4763714916906926235L;
	
	private JPanel mainPanel = new JPanel();
	private JPanel contentsPanel0 = new JPanel();
	private JCheckBox spectrumCheckBox = new JCheckBox();
	private JCheckBox signalCheckBox = new JCheckBox();
	private JPanel buttonsPanel0 = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	
	/**
	 * Becomes true only through the OK handler, so a fresh instance reports false until OK is
	 * pressed.
	 */
	private boolean ok = false;
	
	/**
	 * Static, so the values survive from one dialog instance to the next for the life of the
	 * class.
	 */
	private static boolean spectrumSelected = true;
	private static boolean signalSelected = false;
	
	public DecrementExcelContentsDialog(Frame parent) throws HeadlessException {
		super(parent);
		setModal(true);
		setResizable(false);
		
		setContentPane(mainPanel);
		// Pressing Enter anywhere in the dialog activates OK.
		getRootPane().setDefaultButton(okButton);
		
		createMainPanel();
		useLanguage();
		
		pack();
		
		// This runs after pack because centring needs the packed size. For example, a 1920-pixel
		// screen and a 300-pixel dialog give x = 810.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((int)(screenSize.getWidth() - getWidth()) / 2,
				(int)(screenSize.getHeight() - getHeight()) / 2);
		
		// Check boxes start from the values last confirmed, not from the widget defaults.
		spectrumCheckBox.setSelected(spectrumSelected);
		signalCheckBox.setSelected(signalSelected);
	}
	
	private void createMainPanel() {
		JPanel panel = mainPanel;
		panel.setLayout(new BorderLayout());
		panel.add(buttonsPanel0, BorderLayout.EAST);
		panel.add(contentsPanel0, BorderLayout.CENTER);
		
		createButtonsPanel0();
		createContentsPanel0();
	}
	
	private void createButtonsPanel0() {
		JPanel panel = buttonsPanel0;
		
		BzBorder border1 = new BzBorder();
		border1.setOuterBevelType(2);
		EmptyBorder border2 = new EmptyBorder(8, 8, 8, 8);
		panel.setBorder(BorderFactory.createCompoundBorder(border1, border2));
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(okButton);
		panel.add(Box.createVerticalStrut(8));
		panel.add(cancelButton);
		// The glue takes up the spare height, so both buttons stay at the top of the column.
		panel.add(Box.createVerticalGlue());
		
		createButton(okButton);
		createButton(cancelButton);
	}
	
	private void createButton(JButton button) {
		Dimension size = button.getMaximumSize();
		// BoxLayout stretches a component only up to its maximum size. An unbounded width lets
		// both buttons fill the column and match in width.
		size.width = Integer.MAX_VALUE;
		button.setMaximumSize(size);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				button_actionPerformed(e);
			}
		});
	}
	
	private void createContentsPanel0() {
		JPanel panel = contentsPanel0;
		
		EmptyBorder border1 = new EmptyBorder(8, 8, 8, 8);
		// An empty title leaves only the frame line around the check boxes.
		TitledBorder border2 = new TitledBorder("");
		EmptyBorder border3 = new EmptyBorder(8, 8, 8, 16);
		panel.setBorder(BorderFactory.createCompoundBorder(border1,
				BorderFactory.createCompoundBorder(border2, border3) ));
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(spectrumCheckBox);
		panel.add(signalCheckBox);
	}
	
	private void useLanguage() {
		setTitle(Global.getResourceText(3200));
		okButton.setText(Global.getResourceText(1000));
		cancelButton.setText(Global.getResourceText(1001));
		
		spectrumCheckBox.setText(Global.getResourceText(3201));
		signalCheckBox.setText(Global.getResourceText(3202));
	}
	
	private void button_actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if(o == okButton) {
			okButton_actionPerformed(e);
		}
		if(o == cancelButton) {
			cancelButton_actionPerformed(e);
		}
	}
	
	private void okButton_actionPerformed(ActionEvent e) {
		// Copying happens here and not on cancel, so unconfirmed clicks are discarded.
		spectrumSelected = spectrumCheckBox.isSelected();
		signalSelected = signalCheckBox.isSelected();
		setVisible(false);
		ok = true;
	}
	
	private void cancelButton_actionPerformed(ActionEvent e) {
		setVisible(false);
	}
	
	public boolean isOk() {
		return ok;
	}
	
	/**
	 * Returns the shared static, which reflects the last OK from any instance, even when this
	 * dialog was cancelled.
	 */
	public boolean isSpectrumSelected() {
		return spectrumSelected;
	}
	
	public boolean isSignalSelected() {
		return signalSelected;
	}
}
