/*
 * Shows a modal dialog with OK and Cancel that lets the user pick report contents. Four check
 * boxes sit in a framed group, for spectrum table, spectrum chart, signal table and signal chart.
 * A separate unframed check box controls the new-page option. Every choice is held in a static
 * field, so each new instance opens with the values last confirmed by OK; the defaults are tables
 * off for signal, the other three items on, and new page off. The caller builds the dialog, shows
 * it, checks isOk, and then reads the five getters. Cancel and window closing leave the statics
 * untouched.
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

public class DecrementReportContentsDialog extends JDialog {
	private JPanel mainPanel = new JPanel();
	private JPanel contentsPanel0 = new JPanel();
	private JPanel contentsPanel01 = new JPanel();
	private JCheckBox spectrumTableCheckBox = new JCheckBox();
	private JCheckBox spectrumChartCheckBox = new JCheckBox();
	private JCheckBox signalTableCheckBox = new JCheckBox();
	private JCheckBox signalChartCheckBox = new JCheckBox();
	private JPanel contentsPanel02 = new JPanel();
	private JCheckBox onNewPageCheckBox = new JCheckBox();
	private JPanel buttonsPanel0 = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	
	/**
	 * Set only by the OK handler, so it tells the caller whether the statics were just updated.
	 */
	private boolean ok = false;
	
	/**
	 * These statics are shared by all instances and outlive any one dialog, which keeps the
	 * choices from one showing to the next.
	 */
	private static boolean spectrumTableSelected = true;
	private static boolean spectrumChartSelected = true;
	private static boolean signalTableSelected = false;
	private static boolean signalChartSelected = true;
	private static boolean onNewPageSelected = false;
	
	public DecrementReportContentsDialog(Frame parent) throws HeadlessException {
		super(parent);
		setModal(true);
		setResizable(false);
		
		setContentPane(mainPanel);
		
		createMainPanel();
		// Makes Enter act as OK.
		getRootPane().setDefaultButton(okButton);
		useLanguage();
		
		pack();
		
		// Centring uses the size that pack just computed. A 1080-pixel screen height and a
		// 200-pixel dialog give y = 440.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((int)(screenSize.getWidth() - getWidth()) / 2,
				(int)(screenSize.getHeight() - getHeight()) / 2);
		
		// Restores the last confirmed choices into the freshly built boxes.
		spectrumTableCheckBox.setSelected(spectrumTableSelected);
		spectrumChartCheckBox.setSelected(spectrumChartSelected);
		signalTableCheckBox.setSelected(signalTableSelected);
		signalChartCheckBox.setSelected(signalChartSelected);
		onNewPageCheckBox.setSelected(onNewPageSelected);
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
		// The glue absorbs the extra height so the buttons stay packed at the top.
		panel.add(Box.createVerticalGlue());
		
		createButton(okButton);
		createButton(cancelButton);
	}
	
	private void createButton(JButton button) {
		Dimension size = button.getMaximumSize();
		// An unbounded maximum width lets the vertical BoxLayout widen each button to the column
		// width, so OK and Cancel share one width.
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
		
		panel.setBorder(new EmptyBorder(8, 8, 8, 8));
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(contentsPanel01);
		panel.add(Box.createVerticalStrut(8));
		panel.add(contentsPanel02);
		
		createContentsPanel01();
		createContentsPanel02();
	}
	
	private void createContentsPanel01() {
		JPanel panel = contentsPanel01;
		// An unbounded maximum lets this group take all the space the outer vertical BoxLayout
		// offers, leaving the new-page panel at its preferred height below it.
		panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		
		// A titled border with an empty title draws only the frame, which groups the four content
		// boxes.
		TitledBorder border1 = new TitledBorder("");
		EmptyBorder border2 = new EmptyBorder(8, 8, 8, 16);
		panel.setBorder(BorderFactory.createCompoundBorder(border1, border2));
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(spectrumTableCheckBox);
		panel.add(spectrumChartCheckBox);
		panel.add(signalTableCheckBox);
		panel.add(signalChartCheckBox);
	}
	
	private void createContentsPanel02() {
		JPanel panel = contentsPanel02;
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(onNewPageCheckBox);
	}
	
	private void useLanguage() {
		// Texts come from the resource ids 3300 to 3305, with 1000 and 1001 for the buttons shared
		// with other dialogs.
		setTitle(Global.getResourceText(3300));
		okButton.setText(Global.getResourceText(1000));
		cancelButton.setText(Global.getResourceText(1001));
		
		spectrumTableCheckBox.setText(Global.getResourceText(3301));
		spectrumChartCheckBox.setText(Global.getResourceText(3302));
		signalTableCheckBox.setText(Global.getResourceText(3303));
		signalChartCheckBox.setText(Global.getResourceText(3304));
		onNewPageCheckBox.setText(Global.getResourceText(3305));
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
		// All five values are committed together and only on OK. Cancel discards every change made
		// while the dialog was open.
		spectrumTableSelected = spectrumTableCheckBox.isSelected();
		spectrumChartSelected = spectrumChartCheckBox.isSelected();
		signalTableSelected = signalTableCheckBox.isSelected();
		signalChartSelected = signalChartCheckBox.isSelected();
		onNewPageSelected = onNewPageCheckBox.isSelected();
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
	 * The getters read the statics, so they return the last confirmed values whether or not this
	 * instance was confirmed.
	 */
	public boolean isSpectrumTableSelected() {
		return spectrumTableSelected;
	}
	
	public boolean isSpectrumChartSelected() {
		return spectrumChartSelected;
	}
	
	public boolean isSignalTableSelected() {
		return signalTableSelected;
	}
	
	public boolean isSignalChartSelected() {
		return signalChartSelected;
	}
	
	public boolean isOnNewPageSelected() {
		return onNewPageSelected;
	}
}
