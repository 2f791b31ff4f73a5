/*
 * Downloads measurement records from a USB-connected device on a worker thread while a modal
 * dialog shows percent progress. The constructor builds the UI, starts a 100 ms Swing timer and
 * opens the USB connection. Showing the window starts the reader thread. It checks the device,
 * then reads ordinary cells, decrement cells and registrator cells in that order, skipping records
 * already held in Global data and appending new ones. The worker writes the shared fields
 * progress, error and jobDone, and the timer copies progress to the bar. When reading ends, the
 * worker posts a window-closing event whose handler stops the timer, joins the thread, closes the
 * connection and hides the dialog.
 */
import ch.ntb.usb.USBException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Because the dialog is modal, setVisible(true) blocks until the closing handler hides it; after
 * that, isJobDone, getError and getErrorString report how the download ended.
 */
class ReadDialog extends JDialog
{
	private static final long serialVersionUID = -4425492031983055167L;
	/**
	 * Codes stored in error; 0 means no code was recorded, which also happens on several failure
	 * paths in read that only return false.
	 */
	public static final int TIMEOUT_ERROR = 1;
	public static final int WRONG_DEVICE = 2;
	public static final int WRONG_VERSION = 3;
	public static final int WRONG_MODEL = 4;
	public static final int USER_ABORT = 5;
	public static final int DATA_CHANGED_ERROR = 6;
	public static final int ANOVER_ERROR = 7;
	private JPanel mainPanel = new JPanel();
	private JPanel progressPanel0 = new JPanel();
	private JProgressBar progressBar = new JProgressBar();
	private JPanel buttonsPanel0 = new JPanel();
	private JButton cancelButton = new JButton();
	private Timer timer = null;
	/**
	 * Percentage 0..100, written by the reader thread and polled by the timer on the event thread.
	 */
	private int progress = 0;
	/**
	 * Takes the boolean result of read(), so it is true only when every phase finished or the
	 * device reported no cells at all.
	 */
	private boolean jobDone = false;
	
	private ReadThread readThread = null;
	private int error = 0;
	/**
	 * Set by the closing handler; the read loops test it between transfers and stop early.
	 */
	private boolean m_bAbort = false;
	private Data.ObjList objectsEng = null;
	private Data.ObjList objectsRus = null;
	
	public ReadDialog(Frame parent) throws HeadlessException
	{
		super(parent);
		// Closing is routed through dialog_windowClosing, which must join the worker and close USB
		// before the window hides.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setModal(true);
		setResizable(false);
		setContentPane(mainPanel);
		createMainPanel();
		// Enter activates Cancel, the dialog's only button.
		getRootPane().setDefaultButton(cancelButton);
		useLanguage();

		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) { dialog_windowOpened(e); }
			public void windowClosing(WindowEvent e) { dialog_windowClosing(e); }
		});
		// pack() must run first so getWidth/getHeight are real; e.g. a 1920-wide screen and a
		// 272-wide dialog give x = (1920 - 272) / 2 = 824.
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((int)(screenSize.getWidth() - getWidth()) / 2, (int)(screenSize.getHeight() - getHeight()) / 2);
		// The timer starts before the dialog is shown, so the bar is already updating when the
		// window opens.
		createTimer();
		
		// The connection is opened here, before the window appears, so isConnectionOpened can
		// report the result before the dialog is shown.
		readThread = new UsbDataReader();
		readThread.openConnection();
	}
	
	private void createMainPanel()
	{
		JPanel panel = mainPanel;
		panel.setLayout(new BorderLayout());
		panel.add(progressPanel0, BorderLayout.CENTER);
		panel.add(buttonsPanel0, BorderLayout.SOUTH);
		createProgressPanel0();
		createButtonsPanel0();
	}
	
	private void createProgressPanel0()
	{
		JPanel panel = progressPanel0;
		panel.setBorder(new EmptyBorder(16, 16, 16, 16));
		panel.setLayout(new BzCenterLayout());
		panel.add(progressBar);
		createProgressBar();
	}

	private void createProgressBar()
	{
		JProgressBar bar = progressBar;
		// Preferred size fixes the bar width; the 0..100 range matches the percentage kept in
		// progress.
		Dimension size = new Dimension(240, 20);
		bar.setPreferredSize(size);
		bar.setMinimum(0);
		bar.setMaximum(100);
		bar.setStringPainted(true);
	}
	
	private void createButtonsPanel0()
	{
		JPanel panel = buttonsPanel0;
		BzBorder border1 = new BzBorder();
		border1.setOuterBevelType(2);
		EmptyBorder border2 = new EmptyBorder(8, 8, 8, 8);
		panel.setBorder(BorderFactory.createCompoundBorder(border1, border2));
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		panel.add(cancelButton);
		createButton(cancelButton);
	}
	
	private void createButton(JButton button)
	{
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { button_actionPerformed(e); }
		});
	}

	private void button_actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == cancelButton) cancelButton_actionPerformed(e);
	}
	
	private void cancelButton_actionPerformed(ActionEvent e)
	{
		// Cancel records USER_ABORT and then takes the same closing path as the window's close
		// button, so the worker is stopped and joined the same way.
		error = USER_ABORT;
		closeDialog();
	}
	
	private void useLanguage()
	{
		// The title and the button text are looked up in Global's resource table by numeric id.
		setTitle(Global.getResourceText(2100));
		cancelButton.setText(Global.getResourceText(1001));
	}
	
	private void createTimer()
	{
		timer = new Timer(100,
			new ActionListener() {
				public void actionPerformed(ActionEvent e) { timer_actionPerformed(e); }
			}
		);
		timer.start();
	}
	
	/**
	 * Runs on the event thread every 100 ms; the bar is touched only when the value changed, and
	 * its text shows the number with a percent sign, e.g. "37%".
	 */
	private void timer_actionPerformed(ActionEvent e)
	{
		JProgressBar bar = progressBar;
		if (bar.getValue() != progress)
		{
			bar.setValue(progress);
			bar.setString(progress + "%");
		}
	}
	
	/**
	 * The thread starts only once the window is open, so its closing event always finds a visible
	 * dialog; any exception from start (Thread.start throws if the thread was already started) is
	 * ignored.
	 */
	private void dialog_windowOpened(WindowEvent e)
	{
		try
		{
			readThread.start();
		}
		
		catch (Exception ex)
		{
		}
	}
	
	private void dialog_windowClosing(WindowEvent e)
	{
		// The flag must be set before join, otherwise join would wait for a full download to
		// finish.
		m_bAbort = true;
		
		try
		{
			timer.stop();
			// join blocks the event thread until read returns; if it is interrupted, the exception
			// is swallowed and closing continues anyway.
			readThread.join();
		}
		
		catch (Exception ex)
		{
		}
		
		// A second closing event (Cancel followed by the worker's own post) repeats these steps;
		// by then the handler reference is null, so closeConnection does nothing.
		readThread.closeConnection();
		// Hiding the window releases the modal setVisible(true) call in the caller.
		setVisible(false);
	}
	
	private void closeDialog()
	{
		// Posting to the system queue instead of calling the handler directly makes the close run
		// on the event thread even when the reader thread asks for it.
		WindowEvent event = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		queue.postEvent(event);
	}
	
	/**
	 * Delegates to the reader; after closeConnection has cleared the USB handler, this returns
	 * false.
	 */
	public boolean isConnectionOpened()
	{
		if (readThread != null)
			return readThread.isConnectionOpened();
		return false;
	}
	
	public boolean isJobDone()
	{
		return jobDone;
	}
	
	public int getError()
	{
		return error;
	}
	
	/**
	 * Returns the stack-trace text captured when an exception ended a read phase, or null if none
	 * was captured.
	 */
	public String getErrorString()
	{
		return readThread.getErrorString();
	}
	
	/**
	 * Thrown by resetBulk when the handler reports error code 1.
	 */
	public static class TimeoutException extends Exception {}
	
	/**
	 * Base worker with no-op connection hooks; run reads only when the connection is open and
	 * always posts the close event afterwards.
	 */
	private class ReadThread extends Thread
	{
		public void openConnection()
		{}

		public boolean isConnectionOpened()
		{
			return false;
		}

		public void closeConnection()
		{}
		
		protected boolean read()
		{
			return false;
		}
		
		public void run()
		{
			if (isConnectionOpened())
			{
				jobDone = read();
			}
			// Called even when the connection was never opened, so the modal dialog cannot stay
			// open forever.
			closeDialog();
		}
		
		public String getErrorString()
		{
			return "";
		}
	}

	/**
	 * Holds the state of one download: device identity, cell counts, and the running byte totals
	 * that drive progress.
	 */
	private class UsbDataReader extends ReadThread
	{
		/**
		 * Equals 97989 bytes, the exact sum of the nine transactions in readItem; one ordinary
		 * cell therefore fills Global.memory exactly.
		 */
		final int MEM_SIZE = 0x17EC5;
		/**
		 * Shared singleton; closeConnection sets this reference to null, which permanently turns
		 * isConnectionOpened false for this reader.
		 */
		USBHandler m_usbHandler = USBHandler.getInstance();

		private String m_strErrorMessage;

		private int m_iDownloadDataSize;
		/**
		 * Read only for models 2 and 4; for other models it stays 0 and is copied into every
		 * created item.
		 */
		private float m_fLowFrequency = 0;

		/**
		 * Stage codes drive the readItem and readDecrementItem state machines and are also passed
		 * to the handler with each transaction.
		 */
		private static final int RS_FIRST_PART = 0;
		private static final int RS_DATA_SPECTRUM = 1;
		private static final int RS_SPECTRUM_SIGNAL1_1 = 2;
		private static final int RS_SIGNAL1_2 = 3;
		private static final int RS_SIGNAL2_1 = 4;
		private static final int RS_SIGNAL2_2 = 5;
		private static final int RS_SIGNAL3_1 = 6;
		private static final int RS_SIGNAL3_2 = 7;
		private static final int RS_SIGNAL4_1 = 8;
		private static final int RS_SIGNAL4_2 = 9;
		private static final int RS_ALL = 10;

		private int m_iReadStage;

		private int m_iCellsReceived;
		private int m_iCellsCount;
		private int m_iDecrementCellsCount;
		private int m_iRegistratorDecrementCellsCount;

		/**
		 * Running count of downloaded bytes; progress is m_iBytesRead * 100 / m_iDownloadDataSize.
		 */
		private int m_iBytesRead;
		
		/**
		 * Product version from the device; 768, 1024 and 1280 select different call variants and
		 * record layouts later in read.
		 */
		private int mProductVersion;

		private UsbDataReader()
		{}

		public String getErrorString()
		{
			return m_strErrorMessage;
		}

		public boolean isConnectionOpened()
		{
			return (m_usbHandler != null && m_usbHandler.isOpened());
		}
		
		public void openConnection()
		{
			// The shared buffer is allocated only once and reused by later downloads.
			if (Global.memory == null)
				Global.memory = new byte[MEM_SIZE];
			
			// The handler's check thread is stopped before the early return, so it ends up stopped
			// even when a connection was already open.
			m_usbHandler.stopCheckThread();
			if (isConnectionOpened())
				return;

			// Failures are printed and swallowed; the caller sees them only as isConnectionOpened
			// returning false.
			try
			{
				m_usbHandler.open();
			}
			catch (USBException ex)
			{
				ex.printStackTrace();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		public void closeConnection()
		{
			try
			{
				if (isConnectionOpened())
					m_usbHandler.close();
			}
			
			catch (USBException ex)
			{
				ex.printStackTrace();
				return;
			}
			
			finally
			{
				// The finally block also runs after the catch's return, so the reference is
				// cleared on success and on failure alike.
				m_usbHandler = null;
			}
		}
		
		/**
		 * Returns true only after all three phases finish, or at once when every count is 0. Any
		 * failure returns false, sometimes leaving error at 0 when a device query merely returned
		 * null or -1.
		 */
		public boolean read()
		{
			if (!isConnectionOpened())
				return false;
			
			// The array holds id, version and model in that order; null means the query failed.
			int[] productSpecification = m_usbHandler.getProductSpecification();
			if (productSpecification == null) return false;
			
			int productId = productSpecification[0];
			mProductVersion = productSpecification[1];
			int productModel = productSpecification[2];
			
			// Only id 1 and versions 768, 1024 and 1280 pass; each rejection closes the connection
			// before returning.
			if (productId != 1)
			{
				error = WRONG_DEVICE;
				closeConnection();
				return false;
			}
			else if (mProductVersion != 768 &&
					mProductVersion != 1024 &&
					mProductVersion != 1280)
			{
				error = WRONG_VERSION;
				closeConnection();
				return false;
			}
			
			// Models 1 to 4 are accepted.
			if (productModel != 1 &&
					productModel != 2 &&
					productModel != 3 &&
					productModel != 4)
			{
				error = WRONG_MODEL;
				closeConnection();
				return false;
			}
			else
			{
				if (productModel == 2 ||
							productModel == 4)
				{
					m_fLowFrequency = m_usbHandler.getLowFrequency();
				}
			}
			
			// A count of -1 from any query means the query failed.
			m_iCellsCount = m_usbHandler.getCellsCount();
			if (m_iCellsCount == -1) return false;
			m_iDecrementCellsCount = m_usbHandler.getDecrementCellsCount();
			if (m_iDecrementCellsCount == -1) return false;
			m_iRegistratorDecrementCellsCount = m_usbHandler.getRegistratorDecrementCellsCount();
			if (m_iRegistratorDecrementCellsCount == -1) return false;
			
			// An empty device counts as a successful download.
			if (m_iCellsCount == 0 && m_iDecrementCellsCount == 0 && m_iRegistratorDecrementCellsCount == 0)
				return true;
			
			// Estimates total bytes for progress. Metadata (640 bytes) is counted once, by
			// whichever of the first two phases runs. Example: 2 ordinary cells and 1 decrement
			// cell give 640 + 2 * 97989 + 32416 = 229034.
			m_iDownloadDataSize = (m_iCellsCount == 0 ? 0 : (2 + 638 /*metadata*/ + MEM_SIZE * m_iCellsCount));
			m_iDownloadDataSize += (m_iDecrementCellsCount == 0 ? 0 : ((m_iCellsCount == 0 ? (2 + 638/*metadata*/) : 0) + (12032 + 16288 + 4096) * m_iDecrementCellsCount));
			// The registrator share comes from the handler; phase three may add the object list
			// size later.
			m_iDownloadDataSize += (m_iRegistratorDecrementCellsCount == 0 ? 0 : m_usbHandler.getRegistratorDecrementDataSize());
			
			m_iCellsReceived = 0;
			m_iBytesRead = 0;
			int n;
			// Large enough for the biggest single transaction, 0x3FA0 (16288) bytes in
			// readDecrementItem.
			byte[] buff = new byte[20000];
			// Only a timeout stops the download here; a plain false result lets reading continue.
			try { resetBulk(buff, 0); }
			catch (TimeoutException exception)
			{
				error = TIMEOUT_ERROR;
				closeConnection();
				return false;
			}

			// Tables filled by Analyzer.makeObjArray from the metadata; createItem and
			// createDecrementItem look up each cell's object byte in them.
			int[] objEng = new int[20]; //max 20 objects
			int[] objRus = new int[20]; //max 20 objects

			try
			{
				if (m_iCellsCount > 0)
				{
					byte[] arMetadata = m_usbHandler.getCellsMetadata();
					if (arMetadata == null) return false;
					n = arMetadata.length;
					m_iBytesRead += n;
					Analyzer.makeObjArray(Global.data.objList, objEng, 1, "english", arMetadata);
					Analyzer.makeObjArray(Global.data.objList, objRus, 0, "russian", arMetadata);
					// Metadata bytes count toward progress like cell data.
					progress = (int) (m_iBytesRead * 100.0f / m_iDownloadDataSize);
				}
			
				// Per-download counters: Matched counts records already held, Added counts new
				// ones, and Read counts both.
				Global.dataMatched = 0;
				Global.dataRead = 0;
				Global.dataAdded = 0;
				
				for (int j = 0; j < m_iCellsCount; j++)	
				{
					if (m_bAbort)
					{
						m_usbHandler.abortDataTransfer();
						return false;
					}
					
					byte[] dateBytes = m_usbHandler.getCellDateTime(j);
					if (dateBytes == null) return false;
					// The date bytes hold seconds, minutes, hour, day, month and years since 2000
					// in order; month is reduced by one because Calendar months start at 0.
					GregorianCalendar dttm = new GregorianCalendar(2000 + dateBytes[5], dateBytes[4] - 1, dateBytes[3], dateBytes[2], dateBytes[1], dateBytes[0]);
					int iCellNumber = Analyzer.readInt(dateBytes, 6, 2);
					// A cell is a duplicate when both its date and its cell number match. Skipped
					// cells add nothing to m_iBytesRead, so the final percentage falls short of
					// 100 by their share.
					if (Global.data.dataList.find(dttm, iCellNumber) >= 0)
					{
						Global.dataMatched++;
						Global.dataRead++;
					}
					else
					{
						// readItem overwrites Global.memory from offset 0; createItem must parse
						// it before the next cell is read.
						if (!readItem(buff, j))
						{
							System.out.println("j = " + j);
							return false;
						}
						
						createItem(Global.data, dttm, Global.memory, objEng, objRus);
						Global.dataAdded++;
						Global.dataRead++;
						
						// For versions 1024 and 1280, the device is asked after each new record
						// whether its flash changed; a change ends the download with
						// DATA_CHANGED_ERROR.
						if (mProductVersion == 1024 ||
								mProductVersion == 1280)
						{
							Boolean flashChanged = m_usbHandler.isFlashChanged(); 
							if (flashChanged == null) return false;
							if (flashChanged)
							{
								error = DATA_CHANGED_ERROR;
								return false;
							}
						}
					}
				}
				
				// Sorted once, after all additions.
				Global.data.sort();
			}
			
			catch (Exception ex)
			{
				// The stack trace is kept as text for getErrorString, and the phase ends with
				// ANOVER_ERROR.
				StringWriter writer = new StringWriter();
				ex.printStackTrace(new PrintWriter(writer));
				m_strErrorMessage = writer.toString();
				error = ANOVER_ERROR;
				return false;
			}

			try
			{
				byte[] arMetadata = null;
				// Decrement metadata is fetched only when no ordinary cells exist, because only
				// then are the object tables still unfilled.
				if (m_iDecrementCellsCount > 0 && m_iCellsCount == 0)
				{
					arMetadata = m_usbHandler.getDecrementCellsMetadata();
					if (arMetadata == null) return false;
					n = arMetadata.length;
					m_iBytesRead += n;
					if (m_iCellsCount == 0)
					{
						Analyzer.makeObjArray(Global.data.objList, objEng, 1, "english", arMetadata);
						Analyzer.makeObjArray(Global.data.objList, objRus, 0, "russian", arMetadata);
					}
					progress = (int) (m_iBytesRead * 100.0f / m_iDownloadDataSize);
				}
	
				Global.decrementDataMatched = 0;
				Global.decrementDataRead = 0;
				Global.decrementDataAdded = 0;
				
				for (int j = 0; j < m_iDecrementCellsCount; j++)
				{
					if (m_bAbort)
					{
						m_usbHandler.abortDataTransfer();
						return false;
					}
	
					byte[] dateBytes;
					GregorianCalendar dttm = null;
					// Version 768 matches duplicates by date alone; 1024 and 1280 use the extended
					// call and also compare the cell number. read has already rejected every other
					// version, so dttm is always set below.
					if (mProductVersion == 768)
					{
						dateBytes = m_usbHandler.getDecrementCellDateTime(j);
						if (dateBytes == null) return false;
						dttm = new GregorianCalendar(2000 + dateBytes[5], dateBytes[4] - 1, dateBytes[3], dateBytes[2], dateBytes[1], dateBytes[0]);
						if (Global.decrementData.dataList.find(dttm) >= 0)
						{
							Global.decrementDataMatched++;
							Global.decrementDataRead++;
							continue;
						}
					}
					else if (mProductVersion == 1024 ||
							mProductVersion == 1280)
					{
						dateBytes = m_usbHandler.getDecrementCellDateTimeEx(j);
						if (dateBytes == null) return false;
						dttm = new GregorianCalendar(2000 + dateBytes[5], dateBytes[4] - 1, dateBytes[3], dateBytes[2], dateBytes[1], dateBytes[0]);
						int iCellNumber = Analyzer.readInt(dateBytes, 6, 2);
						if (Global.decrementData.dataList.find(dttm, iCellNumber) >= 0)
						{
							Global.decrementDataMatched++;
							Global.decrementDataRead++;
							continue;
						}
					}
					
					// Reads 32416 bytes into the start of Global.memory for createDecrementItem.
					if (!readDecrementItem(buff, j))
						return false;
					
					createDecrementItem(Global.decrementData, dttm, Global.memory, objEng, objRus);
					Global.decrementDataAdded++;
					Global.decrementDataRead++;
					
					// Same flash-change check as in the ordinary-cell phase.
					if (mProductVersion == 1024 ||
							mProductVersion == 1280)
					{
						Boolean flashChanged = m_usbHandler.isFlashChanged(); 
						if (flashChanged == null) return false;
						if (flashChanged)
						{
							error = DATA_CHANGED_ERROR;
							return false;
						}
					}
				}
				
				Global.decrementData.sort();
			}
			
			catch (Exception ex)
			{
				StringWriter writer = new StringWriter();
				ex.printStackTrace(new PrintWriter(writer));
				m_strErrorMessage = writer.toString();
				error = ANOVER_ERROR;
				return false;
			}
			
			try
			{
				// Runs only when neither earlier phase ran: the object list is copied into
				// Global.memory at offset m_iBytesRead (still 0 here), and its length is added to
				// the estimate, which did not include it.
				if (m_iRegistratorDecrementCellsCount > 0 && m_iCellsCount == 0 && m_iDecrementCellsCount == 0)
				{
					n = m_usbHandler.getObjects(buff);
					if (n < 0) return false;
					fillMemory(buff, m_iBytesRead, n);
					m_iBytesRead += n;
					m_iDownloadDataSize += n;
					Analyzer.makeObjArray(Global.data.objList, objEng, 1, "english", 0);
					Analyzer.makeObjArray(Global.data.objList, objRus, 0, "russian", 0);
				}
	
				Global.decrementRegistratorMatched = 0;
				Global.decrementRegistratorRead = 0;
				Global.decrementRegistratorAdded = 0;
				// 0x4000 bytes covers both the 0x4000 chunks of readRegItem and the 0x3000 chunks
				// used for 1024 and 1280.
				byte[] buffer = new byte[0x4000];
				for (int j = 0; j < m_iRegistratorDecrementCellsCount; j++)
				{
					if (m_bAbort)
					{
						m_usbHandler.abortDataTransfer();
						return false;
					}
	
					byte[] dateBytes = m_usbHandler.getRegistratorDecrementCellDateTime(j);
					if (dateBytes == null) return false;
					GregorianCalendar dttm = new GregorianCalendar(2000 + dateBytes[5], dateBytes[4] - 1, dateBytes[3], dateBytes[2], dateBytes[1], dateBytes[0]);
					// Registrator duplicates are matched by date only.
					if (Global.registratorData.registratorList.find(dttm) >= 0)
					{
						Global.decrementRegistratorMatched++;
						Global.decrementRegistratorRead++;
					}
					else
					{
						byte[] cellBytes;
						
						// Versions 1024 and 1280 use the extended metadata call; 768 and any other
						// value use the plain one.
						if (mProductVersion == 768)
							cellBytes = m_usbHandler.getDecrementRegistratorCellMetadata(j);
						else if (mProductVersion == 1024 ||
								mProductVersion == 1280)
							cellBytes = m_usbHandler.getDecrementRegistratorCellMetadataEx(j);
						else
							cellBytes = m_usbHandler.getDecrementRegistratorCellMetadata(j);
						
						int dotsCount = m_usbHandler.getDecrementRegistratorCellDotsCount(j);
						
						if (dotsCount == -1)
							return false;
	
						// The signal byte count is dotsCount * 8 for version 768 and dotsCount *
						// 12 for 1024 and 1280; e.g. 1000 dots gives 8000 or 12000 bytes.
						int size = dotsCount * 4 * 2;
						// The shared id counter advances for every storage created, even when the
						// read that follows fails.
						RegistratorItemStorage storage = RegistratorItemStorage.createRegistratorItemStorage(Data.RegistratorList.signalNextId++);
						if (mProductVersion == 768)
						{
							if (!readRegItem(storage, buffer, size, j))
								return false;
						}
						else if (mProductVersion == 1024)
						{
							size = dotsCount * 4 * 3;
							if (!readRegItem2(storage, buffer, size, j))
								return false;
						}
						else if (mProductVersion == 1280)
						{
							size = dotsCount * 4 * 3;
							storage.openChannelsFiles();
							int[] readBytes = new int[1];
							// Version 1280 fetches the signal in pieces of at most 0x3000 bytes,
							// each filled by repeated requests until readBytes adds up. For
							// example, 30000 bytes gives pieces of 12288, 12288 and 5424.
							for (int i = 0; i < size; i += n)
							{
								n = Math.min(size - i, (0x3000));
								for (int m = 0; m < n;)
								{
									if (m_bAbort)
										return false;
									if (!readRegItemPart(storage, buffer, n, j, m, readBytes))
									{
										return false;
									}
									else
									{
										m += readBytes[0];
										m_iBytesRead += readBytes[0];
										progress = (int) (m_iBytesRead * 100.0f / m_iDownloadDataSize);
									}
								}
							}
							storage.closeChannelsFiles();
						}
						
						//create item
						try
						{
							// A failure while building the item keeps its stack text but does not
							// stop the download or set error; that item is simply not counted.
							createRegistratorItem(Global.registratorData, dttm, cellBytes, storage, mProductVersion);
							Global.decrementRegistratorAdded++;
							Global.decrementRegistratorRead++;
						}
						catch (Exception ex)
						{
							StringWriter writer = new StringWriter();
							ex.printStackTrace(new PrintWriter(writer));
							m_strErrorMessage = writer.toString();
						}
						
						// In this phase only version 1024 checks for a flash change.
						if (mProductVersion == 1024)
						{
							Boolean flashChanged = m_usbHandler.isFlashChanged();
							if (flashChanged == null) return false;
							if (flashChanged)
							{
								error = DATA_CHANGED_ERROR;
								return false;
							}
						}
					}
				}
				
				// Reached only after all three phases, which is the normal way jobDone becomes
				// true.
				Global.registratorData.registratorList.sort();
				return true;
			}
			
			catch (Exception ex)
			{
				StringWriter writer = new StringWriter();
				ex.printStackTrace(new PrintWriter(writer));
				m_strErrorMessage = writer.toString();
				error = ANOVER_ERROR;
				return false;
			}
		}
		
		/**
		 * Parses a registrator cell's metadata using the MEM_REG_* offsets. The object byte is
		 * stored as is, plus 20 for objRus, without going through the object tables.
		 */
		private Data.RegistratorItem createRegistratorItem(Data data, GregorianCalendar date, byte[] cellBytes, RegistratorItemStorage storage, int productVersion)
			throws IOException
		{
			byte[] mem = cellBytes;

			int range = Analyzer.readInt(mem, MEM_REG_CELL_RANGE, 1);
			int obj = Analyzer.readInt(mem, MEM_REG_CELL_OBJECT, 1);
			Data.RegistratorItem item = new Data.RegistratorItem();
			item.date = date;
			item.objEng = obj;
			item.objRus = obj + 20;
			item.range = range;
			item.signalId = storage.getId();
			item.signalLength = storage.getSignalLength();
			item.saved = false;
			item.lowFrequency = m_fLowFrequency;
			// For version 1024, only channels flagged in the active mask get a Channel, and the
			// rest stay null; other versions always get all four.
			item.channels = new Data.Channel[4];
			if (productVersion == 1024)
			{
				int activeChannels = Analyzer.readInt(mem, MEM_REG_ACTIVE_CHANNELS, 1);
				for (int j = 0; j < 4; j++)
				{
					if (Analyzer.isChannelActive(activeChannels, j))
					{
						item.channels[j] = new Data.Channel();
						item.channels[j].measureK = Analyzer.readFloat(mem, MEM_REG_CELL_MEASURE_K1 + 4 * j);
					}
				}
			}
			else
			{
				item.channels[0] = new Data.Channel();
				item.channels[1] = new Data.Channel();
				item.channels[2] = new Data.Channel();
				item.channels[3] = new Data.Channel();
				item.channels[0].measureK = Analyzer.readFloat(mem, MEM_REG_CELL_MEASURE_K1);
				item.channels[1].measureK = Analyzer.readFloat(mem, MEM_REG_CELL_MEASURE_K2);
				item.channels[2].measureK = Analyzer.readFloat(mem, MEM_REG_CELL_MEASURE_K3);
				item.channels[3].measureK = Analyzer.readFloat(mem, MEM_REG_CELL_MEASURE_K4);
			}
			item.decrement = (Analyzer.readInt(mem, MEM_REG_CELL_DECREMENT, 1) == 1);
			// The packed signal is stored before the storage is attached and the item is listed.
			storage.storePackedSignal();
			item.storage = storage;
			
			data.registratorList.add(item);
			return item;
		}

		/**
		 * Handler error code 1 is turned into TimeoutException; any other failure just returns
		 * false.
		 */
		private boolean resetBulk(byte[] buff, int address) throws TimeoutException
		{
			if (!m_usbHandler.resetBulk(address))
			{
				if (m_usbHandler.getError() == 1)
					throw new TimeoutException();
				return false;
			}
			return true;
		}
		
		/**
		 * Copies iNumber bytes into the shared Global.memory starting at iCurrIdx; an overrun
		 * throws, which read's catch blocks turn into ANOVER_ERROR.
		 */
		private void fillMemory(byte[] buff, int iCurrIdx, int iNumber)
		{
			int j;

			for (j = 0; j < iNumber; j++)
				Global.memory[iCurrIdx + j] = buff[j];
		}
		
		/**
		 * Sends a 9-byte request (command byte, cell index in bytes 1-4, size in bytes 5-8), then
		 * streams the reply in 0x4000-byte chunks into the storage's channel files.
		 */
		private boolean readRegItem(RegistratorItemStorage storage, byte[] buffer, int size, int iIdx) throws FileNotFoundException, IOException
		{
			int i = 0;
			int n = 0;
			
			// The command byte ends up as 0x1 | 0x1e = 0x1F.
			buffer[0] = 0x1;	//preparing for reading
			buffer[0] |= (byte) 0x1e;
			UsbDriverCaller.intToBytes(iIdx, buffer, 1, 4);
			UsbDriverCaller.intToBytes(size, buffer, 5, 4);
			if (m_usbHandler.write(buffer, 9, 100) < 0)
				return false;

			storage.openChannelsFiles();

			while (i < size)
			{
				n = (size - i < (0x4000) ? size - i : (0x4000));
				for (int m = 0; m < n;)	
				{
					if (m_bAbort)
						return false;

					int bytesRead;
					// Each chunk is read with a 500 ms timeout after the 100 ms request write; a
					// negative count aborts the item.
					bytesRead = m_usbHandler.read(buffer, n, 500);
					if (bytesRead < 0)
						return false;
					storage.storeBuffer(buffer, bytesRead);
					m += bytesRead;
				}
				
				i += n;
				m_iBytesRead += n;
				progress = (int) (m_iBytesRead * 100.0f / m_iDownloadDataSize);
			}

			storage.closeChannelsFiles();
			return true;
		}
		
		/**
		 * Same request as readRegItem with an offset added in bytes 9-12 (13 bytes in all);
		 * performs one read and returns the byte count through readed[0].
		 */
		private boolean readRegItemPart(RegistratorItemStorage storage, byte[] buffer, int size, int iIdx,
				int offset, int[] readed) throws FileNotFoundException, IOException
		{
			buffer[0] = 0x1;	//preparing for reading
			buffer[0] |= (byte) 0x1e;
			UsbDriverCaller.intToBytes(iIdx, buffer, 1, 4);
			UsbDriverCaller.intToBytes(size, buffer, 5, 4);
			UsbDriverCaller.intToBytes(offset, buffer, 9, 4);
			if (m_usbHandler.write(buffer, 13, 100) < 0)
				return false;

			{
				int bytesRead;
				bytesRead = m_usbHandler.read(buffer, size, 500);
				if (bytesRead < 0)
					return false;
				storage.storeBuffer2(buffer, bytesRead);
				readed[0] = bytesRead;
			}
			
			return true;
		}
		
		/**
		 * Like readRegItem, but uses 0x3000-byte chunks and stores each chunk with storeBuffer2.
		 */
		private boolean readRegItem2(RegistratorItemStorage storage, byte[] buffer, int size, int iIdx)
				throws FileNotFoundException, IOException
		{
			int i = 0;
			int n = 0;
			
			buffer[0] = 0x1;	//preparing for reading
			buffer[0] |= (byte) 0x1e;
			UsbDriverCaller.intToBytes(iIdx, buffer, 1, 4);
			UsbDriverCaller.intToBytes(size, buffer, 5, 4);
			if (m_usbHandler.write(buffer, 9, 100) < 0)
				return false;

			storage.openChannelsFiles();
			
			while (i < size)
			{
				n = Math.min(size - i, 0x3000);
				for (int m = 0; m < n;)	
				{
					if (m_bAbort)
						return false;

					int bytesRead;
					if (mProductVersion == 1024)
					{
					}
					bytesRead = m_usbHandler.read(buffer, n, 500);
					if (bytesRead < 0)
						return false;
					storage.storeBuffer2(buffer, bytesRead);
					m += bytesRead;
				}
				
				i += n;
				m_iBytesRead += n;
				progress = (int) (m_iBytesRead * 100.0f / m_iDownloadDataSize);
			}

			storage.closeChannelsFiles();
			return true;
		}

		/**
		 * Fetches one ordinary cell in nine fixed-size transactions. The offset advances by the
		 * requested size rather than the returned count, so each section lands at a fixed
		 * position; the sizes 0x2F25 + 0x37A0 + 7 * 0x2800 add up to MEM_SIZE.
		 */
		private boolean readItem(byte[] buff, int iCellIdx)
		{
			int iOffset = 0;
			boolean bExit = false;
			int n;

			m_iReadStage = RS_DATA_SPECTRUM;
			if (m_bAbort)
			{
				m_usbHandler.abortDataTransfer();
				return false;
			}

			do
			{
				switch (m_iReadStage)
				{
					case RS_DATA_SPECTRUM:
						n = m_usbHandler.doReadTranzaction(buff, 0x2F25, 500, iCellIdx, RS_DATA_SPECTRUM);
						if (n < 0) return false;
						fillMemory(buff, iOffset, n);
						m_iBytesRead += n;
						m_iReadStage = RS_SPECTRUM_SIGNAL1_1;
						iOffset += 0x2F25;
						break;
						
					case RS_SPECTRUM_SIGNAL1_1:
						n = m_usbHandler.doReadTranzaction(buff, 0x37A0, 500, iCellIdx, RS_SPECTRUM_SIGNAL1_1);
						if (n < 0) return false;
						fillMemory(buff, iOffset, n);
						m_iBytesRead += n;
						m_iReadStage = RS_SIGNAL1_2;
						iOffset += 0x37A0;
						break;
						
					case RS_SIGNAL1_2:
						n = m_usbHandler.doReadTranzaction(buff, 0x2800, 500, iCellIdx, RS_SIGNAL1_2);
						if (n < 0) return false;
						fillMemory(buff, iOffset, n);
						m_iBytesRead += n;
						m_iReadStage = RS_SIGNAL2_1;
						iOffset += 0x2800;
						break;
	
					case RS_SIGNAL2_1:
						n = m_usbHandler.doReadTranzaction(buff, 0x2800, 500, iCellIdx, RS_SIGNAL2_1);
						if (n < 0) return false;
						fillMemory(buff, iOffset, n);
						m_iBytesRead += n;
						m_iReadStage = RS_SIGNAL2_2;
						iOffset += 0x2800;
						break;
	
					case RS_SIGNAL2_2:
						n = m_usbHandler.doReadTranzaction(buff, 0x2800, 500, iCellIdx, RS_SIGNAL2_2);
						if (n < 0) return false;
						fillMemory(buff, iOffset, n);
						m_iBytesRead += n;
						m_iReadStage = RS_SIGNAL3_1;
						iOffset += 0x2800;
						break;
	
					case RS_SIGNAL3_1:
						n = m_usbHandler.doReadTranzaction(buff, 0x2800, 500, iCellIdx, RS_SIGNAL3_1);
						if (n < 0) return false;
						fillMemory(buff, iOffset, n);
						m_iBytesRead += n;
						m_iReadStage = RS_SIGNAL3_2;
						iOffset += 0x2800;
						break;
	
					case RS_SIGNAL3_2:
						n = m_usbHandler.doReadTranzaction(buff, 0x2800, 500, iCellIdx, RS_SIGNAL3_2);
						if (n < 0) return false;
						fillMemory(buff, iOffset, n);
						m_iBytesRead += n;
						m_iReadStage = RS_SIGNAL4_1;
						iOffset += 0x2800;
						break;
	
					case RS_SIGNAL4_1:
						n = m_usbHandler.doReadTranzaction(buff, 0x2800, 500, iCellIdx, RS_SIGNAL4_1);
						if (n < 0) return false;
						fillMemory(buff, iOffset, n);
						m_iBytesRead += n;
						m_iReadStage = RS_SIGNAL4_2;
						iOffset += 0x2800;
						break;
	
					case RS_SIGNAL4_2:
						n = m_usbHandler.doReadTranzaction(buff, 0x2800, 500, iCellIdx, RS_SIGNAL4_2);
						if (n < 0) return false;
						fillMemory(buff, iOffset, n);
						m_iBytesRead += n;
						bExit = true;
						break;
				}
	
				// Progress is updated after every transaction, not only once per cell.
				progress = (int) (m_iBytesRead * 100.0f / m_iDownloadDataSize);
			}
			while (!bExit);
			return true;
		}
		
		/**
		 * Byte offsets within a registrator cell's metadata; createDecrementItem also uses the
		 * mask offset minus 4.
		 */
		public static final int MEM_REG_CELL_RANGE = 0;
		public static final int MEM_REG_CELL_OBJECT = 1;
		public static final int MEM_REG_CELL_MEASURE_K1 = 2;
		public static final int MEM_REG_CELL_MEASURE_K2 = 6;
		public static final int MEM_REG_CELL_MEASURE_K3 = 10;
		public static final int MEM_REG_CELL_MEASURE_K4 = 14;

		public static final int MEM_REG_CELL_DECREMENT = 18;
		public static final int MEM_REG_ACTIVE_CHANNELS = 19;

		/**
		 * Parses the cell image in Global.memory: number at 5, object 10, measure parameter 11,
		 * range 12, period 13, dot count 15, window 17, spectrum type 18, active mask 19, measure
		 * K at 20 + 4j, line count 36.
		 */
		private void createItem(Data data, GregorianCalendar dttm, byte[] arData, int[] objEng, int[] objRus)
		{
			int iOffs2 = 0;

			Data.Item item = new Data.Item();
			item.date = dttm;
			item.number = Analyzer.readInt(arData, iOffs2 + 5, 2);
			// The stored period is in tenths, e.g. a raw 500 gives 50.0; with range 2 it is scaled
			// by 0.1 again, giving 5.0.
			item.period = (float) Analyzer.readInt(arData, iOffs2 + 13, 2) * 0.1f;
			item.measureParam = Analyzer.readInt(arData, iOffs2 + 11, 1);
			item.spectrumType = Analyzer.readInt(arData, iOffs2 + 18, 1);
			item.windowType = Analyzer.readInt(arData, iOffs2 + 17, 1);

			item.range = Analyzer.readInt(arData, iOffs2 + 12, 1);
			if (item.range == 2)
				item.period *= 0.1f;

			int obj = Analyzer.readInt(arData, iOffs2 + 10, 1);
			// The object byte indexes the 20-entry tables built from the metadata.
			item.objEng = objEng[obj];
			item.objRus = objRus[obj];

			int nOfDots = Analyzer.readInt(arData, iOffs2 + 15, 2);
			int activeChannels = Analyzer.readInt(arData, iOffs2 + 19, 1);
			int activeChannelsCount = Analyzer.getActiveChannelsCount(activeChannels);
			item.linesCount = Analyzer.readInt(arData, iOffs2 + 36, 1);
			// More than two active channels gives quantization 1, otherwise 2.
			item.quantization = (activeChannelsCount > 2) ? 1 : 2;
			item.lowFrequency = m_fLowFrequency;

			for (int j = 0; j < 4; j++)
			{
				if (Analyzer.isChannelActive(activeChannels, j))
				{
					item.channels[j] = new Data.Channel();
					Data.Channel channel = item.channels[j];
					// RMS values are stored in reverse channel order: channel 0 reads slot 3, at
					// offsets 49 and 65.
					int iCurrChannel = 3 - j;
					channel.vrms = Analyzer.readFloat(arData, iOffs2 + 37 + iCurrChannel * 4);
					channel.srms = Analyzer.readFloat(arData, iOffs2 + 37 + 16 + iCurrChannel * 4);
					channel.measureK = Analyzer.readFloat(arData, iOffs2 + 20 + 4 * j);

					int iSpectrSize;
					// Line counts 1, 2 and 3 give 200, 400 and 800 points; any other value falls
					// back to 200.
					switch (item.linesCount)
					{
						case 1:
							iSpectrSize = 200;
							break;

						case 2:
							iSpectrSize = 400;
							break;

						case 3:
							iSpectrSize = 800;
							break;

						default:
							iSpectrSize = 200;
							break;
					}

					channel.spectrum = new Spectrum[iSpectrSize];
					for (int m = 0; m < iSpectrSize; m++)
					{
						channel.spectrum[m] = new Spectrum();
						channel.spectrum[m].frequency = Data.getSpectrumFrequencyOfRange(m, item.range, iSpectrSize);
						// Each channel has a 1000-float spectrum slot starting at 69, whatever the
						// line count.
						channel.spectrum[m].amplitude = Analyzer.readFloat(arData, iOffs2 + 69 + (j * 1000 + m) * 4);
					}

					// signal position depends on how many channels are active
					int tempAddress = iOffs2;
					// Signal slots are 20480 bytes apart. One active channel uses 36549; three or
					// more use a fixed slot per channel.
					switch (activeChannelsCount)
					{
						case 1:
							tempAddress += 36549;
							break;

						case 2:
							// True when some mask bit above bit j (within the low four bits) is
							// set, i.e. j is the lower of the pair. For mask 0b0101, j=0 gives 0xe
							// & 0x5 = 4, so 16069; j=2 gives 0x8 & 0x5 = 0, so 57029.
							if (((0xf << (j + 1)) & 0xf & activeChannels) != 0)
								tempAddress += 16069;
							else
								tempAddress += 57029;
							break;

						default:
							switch (j)
							{
								case 0:
									tempAddress += 16069;
									break;

								case 1:
									tempAddress += 36549;
									break;

								case 2:
									tempAddress += 57029;
									break;

								case 3:
									tempAddress += 77509;
									break;
							}
							break;
					}

					// nOfDots 16-bit samples are read from consecutive byte pairs.
					channel.entrySignal = new short[nOfDots];
					short[] signal = channel.entrySignal;
					for (int m = 0; m < nOfDots; m++)
					{
						signal[m] = (short) Analyzer.readInt(arData, tempAddress, 2);
						tempAddress += 2;
					}
				}
			}

			// Octave values are computed after every active channel's spectrum is filled.
			Data.calculateOctave1(item);
			Data.calculateOctave3(item);
			data.dataList.add(item);
		}
		
		/**
		 * Parses a decrement cell in Global.memory; several fields sit 4 bytes lower than in
		 * createItem (mask at 15, measure K at 16 + 4j, spectrum at 32).
		 */
		private void createDecrementItem(Data data, GregorianCalendar dttm, byte[] arData, int[] objEng, int[] objRus)
		{
			int iOffs2 = 0;

			Data.Item item = new Data.Item();
			item.decrement = true;
			item.date = dttm;
			item.number = Analyzer.readInt(arData, iOffs2 + 5, 2);
			item.range = Analyzer.readInt(arData, iOffs2 + 13, 1);
			// Range 0 gives period 100, any other range gives 10; the measure parameter is fixed
			// at 2.
			item.period = (item.range == 0 ? 100.0f : 10.0f);
			item.measureParam = 2;

			int obj = Analyzer.readInt(arData, iOffs2 + 10, 1);
			item.objEng = objEng[obj];
			item.objRus = objRus[obj];

			int activeChannels = Analyzer.readInt(arData, iOffs2 + MEM_REG_ACTIVE_CHANNELS - 4, 1);
			int activeChannelsCount = Analyzer.getActiveChannelsCount(activeChannels);
			for (int j = 0; j < 4; j++)
			{
				if (Analyzer.isChannelActive(activeChannels, j))
				{
					item.channels[j] = new Data.Channel();
					Data.Channel channel = item.channels[j];
					channel.measureK = Analyzer.readFloat(arData, iOffs2 + 20 - 4 + 4 * j);

					channel.spectrum = new Spectrum[1000];
					for (int m = 0; m < 1000; m++)
					{
						channel.spectrum[m] = new Spectrum();
						channel.spectrum[m].frequency = Data.getDecrementSpectrumFrequencyOfRange(m, item.range);
						channel.spectrum[m].amplitude = Analyzer.readFloat(arData, iOffs2 + 36 - 4 + (j * 1000 + m) * 4);
					}

					// Must run after the spectrum loop, since the decrement is computed from the
					// filled channel.
					channel.decrement = Global.calculateDecrement(channel);

					// signal position depends on how many channels are active
					int tempAddress = iOffs2;
					// Slots are 4096 bytes apart, exactly 2048 two-byte samples; the choice logic
					// matches createItem.
					switch (activeChannelsCount)
					{
						case 1:
							tempAddress += 20132;
							break;

						case 2:
							if (((0xf << (j + 1)) & 0xf & activeChannels) != 0)
								tempAddress += 16036;
							else
								tempAddress += 24228;
							break;

						default:
							switch (j)
							{
								case 0:
									tempAddress += 16036;
									break;

								case 1:
									tempAddress += 20132;
									break;

								case 2:
									tempAddress += 24228;
									break;

								case 3:
									tempAddress += 28324;
									break;
							}
							break;
					}

					channel.entrySignal = new short[2048];
					short[] signal = channel.entrySignal;
					for (int m = 0; m < 2048; m++)
					{
						signal[m] = (short) Analyzer.readInt(arData, tempAddress, 2);
						tempAddress += 2;
					}
				}
			}

			// Global.decrementData is passed in, so decrement items go to that list, not to the
			// ordinary one.
			data.dataList.add(item);
		}
		
		/**
		 * Fetches one decrement cell in three transactions, 0x2F00 + 0x3FA0 + 0x1000 = 32416
		 * bytes, matching the per-cell share in the download estimate.
		 */
		private boolean readDecrementItem(byte[] buff, int iCellIdx)
		{
			int iOffset = 0;
			boolean bExit = false;
			int n;

			m_iReadStage = RS_DATA_SPECTRUM;
			if (m_bAbort)
			{
				m_usbHandler.abortDataTransfer();
				return false;
			}

			do
			{
				switch (m_iReadStage)
				{
					case RS_DATA_SPECTRUM:
						n = m_usbHandler.doDecrementReadTranzaction(buff, 0x2F00, 500, iCellIdx, RS_DATA_SPECTRUM);
						if (n < 0) return false;
						fillMemory(buff, iOffset, n);
						m_iBytesRead += n;
						// Stage codes act only as labels here: after the first stage the machine
						// goes to RS_SIGNAL1_2, then RS_SIGNAL2_1.
						m_iReadStage = RS_SIGNAL1_2;
						iOffset += 0x2F00;
						break;
						
					case RS_SIGNAL1_2:
						n = m_usbHandler.doDecrementReadTranzaction(buff, 0x3FA0, 500, iCellIdx, RS_SIGNAL1_2);
						if (n < 0) return false;
						fillMemory(buff, iOffset, n);
						m_iBytesRead += n;
						m_iReadStage = RS_SIGNAL2_1;
						iOffset += 0x3FA0;
						break;
	
					case RS_SIGNAL2_1:
						n = m_usbHandler.doDecrementReadTranzaction(buff, 0x1000, 500, iCellIdx, RS_SIGNAL2_1);
						if (n < 0) return false;
						fillMemory(buff, iOffset, n);
						m_iBytesRead += n;
						bExit = true;
						break;
				}
				progress = (int) (m_iBytesRead * 100.0f / m_iDownloadDataSize);
			}
			while (!bExit);
			
			return true;
		}
		
	}
}
