/*
 * Drives the object-name editor end to end through its own main method and the Gui helper. start
 * launches the program, picks the create-new option in the startup dialog, and keeps the main
 * frame in a static field that every test shares. Tests find components by name, make changes on
 * the event thread and wait with Gui.idle before asserting. The frame, the global state and the
 * data directory under the user's home are shared, so each test begins with newFile and the
 * language test restores English in a finally block.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * VibranObjects jobs, driven through MainFrame as main() starts it, with the device stand-in preloaded.
 */
class ObjectsEditorTest {

    static MainFrame frame;
    static File dir = new File(System.getProperty("user.home"), "objects");

    /** Starts the program; the startup dialog's "create new" choice opens a new file. */
    @BeforeAll
    static void start() {
        // The directory must exist before the tests save and write files into it.
        dir.mkdirs();
        MainFrame.main(new String[0]);
        Gui.window(StartupDialog.class);
        // The button is found by its resource text, so this depends on the language active at
        // startup.
        JRadioButton create = Gui.find(JRadioButton.class, b -> b.getText().equals(Global.getResourceText(2203)));
        Gui.edt(() -> create.setSelected(true));
        Gui.press(Global.getResourceText(1000));
        Gui.idle();
        frame = Gui.find(MainFrame.class, f -> true);
        assertTrue(Global.dataFileOpened);
    }

    /** File > New, dropping the open file's changes. */
    static void newFile() {
        // ask is read before the click because New may reset the flags; only an open, edited file
        // brings up the confirmation, which is answered with the resource 1005 button.
        boolean ask = Global.dataFileOpened && Global.dataFileEdited;
        Gui.click(frame, "newMenuItem");
        if (ask) {
            Gui.press(Global.getResourceText(1005));
        }
        Gui.idle();
    }

    static void setName(int row, String name) {
        JTable table = (JTable) Gui.get(Gui.get(frame, "dataPanel"), "objsTable");
        // Column 1 of the table holds the object name.
        Gui.edt(() -> table.setValueAt(name, row, 1));
    }

    static String shownName(int row) {
        JTable table = (JTable) Gui.get(Gui.get(frame, "dataPanel"), "objsTable");
        return (String) table.getValueAt(row, 1);
    }

    @Test
    void newSaveAsOpenRoundTrip() throws Exception {
        newFile();
        setName(0, "Pump 1");
        // The '<', '&' and '%' characters check that the name survives saving and loading
        // unchanged.
        setName(19, "Fan <2> & 100%");
        JTextArea comments = (JTextArea) Gui.get(Gui.get(frame, "dataPanel"), "commentsTextArea");
        Gui.edt(() -> comments.setText("line one\nline two"));
        assertTrue(Global.dataFileEdited);

        File file = new File(dir, "roundtrip.xml");
        file.delete();
        Gui.click(frame, "saveAsMenuItem");
        Gui.choose(file);
        Gui.idle();
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("VIBRAN-3.0-OBJECTS"));
        // Save As clears the edited flag.
        assertFalse(Global.dataFileEdited);

        newFile();
        // A new file shows empty names, so the later values must come from the loaded file.
        assertEquals("", shownName(0));
        Gui.click(frame, "openMenuItem");
        Gui.choose(file);
        Gui.press(Global.getResourceText(1005));
        Gui.idle();
        assertEquals(file.getAbsolutePath(), Global.dataFileName);
        assertEquals("Pump 1", shownName(0));
        assertEquals("Fan <2> & 100%", shownName(19));
        assertEquals("line one\nline two", comments.getText());
        // The language stored in the file becomes the data's language.
        assertEquals(Global.dataFileLanguage, Global.data.language.name);
    }

    @Test
    void languageSwitchLoadsRussianTexts() {
        try {
            chooseLanguage(LanguageResource.RUSSIAN);
            assertEquals(LanguageResource.RUSSIAN, Global.languageResource.getLanguage());
            String fileMenu = ((JMenu) Gui.get(frame, "fileMenu")).getText();
            assertEquals(Global.getResourceText(1100), fileMenu);
            // Checks for Cyrillic characters rather than a fixed translation.
            assertTrue(fileMenu.chars().anyMatch(c -> Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CYRILLIC), fileMenu);
        } finally {
            // English is restored even on failure, because other tests find buttons by their
            // resource text.
            chooseLanguage(LanguageResource.ENGLISH);
        }
        assertEquals("File", ((JMenu) Gui.get(frame, "fileMenu")).getText());
    }

    static void chooseLanguage(String language) {
        Gui.click(frame, "languageMenuItem");
        LanguageDialog dialog = Gui.window(LanguageDialog.class);
        JList list = (JList) Gui.get(dialog, "languageList");
        Object[] items = (Object[]) Gui.get(dialog, "languages");
        Gui.edt(() -> {
            for (int i = 0; i < items.length; i++) {
                if (Gui.get(items[i], "id").equals(language)) {
                    list.setSelectedIndex(i);
                }
            }
        });
        Gui.press(Global.getResourceText(1000));
        Gui.idle();
    }

    @Test
    void writeNamesToDeviceThenReadThemBack() {
        newFile();
        for (int i = 0; i < Global.OBJECTS_COUNT; i++) {
            setName(i, "Object " + (i + 1));
        }
        Gui.click(frame, "writeToDeviceMenuItem");
        WriteDialog write = Gui.window(WriteDialog.class);
        Gui.press(Global.getResourceText(1002));
        Gui.idle();
        assertTrue(write.isJobDone());

        newFile();
        // Clearing the flag on the event thread means the final assertion proves the device read,
        // not the earlier edits, marked the file as edited.
        Gui.edt(() -> Global.dataFileEdited = false);
        Gui.click(frame, "readFromDeviceMenuItem");
        ReadDialog read = Gui.window(ReadDialog.class);
        Gui.press(Global.getResourceText(1002));
        Gui.idle();
        assertTrue(read.isJobDone());
        for (int i = 0; i < Global.OBJECTS_COUNT; i++) {
            // Checks both the shared data list and the names the table shows.
            assertEquals("Object " + (i + 1), Global.data.objList.getItem(i).name);
            assertEquals("Object " + (i + 1), shownName(i));
        }
        assertTrue(Global.dataFileEdited);
    }

    @Test
    void dataFileWithWrongRootOrUnknownLanguageIsRefused() throws Exception {
        // Calls Data.load directly, without the GUI.
        Data data = new Data();
        File file = new File(dir, "rules.xml");
        String body = "<COMMENTS>c</COMMENTS><OBJECT><ITEM>A</ITEM></OBJECT>";
        // The wrong root tag is refused.
        Files.write(file.toPath(), ("<VIBRAN-3.1><LANGUAGE>english</LANGUAGE>" + body + "</VIBRAN-3.1>").getBytes());
        assertFalse(data.load(file.getPath()));
        // An unknown language is refused.
        Files.write(file.toPath(), ("<VIBRAN-3.0-OBJECTS><LANGUAGE>german</LANGUAGE>" + body + "</VIBRAN-3.0-OBJECTS>").getBytes());
        assertFalse(data.load(file.getPath()));
        // The language name is accepted regardless of case.
        Files.write(file.toPath(), ("<VIBRAN-3.0-OBJECTS><LANGUAGE>Russian</LANGUAGE>" + body + "</VIBRAN-3.0-OBJECTS>").getBytes());
        assertTrue(data.load(file.getPath()));
        assertEquals("A", data.objList.getItem(0).name);
        // A missing file yields false rather than an exception.
        assertFalse(data.load(new File(dir, "missing.xml").getPath()));
    }
}
