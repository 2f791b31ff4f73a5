/**
 * Wraps a native library that drives an automation application through OLE: a static flag records
 * whether OLE is initialized, and each instance holds two integer handles set by
 * createApplication. createApplication initializes OLE if needed, creates the instance, then
 * queries its dispatch interface; each later public call passes the stored dispatch handle to a
 * native method and returns its success flag. freeApplication releases both handles, and
 * uninitializeOle shuts OLE down for all instances at once.
 */
public class Java2Excel {
    /**
     * Alignment codes passed unchanged to the native alignment calls.
     */
    public static final int LEFT_ALIGNMENT = 2;
    public static final int CENTER_ALIGNMENT = 3;
    public static final int RIGHT_ALIGNMENT = 4;

    // initialized flag
    private static boolean initialized = false;

    // handles of interfaces
    private int unknownInterfaceHandle = 0;
    private int dispatchInterfaceHandle = 0;

    // application is opened
    private boolean opened = false;

    static {
        // Runs once when the class loads; every native method below depends on it.
        System.loadLibrary("Java2Excel");
    }

    // ole control
    private static native boolean initializeOle();
    private static native void unitializeOle();

    // application
    private native int createInstance();
    private native void freeInstance(int unknownInterfaceHandle);
    private native int queryDispatchInterface(int unknownInterfaceHandle);
    private native void freeDispatchInterface(int dispatchInterfaceHandle);
    private native boolean setVisible(int dispatchInterfaceHandle);

    // workbooks
    private native boolean addWorkbook(int dispatchInterfaceHandle);

    // other
    private native boolean isNull(int interfaceHandle);

    // number or text to worksheet
    private native boolean setCell(int dispatchInterfaceHandle, int column, int row, String text);
    private native boolean setColumnWidth(int dispatchInterfaceHandle, int column, int width);

    // formating
    private native boolean setColumnAlignment(int dispatchInterfaceHandle, int column, int alignmentType);
    private native boolean setCellAlignment(int dispatchInterfaceHandle, int column, int row, int alignmentType);

    // initialize ole library
    public static boolean initialize() {
        // If initializeOle fails the flag stays false, so a later call tries again.
        if (initialized)
            return true;
        initialized = initializeOle();
        return initialized;
    }

    public static void uninitializeOle() {
        if (!initialized)
            return;

        initialized = false;
        unitializeOle();
    }

    // application
    public boolean isOpened() {
        return opened;
    }

    public boolean createApplication() {
        // Releases any application already held so its handles are not lost when overwritten
        // below.
        freeApplication();

        if (!initialize())
            return false;

        // create unknown interface
        unknownInterfaceHandle = createInstance();
        if (isNull(unknownInterfaceHandle))
            return false;

        // get dispatch interface
        dispatchInterfaceHandle = queryDispatchInterface(unknownInterfaceHandle);
        if (isNull(dispatchInterfaceHandle)) {
            // opened is still false here, so freeApplication would skip the release; the unknown
            // interface is freed directly instead.
            freeInstance(unknownInterfaceHandle);
            return false;
        }

        // application is opened
        opened = true;

        return true;
    }

    public void freeApplication() {
        // The opened check makes repeated calls release the handles once; the dispatch handle goes
        // before the interface it was queried from.
        if (!opened)
            return;

        opened = false;

        // free dispatch interface
        freeDispatchInterface(dispatchInterfaceHandle);

        // free unknown interface
        freeInstance(unknownInterfaceHandle);
    }

    // visible
    public boolean setVisible() {
        // Meaningful only between a successful createApplication and freeApplication, since the
        // stored handle is passed as is.
        return setVisible(dispatchInterfaceHandle);
    }

    // workbooks
    public boolean addWorkbook() {
        return addWorkbook(dispatchInterfaceHandle);
    }

    // number or text
    public boolean setCell(int column, int row, String text) {
        return setCell(dispatchInterfaceHandle, column, row, text);
    }

    // size
    public boolean setColumnWidth(int column, int width) {
        return setColumnWidth(dispatchInterfaceHandle, column, width);
    }

    // formating
    public boolean setColumnAlignment(int column, int alignment) {
        return setColumnAlignment(dispatchInterfaceHandle, column, alignment);
    }

    public boolean setCellAlignment(int column, int row, int alignment) {
        return setCellAlignment(dispatchInterfaceHandle, column, row, alignment);
    }
}
