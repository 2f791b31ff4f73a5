/*
 * AWT event carrying one integer message, 0 until set, from a SlaveControl; id 4999 is above
 * AWTEvent.RESERVED_ID_MAX.
 */
import java.awt.AWTEvent;

public class SlaveControlEvent extends AWTEvent
{
    public final static int SLAVE_CONTROL_EVENT = 4999;

    private int message = 0;

    public SlaveControlEvent(SlaveControl item)
    {
        super(item, SLAVE_CONTROL_EVENT);
    }

    public int getMessage()
    {
        return message;
    }

    public void setMessage(int message2)
    {
        message = message2;
    }
}
