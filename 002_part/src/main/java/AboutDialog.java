/*
 * Builds and shows a modal, fixed-size dialog that stacks five centred text labels above a single
 * Close button. The constructor works in a set order: panels and label styling first, then the
 * default button, then the texts from Global.getResourceText, and only then pack() and centring,
 * so the packed size already fits the loaded texts. Clicking Close, or pressing Enter through the
 * default button, only hides the dialog, which returns control to whoever made it visible.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

class AboutDialog extends JDialog {
	private static final long serialVersionUID = -723133685743344220L;

	private final JPanel mainPanel = new JPanel();
	private final JPanel infoPanel = new JPanel();
	private final JLabel manufacturerLabel = new JLabel(); 
	private final JLabel programLabel = new JLabel();
	private final JLabel versionLabel = new JLabel();
	private final JLabel developedLabel = new JLabel();
	private final JLabel cityLabel = new JLabel();
	
	private final JPanel buttonsPanel = new JPanel();
	private final JButton closeButton = new JButton();
	
	public AboutDialog(Frame parent) {
		super(parent);
		
		super.setContentPane(mainPanel);
		// Modal, so the setVisible(true) call that shows the dialog blocks its caller until Close
		// hides it.
		super.setModal(true);
		super.setResizable(false);
		
		createMainPanel();
		// Enter inside the dialog fires closeButton.
		getRootPane().setDefaultButton(closeButton);
		
		// Texts must be in place before pack(), otherwise the dialog would be sized for empty
		// labels and cut the texts off.
		useLanguage();
		pack();
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize(); 
		// Centres on the whole screen rather than on the parent: a 1920x1080 screen and a 400x300
		// dialog put the corner at (760, 390).
		setLocation((int)(scrSize.getWidth() - getWidth()) / 2, (int)(scrSize.getHeight() - getHeight()) / 2);
	}
	
	private void createMainPanel() {
		JPanel pnl = mainPanel;
		pnl.setLayout(new BorderLayout());
		pnl.add(infoPanel, BorderLayout.CENTER);
		pnl.add(buttonsPanel, BorderLayout.SOUTH);
		createInfoPanel();
		createButtonsPanel();
	}
	
	private void createInfoPanel() {
		JPanel pnl = infoPanel;
		pnl.setBorder(new EmptyBorder(8, 20, 8, 20));
		pnl.setLayout(new BzCenterLayout());
		pnl.add(manufacturerLabel);
		// One-pixel vertical struts keep consecutive labels from touching.
		pnl.add(Box.createVerticalStrut(1));
		pnl.add(programLabel);
		pnl.add(Box.createVerticalStrut(1));
		pnl.add(versionLabel);
		pnl.add(Box.createVerticalStrut(1));
		pnl.add(developedLabel);
		pnl.add(Box.createVerticalStrut(1));
		pnl.add(cityLabel);
		
		createManufacturerLabel();
		createProgramLabel();
		createVersionLabel();
		createDevelopedLabel();
		createCityLabel();
	}
	
	private void createManufacturerLabel() {
		JLabel lbl = manufacturerLabel;
		// CENTER_ALIGNMENT places the label within its container, while the horizontal alignment
		// centres the text inside the label's own bounds; the other label setups differ only in
		// colour, style and size.
		lbl.setAlignmentX(Component.CENTER_ALIGNMENT);
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		lbl.setForeground(new Color(80, 80, 128));
		lbl.setFont(new Font("Serif", Font.PLAIN, 18));
	}
	
	private void createProgramLabel() {
		JLabel lbl = programLabel;
		lbl.setAlignmentX(Component.CENTER_ALIGNMENT);
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		lbl.setForeground(new Color(128, 0, 0));
		lbl.setFont(new Font("Serif", Font.BOLD, 28));
	}
	
	private void createVersionLabel() {
		JLabel lbl = versionLabel;
		lbl.setAlignmentX(Component.CENTER_ALIGNMENT);
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		lbl.setForeground(new Color(80, 80, 128));
		lbl.setFont(new Font("Serif", Font.PLAIN, 12));
	}
	
	private void createDevelopedLabel() {
		JLabel lbl = developedLabel;
		lbl.setAlignmentX(Component.CENTER_ALIGNMENT);
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		lbl.setForeground(new Color(80, 80, 128));
		lbl.setFont(new Font("Serif", Font.PLAIN, 12));
	}
	
	private void createCityLabel() {
		JLabel lbl = cityLabel;
		lbl.setAlignmentX(Component.CENTER_ALIGNMENT);
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		lbl.setForeground(new Color(80, 80, 128));
		lbl.setFont(new Font("Serif", Font.PLAIN, 12));
	}
	
	private void createButtonsPanel() {
		JPanel pnl = buttonsPanel;
		// The outer bevel type is passed to BzBorder as is; the empty border inside it adds 8 px
		// of padding around the button row.
		BzBorder bdrPrimary = new BzBorder();
		bdrPrimary.setOuterBevelType(2);
		Border bdr = new EmptyBorder(8, 8, 8, 8);
		pnl.setBorder(BorderFactory.createCompoundBorder(bdrPrimary, bdr));
		pnl.setLayout(new FlowLayout());
		pnl.add(closeButton);

		createButton(closeButton);	
	}
	
	/**
	 * Routes the click through button_actionPerformed, which picks the action by event source, so
	 * further buttons could share this helper.
	 */
	private void createButton(JButton btn) {
		btn.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					button_actionPerformed(e);
				}
			}
		);
	}
	
	private void button_actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == closeButton) {
			closeButton_actionPerformed(e);
		}
	}
	
	/**
	 * Hides instead of disposing, so the same dialog object keeps its components and can be shown
	 * again.
	 */
	private void closeButton_actionPerformed(ActionEvent e) {
		setVisible(false);
	}
	
	/**
	 * Called from the constructor before pack(); a later call would change the texts without
	 * resizing the dialog unless pack() ran again.
	 */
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
