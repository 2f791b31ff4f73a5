/*
 * Checks Excel export of each record kind on the records read in BeforeEach, comparing each
 * workbook with values computed through the same Global formatting functions. Each test triggers
 * the export through a menu item or button inside book. book deletes any earlier BookN.csv in the
 * working directory, runs the export, and waits up to 30 s for exactly one new workbook. It then
 * parses that workbook into rows of cells that cell reads by 1-based index, with "" for anything
 * out of range. After each test, all windows are closed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Export to Excel, each kind on the records read from the device stand-in, checked in the
 * BookN.csv the Excel stand-in writes in the working directory.
 */
class ExcelExportTest {

    private MainFrame frame;

    @BeforeEach
    void read() {
        frame = Analyser.newFile();
        Analyser.read();
    }

    @AfterEach
    void closeWindows() {
        Analyser.closeWindows();
    }

    /** 0: File > Export to Excel on the description tab. */
    @Test
    void description() throws Exception {
        String text = "Pump 2, \"bearing\"\nafter repair";
        showTab("descriptionPanel");
        JTextArea area = (JTextArea) Gui.get(Gui.get(frame, "descriptionPanel"), "textArea");
        Gui.edt(() -> area.setText(text));
        List<List<String>> book = book(() -> Gui.click(frame, "exportToExcelMenuItem"));
        // The text holds a comma, quotes and a newline, so it tests CSV quoting, which parse
        // undoes.
        assertEquals(text, cell(book, 1, 1));
    }

    /** 1: the toolbar's Excel button on the spectra tab, spectrum and both octave spectra chosen. */
    @Test
    void spectra() throws Exception {
        showTab("spectrumPanel");
        List<List<String>> book = book(() -> {
            Gui.click(frame, "exportToExcelButton");
            contents(SpectrumExcelContentsDialog.class, "spectrumCheckBox", true, "octave1CheckBox", true,
                    "octave3CheckBox", true, "signalCheckBox", false);
        });
        // The expected order is record, then each channel that is present, then spectrum, 1-octave
        // and 1/3-octave lines; the workbook must list them in that same order.
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < Global.query.dataList.getCount(); i++) {
            for (Data.Channel channel : Global.query.dataList.getItem(i).channels) {
                if (channel != null) {
                    expected.addAll(points(channel.spectrum));
                    expected.addAll(points(channel.octave1));
                    expected.addAll(points(channel.octave3));
                }
            }
        }
        // Guards against both lists being empty, which would let the equality pass trivially.
        assertFalse(expected.isEmpty());
        assertEquals(expected, points(book));
    }

    /** 7: File > Export to Excel on the decrement tab, spectrum chosen. */
    @Test
    void decrement() throws Exception {
        showTab("decrementPanel");
        List<List<String>> book = book(() -> {
            Gui.click(frame, "exportToExcelMenuItem");
            contents(DecrementExcelContentsDialog.class, "spectrumCheckBox", true, "signalCheckBox", false);
        });
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < Global.decrementQuery.dataList.getCount(); i++) {
            for (Data.Channel channel : Global.decrementQuery.dataList.getItem(i).channels) {
                if (channel != null) {
                    expected.addAll(points(channel.spectrum));
                }
            }
        }
        assertFalse(expected.isEmpty());
        assertEquals(expected, points(book));
    }

    /** 2: File > Export to Excel on the registrator tab, signal chosen. */
    @Test
    void registrator() throws Exception {
        showTab("registratorPanel");
        List<List<String>> book = book(() -> {
            Gui.click(frame, "exportToExcelMenuItem");
            contents(RegistratorExcelContentsDialog.class, "signalCheckBox", true);
        });
        Data.RegistratorItem item = (Data.RegistratorItem) Global.registratorQuery.registratorList.getItem(0);
        List<String> expected = new ArrayList<>();
        List<String> written = new ArrayList<>();
        for (int m = 0; m < item.channels.length; m++) {
            if (item.channels[m] != null) {
                expected.addAll(samples(new SignalLoader(m, item.storage, false), item.channels[m].measureK));
                // Finds the row whose column 2 holds the 1-based channel number followed by
                // resource text 2803; if there is none, r passes the last row and nothing is
                // collected.
                String label = (m + 1) + Global.getResourceText(2803);
                int r = 1;
                while (r <= book.size() && !label.equals(cell(book, r, 2))) {
                    r++;
                }
                // r++ skips the label row, and the samples run down column 2 until the first empty
                // cell.
                for (r++; !cell(book, r, 2).isEmpty(); r++) {
                    written.add(cell(book, r, 2));
                }
            }
        }
        assertFalse(expected.isEmpty());
        assertEquals(expected, written);
    }

    /** 3: the registrator signal window's Excel button, the whole signal shown. */
    @Test
    void registratorSignal() throws Exception {
        showTab("registratorPanel");
        Gui.later(((AbstractButton[]) Gui.get(Gui.get(frame, "registratorPanel"), "m_arSignalChartFrameButton"))[0]::doClick);
        Gui.window(RegistratorSignalFrame.class);
        Object panel = Gui.get(Global.registratorSignalFrame, "registratorSignalFramePanel");
        JSlider duration = (JSlider) Gui.get(Gui.get(panel, "durationControlPanel"), "paramSlider");
        // Moving the slider to its maximum makes the window and the export cover the whole signal.
        Gui.edt(() -> duration.setValue(duration.getMaximum()));
        List<List<String>> book = book(() -> Gui.click(panel, "exportToExcelButton"));

        ISignal signal = (ISignal) Gui.get(Gui.get(panel, "localData"), "signalLoader");
        Data.RegistratorItem item = (Data.RegistratorItem) Global.registratorQuery.registratorList.getItem(0);
        float measureK = item.channels[signal.getChannel()].measureK;
        signal.rewind();
        assertEquals(signal.getLength(), book.size());
        for (int i = 1; i <= book.size(); i++) {
            short sample = signal.next();
            // Column 1 holds the K-scaled sample and column 2 the raw count, in one row per
            // sample.
            assertEquals(Global.amplitudeToStr(sample * measureK), cell(book, i, 1));
            assertEquals(Global.amplitudeToStr(sample), cell(book, i, 2));
        }
    }

    /** 4, 5, 6: the registrator spectrum window's Excel button on its spectrum, 1-octave and 1/3-octave tabs. */
    @Test
    void registratorSpectrum() throws Exception {
        showTab("registratorPanel");
        Gui.later(((AbstractButton[]) Gui.get(Gui.get(frame, "registratorPanel"), "m_arSpectrumCalculateButton"))[0]::doClick);
        Gui.window(RegistratorSpectrumCalculateFrame.class);
        Object calculate = Gui.get(Gui.get(frame, "registratorPanel"), "spectrumCalculateFrame");
        Gui.click(Gui.get(calculate, "parametersPanel"), "m_calculateButton");
        Gui.idle();
        Object panel = Gui.get(Global.registratorSpectrumFrame, "registratorSpectrumFramePanel");
        Data.Item item = (Data.Item) Gui.get(panel, "m_currentItem");
        // m_iChannel picks the channel whose spectra the window shows.
        Data.Channel channel = item.channels[(Integer) Gui.get(panel, "m_iChannel")];
        Spectrum[][] shown = { channel.spectrum, channel.octave1, channel.octave3 };
        JTabbedPane tabs = (JTabbedPane) Gui.get(panel, "mainTabbedPane");
        for (int tab = 0; tab < 3; tab++) {
            int index = tab;
            Gui.edt(() -> tabs.setSelectedIndex(index));
            List<List<String>> book = book(() -> Gui.click(panel, "exportToExcelButton"));
            // The tab title is the failure message, so an empty tab shows which one failed.
            assertFalse(shown[tab].length == 0, tabs.getTitleAt(tab));
            assertEquals(shown[tab].length, book.size());
            for (int i = 0; i < shown[tab].length; i++) {
                assertEquals(Global.amplitudeToStr(shown[tab][i].amplitude), cell(book, i + 1, 1));
            }
        }
    }

    /** 2 with "All records" unticked: the registrator tab's current record only. */
    @Test
    void registratorWithoutAllRecords() throws Exception {
        showTab("registratorPanel");
        Data.RegistratorItem current = ReportTest.lastRegistratorRecord();
        List<List<String>> book = book(() -> {
            Gui.click(frame, "exportToExcelMenuItem");
            contents(RegistratorExcelContentsDialog.class, "signalCheckBox", false, "allCheckBox", false);
        });
        // Restored before the assertions, so the global flag is true again even when they fail.
        Global.registratorExcelAllChoosed = true;
        assertEquals(2, book.size());
        assertEquals(Global.timeToStr(current.date), cell(book, 2, 2));
    }

    private void showTab(String panel) {
        JTabbedPane tabs = (JTabbedPane) Gui.get(frame, "fileTabbedPane");
        Gui.edt(() -> tabs.setSelectedComponent((Component) Gui.get(frame, panel)));
    }

    /** Sets the showing contents dialog's check boxes (field name, then selected) and presses OK. */
    private static void contents(Class<? extends Window> type, Object... boxes) {
        Window dialog = Gui.window(type);
        Gui.edt(() -> {
            // boxes alternates between field name and tick; an odd count would run past the array.
            for (int i = 0; i < boxes.length; i += 2) {
                ((JCheckBox) Gui.get(dialog, (String) boxes[i])).setSelected((Boolean) boxes[i + 1]);
            }
        });
        // OK is clicked after the ticks are set on the event thread.
        Gui.click(dialog, "okButton");
    }

    /** "frequency=amplitude" as the spectra export writes them. */
    private static List<String> points(Spectrum[] spectrum) {
        List<String> points = new ArrayList<>();
        // A null spectrum, such as a missing octave, yields an empty list.
        for (int i = 0; spectrum != null && i < spectrum.length; i++) {
            points.add(Global.frequencyToStr(spectrum[i].frequency, 3) + "=" + Global.amplitudeToStr(spectrum[i].amplitude));
        }
        return points;
    }

    /** The frequency / amplitude row pairs of the workbook, in order. */
    private static List<String> points(List<List<String>> book) {
        List<String> points = new ArrayList<>();
        for (int r = 1; r <= book.size(); r++) {
            // A row whose column 3 equals resource text 2805 holds the frequencies from column 4
            // onward, and the row below holds their amplitudes in the same columns.
            if (cell(book, r, 3).equals(Global.getResourceText(2805))) {
                for (int c = 4; !cell(book, r, c).isEmpty(); c++) {
                    points.add(cell(book, r, c) + "=" + cell(book, r + 1, c));
                }
            }
        }
        return points;
    }

    private static List<String> samples(ISignal signal, float measureK) {
        List<String> samples = new ArrayList<>();
        signal.rewind();
        // Reads getLength samples in order from the start after rewind.
        for (int i = signal.getLength(); i > 0; i--) {
            samples.add(Global.amplitudeToStr(signal.next() * measureK));
        }
        return samples;
    }

    /** Runs the export and returns the cells of the workbook the Excel stand-in wrote for it. */
    private static List<List<String>> book(Runnable export) throws Exception {
        // Deleting older workbooks means the single file found afterwards belongs to this export.
        for (File f : books()) {
            f.delete();
        }
        export.run();
        long end = System.currentTimeMillis() + 30000;
        while (books().length == 0 && System.currentTimeMillis() < end) {
            Gui.pause(50);
        }
        Gui.idle();
        File[] written = books();
        assertEquals(1, written.length, "workbooks written");
        return parse(Files.readString(written[0].toPath()));
    }

    private static File[] books() {
        // Matches Book followed by one or more digits and .csv, in the working directory.
        return new File(System.getProperty("user.dir")).listFiles((d, name) -> name.matches("Book\\d+\\.csv"));
    }

    private static String cell(List<List<String>> book, int row, int col) {
        // Indexes are 1-based; anything past the data returns "", which ends the scanning loops.
        if (row > book.size() || col > book.get(row - 1).size()) {
            return "";
        }
        return book.get(row - 1).get(col - 1);
    }

    private static List<List<String>> parse(String csv) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < csv.length(); i++) {
            char c = csv.charAt(i);
            // Inside quotes, a doubled quote stands for one quote character and moves past both.
            if (quoted && c == '"' && i + 1 < csv.length() && csv.charAt(i + 1) == '"') {
                cell.append(c);
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == ',' || c == '\n')) {
                row.add(cell.toString());
                cell.setLength(0);
                if (c == '\n') {
                    rows.add(row);
                    row = new ArrayList<>();
                }
            } else {
                cell.append(c);
            }
        }
        return rows;
    }
}
