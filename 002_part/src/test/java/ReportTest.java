/*
 * Opens File > Report on each file tab, and Print in the registrator signal and spectrum windows,
 * then checks the text of the printed pages. preview renders the preview dialog's book as
 * PostScript and returns each drawn string on its own line, so tests compare against values
 * formatted by Global: dates, times, resource texts and amplitudes that max and tableRow compute
 * from the records. Each test begins with Analyser.newFile, and close clears any preview left
 * open.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.StreamPrintServiceFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * File > Report and the registrator windows' Print: the preview's pages carry the records read from the device stand-in.
 */
class ReportTest {

    static void showTab(int index) {
        // Tab 0 is the description, 1 the spectra, 2 the decrement and 3 the registrator records,
        // as the report dialogs opened after each one show.
        JTabbedPane tabs = (JTabbedPane) Gui.get(Analyser.frame, "fileTabbedPane");
        Gui.edt(() -> tabs.setSelectedIndex(index));
    }

    /** Waits for the preview's pages, prints them to PostScript through the report and returns the strings drawn. */
    static String preview() {
        ReportPreviewDialog dialog = Gui.window(ReportPreviewDialog.class);
        Gui.idle();
        Book book = (Book) Gui.get(dialog, "book");
        assertTrue(book.getNumberOfPages() > 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Gui.edt(() -> {
            try {
                PrinterJob job = PrinterJob.getPrinterJob();
                // Uses the first PostScript stream service found and writes into out; any printing
                // failure is rethrown unchecked, so the test fails.
                job.setPrintService(StreamPrintServiceFactory.lookupStreamPrintServiceFactories(null, "application/postscript")[0].getPrintService(out));
                job.setPageable(book);
                job.print();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        StringBuilder text = new StringBuilder();
        // Matches each hex string drawn by an S operator with three operands, and each match
        // becomes one line of the result, decoded byte for byte as ISO-8859-1.
        Matcher m = Pattern.compile("<([0-9a-f]*)> \\S+ \\S+ \\S+ S\n").matcher(out.toString(StandardCharsets.ISO_8859_1));
        while (m.find()) {
            text.append(new String(HexFormat.of().parseHex(m.group(1)), StandardCharsets.ISO_8859_1)).append('\n');
        }
        return text.toString();
    }

    static float max(Spectrum[] spectrum) {
        // Starting at 0 means an empty spectrum gives 0.
        float max = 0;
        for (Spectrum s : spectrum) {
            max = Math.max(max, s.amplitude);
        }
        return max;
    }

    /** The largest value of the first channel's signal (reopens the channel's shared file: call after printing). */
    static float max(Data.RegistratorItem item) {
        SignalLoader signal = new SignalLoader(0, item.storage, false);
        short max = 0;
        // Reads getLength samples in turn with next, and the largest count is then scaled by the
        // first channel's K.
        for (int i = signal.getLength(); i > 0; i--) {
            max = (short) Math.max(max, signal.next());
        }
        return item.channels[0].measureK * max;
    }

    /** The signal table's row from index first of the first channel: its number, then its samples (call after printing). */
    static String tableRow(Data.RegistratorItem item, int first) {
        SignalLoader signal = new SignalLoader(0, item.storage, false);
        signal.setPosition(first);
        // The leading newline ties the number to the start of a drawn string, so a row index
        // cannot match the tail of a longer number.
        StringBuilder row = new StringBuilder("\n" + first + "\n");
        // The row holds at most ten values and stops at the signal's end.
        for (int i = first; i < Math.min(first + 10, signal.getLength()); i++) {
            row.append(Global.amplitudeToStr(item.channels[0].measureK * signal.next())).append('\n');
        }
        return row.toString();
    }

    static void closePreview() {
        for (Window w : Window.getWindows()) {
            if (w instanceof ReportPreviewDialog && w.isShowing()) {
                Gui.edt(() -> {
                    // The closing event lets the dialog run its own close handling before dispose
                    // removes it.
                    w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                    w.dispose();
                });
            }
        }
    }

    /** Closes the preview and the registrator windows. */
    @AfterEach
    void close() {
        closePreview();
        Analyser.newFile();
    }

    @Test
    void description() {
        Analyser.newFile();
        JTextArea text = (JTextArea) Gui.get(Gui.get(Analyser.frame, "descriptionPanel"), "textArea");
        // The two lines of the text area must come back as two drawn strings, one after the other.
        Gui.edt(() -> text.setText("Pump station 7\nsecond line"));
        showTab(0);
        Gui.click(Analyser.frame, "reportMenuItem");
        String printed = preview();
        assertTrue(printed.contains("Pump station 7\nsecond line"), printed);
    }

    @Test
    void spectra() {
        Analyser.newFile();
        Analyser.read();
        showTab(1);
        Gui.click(Analyser.frame, "reportMenuItem");
        Gui.window(SpectrumReportContentsDialog.class);
        Gui.press(Global.getResourceText(1000));
        Data.Item item = Global.query.dataList.getItem(0);
        String printed = preview();
        assertTrue(printed.contains(Global.dateToStr(item.date)), printed);
        // The first spectra record's date and its first channel's largest amplitude must both
        // appear in the printed pages.
        assertTrue(printed.contains(Global.amplitudeToStr(max(item.channels[0].spectrum))), printed);
    }

    @Test
    void decrement() {
        Analyser.newFile();
        Analyser.read();
        showTab(2);
        Gui.click(Analyser.frame, "reportMenuItem");
        Gui.window(DecrementReportContentsDialog.class);
        Gui.press(Global.getResourceText(1000));
        Data.Item item = Global.decrementQuery.dataList.getItem(0);
        String printed = preview();
        assertTrue(printed.contains(Global.dateToStr(item.date)), printed);
        // The test expects the decrement printed after "D = " in Java's own string form of the
        // value.
        assertTrue(printed.contains("D = " + item.channels[0].decrement.decrement), printed);
    }

    /** Opens the first channel's signal window from the registrator tab, takes the whole signal and prints it. */
    static String printSignalWindow() {
        JButton[] open = (JButton[]) Gui.get(Gui.get(Analyser.frame, "registratorPanel"), "m_arSignalChartFrameButton");
        Gui.later(open[0]::doClick);
        // Any SignalFramePanel matches, and resetDuration makes the part cover the whole signal
        // before printing.
        SignalFramePanel panel = Gui.find(SignalFramePanel.class, p -> true);
        Gui.edt(panel::resetDuration);
        Gui.click(panel, "printButton");
        return preview();
    }

    @Test
    void registratorAndThenTheSignalWindowWithItsPages() {
        Analyser.newFile();
        Analyser.read();
        showTab(3);
        Gui.click(Analyser.frame, "reportMenuItem");
        Gui.window(RegistratorReportContentsDialog.class);
        for (int id : new int[] {3401, 3402}) {
            // The two boxes are found by their captions, resource texts 3401 and 3402.
            JCheckBox box = Gui.find(JCheckBox.class, x -> Global.getResourceText(id).equals(x.getText()));
            Gui.edt(() -> box.setSelected(true));
        }
        Gui.press(Global.getResourceText(1000));
        Data.RegistratorItem item = (Data.RegistratorItem) Global.registratorQuery.registratorList.getItem(0);
        String printed = preview();
        // The preview is closed here so that the next preview call finds the signal window's
        // preview and not this one.
        closePreview();
        String signal = printSignalWindow();
        float max = max(item);
        // This is the index of the table's last row: for 4096 samples, 10 × (4095 / 10) = 4090, a
        // row holding samples 4090 to 4095.
        String lastRow = tableRow(item, 10 * ((item.signalLength - 1) / 10));
        assertTrue(printed.contains(Global.dateToStr(item.date)), printed);
        assertTrue(printed.contains(Global.amplitudeToStr(max)), printed);
        assertTrue(printed.contains(lastRow), lastRow);
        assertTrue(signal.contains(Global.getResourceText(2925)), signal);
        assertTrue(signal.contains(Global.amplitudeToStr(max)), signal);

        ReportPreviewDialog dialog = Gui.window(ReportPreviewDialog.class);
        // The signal window's preview is still open, and one Next plus one zoom-in are expected to
        // give page index 1 and zoom 125.
        Gui.click(dialog, "nextPageButton");
        Gui.click(dialog, "zoomInButton");
        Gui.idle();
        assertEquals(1, Gui.get(dialog, "currentPage"));
        assertEquals(125, Gui.get(dialog, "zoom"));
    }

    @Test
    void spectrumWindowPrintsEachTab() {
        Analyser.newFile();
        Analyser.read();
        showTab(3);
        JButton[] open = (JButton[]) Gui.get(Gui.get(Analyser.frame, "registratorPanel"), "m_arSpectrumCalculateButton");
        Gui.later(open[0]::doClick);
        Gui.press(Global.getResourceText(4307));
        Gui.idle();
        Object panel = Gui.get(Global.registratorSpectrumFrame, "registratorSpectrumFramePanel");
        // The shown channel is the one the panel has chosen; its spectrum, octave1 and octave3
        // arrays match the three tabs, whose print titles are resource texts 2926, 2928 and 2929.
        Data.Channel channel = ((Data.Item) Gui.get(panel, "m_currentItem")).channels[(Integer) Gui.get(panel, "m_iChannel")];
        Spectrum[][] shown = {channel.spectrum, channel.octave1, channel.octave3};
        int[] titles = {2926, 2928, 2929};
        for (int tab = 0; tab < 3; tab++) {
            // tab is copied because the lambda can only capture an effectively final variable.
            int index = tab;
            Gui.edt(() -> ((JTabbedPane) Gui.get(panel, "mainTabbedPane")).setSelectedIndex(index));
            Gui.click(panel, "printButton");
            String printed = preview();
            assertTrue(printed.contains(Global.getResourceText(titles[tab])), printed);
            assertTrue(printed.contains(Global.amplitudeToStr(max(shown[tab]))), printed);
            // The preview is closed on each pass so the next preview call finds the new dialog.
            closePreview();
        }
    }

    @Test
    void pageFormatIsKeptInTheConfig() {
        Analyser.newFile();
        PageFormat before = Global.getPageFormat();
        PageFormat pf = new PageFormat();
        Paper paper = new Paper();
        paper.setSize(612, 792);
        paper.setImageableArea(36, 54, 500, 700);
        pf.setPaper(paper);
        pf.setOrientation(PageFormat.LANDSCAPE);
        Global.setPageFormat(pf);
        Global.save();
        // The held format is cleared before load, so the format read next comes from the save and
        // load round trip.
        Global.pageFormat = null;
        Global.load();
        PageFormat loaded = Global.getPageFormat();
        JTextArea text = (JTextArea) Gui.get(Gui.get(Analyser.frame, "descriptionPanel"), "textArea");
        Gui.edt(() -> text.setText("Pump station 7"));
        showTab(0);
        Gui.click(Analyser.frame, "reportMenuItem");
        preview();
        PageFormat used = ((Book) Gui.get(Gui.window(ReportPreviewDialog.class), "book")).getPageFormat(0);
        // The old format is saved back before any assertion, so a failure still leaves the config
        // as it was.
        Global.setPageFormat(before);
        Global.save();
        // used is the first page's format in the report built after load, so the report follows
        // the saved orientation.
        assertEquals(PageFormat.LANDSCAPE, used.getOrientation());
        assertEquals(PageFormat.LANDSCAPE, loaded.getOrientation());
        assertEquals(pf.getWidth(), loaded.getWidth(), 0.01);
        assertEquals(pf.getHeight(), loaded.getHeight(), 0.01);
        assertEquals(pf.getImageableX(), loaded.getImageableX(), 0.01);
        assertEquals(pf.getImageableY(), loaded.getImageableY(), 0.01);
        assertEquals(pf.getImageableWidth(), loaded.getImageableWidth(), 0.01);
        assertEquals(pf.getImageableHeight(), loaded.getImageableHeight(), 0.01);
    }

    /** Goes to the registrator tab's last record and returns it. */
    static Data.RegistratorItem lastRegistratorRecord() {
        Object panel = Gui.get(Analyser.frame, "registratorPanel");
        Gui.click(Gui.get(panel, "navigator"), "lastButton");
        Gui.idle();
        return (Data.RegistratorItem) Gui.get(panel, "currentItem");
    }

    @Test
    void registratorWithoutAllRecordsPrintsTheCurrentRecord() {
        Analyser.newFile();
        Analyser.read();
        showTab(3);
        // The panel is moved to its last record first, so that is the record the report without
        // all records must show.
        String time = Global.timeToStr(lastRegistratorRecord().date);
        Gui.click(Analyser.frame, "reportMenuItem");
        RegistratorReportContentsDialog dialog = Gui.window(RegistratorReportContentsDialog.class);
        Gui.edt(() -> ((JCheckBox) Gui.get(dialog, "allCheckBox")).setSelected(false));
        Gui.press(Global.getResourceText(1000));
        String printed = preview();
        // The flag is set back before the asserts, so a failure does not leave later reports
        // limited to the current record.
        Global.registratorReportAllChoosed = true;
        assertTrue(printed.contains(time), printed);
        for (int i = 0; i < Global.registratorQuery.registratorList.getCount(); i++) {
            String other = Global.timeToStr(Global.registratorQuery.registratorList.getItem(i).date);
            // Other records may share the current record's time string; any other time must be
            // absent from the pages.
            assertTrue(other.equals(time) || !printed.contains(other), other + " in " + printed);
        }
    }
}
