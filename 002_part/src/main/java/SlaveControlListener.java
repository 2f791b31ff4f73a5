/*
 * Callback that SlaveControl.processEvent calls for each SlaveControlEvent.
 */
import java.util.EventListener;

public interface SlaveControlListener extends EventListener
{
	public void execute(SlaveControlEvent event);
}
