/*
 * Shows a modal dialog where the user picks all pages, the current page, or a from/to page range,
 * and the range fields are enabled only while the range option is selected. The constructor builds
 * the panels, sets the localized texts, packs, centers the dialog on the screen and selects the
 * all-pages option. Every button and radio event passes through one dispatcher that routes by
 * event source. Because the dialog is modal, showing it blocks until OK or Cancel hides it, and
 * the caller then reads isOk, getPagesRangeType and getPagesRange.
 */
import java.awt.BorderLayout;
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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class PagesRangeDialog extends JDialog
{
	/**
	 * Codes returned by getPagesRangeType, one for each radio button.
	 */
	public static final int ALL_PAGES=0;
	public static final int CURRENT_PAGE=1;
	public static final int PAGES_RANGE=2;
	
	private JPanel mainPanel=new JPanel();
	private JPanel rangePanel0=new JPanel();
	private TitledBorder rangePanel0TitledBorder=new TitledBorder("");
	private JRadioButton allPagesRadioButton=new JRadioButton();
	private JRadioButton currentPageRadioButton=new JRadioButton();
	private JRadioButton pagesRangeRadioButton=new JRadioButton();
	private JLabel fromPageLabel=new JLabel();
	private JTextField fromPageTextField=new JTextField();
	private JLabel toPageLabel=new JLabel();
	private JTextField toPageTextField=new JTextField();
	private JPanel buttonsPanel0=new JPanel();
	private JButton okButton=new JButton();
	private JButton cancelButton=new JButton();
	
	/**
	 * Only the OK handler sets this flag, and nothing resets it, so Cancel or closing the window
	 * leaves it false only until OK has been pressed once.
	 */
	private boolean ok=false;
	
	public PagesRangeDialog( Frame parent ) throws HeadlessException
	{
		super( parent );
		
		setModal( true );
		setContentPane( mainPanel );
		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton( okButton );
		
		createMainPanel();
		
		// Texts are set before pack so that the preferred sizes include the localized label
		// widths.
		useLanguage();
		
		this.pack();
		
		// The dialog is centered on the whole screen, not on the parent frame.
		Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
		setLocation( (int)( screenSize.getWidth()-this.getWidth() )/2,
			(int)( screenSize.getHeight()-this.getHeight() )/2 );
		
		// doClick fires the action listener as well as selecting the button, so the range fields
		// start out disabled; setSelected alone would leave them enabled.
		allPagesRadioButton.doClick();
	}
	
	private void createMainPanel()
	{
		JPanel panel=mainPanel;
		
		panel.setLayout( new BorderLayout() );
		
		panel.add( rangePanel0,BorderLayout.CENTER );
		panel.add( buttonsPanel0,BorderLayout.EAST );
		
		createRangePanel0();
		createButtonsPanel0();
	}
	
	private void createRangePanel0()
	{
		JPanel panel=rangePanel0;
		
		// Outer margin, then the titled frame, then inner padding around the controls.
		panel.setBorder( BorderFactory.createCompoundBorder(
			new EmptyBorder( 8,8,8,8 ),
			BorderFactory.createCompoundBorder(
			rangePanel0TitledBorder,
			new EmptyBorder( 8,8,8,8 ) ) ) );
		
		GridBagLayout layout=new GridBagLayout();
		panel.setLayout( layout );
		{
			GridBagConstraints c=null;
			
			c=new GridBagConstraints();
			c.gridx=0;
			c.gridy=0;
			c.gridwidth=3;
			c.gridheight=1;
			c.weightx=1;
			c.weighty=1;
			c.fill=GridBagConstraints.BOTH;
			c.insets=new Insets( 0,0,0,0 );
			layout.setConstraints( allPagesRadioButton,c );
			panel.add( allPagesRadioButton );
			
			c=new GridBagConstraints();
			c.gridx=0;
			c.gridy=1;
			c.gridwidth=3;
			c.gridheight=1;
			c.weightx=1;
			c.weighty=1;
			c.fill=GridBagConstraints.BOTH;
			c.insets=new Insets( 0,0,0,0 );
			layout.setConstraints( currentPageRadioButton,c );
			panel.add( currentPageRadioButton );
			
			c=new GridBagConstraints();
			c.gridx=0;
			c.gridy=2;
			c.gridwidth=3;
			c.gridheight=1;
			c.weightx=1;
			c.weighty=1;
			c.fill=GridBagConstraints.BOTH;
			c.insets=new Insets( 0,0,0,0 );
			layout.setConstraints( pagesRangeRadioButton,c );
			panel.add( pagesRangeRadioButton );
			
			c=new GridBagConstraints();
			c.gridx=0;
			c.gridy=3;
			c.gridwidth=1;
			c.gridheight=1;
			c.weightx=1;
			c.weighty=1;
			c.fill=GridBagConstraints.BOTH;
			// The 20-pixel left inset indents the from/to row under the radio buttons.
			c.insets=new Insets( 0,20,0,0 );
			layout.setConstraints( fromPageLabel,c );
			panel.add( fromPageLabel );
			
			c=new GridBagConstraints();
			c.gridx=1;
			c.gridy=3;
			c.gridwidth=1;
			c.gridheight=1;
			c.weightx=1;
			c.weighty=1;
			c.fill=GridBagConstraints.BOTH;
			c.insets=new Insets( 0,8,0,0 );
			layout.setConstraints( fromPageTextField,c );
			panel.add( fromPageTextField );
			
			c=new GridBagConstraints();
			c.gridx=2;
			c.gridy=3;
			c.gridwidth=1;
			c.gridheight=1;
			c.weightx=1;
			c.weighty=1;
			c.fill=GridBagConstraints.BOTH;
			c.insets=new Insets( 0,8,0,0 );
			layout.setConstraints( toPageLabel,c );
			panel.add( toPageLabel );
			
			c=new GridBagConstraints();
			c.gridx=3;
			c.gridy=3;
			c.gridwidth=1;
			c.gridheight=1;
			c.weightx=1;
			c.weighty=1;
			c.fill=GridBagConstraints.BOTH;
			c.insets=new Insets( 0,8,0,0 );
			layout.setConstraints( toPageTextField,c );
			panel.add( toPageTextField );
		}
		
		{ // add them to one group
			// The group keeps exactly one of the three options selected once any is clicked.
			ButtonGroup group=new ButtonGroup();
			group.add( allPagesRadioButton );
			group.add( currentPageRadioButton );
			group.add( pagesRangeRadioButton );
		}
		
		createRadioButton( allPagesRadioButton );
		createRadioButton( currentPageRadioButton );
		createRadioButton( pagesRangeRadioButton );
		
		createTextField( fromPageTextField );
		createTextField( toPageTextField );
	}
	
	private void createRadioButton( JRadioButton button )
	{
		button.addActionListener(  new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				button_actionPerformed( e );
			}
		} );
	}
	
	private void createTextField( JTextField textField )
	{
		// set fixed width
		Dimension size=textField.getPreferredSize();
		// Only the width is fixed, so pack cannot shrink an empty field, and the default height is
		// kept.
		size.width=48;
		textField.setPreferredSize( size );
	}
	
	private void createButtonsPanel0()
	{
		JPanel panel=buttonsPanel0;
		
		BzBorder bevelBorder=new BzBorder();
		bevelBorder.setOuterBevelType( 2 );
		panel.setBorder( BorderFactory.createCompoundBorder(
			bevelBorder,
			new EmptyBorder( 8,8,8,8 ) ) );
		
		panel.setLayout( new BoxLayout( panel,BoxLayout.Y_AXIS ) );
		
		panel.add( okButton );
		panel.add( Box.createVerticalStrut( 8 ) );
		panel.add( cancelButton );
		// Glue takes up the spare height so the buttons stay at the top.
		panel.add( Box.createGlue() );
		
		createButton( okButton );
		createButton( cancelButton );
	}
	
	private void createButton( JButton button )
	{
		Dimension size=button.getMaximumSize();
		// An unbounded maximum width lets BoxLayout stretch both buttons to the panel width, so
		// they line up; the height is unchanged.
		button.setMaximumSize( new Dimension( Integer.MAX_VALUE,size.height ) );
		button.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				button_actionPerformed( e );
			}
		} );
	}
	
	private void useLanguage()
	{
		setTitle( Global.getResourceText( 4200 ) );
		okButton.setText( Global.getResourceText( 1000 ) );
		cancelButton.setText( Global.getResourceText( 1001 ) );
		rangePanel0TitledBorder.setTitle( Global.getResourceText( 4201 ) );
		allPagesRadioButton.setText( Global.getResourceText( 4202 ) );
		currentPageRadioButton.setText( Global.getResourceText( 4203 ) );
		pagesRangeRadioButton.setText( Global.getResourceText( 4204 ) );
		fromPageLabel.setText( Global.getResourceText( 4205 ) );
		toPageLabel.setText( Global.getResourceText( 4206 ) );
	}
	
	private void button_actionPerformed( ActionEvent e )
	{
		// The five sources are distinct, so each event runs at most one handler.
		Object o=e.getSource();
		if ( o==okButton )
		{
			okButton_actionPerformed( e );
		}
		if ( o==cancelButton )
		{
			cancelButton_actionPerformed( e );
		}
		
		if ( o==allPagesRadioButton )
		{
			radioButton_actionPerformed( e );
		}
		if ( o==currentPageRadioButton )
		{
			radioButton_actionPerformed( e );
		}
		if ( o==pagesRangeRadioButton )
		{
			radioButton_actionPerformed( e );
		}
	}
	
	private void radioButton_actionPerformed( ActionEvent e )
	{
		// Only the three radio buttons are routed here, so the cast holds.
		JRadioButton button=(JRadioButton)( e.getSource() );
		if ( button==pagesRangeRadioButton )
		{
			// take the default background of a plain text field
			JTextField tempTextField=new JTextField();
			
			fromPageTextField.setEnabled( true );
			// A fresh field's background is the look-and-feel default, which restores the color
			// that the disabled branch replaced.
			fromPageTextField.setBackground( tempTextField.getBackground() );
			toPageTextField.setEnabled( true );
			toPageTextField.setBackground( fromPageTextField.getBackground() );
		}
		else
		{
			fromPageTextField.setEnabled( false );
			// Disabled fields take the dialog background so that they look inactive.
			fromPageTextField.setBackground( getContentPane().getBackground() );
			toPageTextField.setEnabled( false );
			toPageTextField.setBackground( fromPageTextField.getBackground() );
		}
	}
	
	private void okButton_actionPerformed( ActionEvent e )
	{
		setVisible( false );
		ok=true;
	}
	
	private void cancelButton_actionPerformed( ActionEvent e )
	{
		setVisible( false );
	}
	
	public boolean isOk()
	{
		return ok;
	}
	
	/**
	 * This reads the live selection, so it reflects the last choice even after Cancel.
	 */
	public int getPagesRangeType()
	{
		if ( allPagesRadioButton.isSelected() )
		{
			return ALL_PAGES;
		}
		
		if ( currentPageRadioButton.isSelected() )
		{
			return CURRENT_PAGE;
		}
		
		if ( pagesRangeRadioButton.isSelected() )
		{
			return PAGES_RANGE;
		}
		
		return -1; // no option selected
	}
	
	public Integer[] getPagesRange()
	{
		// Returns [from, to], and each entry stays null when its field is empty or does not parse
		// as an int; for example, " 5 " and "x" give [5, null]. Order and bounds are not checked,
		// and the fields are read even when disabled.
		Integer[] range={null,null};
		
		try
		{
			// trim allows surrounding spaces, and any parse failure leaves the entry null.
			range[0]=new Integer( Integer.parseInt( fromPageTextField.getText().trim() ) );
		}
		catch ( Exception exception ) {}
		
		try
		{
			range[1]=new Integer( Integer.parseInt( toPageTextField.getText().trim() ) );
		}
		catch ( Exception exception ) {}
		
		return range;
	}
}
