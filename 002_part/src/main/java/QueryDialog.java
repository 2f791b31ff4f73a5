import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

class QueryDialog
	extends JDialog
{
	private static final long serialVersionUID = -6545163899717422899L;

	private JPanel mainPanel=new JPanel();
	private JPanel queryPanel0=new JPanel();
	private JPanel objPanel0=new JPanel();
	private JCheckBox objCheckBox=new JCheckBox();
	private JPanel objPanel01=new JPanel();
	private JScrollPane objScrollPane=new JScrollPane();
	private JPanel objCheckBoxListPanel=new JPanel();
	private JPanel calendarPanel0=new JPanel();
	private JCheckBox calendarCheckBox=new JCheckBox();
	private JPanel calendarPanel01=new JPanel();

	private JLabel dateLabel=new JLabel();
	private JLabel timeLabel=new JLabel();
	private JLabel dateFromLabel=new JLabel();
	private JLabel timeFromLabel=new JLabel();
	private JLabel dateToLabel=new JLabel();
	private JLabel timeToLabel=new JLabel();
	private JTextField dateFromTextField=new JTextField();
	private JTextField timeFromTextField=new JTextField();
	private JTextField dateToTextField=new JTextField();
	private JTextField timeToTextField=new JTextField();
		
	private JPanel buttonsPanel0=new JPanel();
	private JButton okButton=new JButton();
	private JButton cancelButton=new JButton();
	private JButton resetButton=new JButton();
	
	private ObjCheckBoxTag[] objCheckBoxTag=null;
	
	private boolean ok=false;

	/**
	 * Pairs a list check box with its Data.Obj so OK can copy the selection back. Orders by
	 * obj.name; a null name or a non-tag argument throws.
	 */
	private static class ObjCheckBoxTag
	implements Comparable
	{
		public JCheckBox checkBox=null;
		public Data.Obj obj=null;
		
		public ObjCheckBoxTag(JCheckBox checkBox, Data.Obj obj)
		{
			this.checkBox=checkBox;
			this.obj=obj;
		}
		
		public int compareTo(Object o)
		{
			ObjCheckBoxTag source=(ObjCheckBoxTag)o;
			return obj.name.compareTo(source.obj.name);
		}
	}
	
	/**
	 * Modal dialog that edits the object filter and the date/time filter held in Global. The
	 * Global fields and each Data.Obj.checked are written only by OK; Cancel and Reset change
	 * nothing outside the dialog.
	 */
	public QueryDialog(Frame parent)
	{
		super(parent);
		setModal(true);
		setResizable(false);
		setContentPane(mainPanel);
		createMainPanel();
		getRootPane().setDefaultButton(okButton);
		// Captions are set before pack() so the packed size fits the texts of the current
		// language.
		useLanguage();
		pack();
		
		// Centering uses getWidth()/getHeight(), which are only valid after pack().
		Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(
			((int)(screenSize.getWidth()-getWidth())) / 2,((int)(screenSize.getHeight()-getHeight())) / 2);
		
		// setSelected does not fire action events, so the two handlers are called directly to
		// apply the enabled state and colors. They ignore the event, so null is accepted.
		objCheckBox.setSelected(Global.objFilterEnabled);
		calendarCheckBox.setSelected(Global.calendarFilterEnabled);
		
		objCheckBox_actionPerformed(null);
		calendarCheckBox_actionPerformed(null);
		
		// A null Global value leaves its field empty. MEDIUM matches the default style used for
		// parsing on OK, so shown values parse back unchanged.
		if(Global.timeFrom!=null)
		{
			DateFormat df=DateFormat.getTimeInstance(DateFormat.MEDIUM);
			timeFromTextField.setText(df.format(Global.timeFrom.getTime()));
		}
		
		if(Global.timeTo!=null)
		{
			DateFormat df=DateFormat.getTimeInstance(DateFormat.MEDIUM);
			timeToTextField.setText(df.format(Global.timeTo.getTime()));
		}
		
		if(Global.dateFrom!=null)
		{
			DateFormat df=DateFormat.getDateInstance(DateFormat.MEDIUM);
			dateFromTextField.setText(df.format(Global.dateFrom.getTime()));
		}
		
		if(Global.dateTo!=null)
		{
			DateFormat df=DateFormat.getDateInstance(DateFormat.MEDIUM);
			dateToTextField.setText(df.format(Global.dateTo.getTime()));
		}		
	}
	
	private void createMainPanel()
	{
		JPanel panel=mainPanel;
		panel.setLayout(new BorderLayout());
		panel.add(queryPanel0,BorderLayout.CENTER);
		panel.add(buttonsPanel0,BorderLayout.EAST);
		createQueryPanel0();
		createButtonsPanel0();
	}
	
	private void createQueryPanel0()
	{
		JPanel panel=queryPanel0;
		panel.setBorder(new EmptyBorder(8,8,8,8));
		GridBagLayout layout=new GridBagLayout();
		panel.setLayout(layout);
		
		GridBagConstraints c=null;
		
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		c.gridwidth=1;
		c.gridheight=1;
		// Only the object panel has weighty, so it takes all extra height. The calendar panel
		// keeps its preferred height.
		c.weightx=1.0;
		c.weighty=1.0;
		c.fill=GridBagConstraints.BOTH;
		layout.setConstraints(objPanel0,c);
		panel.add(objPanel0);
		
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=1;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0.0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(8,0,0,0);
		layout.setConstraints(calendarPanel0,c);
		panel.add(calendarPanel0);
		
		createObjPanel0();
		createCalendarPanel0();
	}
	
	private void createObjPanel0()
	{
		JPanel panel=objPanel0;
		BzBorder border=new BzBorder();
		border.setOuterBevelType(1);
		panel.setBorder(border);
		GridBagLayout layout=new GridBagLayout();
		panel.setLayout(layout);
		
		GridBagConstraints c=null;
		
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		c.gridheight=1;
		c.gridwidth=1;
		c.weightx=1.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		layout.setConstraints(objCheckBox,c);
		panel.add(objCheckBox);
		
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=1;
		c.gridheight=1;
		c.gridwidth=1;
		c.weightx=1.0;
		c.weighty=1.0;
		c.fill=GridBagConstraints.BOTH;
		layout.setConstraints(objPanel01,c);
		panel.add(objPanel01);
		
		createObjCheckBox();
		createObjPanel01();
	}
	
	private void createObjCheckBox()
	{
		JCheckBox checkBox=objCheckBox;
		checkBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				button_actionPerformed(event);
			}
		});
	}
	
	private void createObjPanel01()
	{
		JPanel panel=objPanel01;
		
		BzBorder bzBorder=new BzBorder();
		bzBorder.setOuterBevelType(2);
		EmptyBorder emptyBorder=new EmptyBorder(0,0,0,0);
		panel.setBorder(BorderFactory.createCompoundBorder(bzBorder,emptyBorder));

		panel.setLayout(new BorderLayout());
		panel.add(objScrollPane,BorderLayout.CENTER);
		
		createObjScrollPane();
	}
	
	private void createObjScrollPane()
	{
		JScrollPane pane=objScrollPane;
		pane.setBorder(null);
		pane.setViewportView(objCheckBoxListPanel);
		
		// Width 0 lets the GridBag fill set the width. The fixed height of 120 px makes longer
		// lists scroll.
		Dimension size=new Dimension(0,120);
		pane.setPreferredSize(size);
		
		// Each scroll-arrow click moves 15 px instead of the default single pixel.
		pane.getVerticalScrollBar().setUnitIncrement(15);
		
		createObjCheckBoxListPanel();
	}
	
	private void createObjCheckBoxListPanel()
	{
		JPanel panel=objCheckBoxListPanel;
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));

		// With no query, or no objects in the current language, objCheckBoxTag stays null and the
		// list stays empty. Every later use checks for null.
		if(Global.query==null)
		{
			return;
		}
		Data.ObjList objs=Global.query.objList;

		String language=Global.languageResource.getLanguage();
		int count=0;
		int i;
		// The first pass only counts matches so the array can be sized exactly for the second
		// pass. Both passes must use the same test, or the second pass overflows or leaves null
		// slots.
		for(i=objs.getCount()-1;i>=0;--i)
		{
			// The language match ignores case: "EN" matches "en".
			if(objs.getItem(i).language.equalsIgnoreCase(language))
			{
				++count;
			}
		}
		if(count==0)
		{
			return;
		}
		
		objCheckBoxTag=new ObjCheckBoxTag[count];
		int index=0;
		
		for(i=objs.getCount()-1;i>=0;--i)
		{
			if(objs.getItem(i).language.equalsIgnoreCase(language))
			{
				Data.Obj obj=objs.getItem(i);
				JCheckBox checkBox=new JCheckBox(obj.name);
				checkBox.setSelected(obj.checked);
				objCheckBoxTag[index++]=new ObjCheckBoxTag(checkBox,obj);
			}
		}
		// The backward walk order does not matter because the tags are sorted by name here.
		// Arrays.sort on objects is stable, so equal names keep their collected order.
		Arrays.sort(objCheckBoxTag);
		
		for(i=0;i<count;++i)
		{
			panel.add(objCheckBoxTag[i].checkBox);
		}
	}
	
	private void createCalendarPanel0()
	{
		JPanel panel=calendarPanel0;
		BzBorder border=new BzBorder();
		border.setOuterBevelType(1);
		panel.setBorder(border);
		GridBagLayout layout=new GridBagLayout();
		panel.setLayout(layout);
		
		GridBagConstraints c=null;
		
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0;
		c.fill=GridBagConstraints.HORIZONTAL;
		layout.setConstraints(calendarCheckBox,c);
		panel.add(calendarCheckBox);
		
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=1;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0.0;
		c.fill=GridBagConstraints.HORIZONTAL;
		layout.setConstraints(calendarPanel01,c);
		panel.add(calendarPanel01);
		
		createCalendarCheckBox();
		createCalendarPanel01();
	}
	
	private void createCalendarCheckBox()
	{
		JCheckBox checkBox=calendarCheckBox;
		checkBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				button_actionPerformed(event);
			}
		});
	}
	
	private void createCalendarPanel01()
	{
		JPanel panel=calendarPanel01;
		
		BzBorder bzBorder=new BzBorder();
		bzBorder.setOuterBevelType(2);
		EmptyBorder emptyBorder=new EmptyBorder(8,8,8,8);
		panel.setBorder(BorderFactory.createCompoundBorder(bzBorder,emptyBorder));
		
		GridBagLayout layout=new GridBagLayout();
		panel.setLayout(layout);
		GridBagConstraints c=null;
		
		// Four columns: date label and field, then time label and field. Each caption spans one
		// label/field pair.
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		c.gridwidth=2;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0.0;
		c.fill=GridBagConstraints.HORIZONTAL;
		layout.setConstraints(dateLabel,c);
		panel.add(dateLabel);
		
		c=new GridBagConstraints();
		c.gridx=2;
		c.gridy=0;
		c.gridwidth=2;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0.0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(0,8,0,0);
		layout.setConstraints(timeLabel,c);
		panel.add(timeLabel);
		
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=1;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0.0;
		c.fill=GridBagConstraints.BOTH;
		c.insets=new Insets(0,16,0,0);
		layout.setConstraints(dateFromLabel,c);
		panel.add(dateFromLabel);
		
		c=new GridBagConstraints();
		c.gridx=1;
		c.gridy=1;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0.0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(4,4,2,0);
		layout.setConstraints(dateFromTextField,c);
		panel.add(dateFromTextField);
		
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=2;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0.0;
		c.fill=GridBagConstraints.BOTH;
		c.insets=new Insets(0,16,0,0);
		layout.setConstraints(dateToLabel,c);
		panel.add(dateToLabel);
		
		c=new GridBagConstraints();
		c.gridx=1;
		c.gridy=2;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=1.0;
		c.weighty=0.0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(2,4,0,0);
		layout.setConstraints(dateToTextField,c);
		panel.add(dateToTextField);
		
		c=new GridBagConstraints();
		c.gridx=2;
		c.gridy=1;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0.0;
		c.fill=GridBagConstraints.BOTH;
		c.insets=new Insets(0,24,0,0);
		layout.setConstraints(timeFromLabel,c);
		panel.add(timeFromLabel);
		
		c=new GridBagConstraints();
		c.gridx=3;
		c.gridy=1;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0.0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(4,4,2,0);
		layout.setConstraints(timeFromTextField,c);
		panel.add(timeFromTextField);	
		
		c=new GridBagConstraints();
		c.gridx=2;
		c.gridy=2;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0.0;
		c.insets=new Insets(0,24,0,0);
		c.fill=GridBagConstraints.BOTH;
		layout.setConstraints(timeToLabel,c);
		panel.add(timeToLabel);
		
		c=new GridBagConstraints();
		c.gridx=3;
		c.gridy=2;
		c.gridwidth=1;
		c.gridheight=1;
		c.weightx=0.0;
		c.weighty=0.0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(2,4,0,0);
		layout.setConstraints(timeToTextField,c);
		panel.add(timeToTextField);		
		
		createCalendarCaptionLabel(dateLabel);
		createCalendarCaptionLabel(timeLabel);
		createCalendarLabel(dateFromLabel);
		createCalendarLabel(dateToLabel);
		createCalendarLabel(timeFromLabel);
		createCalendarLabel(timeToLabel);
		createCalendarTextField(dateFromTextField);
		createCalendarTextField(dateToTextField);
		createCalendarTextField(timeFromTextField);
		createCalendarTextField(timeToTextField);
	}	
	
	private void createCalendarCaptionLabel(JLabel label)
	{
		// Only the bottom edge is drawn, which gives a 1 px underline below the caption.
		BzBorder border=new BzBorder();
		border.setOuterBorderWidth(1);
		border.setLeftEnabled(false);
		border.setRightEnabled(false);
		border.setTopEnabled(false);
		label.setBorder(border);		
	}
	
	private void createCalendarLabel(JLabel label)
	{
		label.setHorizontalAlignment(SwingConstants.RIGHT);
	}
	
	private void createCalendarTextField(JTextField textField)
	{
		// Keeps the preferred height and fixes the width at 80 px.
		Dimension size=textField.getPreferredSize();
		size.width=80;
		textField.setPreferredSize(size);
	}
	
	private void createButtonsPanel0()
	{
		JPanel panel=buttonsPanel0;

		BzBorder bzBorder=new BzBorder();
		bzBorder.setOuterBevelType(2);
		EmptyBorder emptyBorder=new EmptyBorder(8,8,8,8);
		panel.setBorder(BorderFactory.createCompoundBorder(bzBorder,emptyBorder));
		
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		
		panel.add(okButton);
		panel.add(Box.createVerticalStrut(8));
		panel.add(cancelButton);
		panel.add(Box.createVerticalStrut(8));
		// The glue takes the spare height and pushes Reset to the bottom, away from OK and Cancel.
		panel.add(Box.createGlue());
		panel.add(resetButton);
		
		createButton(okButton);
		createButton(cancelButton);
		createButton(resetButton);
	}
	
	private void createButton(JButton button)
	{
		// An unbounded maximum width lets the Y-axis BoxLayout stretch every button to the panel
		// width.
		Dimension size=button.getMaximumSize();
		size.width=Integer.MAX_VALUE;
		button.setMaximumSize(size);
		
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				button_actionPerformed(event);
			}
		});
	}
	
	/**
	 * One dispatcher for all buttons and both check boxes, chosen by event source.
	 */
	private void button_actionPerformed(ActionEvent event)
	{
		Object source=event.getSource();
		if(source==okButton)
		{
			okButton_actionPerformed(event);
		}
		if(source==cancelButton)
		{
			cancelButton_actionPerformed(event);
		}
		if(source==resetButton)
		{
			resetButton_actionPerformed(event);
		}
		if(source==objCheckBox)
		{
			objCheckBox_actionPerformed(event);
		}
		if(source==calendarCheckBox)
		{
			calendarCheckBox_actionPerformed(event);
		}		
	}
	
	private void okButton_actionPerformed(ActionEvent event)
	{
		Global.objFilterEnabled=objCheckBox.isSelected();
		Global.calendarFilterEnabled=calendarCheckBox.isSelected();
		
		if(objCheckBoxTag!=null)
		{
			for(int i=objCheckBoxTag.length-1;i>=0;--i)
			{
				objCheckBoxTag[i].obj.checked=objCheckBoxTag[i].checkBox.isSelected();
			}
		}
		
		// Each value is cleared first, so an empty or unparsable field (parse throws) leaves it
		// null, which means no bound.
		Global.timeFrom=null;
		try
		{
			// A parsed time carries only hour, minute and second. Its date part is the epoch day,
			// not a real date.
			DateFormat df=DateFormat.getTimeInstance();
			Date time=df.parse(timeFromTextField.getText().trim());
			GregorianCalendar calendar=new GregorianCalendar();
			calendar.setTime(time);
			Global.timeFrom=calendar;
		}
		catch(Exception exception)
		{
			//ошибка - использовать пустое время
		}
		
		Global.timeTo=null;
		try
		{
			DateFormat df=DateFormat.getTimeInstance();
			Date time=df.parse(timeToTextField.getText().trim());
			GregorianCalendar calendar=new GregorianCalendar();
			calendar.setTime(time);
			Global.timeTo=calendar;
		}
		catch(Exception exception)
		{
			//ошибка - использовать пустое время
		}
		
		Global.dateFrom=null;
		try
		{
			DateFormat df=DateFormat.getDateInstance();
			Date date=df.parse(dateFromTextField.getText().trim());
			GregorianCalendar calendar=new GregorianCalendar();
			calendar.setTime(date);
			Global.dateFrom=calendar;
		}
		catch(Exception exception)
		{
			//ошибка - использовать пустую дату
		}
		
		Global.dateTo=null;
		try
		{
			DateFormat df=DateFormat.getDateInstance();
			Date date=df.parse(dateToTextField.getText().trim());
			GregorianCalendar calendar=new GregorianCalendar();
			calendar.setTime(date);
			Global.dateTo=calendar;
		}
		catch(Exception exception)
		{
			//ошибка - использовать пустую дату
		}
		// The upper date bound is moved to the last second of its day, so that day is included.
		// For example, "12.03.2020" gives 12.03.2020 23:59:59. Milliseconds stay 0 from the parse.
		if(Global.dateTo!=null)
		{
			//надо задать время 23:59:59
			Global.dateTo.set(Calendar.HOUR_OF_DAY, 23);
			Global.dateTo.set(Calendar.MINUTE, 59);
			Global.dateTo.set(Calendar.SECOND, 59);
		}
				
		// ok is set only here. Cancel and closing the window leave it false, and the caller reads
		// it through isOk() after the modal show returns.
		setVisible(false);
		ok=true;
	}

	private void cancelButton_actionPerformed(ActionEvent event)
	{
		setVisible(false);
	}
	
	/**
	 * Only unticks both filters and refreshes their look. The entered dates and the object ticks
	 * stay, and nothing is saved until OK.
	 */
	private void resetButton_actionPerformed(ActionEvent event)
	{
		objCheckBox.setSelected(false);
		calendarCheckBox.setSelected(false);
		objCheckBox_actionPerformed(null);
		calendarCheckBox_actionPerformed(null);
	}
	
	private void objCheckBox_actionPerformed(ActionEvent event)
	{
		boolean selected=objCheckBox.isSelected();
		// Enabled controls take the background of a fresh JTextField so they look editable.
		// Disabled ones blend with the dialog background.
		Color color=getContentPane().getBackground();
		if(selected)
		{
			color=new JTextField().getBackground();
		}
		
		if(objCheckBoxTag!=null)
		{
			for(int i=objCheckBoxTag.length-1;i>=0;--i)
			{
				JCheckBox checkBox=objCheckBoxTag[i].checkBox;
				checkBox.setBackground(color);
				checkBox.setEnabled(selected);
			}
		}
		
		objCheckBoxListPanel.setBackground(color);
	}	
	
	private void calendarCheckBox_actionPerformed(ActionEvent event)
	{
		boolean selected=calendarCheckBox.isSelected();
		dateFromTextField.setEnabled(selected);
		dateToTextField.setEnabled(selected);
		timeFromTextField.setEnabled(selected);
		timeToTextField.setEnabled(selected);
		
		Color color=getContentPane().getBackground();
		if(selected)
		{
			color=new JTextField().getBackground();
		}
		dateFromTextField.setBackground(color);
		dateToTextField.setBackground(color);
		timeFromTextField.setBackground(color);
		timeToTextField.setBackground(color);
	}
	
	/**
	 * Texts are looked up by numeric resource id.
	 */
	private void useLanguage()
	{
		setTitle(Global.getResourceText(2000));
		okButton.setText(Global.getResourceText(1000));
		cancelButton.setText(Global.getResourceText(1001));
		resetButton.setText(Global.getResourceText(1003));
		objCheckBox.setText(Global.getResourceText(2001));
		calendarCheckBox.setText(Global.getResourceText(2002));
		dateFromLabel.setText(Global.getResourceText(2003));
		dateToLabel.setText(Global.getResourceText(2004));
		timeFromLabel.setText(Global.getResourceText(2005));
		timeToLabel.setText(Global.getResourceText(2006));
		dateLabel.setText(Global.getResourceText(2007));
		timeLabel.setText(Global.getResourceText(2008));
	}	
	
	public boolean isOk()
	{
		return ok;
	}
}
