/*
 * Shows a modal progress dialog while a background thread downloads a device's screen image over
 * USB, row by row, into Global.deviceImageData. The constructor builds the UI, starts a 100 ms
 * timer and opens the USB connection, and the window-opened event starts the reader thread. The
 * thread checks the product specification, resets the bulk channel, copies rows and writes a
 * percentage into the shared progress field, which the timer copies to the bar. Normal completion
 * and Cancel both post a window-closing event. Its handler sets the abort flag, joins the thread,
 * closes the connection and hides the dialog, after which callers query isJobDone and getError.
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

class ReadScreenshotDialog extends JDialog
{

	private static final long serialVersionUID = 4130563102653056635L;

	/**
	 * Codes stored in error and returned by getError. The read path and Cancel set TIMEOUT_ERROR,
	 * WRONG_DEVICE, WRONG_VERSION, WRONG_MODEL or USER_ABORT, and 0 means no code was set.
	 */
	public static final int TIMEOUT_ERROR = 1;

	public static final int WRONG_DEVICE = 2;

	public static final int WRONG_VERSION = 3;

	public static final int WRONG_MODEL = 4;

	public static final int USER_ABORT = 5;

	public static final int DATA_CHANGED_ERROR = 6;

	public static final int ANOVER_ERROR = 7;

	private JPanel mainPanel;

	private JPanel progressPanel0;

	private JProgressBar progressBar;

	private JPanel buttonsPanel0;

	private JButton cancelButton;

	private Timer timer = null;

	/**
	 * Percentage from 0 to 100, written by the reader thread and polled by the timer on the event
	 * thread.
	 */
	private int progress = 0;

	/**
	 * Holds the result of read(), stored when the reader thread finishes; it stays false if the
	 * connection never opened.
	 */
	private boolean jobDone = false;

	private ReadThread readThread = null;

	private int error = 0;

	/**
	 * Set by the closing handler; the read loop checks it after each row and stops with
	 * USER_ABORT.
	 */
	private boolean m_bAbort = false;

	private Data.ObjList objectsEng = null;

	private Data.ObjList objectsRus = null;

	public ReadScreenshotDialog(Frame parent) throws HeadlessException
	{
		super(parent);

		mainPanel = new JPanel();
		progressPanel0 = new JPanel();
		progressBar = new JProgressBar();
		buttonsPanel0 = new JPanel();
		cancelButton = new JButton();

		// The window listener does the closing itself, so a title-bar close also waits for the
		// reader thread before the dialog hides.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		// загальний вигляд
		setModal(true);
		setResizable(false);

		setContentPane(mainPanel);
		createMainPanel();

		// встановити кнопку Cancel кнопкою по замовчуванню
		getRootPane().setDefaultButton(cancelButton);

		// мова
		useLanguage();

		// обробка подій
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				dialog_windowOpened(e);
			}

			@Override
			public void windowClosing(WindowEvent e)
			{
				dialog_windowClosing(e);
			}
		});

		// Packing first gives getWidth and getHeight the real size, which the centring below
		// needs.
		pack();

		// розмістити посередині екрана
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		setLocation((int) (screenSize.getWidth() - getWidth()) / 2, (int) (screenSize.getHeight() - getHeight()) / 2);

		// The connection is opened here so a caller can check isConnectionOpened before showing
		// the dialog; the thread itself starts only when the window opens.
		createTimer();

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

		Dimension size = new Dimension(240, 20);

		bar.setPreferredSize(size);

		bar.setMinimum(0);
		bar.setMaximum(100);
		bar.setStringPainted(true);
	}

	private void createButtonsPanel0()
	{
		JPanel panel = buttonsPanel0;

		BzBorder bevelBorder = new BzBorder();

		bevelBorder.setOuterBevelType(2);

		EmptyBorder padding = new EmptyBorder(8, 8, 8, 8);
		panel.setBorder(BorderFactory.createCompoundBorder(bevelBorder, padding));
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));

		panel.add(cancelButton);

		createButton(cancelButton);
	}

	private void createButton(JButton button)
	{
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				button_actionPerformed(e);
			}
		});

	}

	private void button_actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if (source == cancelButton)
		{
			cancelButton_actionPerformed(e);
		}
	}

	/**
	 * Cancel posts a closing event instead of hiding directly, so it goes through the same cleanup
	 * as every other close.
	 */
	private void cancelButton_actionPerformed(ActionEvent e)
	{
		error = USER_ABORT;
		closeDialog();
	}

	private void useLanguage()
	{
		setTitle(Global.getResourceText(2100));

		cancelButton.setText(Global.getResourceText(1001));
	}

	private void createTimer()
	{
		timer = new Timer(100, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				timer_actionPerformed(e);
			}
		});

		timer.start();
	}

	private void timer_actionPerformed(ActionEvent e)
	{
		JProgressBar bar = progressBar;

		// Only a changed value is pushed to the bar; for example, progress 37 sets the bar to 37
		// with the text "37%".
		if (bar.getValue() != progress)
		{
			bar.setValue(progress);
			bar.setString(progress + "%");
		}
	}

	private void dialog_windowOpened(WindowEvent e)
	{
		try
		{
			// A Thread can be started only once; any exception from start is swallowed here.
			readThread.start();
		}
		catch (Exception exception)
		{
		}

	}

	private void dialog_windowClosing(WindowEvent e)
	{
		// The order matters. The abort flag makes the read loop stop after its current row, join
		// then waits for the thread, and only after that is the connection closed, so the thread
		// never uses a closed handler. Hiding comes last and returns control from the modal
		// setVisible. If the event arrives twice, the second pass finds the handler already null
		// and skips the close.
		m_bAbort = true;

		try
		{
			timer.stop();
			readThread.join();
		}
		catch (Exception exception)
		{
		}

		readThread.closeConnection();

		setVisible(false);
	}

	private void closeDialog()
	{
		// Posting to the system event queue lets the reader thread request the close; the handler
		// then runs on the event dispatch thread.
		WindowEvent event;

		event = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);

		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();

		queue.postEvent(event);
	}

	public boolean isConnectionOpened()
	{
		if (readThread != null)
		{
			return readThread.isConnectionOpened();
		}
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

	public String getErrorString()
	{
		// Delegates to the reader; the base reader returns an empty string.
		return readThread.getErrorString();
	}

	// ReadThread --------------------------------------------------
	private class ReadThread extends Thread
	{
		/**
		 * The base reader has no connection: it opens nothing, reports not opened and fails read,
		 * so its run only closes the dialog.
		 */
		public void openConnection()
		{
		}

		public boolean isConnectionOpened()
		{
			return false;
		}

		public void closeConnection()
		{
		}

		protected boolean read()
		{
			return false;
		}

		@Override
		public void run()
		{
			// The dialog is closed whether or not the connection was open and whether or not the
			// read succeeded, so the modal setVisible returns once the thread ends normally.
			if (isConnectionOpened())
			{
				jobDone = read();
			}
			closeDialog();
		}

		public String getErrorString()
		{
			return "";
		}
	}

	private class UsbDataReader extends ReadThread
	{

		/**
		 * Shared handler instance taken at construction; closeConnection sets it to null.
		 */
		USBHandler m_usbHandler = USBHandler.getInstance();

		private String m_strErrorMessage;
		private int m_iDownloadDataSize;
		private int m_iBytesRead;

		@Override
		public String getErrorString()
		{
			return this.m_strErrorMessage;
		}

		@Override
		public boolean isConnectionOpened()
		{
			// The null check is needed because closeConnection clears the handler.
			return ((this.m_usbHandler != null) && (this.m_usbHandler.isOpened()));
		}

		@Override
		public void openConnection()
		{
			// The handler's check thread is stopped before use, and an already open connection is
			// reused as is. Open failures are only printed, and show up afterwards as
			// isConnectionOpened returning false.
			this.m_usbHandler.stopCheckThread();

			if (isConnectionOpened())
			{
				return;
			}
			try
			{
				this.m_usbHandler.open();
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

		@Override
		public void closeConnection()
		{
			// The finally block clears the handler even when close throws, so every later call
			// sees the connection as not opened.
			try
			{
				if (isConnectionOpened())
				{
					this.m_usbHandler.close();
				}
			}
			catch (USBException ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				this.m_usbHandler = null;
			}
		}

		@Override
		public boolean read()
		{
			int iProductId;
			int iProductVersion;
			int iProductModel;

			int iOffset = 0;

			if (isConnectionOpened() == false)
			{
				return false;
			}

			int[] msgBody = this.m_usbHandler.getProductSpecification();
			if (msgBody == null)
			{
				return false;
			}

			// The first three entries of the specification are the product id, version and model.
			// Each must match one of the accepted values below, or the connection is closed with
			// the matching error code.
			iProductId = msgBody[0];
			iProductVersion = msgBody[1];
			iProductModel = msgBody[2];

			if (iProductId != 1)
			{
				error = WRONG_DEVICE;
				closeConnection();
				return false;
			}

			if ((iProductVersion != 768) && (iProductVersion != 1024))
			{
				error = WRONG_VERSION;
				closeConnection();
				return false;
			}

			if ((iProductModel != 1) && (iProductModel != 2) && (iProductModel != 3) && (iProductModel != 4))
			{
				error = WRONG_MODEL;
				closeConnection();
				return false;
			}

			this.m_iBytesRead = 0;

			byte[] buff = new byte[20000];

			try
			{
				// Only a timeout stops the download; a reset that fails with any other handler
				// error returns false and the read continues.
				resetBulk(buff, 0);
			}

			catch (TimeoutException exception)
			{
				error = TIMEOUT_ERROR;
				closeConnection();
				return false;
			}

			// Two bytes per pixel; a new buffer replaces any earlier image held in Global.
			Global.deviceImageData = new byte[Global.imageWidth * Global.imageHeight * 2];

			byte[] arbMemTmp = new byte[Global.imageWidth * 2];

			this.m_iDownloadDataSize = Global.deviceImageData.length;

			// зчитування зображення рядок за рядком
			int offset = 0;
			for (int i = 0; i < Global.imageHeight; ++i)
			{
				// Each call fills arbMemTmp with one row of imageWidth * 2 bytes. A failed row is
				// reported as TIMEOUT_ERROR, and the connection is left for the closing handler to
				// close.
				if (!this.m_usbHandler.readScreenRow(arbMemTmp, i, arbMemTmp.length))
				{
					error = TIMEOUT_ERROR;
					return false;
				}

				// Checked after the row is read, so an abort discards the row just fetched.
				if (m_bAbort)
				{
					error = USER_ABORT;
					return false;
				}

				System.arraycopy(arbMemTmp, 0, Global.deviceImageData, offset, arbMemTmp.length);
				offset += Global.imageWidth * 2;

				// After copying row i, offset is (i + 1) * imageWidth * 2. With 200 rows, for
				// example, the value is 25 after row 49 and 100 after the last row.
				progress = (int) (offset * 100.0F / this.m_iDownloadDataSize);
			}

			return true;
		}

		private boolean resetBulk(byte[] buff, int address) throws ReadScreenshotDialog.TimeoutException
		{
			// Handler error code 1 becomes a TimeoutException; any other failure yields false.
			if (!this.m_usbHandler.resetBulk(address))
			{
				if (this.m_usbHandler.getError() == 1)
				{
					throw new TimeoutException();
				}
				return false;
			}
			return true;
		}
	}

	/**
	 * Checked exception that carries a reset timeout out of resetBulk.
	 */
	public static class TimeoutException extends Exception
	{
	}
}
