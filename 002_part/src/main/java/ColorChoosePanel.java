/*
 * Shows a grid of clickable color swatches and reports the color of a clicked swatch to listeners.
 * addColor builds each swatch, gives it the shared mosaic size and records it in the mosaic list
 * alongside the panel's children. A click becomes a ColorChooseEvent carrying the swatch's
 * background, which is sent to each registered ColorChooseListener. Gaps, rows and columns are
 * read and written directly on the panel's GridLayout.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

public class ColorChoosePanel extends JPanel{
	private JPanel mainPanel=this;
	private ArrayList mosaic=new ArrayList();
	private Dimension mosaicSize=new Dimension(16,16);
	private EventListenerList listenerList=new EventListenerList();
	public ColorChoosePanel(){
		createMainPanel();
	}
	private void createMainPanel(){
		JPanel panel=mainPanel;
		// A GridLayout made with no arguments starts as a single row. The accessors below cast the
		// layout back, so replacing it with another layout type would make them throw.
		panel.setLayout(new GridLayout());
	}
	private GridLayout getGridLayout(){
		return (GridLayout)mainPanel.getLayout();
	}
	public void setHGap(int gap){
		getGridLayout().setHgap(gap);
	}
	public int getHGap(){
		return getGridLayout().getHgap();
	}
	public void setVGap(int gap){
		getGridLayout().setVgap(gap);
	}
	public int getVGap(){
		return getGridLayout().getVgap();
	}
	public void setColumns(int columns){
		getGridLayout().setColumns(columns);
	}
	public int getColumns(){
		return getGridLayout().getColumns();
	}
	public void setRows(int rows){
		getGridLayout().setRows(rows);
	}
	public int getRows(){
		return getGridLayout().getRows();
	}
	public void removeAllColors(){
		Component component;
		for(int i=mosaic.size()-1;i>=0;i--){
			component=(Component)mosaic.get(i);
			mainPanel.remove(component);
		}
		mosaic.clear();
	}
	/**
	 * Removes only the first swatch whose color is equal. Color.equals compares the packed RGBA
	 * value, so alpha must match as well.
	 */
	public void removeColor(Color color){
		for(int i=0;i<mosaic.size();i++){
			ColorPanel colorPanel=(ColorPanel)mosaic.get(i);
			if(colorPanel.getColor().equals(color)){
				mainPanel.remove(colorPanel);
				mosaic.remove(colorPanel);
				break;
			}
		}
	}
	public void addColor(Color color){
		ColorPanel panel=new ColorPanel();
		panel.setColor(color);
		panel.setPreferredSize(mosaicSize);
		mosaic.add(panel);
		mainPanel.add(panel);
		panel.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				colorPanel_mouseClicked(e);
			}
		});
	}
	/**
	 * The event source is the clicked swatch, and its background is the color that gets reported.
	 */
	private void colorPanel_mouseClicked(MouseEvent e){
		ColorPanel panel=(ColorPanel)e.getSource();
		Color color=panel.getColor();
		ColorChooseEvent event=new ColorChooseEvent(this);
		event.setColor(color);
		fireColorChooseListener(event);
	}
	/**
	 * Stored for swatches added later and also applied to each existing one.
	 */
	public void setMosaicSize(Dimension size){
		mosaicSize=size;
		for(int i=0;i<mosaic.size();i++){
			((ColorPanel)mosaic.get(i)).setPreferredSize(size);
		}
	}
	public void addColorChooseListener(ColorChooseListener listener){
		listenerList.add(ColorChooseListener.class,listener);
	}
	public void removeColorChooseListener(ColorChooseListener listener){
		listenerList.remove(ColorChooseListener.class,listener);
	}
	public void fireColorChooseListener(ColorChooseEvent e){
		EventListener[] listeners=listenerList.getListeners(ColorChooseListener.class);
		for(int i=0;i<listeners.length;i++){
			ColorChooseListener listener=(ColorChooseListener)listeners[i];
			listener.colorChoosed(e);
		}
	}
	/**
	 * A swatch keeps its color as its own background, so setColor and getColor share one value.
	 */
	private class ColorPanel extends JPanel{
		private JPanel mainPanel=this;
		public ColorPanel(){
			createMainPanel();
		}
		public void createMainPanel(){
			JPanel panel=mainPanel;
			BzBorder border=new BzBorder();
			border.setOuterBorderWidth(1);
			border.setOuterBorderColor(Color.BLACK);
			panel.setBorder(border);
		}
		public void setColor(Color color){
			mainPanel.setBackground(color);
		}
		public Color getColor(){
			return mainPanel.getBackground();
		}
	}
	public static class ColorChooseEvent extends EventObject{
		private Color color=null;
		public ColorChooseEvent(Object source) {
			super(source);
		}
		public Color getColor() {
			return color;
		}
		public void setColor(Color color) {
			this.color = color;
		}
	}
	public static interface ColorChooseListener extends EventListener{
		void colorChoosed(ColorChooseEvent e);
	}
}
