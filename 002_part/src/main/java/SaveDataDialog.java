/*
 * Shows a modal progress dialog while a worker thread copies a recording's four channel files,
 * each with its packed companion, into a storage folder. The constructor builds the bar, starts a
 * 100 ms Swing timer and creates the thread, which starts only when the window opens, so
 * setDialogParams must be called before the dialog is shown. The timer turns the shared counter
 * Global.m_iStoredDataSize into a percentage. The worker always ends by posting a window-closing
 * event, whose handler stops the timer, joins the thread and hides the dialog, after which the
 * caller reads getError or getErrorMessage.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public class SaveDataDialog extends JDialog {
	public static final int IO_ERROR = 1;

	private JPanel m_mainPanel = new JPanel();

	private JPanel m_progressPanel0 = new JPanel();
	private JProgressBar m_progressBar = new JProgressBar();
	private Timer m_timer = null;
	private int m_iProgress = 0;
	private SaveThread m_saveThread = null;

	private RegistratorItemStorage m_regItemStorage;
	private String m_strFileName;
    private int m_iSaveDataSize;
	private boolean m_bTemp;

	private String m_strErrorMessage;

  public SaveDataDialog(Frame parent) throws HeadlessException {
	super(parent);
    // Closing goes through the windowClosing handler, so the user cannot dismiss the dialog
    // without waiting for the save thread.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    setModal(true);
    setResizable(false);

	setContentPane(m_mainPanel);
	createMainPanel();

	useLanguage();

	this.addWindowListener(new WindowAdapter() {
  	public void windowOpened(WindowEvent e) {
		dialog_windowOpened(e);
	}

  	public void windowClosing(WindowEvent e) {
		dialog_windowClosing(e);
	}
	});

	pack();

	// Позиционируем окно посредине экрана
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	setLocation((int)(screenSize.getWidth() - this.getWidth()) / 2, (int)(screenSize.getHeight() - this.getHeight()) / 2);

    createTimer();

	m_saveThread = new SaveThread();
  }

  public String getErrorMessage() { return m_strErrorMessage; }

  private void useLanguage() {
    setTitle(Global.getResourceText(4609));
  }

  /**
   * Showing the same instance again makes start throw IllegalThreadStateException, which is
   * swallowed, so each dialog instance saves at most once.
   */
  private void dialog_windowOpened(WindowEvent e) {
    try {
		m_saveThread.start();
    } catch (Exception ex) {
    }
  }

  /**
   * Runs on the event thread both for the worker's posted event and for a user close request; join
   * blocks until the worker returns, so a user close waits for the copy to finish.
   */
  private void dialog_windowClosing(WindowEvent e) { 
    try {
		m_timer.stop();
	   	m_saveThread.join();
    } catch (Exception ex) {
    }
	setVisible(false);    
  }

  private void createMainPanel() {
    JPanel value = m_mainPanel;
    value.setLayout(new BorderLayout());
    value.add(m_progressPanel0, BorderLayout.CENTER);
    createProgressPanel0();
  }

  private void createProgressPanel0() {
    JPanel value = m_progressPanel0;
    value.setBorder(new EmptyBorder(16, 16, 16, 16));
    value.setLayout( new BzCenterLayout() );
    value.add(m_progressBar);
    createProgressBar();
  }

  private void createProgressBar() {
    JProgressBar bar = m_progressBar;

    bar.setPreferredSize(new Dimension(240, 20));
	bar.setMinimum(0);
	bar.setMaximum(100);
	bar.setStringPainted(true);
  }

  private void createTimer() {
    m_timer = new Timer(100, new ActionListener() {
	  public void actionPerformed(ActionEvent e) {
	    timer_actionPerformed(e);
	  }
    });

    m_timer.start();
  }

  private void timer_actionPerformed(ActionEvent e) {
	JProgressBar bar = m_progressBar;

	// Percentage of the expected total already stored; for example, 4000 of 8000 gives 50. The bar
	// is updated only when the value changes.
	m_iProgress = (int)(Global.m_iStoredDataSize * 100f / m_iSaveDataSize);
    	if (bar.getValue() != m_iProgress) {
		  bar.setValue(m_iProgress);
		  bar.setString( m_iProgress + "%" );
    	}

  }

  private void closeDialog() {
    WindowEvent event = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
    EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
    queue.postEvent(event);	
  }

  public void setDialogParams(RegistratorItemStorage item, String strFileName, boolean bTemp) {
    m_regItemStorage = item;
    m_strFileName = strFileName;
    m_bTemp = bTemp; 
  }

  public boolean isDone() { return (m_iError == 0); }
  public int getError() { return m_iError; }

  private int m_iError = 0; 
  private class SaveThread extends Thread {
    public SaveThread() {
    }
  
    public void run() {
	  String strSourceFileName;
	  String strDestFileName;
	  m_iError = 0;

	  File dirFile = new File(Global.getDataFileBinFolder(m_strFileName));
	  if (!dirFile.exists()) {
		  dirFile.mkdir();
	  }

	  Global.m_iStoredDataSize = 0;
		// Expected total for the progress bar: signal length times 2 times the four channels
		// copied below, so a length of 1000 gives 8000.
		m_iSaveDataSize = m_regItemStorage.getSignalLength() * 2 * 4;
	  for (int i = 0; i < 4; i++) {
	    strSourceFileName = m_regItemStorage.getSourceSignalFileName(i);
		  strDestFileName = m_regItemStorage.formStoreFileName(dirFile, i);

		  // A channel whose file already sits at the destination is skipped. Otherwise the raw
		  // file and then the packed file are each copied, closed, passed to the delete call when
		  // bTemp is set, repointed to the copy and reopened.
		  if (!strSourceFileName.equals(strDestFileName)) {
			  try {
				  Global.copyFileBuffered(strSourceFileName, strDestFileName);
			  } catch (Exception e) {
				StringWriter sw = new StringWriter();
			    e.printStackTrace(new PrintWriter(sw));
				m_strErrorMessage  = sw.toString();
				m_iError = IO_ERROR;
				closeDialog();
				return;
			  }

			  m_regItemStorage.close(i);
		if (m_bTemp) m_regItemStorage.deleteSignalFile(i);

			  m_regItemStorage.setSignalFile(i, strDestFileName);
			  m_regItemStorage.open(i);

			  strSourceFileName = m_regItemStorage.getSourcePackedSignalFileName(i);
		strDestFileName += "p";

			  try {
  			    Global.copyFileBuffered(strSourceFileName, strDestFileName);
			  } catch (Exception e) {
				StringWriter sw = new StringWriter();
			    e.printStackTrace(new PrintWriter(sw));
				m_strErrorMessage  = sw.toString();
				m_iError = IO_ERROR;
				closeDialog();
				return;
  		  }

			  m_regItemStorage.closePacked(i);
		if (m_bTemp) m_regItemStorage.deletePackedSignalFile(i);

			  m_regItemStorage.setPackedSignalFile(i, strDestFileName);
			  m_regItemStorage.openPacked(i);
  		  }
	  }

	  try {
			// Channel files are reopened after all copies; a FileNotFoundException is reported
			// like a failed copy.
			m_regItemStorage.openChannelsFiles();
		} catch (FileNotFoundException e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			m_strErrorMessage  = sw.toString();
			m_iError = IO_ERROR;
			closeDialog();
			return;
		}

	  closeDialog();
    }
  }
}
