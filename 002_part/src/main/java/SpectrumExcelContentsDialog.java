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

class SpectrumExcelContentsDialog extends JDialog
{
	private JPanel mainPanel = new JPanel();
	private JPanel contentsPanel = new JPanel();
	private JCheckBox spectrumCheckBox = new JCheckBox();
	private JCheckBox octave1CheckBox = new JCheckBox();
	private JCheckBox octave3CheckBox = new JCheckBox();
	private JCheckBox signalCheckBox = new JCheckBox();
	private JPanel buttonsPanel = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();

	private boolean ok = false;	// true ako je pritisnuto OK dugme.

	// Izbor se pamti izmedju otvaranja dijaloga.
	private static boolean spectrumSelected = true;
	private static boolean octave1Selected = false;
	private static boolean octave3Selected = false;
	private static boolean signalSelected = false;


	public SpectrumExcelContentsDialog( Frame parent ) throws HeadlessException
	{
		super( parent );

		// Being modal, showing the dialog blocks the caller until OK or Cancel hides it, after
		// which isOk and the getters can be read.
		setModal( true );
		setResizable( false );
		setContentPane( mainPanel );
		// Pressing Enter acts as OK.
		getRootPane().setDefaultButton( okButton );

		// Da se nacrtaju i formiraju sve komponente.
		createMainPanel();

		// Da se postave labeli i tekstovi.
		useLanguage();

		// Da se izracuna velicina dijaloga.
		pack();

		// Da se centrira dijalog.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The cast applies to the difference before halving; a 1920x1080 screen and a 300x200
		// dialog give (810, 440).
		setLocation( (int) ( screenSize.getWidth() - getWidth() ) / 2, (int) ( screenSize.getHeight() - getHeight() ) / 2 );

		// Da se podese selektovanost CheckBox-ova.
		spectrumCheckBox.setSelected( spectrumSelected );
		octave1CheckBox.setSelected( octave1Selected );
		octave3CheckBox.setSelected( octave3Selected );
		signalCheckBox.setSelected( signalSelected );
	}

	private void createMainPanel()
	{
		JPanel panel = mainPanel;

		panel.setLayout( new BorderLayout() );

		panel.add( buttonsPanel, BorderLayout.EAST );
		panel.add( contentsPanel, BorderLayout.CENTER );

		createButtonsPanel();
		createContentsPanel();
	}

	/**
	 * Formira izgled panela gde su dugmici.
	 */
	private void createButtonsPanel()
	{
		JPanel panel = buttonsPanel;

		BzBorder bevelBorder = new BzBorder();
		bevelBorder.setOuterBevelType( 2 );
		EmptyBorder padding = new EmptyBorder( 8, 8, 8, 8 );
		panel.setBorder( BorderFactory.createCompoundBorder( bevelBorder, padding ) );

		panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );

		panel.add( okButton );
		panel.add( Box.createVerticalStrut( 8 ) );
		panel.add( cancelButton );
		// The glue takes the spare height, which keeps the buttons at the top.
		panel.add( Box.createVerticalGlue() );

		// Da se formiraju dugmici.
		createButton( okButton );
		createButton( cancelButton );
	}

	/**
	 * Funkcija za formiranje dugmeta.
	 * 
	 * @param button Dugme kojeg treba formirati.
	 */
	private void createButton( JButton button )
	{
		Dimension size = button.getMaximumSize();
		// An unbounded maximum width lets BoxLayout stretch both buttons to the panel width, so
		// they end up the same width.
		size.width = Integer.MAX_VALUE;
		button.setMaximumSize( size );

		button.addActionListener(  new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					button_actionPerformed( e );
				}
			});
	}

	/**
	 * Formira izgled panela gde su CheckBox-ovi.
	 */
	private void createContentsPanel()
	{
		JPanel panel = contentsPanel;

		EmptyBorder outerPadding = new EmptyBorder( 8, 8, 8, 8 );
		TitledBorder titledBorder = new TitledBorder( "" );
		EmptyBorder innerPadding = new EmptyBorder( 8, 8, 8, 16 );

		panel.setBorder( BorderFactory.createCompoundBorder( outerPadding, BorderFactory.createCompoundBorder( titledBorder, innerPadding ) ) );

		panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );

		panel.add( spectrumCheckBox );
		panel.add( octave1CheckBox );
		panel.add( octave3CheckBox );
		panel.add( signalCheckBox );
	}

	/**
	 * Da se postave tekstovi labela iz resursa.
	 */
	private void useLanguage()
	{
		setTitle( Global.getResourceText( 3200 ) );
		okButton.setText( Global.getResourceText( 1000 ) );
		cancelButton.setText( Global.getResourceText( 1001 ) );
		spectrumCheckBox.setText( Global.getResourceText( 3201 ) );
		octave1CheckBox.setText( Global.getResourceText( 3203 ) );
		octave3CheckBox.setText( Global.getResourceText( 3204 ) );
		signalCheckBox.setText( Global.getResourceText( 3202 ) );
	}

	/**
	 * Rutira dogadjaje nad dugmicima.
	 * 
	 * @param e Dogadjaj nad dugmetom.
	 */
	private void button_actionPerformed( ActionEvent e )
	{
		Object o = e.getSource();

		// Only the two buttons register this handler, so any other source is ignored.
		if( o == okButton )
			okButton_actionPerformed( e );
		if( o == cancelButton )
			cancelButton_actionPerformed( e );
	}

	/**
	 * Pritisnuto je OK.
	 * 
	 * @param e Dogadjaj nad dugmetom.
	 */
	private void okButton_actionPerformed( ActionEvent e )
	{
		// Only OK copies the boxes into the shared static choices; Cancel leaves the last accepted
		// choice in place.
		spectrumSelected = spectrumCheckBox.isSelected();
		octave1Selected = octave1CheckBox.isSelected();
		octave3Selected = octave3CheckBox.isSelected();
		signalSelected = signalCheckBox.isSelected();

		setVisible( false );
		// The flag is only ever set here and never cleared, so once OK is pressed isOk stays true
		// for this dialog instance.
		ok = true;
	}

	/**
	 * Pritisnuto je Cancel.
	 * 
	 * @param e Dogadjaj nad dugmetom.
	 */
	private void cancelButton_actionPerformed( ActionEvent e )
	{
		setVisible( false );
	}

	/**
	 * Vraca informaciju da li je rezultat OK ili Cancel.
	 * 
	 * @return <CODE>true</CODE> ako je pritisnuto OK, inace <CODE>false</CODE>.
	 */
	public boolean isOk()
	{
		return ok;
	}

	/**
	 * Vraca informaciju da li je selektovan Spectrum CheckBox.
	 * 
	 * @return <CODE>true</CODE> ako je taj CheckBox selektovan, inace <CODE>false</CODE>.
	 */
	public boolean isSpectrumSelected()
	{
		// The getters read the shared static choice, not the boxes, so after Cancel they return
		// the previously accepted values.
		return spectrumSelected;
	}

	/**
	 * Vraca informaciju da li je selektovan Octave1 CheckBox.
	 * 
	 * @return <CODE>true</CODE> ako je taj CheckBox selektovan, inace <CODE>false</CODE>.
	 */
	public boolean isOctave1Selected()
	{
		return octave1Selected;
	}

	/**
	 * Vraca informaciju da li je selektovan Octave3 CheckBox.
	 * 
	 * @return <CODE>true</CODE> ako je taj CheckBox selektovan, inace <CODE>false</CODE>.
	 */
	public boolean isOctave3Selected()
	{
		return octave3Selected;
	}

	/**
	 * Vraca informaciju da li je selektovan Signal CheckBox.
	 * 
	 * @return <CODE>true</CODE> ako je taj CheckBox selektovan, inace <CODE>false</CODE>.
	 */
	public boolean isSignalSelected()
	{
		return signalSelected;
	}
}
