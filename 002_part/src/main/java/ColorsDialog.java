/*
 * Modal dialog for editing the four channel colors. The table lists each channel with its color,
 * and clicking a swatch in the grid assigns that color to the selected row. Edits go to a private
 * copy of Global.channelColor: OK stores the copy into Global and saves it, while Cancel only
 * hides the dialog. isOk reports whether OK closed it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

class ColorsDialog extends JDialog {
	private JPanel mainPanel = new JPanel();
	private JPanel colorsPanel0 = new JPanel();
	private JPanel colorsPanel01 = new JPanel();
	private  JScrollPane colorsTableScrollPane=new JScrollPane();
	private JTable colorsTable=new JTable();
	private ColorsTableModel colorsTableModel=new ColorsTableModel();
	private JPanel colorsPanel02 = new JPanel();
	private ColorChoosePanel colorChoosePanel=new ColorChoosePanel();
	private JPanel buttonsPanel0 = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	/**
	 * clone gives a new array, so edits do not reach Global before OK. The table always shows four
	 * rows, so the array needs at least four entries.
	 */
	private Color channelColor[]=Global.channelColor.clone();
	private boolean ok=false;
	public ColorsDialog(Frame parent) throws HeadlessException{
		super(parent);
		setModal(true);
		setResizable(false);
		setContentPane(mainPanel);
		// The panels and texts are built before pack so the packed size fits them. The dialog is
		// then centered from that size, and row 0 is selected so a swatch click has a target at
		// once.
		createMainPanel();
		getRootPane().setDefaultButton(okButton);
		useLanguage();
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((int)(screenSize.getWidth()-getWidth())/2,(int)(screenSize.getHeight()-getHeight())/2);
		colorsTable.getSelectionModel().setSelectionInterval(0,0);
	}
	private void createMainPanel(){
		JPanel panel=mainPanel;
		panel.setLayout(new BorderLayout());
		panel.add(colorsPanel0,"Center");
		panel.add(buttonsPanel0,"South");
		createButtonsPanel0();
		createColorsPanel0();
	}
	private void createButtonsPanel0(){
		JPanel panel=buttonsPanel0;
		BzBorder border1=new BzBorder();
		border1.setOuterBevelType(2);
		EmptyBorder border2=new EmptyBorder(8,8,8,8);
		panel.setBorder(BorderFactory.createCompoundBorder(border1,border2));
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalGlue());
		panel.add(okButton);
		panel.add(Box.createHorizontalStrut(8));
		panel.add(cancelButton);
		createButton(okButton);
		createButton(cancelButton);
	}
	private void createButton(JButton button){
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				button_actionPerformed(e);
			}
		});
	}
	private void createColorsPanel0(){
		JPanel panel=colorsPanel0;
		panel.setLayout(new BorderLayout());
		panel.add(colorsPanel01,"Center");
		panel.add(colorsPanel02,"East");
		createColorsPanel01();
		createColorsPanel02();
	}
	private void createColorsPanel01(){
		JPanel panel=colorsPanel01;
		panel.setBorder(new EmptyBorder(8,8,8,8));
		panel.setLayout(new BorderLayout());
		panel.add(colorsTableScrollPane,"Center");
		createColorsTableScrollPane();
	}
	private void createColorsTableScrollPane(){
		JScrollPane scroll=colorsTableScrollPane;
		scroll.setViewportView(colorsTable);
		scroll.setPreferredSize(new Dimension(200,100));
		createColorsTable();
	}
	private void createColorsTable(){
		JTable table=colorsTable;
		table.setModel(colorsTableModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getColumnModel().getColumn(0).setPreferredWidth(100);
		table.getColumnModel().getColumn(1).setPreferredWidth(100);
		DefaultTableCellRenderer renderer=new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		table.getColumnModel().getColumn(0).setCellRenderer(renderer);
		ChannelColorCellRenderer colorRenderer=new ChannelColorCellRenderer();
		table.getColumnModel().getColumn(1).setCellRenderer(colorRenderer);
	}
	private void createColorsPanel02(){
		JPanel panel=colorsPanel02;
		panel.setBorder(new EmptyBorder(8,0,8,8));
		panel.setLayout(new BorderLayout());
		panel.add(colorChoosePanel,"North");
		createColorChoosePanel();
	}
	private void createColorChoosePanel(){
		ColorChoosePanel panel=colorChoosePanel;
		panel.setVGap(4);
		panel.setHGap(4);
		// With rows set to 3, GridLayout ignores the column count and derives it from the number
		// of components, so the 24 colors below fill 3 rows of 8.
		panel.setRows(3);
		panel.setColumns(8);
		Color[] colors={
			new Color(255,255,255),
			new Color(192,192,192),
			new Color(255,0,0),
			new Color(255,255,0),
			new Color(0,255,0),
			new Color(0,255,255),
			new Color(0,0,255),
			new Color(255,0,255),
			new Color(0,0,0),
			new Color(128,128,128),
			new Color(128,0,0),
			new Color(128,128,0),
			new Color(0,128,0),
			new Color(0,128,128),
			new Color(0,0,128),
			new Color(128,0,128),
			new Color(255,199,199),
			new Color(83,109,165),
			new Color(204,255,204),
			new Color(153,153,204),
			new Color(244,244,244),
			new Color(0,180,110),
			new Color(252,253,205),
			new Color(212,133,213),
		};
		for(int i=0;i<colors.length;i++){
			panel.addColor(colors[i]);
		}
		colorChoosePanel.addColorChooseListener(new ColorChoosePanel.ColorChooseListener() {
			public void colorChoosed(ColorChoosePanel.ColorChooseEvent e){
				colorChoosePanel_colorChoosed(e);
			}
		});
	}
	/**
	 * With no row selected the index is -1 and the click is ignored. Otherwise the color replaces
	 * that row's entry in the copy, and an update event for that row makes the table repaint it.
	 */
	public void colorChoosePanel_colorChoosed(ColorChoosePanel.ColorChooseEvent e){
		Color color=e.getColor();
		int index=colorsTable.getSelectedRow();
		if(index<0)
			return;
		channelColor[index]=color;
		TableModelEvent event=new TableModelEvent(colorsTable.getModel(),index);
		colorsTable.tableChanged(event);
	}
	private void useLanguage(){
		setTitle(Global.getResourceText(3700));
		okButton.setText(Global.getResourceText(1000));
		cancelButton.setText(Global.getResourceText(1001));
	}
	/**
	 * Both buttons share one listener, which dispatches on the event source.
	 */
	private void button_actionPerformed(ActionEvent e){
		Object o=e.getSource();
		if(o==okButton)
			okButton_actionPerformed(e);
		if(o==cancelButton)
			cancelButton_actionPerformed(e);
	}
	/**
	 * Global.channelColor receives this dialog's array itself before Global.save runs, and ok is
	 * set so isOk returns true.
	 */
	private void okButton_actionPerformed(ActionEvent e){
		Global.channelColor=channelColor;
		setVisible(false);
		ok=true;
		Global.save();
	}
	public void cancelButton_actionPerformed(ActionEvent e){
		setVisible(false);
	}
	public boolean isOk(){
		return ok;
	}
	/**
	 * Renders the color column: getTableCellRendererComponent keeps the cell's Color in
	 * channelColor, and paintComponent fills the cell inset by 4 pixels at each side and 3 at the
	 * top and bottom.
	 */
	private static class ChannelColorCellRenderer extends DefaultTableCellRenderer{
		private Color channelColor=Color.RED;
		public Color getChannelColor(){
			return channelColor;
		}
		public void setChannelColor(Color color){
			channelColor=color;
		}
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column){
			super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
			if(value instanceof Color)
				channelColor=(Color)value;
			return this;
		}
		/**
		 * Cells narrower than 9 or shorter than 7 pixels draw nothing. The superclass painting,
		 * including its text, is never called.
		 */
		public void paintComponent(Graphics g){
			int w=getWidth()-8;
			int h=getHeight()-6;
			if(w<1)return;
			if(h<1)return;
			Color savedColor=g.getColor();
			g.setColor(channelColor);
			g.fillRect(4,3,w,h);
			g.setColor(savedColor);
		}
	}
	/**
	 * Column names and the channel label are looked up by key through Global.getResourceText.
	 * Column 0 shows the 1-based row number followed by that label, and column 1 returns the Color
	 * for the renderer.
	 */
	private class ColorsTableModel extends AbstractTableModel {
		private int[] columnIndexes={
			3702,
			3703
		};
		public int getColumnCount(){
			return columnIndexes.length;
		}
		public int getRowCount(){
			return 4;
		}
		public String getColumnName(int col){
			return Global.getResourceText(columnIndexes[col]);
		}
		public Object getValueAt(int row,int col){
			switch(col){
				case 0:
					return Integer.toString(row+1)+Global.getResourceText(3701);
				case 1:
					return channelColor[row];
			}
			return "";
		}
	}
}
