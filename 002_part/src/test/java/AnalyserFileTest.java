/*
 * Checks the Analyser main window's file jobs by driving its menus, file chooser and dialogs the
 * way a user would, and then reading the resulting state from Global's static fields. Most tests
 * start with Analyser.newFile and Analyser.read, which fill Global's data and query lists with
 * spectra, decrement and registrator records. The helpers saveAs, open, showTab and query each
 * click a named menu item or component, answer the chooser or dialog, and call Gui.idle before the
 * test asserts. All state is shared through Global, so a test that changes saved configuration
 * puts the values back itself. Files go into a "files" folder under the user's home.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Analyser file jobs: new / save as / open, read from the device stand-in, query, delete, colours.
 */
class AnalyserFileTest {

    /**
     * Folder shared by saveAs and the raw card image test; it is created on demand by mkdirs
     * before each write.
     */
    static File dir = new File(System.getProperty("user.home"), "files");

    static File saveAs(String name) {
        // mkdirs does nothing when the folder already exists, so this is safe to repeat.
        dir.mkdirs();
        File file = new File(dir, name);
        // Removing any earlier file of this name means the assertions after the save read only
        // what this save wrote.
        file.delete();
        Gui.click(Analyser.frame, "saveAsMenuItem");
        // Gui.choose answers the file chooser that the menu item opened, giving it this file.
        Gui.choose(file);
        Gui.idle();
        return file;
    }

    static void open(File file) {
        // Starts from a fresh file so that what is shown afterwards comes from the opened file
        // alone; the button with resource text 1005 then answers the prompt that follows the
        // choice.
        Analyser.newFile();
        Gui.click(Analyser.frame, "openMenuItem");
        Gui.choose(file);
        Gui.press(Global.getResourceText(1005));
        Gui.idle();
    }

    static void showTab(int index) {
        JTabbedPane tabs = (JTabbedPane) Gui.get(Analyser.frame, "fileTabbedPane");
        // Swing components are changed on the event dispatch thread through Gui.edt; tabs 1, 2 and
        // 3 are used in these tests for the spectra, decrement and registrator panels.
        Gui.edt(() -> tabs.setSelectedIndex(index));
    }

    @Test
    void colorsAndSpectrumParametersAreKeptInTheConfig() {
        Analyser.newFile();
        // Set to 3 before the dialog is confirmed, so the save triggered by that confirmation
        // writes 3; they are lowered to 1 later, so only Global.load can bring the 3 back.
        Global.registratorSpectrumParameterLinesCount = 3;
        Global.registratorSpectrumParameterDumpsCount = 3;
        Gui.click(Analyser.frame, "colorsMenuItem");
        ColorsDialog dialog = Gui.window(ColorsDialog.class);
        JTable table = (JTable) Gui.get(dialog, "colorsTable");
        // The colour event is built directly instead of going through the chooser's UI; with row 2
        // selected, the dialog's handler assigns the colour to channel 2, as the first assertion
        // shows.
        ColorChoosePanel.ColorChooseEvent event = new ColorChoosePanel.ColorChooseEvent(dialog);
        Color chosen = new Color(12, 34, 56);
        event.setColor(chosen);
        Gui.edt(() -> {
            table.setRowSelectionInterval(2, 2);
            dialog.colorChoosePanel_colorChoosed(event);
        });
        Gui.press(Global.getResourceText(1000));
        Gui.idle();
        assertEquals(chosen, Global.channelColor[2]);
        // Overwriting the in-memory values proves that the following Global.load reads them back
        // from the saved configuration; if it did not, the colour would stay white and the count
        // would stay 1.
        Global.channelColor[2] = Color.WHITE;
        Global.registratorSpectrumParameterLinesCount = 1;
        Global.registratorSpectrumParameterDumpsCount = 1;
        Global.load();
        assertEquals(chosen, Global.channelColor[2]);
        assertEquals(3, Global.registratorSpectrumParameterLinesCount);
        // the registrator spectrum calculation frame shows the saved averages (dumps count)
        Object panel = Analyser.readAndShow("registratorPanel");
        // Clicks channel 0's calculate button through Gui.later; Gui.idle and Gui.window then pick
        // up the frame it opens.
        Gui.later(((JButton[]) Gui.get(panel, "m_arSpectrumCalculateButton"))[0]::doClick);
        Gui.idle();
        Object params = Gui.get(Gui.window(RegistratorSpectrumCalculateFrame.class), "parametersPanel");
        Object shown = ((JSpinner) Gui.get(params, "m_dumpsCountSpinner")).getValue();
        // Read before cleanup, because the next lines reset the global value.
        int kept = Global.registratorSpectrumParameterDumpsCount;
        // Cleanup runs before the assertions, so the configuration is saved back with a dumps
        // count of 1 even when an assertion fails.
        Analyser.closeWindows();
        Global.registratorSpectrumParameterDumpsCount = 1;
        Global.save();
        assertEquals(3, shown);
        assertEquals(3, kept);
    }

    @Test
    void readBringsTheDevicesRecordsOnce() {
        Analyser.newFile();
        Analyser.read();
        assertEquals(3, Global.query.dataList.getCount());
        assertEquals(2, Global.decrementQuery.dataList.getCount());
        assertEquals(3, Global.registratorQuery.registratorList.getCount());
        Data.Item spectrum = Global.query.dataList.getItem(0);
        assertEquals(4, spectrum.channels.length);
        // channel 0 is a 10 Hz sine of 1000 counts, K 0.001: the 200-line spectrum peaks at line 19 (10 Hz)
        Spectrum[] lines = spectrum.channels[0].spectrum;
        // Finds the index of the largest amplitude; the strict > keeps the earlier index on ties.
        int peak = 0;
        for (int i = 0; i < lines.length; i++) {
            peak = lines[i].amplitude > lines[peak].amplitude ? i : peak;
        }
        // 1000 counts times K 0.001 gives the expected amplitude of 1.0, which is checked to
        // within 0.05.
        assertEquals(10, lines[peak].frequency, 0.01);
        assertEquals(1.0, lines[peak].amplitude, 0.05);
        // The first read adds all 3 spectra to an empty file and marks the file as edited.
        assertTrue(Global.dataFileEdited);
        assertEquals(3, Global.dataAdded);

        // a second read finds them all
        Analyser.read();
        // Unchanged counts show that nothing was duplicated: the matched counters equal the list
        // sizes (3, 2, 3) and every added counter is 0.
        assertEquals(3, Global.query.dataList.getCount());
        assertEquals(3, Global.dataMatched);
        assertEquals(2, Global.decrementDataMatched);
        assertEquals(3, Global.decrementRegistratorMatched);
        assertEquals(0, Global.dataAdded + Global.decrementDataAdded + Global.decrementRegistratorAdded);
    }

    @Test
    void queryByObjectHidesAndKeepsRecords() {
        Analyser.newFile();
        Analyser.read();
        // The finally block clears the object filter even when an assertion fails, and the two
        // checks after it confirm that every record comes back.
        try {
            // keep only the first registrator record's object (object 3 of the device, also spectra No.3's and decrement No.2's)
            query(true, box -> box.setSelected(box.getText().equals(objectName(Global.registratorQuery.registratorList.getItem(0)))));
            assertEquals(1, Global.query.dataList.getCount());
            assertEquals(3, Global.query.dataList.getItem(0).number);
            assertEquals(1, Global.decrementQuery.dataList.getCount());
            assertEquals(1, Global.registratorQuery.registratorList.getCount());
            // The registrator panel's table follows the filtered list, so it shows one row.
            JTable table = (JTable) Gui.get(Gui.get(Analyser.frame, "registratorPanel"), "multiTable");
            assertEquals(1, table.getRowCount());
        } finally {
            query(false, box -> box.setSelected(true));
        }
        assertEquals(3, Global.query.dataList.getCount());
        assertEquals(2, Global.decrementQuery.dataList.getCount());
    }

    @Test
    void queryByDateAndTime() {
        Analyser.newFile();
        Analyser.read();
        // The day string comes from the first spectrum through Global.dateToStr, so it uses the
        // same date format the dialog's fields are expected to hold.
        String day = Global.dateToStr(Global.query.dataList.getItem(0).date);
        // getTimeInstance uses the default locale's time format, and the same format is used for
        // both time bounds below.
        DateFormat time = DateFormat.getTimeInstance();
        try {
            // from 14.05.24 to 14.05.24: the whole day
            query(false, box -> { }, day, "", day, "");
            assertEquals(3, Global.query.dataList.getCount());
            assertEquals(2, Global.decrementQuery.dataList.getCount());
            assertEquals(3, Global.registratorQuery.registratorList.getCount());
            // up to 14.05.24 with no date from: to the end of that day
            query(false, box -> { }, "", "", day, "");
            assertEquals(3, Global.query.dataList.getCount());
            assertEquals(2, Global.decrementQuery.dataList.getCount());
            // no dates, 10:00 to 12:00 of each day: spectra 10:30 and 11:30, decrement 10:45 and 11:45, registrator 11:15
            query(false, box -> { }, "", time.format(new GregorianCalendar(2024, 4, 14, 10, 0).getTime()),
                "", time.format(new GregorianCalendar(2024, 4, 14, 12, 0).getTime()));
            assertEquals(2, Global.query.dataList.getCount());
            // The earliest spectrum inside the window is record No.2, so it comes first in the
            // list.
            assertEquals(2, Global.query.dataList.getItem(0).number);
            assertEquals(2, Global.decrementQuery.dataList.getCount());
            assertEquals(1, Global.registratorQuery.registratorList.getCount());
        } finally {
            query(false, box -> box.setSelected(true));
        }
        assertEquals(3, Global.query.dataList.getCount());
    }

    /**
     * Looks up the item's objEng in the data's object list and returns that object's name, which
     * is the text shown on the query dialog's check boxes.
     */
    static String objectName(Data.Item item) {
        Data.ObjList objs = Global.data.objList;
        return objs.getItem(objs.find(item.objEng)).name;
    }

    /** Query: by object as objects ticks them, and by date and time if calendar gives date from, time from, date to, time to. */
    static void query(boolean byObject, java.util.function.Consumer<JCheckBox> objects, String... calendar) {
        Gui.click(Analyser.frame, "queryMenuItem");
        QueryDialog dialog = Gui.window(QueryDialog.class);
        // All of the dialog's fields are set in one event-thread block before the button with
        // resource text 1000 is pressed.
        Gui.edt(() -> {
            ((JCheckBox) Gui.get(dialog, "objCheckBox")).setSelected(byObject);
            ((JCheckBox) Gui.get(dialog, "calendarCheckBox")).setSelected(calendar.length > 0);
            String[] fields = {"dateFromTextField", "timeFromTextField", "dateToTextField", "timeToTextField"};
            // Strings fill the fields in the order from date, from time, to date, to time; fewer
            // than four fill only the first ones, and more than four would run past the array.
            for (int i = 0; i < calendar.length; i++) {
                ((JTextField) Gui.get(dialog, fields[i])).setText(calendar[i]);
            }
            // Each element of the dialog's objCheckBoxTag array holds a checkBox field, and the
            // test's consumer decides that box's tick.
            for (Object tag : (Object[]) Gui.get(dialog, "objCheckBoxTag")) {
                objects.accept((JCheckBox) Gui.get(tag, "checkBox"));
            }
        });
        Gui.press(Global.getResourceText(1000));
        Gui.idle();
    }

    @Test
    void deleteRemovesTheCurrentTabsRecords() {
        Analyser.newFile();
        Analyser.read();
        // Deletes on tabs 1 to 3 in turn, confirming each with the button whose resource text is
        // 1004.
        for (int tab = 1; tab <= 3; tab++) {
            showTab(tab);
            Gui.click(Analyser.frame, "deleteMenuItem");
            Gui.press(Global.getResourceText(1004));
            Gui.idle();
        }
        // Checks the underlying data lists rather than the query lists, so the records are gone
        // from the file itself and not just hidden.
        assertEquals(0, Global.data.dataList.getCount());
        assertEquals(0, Global.decrementData.dataList.getCount());
        assertEquals(0, Global.registratorData.registratorList.getCount());
    }

    @Test
    void saveAsOpenRestoresTheDescriptionAllThreeKindsAndComments() throws Exception {
        Analyser.newFile();
        Analyser.read();
        JTextArea description = (JTextArea) Gui.get(Gui.get(Analyser.frame, "descriptionPanel"), "textArea");
        // The characters <, >, & and % make the round trip through the XML file test how the text
        // is escaped.
        Gui.edt(() -> description.setText("Pump station, <north> & 100%"));
        String[] panels = {"spectrumPanel", "decrementPanel", "registratorPanel"};
        // Field names differ between panels, so names and panels are paired by index.
        String[] areas = {"commentsTextArea", "m_commentsTextArea", "commentsTextArea"};
        for (int i = 0; i < 3; i++) {
            JTextArea comments = (JTextArea) Gui.get(Gui.get(Analyser.frame, panels[i]), areas[i]);
            String text = "comment " + i;
            // Each tab is shown before its comment is set; after reopening, each text is expected
            // on the first record of its kind.
            showTab(i + 1);
            Gui.edt(() -> comments.setText(text));
        }
        // The registrator signal bytes are captured before saving, so they can be compared after
        // the file is reopened.
        byte[] signal = samples((Data.RegistratorItem) Global.registratorQuery.registratorList.getItem(0));
        File file = saveAs("all.xml");
        // Saving all.xml also creates an all.bin folder next to it, and the test asserts that it
        // exists.
        assertTrue(new File(dir, "all.bin").isDirectory());
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("VIBRAN-3.1"));

        open(file);
        // After opening, the file name is held as an absolute path and the file is no longer
        // marked as edited.
        assertEquals(file.getAbsolutePath(), Global.dataFileName);
        assertFalse(Global.dataFileEdited);
        assertEquals("Pump station, <north> & 100%", description.getText());
        assertEquals("comment 0", Global.query.dataList.getItem(0).comments);
        assertEquals("comment 1", Global.decrementQuery.dataList.getItem(0).comments);
        Data.RegistratorItem reg = (Data.RegistratorItem) Global.registratorQuery.registratorList.getItem(0);
        assertEquals("comment 2", reg.comments);
        assertNotNull(Global.query.dataList.getItem(0).channels[0].spectrum);
        // Arrays.toString turns the two byte arrays into strings, so equal contents compare as
        // equal and a failure shows the values.
        assertEquals(java.util.Arrays.toString(signal), java.util.Arrays.toString(samples(reg)));
    }

    /** The first samples of channel 1's signal file. */
    static byte[] samples(Data.RegistratorItem item) throws Exception {
        // Reads 256 bytes from channel 1; the assertion requires the read to return all of them,
        // so the stored signal must be at least that long.
        byte[] bytes = new byte[256];
        item.storage.open(1);
        assertEquals(bytes.length, item.storage.read(1, bytes, bytes.length));
        item.storage.close(1);
        return bytes;
    }

    @Test
    void openRawCardImageShowsItsRegistratorRecords() throws Exception {
        // 40 record headers at 0xEF600, each pointing at 256 frames of 4 channels
        java.nio.ByteBuffer card = java.nio.ByteBuffer.allocate(0xEF600 + 40 * 0x200).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 40; i++) {
            // Header i starts 0x200 (512) bytes after header i-1, so header 39 starts at 0xEF600 +
            // 39 * 0x200.
            int header = 0xEF600 + i * 0x200;
            // Record i's samples start at byte i * 2048, and 256 frames times 4 channels times 2
            // bytes is exactly 2048, so the records lie back to back and all 40 end at byte 81920,
            // well before the headers.
            card.putInt(header, i).putInt(header + 4, i * 2048).putInt(header + 24, 256);
            card.put(header + 16, (byte) i).put(header + 19, (byte) 14).put(header + 20, (byte) 5).put(header + 22, (byte) 24);
            // the last slot's sample rate left blank
            card.putShort(header + 33, (short) (i < 39 ? 256 : 0)).put(header + 35, (byte) 1).put(header + 38, (byte) 4);
            card.putFloat(header + 0x2A, 1f);
            for (int j = 0; j < 256 * 4; j++) {
                // Sample j of record i holds i + j, written as a little-endian short; j runs over
                // all 1024 shorts.
                card.putShort(i * 2048 + 2 * j, (short) (i + j));
            }
        }
        dir.mkdirs();
        File file = new File(dir, "card.bin");
        Files.write(file.toPath(), card.array());

        // opened over a named file whose change is saved first: the card's records only
        Analyser.newFile();
        Analyser.read();
        saveAs("before-card.xml");
        JTextArea text = (JTextArea) Gui.get(Gui.get(Analyser.frame, "descriptionPanel"), "textArea");
        Gui.edt(() -> text.setText("before the card"));
        Gui.click(Analyser.frame, "openMenuItem");
        Gui.choose(file);
        Gui.press(Global.getResourceText(1004));
        Gui.idle();
        // None of the earlier spectra or decrement records remain: the 40 registrator records all
        // come from the card, and the first of them has a 256-sample signal.
        assertTrue(Global.dataFileOpened);
        assertEquals(0, Global.query.dataList.getCount() + Global.decrementQuery.dataList.getCount());
        assertEquals(40, Global.registratorQuery.registratorList.getCount());
        JTable table = (JTable) Gui.get(Gui.get(Analyser.frame, "registratorPanel"), "multiTable");
        assertEquals(40, table.getRowCount());
        assertEquals(256, ((Data.RegistratorItem) Global.registratorQuery.registratorList.getItem(0)).signalLength);
    }
}
