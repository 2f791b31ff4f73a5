/*
 * Shows a modal progress dialog while a background thread sends the object names held in Global to
 * a USB device, and reports the outcome as text. The constructor builds the panels and opens the
 * connection. The first windowOpened starts the thread. Closing, from the title bar or the cancel
 * button, sets the abort flag, waits for the thread and hides the dialog. The thread never touches
 * Swing components itself: it posts custom AWT events that processEvent handles on the event
 * dispatch thread to append text or relabel the button. Callers read isConnectionOpened, isJobDone
 * and getError for the result.
 */
import ch.ntb.usb.USBException;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------

class WriteDialog extends JDialog
{
  //---------------------------------------------------------------------------
  // Components
  //---------------------------------------------------------------------------

  private JPanel mainPanel = new JPanel();

  private JPanel readPanel = new JPanel();
  private JScrollPane readScrollPane = new JScrollPane();
  private JTextArea readTextArea = new JTextArea();

  private JPanel buttonsPanel = new JPanel();
  private JButton cancelButton = new JButton();

  //---------------------------------------------------------------------------
  // CreateComponents
  //---------------------------------------------------------------------------

  private void createMainPanel()
  {
    // readPanel fills the centre and the button bar sits at the bottom; the child builders can run
    // after the add calls because each only configures an existing field.
    JPanel panel = mainPanel;
    panel.setLayout(new BorderLayout());
    panel.add(readPanel, BorderLayout.CENTER);
    panel.add(buttonsPanel, BorderLayout.SOUTH);
    createReadPanel();
    createButtonsPanel();
    return;
  }

  //---------------------------------------------------------------------------

  private void createReadPanel()
  {
    JPanel panel = readPanel;
    // Leaves an 8-pixel margin around the scrolling output area.
    panel.setBorder(new EmptyBorder(8, 8, 8, 8));
    panel.setLayout(new BorderLayout());
    panel.add(readScrollPane, BorderLayout.CENTER);
    createReadScrollPane();
    return;
  }

  //---------------------------------------------------------------------------

  private void createReadScrollPane()
  {
    JScrollPane pane = readScrollPane;
    pane.setViewportView(readTextArea);
    createReadTextArea();
    return;
  }

  //---------------------------------------------------------------------------

  private void createReadTextArea()
  {
    JTextArea area = readTextArea;
    // Read-only, so the progress log grows only through appendTextToReadTextArea.
    area.setEditable(false);
    return;
  }

  //---------------------------------------------------------------------------

  private void createButtonsPanel()
  {
    JPanel panel = buttonsPanel;
    // BzBorder on the outside with 8-pixel padding inside frames the button row.
    BzBorder border1 = new BzBorder();
    border1.setOuterBevelType(2);
    EmptyBorder border2 = new EmptyBorder(8, 8, 8, 8);
    panel.setBorder(BorderFactory.createCompoundBorder(border1, border2));
    panel.setLayout(new FlowLayout(FlowLayout.CENTER));
    panel.add(cancelButton);
    createButton(cancelButton);
    return;
  }

  //---------------------------------------------------------------------------

  private void createButton(JButton button)
  {
    // One listener routes every press through button_actionPerformed, which dispatches by event
    // source.
    button.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          button_actionPerformed(e);
          return;
        }
      }
    );
    return;
  }

  //---------------------------------------------------------------------------
  // Actions
  //---------------------------------------------------------------------------

  private void button_actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    if(source == cancelButton) cancelButton_actionPerformed(e);
    return;
  }

  //---------------------------------------------------------------------------

  private void cancelButton_actionPerformed(ActionEvent e)
  {
    // Posting WINDOW_CLOSING instead of hiding directly sends the button through
    // dialog_windowClosing, so it aborts and waits for the thread exactly like the title-bar
    // close.
    WindowEvent event = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
    EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
    queue.postEvent(event);
    return;
  }

  //---------------------------------------------------------------------------
  // Events
  //---------------------------------------------------------------------------

  private void dialog_windowOpened(WindowEvent e)
  {
    // The write thread starts only once the dialog is showing, so its progress events reach a
    // visible dialog; windowOpened fires only the first time the window is shown.
    cancelButton.requestFocus();
    writeThread.start();
    return;
  }

  //---------------------------------------------------------------------------

  private void dialog_windowClosing(WindowEvent e)
  {
    // abort is polled by the write loops before each attempt; join then blocks the event dispatch
    // thread until the current USB call ends and run returns, and an interrupt is ignored.
    abort = true;
    try
    {
      writeThread.join();
    }
    catch(InterruptedException e1)
    {}
    // Hiding a modal dialog returns control to the caller of setVisible(true).
    setVisible(false);
    return;
  }

  //---------------------------------------------------------------------------

  public WriteDialog(Frame parent)
  {
    super(parent);
    // DO_NOTHING_ON_CLOSE stops the title-bar close from hiding the dialog before
    // dialog_windowClosing has stopped the thread.
    setModal(true);
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    setContentPane(mainPanel);
    createMainPanel();
    // Pressing Enter triggers the cancel button.
    getRootPane().setDefaultButton(cancelButton);
    useLanguage();
    setSize(320, 240);
    validate();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the 320 by 240 dialog; a screen 1920 wide gives x = (1920 - 320) / 2 = 800.
    setLocation(((int) (screenSize.getWidth() - getWidth())) / 2, ((int) (screenSize.getHeight() - getHeight())) / 2);
    addWindowListener
    (
      new WindowAdapter()
      {
        public void windowOpened(WindowEvent e)
        {
          dialog_windowOpened(e);
          return;
        }
  
        public void windowClosing(WindowEvent e)
        {
          dialog_windowClosing(e);
          return;
        }
      }
    );
    // Opening here, before the dialog is shown, lets isConnectionOpened report the result as soon
    // as the constructor returns.
    writeThread = new UsbDataWriter();
    writeThread.openConnection();
  }

  //---------------------------------------------------------------------------
  // Use language
  //---------------------------------------------------------------------------

  private void useLanguage()
  {
    // Labels come from Global's resource text table by numeric id.
    cancelButton.setText(Global.getResourceText(1001));
    setTitle(Global.getResourceText(2300));
  }

  //---------------------------------------------------------------------------
  // Public methods
  //---------------------------------------------------------------------------

  public boolean isConnectionOpened()
  {
    // Delegates to the connection state of the write thread.
    if(writeThread == null) return(false);
    return(writeThread.isConnectionOpened());
  }

  //---------------------------------------------------------------------------

  public boolean isJobDone()
  {
    // Set by the thread from write's result, and false unless every object was written.
    return(jobDone);
  }

  //---------------------------------------------------------------------------

  public int getError()
  {
    // One of the codes defined below, or 0 when no error was recorded.
    return(error);
  }

  //---------------------------------------------------------------------------
  // Classes
  //---------------------------------------------------------------------------

  private class CancelButtonTextChangeEvent extends AWTEvent
  {
    /**
     * Ids above RESERVED_ID_MAX keep this event clear of AWT's own event types; the append event
     * uses a different offset.
     */
    public static final int CANCEL_BUTTON_TEXT_CHANGE_EVENT = AWTEvent.RESERVED_ID_MAX + 10;

    public CancelButtonTextChangeEvent(Object source)
    {
      super(source, CANCEL_BUTTON_TEXT_CHANGE_EVENT);
    }
  }

  //---------------------------------------------------------------------------

  private void changeCancelButtonText(CancelButtonTextChangeEvent e)
  {
    // Runs on the event dispatch thread after the write thread finishes and replaces the cancel
    // label with resource 1002.
    cancelButton.setText(Global.getResourceText(1002));
  }

  //---------------------------------------------------------------------------

  private class ReadTextAreaTextAppendEvent extends AWTEvent
  {
    public static final int READ_TEXT_AREA_TEXT_APPEND_EVENT = AWTEvent.RESERVED_ID_MAX + 20;

    /**
     * Holds either an Integer resource id or a literal String.
     */
    public Object resource = null;

    public ReadTextAreaTextAppendEvent(Object source, Object resource)
    {
      super(source, READ_TEXT_AREA_TEXT_APPEND_EVENT);
      this.resource = resource;
    }
  }

  //---------------------------------------------------------------------------

  private void appendTextToReadTextArea(ReadTextAreaTextAppendEvent e)
  {
    // Integer resources are looked up in Global's text table and Strings are appended as they are;
    // anything else, including null, adds nothing.
    if(e.resource == null) return;
    String text = null;
    if(e.resource instanceof Integer) text = Global.getResourceText((Integer) e.resource);
    if(e.resource instanceof String) text = (String) e.resource;
    if(text != null) readTextArea.append(text);
    return;
  }

  //---------------------------------------------------------------------------

  public void processEvent(AWTEvent e)
  {
    // Events posted by the write thread arrive here with the dialog as source; the append event is
    // handled here, and other events continue to the superclass handler.
    if(e instanceof CancelButtonTextChangeEvent)
      changeCancelButtonText((CancelButtonTextChangeEvent) e);
    if(e instanceof ReadTextAreaTextAppendEvent)
      appendTextToReadTextArea((ReadTextAreaTextAppendEvent) e);
    else
      super.processEvent(e);
    return;
  }

  //---------------------------------------------------------------------------
  // Write thread
  //---------------------------------------------------------------------------

  private WriteThread writeThread = null;
  /**
   * Shared between the dialog and its thread: abort is set on the event dispatch thread and read
   * by the write loops, while jobDone is set by the thread and read by callers.
   */
  private boolean abort = false;
  private boolean jobDone = false;

  //---------------------------------------------------------------------------

  private JDialog getDialog()
  {
    // Gives the inner thread classes the dialog as event source, since this inside them is the
    // thread.
    return(this);
  }

  //---------------------------------------------------------------------------

  private class WriteThread extends Thread
  {
    /**
     * The base versions have no connection: isConnectionOpened is false and write fails, so run
     * goes straight to the failure report; subclasses replace the four connection methods.
     */
    public boolean isConnectionOpened()
    {
      return(false);
    }

    public void openConnection()
    {
    }

    public void closeConnection()
    {
    }

    protected boolean write()
    {
      return(false);
    }

    public void run()
    {
      // Holds the stack trace text for APPLICATION_ERROR and stays empty otherwise.
      String strErrorMessage = "";
      try
      {
        // write runs only on an open connection, and the connection is closed after write returns,
        // whatever its result.
        if(isConnectionOpened())
        {
          jobDone = write();
          closeConnection();
        }
      }
      catch(Exception ex)
      {
        // An exception ends the job as APPLICATION_ERROR, with its stack trace kept as the
        // message.
        error = APPLICATION_ERROR;
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        strErrorMessage = writer.toString();
      }
      // The button relabel is posted whatever the outcome, before any result text.
      EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
      CancelButtonTextChangeEvent event = new CancelButtonTextChangeEvent(getDialog());
      queue.postEvent(event);
      // Success adds one message line; failure adds a general line, a detail line chosen by error
      // and a closing line.
      if(jobDone)
      {
        appendTextToReadTextArea(2305);
        appendTextToReadTextArea("\n");
        return;
      }
      appendTextToReadTextArea(2306);
      appendTextToReadTextArea("\n");
      // USER_ABORT, and 0 when no connection was open, have no case here and get only the general
      // lines; WRONG_DEVICE and WRONG_VERSION share one message.
      switch(error)
      {
        case TIMEOUT_ERROR:
          appendTextToReadTextArea(2309);
          appendTextToReadTextArea(2310);
          appendTextToReadTextArea("\n");
        break;
        case WRONG_DEVICE:
        case WRONG_VERSION:
          appendTextToReadTextArea(2309);
          appendTextToReadTextArea(2311);
          appendTextToReadTextArea("\n");
        break;
        case WRONG_MODEL:
          appendTextToReadTextArea(2309);
          appendTextToReadTextArea(2313);
          appendTextToReadTextArea("\n");
        break;
        case NOT_SUPPORTED_LANGUAGE:
          appendTextToReadTextArea(2309);
          appendTextToReadTextArea(2307);
          appendTextToReadTextArea("\n");
        break;
        case NOT_SUPPORTED_MATERIAL:
          appendTextToReadTextArea(2309);
          appendTextToReadTextArea(2312);
          appendTextToReadTextArea("\n");
        break;
        case APPLICATION_ERROR:
          // A printed stack trace already ends in a line break, so no newline is appended.
          appendTextToReadTextArea(strErrorMessage);
        break;
      }
      appendTextToReadTextArea(2308);
      appendTextToReadTextArea("\n");
    }

    protected void sleep(int mls)
    {
      try
      {
        Thread.sleep(mls);
      }
      catch(InterruptedException e)
      {}
    }

    protected void appendTextToReadTextArea(int resource)
    {
      // Posting to the system event queue hands the text to processEvent on the event dispatch
      // thread instead of touching the text area from this thread.
      ReadTextAreaTextAppendEvent event = new ReadTextAreaTextAppendEvent(getDialog(), new Integer(resource));
      EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
      queue.postEvent(event);
    }

    protected void appendTextToReadTextArea(String resource)
    {
      ReadTextAreaTextAppendEvent event = new ReadTextAreaTextAppendEvent(getDialog(), resource);
      EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
      queue.postEvent(event);
    }
  }

  //---------------------------------------------------------------------------

  public static final int TIMEOUT_ERROR = 1;
  /**
   * WRONG_DEVICE, WRONG_VERSION and WRONG_MODEL come from checking the product specification,
   * USER_ABORT from the abort flag, and APPLICATION_ERROR from an exception in run.
   */
  public static final int WRONG_DEVICE = 2;
  public static final int WRONG_VERSION = 3;
  public static final int WRONG_MODEL = 4;
  public static final int USER_ABORT = 5;
  public static final int NOT_SUPPORTED_LANGUAGE = 6;
  public static final int NOT_SUPPORTED_MATERIAL = 7;
  public static final int APPLICATION_ERROR = 8;

  //---------------------------------------------------------------------------

  private int error = 0;

  //---------------------------------------------------------------------------

  private class UsbWriteThread extends WriteThread
  {
    /**
     * Stays null until openConnection runs, and may then hold a handle that isValid rejects.
     */
    private UsbDriverCaller.Handle handle = null;

    public boolean isConnectionOpened()
    {
      if(handle == null) return(false);
      return(handle.isValid());
    }

    public void openConnection()
    {
      // Opens only when there is no valid handle, so repeated calls keep the existing one.
      if(!isConnectionOpened()) handle = Usb.open(Global.DEVICES);
    }

    public void closeConnection()
    {
      if(isConnectionOpened()) Usb.close(handle);
    }

    protected boolean write()
    {
      // Progress text shows resource 2302 before the device check, then 2303 and a newline once
      // the check passes.
      if(!isConnectionOpened()) return(false);
      appendTextToReadTextArea(2302);
      int[] productSpecification = Usb.getProductSpecification(handle);
      if(productSpecification == null) return(false);
      // The id must be 1, the version 768 or 1024, and the model 1, 2 or 3; a version of 512, for
      // example, sets WRONG_VERSION and closes the connection at once.
      int productId = productSpecification[0];
      int productVersion = productSpecification[1];
      int productModel = productSpecification[2];
      if(productId != 1)
      {
        error = WRONG_DEVICE;
        closeConnection();
        return(false);
      }
      if(productVersion != 768
      && productVersion != 1024)
      {
        error = WRONG_VERSION;
        closeConnection();
        return(false);
      }      
      if(productModel != 1
      && productModel != 2
      && productModel != 3)
      {
        error = WRONG_MODEL;
        closeConnection();
        return(false);
      }
      appendTextToReadTextArea(2303);
      appendTextToReadTextArea("\n");
      // Language index passed to setObj: 0 for russian, 1 for english and -1 for any other name,
      // which Usb encodes with Cp1250.
      int language = -1;
      if(Global.data.language.name.equalsIgnoreCase("russian"))
        language = 0;
      if(Global.data.language.name.equalsIgnoreCase("english"))
        language = 1;
      boolean done = false;
      int objStrLength = 0;
      // Up to 10 tries with no pause between them, with abort checked before each; failure after
      // all ten is reported as TIMEOUT_ERROR.
      for(int attempt = 0; attempt < 10; attempt++)
      {
        if(abort)
        {
          error = USER_ABORT;
          return(false);
        }
        int ret = Usb.getObjLength(handle);
        if(ret >= 0)
        {
          objStrLength = ret;
          done = true;
          break;
        }
      }
      if(!done)
      {
        error = TIMEOUT_ERROR;
        return(false);
      }
      int objsCount = Global.OBJECTS_COUNT;
      // Each of the OBJECTS_COUNT names is written with the same object length and its own index
      // i, again with up to 10 tries; the progress line shows the 1-based number, such as "3... "
      // for i = 2.
      for(int i = 0; i < objsCount; i++)
      {
        done = false;
        String text = Global.data.objList.getItem(i).name;
        appendTextToReadTextArea(2304);
        appendTextToReadTextArea((i + 1) + "... ");
        for(int attempt = 0; attempt < 10; attempt++)
        {
          if(abort)
          {
            error = USER_ABORT;
            return(false);
          }
          if(Usb.setObj(handle, text, objStrLength, language, i))
          {
            done = true;
            break;
          }
        }
        if(!done)
        {
          error = TIMEOUT_ERROR;
          return(false);
        }
        appendTextToReadTextArea(2303);
        appendTextToReadTextArea("\n");
      }
      return(true);
    }
  }

  //---------------------------------------------------------------------------

  private class UsbDataWriter extends WriteThread
  {
    /**
     * Handler obtained from USBHandler.getInstance() when this thread object is created.
     */
    USBHandler m_usbHandler = USBHandler.getInstance();

    public boolean isConnectionOpened()
    {
      return m_usbHandler.isOpened();
    }

    public void openConnection()
    {
      // An already open handler is left as it is; an open failure is only printed, leaving
      // isConnectionOpened false, so run skips write and reports failure.
      if(isConnectionOpened()) return;
      try
      {
        m_usbHandler.open();
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }

    public void closeConnection()
    {
      try
      {
        // Closes only an open handler; a USBException is printed and not passed on.
        if(isConnectionOpened()) m_usbHandler.close();
      }
      catch(USBException ex)
      {
        ex.printStackTrace();
      }
    }

    protected boolean write()
    {
      // Follows the same sequence and retry rules as UsbWriteThread.write, with USBHandler calls
      // in place of the static Usb calls and the handle.
      if(!isConnectionOpened()) return(false);
      appendTextToReadTextArea(2302);
      int[] productSpecification = m_usbHandler.getProductSpecification();
      if(productSpecification == null) return(false);
      int productId = productSpecification[0];
      int productVersion = productSpecification[1];
      int productModel = productSpecification[2];
      if(productId != 1)
      {
        error = WRONG_DEVICE;
        closeConnection();
        return(false);
      }
      if(productVersion != 768
      && productVersion != 1024)
      {
        error = WRONG_VERSION;
        closeConnection();
        return(false);
      }      
      if(productModel != 1
      && productModel != 2
      && productModel != 3)
      {
        error = WRONG_MODEL;
        closeConnection();
        return(false);
      }
      appendTextToReadTextArea(2303);
      appendTextToReadTextArea("\n");
      int language = -1;
      if(Global.data.language.name.equalsIgnoreCase("russian"))
        language = 0;
      if(Global.data.language.name.equalsIgnoreCase("english"))
        language = 1;
      boolean done = false;
      int objStrLength = 0;
      for(int attempt = 0; attempt < 10; attempt++)
      {
        if(abort)
        {
          error = USER_ABORT;
          return(false);
        }
        int ret = m_usbHandler.getObjLength();
        if(ret >= 0)
        {
          objStrLength = ret;
          done = true;
          break;
        }
      }
      if(!done)
      {
        error = TIMEOUT_ERROR;
        return(false);
      }
      int objsCount = Global.OBJECTS_COUNT;
      for(int i = 0; i < objsCount; i++)
      {
        done = false;
        String text = Global.data.objList.getItem(i).name;
        appendTextToReadTextArea(2304);
        appendTextToReadTextArea((i + 1) + "... ");
        for(int attempt = 0; attempt < 10; attempt++)
        {
          if(abort)
          {
            error = USER_ABORT;
            return(false);
          }
          // Because abort is checked before each try, a close request waits at most for one setObj
          // call.
          if(m_usbHandler.setObj(text, objStrLength, language, i))
          {
            done = true;
            break;
          }
        }
        if(!done)
        {
          error = TIMEOUT_ERROR;
          return(false);
        }
        appendTextToReadTextArea(2303);
        appendTextToReadTextArea("\n");
      }
      return(true);
    }
  }

  //---------------------------------------------------------------------------
}

//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
