/*
 * Drives the registrator tab on the records read at the start of each test and checks what its
 * charts, navigator, signal window and spectrum calculation produce. read opens the panel and
 * keeps it in panel, so every other helper acts on that panel. Chart checks go through
 * SpectraTabTest's peak and bounds, where bounds gives minimum x, maximum x, minimum y and maximum
 * y. Expected values follow from sample and each channel's K: channel index j peaks at 3000 ×
 * 0.001 (j + 1), which gives 3.0, 6.0, 9.0 and 12.0.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Registrator tab jobs on the stand-in's registrator records (range 0: 4096 dots at 256 Hz, channel j a sine
 * at 8 * 2^j Hz of 3000 counts, K 0.001 (j + 1); the second has channels 2 and 3 only, the third is a
 * decrement record).
 */
class RegistratorTabTest {

    private RegistratorPanel panel;

    private Data.RegistratorItem read() {
        // After this the current item is the first record, which navigate relies on when it later
        // returns with the first button.
        panel = (RegistratorPanel) Analyser.readAndShow("registratorPanel");
        return (Data.RegistratorItem) Gui.get(panel, "currentItem");
    }

    @AfterEach
    void closeWindows() {
        Analyser.closeWindows();
    }

    /** The stand-in's sample i of channel j (24-bit on the wire, the top 16 bits kept). */
    private static double sample(int j, int i) {
        // 8 << j gives 8, 16, 32 and 64 Hz for channel indexes 0 to 3, so at 256 Hz channel 0
        // repeats every 32 samples.
        return 3000 * Math.sin(2 * Math.PI * (8 << j) * i / 256.0);
    }

    /** Chooses the channel tab under the table. */
    private void tab(int channel) {
        // The signal window, the calculation frame and the spectrum window follow the tab chosen
        // here, as the tests below expect.
        Gui.edt(() -> ((JTabbedPane) Gui.get(panel, "m_graphicsTabbedPane")).setSelectedIndex(channel));
    }

    private static void time(Object timePanel, String spinner, int value) {
        Gui.edt(() -> ((JSpinner) Gui.get(timePanel, spinner)).setValue(value));
    }

    @Test
    void navigate() {
        Data.RegistratorItem first = read();
        Object navigator = Gui.get(panel, "navigator");
        // The line is fetched once and checked again after each move, so the panel is expected to
        // redraw this same object for every record.
        Object line = ((Object[]) Gui.get(panel, "m_arSignalLine"))[1];
        assertEquals(3, Global.registratorQuery.registratorList.getCount());
        // channel 2 with its own K 0.002
        assertEquals(6.0, SpectraTabTest.peak(line).getY(), 0.01);
        // 4096 dots at 256 Hz span 16 s, which puts the last x at about 16 (4095 / 256 ≈ 15.996).
        assertEquals(16.0, SpectraTabTest.bounds(line)[1], 0.01);

        Gui.click(navigator, "nextButton");
        Gui.idle();
        Data.RegistratorItem second = (Data.RegistratorItem) Gui.get(panel, "currentItem");
        // The second record has no first channel, and the 0.003 at index 2 shows that each channel
        // keeps its own K.
        assertNull(second.channels[0]);
        assertEquals(0.003f, second.channels[2].measureK);
        assertEquals(6.0, SpectraTabTest.peak(line).getY(), 0.01);
        Gui.click(navigator, "nextButton");
        Gui.idle();
        // the decrement record: 4096 samples at 20.48 Hz
        assertTrue(((Data.RegistratorItem) Gui.get(panel, "currentItem")).decrement);
        // 4096 / 20.48 = 200 s, so decrement records are also drawn against seconds.
        assertEquals(200.0, SpectraTabTest.bounds(line)[1], 0.1);
        Gui.click(navigator, "priorButton");
        Gui.idle();
        // assertSame: moving back gives the list's own object, not a new read.
        assertSame(second, Gui.get(panel, "currentItem"));
        Gui.click(navigator, "firstButton");
        Gui.idle();
        assertSame(first, Gui.get(panel, "currentItem"));
        // Deleting the first record shrinks both the query and the data list and leaves the panel
        // on the record that followed it.
        Gui.click(navigator, "deleteButton");
        Gui.idle();
        assertEquals(2, Global.registratorQuery.registratorList.getCount());
        assertSame(second, Global.registratorData.registratorList.getItem(0));
        assertSame(second, Gui.get(panel, "currentItem"));
    }

    @Test
    void signalWindow(@TempDir File dir) throws Exception {
        read();
        tab(0);
        // Button 0 belongs to the first channel at K 0.001, which gives the 3.0 peak checked
        // below.
        Gui.later(((JButton[]) Gui.get(panel, "m_arSignalChartFrameButton"))[0]::doClick);
        RegistratorSignalFrame frame = Gui.window(RegistratorSignalFrame.class);
        Gui.idle();
        Object signals = Gui.get(frame, "registratorSignalFramePanel");
        Object charts = Gui.get(signals, "signalChartChoosePartPanel");
        Object full = Gui.get(charts, "fullLine");
        assertEquals(3.0, SpectraTabTest.peak(full).getY(), 0.01);
        assertEquals(16.0, SpectraTabTest.bounds(full)[1], 0.1);

        // T0 2 s, duration 0.5 s: the part chart shows 2.0 .. 2.5 s of channel 1 (8 Hz: 4 periods)
        time(Gui.get(signals, "t0ControlPanel"), "paramSecSpinner", 2);
        time(Gui.get(signals, "durationControlPanel"), "paramMlSecSpinner", 500);
        assertEquals(2.0, ((TimeControlPanel) Gui.get(signals, "t0ControlPanel")).getTimeValue());
        Object part = Gui.get(charts, "partLine");
        double[] mm = SpectraTabTest.bounds(part);
        assertEquals(2.0, mm[0], 0.01);
        assertEquals(2.5, mm[1], 0.01);
        // Half a second of an 8 Hz sine holds whole periods, so the part still reaches the full
        // ±3.0.
        assertEquals(3.0, mm[3], 0.01);
        assertEquals(-3.0, mm[2], 0.01);

        // channel 3 tab (32 Hz, K 0.003), then save it as .txt, .wav and .csv
        tab(2);
        File txt = new File(dir, "r3.txt");
        Gui.click(signals, "saveToFileButton");
        // Gui.choose answers the save dialog, and the format follows the chosen file's extension,
        // as the three saves here show.
        Gui.choose(txt);
        Gui.idle();
        List<String> lines = Files.readAllLines(txt.toPath());
        assertEquals(4096, lines.size());
        for (int i = 0; i < 4096; i++) {
            // Samples keep only the top 16 of 24 bits, so a value may be one count off; one count
            // at K 0.003 is 0.003, hence the 0.0031 tolerance.
            assertEquals(0.003 * sample(2, i), Float.parseFloat(lines.get(i)), 0.0031);
        }

        File csv = new File(dir, "r3.csv");
        Gui.click(signals, "saveToFileButton");
        Gui.choose(csv);
        Gui.idle();
        lines = Files.readAllLines(csv.toPath());
        assertEquals(4096, lines.size());
        // A .csv line is the .txt value formatted by amplitudeToStr with a trailing semicolon,
        // checked here on the fourth line.
        assertEquals(Global.amplitudeToStr(Float.parseFloat(Files.readAllLines(txt.toPath()).get(3))) + ";", lines.get(3));

        File wav = new File(dir, "r3.wav");
        Gui.click(signals, "saveToFileButton");
        Gui.choose(wav);
        Gui.idle();
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The file is a 44-byte header plus two bytes per sample, one 16-bit channel; offset 24
        // holds the sample rate and offset 40 the data size in bytes.
        assertEquals(44 + 2 * 4096, b.capacity());
        assertEquals(256, b.getInt(24));
        assertEquals(2 * 4096, b.getInt(40));
        for (int i = 0; i < 4096; i++) {
            // The .wav holds raw counts, not K-scaled values, and the tolerance allows for one
            // count of rounding.
            assertEquals(sample(2, i), b.getShort(44 + 2 * i), 1.01);
        }
    }

    @Test
    void spectrumCalculation() {
        Data.RegistratorItem read = read();
        tab(1);
        // Button 0 starts the calculation, yet the spectrum window below shows channel index 1,
        // the tab chosen just before.
        Gui.later(((JButton[]) Gui.get(panel, "m_arSpectrumCalculateButton"))[0]::doClick);
        RegistratorSpectrumCalculateFrame calc = Gui.window(RegistratorSpectrumCalculateFrame.class);
        Gui.idle();
        Object params = Gui.get(calc, "parametersPanel");
        // T0 typed as 2 s, 400 lines, Hann, 2 dumps
        time(Gui.get(calc, "t0ControlPanel"), "paramSecSpinner", 2);
        // The chosen indexes 1 and 2 come back in the result as linesCount 2 and windowType 2, so
        // the stored codes are not the box indexes.
        Gui.edt(() -> {
            ((JComboBox<?>) Gui.get(params, "m_linesCountComboBox")).setSelectedIndex(1);
            ((JComboBox<?>) Gui.get(params, "m_windowTypeComboBox")).setSelectedIndex(2);
            ((JSpinner) Gui.get(params, "m_dumpsCountSpinner")).setValue(2);
        });
        Gui.click(params, "m_calculateButton");
        Gui.idle();
        Data.Item item = (Data.Item) Gui.get(calc, "m_spectrumItem");
        assertEquals(2, item.linesCount);
        assertEquals(2, item.windowType);
        // 8 s is the span of 2048 samples at 256 Hz.
        assertEquals(2048 / 256.0, item.period, 1e-6);
        GregorianCalendar date = (GregorianCalendar) read.date.clone();
        date.add(Calendar.SECOND, 2);
        // The spectrum's date is the record's date moved forward by T0.
        assertEquals(date.getTime(), item.date.getTime());
        for (int j = 0; j < 4; j++) {
            Spectrum[] s = item.channels[j].spectrum;
            assertEquals(400, s.length);
            int m = 0;
            for (int i = 0; i < s.length; i++) {
                m = s[i].amplitude > s[m].amplitude ? i : m;
            }
            // At 400 lines each channel's sine lands on a line at 8, 16, 32 or 64 Hz and peaks at
            // 3000 K: 3.0, 6.0, 9.0 and 12.0.
            assertEquals(8 << j, s[m].frequency, 1e-3);
            assertEquals(3.0 * (j + 1), s[m].amplitude, 0.01);
        }
        // the spectrum window shows the chosen channel's (2: 16 Hz)
        Object shown = Gui.get(((RegistratorSpectrumFrame) Global.registratorSpectrumFrame), "registratorSpectrumFramePanel");
        Point2D p = SpectraTabTest.peak(Gui.get(shown, "m_spectrumLine0"));
        assertEquals(16.0, p.getX(), 1e-3);
        assertEquals(6.0, p.getY(), 0.01);

        // Add: a spectra record the Spectra tab lists
        Gui.click(params, "m_addButton");
        Gui.idle();
        // Adding makes the result one of four records in the Spectra list and marks the file as
        // edited.
        assertEquals(4, Global.query.dataList.getCount());
        assertTrue(Global.data.dataList.find(item.date, 4) >= 0);
        assertTrue(Global.dataFileEdited);
    }

    @Test
    void spectrumCalculationOnTwoChannels() {
        read();
        Gui.click(Gui.get(panel, "navigator"), "nextButton");
        Gui.idle();
        tab(2);
        // On the second record, whose channels are indexes 1 and 2 only, button 2 is used with tab
        // 2, and the result keeps the missing channels null.
        Gui.later(((JButton[]) Gui.get(panel, "m_arSpectrumCalculateButton"))[2]::doClick);
        RegistratorSpectrumCalculateFrame calc = Gui.window(RegistratorSpectrumCalculateFrame.class);
        Gui.idle();
        Object params = Gui.get(calc, "parametersPanel");
        Gui.click(params, "m_calculateButton");
        Gui.idle();
        Data.Item item = (Data.Item) Gui.get(calc, "m_spectrumItem");
        assertNull(item.channels[0]);
        assertNull(item.channels[3]);
        Point2D p = SpectraTabTest.peak(Gui.get(Gui.get(Global.registratorSpectrumFrame, "registratorSpectrumFramePanel"), "m_spectrumLine0"));
        assertEquals(32.0, p.getX(), 1e-3);
        // 32 Hz at K 0.003 gives 3000 × 0.003 = 9.0.
        assertEquals(9.0, p.getY(), 0.01);
        Gui.click(params, "m_addButton");
        Gui.idle();
        assertEquals(4, Global.query.dataList.getCount());
    }

    @Test
    void spectrumCalculationAsDecrement() {
        // the decrement registrator record: samples at 20.48 Hz, channel j at 0.64 * 2^j Hz
        read();
        Gui.click(Gui.get(panel, "navigator"), "lastButton");
        Gui.idle();
        tab(0);
        Gui.later(((JButton[]) Gui.get(panel, "m_arSpectrumCalculateButton"))[0]::doClick);
        RegistratorSpectrumCalculateFrame calc = Gui.window(RegistratorSpectrumCalculateFrame.class);
        Gui.idle();
        Object params = Gui.get(calc, "parametersPanel");
        Gui.click(params, "m_calculateButton");
        Gui.idle();
        Data.Item result = (Data.Item) Gui.get(calc, "m_spectrumItem");
        assertTrue(result.decrement);
        // 2048 samples at 20.48 Hz give the 100 s period.
        assertEquals(100.0, result.period, 1e-3);
        for (int j = 0; j < 4; j++) {
            Data.Channel c = result.channels[j];
            assertEquals(1000, c.spectrum.length);
            // Each channel's decrement period is that of its sine, 1 / (0.64 × 2^j), so 1.5625 s
            // for channel 0.
            assertEquals(1 / (0.64 * (1 << j)), c.decrement.period, 1e-3);
        }

        // Add: a decrement record, its 2048 samples spanning 100 s on the Decrement tab
        Gui.click(params, "m_addButton");
        Gui.idle();
        assertEquals(3, Global.decrementQuery.dataList.getCount());
        // The new record is appended after the two decrement records already read.
        assertSame(result, Global.decrementData.dataList.getItem(2));
        DecrementPanel decrements = (DecrementPanel) Gui.get(Global.mainFrame, "decrementPanel");
        Gui.click(Gui.get(decrements, "m_navigator"), "lastButton");
        Gui.idle();
        assertSame(result, decrements.getCurrentItem());
        Object line = SpectraTabTest.line(((Object[]) Gui.get(decrements, "m_signalChart"))[0], 0);
        // Samples sit 100 / 2048 s apart starting from 0, so the last one is at 100 × 2047 / 2048
        // ≈ 99.95 s.
        assertEquals(100.0 * 2047 / 2048, SpectraTabTest.bounds(line)[1], 1e-3);
        // This is channel 0's peak, 3000 × 0.001.
        assertEquals(3.0, SpectraTabTest.bounds(line)[3], 0.01);
    }
}
