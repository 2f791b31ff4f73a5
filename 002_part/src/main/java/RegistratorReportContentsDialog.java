/*
 * A modal dialog that lets the user choose report contents through four check boxes, starting from
 * choices kept in Global fields. The constructor builds the layout, sets the captions, sizes and
 * centers the window on the screen, then restores the earlier selections. OK copies all four
 * states back to Global, sets the ok flag and hides the dialog; Cancel only hides it and leaves
 * Global unchanged. A caller shows the dialog, which blocks because it is modal, and then reads
 * isOk.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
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

class RegistratorReportContentsDialog extends JDialog
{
	private static final long serialVersionUID = -8274482196282585934L;
	
	//--------------------
	// Components
	//--------------------
	private JPanel mainPanel = new JPanel();
	private JPanel contentsPanel0 = new JPanel();
	private JCheckBox tableSignalCheckBox = new JCheckBox();
	private JCheckBox chartSignalCheckBox = new JCheckBox();
	private JCheckBox allCheckBox = new JCheckBox();
	private JCheckBox measureOnNewPageCheckBox = new JCheckBox();
	private JPanel buttonsPanel0 = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();

	public RegistratorReportContentsDialog(Frame parent) throws HeadlessException
	{
		super(parent);

		//--------------------
		// 设置标志
		//--------------------
		setModal(true);
		setResizable(false);

		setContentPane(mainPanel);
		// The content pane is set first; createMainPanel then fills that same mainPanel.
		createMainPanel();
		// Pressing Enter triggers OK.
		getRootPane().setDefaultButton(okButton);

		//--------------------
		// 调整窗口大小和位置
		//--------------------
		useLanguage();
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centered on the screen rather than on the parent frame.
		setLocation((int)(screenSize.getWidth() - getWidth()) / 2, (int)(screenSize.getHeight() - getHeight()) / 2);
		
		//--------------------
		// 恢复上次的选择
		//--------------------
		tableSignalCheckBox.setSelected(Global.registratorReportTableSignalChoosed);
		// These Global values change only through OK, so after a Cancel the next dialog shows the
		// last confirmed choices.
		chartSignalCheckBox.setSelected(Global.registratorReportChartSignalChoosed);
		allCheckBox.setSelected(Global.registratorReportAllChoosed);
		measureOnNewPageCheckBox.setSelected(Global.registratorReportMeasureOnNewPage);
	}

	//--------------------
	// Create Main Panel
	//--------------------
	private void createMainPanel()
	{
		JPanel panel = mainPanel;
		// Column 0 stacks the signal box, the "all" box and the new-page box in rows 0 to 2.
		// Column 1 holds the button panel across all three rows and is the only cell with vertical
		// weight.
		panel.setLayout(new GridBagLayout());

		GridBagConstraints c = null;

		//--------------------
		// Create Component
		//--------------------
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(contentsPanel0, c);

		//--------------------
		// Create Component
		//--------------------
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 8, 4, 8);
		panel.add(allCheckBox, c);
		
		//--------------------
		// Create Component
		//--------------------
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 8, 8, 8);
		panel.add(measureOnNewPageCheckBox, c);
		
		//--------------------
		// Create Component
		//--------------------
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 3;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		panel.add(buttonsPanel0, c);

		createContentsPanel0();
		createButtonsPanel0();
	}

	//--------------------
	// config
	//--------------------
	private void createContentsPanel0()
	{
		JPanel panel = contentsPanel0;

		panel.setBorder(
			BorderFactory.createCompoundBorder(
				new EmptyBorder(8, 8, 8, 8),
				BorderFactory.createCompoundBorder(
					new TitledBorder(""),
					new EmptyBorder(8, 8, 8, 8))));
		// Stacks the table and chart signal check boxes vertically inside the titled frame.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		panel.add(tableSignalCheckBox);
		panel.add(chartSignalCheckBox);
	}

	//--------------------
	// config
	//--------------------
	private void createButtonsPanel0()
	{
		JPanel panel = buttonsPanel0;

		BzBorder bevelBorder = new BzBorder();
		bevelBorder.setOuterBevelType(2);
		panel.setBorder(
			BorderFactory.createCompoundBorder(
				bevelBorder,
				new EmptyBorder(8, 8, 8, 8)));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		panel.add(okButton);
		panel.add(Box.createVerticalStrut(8));
		panel.add(cancelButton);
		// Glue keeps the two buttons at the top, 8 pixels apart.
		panel.add(Box.createVerticalGlue());

		createButton(okButton);
		createButton(cancelButton);
	}

	private void createButton(JButton button)
	{
		Dimension size = button.getMaximumSize();
		// An unbounded maximum width lets BoxLayout stretch both buttons to the panel width, so
		// they come out equally wide.
		size.width = Integer.MAX_VALUE;
		button.setMaximumSize(size);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Both buttons share one handler, which dispatches on the event source.
				button_actionPerformed(e);
			}
		});
	}

	//--------------------
	// button_actionPerformed()
	//--------------------
	private void button_actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();

		if (o == okButton)
			okButton_actionPerformed(e);
		if (o == cancelButton)
			cancelButton_actionPerformed(e);
	}

	private void okButton_actionPerformed(ActionEvent e)
	{
		// ok is never cleared, so once OK is pressed it stays true for this instance.
		ok = true;
		Global.registratorReportTableSignalChoosed = tableSignalCheckBox.isSelected();
		Global.registratorReportChartSignalChoosed = chartSignalCheckBox.isSelected();
		Global.registratorReportAllChoosed = allCheckBox.isSelected();
		Global.registratorReportMeasureOnNewPage = measureOnNewPageCheckBox.isSelected();
		setVisible(false);
	}

	private void cancelButton_actionPerformed(ActionEvent e)
	{
		// Cancel leaves ok and the Global choices untouched.
		setVisible(false);
	}

	private void useLanguage()
	{
		// All captions come from Global.getResourceText by numeric id, so useLanguage must run
		// before pack.
		okButton.setText(Global.getResourceText(1000));
		cancelButton.setText(Global.getResourceText(1001));
		
		setTitle(Global.getResourceText(3400));
		tableSignalCheckBox.setText(Global.getResourceText(3401));
		chartSignalCheckBox.setText(Global.getResourceText(3402));
		measureOnNewPageCheckBox.setText(Global.getResourceText(3403));
		allCheckBox.setText(Global.getResourceText(3404));
	}

	private boolean ok = false;
	public boolean isOk() { return ok; }
}
