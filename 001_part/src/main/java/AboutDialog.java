/*
 * Builds a modal, non-resizable dialog that shows five centered text lines above a bordered row
 * holding one close button. The constructor assembles the panels, fills every text from
 * Global.getResourceText by numeric id, packs the dialog to its preferred size and then centers it
 * on the screen. Centering must come after pack, because the width and height it uses are only
 * known once pack has sized the window. Closing only hides the dialog, so the caller can show the
 * same instance again.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class AboutDialog extends JDialog {

	private JPanel mainPanel = new JPanel();
	private JPanel infoPanel = new JPanel();
	private JLabel manufacturerLabel = new JLabel();
	private JLabel programLabel = new JLabel();
	private JLabel versionLabel = new JLabel();
	private JLabel developedLabel = new JLabel();
	private JLabel cityLabel = new JLabel();
	private JPanel buttonsPanel = new JPanel();
	private JButton closeButton = new JButton();

	public AboutDialog(Frame parent) {

		super(parent);

		setContentPane(mainPanel);
		// Because the dialog is modal, a caller's setVisible(true) blocks until the close button
		// hides the dialog again.
		setModal(true);
		setResizable(false);

		createMainPanel();

		// Pressing Enter anywhere in the dialog triggers the close button.
		getRootPane().setDefaultButton(closeButton);

		// Texts are set before pack so that each label's preferred size, and therefore the packed
		// dialog size, reflects the real strings.
		useLanguage();
		pack();

		// center the dialog on the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// The subtraction is cast to int before dividing by 2; for a 1920x1080 screen and a
		// 300x200 dialog the location is (810, 440).
		this.setLocation((int)(screenSize.getWidth() - getWidth()) / 2, (int)(screenSize.getHeight() - getHeight()) / 2);
	}

	private void createMainPanel() {

		JPanel panel = mainPanel;

		panel.setLayout(new BorderLayout());
		panel.add(infoPanel, BorderLayout.CENTER);
		panel.add(buttonsPanel, BorderLayout.SOUTH);

		createInfoPanel();
		createButtonsPanel();
	}

	private void createInfoPanel() {

		JPanel panel = infoPanel;
		panel.setBorder(new EmptyBorder(8, 20, 8, 20));
		// One-pixel vertical struts sit between the labels to keep a small fixed gap in whatever
		// stacking BzCenterLayout performs.
		panel.setLayout(new BzCenterLayout());
		panel.add(manufacturerLabel);
		panel.add(Box.createVerticalStrut(1));
		panel.add(programLabel);
		panel.add(Box.createVerticalStrut(1));
		panel.add(versionLabel);
		panel.add(Box.createVerticalStrut(1));
		panel.add(developedLabel);
		panel.add(Box.createVerticalStrut(1));
		panel.add(cityLabel);

		createManufacturerLabel();
		createProgramLabel();
		createVersionLabel();
		createDevelopedLabel();
		createCityLabel();
	}

	private void createManufacturerLabel() {

		JLabel label = manufacturerLabel;
		// An alignmentX of 0.5 centers the label for layouts that honor component alignment, while
		// setHorizontalAlignment centers the text inside the label's own bounds.
		label.setAlignmentX((float)0.5);
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setForeground(new Color(80, 80, 128));
		label.setFont(new Font("Serif", Font.PLAIN, 18));
	}

	private void createProgramLabel() {

		JLabel label = programLabel;
		label.setAlignmentX((float)0.5);
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setForeground(new Color(128, 0, 0));
		label.setFont(new Font("Serif", Font.BOLD, 22));
	}

	private void createVersionLabel() {

		JLabel label = versionLabel;
		label.setAlignmentX((float)0.5);
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setForeground(new Color(80, 80, 128));
		label.setFont(new Font("Serif", Font.PLAIN, 12));
	}

	private void createDevelopedLabel() {

		JLabel label = developedLabel;
		label.setAlignmentX((float)0.5);
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setForeground(new Color(80, 80, 128));
		label.setFont(new Font("Serif", Font.PLAIN, 12));
	}

	private void createCityLabel() {

		JLabel label = cityLabel;
		label.setAlignmentX((float)0.5);
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setForeground(new Color(80, 80, 128));
		label.setFont(new Font("Serif", Font.PLAIN, 12));
	}

	private void createButtonsPanel() {

		JPanel panel = buttonsPanel;
		BzBorder outerBorder = new BzBorder();
		outerBorder.setOuterBevelType(2);
		EmptyBorder innerBorder = new EmptyBorder(8, 8, 8, 8);
		// The compound border draws the BzBorder outside and adds 8 pixels of padding inside it,
		// around the button row.
		panel.setBorder(BorderFactory.createCompoundBorder(outerBorder, innerBorder));
		panel.setLayout(new FlowLayout());
		panel.add(closeButton);

		createButton(closeButton);
	}

	/**
	 * Each button is routed through button_actionPerformed, which picks the handler by event
	 * source, so adding a button also needs a new branch there.
	 */
	private void createButton(JButton button) {

		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				button_actionPerformed(e);
			}
		});
	}

	private void button_actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		if( source == closeButton ) {
			closeButton_actionPerformed(e);
		}
	}

	/**
	 * The dialog is hidden, not disposed, which ends the modal wait in the caller.
	 */
	private void closeButton_actionPerformed(ActionEvent e) {
		setVisible(false);
	}

	private void useLanguage() {

		setTitle(Global.getResourceText(1400));
		closeButton.setText(Global.getResourceText(1002));
		manufacturerLabel.setText(Global.getResourceText(1401));
		programLabel.setText(Global.getResourceText(1402));
		versionLabel.setText(Global.getResourceText(1403));
		developedLabel.setText(Global.getResourceText(1404));
		cityLabel.setText(Global.getResourceText(1405));
	}
}
