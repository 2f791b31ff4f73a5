import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * Test helper: drives the program's windows as a user would, from the test thread.
 */
public class Gui {

    /** Runs on the event thread and waits for it. */
    public static void edt(Runnable r) {
        try {
            // invokeAndWait throws if called on the event thread itself, so edt is for the test
            // thread only.
            EventQueue.invokeAndWait(r);
        } catch (Exception e) {
            // Wraps interruption and whatever r throws so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Runs on the event thread without waiting (the action may open a modal dialog). */
    public static void later(Runnable r) {
        // Needed when the action opens a modal dialog, whose show call blocks until the dialog
        // closes.
        EventQueue.invokeLater(r);
    }

    /** Clicks the private button or menu item named field of owner, on the event thread, without waiting. */
    public static void click(Object owner, String field) {
        AbstractButton b = (AbstractButton) get(owner, field);
        later(b::doClick);
    }

    public static Object get(Object owner, String field) {
        try {
            // getDeclaredField sees only one class's own fields, so the walk up the hierarchy is
            // what finds private fields declared in superclasses.
            for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(field);
                    f.setAccessible(true);
                    return f.get(owner);
                } catch (NoSuchFieldException e) {
                }
            }
            throw new NoSuchFieldException(field);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Object call(Object owner, String method, Object... args) {
        try {
            // Only methods declared by the object's own class are searched, not inherited ones;
            // the first with matching name and argument count wins, and getDeclaredMethods gives
            // no order, so overloads of equal arity are ambiguous.
            for (Method m : owner.getClass().getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(owner, args);
                }
            }
            throw new NoSuchMethodException(method);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for a showing component of the class that matches, in any window. */
    public static <T extends Component> T find(Class<T> type, Predicate<T> match) {
        // Polls every 50 ms for up to 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                T t = search(w, type, match);
                if (t != null) {
                    return t;
                }
            }
            pause(50);
        }
        throw new AssertionError("not shown: " + type.getSimpleName());
    }

    private static <T extends Component> T search(Component c, Class<T> type, Predicate<T> match) {
        // A component that is not showing hides its children too, so the whole subtree is skipped.
        if (!c.isShowing()) {
            return null;
        }
        if (type.isInstance(c) && match.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T t = search(child, type, match);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Waits for a showing dialog of the class. */
    public static <T extends Window> T window(Class<T> type) {
        return find(type, w -> true);
    }

    /** Clicks the showing button with that text. */
    public static void press(String text) {
        // Disabled buttons never match, so the wait lasts until a button with that text is
        // enabled.
        AbstractButton b = find(AbstractButton.class, x -> text.equals(x.getText()) && x.isEnabled());
        later(b::doClick);
    }

    /** Chooses the file in the showing file chooser. */
    public static void choose(File file) {
        JFileChooser chooser = find(JFileChooser.class, x -> true);
        edt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Waits until no modal dialog has shown for a while and the event queue is empty. */
    public static void idle() {
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        // Needs four checks in a row, 50 ms apart, with no modal dialog showing; any showing one
        // resets the count.
        while (quiet < 4) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("a dialog stays open");
            }
            pause(50);
            // Returns only after events already queued have run.
            edt(() -> { });
            boolean modal = false;
            for (Window w : Window.getWindows()) {
                modal |= w.isShowing() && w instanceof JDialog && ((JDialog) w).isModal();
            }
            quiet = modal ? 0 : quiet + 1;
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
