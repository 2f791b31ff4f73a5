/*
 * Shows a modal dialog that reads object names from a USB device on a background thread and copies
 * any that differ into the shared data list. The constructor builds the panels and opens the
 * connection. Opening the window starts the reader. Cancel posts a window-closing event, and its
 * handler sets the abort flag, waits for the reader and hides the dialog. The reader never touches
 * Swing components itself: it posts two custom AWTEvent subclasses to the system queue, which
 * processEvent turns into a button-text change or appended log text on the event thread. The
 * abort, jobDone, error and onChange fields are shared by both threads.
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

class ReadDialog extends JDialog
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
    // Each create* method configures the component already held in a field, so children are added
    // first and filled in afterwards, building the tree from the top down.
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
    area.setEditable(false);
    return;
  }

  //---------------------------------------------------------------------------

  private void createButtonsPanel()
  {
    JPanel panel = buttonsPanel;
    BzBorder border1 = new BzBorder();
    border1.setOuterBevelType(2);
    EmptyBorder border2 = new EmptyBorder(8, 8, 8, 8);
    // The bevel is the outer border and the 8-pixel padding the inner one, so the line sits at the
    // panel edge and the button keeps its margin.
    panel.setBorder(BorderFactory.createCompoundBorder(border1, border2));
    panel.setLayout(new FlowLayout(FlowLayout.CENTER));
    panel.add(cancelButton);
    createButton(cancelButton);
    return;
  }

  //---------------------------------------------------------------------------

  private void createButton(JButton button)
  {
    // All buttons share one listener that dispatches by event source in button_actionPerformed, so
    // a new button needs only a new branch there.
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
    // Cancel does not hide the dialog directly; it posts WINDOW_CLOSING, so the same handler as
    // the title-bar close runs later on the event thread and waits for the reader first.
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
    cancelButton.requestFocus();
    // The reader starts only once the modal dialog is showing, so every posted message has a
    // visible text area to land in.
    readThread.start();
    return;
  }

  //---------------------------------------------------------------------------

  private void dialog_windowClosing(WindowEvent e)
  {
    // The reader checks abort between USB calls. join blocks the event thread until run ends, and
    // the events it posts meanwhile are handled after this handler returns. If the thread never
    // started, join returns at once.
    abort = true;
    try
    {
      readThread.join();
    }
    catch(InterruptedException e1)
    {}
    // Hiding the modal dialog lets the caller's setVisible(true) return, after which it can query
    // isJobDone.
    setVisible(false);
    return;
  }

  //---------------------------------------------------------------------------

  public ReadDialog(Frame parent)
  {
    super(parent);
    setModal(true);
    // With DO_NOTHING_ON_CLOSE every close goes through dialog_windowClosing, so the dialog cannot
    // vanish while the reader still runs.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    setContentPane(mainPanel);
    createMainPanel();
    getRootPane().setDefaultButton(cancelButton);
    useLanguage();
    setSize(320, 240);
    validate();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the dialog: on a 1920x1080 screen the 320x240 dialog is placed at (800, 420).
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
    // The connection is opened here, before the dialog is shown, so isConnectionOpened reports the
    // outcome beforehand; a failure is only printed, not thrown.
    readThread = new UsbDataReader();
    readThread.openConnection();
  }

  //---------------------------------------------------------------------------
  // Use language
  //---------------------------------------------------------------------------

  private void useLanguage()
  {
    // Both labels come from the current language resource; changeCancelButtonText swaps the button
    // text once the reader finishes.
    cancelButton.setText(Global.getResourceText(1001));
    setTitle(Global.getResourceText(2100));
  }

  //---------------------------------------------------------------------------
  // Public methods
  //---------------------------------------------------------------------------

  public boolean isConnectionOpened()
  {
    // Returns false before the reader exists; otherwise it asks the reader's USB handler.
    if(readThread == null) return(false);
    return(readThread.isConnectionOpened());
  }

  //---------------------------------------------------------------------------

  public boolean isJobDone()
  {
    // Written once by the reader in run; true only when read returned true.
    return(jobDone);
  }

  //---------------------------------------------------------------------------

  public void setOnChange(Changeable onChange)
  {
    // The callback is invoked on the reader thread, not the event thread, and only when at least
    // one name was replaced.
    this.onChange = onChange;
  }

  //---------------------------------------------------------------------------
  // Classes
  //---------------------------------------------------------------------------

  private class CancelButtonTextChangeEvent extends AWTEvent
  {
    /**
     * Ids above RESERVED_ID_MAX keep these events clear of AWT's own ids, and the offsets 10 and
     * 20 keep the two custom events apart.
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
    // Called on the event thread after the reader ends, whatever the outcome.
    cancelButton.setText(Global.getResourceText(1002));
  }

  //---------------------------------------------------------------------------

  private class ReadTextAreaTextAppendEvent extends AWTEvent
  {
    public static final int READ_TEXT_AREA_TEXT_APPEND_EVENT = AWTEvent.RESERVED_ID_MAX + 20;

    /**
     * Either an Integer resource id, looked up when handled, or a literal String.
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
    // A null resource does nothing; an Integer is looked up, a String is appended as is, and any
    // other type is ignored.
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
    // The reader posts these events with the dialog as source, so the event queue delivers them to
    // the dialog and this method runs them on the event thread.
    if(e instanceof CancelButtonTextChangeEvent)
      changeCancelButtonText((CancelButtonTextChangeEvent) e);
    if(e instanceof ReadTextAreaTextAppendEvent)
      appendTextToReadTextArea((ReadTextAreaTextAppendEvent) e);
    else
      super.processEvent(e);
    return;
  }

  //---------------------------------------------------------------------------
  // Read thread
  //---------------------------------------------------------------------------

  private UsbDataReader readThread = null;
  /**
   * Set by the event thread on close and polled by the reader before each USB request.
   */
  private boolean abort = false;
  private boolean jobDone = false;
  /**
   * Null means no one is told about replaced names.
   */
  private Changeable onChange = null;

  //---------------------------------------------------------------------------

  private JDialog getDialog()
  {
    // Inside UsbDataReader, this is the thread, so this method supplies the outer dialog as the
    // event source.
    return(this);
  }

  //---------------------------------------------------------------------------

  public static final int TIMEOUT_ERROR = 1;
  /**
   * Codes stored in error; run picks the message from them, and WRONG_DEVICE and WRONG_VERSION
   * share one message. USER_ABORT and 0 have no message of their own.
   */
  public static final int WRONG_DEVICE = 2;
  public static final int WRONG_VERSION = 3;
  public static final int WRONG_MODEL = 4;
  public static final int USER_ABORT = 5;
  public static final int APPLICATION_ERROR = 8;

  //---------------------------------------------------------------------------

  private int error = 0;

  //---------------------------------------------------------------------------

  private class UsbDataReader extends Thread
  {
    /**
     * Fetched when the reader object is created, in the dialog constructor.
     */
    USBHandler m_usbHandler = USBHandler.getInstance();

    public boolean isConnectionOpened()
    {
      return m_usbHandler.isOpened();
    }

    public void openConnection()
    {
      // An already open connection is reused rather than reopened.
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
        // The open check makes a second close harmless: read closes on a validation failure, and
        // run may call this again.
        if(isConnectionOpened()) m_usbHandler.close();
      }
      catch(USBException ex)
      {
        ex.printStackTrace();
      }
    }

    protected boolean read()
    {
      // Returns false without setting error here or on a null specification, so error stays 0 and
      // run shows only the generic failure lines.
      if(!isConnectionOpened()) return(false);
      appendTextToReadTextArea(2102);
      int[] productSpecification = m_usbHandler.getProductSpecification();
      if(productSpecification == null) return(false);
      // Element 0 is checked against the expected id, then element 1 against the two accepted
      // versions, then element 2 against models 1 to 3. The first mismatch sets its code and
      // closes the connection; for example, version 512 gives WRONG_VERSION.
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
      appendTextToReadTextArea(2103);
      appendTextToReadTextArea("\n");
      int language = -1;
      // The name is compared case-insensitively; any language other than the two matched leaves
      // -1, which is still passed to getObj.
      if(Global.data.language.name.equalsIgnoreCase("russian"))
        language = 0;
      if(Global.data.language.name.equalsIgnoreCase("english"))
        language = 1;
      boolean done = false;
      // Polls getObjLength up to 10 times with no delay, checking abort before each poll. Only its
      // sign matters: ten negative answers give TIMEOUT_ERROR.
      for(int attempt = 0; attempt < 10; attempt++)
      {
        if(abort)
        {
          error = USER_ABORT;
          return(false);
        }
        if(m_usbHandler.getObjLength() >= 0)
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
      // Names are collected into a local array first, so an abort or timeout partway through
      // leaves the shared list untouched.
      int objsCount = Global.OBJECTS_COUNT;
      String[] names = new String[objsCount];
      for(int i = 0; i < objsCount; i++)
      {
        appendTextToReadTextArea(2104);
        appendTextToReadTextArea((i + 1) + "... ");
        // Stops as soon as a non-null name arrives, trying at most 10 times per object.
        for(int attempt = 0; attempt < 10 && names[i] == null; attempt++)
        {
          if(abort)
          {
            error = USER_ABORT;
            return(false);
          }
          names[i] = m_usbHandler.getObj(language, i);
        }
        if(names[i] == null)
        {
          error = TIMEOUT_ERROR;
          return(false);
        }
        appendTextToReadTextArea(2103);
        appendTextToReadTextArea("\n");
      }
      boolean changed = false;
      // Every names[i] is non-null here. Only entries whose text differs are replaced with a new
      // Data.Obj, and changed records whether any were.
      for(int i = 0; i < objsCount; i++)
      {
        if(!names[i].equals(Global.data.objList.getItem(i).name))
        {
          Global.data.objList.setItem(i, new Data.Obj(names[i]));
          changed = true;
        }
      }
      // Runs on the reader thread.
      if(changed && onChange != null) onChange.changed();
      return(true);
    }

    public void run()
    {
      String strErrorMessage = "";
      try
      {
        // With no open connection, read is skipped, jobDone stays false and error stays 0.
        if(isConnectionOpened())
        {
          jobDone = read();
          closeConnection();
        }
      }
      catch(Exception ex)
      {
        error = APPLICATION_ERROR;
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        strErrorMessage = writer.toString();
      }
      // The button text changes whether the read succeeded or failed.
      EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
      CancelButtonTextChangeEvent event = new CancelButtonTextChangeEvent(getDialog());
      queue.postEvent(event);
      if(jobDone)
      {
        appendTextToReadTextArea(2105);
        appendTextToReadTextArea("\n");
        return;
      }
      appendTextToReadTextArea(2106);
      appendTextToReadTextArea("\n");
      // Codes 0 and USER_ABORT match no case, so only the lines before and after the switch
      // appear.
      switch(error)
      {
        case TIMEOUT_ERROR:
          appendTextToReadTextArea(2109);
          appendTextToReadTextArea(2110);
          appendTextToReadTextArea("\n");
        break;
        case WRONG_DEVICE:
        case WRONG_VERSION:
          appendTextToReadTextArea(2109);
          appendTextToReadTextArea(2111);
          appendTextToReadTextArea("\n");
        break;
        case WRONG_MODEL:
          appendTextToReadTextArea(2109);
          appendTextToReadTextArea(2113);
          appendTextToReadTextArea("\n");
        break;
        case APPLICATION_ERROR:
          appendTextToReadTextArea(strErrorMessage);
        break;
      }
      appendTextToReadTextArea(2108);
      appendTextToReadTextArea("\n");
    }

    protected void appendTextToReadTextArea(int resource)
    {
      // Posting instead of appending keeps Swing on the event thread; both overloads use the same
      // queue, so the lines appear in the order posted.
      ReadTextAreaTextAppendEvent event = new ReadTextAreaTextAppendEvent(getDialog(), Integer.valueOf(resource));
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
}

//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
