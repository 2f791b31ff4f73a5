/*
 * Swing component that acts as a dispatch point for SlaveControlEvent. Listeners are kept in an
 * EventListenerList, and processEvent hands each SlaveControlEvent to every registered
 * SlaveControlListener in turn, while every other event goes to JComponent's own handling.
 */
import java.awt.AWTEvent;
import java.util.EventListener;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

public class SlaveControl extends JComponent 
{
	private EventListenerList listenerList=new EventListenerList();

	public void addSlaveControlListener(SlaveControlListener listener)
	{
		listenerList.add(SlaveControlListener.class,listener);
	}

	public void removeSlaveControlListener(SlaveControlListener listener)
	{
		listenerList.remove(SlaveControlListener.class,listener);
	}

	public void processEvent(AWTEvent event)
	{
		if(event instanceof SlaveControlEvent)
		{
			// getListeners returns a fresh array, so listeners added or removed inside execute do
			// not change this loop.
			EventListener[] listeners=listenerList.getListeners(SlaveControlListener.class);
			for(int i=0;i<listeners.length;++i)
			{
				SlaveControlListener listener=(SlaveControlListener)listeners[i];
				listener.execute((SlaveControlEvent)event);
			}
		}
		else
		{
			super.processEvent(event);
		}
	}
}
