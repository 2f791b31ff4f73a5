/*
 * Builds a Swing form for the registrator spectrum parameters and copies the chosen values into
 * static fields of Global. The combo boxes and the dumps-count spinner send their events to
 * applyChanges, which maps each selected position through the matching Data id array, and then
 * notify the parameter listeners. The calculate and add buttons also apply the values first, then
 * notify their own listener lists. setCurrentItem sets the decrement mode and the number of range
 * choices, and languageChanged rebuilds labels, entries and visibility for that mode while keeping
 * the selected positions.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RegistratorSpectrumParametersPanel extends JPanel
{

	public RegistratorSpectrumParametersPanel()
	{
		// Building the combo boxes fires their listeners, which overwrite the
		// global parameters; keep the saved values and restore them afterwards.
		int savedWindowType = Global.registratorSpectrumParameterWindowType;
		int savedSpectrumType = Global.registratorSpectrumParameterSpectrumType;
		int savedOverlapping = Global.registratorSpectrumParameterOverlapping;
		int savedMeasureParam = Global.registratorSpectrumParameterMeasureParam;
		int savedLinesCount = Global.registratorSpectrumParameterLinesCount;
		int savedRange = Global.registratorSpectrumParameterRange;
		int savedDumpsCount = Global.registratorSpectrumParameterDumpsCount;
		// createMainPanel must run before languageChanged, because languageChanged reuses the item
		// counts that createComboBox leaves behind. For example, the range combo starts with two
		// placeholder entries, so it is rebuilt with two labels.
		createMainPanel();
		languageChanged();
		Global.registratorSpectrumParameterWindowType = savedWindowType;
		Global.registratorSpectrumParameterSpectrumType = savedSpectrumType;
		Global.registratorSpectrumParameterOverlapping = savedOverlapping;
		Global.registratorSpectrumParameterMeasureParam = savedMeasureParam;
		Global.registratorSpectrumParameterLinesCount = savedLinesCount;
		Global.registratorSpectrumParameterRange = savedRange;
		Global.registratorSpectrumParameterDumpsCount = savedDumpsCount;
		// The spinner value and each combo selection below fire their listeners, and each listener
		// runs applyChanges, which rewrites every Global parameter from the current controls. Each
		// loop selects the position whose Data id equals the restored global value; if there is no
		// match, that combo's selection stays as it was.
		m_dumpsCountSpinner.setValue( new Integer( Global.registratorSpectrumParameterDumpsCount ) );
		for( int i = 0; i < Data.windowTypeId.length; i++ )
			if( Data.windowTypeId[i] == Global.registratorSpectrumParameterWindowType )
				m_windowTypeComboBox.setSelectedIndex( i );

		for( int i = 0; i < Data.spectrumTypeId.length; i++ )
			if( Data.spectrumTypeId[i] == Global.registratorSpectrumParameterSpectrumType )
				m_spectrumTypeComboBox.setSelectedIndex( i );

		for( int i = 0; i < Data.overlappingId.length; i++ )
			if( Data.overlappingId[i] == Global.registratorSpectrumParameterOverlapping )
				m_overlappingComboBox.setSelectedIndex( i );

		for( int i = 0; i < Data.measureParamId.length; i++ )
			if( Data.measureParamId[i] == Global.registratorSpectrumParameterMeasureParam )
				m_measureParamComboBox.setSelectedIndex( i );

		for( int i = 0; i < Data.linesCountId.length; i++ )
			if( Data.linesCountId[i] == Global.registratorSpectrumParameterLinesCount )
				m_linesCountComboBox.setSelectedIndex( i );
		// applyChanges copies the range combo into registratorSpectrumParameterRange on every
		// selection fired above, so the saved range is written back last.
		Global.registratorSpectrumParameterRange = savedRange;
	}

	private void createMainPanel()
	{
		// mainPanel is this panel, so the layout goes onto the component itself: parameters in the
		// centre and buttons at the bottom.
		JPanel panel = mainPanel;
		panel.setLayout( new BorderLayout() );
		panel.add( parametersPanel0, "Center" ); //$NON-NLS-1$
		panel.add( buttonsPanel0, "South" ); //$NON-NLS-1$
		createParametersPanel0();
		createButtonsPanel0();
	}

	private void createParametersPanel0()
	{
		JPanel panel = parametersPanel0;
		panel.setBorder( new EmptyBorder( 8, 8, 8, 8 ) );
		panel.setLayout( new GridBagLayout() );
		GridBagConstraints c = null;
		// The grid has three columns: a label, its control, and an optional units label. Rows
		// after the first use a top inset of 4 to space them out.
		int row = 0;
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( m_rangeLabel, c );
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.insets = new Insets( 0, 8, 0, 2 );
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( m_rangeComboBox, c );
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.insets = new Insets( 4, 2, 0, 2 );
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( m_rangeUnitsLabel, c );
		
		row++;
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( m_measureParamLabel, c );
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.insets = new Insets( 4, 8, 0, 2 );
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( m_measureParamComboBox, c );
		row++;
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( m_linesCountLabel, c );
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.insets = new Insets( 4, 8, 0, 2 );
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( m_linesCountComboBox, c );
		row++;
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( m_spectrumTypeLabel, c );
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.insets = new Insets( 4, 8, 0, 2 );
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( m_spectrumTypeComboBox, c );
		row++;
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( m_windowTypeLabel, c );
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.insets = new Insets( 4, 8, 0, 2 );
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( m_windowTypeComboBox, c );
		row++;
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( m_dumpsCountLabel, c );
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.insets = new Insets( 4, 8, 0, 2 );
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( m_dumpsCountSpinner, c );
		row++;
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( m_overlappingLabel, c );
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.insets = new Insets( 4, 8, 0, 2 );
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( m_overlappingComboBox, c );
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.insets = new Insets( 4, 2, 0, 2 );
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( m_overlappingUnitsLabel, c );
		row++;
		// Only the range combo gets placeholder entries, two of them. The others start empty, so
		// getSelectedIndex returns -1 for them until languageChanged fills them.
		createComboBox( m_rangeComboBox, 2 );
		createComboBox( m_measureParamComboBox, 0 );
		createComboBox( m_linesCountComboBox, 0 );
		createComboBox( m_spectrumTypeComboBox, 0 );
		createComboBox( m_windowTypeComboBox, 0 );
		createComboBox( m_overlappingComboBox, 0 );
		createDumpsCountSpinner();
	}

	/**
	 * Adds n placeholder strings "0".."n-1" before the shared listener is attached, so filling the
	 * combo fires no parameter events. The width is forced to 160 while the preferred height is
	 * kept.
	 */
	private void createComboBox( JComboBox combo, int n )
	{
		for( int i = 0; i < n; i++ )
			combo.addItem( Integer.toString( i ) );

		Dimension size = combo.getPreferredSize();
		size.width = 160;
		combo.setPreferredSize( size );
		combo.addActionListener( actionListener );
	}

	private void createDumpsCountSpinner()
	{		
		JSpinner spinner = m_dumpsCountSpinner;
        createSpinner( spinner);

	}

	private void createSpinner( JSpinner spinner)
	{
		// Allows values from 1 to 256 in steps of 1, starting at 1, so applyChanges' check that
		// the value is at least 1 always holds for spinner input.
		SpinnerNumberModel model = new SpinnerNumberModel( 1, 1, 256, 1 );
		spinner.setModel(model);
		spinner.addChangeListener( new ChangeListener()
		{
			public void stateChanged( ChangeEvent e )
			{
				// Globals are updated before parameter listeners are notified, so listeners read
				// the new dumps count. The event passed on is rebuilt with this panel as its
				// source.
				applyChanges();
				parameters_valueChanged( new ActionEvent( e.getSource(), ActionEvent.ACTION_PERFORMED, "" ) ); //$NON-NLS-1$
			}

		} );
	}
	private void createButtonsPanel0()
	{
		JPanel panel = buttonsPanel0;
		BzBorder border1 = new BzBorder();
		border1.setOuterBevelType( 2 );
		EmptyBorder border2 = new EmptyBorder( 8, 8, 8, 8 );
		panel.setBorder( BorderFactory.createCompoundBorder( border1, border2 ) );
		// In the vertical BoxLayout, the strut puts 8 pixels between the two buttons and the
		// trailing glue takes the spare height, keeping the buttons at the top.
		panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
		panel.add( m_calculateButton );
		panel.add( Box.createVerticalStrut( 8 ) );
		panel.add( m_addButton );
		panel.add( Box.createGlue() );
		createButton( m_calculateButton );
		createButton( m_addButton );
	}

	private void createButton( JButton button )
	{
		Dimension size = button.getMaximumSize();
		// A BoxLayout along Y only stretches a component up to its maximum size, so an unbounded
		// maximum width makes each button fill the panel width.
		size.width = Integer.MAX_VALUE;
		button.setMaximumSize( size );
		button.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				control_actionPerformed( e );
			}

		} );
	}

	/**
	 * Relabels all controls from resource texts and rebuilds each combo's entries for the current
	 * mode. It captures each selected position before removeAllItems and reselects it afterwards;
	 * a position of -1 (empty combo) clears the selection. In decrement mode the window type,
	 * overlapping, spectrum type and dumps count controls are hidden, and measure parameter and
	 * lines count hold one fixed entry and are disabled.
	 */
	public void languageChanged()
	{
		m_calculateButton.setText( Global.getResourceText( 4307 ) );
		m_addButton.setText( Global.getResourceText( 3806 ) );
		m_linesCountLabel.setText( Global.getResourceText( 4301 ) );
		m_overlappingUnitsLabel.setVisible(!m_bDecrement);
		m_overlappingUnitsLabel.setText( Global.getResourceText( 4302 ) );
		m_windowTypeLabel.setVisible(!m_bDecrement);
		m_windowTypeLabel.setText( Global.getResourceText( 4300 ) );
		m_overlappingLabel.setVisible(!m_bDecrement);
		m_overlappingLabel.setText( Global.getResourceText( 4303 ) );
		m_dumpsCountLabel.setVisible(!m_bDecrement);
		m_dumpsCountLabel.setText( Global.getResourceText( 4304 ) );
		m_dumpsCountSpinner.setVisible(!m_bDecrement);
		m_spectrumTypeLabel.setVisible(!m_bDecrement);
		m_spectrumTypeLabel.setText( Global.getResourceText( 4306 ) );
		m_measureParamLabel.setText( Global.getResourceText( 4305 ) );
		m_rangeLabel.setText( Global.getResourceText( 4308 ) );
		m_rangeUnitsLabel.setText( Global.getResourceText( 4310 ) );
		
		
		// Rebuilding these combos with the shared listener still attached fires it, and each
		// firing runs applyChanges on partly rebuilt controls. This is why the constructor
		// restores the Global values afterwards.
		int index = m_windowTypeComboBox.getSelectedIndex();
		m_windowTypeComboBox.removeAllItems();
		m_windowTypeComboBox.addItem( Global.windowToStr( 0 ) );
		m_windowTypeComboBox.addItem( Global.windowToStr( 1 ) );
		m_windowTypeComboBox.addItem( Global.windowToStr( 2 ) );
		m_windowTypeComboBox.setSelectedIndex( index );
		m_windowTypeComboBox.setVisible(!m_bDecrement);
		index = m_overlappingComboBox.getSelectedIndex();
		m_overlappingComboBox.removeAllItems();
		m_overlappingComboBox.addItem( Global.overlappingToStr( 0 ) );
		m_overlappingComboBox.addItem( Global.overlappingToStr( 1 ) );
		m_overlappingComboBox.addItem( Global.overlappingToStr( 2 ) );
		m_overlappingComboBox.addItem( Global.overlappingToStr( 3 ) );
		m_overlappingComboBox.setSelectedIndex( index );
		m_overlappingComboBox.setVisible(!m_bDecrement);
		index = m_spectrumTypeComboBox.getSelectedIndex();
		m_spectrumTypeComboBox.removeAllItems();
		m_spectrumTypeComboBox.addItem( Global.spectrumTypeToStr( 0 ) );
		m_spectrumTypeComboBox.addItem( Global.spectrumTypeToStr( 1 ) );
		m_spectrumTypeComboBox.setSelectedIndex( index );
		m_spectrumTypeComboBox.setVisible(!m_bDecrement);
		index = m_measureParamComboBox.getSelectedIndex();
		m_measureParamComboBox.removeAllItems();		
		if( m_bDecrement )
		{
			m_measureParamComboBox.addItem( Global.getResourceText( 1249 ) );
			m_measureParamComboBox.setSelectedIndex( 0 );
		}
		else
		{
			// The entries are added as 1 then 0; applyChanges reads the chosen id from
			// Data.measureParamId at the same position.
			m_measureParamComboBox.addItem( Global.measureParamToStr( 1 ) );		
			m_measureParamComboBox.addItem( Global.measureParamToStr( 0 ) );
			m_measureParamComboBox.setSelectedIndex( index );
		}
		m_measureParamComboBox.setEnabled(!m_bDecrement);
		index = m_linesCountComboBox.getSelectedIndex();
		m_linesCountComboBox.removeAllItems();
		if( m_bDecrement )
		{
			// In decrement mode the one entry is the Integer 1000 rather than a localized string,
			// and index 0 maps to Data.linesCountId[0] in applyChanges.
			m_linesCountComboBox.addItem( 1000 );
			m_linesCountComboBox.setSelectedIndex( 0 );
		}
		else
		{
			m_linesCountComboBox.addItem( Global.linesCountToStr( 1 ) );
			m_linesCountComboBox.addItem( Global.linesCountToStr( 2 ) );
			m_linesCountComboBox.addItem( Global.linesCountToStr( 3 ) );
			m_linesCountComboBox.addItem( Global.linesCountToStr( 4 ) );
			m_linesCountComboBox.addItem( Global.linesCountToStr( 5 ) );
			m_linesCountComboBox.addItem( Global.linesCountToStr( 6 ) );
			m_linesCountComboBox.addItem( Global.linesCountToStr( 7 ) );
			m_linesCountComboBox.setSelectedIndex( index );
		}
		m_linesCountComboBox.setEnabled(!m_bDecrement);
		// The listener is detached while the range combo is rebuilt, so emptying and refilling it
		// neither runs applyChanges nor notifies parameter listeners.
		m_rangeComboBox.removeActionListener( actionListener );
		// The previous entry count n, which setCurrentItem or createComboBox set, decides how many
		// labels are added, at most three. In decrement mode the first two use
		// decrementRangeToStr, while a third entry always uses rangeToStr(2).
		int n = m_rangeComboBox.getItemCount();
		index = m_rangeComboBox.getSelectedIndex();
		m_rangeComboBox.removeAllItems();

		if( n >= 1 )
			if( m_bDecrement )
				m_rangeComboBox.addItem( Global.decrementRangeToStr( 0 ) );
			else
				m_rangeComboBox.addItem( Global.rangeToStr( 0 ) );
		if( n >= 2 )
			if( m_bDecrement )
				m_rangeComboBox.addItem( Global.decrementRangeToStr( 1 ) );
			else
				m_rangeComboBox.addItem( Global.rangeToStr( 1 ) );
		if( n >= 3 )
			m_rangeComboBox.addItem( Global.rangeToStr( 2 ) );


		m_rangeComboBox.setSelectedIndex( index );
		m_rangeComboBox.addActionListener( actionListener );
	}

	/**
	 * Shared by the buttons and the combo listener. applyChanges runs first so that calculate and
	 * add listeners see current Global values. A combo source matches neither button, so for
	 * combos only applyChanges runs here.
	 */
	private void control_actionPerformed( ActionEvent e )
	{
		Object source = e.getSource();
		applyChanges();
		if( source == m_calculateButton )
			calculateButton_actionPerformed( e );
		if( source == m_addButton )
			addButton_actionPerformed( e );
	}

	public void calculateButton_actionPerformed( ActionEvent e )
	{
		// Every listener receives a new event whose source is this panel with an empty command, so
		// listeners tell calculate from add only by the list they joined. The lists are raw, and
		// each entry is cast to ActionListener when called.
		ActionEvent calculateEvent = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "" ); //$NON-NLS-1$
		for( int i = 0; i < calculateListenersList.size(); i++ )
		{
			ActionListener l = (ActionListener) calculateListenersList.get( i );
			l.actionPerformed( calculateEvent );
		}
	}

	private void addButton_actionPerformed( ActionEvent e )
	{
		ActionEvent addEvent = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "" ); //$NON-NLS-1$
		for( int i = 0; i < addListenersList.size(); i++ )
		{
			ActionListener l = (ActionListener) addListenersList.get( i );
			l.actionPerformed( addEvent );
		}
	}

	private void parameters_valueChanged( ActionEvent e )
	{
		ActionEvent changedEvent = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "" ); //$NON-NLS-1$
		for( int i = 0; i < parametersListenersList.size(); i++ )
		{
			ActionListener l = (ActionListener) parametersListenersList.get( i );
			l.actionPerformed( changedEvent );
		}
	}

	private void applyChanges()
	{
		// Each negative index, meaning no selection, leaves that Global field untouched. Otherwise
		// the combo position indexes the matching Data id array, so a position beyond that array's
		// length throws.
		int index = m_spectrumTypeComboBox.getSelectedIndex();
		if( index >= 0 )
			Global.registratorSpectrumParameterSpectrumType = Data.spectrumTypeId[index];
		index = m_measureParamComboBox.getSelectedIndex();
		if( index >= 0 )
			Global.registratorSpectrumParameterMeasureParam = Data.measureParamId[index];
		index = m_overlappingComboBox.getSelectedIndex();
		if( index >= 0 )
			Global.registratorSpectrumParameterOverlapping = Data.overlappingId[index];
		index = m_windowTypeComboBox.getSelectedIndex();
		if( index >= 0 )
			Global.registratorSpectrumParameterWindowType = Data.windowTypeId[index];
		index = m_linesCountComboBox.getSelectedIndex();
		if( index >= 0 )
			Global.registratorSpectrumParameterLinesCount = Data.linesCountId[index];
		index = m_rangeComboBox.getSelectedIndex();
		if( index >= 0 )
			Global.registratorSpectrumParameterRange = Data.rangeId[index];
		// The spinner model holds Integer values, so the cast holds for the model set in
		// createSpinner.
		int value = ( (Integer) m_dumpsCountSpinner.getValue() ).intValue();
		if( value >= 1 )
			Global.registratorSpectrumParameterDumpsCount = value;
	}

	public void addCalculateListener( ActionListener listener )
	{
		calculateListenersList.add( listener );
	}

	public void addAddListener( ActionListener listener )
	{
		addListenersList.add( listener );
	}

	public void addParametersListener( ActionListener listener )
	{
		parametersListenersList.add( listener );
	}

	public void enableAddButton( boolean enabled )
	{
		m_addButton.setEnabled( enabled );
	}

	public void enableCalculateButton( boolean enabled )
	{
		m_calculateButton.setEnabled( enabled );
	}

	public void setCurrentItem( Data.RegistratorItem item )
	{
		currentItem = item;
		// A null item turns decrement mode off.
		m_bDecrement = item != null && item.decrement;
		// Number of range choices offered depends on the item's range
		int n = 2;
		if( item != null )
			switch( item.range )
			{
				case 0:
					n = 1;
					break;

				case 1:
					n = 2;
					break;

				case 2:
					n = 3;
					break;
			}
		if( m_rangeComboBox.getItemCount() != n )
		{
			// The old selection is clamped into the new size before the rebuild. For example,
			// index 2 with n = 1 becomes 0.
			int index = m_rangeComboBox.getSelectedIndex();
			if( index >= n )
				index = n - 1;
			m_rangeComboBox.removeActionListener( actionListener );
			m_rangeComboBox.removeAllItems();
			// The placeholder entries only fix the count; languageChanged at the end replaces them
			// with range labels, keeping the count and the selected position.
			for( int i = 0; i < n; i++ )
				m_rangeComboBox.addItem( Integer.toString( i ) );

			m_rangeComboBox.setSelectedIndex( index );
			m_rangeComboBox.addActionListener( actionListener );
			// Selecting the last choice after the listener is reattached goes through
			// control_actionPerformed. For example, item.range 2 gives n = 3, selects index 2, and
			// stores Data.rangeId[2] in Global.
			m_rangeComboBox.setSelectedIndex( n - 1 );
		}
		else
		{
			m_rangeComboBox.setSelectedIndex( n - 1 );
		}

		// Relabels and reapplies visibility and enabled state for the new decrement mode.
		languageChanged();
	}

	private JPanel mainPanel = this;
	private JPanel parametersPanel0 = new JPanel();
	private JLabel m_rangeLabel = new JLabel();
	private JComboBox<Object> m_rangeComboBox = new JComboBox<>();
	private JLabel m_rangeUnitsLabel = new JLabel();
	private JLabel m_measureParamLabel = new JLabel();
	private JComboBox<Object> m_measureParamComboBox = new JComboBox<>();
	private JLabel m_linesCountLabel = new JLabel();
	private JComboBox<Object> m_linesCountComboBox = new JComboBox<>();
	private JLabel m_spectrumTypeLabel = new JLabel();
	private JComboBox<Object> m_spectrumTypeComboBox = new JComboBox<>();
	private JLabel m_windowTypeLabel = new JLabel();
	private JComboBox<Object> m_windowTypeComboBox = new JComboBox<>();
	private JLabel m_dumpsCountLabel = new JLabel();
	private JSpinner m_dumpsCountSpinner = new JSpinner();
	private JLabel m_overlappingLabel = new JLabel();
	private JComboBox<Object> m_overlappingComboBox = new JComboBox<>();
	private JLabel m_overlappingUnitsLabel = new JLabel();
	private JPanel buttonsPanel0 = new JPanel();
	private JButton m_calculateButton = new JButton();
	private JButton m_addButton = new JButton();
	private ArrayList calculateListenersList = new ArrayList();
	private ArrayList addListenersList = new ArrayList();
	private ArrayList parametersListenersList = new ArrayList();
	private Data.RegistratorItem currentItem = null;
	/**
	 * Shared by all combo boxes. It applies the current values to Global and then tells parameter
	 * listeners that something changed.
	 */
	private ActionListener actionListener = new ActionListener()
	{
		public void actionPerformed( ActionEvent e )
		{
			control_actionPerformed( e );
			parameters_valueChanged( e );
		}

	};
	/**
	 * Stays false until setCurrentItem receives an item whose decrement flag is set.
	 */
	private boolean m_bDecrement;
}
