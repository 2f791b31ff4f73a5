/*
 * Runs an export to a spreadsheet application through Java2Excel on a background thread while a
 * modal dialog shows its progress. The caller fills the dialog with setWhat, setObject,
 * setLocalData and the selection setters, then shows it. Opening the window starts ExportThread
 * and a Swing timer. ExportThread hands the chosen kind to Exporter, whose routines write cells
 * and store a percentage in the shared progress field; the timer copies that field to the bar
 * every 100 ms. Any close, whether from the close box, the Cancel button or the thread's own
 * posted close event, sets abort, waits for the thread, hides the dialog and reports an error if
 * the export did not succeed.
 */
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Both threads use the fields abort, progress and jobDone. The export loops poll abort, the timer
 * reads progress, and the close handler reads jobDone after joining the export thread.
 */
class ExportToExcelDialog extends JDialog
{

    private static final long serialVersionUID = 4568209871977541404L;

    /**
     * Export kinds accepted by setWhat and dispatched in Exporter.export. Any other value,
     * including the initial -1 in what, makes export return false, so the close handler reports an
     * error.
     */
    public static final int DESCRIPTION = 0;
    public static final int SPECTRUM = 1;
    public static final int REGISTRATOR = 2;
    public static final int SIGNAL_ONLY = 3;
    public static final int SPECTRUM_ONLY = 4;
    public static final int OCTAVE1_ONLY = 5;
    public static final int OCTAVE3_ONLY = 6;
    public static final int DECREMENT = 7;

    private JPanel mainPanel = new JPanel();
    private JPanel progressPanel0 = new JPanel();
    private JProgressBar progressBar = new JProgressBar();
    private JPanel buttonsPanel0 = new JPanel();
    private JButton cancelButton = new JButton();
    private Java2Excel java2Excel = new Java2Excel();
    private int what = -1;
    /**
     * Only the SPECTRUM export reads this field, casting it to SpectrumPanel, so it must hold one
     * before a dialog set to SPECTRUM is shown.
     */
    private Object obj = null;
    private Exporter exporter = new Exporter();
    private Timer timer = null;
    private int progress = 0;
    /**
     * Created together with the dialog. A Thread can be started only once, so each dialog instance
     * runs a single export.
     */
    private ExportThread exportThread = new ExportThread(this);
    /**
     * Starts true and is replaced by the exporter's result. The close handler shows its error
     * message only when this is false.
     */
    private boolean jobDone = true;
    /**
     * Set by the close handler. The export loops check it between rows or cells and stop early,
     * and ExportThread does not post its own close event when it is already set.
     */
    private boolean abort = false;
    /**
     * These flags choose which per-channel blocks exportChannels writes. The row exporters also
     * repeat the header above every item when a relevant flag is set, because channel blocks
     * separate items from the top heading.
     */
    private boolean spectrumSelected = false;
    private boolean octave1Selected = false;
    private boolean octave3Selected = false;
    private boolean signalSelected = false;
    private LocalData localData = null;

    public ExportToExcelDialog(Frame parent)
    {
        super(parent);
        // The window does not hide itself on close. exportToExcelDialog_windowClosing hides it
        // only after the export thread has ended.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Modal, so the caller's setVisible(true) blocks until the dialog is hidden, by which time
        // the export has finished or stopped.
        setModal(true);
        setResizable(false);
        setContentPane(mainPanel);

        createMainPanel();

        useLanguage();

        // Enter triggers Cancel, the dialog's only button.
        getRootPane().setDefaultButton(cancelButton);

        addWindowListener(new WindowAdapter()
        {

            public void windowClosing(WindowEvent e)
            {
                exportToExcelDialog_windowClosing(e);
            }

            public void windowOpened(WindowEvent e)
            {
                exportToExcelDialog_windowOpened(e);
            }
        });
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the packed dialog on the screen. For a screen 1920 pixels wide and a dialog 300
        // pixels wide, the left edge is (1920 - 300) / 2 = 810.
        setLocation((int)(screenSize.getWidth() - getWidth()) / 2, (int)(screenSize.getHeight() - getHeight()) / 2);
        // The timer is only created here; windowOpened starts it together with the export thread.
        createTimer();
    }

    private void createMainPanel()
    {
        JPanel panel = mainPanel;
        panel.setLayout(new BorderLayout());
        panel.add(progressPanel0, "Center");
        panel.add(buttonsPanel0, "South");
        createProgressPanel0();
        createButtonsPanel0();
    }

    public void setLocalData(LocalData localData)
    {
        this.localData = localData;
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
        // Fixed size of 240 by 20 pixels. The range 0 to 100 matches the percentages the export
        // routines store in progress.
        Dimension size = new Dimension(240, 20);
        bar.setPreferredSize(size);
        bar.setMinimum(0);
        bar.setMaximum(100);
        bar.setStringPainted(true);
    }

    private void createButtonsPanel0()
    {
        JPanel panel = buttonsPanel0;
        BzBorder outerBorder = new BzBorder();
        outerBorder.setOuterBevelType(2);
        EmptyBorder innerBorder = new EmptyBorder(8, 8, 8, 8);
        panel.setBorder(BorderFactory.createCompoundBorder(outerBorder, innerBorder));
        panel.setLayout(new FlowLayout());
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

    /**
     * Routes every button event by its source; only cancelButton is handled.
     */
    private void button_actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if(source == cancelButton)
            cancelButton_actionPerformed(e);
    }

    private void cancelButton_actionPerformed(ActionEvent e)
    {
        // Cancel builds a WINDOW_CLOSING event and processes it directly, so it takes the same
        // path as the close box: set abort, join the thread, hide the dialog.
        WindowEvent windowEvent = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
        processWindowEvent(windowEvent);
    }

    private void useLanguage()
    {
        setTitle(Global.getResourceText(2800));
        cancelButton.setText(Global.getResourceText(1001));
    }

    private void exportToExcelDialog_windowClosing(WindowEvent e)
    {
        // Raised before joining so that a running export loop sees it and returns, which lets join
        // finish. Without it the event thread would wait for the whole export to complete.
        abort = true;
        try
        {
            // Blocks the event thread until run has returned, including the Java2Excel cleanup
            // calls at its end. An interruption is ignored and closing continues.
            exportThread.join();
        }
        catch(InterruptedException interruptedException)
        {
        }
        setVisible(false);
        // jobDone is read only after the join, so it holds the exporter's final result; a
        // successful export closes without a message.
        if(jobDone)
            return;
        Object[] buttons = {
            Global.getResourceText(1006)
        };
        // Error message box with a single localized button, shown modally over this dialog.
        JOptionPane optionPane = new JOptionPane(Global.getResourceText(2801), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
        JDialog dialog = optionPane.createDialog(this, Global.getResourceText(2802));
        dialog.setVisible(true);
    }

    private void exportToExcelDialog_windowOpened(WindowEvent e)
    {
        // Started on open rather than in the constructor, so the export runs only once the dialog
        // is on screen and the setters called before showing it have taken effect.
        exportThread.start();
        timer.start();
    }

    private void createTimer()
    {
        // Fires every 100 ms on the event thread; the export thread never touches the progress bar
        // itself.
        timer = new Timer(100, new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                timer_actionPerformed(e);
            }
        });
    }

    private void timer_actionPerformed(ActionEvent e)
    {
        JProgressBar bar = progressBar;
        // Redraws only when the stored percentage has changed. For a progress of 37 the bar shows
        // value 37 and the text 37%.
        if(bar.getValue() != progress)
        {
            bar.setValue(progress);
            bar.setString((new StringBuilder()).append(progress).append("%").toString());
        }
    }

    /**
     * Must be one of the constants above and must be set before the dialog is shown, because the
     * export thread reads it when the window opens.
     */
    public void setWhat(int what)
    {
        this.what = what;
    }

    public void setObject(Object obj)
    {
        this.obj = obj;
    }

    /**
     * The selection setters take effect only if called before the dialog opens; exportChannels and
     * the row exporters read the flags while writing.
     */
    public void setSpectrumSelected(boolean selected)
    {
        spectrumSelected = selected;
    }

    public void setOctave1Selected(boolean selected)
    {
        octave1Selected = selected;
    }

    public void setOctave3Selected(boolean selected)
    {
        octave3Selected = selected;
    }

    public void setSignalSelected(boolean selected)
    {
        signalSelected = selected;
    }

    /**
     * Runs one export off the event thread, then releases the spreadsheet application and the OLE
     * state whatever the result.
     */
    private class ExportThread extends Thread
    {

        private JDialog dialog = null;

        public ExportThread(JDialog owner)
        {
            dialog = owner;
        }

        public void run()
        {
            // This result decides whether the close handler reports an error.
            jobDone = exporter.export(what);
            // Cleanup runs after every export, including failed and aborted ones, and before the
            // close event is posted.
            java2Excel.freeApplication();
            Java2Excel.uninitializeOle();
            // When the export ends by itself, a WINDOW_CLOSING event posted to the system queue
            // closes the dialog on the event thread through the normal close handler. After a user
            // close, abort is already set and that handler is already waiting, so no second event
            // is posted.
            if(!abort && dialog != null)
            {
                WindowEvent event = new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING);
                EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                queue.postEvent(event);
            }
        }
    }

    /**
     * Each routine first starts the application, makes it visible and adds a workbook, returning
     * false if any step fails. It then writes cells with setCell(column, row, text) at 1-based
     * positions, returning false on the first failed write.
     */
    private class Exporter
    {

        public boolean export(int what)
        {
            switch(what)
            {
                case DESCRIPTION:
                    return exportDescription();

                case SPECTRUM:
                    return exportSpectrum();

                case REGISTRATOR:
                    return exportRegistrator();

                case SIGNAL_ONLY:
                    return exportSignalOnly();

                case SPECTRUM_ONLY:
                    // The three spectrum-only kinds share one routine and differ only in the
                    // LocalData array they pass. Without LocalData the routine gets null and
                    // writes nothing.
                    return exportSpectrumOnly(localData == null ? null : localData.spectrum);

                case OCTAVE1_ONLY:
                    return exportSpectrumOnly(localData == null ? null : localData.octave1);

                case OCTAVE3_ONLY:
                    return exportSpectrumOnly(localData == null ? null : localData.octave3);

                case DECREMENT:
                    return exportDecrement();
            }
            return false;
        }

        private boolean exportDescription()
        {
            Java2Excel j2e = java2Excel;
            if(!j2e.createApplication())
                return false;
            if(!j2e.setVisible())
                return false;
            if(!j2e.addWorkbook())
                return false;
            // The whole description text goes into the first cell, column 1 row 1. On success,
            // progress jumps straight to 100.
            if(!j2e.setCell(1, 1, Global.query.description.text))
            {
                return false;
            } else
            {
                progress = 100;
                return true;
            }
        }
        
        private boolean exportDecrement()
        {
            boolean res = false;
            Java2Excel j2e = java2Excel;
            if(!j2e.createApplication())
                return res;
            if(!j2e.setVisible())
                return res;
            if(!j2e.addWorkbook())
                return res;
            // Widths for the first twelve columns. The item table uses columns 1 to 6 here, and
            // the channel blocks use columns 2 to 12.
            int columnWidths[] = {
                    10, 10, 10, 16, 24, 20, 20, 20, 10, 10, 
                    10, 10
                };
                for(int i = 0; i < columnWidths.length; i++)
                    if(!j2e.setColumnWidth(i + 1, columnWidths[i]))
                        return res;

                    // Resource ids of the six header texts. Only the first six of the alignments
                    // below are used, one for each header.
                    int primaryColumnNames[] = {
                    1179, 1180, 1181, 1182, 1220, 1196
                };
                    int primaryColumnAlignments[] = {
                    Java2Excel.RIGHT_ALIGNMENT, Java2Excel.RIGHT_ALIGNMENT, Java2Excel.RIGHT_ALIGNMENT, Java2Excel.LEFT_ALIGNMENT,
                    Java2Excel.CENTER_ALIGNMENT, Java2Excel.RIGHT_ALIGNMENT, Java2Excel.CENTER_ALIGNMENT, Java2Excel.CENTER_ALIGNMENT
                };
                Data.DataList list = Global.decrementQuery.dataList;
                int count = list.getCount();
                // row is the next free worksheet row. It moves down as headers, items and channel
                // blocks are written.
                int row = 1;
                for(int i = 0; i < count && !abort; i++)
                {
                    
                    // When only item rows are exported, the header is written once at the top.
                    // With spectrum or signal selected it is repeated above each item. Octave
                    // flags are not tested here, so octave selections alone add no channel blocks
                    // in this export.
                    if(i == 0 || spectrumSelected || signalSelected)
                    {
                        for(int j = 0; j < primaryColumnNames.length; j++)
                            if(!j2e.setCell(j + 1, row, Global.getResourceText(primaryColumnNames[j])))
                                return res;
                        
                        row++;
                    }
                    
                    Data.Item item = list.getItem(i);
                    String text[] = new String[primaryColumnNames.length];
                    // Date and time both come from item.date and are split into two columns.
                    text[0] = Global.dateToStr(item.date);
                    text[1] = Global.timeToStr(item.date);
                    text[2] = Integer.toString(item.number);
                    text[3] = Global.objToStr(item);
                    text[4] = Global.measureParamToStr(item.measureParam);
                    text[5] = Global.periodToStr(item.period);
                    for(int j = 0; j < primaryColumnNames.length; j++)
                    {
                        if(!j2e.setCell(j + 1, row, text[j]))
                            return res;
                        if(!j2e.setCellAlignment(j + 1, row, primaryColumnAlignments[j]))
                            return res;
                    }

                    row++;
                    if(spectrumSelected || signalSelected){
                    // exportChannels returns [Boolean ok, Integer nextRow]. A false flag ends the
                    // whole export with false. Adding one to the returned row leaves a blank row
                    // before the next header.
                    Object result[] = exportChannels(j2e, item, row);
                    if(!(Boolean)result[0])
                        return res;
                    row = ((Integer)result[1]).intValue();
                    row++;
                    }
                    // Integer percentage of items done. With 3 items, progress goes 33, 66, 100.
                    progress = ((i + 1) * 100) / count;
                }

                // Also reached when abort stopped the loop early, so a cancelled export still
                // counts as done.
                return true;
        }

        private boolean exportSpectrum()
        {
            boolean res = false;
            Java2Excel j2e = java2Excel;
            if(!j2e.createApplication())
                return res;
            if(!j2e.setVisible())
                return res;
            if(!j2e.addWorkbook())
                return res;
            int columnWidths[] = {
                10, 10, 10, 16, 24, 20, 20, 20, 10, 10, 
                10, 10
            };
            for(int i = 0; i < columnWidths.length; i++)
                if(!j2e.setColumnWidth(i + 1, columnWidths[i]))
                    return res;

            int primaryColumnNames[] = {
                1179, 1180, 1181, 1182, 1220, 1196, 1206, 1207
            };
            int primaryColumnAlignments[] = {
                Java2Excel.RIGHT_ALIGNMENT, Java2Excel.RIGHT_ALIGNMENT, Java2Excel.RIGHT_ALIGNMENT, Java2Excel.LEFT_ALIGNMENT,
                Java2Excel.CENTER_ALIGNMENT, Java2Excel.RIGHT_ALIGNMENT, Java2Excel.CENTER_ALIGNMENT, Java2Excel.CENTER_ALIGNMENT
            };
            // Requires obj to be a SpectrumPanel. The item count and each item come from that
            // panel's multi-table.
            SpectrumPanel parent = (SpectrumPanel)obj;
            Data.DataList list = Global.query.dataList;
            int count = parent.getMultiTableRowCount();
            int row = 1;
            for(int i = 0; i < count && !abort; i++)
            {
                if(i == 0 || spectrumSelected || octave1Selected || octave3Selected || signalSelected)
                {
                    for(int j = 0; j < primaryColumnNames.length; j++)
                        if(!j2e.setCell(j + 1, row, Global.getResourceText(primaryColumnNames[j])))
                            return res;

                    row++;
                }
                Data.Item item = parent.getMultiTableSpectrumItem(i);
                String text[] = new String[primaryColumnNames.length];
                text[0] = Global.dateToStr(item.date);
                text[1] = Global.timeToStr(item.date);
                text[2] = Integer.toString(item.number);
                text[3] = "";
                // The object name column depends on the interface language: English reads objEng,
                // Russian reads objRus, and any other language leaves the cell empty.
                if(Global.languageResource.getLanguage().compareToIgnoreCase("english") == 0)
                    text[3] = Global.query.objList.getNameById(item.objEng);
                if(Global.languageResource.getLanguage().compareToIgnoreCase("russian") == 0)
                    text[3] = Global.query.objList.getNameById(item.objRus);
                text[4] = Global.measureParamToStr(item.measureParam);
                text[5] = Global.periodToStr(item.period);
                // Adds two columns over the decrement table, spectrum type and window type, so
                // that all eight header entries and alignments are used.
                text[6] = Global.spectrumTypeToStr(item.spectrumType);
                text[7] = Global.windowTypeToStr(item.windowType);
                for(int j = 0; j < primaryColumnNames.length; j++)
                {
                    if(!j2e.setCell(j + 1, row, text[j]))
                        return res;
                    if(!j2e.setCellAlignment(j + 1, row, primaryColumnAlignments[j]))
                        return res;
                }

                row++;
                if(spectrumSelected || octave1Selected || octave3Selected || signalSelected)
                {
                    Object result[] = exportChannels(j2e, item, row);
                    if(!(Boolean)result[0])
                        return res;
                    row = ((Integer)result[1]).intValue();
                    row++;
                }
                progress = ((i + 1) * 100) / count;
            }

            res = true;
            return res;
        }

        /**
         * Writes, starting at row, one block per non-null channel of item. Each block has a
         * numbered channel label in column 2, then, for each selected kind the channel holds, a
         * title in column 3 followed by that kind's data. Returns the success flag and the next
         * free row.
         */
        private Object[] exportChannels(Java2Excel j2e, Data.Item item, int row)
        {
            boolean done = false;
            int i = 0;
            // The label lets a failure deep in the inner loops leave the channel loop at once,
            // with done still false.
            channels:
            do
            {
                // Normal end once every channel has been visited; an empty channels array ends
                // here at once.
                if(i >= item.channels.length)
                {
                    done = true;
                    break;
                }
                Data.Channel channel = item.channels[i];
                if(channel != null)
                {
                    // Channel numbers in the sheet are 1-based, so channels[0] is labelled 1
                    // followed by resource text 2803.
                    String text = (new StringBuilder()).append(Integer.toString(i + 1)).append(Global.getResourceText(2803)).toString();
                    if(!j2e.setCell(2, row, text))
                        break;
                    row++;
                    if(spectrumSelected && channel.spectrum != null)
                    {
                        Spectrum spectrum[] = channel.spectrum;
                        text = Global.getResourceText(2804);
                        if(!j2e.setCell(3, row, text))
                            break;
                        row++;
                        // Values are laid out in bands of two rows, frequencies above amplitudes.
                        // colIndex 0 starts a band with a caption at column 3 and the first value
                        // at column 4. colIndex then runs 2, 3, and so on to 9, and (9+1)%10 = 0,
                        // so j = 0..8 land in columns 4 to 12. Each band therefore holds nine
                        // values, and j = 9 starts the next band.
                        int colIndex = 0;
                        for(int j = 0; j < spectrum.length; j++)
                        {
                            int col = 3 + colIndex;
                            if(colIndex == 0)
                            {
                                // Each band after the first moves down two rows, below the
                                // previous frequency and amplitude rows.
                                if(j != 0)
                                    row += 2;
                                text = Global.getResourceText(2805);
                                if(!j2e.setCell(col, row, text))
                                    break channels;
                                // The unit caption for the amplitude row depends on measureParam:
                                // 0 uses text 2806, 1 and 2 use text 2807, and any other value
                                // leaves the caption empty.
                                switch(item.measureParam)
                                {
                                    case 0:
                                        text = Global.getResourceText(2806);
                                        break;

                                    case 1:
                                        text = Global.getResourceText(2807);
                                        break;

                                    case 2:
                                        text = Global.getResourceText(2807);
                                        break;

                                    default:
                                        text = "";
                                        break;
                                }
                                if(!j2e.setCell(col, row + 1, text))
                                    break channels;
                                if(!j2e.setCellAlignment(col, row, Java2Excel.RIGHT_ALIGNMENT))
                                    break channels;
                                if(!j2e.setCellAlignment(col, row + 1, Java2Excel.RIGHT_ALIGNMENT))
                                    break channels;
                                col++;
                                colIndex++;
                            }
                            text = Global.frequencyToStr(spectrum[j].frequency, ( item.decrement ) ? 3 : 3);
                            if(!j2e.setCell(col, row, text))
                                break channels;
                            text = Global.amplitudeToStr(spectrum[j].amplitude);
                            if(!j2e.setCell(col, row + 1, text))
                                break channels;
                            if(!j2e.setCellAlignment(col, row, Java2Excel.RIGHT_ALIGNMENT))
                                break channels;
                            if(!j2e.setCellAlignment(col, row + 1, Java2Excel.RIGHT_ALIGNMENT))
                                break channels;
                            colIndex = (colIndex + 1) % 10;
                            if(abort)
                                break channels;
                        }

                        // Skips past the last band's two rows so the next section starts below it.
                        row += 2;
                    }
                    if(octave1Selected && channel.octave1 != null)
                    {
                        Spectrum octave1[] = channel.octave1;
                        text = Global.getResourceText(2808);
                        if(!j2e.setCell(3, row, text))
                            break;
                        row++;
                        int colIndex = 0;
                        for(int j = 0; j < octave1.length; j++)
                        {
                            int col = 3 + colIndex;
                            if(colIndex == 0)
                            {
                                if(j != 0)
                                    row += 2;
                                text = Global.getResourceText(2805);
                                if(!j2e.setCell(col, row, text))
                                    break channels;
                                // Same band layout as the spectrum, but here only measureParam 1
                                // maps to text 2807; a value of 2 falls to the empty default.
                                switch(item.measureParam)
                                {
                                    case 0:
                                        text = Global.getResourceText(2806);
                                        break;

                                    case 1:
                                        text = Global.getResourceText(2807);
                                        break;

                                    default:
                                        text = "";
                                        break;
                                }
                                if(!j2e.setCell(col, row + 1, text))
                                    break channels;
                                if(!j2e.setCellAlignment(col, row, Java2Excel.RIGHT_ALIGNMENT))
                                    break channels;
                                if(!j2e.setCellAlignment(col, row + 1, Java2Excel.RIGHT_ALIGNMENT))
                                    break channels;
                                col++;
                                colIndex++;
                            }
                            text = Global.frequencyToStr(octave1[j].frequency, 3);
                            if(!j2e.setCell(col, row, text))
                                break channels;
                            text = Global.amplitudeToStr(octave1[j].amplitude);
                            if(!j2e.setCell(col, row + 1, text))
                                break channels;
                            if(!j2e.setCellAlignment(col, row, Java2Excel.RIGHT_ALIGNMENT))
                                break channels;
                            if(!j2e.setCellAlignment(col, row + 1, Java2Excel.RIGHT_ALIGNMENT))
                                break channels;
                            colIndex = (colIndex + 1) % 10;
                            if(abort)
                                break channels;
                        }

                        row += 2;
                    }
                    if(octave3Selected && channel.octave3 != null)
                    {
                        // Third-octave data uses the same band layout as the octave data, under
                        // title text 2809.
                        Spectrum octave3[] = channel.octave3;
                        text = Global.getResourceText(2809);
                        if(!j2e.setCell(3, row, text))
                            break;
                        row++;
                        int colIndex = 0;
                        for(int j = 0; j < octave3.length; j++)
                        {
                            int col = 3 + colIndex;
                            if(colIndex == 0)
                            {
                                if(j != 0)
                                    row += 2;
                                text = Global.getResourceText(2805);
                                if(!j2e.setCell(col, row, text))
                                    break channels;
                                switch(item.measureParam)
                                {
                                    case 0:
                                        text = Global.getResourceText(2806);
                                        break;

                                    case 1:
                                        text = Global.getResourceText(2807);
                                        break;

                                    default:
                                        text = "";
                                        break;
                                }
                                if(!j2e.setCell(col, row + 1, text))
                                    break channels;
                                if(!j2e.setCellAlignment(col, row, Java2Excel.RIGHT_ALIGNMENT))
                                    break channels;
                                if(!j2e.setCellAlignment(col, row + 1, Java2Excel.RIGHT_ALIGNMENT))
                                    break channels;
                                col++;
                                colIndex++;
                            }
                            text = Global.frequencyToStr(octave3[j].frequency, 3);
                            if(!j2e.setCell(col, row, text))
                                break channels;
                            text = Global.amplitudeToStr(octave3[j].amplitude);
                            if(!j2e.setCell(col, row + 1, text))
                                break channels;
                            if(!j2e.setCellAlignment(col, row, Java2Excel.RIGHT_ALIGNMENT))
                                break channels;
                            if(!j2e.setCellAlignment(col, row + 1, Java2Excel.RIGHT_ALIGNMENT))
                                break channels;
                            colIndex = (colIndex + 1) % 10;
                            if(abort)
                                break channels;
                        }

                        row += 2;
                    }
                    if(signalSelected && channel.entrySignal != null)
                    {
                        // The signal is written as a single column at column 3, one sample per
                        // row; colIndex stays 0 in this loop.
                        short signal[] = channel.entrySignal;
                        text = Global.getResourceText(2810);
                        if(!j2e.setCell(3, row, text))
                            break;
                        row++;
                        int colIndex = 0;
                        for(int k = 0; k < signal.length; k++)
                        {
                            int col = 3 + colIndex;
                            // row advances before each write, so one row stays empty between the
                            // title and the first sample.
                            row++;
                            // Each sample is scaled by the channel's measureK before it is
                            // formatted.
                            text = Global.signalToStr((float)signal[k] * channel.measureK);
                            if(!j2e.setCell(col, row, text))
                                break channels;
                            if(!j2e.setCellAlignment(col, row, Java2Excel.RIGHT_ALIGNMENT))
                                break channels;
                            if(abort)
                                break channels;
                        }

                        row++;
                    }
                }
                i++;
            } while(true);
            // done || abort means an abort counts as success, so the caller stops without
            // reporting a failure. A failed cell write without abort gives false.
            Object result[] = {
                new Boolean(done || abort), new Integer(row)
            };
            return result;
        }

        /**
         * Exports a time window of the loaded signal in LocalData. Column 1 holds each sample
         * scaled by measureK, or by 1 when Global.useAdcCode is set; column 2 holds the raw code.
         */
        private boolean exportSignalOnly()
        {
            boolean res = false;
            Java2Excel j2e = java2Excel;
            if(!j2e.createApplication())
                return res;
            if(!j2e.setVisible())
                return res;
            if(!j2e.addWorkbook())
                return res;
            // A missing LocalData or signal loader counts as success and leaves an empty workbook
            // open.
            if(localData == null)
                return true;
            ISignal signal = localData.signalLoader;
            int n;
            if(signal == null)
            {
                return true;
            } else
            {
                n = signal.getLength();
                // Times map to sample indices through n / signalDuration. For n = 1000,
                // signalDuration 2.0, t0 0.5 and duration 1.0, this gives t0Index 250 and
                // durationIndex 250 + 500 = 750.
                int t0Index = (int)(((double)n / localData.signalDuration) * localData.t0);
                int durationIndex = t0Index + (int)(((double)n / localData.signalDuration) * localData.duration);
                // Only the end index is clamped to the signal length. A window that is empty or
                // reversed writes no rows, so count is never used as a divisor.
                if(durationIndex > n)
                    durationIndex = n;
                // Positions the loader once; each next() then yields the following sample, one per
                // loop pass.
                signal.setPosition(t0Index);
                int count = durationIndex - t0Index;
                int row = 1;
                float measureK = 1.0F;
                if(!Global.useAdcCode)
                    measureK = localData.measureK;
                for(int i = t0Index; i < durationIndex; i++)
                {
                    short currPoint = signal.next();
                    if(!j2e.setCell(1, row, Global.amplitudeToStr((float)currPoint * measureK)))
                        return res;
                    if(!j2e.setCell(2, row, Global.amplitudeToStr(currPoint)))
                        return res;
                    // Percentage of the window written. In the example above, the first sample
                    // gives (250 - 250 + 1) * 100 / 500 = 0 and the last gives 100.
                    progress = ((i - t0Index + 1) * 100) / count;
                    row++;
                    if(abort)
                        break;
                }

                res = true;
                return res;
            }
        }

        /**
         * Writes only the amplitudes of the given array, one per row in column 1. A null array
         * counts as success with an empty workbook, and an empty array writes nothing.
         */
        private boolean exportSpectrumOnly(Spectrum[] spectrum)
        {
            boolean res = false;
            Java2Excel j2e = java2Excel;
            if(!j2e.createApplication())
                return res;
            if(!j2e.setVisible())
                return res;
            if(!j2e.addWorkbook())
                return res;
            if(spectrum == null)
                return true;
            int n = spectrum.length;
            int row = 1;
            for(int i = 0; i < n; i++)
            {
                if(!j2e.setCell(1, row, Global.amplitudeToStr(spectrum[i].amplitude)))
                    return res;
                // For 8 points, progress runs 12, 25, 37, 50, 62, 75, 87, 100.
                progress = ((i + 1) * 100) / n;
                row++;
                if(abort)
                    break;
            }

            res = true;
            return res;
        }
    }

    /**
     * Exports recorder entries from Global.registratorQuery under a five-column header. When
     * signalSelected is set, it also writes the full signal of each channel below each entry. It
     * is declared on the dialog itself, and Exporter.export reaches it as a method of the
     * enclosing instance.
     */
    private boolean exportRegistrator()
    {
        boolean res = false;
        Java2Excel j2e = java2Excel;
        if(!j2e.createApplication())
            return res;
        if(!j2e.setVisible())
            return res;
        if(!j2e.addWorkbook())
            return res;
        int columnWidths[] = {
            10, 10, 16, 16, 14
        };
        for(int i = 0; i < columnWidths.length; i++)
            if(!j2e.setColumnWidth(i + 1, columnWidths[i]))
                return res;

        int primaryColumnNames[] = {
            2601, 2602, 2603, 2604, 2605
        };
        int primaryColumnAlignments[] = {
            Java2Excel.RIGHT_ALIGNMENT, Java2Excel.RIGHT_ALIGNMENT, Java2Excel.RIGHT_ALIGNMENT,
            Java2Excel.LEFT_ALIGNMENT, Java2Excel.CENTER_ALIGNMENT
        };
        Data.RegistratorList list = Global.registratorQuery.registratorList;
        // Takes all entries when registratorExcelAllChoosed is set; otherwise takes one entry, the
        // one at Global.registratorItemIndex. An empty list gives no rows and a true result.
        int count = Global.registratorExcelAllChoosed ? list.getCount() : Math.min(list.getCount(), 1);
        int row = 1;
        for(int i = 0; i < count && !abort; i++)
        {
            if(i == 0 || signalSelected)
            {
                for(int j = 0; j < primaryColumnNames.length; j++)
                    if(!j2e.setCell(j + 1, row, Global.getResourceText(primaryColumnNames[j])))
                        return res;

                row++;
            }
            Data.RegistratorItem item = (Data.RegistratorItem)list.getItem(Global.registratorExcelAllChoosed ? i : Global.registratorItemIndex);
            String text[] = new String[primaryColumnNames.length];
            text[0] = Global.dateToStr(item.date);
            text[1] = Global.timeToStr(item.date);
            // Duration is computed from signal length and range, using the decrement formula for
            // decrement entries.
            text[2] = Global.durationToStr(item.decrement ? Global.calcDecrementDuration(item.signalLength, item.range) : Global.calcDuration(item.signalLength, item.range));
            text[3] = "";
            if(Global.languageResource.getLanguage().compareToIgnoreCase("english") == 0)
                text[3] = Global.query.objList.getNameById(item.objEng);
            if(Global.languageResource.getLanguage().compareToIgnoreCase("russian") == 0)
                text[3] = Global.query.objList.getNameById(item.objRus);
            // The range text also switches on item.decrement, the same way as the duration.
            text[4] = item.decrement ? Global.decrementRangeToStr(item.range) :Global.rangeToStr(item.range);
            for(int j = 0; j < primaryColumnNames.length; j++)
            {
                if(!j2e.setCell(j + 1, row, text[j]))
                    return res;
                if(!j2e.setCellAlignment(j + 1, row, primaryColumnAlignments[j]))
                    return res;
            }

            row++;
            if(signalSelected)
            {
                // An extra row leaves a blank line between the entry and its channel blocks.
                row++;
                Object result[] = exportRegistratorChannels(j2e, item, row);
                if(!(Boolean)result[0])
                    return res;
                row = ((Integer)result[1]).intValue();
                row++;
            }
            progress = ((i + 1) * 100) / count;
        }

        res = true;
        return res;
    }

    /**
     * Works like exportChannels, but reads each channel's samples through a new SignalLoader built
     * from the channel index and item.storage. Samples go in column 2 under the channel label, and
     * the method returns the same [flag, next row] pair.
     */
    private Object[] exportRegistratorChannels(Java2Excel j2e, Data.RegistratorItem item, int row)
    {
        boolean done = false;
        ISignal signal = null;
        int m = 0;
        channels:
        do
        {
            if(m >= item.channels.length)
            {
                done = true;
                break;
            }
            Data.Channel channel = item.channels[m];
            if(channel != null)
            {
                String text = (new StringBuilder()).append(Integer.toString(m + 1)).append(Global.getResourceText(2803)).toString();
                if(!j2e.setCell(2, row, text))
                    break;
                row++;
                // A new loader is made for each non-null channel; rewind then starts it at the
                // first sample.
                signal = new SignalLoader(m, item.storage, false);
                if(signalSelected)
                {
                    int n = signal.getLength();
                    signal.rewind();
                    float measureK = 1.0F;
                    // Samples are scaled by the channel's measureK unless Global.useAdcCode asks
                    // for raw codes.
                    if(!Global.useAdcCode)
                        measureK = channel.measureK;
                    for(int i = 0; i < n; i++)
                    {
                        if(!j2e.setCell(2, row, Global.amplitudeToStr((float)signal.next() * measureK)))
                            break channels;
                        // The percentage is computed from this channel's index and length. For n =
                        // 100, m = 1 and i = 49 it is (50 + 100) * 100 / 400 = 37. It replaces the
                        // per-entry percentage while samples are being written.
                        progress = ((i + 1 + m * n) * 100) / (n * 4);
                        row++;
                        if(abort)
                            break channels;
                    }

                    row++;
                }
            }
            m++;
        } while(true);
        Object result[] = {
            new Boolean(done || abort), new Integer(row)
        };
        return result;
    }

    /**
     * Plain holder passed in through setLocalData and read by the SIGNAL_ONLY export and the three
     * spectrum-only exports. A null holder, loader or array makes those exports return true with
     * an empty workbook.
     */
    public static class LocalData
    {

        public short signal[] = null;
        public ISignal signalLoader = null;
        /**
         * signalDuration, t0 and duration must share one unit, because exportSignalOnly turns t0
         * and duration into sample indices using signal length / signalDuration.
         */
        public double signalDuration = 0.0D;
        public double t0 = 0.0D;
        public double duration = 0.0D;
        /**
         * Scale factor for SIGNAL_ONLY samples; it is ignored when Global.useAdcCode is set.
         */
        public float measureK = 0.0F;
        public Spectrum spectrum[] = null;
        public Spectrum octave1[] = null;
        public Spectrum octave3[] = null;


        public LocalData()
        {
        }
    }

}
