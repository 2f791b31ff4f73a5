/*
 * Shows a paged, zoomable print preview of one of several measurement reports and sends it to a
 * printer. setWhat picks a Report subclass. Its print method lays out the whole report from the
 * top on every call, counting pages and drawing only what falls on the requested page; a null
 * Graphics makes it only count. When the window opens, makeBook wraps the report and its page
 * count in a Book, which the preview panel paints one page at a time and the print button hands to
 * a PrinterJob. The report kind, the selection flags and any LocalData must be set before the
 * window opens, and the flags before setWhat, because report constructors read them. The parent
 * frame stays disabled until the window closes.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

 /**
  * Preview window that imitates a modal dialog by disabling its parent. It owns the current
  * report, the Book built from it, the zero-based current page and the zoom percent, and keeps the
  * toolbar controls in step with them through setControlsState.
  */
 @SuppressWarnings("deprecation")
class ReportPreviewDialog extends JFrame{

  private static final long serialVersionUID = 5532922176264158961L;

  /**
   * Report kinds accepted by setWhat. The four *_ONLY values must stay consecutive from
   * SIGNAL_ONLY, because LocalDataReport indexes its title table with what - SIGNAL_ONLY.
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
  private JToolBar toolBar = new JToolBar();
  private JButton printerSetupButton = new JButton();
  private JButton printButton = new JButton();
  private JButton zoomInButton = new JButton();
  private JButton zoomOutButton = new JButton();
  private JLabel zoomLabel1 = new JLabel();
  private JLabel zoomLabel2 = new JLabel();
  private JComboBox zoomComboBox = new JComboBox();
  private JButton firstPageButton = new JButton();
  private JButton lastPageButton = new JButton();
  private JButton prevPageButton = new JButton();
  private JButton nextPageButton = new JButton();
  private JLabel pageLabel1 = new JLabel();
  private JLabel pageLabel2 = new JLabel();
  private JLabel pageLabel3 = new JLabel();
  private JSpinner pageSpinner = new JSpinner();
  private JScrollPane scrollPane = new JScrollPane();
  /**
   * Panel that paints the current page of book. It is the scroll pane's view, and setViewport
   * resizes it to the scaled page.
   */
  private PrintPreview preview = new PrintPreview();

  /**
   * Report kind last passed to setWhat; -1 until then. LocalDataReport reads it on every layout
   * pass to choose its data, title and chart.
   */
  private int what = -1;
  /**
   * Starts as the base Report, whose layout yields zero pages, so a window opened without setWhat
   * shows nothing and disables its controls.
   */
  private Report report = new Report();
  /**
   * Null until the window opens; rebuilt after a page format change. getPageCount and the preview
   * treat null as an empty document.
   */
  private Book book = null;
  /**
   * Zero-based index of the page shown. The spinner displays it plus one.
   */
  private int currentPage = 0;
  /**
   * Zoom in percent, kept within ZOOM_MIN..ZOOM_MAX by every control that changes it.
   */
  private int zoom = 100;

  /**
   * Selection flags set through the public setters. The spectrum and decrement reports read them
   * in their constructors, to size the minimal page height, and again on every layout pass.
   */
  private boolean spectrumTableSelected = false;
  private boolean spectrumChartSelected = false;
  private boolean octave1TableSelected = false;
  private boolean octave1ChartSelected = false;
  private boolean octave3TableSelected = false;
  private boolean octave3ChartSelected = false;
  private boolean signalTableSelected = false;
  private boolean signalChartSelected = false;
  /**
   * When set, every measurement after the first starts on a new page in the spectrum and decrement
   * layouts.
   */
  private boolean onNewPageSelected = false;

  /**
   * Zoom limits in percent. The buttons step by 25 between them, and typed values are clamped to
   * them.
   */
  private static final int ZOOM_MIN = 25;
  private static final int ZOOM_MAX = 200;

  /**
   * Layout sizes in PageFormat units, which are 1/72 inch. ROW_HEIGHT is the line pitch of the
   * description text.
   */
  private static final int ROW_HEIGHT = 12;
  private static final int FONT_SIZE = 10;
  private static final int TITLE_FONT_SIZE = 12;
  private static final int TABLE_FONT_SIZE = 10;

  /**
   * Each page reserves HEADER_HEIGHT at the top and FOOTER_HEIGHT at the bottom, each followed by
   * SEPARATOR_HEIGHT. Content therefore runs from imageableY + 34 to imageableY + imageableHeight
   * - 19.
   */
  private static final int HEADER_HEIGHT = 30;
  private static final int FOOTER_HEIGHT = 15;
  private static final int SEPARATOR_HEIGHT = 4;

  /**
   * Heights of the per-channel blocks. A title is placed above each chart or table, and the page
   * is broken when title plus block would pass the footer limit.
   */
  private static final int CHANNEL_TITLE_HEIGHT = 18;
  private static final int SPECTRUM_TITLE_HEIGHT = 18;
  private static final int SPECTRUM_CHART_HEIGHT = 160;
  private static final int SIGNAL_TITLE_HEIGHT = 18;
  private static final int SIGNAL_CHART_HEIGHT = 160;
  private static final int SPECTRUM_BAR_CHART_WIDTH = 200;
  private static final int SPECTRUM_TRI_CHART_WIDTH = 400;

  /**
   * Cell heights shared by the main measurement table and the value tables.
   */
  private static final int TABLE_HEADER_HEIGHT = 16;
  private static final int TABLE_ROW_HEIGHT = 16;
  private static final int SUBTABLE_X_OFFSET = 80;

  /**
   * Frame disabled while this window is shown; releaseParent re-enables it.
   */
  private Frame m_parent;

  /**
   * Disabling the parent here and re-enabling it on close gives modal behaviour without a modal
   * dialog. The caller must configure the report before showing the window, since the book is
   * built only in windowOpened.
   */
  public ReportPreviewDialog(Frame parent){
    setIconImage(Global.mainFrame.getIconImage());
    m_parent = parent;
    parent.setEnabled(false);
    parent.setFocusable(false);

    setContentPane(mainPanel);
    createMainPanel();
    useLanguage();
    // Lays out the toolbar before the fixed 600 by 600 size is applied and the window is centred
    // on the screen.
    validate();
    Dimension size = new Dimension(600, 600);
    setSize(size);
    size = Toolkit.getDefaultToolkit().getScreenSize();
    // Both axes use getWidth, which is equal to the height at the 600 by 600 size set just above.
    setLocation((int)(size.getWidth() - getWidth()) / 2,
                (int)(size.getHeight() - getWidth()) / 2);
    addWindowListener(new WindowAdapter(){
       // Building the book is deferred to the open event, so the setters called between
       // construction and setVisible decide the report's content.
       public void windowOpened(WindowEvent e){
         dialog_windowOpened(e);
       }
       // Only the closing event restores the parent, so closing through the window frame is what
       // gives control back to it.
       public void windowClosing(WindowEvent e){
         releaseParent();
       }
    });
  }

  /**
   * Undoes the constructor's disabling of the parent and moves focus back to it.
   */
  public void releaseParent(){
    m_parent.setEnabled(true);
    m_parent.setFocusable(true);
    m_parent.requestFocus();
  }

  /**
   * Supplies the data that LocalDataReport prints. Call it before the window opens; with null that
   * report yields zero pages.
   */
  public void setLocalData(LocalData localData){
    this.localData = localData;
  }

  /**
   * Builds the book first, then sizes the preview to the page format, then enables controls from
   * the page count that the new book reports.
   */
  private void dialog_windowOpened(WindowEvent e){
    book = makeBook();
    setViewport();
    setControlsState();
  }

  //-----------------------------------------------------------------------------------------------
  // Построение интерфейса
  //-----------------------------------------------------------------------------------------------

  public void createMainPanel(){
    // Toolbar on top and the scrolling preview in the centre. The scroll pane setup also gives the
    // preview its initial size.
    JPanel panel = mainPanel;
    panel.setLayout(new BorderLayout());
    panel.add(toolBar, BorderLayout.NORTH);
    panel.add(scrollPane, BorderLayout.CENTER);
    createToolBar();
    createScrollPane();
  }

  private void createToolBar(){
    JToolBar bar = toolBar;
    // A fixed, non-floating bar. The glue pushes the page labels and spinner to the right-hand
    // end.
    bar.setFloatable(false);
    bar.add(printerSetupButton);
    bar.add(printButton);
    bar.addSeparator();
    bar.add(zoomInButton);
    bar.add(zoomOutButton);
    bar.addSeparator();
    bar.add(zoomLabel1);
    bar.addSeparator();
    bar.add(zoomComboBox);
    bar.addSeparator(new Dimension(2, 0));
    bar.add(zoomLabel2);
    bar.addSeparator();
    bar.add(firstPageButton);
    bar.add(prevPageButton);
    bar.add(nextPageButton);
    bar.add(lastPageButton);
    bar.addSeparator();
    bar.add(Box.createGlue());
    bar.add(pageLabel1);
    bar.addSeparator();
    bar.add(pageSpinner);
    bar.addSeparator();
    bar.add(pageLabel2);
    bar.addSeparator();
    bar.add(pageLabel3);
    bar.addSeparator();

    // Icons are loaded and one shared listener is attached here, after the buttons were placed on
    // the bar above.
    createToolBarButton(printerSetupButton, "printersetup.gif");
    createToolBarButton(printButton, "print.gif");
    createToolBarButton(zoomInButton, "zoomin.gif");
    createToolBarButton(zoomOutButton, "zoomout.gif");
    createToolBarButton(firstPageButton, "firstpage.gif");
    createToolBarButton(prevPageButton, "prevpage.gif");
    createToolBarButton(nextPageButton, "nextpage.gif");
    createToolBarButton(lastPageButton, "lastpage.gif");

    createZoomComboBox();
    createPageSpinner();
  }

  private void createToolBarButton(JButton button, String fileName){
    // Icons are looked up in a resources folder relative to this class's package.
    button.setIcon(new ImageIcon(getClass().getResource("resources/" + fileName)));
    button.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        button_actionPerformed(e);
      }
    });
  }

  /**
   * One listener serves all eight toolbar buttons and dispatches on the event source. Each branch
   * updates currentPage or zoom and then refreshes the preview.
   */
  private void button_actionPerformed(ActionEvent e){
    Object source = e.getSource();
    if (source == firstPageButton){
      firstPageButton_actionPerformed(e);
    }
    if (source == prevPageButton){
      prevPageButton_actionPerformed(e);
    }
    if (source == nextPageButton){
      nextPageButton_actionPerformed(e);
    }
    if (source == lastPageButton){
      lastPageButton_actionPerformed(e);
    }
    if (source == zoomInButton){
      zoomInButton_actionPerformed(e);
    }
    if (source == zoomOutButton){
      zoomOutButton_actionPerformed(e);
    }
    if (source == printButton){
      printButton_actionPerformed(e);
    }
    if (source == printerSetupButton){
      printerSetupButton_actionPerformed(e);
    }
  }

  private void firstPageButton_actionPerformed(ActionEvent e){
    // Jumps to the first page. setControlsState, reached through updatePreview, then disables the
    // first and previous buttons.
    currentPage = 0;
    updatePreview();
  }

  private void prevPageButton_actionPerformed(ActionEvent e){
    // Steps back only while above page 0, so repeated clicks stop at the first page.
    if (currentPage > 0){
      --currentPage;
      updatePreview();
    }
  }

  private void nextPageButton_actionPerformed(ActionEvent e){
    // Steps forward only while below the last index. With 5 pages, currentPage stops at 4.
    if (currentPage < getPageCount() - 1){
      ++currentPage;
      updatePreview();
    }
  }

  private void lastPageButton_actionPerformed(ActionEvent e){
    // With 5 pages this gives index 4. With no pages it would give -1, but setControlsState
    // disables every navigation button in that case.
    currentPage = getPageCount() - 1;
    updatePreview();
  }

  private void zoomInButton_actionPerformed(ActionEvent e){
    // Adds 25 percent and clamps at ZOOM_MAX, so from 190 the result is 200, not 215.
    zoom += 25;
    if (zoom > ZOOM_MAX){
      zoom = ZOOM_MAX;
    }
    // The viewport is resized before repainting, so the scroll pane fits the new scaled page size.
    setViewport();
    updatePreview();
  }

  private void zoomOutButton_actionPerformed(ActionEvent e){
    // Subtracts 25 percent and clamps at ZOOM_MIN, so from 40 the result is 25.
    zoom -= 25;
    if (zoom < ZOOM_MIN){
      zoom = ZOOM_MIN;
    }
    setViewport();
    updatePreview();
  }

  private void printButton_actionPerformed(ActionEvent e){
    // The range dialog is shown first; nothing is printed unless it reports OK.
    PagesRangeDialog dlg = new PagesRangeDialog(this);
    dlg.setVisible(true);
    if (dlg.isOk()){
      // Full range by default. Any range type other than 1 and 2, and any invalid custom range,
      // prints every page.
      PageRanges pageRanges = new PageRanges(1, Integer.MAX_VALUE);
      switch (dlg.getPagesRangeType()){
        case 1:
          // Range type 1 prints only the page on screen, converted to the one-based number that
          // PageRanges expects: index 2 becomes "3".
          pageRanges = new PageRanges(Integer.toString(currentPage + 1));
          break;
        case 2:
          Integer[] range = dlg.getPagesRange();
          // Custom range with both ends empty keeps the full range.
          if (range[0] == null && range[1] == null){
            break;
          }
          // Only an upper bound: pages 1 through that bound, for example [null, 5] gives 1..5. A
          // bound below 1 keeps the full range.
          if (range[0] == null){
            if (range[1].intValue() >= 1){
              pageRanges = new PageRanges(1, range[1].intValue());
            }
            break;
          }
          // Only a lower bound: from it to the end, for example [3, null] gives 3 onwards. A bound
          // below 1 keeps the full range.
          if (range[1] == null){
            if (range[0].intValue() >= 1){
              pageRanges = new PageRanges(range[0].intValue(), Integer.MAX_VALUE);
            }
            break;
          }
          // Both bounds are accepted only if both are at least 1 and in order: [2, 7] gives "2:7",
          // while [7, 2] keeps the full range.
          if (range[0].intValue() >= 1 && range[1].intValue() >= 1 &&
               range[1].intValue() >= range[0].intValue()){
            pageRanges = new PageRanges(range[0].toString() + ":" + range[1].toString());
          }
          break;
      }
      // The job prints the same Book the preview shows, with the chosen range passed as a request
      // attribute.
      PrinterJob job = PrinterJob.getPrinterJob();
      job.getPrintService();
      HashPrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
      aset.add(pageRanges);
      try {
        // The whole book is set as the Pageable, and the PageRanges attribute limits which of its
        // pages reach the printer.
        job.setPageable(book);
        job.print(aset);
      } catch (Exception exception) {
      }
     }
  }

  private void printerSetupButton_actionPerformed(ActionEvent e){
    PrinterJob job = PrinterJob.getPrinterJob();
    // PrinterJob.pageDialog returns its argument unchanged when the user cancels. The branch below
    // runs when the result is a different object.
    PageFormat pf = job.pageDialog(getPageFormat());
    if (pf != getPageFormat()){
      // The new format is stored and persisted through Global, so getPageFormat returns it for the
      // rebuild that follows.
      Global.setPageFormat(pf);
      Global.save();
      // Page count depends on the imageable area, so the book is rebuilt from a new layout pass
      // with the new format.
      book = makeBook();
      // If the document got shorter, the current page is moved to the new last page, or to 0 when
      // the new book is empty.
      if (currentPage > getPageCount() - 1){
        currentPage = Math.max(0, getPageCount() - 1);
      }
      setViewport();
      updatePreview();
    }
  }

  private void updatePreview(){
    // Controls are brought in line with currentPage and zoom before the panel repaints.
    setControlsState();
    preview.repaint();
  }

  private void createZoomComboBox(){
    JComboBox comboBox = zoomComboBox;
    // Editable, so any percentage can be typed; zoomComboBox_actionPerformed parses and clamps it.
    // Width is fixed at 80 so the toolbar does not stretch it.
    comboBox.setEditable(true);
    Dimension size = comboBox.getPreferredSize();
    size.width = 80;
    comboBox.setPreferredSize(size);
    comboBox.setMinimumSize(size);
    comboBox.setMaximumSize(size);

    // Preset zoom steps matching the 25-percent button increments.
    comboBox.addItem("25");
    comboBox.addItem("50");
    comboBox.addItem("75");
    comboBox.addItem("100");
    comboBox.addItem("125");
    comboBox.addItem("150");
    comboBox.addItem("175");
    comboBox.addItem("200");

    // Index 3 is "100", which matches the initial zoom value.
    comboBox.setSelectedIndex(3);

    comboBox.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        zoomComboBox_actionPerformed(e);
      }
    });
  }

  private void zoomComboBox_actionPerformed(ActionEvent e){
    JComboBox comboBox = zoomComboBox;
    // The editor's text is read rather than the selected item, so typed values are handled as well
    // as picked ones.
    String text = comboBox.getEditor().getItem().toString();
    // Nothing to do when the text already equals the current zoom, for example after
    // setControlsState wrote it back.
    if (text.trim().equals(zoom + "")){
      return;
    }
    try {
      int temp;
      // Parsed as a float and truncated: "87.9" becomes 87 and "300" is clamped to 200. Unparsable
      // text leaves zoom unchanged.
      temp = (int) Float.parseFloat(text);
      if (temp < ZOOM_MIN){
        temp = ZOOM_MIN;
      }
      if (temp > ZOOM_MAX){
        temp = ZOOM_MAX;
      }
      zoom = temp;
    }
    catch (Exception exception){
    }
    // The editor is rewritten with the effective zoom, so a clamped or rejected entry shows the
    // value actually used.
    comboBox.getEditor().setItem(zoom + "");
    setViewport();
    updatePreview();
  }

  private void createPageSpinner(){
    JSpinner spinner = pageSpinner;
    // Fixed 48-unit width. setControlsState replaces the model later to bound it to the page
    // count.
    Dimension size = spinner.getPreferredSize();
    size.width = 48;
    spinner.setPreferredSize(size);
    spinner.setMinimumSize(size);
    spinner.setMaximumSize(size);
    spinner.setBorder(null);
    spinner.addChangeListener(new ChangeListener(){
      public void stateChanged(ChangeEvent e){
        pageSpinner_stateChanged(e);
      }
    });
  }

  public void pageSpinner_stateChanged(ChangeEvent e){
    JSpinner spinner = pageSpinner;
    try {
      // The spinner shows one-based page numbers, so 3 selects index 2. Unparsable values leave
      // currentPage as it was.
      currentPage = Integer.parseInt(spinner.getValue().toString()) - 1;
    }
    catch (Exception exception){
    }
    updatePreview();
  }

  private void createScrollPane(){
    JScrollPane pane = scrollPane;
    // Small scroll steps for the vertical bar.
    pane.getVerticalScrollBar().setUnitIncrement(5);
    pane.setViewportView(preview);
    createPreview();
  }

  private void createPreview(){
    PrintPreview preview = this.preview;
    // Placeholder size until setViewport sets the real scaled page size when the window opens.
    Dimension size = new Dimension(400, 400);
    preview.setPreferredSize(size);
  }

  //-----------------------------------------------------------------------------------------------
  // Внутренний класс предварительного просмотра печати
  //-----------------------------------------------------------------------------------------------

  private class PrintPreview extends JPanel{

    /**
     * Panel drawing one page: shadow, white sheet, border, then the report content clipped to the
     * imageable area.
     */
    private int shadow = 4;

    public PrintPreview(){
    }

    public void paintComponent(Graphics g){
      super.paintComponent(g);
      // Nothing is painted before the window has opened, or when the report has no pages.
      if (book == null){
        return;
      }
      Graphics2D g2 = (Graphics2D) g;
      int pageCount = book.getNumberOfPages();
      if (pageCount < 1){
        return;
      }
      // Every page in the book shares the format appended in makeBook; width and height are in
      // 1/72 inch.
      PageFormat pf = book.getPageFormat(currentPage);
      double x = 0, y = 0;
      double w = pf.getWidth();
      double h = pf.getHeight();
      // A 10-pixel margin around the sheet, matching the 20 added to each dimension in
      // setViewport.
      g2.translate(10, 10);
      double k = 0;
      int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
      // Scale from points to screen pixels times the zoom. At 96 dpi and zoom 100, k = 96 / 72 =
      // 1.333; at zoom 50 it is 0.667.
      k = (double) screenResolution / 72 * ((double) zoom / 100);
      g2.scale(k, k);
      // Drawn in this order so the sheet covers the shadow except for its offset edge, and the
      // border lies on top of the sheet.
      drawPageShadow(g2, x, y, w, h);
      drawPage(g2, x, y, w, h);
      drawPageBorder(g2, x, y, w, h);
      // Clipping to the imageable area keeps the report from drawing into the margins, as on
      // paper.
      Rectangle2D clip = new Rectangle2D.Double(pf.getImageableX(), pf.getImageableY(),
        pf.getImageableWidth(), pf.getImageableHeight());
      g2.clip(clip);
      Printable printable = book.getPrintable(currentPage);
      try {
        // Renders the page through the same Printable used for printing, so preview and output
        // come from one layout code path.
        printable.print(g2, pf, currentPage);
      }
      catch (Exception exception){
      }
    }

    private void drawPageShadow(Graphics2D g2, double x, double y, double w, double h){
      if (w < 1){
        return;
      }
      if (h < 1){
        return;
      }
      // The offset is divided by the zoom factor so that, after scaling by k, it stays about 4 ×
      // dpi / 72 pixels at any zoom. At 96 dpi and zoom 50: 4 / 0.5 = 8 units × 0.667 ≈ 5.3
      // pixels.
      Rectangle2D rect = new Rectangle2D.Double(
        x + (int) (shadow / ((double) zoom / 100)),
        y + (int) (shadow / ((double) zoom / 100)), w, h);
      g2.setPaint(Color.DARK_GRAY);
      g2.fill(rect);
    }

    private void drawPage(Graphics2D g2, double x, double y, double w, double h){
      if (w < 1){
        return;
      }
      if (h < 1){
        return;
      }
      Rectangle2D rect = new Rectangle2D.Double(x, y, w, h);
      g2.setPaint(Color.WHITE);
      g2.fill(rect);
    }

    private void drawPageBorder(Graphics2D g2, double x, double y, double w, double h){
      if (w < 1){
        return;
      }
      if (h < 1){
        return;
      }
      Rectangle2D rect = new Rectangle2D.Double(x, y, w, h);
      // Stroke width divided by zoom keeps the border near one point-scaled pixel wide whatever
      // the zoom.
      g2.setStroke(new BasicStroke(1 / ((float) zoom / 100)));
      g2.setPaint(Color.BLACK);
      g2.draw(rect);
    }
  }

  //-----------------------------------------------------------------------------------------------
  // Базовый класс для внутренних классов, отвечающих за печать
  //-----------------------------------------------------------------------------------------------

  private class Report implements Printable{

    /**
     * Base report: an empty layout plus the shared page header, footer, cell and aligned-text
     * drawing. The timestamp is taken when the report is created, that is at setWhat, so every
     * footer shows the same time.
     */
    private GregorianCalendar date = new GregorianCalendar();

    public Report(){
    }

    public GregorianCalendar getDate(){
      return date;
    }

    public String getDateText(){
      // Medium date and time in the default locale.
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
      return df.format(date.getTime());
    }

    public String getManufacturer(){
      return Global.getResourceText(2913);
    }

    public String getPageText(int page){
      return Global.getResourceText(2914) + " " + page;
    }

    public String getDevice(){
      return Global.getResourceText(2915);
    }

    /**
     * Counts pages by running the layout with a null Graphics and skipping all drawing. Subclasses
     * must handle a null Graphics in that mode.
     */
    public int getPageCount(PageFormat pf){
      return print(null, pf, 0, true);
    }

    /**
     * Layout hook: returns the total page count and draws the elements that fall on page unless
     * skipped. The base version has no content and returns 0.
     */
    protected int print(Graphics g, PageFormat pf, int page, boolean skipped){
      return 0;
    }

    /**
     * Printable entry point. It renders page as a side effect of the full layout pass, and the
     * count that pass returns tells whether the index exists.
     */
    public int print(Graphics g, PageFormat pf, int page){
      if (page < print(g, pf, page, false)){
        return PAGE_EXISTS;
      }
      return NO_SUCH_PAGE;
    }

    /**
     * Draws a thin rule over a thick rule at the bottom of the header band, then a bold 18-point
     * line with leftString at the left and the device text right-aligned.
     */
    protected void printHeader(Graphics g, int x, int y, int w, int h, String leftString){
      Graphics2D g2 = (Graphics2D) g;
      g2.setPaint(Color.BLACK);
      Stroke savedStroke = g2.getStroke();
      g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
      // A 1-unit rule on the band's last row and a 2-unit rule three units above it. The previous
      // stroke is restored afterwards.
      Line2D line = new Line2D.Double(x, y + h - 1, x + w, y + h - 1);
      g2.draw(line);
      g2.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
      line = new Line2D.Double(x, y + h - 4, x + w, y + h - 4);
      g2.draw(line);
      g2.setStroke(savedStroke);
      Font font = new Font("Times New Roman", Font.BOLD, 18);
      g2.setFont(font);
      FontRenderContext context = g2.getFontRenderContext();
      // getY of the bounds is minus the ascent, so the baseline is y + h - 6 - height + ascent:
      // the text box ends 6 units above the band bottom, clear of both rules.
      int textY = y + h - 6 - (int) (font.getStringBounds("Wg", context).getHeight()) - (int) (font.getStringBounds("Wg", context).getY());
      String text = leftString;
      g2.drawString(text, x, textY);
      text = getDevice();
      // Right-aligned: the x position is the right edge minus the measured width.
      g2.drawString(text, x + w - (int) font.getStringBounds(text, context).getWidth(), textY);
    }

    /**
     * Mirrors the header: two rules at the top of the footer band, then date, centred manufacturer
     * text and the page label on one 8-point line. page is expected to be one-based.
     */
    protected void printFooter(Graphics g, int x, int y, int w, int h, int page){
      Graphics2D g2 = (Graphics2D) g;
      g2.setPaint(Color.BLACK);
      Stroke savedStroke = g2.getStroke();
      g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
      Line2D line = new Line2D.Double(x, y + 1, x + w, y + 1);
      g2.draw(line);
      g2.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
      line = new Line2D.Double(x, y + 4, x + w, y + 4);
      g2.draw(line);
      g2.setStroke(savedStroke);
      Font font = new Font("Serif", 0, 8);
      g2.setFont(font);
      FontRenderContext context = g2.getFontRenderContext();
      int ascent = - (int) font.getStringBounds("Wg", context).getY();
      // The text box top sits 6 units below the band top, just under the thick rule drawn at y +
      // 4.
      int textY = y + 6 + ascent;
      String text = getDateText();
      g2.drawString(text, x, textY);
      text = getManufacturer();
      // Centred by subtracting half the text width from the band's midpoint.
      g2.drawString(text, x + w / 2 - (int) font.getStringBounds(text, context).getWidth() / 2, textY);
      text = getPageText(page);
      g2.drawString(text, x + w - (int) font.getStringBounds(text, context).getWidth(), textY);
    }

    /**
     * Outlines one table cell in the given colour and line width, then restores the caller's paint
     * and stroke.
     */
    protected void printCell(Graphics2D g, double x, double y, double w, double h, float lineWidth, Color color){
      Paint savedPaint = g.getPaint();
      Stroke savedStroke = g.getStroke();
      g.setPaint(color);
      g.setStroke(new BasicStroke(lineWidth));
      Rectangle2D rectangle = new Rectangle2D.Double(x, y, w, h);
      g.draw(rectangle);
      g.setStroke(savedStroke);
      g.setPaint(savedPaint);
    }

    /**
     * Draws text inside a box with its descent on the box bottom. alignment 0 centres, a positive
     * value right-aligns and a negative one left-aligns. Font and paint are restored afterwards.
     */
    protected void printAlignedText(Graphics2D g2, double x, double y, double w, double h, String text, Font font, int alignment, Color color){
      Font savedFont = g2.getFont();
      Paint savedPaint = g2.getPaint();
      g2.setFont(font);
      g2.setPaint(color);
      FontRenderContext context = g2.getFontRenderContext();
      Rectangle2D stringBounds = font.getStringBounds(text, context);
      double textWidth = stringBounds.getWidth();
      double textHeight = stringBounds.getHeight();
      double ascent = - stringBounds.getY();
      // Descent is height minus ascent, so the baseline sits that far above y + h and descenders
      // touch the bottom edge.
      double baseLine = y + h - (textHeight - ascent);
      // For a box at x 10 with width 50 and text 20 wide: centred text starts at 25, right-aligned
      // at 40, left-aligned at 10.
      if (alignment == 0){
        g2.drawString(text, (float) (x + (w - textWidth) / 2), (float) baseLine);
      }
      if (alignment > 0){
        g2.drawString(text, (float) (x + w - textWidth), (float) baseLine);
      }
      if (alignment < 0){
        g2.drawString(text, (float) x, (float) baseLine);
      }
      g2.setFont(savedFont);
      g2.setPaint(savedPaint);
    }
  }

  //-----------------------------------------------------------------------------------------------
  // Внутренний класс для печати описания
  //-----------------------------------------------------------------------------------------------
  private class DescriptionReport extends Report{

    /**
     * Lines of the description text, split when the report is created, so later edits to the text
     * are not seen until setWhat runs again.
     */
    private ArrayList list = new ArrayList();

    public DescriptionReport(){
      super();
      // readLine splits on any line terminator. An empty text produces no lines and so a zero-page
      // report.
      BufferedReader reader = new BufferedReader(new StringReader(Global.query.description.text));
      try {
        String text;
        while ((text = reader.readLine()) != null){
          add(text);
        }
      }
      catch (Exception exception){
      }
    }

    private void add(String text){
      list.add(text);
    }

    private String get(int index){
      return (String) list.get(index);
    }

    private int getCount(){
      return list.size();
    }

    /**
     * Same contract as the base Printable method: the page exists if it is below the count
     * returned by the layout pass.
     */
    public int print(Graphics g, PageFormat pf, int page){
      if (page < print(g, pf, page, false)){
        return PAGE_EXISTS;
      }
      return NO_SUCH_PAGE;
    }

    /**
     * Flows the description lines down each page at ROW_HEIGHT pitch between header and footer.
     * Each page gets a header and footer, and only the lines of the requested page are drawn.
     */
    protected int print(Graphics g, PageFormat pf, int page, boolean skipped){
      double h = pf.getImageableHeight();
      // The page must fit at least one row after header, footer and separators, here h > 65.
      // Otherwise the inner loop would place no lines and the outer loop would never end.
      if (h - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SEPARATOR_HEIGHT - TITLE_FONT_SIZE <= 0){
        return 0;
      }
      Graphics2D g2 = (Graphics2D) g;
      int rowCount = getCount();
      int currentPage = 0;
      Font font = new Font("Serif", Font.PLAIN, FONT_SIZE);
      double ascent = 0;
      // Ascent is only measurable with a real Graphics. In counting mode it stays 0, which does
      // not affect pagination.
      if (g2 != null){
        FontRenderContext context = g2.getFontRenderContext();
        ascent = - font.getStringBounds("Wg", context).getY();
      }
      int i = 0;
      while (i < rowCount){
        // Each page starts at the top of the content band, imageableY + 34.
        double y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
        if (currentPage == page && !skipped){
          printDecoration(g2, pf, page);
        }
        while (i < rowCount){
          // A row fits while its bottom stays above the footer limit. With an imageable height of
          // 700, rows sit at offsets 34, 46, … up to 658, so 53 per page, and 120 lines give 3
          // pages.
          if (y + ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
            break;
          }
          if (currentPage == page && !skipped){
            String text = get(i);
            g2.setFont(font);
            g2.setPaint(Color.BLACK);
            g2.drawString(text, (float) pf.getImageableX(), (float) (y + ascent));
          }
          y += ROW_HEIGHT;
          ++i;
        }
        ++currentPage;
      }
      // currentPage was incremented after each filled page, so it now equals the number of pages
      // used.
      return currentPage;
    }

    /**
     * Header and footer for one description page; the footer gets the one-based page number.
     */
    private void printDecoration(Graphics2D g, PageFormat pf, int page){
      int x = (int) pf.getImageableX();
      int y = (int) pf.getImageableY();
      int w = (int) pf.getImageableWidth();
      int h = (int) pf.getImageableHeight();
      printHeader(g, x, y, w, HEADER_HEIGHT, Global.getResourceText(2916));
      printFooter(g, x, y + h - FOOTER_HEIGHT, w, FOOTER_HEIGHT, page + 1);
    }
  }

  //-----------------------------------------------------------------------------------------------
  // Внутренний класс для печати таблицы измерений
  //-----------------------------------------------------------------------------------------------

  private class SpectrumReport extends Report{

    /**
     * Smallest imageable height that lets the largest selected block fit on a fresh page; below it
     * the report has zero pages. The base 85 = 34 top + 16 header + 16 row + 19 bottom.
     */
    private int minimalHeight = 85;

    public SpectrumReport(){
      super();
      // Chart blocks need 34 + 18 title + 160 chart + 19 = 231. Spectrum tables need 34 + 18 + 16
      // + 32 + 19 = 119, and a signal table 34 + 18 + 16 + 16 + 19 = 103.
      if (spectrumChartSelected || octave1ChartSelected || octave3ChartSelected){
        minimalHeight = Math.max(minimalHeight, 231);
      }
      if (spectrumTableSelected || octave1TableSelected || octave3TableSelected){
        minimalHeight = Math.max(minimalHeight, 119);
      }
      if (signalChartSelected){
        minimalHeight = Math.max(minimalHeight, 231);
      }
      if (signalTableSelected){
        minimalHeight = Math.max(minimalHeight, 103);
      }
    }

    protected int print(Graphics g, PageFormat pf, int page, boolean skipped){
      // Counting calls pass a null Graphics, so drawing is turned off whatever skipped was.
      if (g == null){
        skipped = true;
      }
      double w = pf.getImageableWidth();
      double h = pf.getImageableHeight();
      // Too short a page, or no measurements, gives a zero-page report. The preview then disables
      // its controls.
      if (h < minimalHeight){
        return 0;
      }
      Data.DataList data = Global.query.dataList;
      if (data.getCount() == 0){
        return 0;
      }
      Data.Item item = null;
      Graphics2D g2 = (Graphics2D) g;
      FontRenderContext context = null;
      if (g2 != null){
        context = g2.getFontRenderContext();
      }
      Font titleFont = new Font("Serif", Font.BOLD, TITLE_FONT_SIZE);
      Font tableFont = new Font("Serif", Font.PLAIN, TABLE_FONT_SIZE);
      double tableFontLetterWidth = 0;
      // Column widths are counted in letters of the bold title font's "X". In counting mode the
      // width stays 0, which changes no vertical position and therefore no page break.
      if (g2 != null){
        tableFontLetterWidth = titleFont.getStringBounds("X", context).getWidth();
      }
      String text = null;

      // Eight columns whose widths, in letters, match the eight header resource ids. The table is
      // indented 10 units from the imageable left edge.
      int[] mainTableColumnWidth = new int[]{5, 5, 4, 12, 6, 8, 8, 10};
      int[] mainTableColumnHeader = new int[]{1179, 1180, 1181, 1182, 1225, 1196, 1206, 1207};
      double mainTableXOffset = 10;

      // Chart objects are built once per layout pass and refilled for each channel that is drawn.
      // The line and bar lists are cleared before each fill.
      TriChart spectrumTriChart = new TriChart();
      spectrumTriChart.setMargins(40, 1, 1, 18);
      spectrumTriChart.setBackground(Color.WHITE);
      spectrumTriChart.setCanvasColor(Color.WHITE);
      spectrumTriChart.setFont(new Font("Serif", Font.PLAIN, 9));
      spectrumTriChart.setGridEnabled(false);
      TriChart.Line line = new TriChart.Line();
      spectrumTriChart.getLines().add(line);
      BarChart spectrumBarChart = new BarChart();
      spectrumBarChart.setMargins(40, 1, 1, 18);
      spectrumBarChart.setBackground(Color.WHITE);
      spectrumBarChart.setCanvasColor(Color.WHITE);
      spectrumBarChart.setFont(new Font("Serif", Font.PLAIN, 9));
      spectrumBarChart.setGridEnabled(false);
      LineChart signalChart = new LineChart();
      signalChart.setMargins(40, 1, 1, 18);
      signalChart.setBackground(spectrumTriChart.getBackground());
      signalChart.setCanvasColor(spectrumTriChart.getCanvasColor());
      signalChart.setFont(spectrumTriChart.getFont());
      LineChart.Line entryLine = new LineChart.Line();
      signalChart.getLines().add(entryLine);
      // Local page counter of the layout pass. It shadows the dialog's field of the same name,
      // which is not touched here.
      int currentPage = 0;
      double y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
      for (int i = 0; i < data.getCount(); i++){
        item = data.getItem(i);
        // Page 0 gets its header and footer before the first item. Later pages get theirs when a
        // break increments the counter.
        if (i == 0 && page == 0 && currentPage == page && !skipped){
          printDecoration(g, pf, page);
        }
        // The column header repeats before each item when any per-channel output or new-page mode
        // is on, because channel blocks would otherwise separate rows from their header. Otherwise
        // it appears only for the first item and after page breaks.
        boolean drawTableHeader = i == 0 || spectrumTableSelected || spectrumChartSelected ||
               octave1TableSelected || octave1ChartSelected || octave3TableSelected ||
               octave3ChartSelected || signalTableSelected || signalChartSelected ||
               onNewPageSelected;
        // Breaks when the header, if drawn, plus one row would pass the footer limit, or before
        // every item but the first in new-page mode. After a break the header is always drawn.
        if (y + (drawTableHeader ? TABLE_HEADER_HEIGHT : 0) + TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT||
            onNewPageSelected && i != 0){
          currentPage++;
          drawTableHeader = true;
          y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
          if (currentPage == page && !skipped){
            printDecoration(g, pf, page);
          }
        }
        // Header cells use the same widths as data cells so the columns line up. The text is
        // raised 1 unit inside each cell.
        if (drawTableHeader){
          if (currentPage == page && !skipped){
            double x = pf.getImageableX() + mainTableXOffset;
            double cellHeight = TABLE_HEADER_HEIGHT;
            for (int j = 0; j < mainTableColumnHeader.length; j++){
              double cellWidth = tableFontLetterWidth * mainTableColumnWidth[j];
              printCell(g2, x, y, cellWidth, cellHeight, 1f, Color.BLACK);
              printAlignedText(g2, x, y - 1, cellWidth, cellHeight, Global.getResourceText(mainTableColumnHeader[j]), tableFont, 0, Color.BLACK);
              x += cellWidth;
            }
          }
          y += TABLE_HEADER_HEIGHT;
        }
        // Data row for one measurement, outlined cell by cell. Text is inset 2 units on both
        // sides.
        if (currentPage == page && !skipped){
          double x = pf.getImageableX() + mainTableXOffset;
          double cellHeight = TABLE_ROW_HEIGHT;
          for (int j = 0; j < mainTableColumnHeader.length; j++){
            double cellWidth = tableFontLetterWidth * mainTableColumnWidth[j];
            printCell(g2, x, y, cellWidth, cellHeight, 1f, Color.BLACK);
            text = "";
            int alignment = 0;
            // Date and time centred, the number right-aligned, the object text left-aligned, and
            // the period right-aligned. Columns 4, 6 and 7 are centred.
            switch (j){
              case 0:
                text = Global.dateToStr(item.date);
                alignment = 0;
                break;
              case 1:
                text = Global.timeToStr(item.date);
                alignment = 0;
                break;
              case 2:
                text = "" + item.number;
                alignment = 1;
                break;
              case 3:
                text = Global.objToStr(item);
                alignment = -1;
                break;
              case 4:
                text = Global.measureParamToShortStr(item.measureParam);
                break;
              case 5:
                text = Global.periodToStr(item.period);
                alignment = 1;
                break;
              case 6:
                text = Global.spectrumTypeToStr(item.spectrumType);
                alignment = 0;
                break;
              case 7:
                text = Global.windowTypeToStr(item.windowType);
                alignment = 0;
                break;
            }
            printAlignedText(g2, x + 2, y - 1, cellWidth - 4, cellHeight, text, tableFont, alignment, Color.BLACK);
            x += cellWidth;
          }
        }
        y += TABLE_ROW_HEIGHT;
        // A separator only when channel blocks follow, to keep plain tables compact.
        if (spectrumTableSelected || spectrumChartSelected ||
            octave1TableSelected || octave1ChartSelected ||
            octave3TableSelected || octave3ChartSelected ||
            signalTableSelected || signalChartSelected){
          y += SEPARATOR_HEIGHT;
        }
        // Null channel slots are skipped, but titles use the slot index plus one, so slots [A,
        // null, C] print as channels 1 and 3.
        for (int m = 0; m < item.channels.length; m++){
          Data.Channel channel = item.channels[m];
          if (channel == null){
            continue;
          }
          // The channel title is moved to a new page if its 18 units would pass the footer limit.
          if (y + CHANNEL_TITLE_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
            currentPage++;
            y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
            if (currentPage == page && !skipped){
              printDecoration(g, pf, page);
            }
          }
          if (currentPage == page && !skipped){
            g2.setFont(titleFont);
            g2.setColor(Color.BLACK);
            text = Integer.toString(m + 1) + Global.getResourceText(2927);
            g2.drawString(text, (int) pf.getImageableX(), (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
          }
          y += CHANNEL_TITLE_HEIGHT;
          // The section title is kept with the content below it. The chart case needs title + 160,
          // the table-only case title + header + two rows, else the title starts a new page.
          if (spectrumChartSelected || spectrumTableSelected){
            boolean newPage = false;
            if (spectrumChartSelected){
              if (y + SPECTRUM_TITLE_HEIGHT + SPECTRUM_CHART_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                newPage = true;
              }
            }
            else{
              if (y + SPECTRUM_TITLE_HEIGHT + TABLE_HEADER_HEIGHT + 2 *TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                newPage = true;
              }
            }
            if (newPage){
              currentPage++;
              y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
              if (currentPage == page && !skipped){
                printDecoration(g, pf, page);
              }
            }
            if (currentPage == page && !skipped){
              g2.setFont(titleFont);
              g2.setColor(Color.BLACK);
              text = Global.getResourceText(2926);
              g2.drawString(text, (int) pf.getImageableX() + (int) w / 2 - (int) titleFont.getStringBounds(text, context).getWidth() / 2, (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
            }
            y += SPECTRUM_TITLE_HEIGHT;
          }
          // The single tri-chart line is cleared and refilled with the channel's
          // frequency/amplitude pairs in its channel colour. A null spectrum paints an empty
          // chart.
          if (spectrumChartSelected){
            if (currentPage == page && !skipped){
              spectrumTriChart.getLines().get(0).removeAllPoints();
              Spectrum[] spectrum = channel.spectrum;
              if (spectrum != null){
                line = spectrumTriChart.getLines().get(0);
                line.setColor(Global.channelColor[m]);
                for (int j = 0; j < spectrum.length; j++){
                  Point2D point = new Point2D.Float(spectrum[j].frequency, spectrum[j].amplitude);
                  line.addPoint(point);
                }
              }
              spectrumTriChart.paint(g2, (int) pf.getImageableX(), (int) y, (int) w, SPECTRUM_CHART_HEIGHT);
            }
            y += SPECTRUM_CHART_HEIGHT + SEPARATOR_HEIGHT;
          }
          // The values are printed as bands of 10 pairs, each band a frequency row over an
          // amplitude row with a label cell on the left. An empty or missing spectrum prints
          // nothing.
          if (channel.spectrum != null && spectrumTableSelected && channel.spectrum.length > 0){
            final int columnCount = 10;
            final int columnWidth = 5;
            double cellWidth = columnWidth * tableFontLetterWidth;
            final int headerColumnWidth = 6;
            double headerCellWidth = headerColumnWidth * tableFontLetterWidth;
            // 6 + 10 × 5 = 56 letters wide. The table is centred on the imageable width.
            double tableWidth = headerCellWidth + columnCount * cellWidth;
            double x = 0;
            for (int j = 0; j < channel.spectrum.length; j++){
              // Each band starts by checking room for its two rows, breaking the page if needed,
              // then draws the label cells and moves x past them.
              if (j % columnCount == 0){
                boolean newPage = false;
                if (y + 2 * TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                  newPage = true;
                  currentPage++;
                  y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
                  if (currentPage == page && !skipped){
                    printDecoration(g, pf, page);
                  }
                }
                x = pf.getImageableX() + (pf.getImageableWidth() - tableWidth) / 2;
                if (currentPage == page && !skipped){
                  printCell(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                  printCell(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                    printAlignedText(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1176), tableFont, 0, Color.BLACK);
                  // The lower label depends on measureParam 0 or 1; any other value leaves that
                  // cell without text.
                  switch (item.measureParam){
                    case 0:
                      printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1223), tableFont, 0, Color.BLACK);
                      break;
                    case 1:
                      printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1224), tableFont, 0, Color.BLACK);
                      break;
                  }
                }
                x += headerCellWidth;
              }
              if (currentPage == page && !skipped){
                printCell(g2, x, y, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                printCell(g2, x, y + TABLE_ROW_HEIGHT, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                printAlignedText(g2, x, y, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.frequencyToStr(channel.spectrum[j].frequency, 3), tableFont, 1, Color.BLACK);
                printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.amplitudeToStr(channel.spectrum[j].amplitude), tableFont, 1, Color.BLACK);
              }
              x += cellWidth;
              // y advances after the 10th value of each band. For 23 values this happens after
              // indexes 9 and 19, and the remainder step below adds the third band.
              if (j % columnCount == columnCount - 1){
                y += 2 * TABLE_ROW_HEIGHT;
              }
            }
            // A final partial band (23 % 10 = 3) still occupies two rows.
            if (channel.spectrum.length % columnCount != 0){
              y += 2 * TABLE_ROW_HEIGHT;
            }
            y += SEPARATOR_HEIGHT;
          }
          // Octave-band section title, kept with its chart or first table band as for the
          // spectrum.
          if (octave1ChartSelected || octave1TableSelected){
            boolean newPage = false;
            if (octave1ChartSelected){
              if (y + SPECTRUM_TITLE_HEIGHT + SPECTRUM_CHART_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                newPage = true;
              }
            }
            else{
              if (y + SPECTRUM_TITLE_HEIGHT + TABLE_HEADER_HEIGHT + 2 *TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                newPage = true;
              }
            }
            if (newPage){
              currentPage++;
              y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
              if (currentPage == page && !skipped){
                printDecoration(g, pf, page);
              }
            }
            if (currentPage == page && !skipped){
              g2.setFont(titleFont);
              g2.setColor(Color.BLACK);
              text = Global.getResourceText(2928);
              g2.drawString(text, (int) pf.getImageableX() + (int) w / 2 - (int) titleFont.getStringBounds(text, context).getWidth() / 2, (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
            }
            y += SPECTRUM_TITLE_HEIGHT;
          }
          // Octave bands are drawn as bars in the channel colour. Only odd-indexed bars (1, 3, 5,
          // …) get a frequency label, which halves the number of labels on the axis.
          if (octave1ChartSelected){
            if (currentPage == page && !skipped){
              BarChart.Bars bars = spectrumBarChart.getBars();
              bars.removeAll();
              Spectrum[] octave1 = channel.octave1;
              if (octave1 != null){
                for (int j = 0; j < octave1.length; j++){
                  BarChart.Bar bar = new BarChart.Bar();
                  bar.setColor(Global.channelColor[m]);
                  bar.setPoint(new Point2D.Float(octave1[j].frequency, octave1[j].amplitude));
                  if (j % 2 == 1){
                    bar.setTextX(Global.frequencyToStr(octave1[j].frequency, 3));
                  }
                  bars.add(bar);
                }
              }
              spectrumBarChart.paint(g2, (int) pf.getImageableX(), (int) y, (int) w, SPECTRUM_CHART_HEIGHT);
            }
            y += SPECTRUM_CHART_HEIGHT + SEPARATOR_HEIGHT;
          }
          // Same banded frequency/amplitude table as the spectrum, fed from the channel's octave1
          // values.
          if (channel.octave1 != null && octave1TableSelected && channel.octave1.length > 0){
            final int columnCount = 10;
            final int columnWidth = 5;
            double cellWidth = columnWidth * tableFontLetterWidth;
            final int headerColumnWidth = 6;
            double headerCellWidth = headerColumnWidth * tableFontLetterWidth;
            double tableWidth = headerCellWidth + columnCount * cellWidth;
            double x = 0;
            for (int j = 0; j < channel.octave1.length; j++){
              if (j % columnCount == 0){
                boolean newPage = false;
                if (y + 2 * TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                  newPage = true;
                  currentPage++;
                  y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
                  if (currentPage == page && !skipped){
                    printDecoration(g, pf, page);
                  }
                }
                x = pf.getImageableX() + (pf.getImageableWidth() - tableWidth) / 2;
                if (currentPage == page && !skipped){
                  printCell(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                  printCell(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                    printAlignedText(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1176), tableFont, 0, Color.BLACK);
                  switch (item.measureParam){
                    case 0:
                      printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1223), tableFont, 0, Color.BLACK);
                      break;
                    case 1:
                      printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1224), tableFont, 0, Color.BLACK);
                      break;
                  }
                }
                x += headerCellWidth;
              }
              if (currentPage == page && !skipped){
                printCell(g2, x, y, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                printCell(g2, x, y + TABLE_ROW_HEIGHT, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                printAlignedText(g2, x, y, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.frequencyToStr(channel.octave1[j].frequency, 3), tableFont, 1, Color.BLACK);
                printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.amplitudeToStr(channel.octave1[j].amplitude), tableFont, 1, Color.BLACK);
              }
              x += cellWidth;
              if (j % columnCount == columnCount - 1){
                y += 2 * TABLE_ROW_HEIGHT;
              }
            }
            if (channel.octave1.length % columnCount != 0){
              y += 2 * TABLE_ROW_HEIGHT;
            }
            y += SEPARATOR_HEIGHT;
          }
          // Third-octave section title with the same keep-together check.
          if (octave3ChartSelected || octave3TableSelected){
            boolean newPage = false;
            if (octave3ChartSelected){
              if (y + SPECTRUM_TITLE_HEIGHT + SPECTRUM_CHART_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                newPage = true;
              }
            }
            else{
              if (y + SPECTRUM_TITLE_HEIGHT + TABLE_HEADER_HEIGHT + 2 *TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                newPage = true;
              }
            }
            if (newPage){
              currentPage++;
              y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
              if (currentPage == page && !skipped){
                printDecoration(g, pf, page);
              }
            }
            if (currentPage == page && !skipped){
              g2.setFont(titleFont);
              g2.setColor(Color.BLACK);
              text = Global.getResourceText(2929);
              g2.drawString(text, (int) pf.getImageableX() + (int) w / 2 - (int) titleFont.getStringBounds(text, context).getWidth() / 2, (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
            }
            y += SPECTRUM_TITLE_HEIGHT;
          }
          // Third-octave bars, filled the same way as the octave bars and reusing the same bar
          // chart.
          if (octave3ChartSelected){
            if (currentPage == page && !skipped){
              BarChart.Bars bars = spectrumBarChart.getBars();
              bars.removeAll();
              Spectrum[] octave3 = channel.octave3;
              if (octave3 != null){
                for (int j = 0; j < octave3.length; j++){
                  BarChart.Bar bar = new BarChart.Bar();
                  bar.setColor(Global.channelColor[m]);
                  bar.setPoint(new Point2D.Float(octave3[j].frequency, octave3[j].amplitude));
                  if (j % 2 == 1){
                    bar.setTextX(Global.frequencyToStr(octave3[j].frequency, 3));
                  }
                  bars.add(bar);
                }
              }
              spectrumBarChart.paint(g2, (int) pf.getImageableX(), (int) y, (int) w, SPECTRUM_CHART_HEIGHT);
            }
            y += SPECTRUM_CHART_HEIGHT + SEPARATOR_HEIGHT;
          }
          // Banded table of the channel's octave3 values.
          if (channel.octave3 != null && octave3TableSelected && channel.octave3.length > 0){
            final int columnCount = 10;
            final int columnWidth = 5;
            double cellWidth = columnWidth * tableFontLetterWidth;
            final int headerColumnWidth = 6;
            double headerCellWidth = headerColumnWidth * tableFontLetterWidth;
            double tableWidth = headerCellWidth + columnCount * cellWidth;
            double x = 0;
            for (int j = 0; j < channel.octave3.length; j++){
              if (j % columnCount == 0){
                boolean newPage = false;
                if (y + 2 * TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                  newPage = true;
                  currentPage++;
                  y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
                  if (currentPage == page && !skipped){
                    printDecoration(g, pf, page);
                  }
                }
                x = pf.getImageableX() + (pf.getImageableWidth() - tableWidth) / 2;
                if (currentPage == page && !skipped){
                  printCell(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                  printCell(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                    printAlignedText(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1176), tableFont, 0, Color.BLACK);
                  switch (item.measureParam){
                    case 0:
                      printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1223), tableFont, 0, Color.BLACK);
                      break;
                    case 1:
                      printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1224), tableFont, 0, Color.BLACK);
                      break;
                  }
                }
                x += headerCellWidth;
              }
              if (currentPage == page && !skipped){
                printCell(g2, x, y, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                printCell(g2, x, y + TABLE_ROW_HEIGHT, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                printAlignedText(g2, x, y, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.frequencyToStr(channel.octave3[j].frequency, 3), tableFont, 1, Color.BLACK);
                printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.amplitudeToStr(channel.octave3[j].amplitude), tableFont, 1, Color.BLACK);
              }
              x += cellWidth;
              if (j % columnCount == columnCount - 1){
                y += 2 * TABLE_ROW_HEIGHT;
              }
            }
            if (channel.octave3.length % columnCount != 0){
              y += 2 * TABLE_ROW_HEIGHT;
            }
            y += SEPARATOR_HEIGHT;
          }
          // Signal section title. The table-only check reserves title + header + one row, because
          // the signal table's first band is a column-number row plus one value row.
          if (signalChartSelected || signalTableSelected){
            boolean newPage = false;
            if (signalChartSelected){
              if (y + SIGNAL_TITLE_HEIGHT + SIGNAL_CHART_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                newPage = true;
              }
            }
            else{
              if (y + SIGNAL_TITLE_HEIGHT + TABLE_HEADER_HEIGHT + TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                newPage = true;
              }
            }
            if (newPage){
              currentPage++;
              y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
              if (currentPage == page && !skipped){
                printDecoration(g, pf, page);
              }
            }
            if (currentPage == page && !skipped){
              g2.setFont(titleFont);
              g2.setColor(Color.BLACK);
              text = Global.getResourceText(2925);
              g2.drawString(text, (int) pf.getImageableX() + (int) w / 2 - (int) titleFont.getStringBounds(text, context).getWidth() / 2, (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
            }
            y += SIGNAL_TITLE_HEIGHT;
          }
          if (signalChartSelected){
            if (currentPage == page && !skipped){
              entryLine.removeAllPoints();
              if (channel.entrySignal != null){
                entryLine.setColor(Global.channelColor[m]);
                int n = channel.entrySignal.length;
                for (int j = 0; j < n; j++){
                  // Samples are spread evenly over the item's period and scaled by measureK: with
                  // 4 samples and period 8, x = 0, 2, 4, 6.
                  Point2D point = new Point2D.Float(j * item.period / n , channel.measureK * channel.entrySignal[j]);
                  entryLine.addPoint(point);
                }
              }
              signalChart.paint(g2, (int) pf.getImageableX(), (int) y, (int) w, SIGNAL_CHART_HEIGHT);
            }
            y += SIGNAL_CHART_HEIGHT + SEPARATOR_HEIGHT;
          }
          // Signal samples as rows of 10 under a column-number header row (1..10). Each row's left
          // cell shows the index of its first sample.
          if (channel.entrySignal != null && signalTableSelected && channel.entrySignal.length > 0){
            final int columnCount = 10;
            final int columnWidth = 5;
            double cellWidth = columnWidth * tableFontLetterWidth;
            final int headerColumnWidth = 4;
            double headerCellWidth = headerColumnWidth * tableFontLetterWidth;
            double tableWidth = headerCellWidth + columnCount * cellWidth;
            double x = 0;
            for (int j = 0; j < channel.entrySignal.length; j++){
              if (j % columnCount == 0){
                boolean newPage = false;
                // The first band needs room for the header row and a value row, later bands for
                // one row.
                if (y + TABLE_ROW_HEIGHT + TABLE_ROW_HEIGHT * (j == 0 ? 1 : 0) > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                  newPage = true;
                  currentPage++;
                  y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
                  if (currentPage == page && !skipped){
                    printDecoration(g, pf, page);
                  }
                }
                x = pf.getImageableX() + (pf.getImageableWidth() - tableWidth) / 2;
                // The column-number header is drawn at the table start and again at the top of
                // each page the table continues onto.
                if (newPage || j == 0){
                  if (currentPage == page && !skipped){
                    double tempX = x;
                    printCell(g2, tempX, y, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                    printAlignedText(g2, tempX, y, headerCellWidth, TABLE_ROW_HEIGHT - 1, "\u2116", tableFont, 0, Color.BLACK);
                    tempX += headerCellWidth;
                    for (int k = 0; k < columnCount; k++){
                      printCell(g2, tempX, y, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                      printAlignedText(g2, tempX, y, cellWidth, TABLE_ROW_HEIGHT - 1, "" + (k + 1), tableFont, 0, Color.BLACK);
                      tempX += cellWidth;
                    }
                  }
                  y += TABLE_ROW_HEIGHT;
                }
                if (currentPage == page && !skipped){
                  printCell(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                  // Label is the index of the row's first sample, rounded down to a multiple of
                  // 10: j = 20 gives "20".
                  printAlignedText(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT - 1, "" + (columnCount * (j / columnCount)), tableFont, 0, Color.BLACK);
                }
                x += headerCellWidth;
              }
              if (currentPage == page && !skipped){
                printCell(g2, x, y, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                printAlignedText(g2, x, y, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.signalToStr(channel.measureK * channel.entrySignal[j]), tableFont, 1, Color.BLACK);
              }
              x += cellWidth;
              // One row per band; a partial last band still takes a row below. 25 samples give a
              // header plus 3 value rows.
              if (j % columnCount == columnCount - 1){
                y += TABLE_ROW_HEIGHT;
              }
            }
            if (channel.entrySignal.length % columnCount != 0){
              y += TABLE_ROW_HEIGHT;
            }
            y += SEPARATOR_HEIGHT;
          }
          // A separator between channels.
          y += SEPARATOR_HEIGHT;
        }
        // Extra gap before the next measurement when channel blocks were printed, so the next
        // header row stands apart.
        if (spectrumTableSelected || spectrumChartSelected ||
            octave1TableSelected || octave1ChartSelected ||
            octave3TableSelected || octave3ChartSelected ||
            signalTableSelected || signalChartSelected){
          y += TABLE_ROW_HEIGHT + SEPARATOR_HEIGHT;
        }
      }
      // The counter is zero-based, so the page count is one more.
      return currentPage + 1;
    }

    /**
     * Header and footer for the spectrum measurement pages.
     */
    private void printDecoration(Graphics g, PageFormat pf, int page){
      int x = (int) pf.getImageableX();
      int y = (int) pf.getImageableY();
      int w = (int) pf.getImageableWidth();
      int h = (int) pf.getImageableHeight();
      printHeader(g, x, y, w, HEADER_HEIGHT, Global.getResourceText(2921));
      printFooter(g, x, y + h - FOOTER_HEIGHT, w, FOOTER_HEIGHT, page + 1);
    }
  }

  /**
   * Data handed in by a caller for the single-window reports. LocalDataReport reads only the
   * signal, spectrum and octave fields for the kind chosen by setWhat.
   */
  public static class LocalData{

    /**
     * measureParam picks the lower table label: 0 one label, anything else the other.
     */
    public int measureParam = -1;
    public short[] signal = null;
    /**
     * Source of samples for the signal report; must support setPosition and sequential next.
     */
    public ISignal signalLoader = null;
    /**
     * t0, duration and signalDuration share one time unit and pick the printed window of the
     * signal. With signalDuration 0 the index arithmetic divides by zero.
     */
    public double t0 = 0;
    public double duration = 0;
    public double signalDuration = 0;
    public float measureK = 0;
    public Spectrum[] spectrum = null;
    public Spectrum[] octave1 = null;
    public Spectrum[] octave3 = null;

    public LocalData(){

    }
  }

  //-----------------------------------------------------------------------------------------------
  // Внутренний класс для печати таблицы измерений в режиме декремента
  //-----------------------------------------------------------------------------------------------
  private class DecrementReport extends Report{

    /**
     * Same minimal-height rule as the spectrum report, computed from the flags at construction.
     */
    private int minimalHeight = 85;

    public DecrementReport(){
      super();
      if (spectrumChartSelected || octave1ChartSelected || octave3ChartSelected){
        minimalHeight = Math.max(minimalHeight, 231);
      }
      if (spectrumTableSelected || octave1TableSelected || octave3TableSelected){
        minimalHeight = Math.max(minimalHeight, 119);
      }
      if (signalChartSelected){
        minimalHeight = Math.max(minimalHeight, 231);
      }
      if (signalTableSelected){
        minimalHeight = Math.max(minimalHeight, 103);
      }
    }

    /**
     * Follows the spectrum layout step by step, with a five-column main table and decrement values
     * in each channel title.
     */
    protected int print(Graphics g, PageFormat pf, int page, boolean skipped){
      if (g == null){
        skipped = true;
      }
      double w = pf.getImageableWidth();
      double h = pf.getImageableHeight();
      if (h < minimalHeight){
        return 0;
      }
      // Reads the decrement query's list, not the spectrum query's.
      Data.DataList data = Global.decrementQuery.dataList;
      if (data.getCount() == 0){
        return 0;
      }
      Data.Item item = null;
      Graphics2D g2 = (Graphics2D) g;
      FontRenderContext context = null;
      if (g2 != null){
        context = g2.getFontRenderContext();
      }
      Font titleFont = new Font("Serif", Font.BOLD, TITLE_FONT_SIZE);
      Font tableFont = new Font("Serif", Font.PLAIN, TABLE_FONT_SIZE);
      double tableFontLetterWidth = 0;
      if (g2 != null){
        tableFontLetterWidth = titleFont.getStringBounds("X", context).getWidth();
      }
      String text = null;

      // Five columns: date, time, number, object and period.
      int[] mainTableColumnWidth = new int[]{5, 5, 4, 12, 8};
      int[] mainTableColumnHeader = new int[]{1179, 1180, 1181, 1182, 1196};
      double mainTableXOffset = 10;

      TriChart spectrumTriChart = new TriChart();
      spectrumTriChart.setMargins(40, 1, 1, 18);
      spectrumTriChart.setBackground(Color.WHITE);
      spectrumTriChart.setCanvasColor(Color.WHITE);
      spectrumTriChart.setFont(new Font("Serif", Font.PLAIN, 9));
      spectrumTriChart.setGridEnabled(false);
      TriChart.Line line = new TriChart.Line();
      spectrumTriChart.getLines().add(line);
      BarChart spectrumBarChart = new BarChart();
      spectrumBarChart.setMargins(40, 1, 1, 18);
      spectrumBarChart.setBackground(Color.WHITE);
      spectrumBarChart.setCanvasColor(Color.WHITE);
      spectrumBarChart.setFont(new Font("Serif", Font.PLAIN, 9));
      spectrumBarChart.setGridEnabled(false);
      LineChart signalChart = new LineChart();
      signalChart.setMargins(40, 1, 1, 18);
      signalChart.setBackground(spectrumTriChart.getBackground());
      signalChart.setCanvasColor(spectrumTriChart.getCanvasColor());
      signalChart.setFont(spectrumTriChart.getFont());
      LineChart.Line entryLine = new LineChart.Line();
      signalChart.getLines().add(entryLine);
      int currentPage = 0;
      double y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
      for (int i = 0; i < data.getCount(); i++){
        item = data.getItem(i);
        if (i == 0 && page == 0 && currentPage == page && !skipped){
          printDecoration(g, pf, page);
        }
        boolean drawTableHeader = i == 0 || spectrumTableSelected || spectrumChartSelected ||
               octave1TableSelected || octave1ChartSelected || octave3TableSelected ||
               octave3ChartSelected || signalTableSelected || signalChartSelected ||
               onNewPageSelected;
        if (y + (drawTableHeader ? TABLE_HEADER_HEIGHT : 0) + TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT||
            onNewPageSelected && i != 0){
          currentPage++;
          drawTableHeader = true;
          y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
          if (currentPage == page && !skipped){
            printDecoration(g, pf, page);
          }
        }
        if (drawTableHeader){
          if (currentPage == page && !skipped){
            double x = pf.getImageableX() + mainTableXOffset;
            double cellHeight = TABLE_HEADER_HEIGHT;
            for (int j = 0; j < mainTableColumnHeader.length; j++){
              double cellWidth = tableFontLetterWidth * mainTableColumnWidth[j];
              printCell(g2, x, y, cellWidth, cellHeight, 1f, Color.BLACK);
              printAlignedText(g2, x, y - 1, cellWidth, cellHeight, Global.getResourceText(mainTableColumnHeader[j]), tableFont, 0, Color.BLACK);
              x += cellWidth;
            }
          }
          y += TABLE_HEADER_HEIGHT;
        }
        if (currentPage == page && !skipped){
          double x = pf.getImageableX() + mainTableXOffset;
          double cellHeight = TABLE_ROW_HEIGHT;
          for (int j = 0; j < mainTableColumnHeader.length; j++){
            double cellWidth = tableFontLetterWidth * mainTableColumnWidth[j];
            printCell(g2, x, y, cellWidth, cellHeight, 1f, Color.BLACK);
            text = "";
            int alignment = 0;
            switch (j){
              case 0:
                text = Global.dateToStr(item.date);
                alignment = 0;
                break;
              case 1:
                text = Global.timeToStr(item.date);
                alignment = 0;
                break;
              case 2:
                text = "" + item.number;
                alignment = 1;
                break;
              case 3:
                text = Global.objToStr(item);
                alignment = -1;
                break;
              case 4:
                text = Global.periodToStr(item.period);
                alignment = 1;
                break;
            }
            printAlignedText(g2, x + 2, y - 1, cellWidth - 4, cellHeight, text, tableFont, alignment, Color.BLACK);
            x += cellWidth;
          }
        }
        y += TABLE_ROW_HEIGHT;
        if (spectrumTableSelected || spectrumChartSelected ||
            octave1TableSelected || octave1ChartSelected ||
            octave3TableSelected || octave3ChartSelected ||
            signalTableSelected || signalChartSelected){
          y += SEPARATOR_HEIGHT;
        }
        for (int m = 0; m < item.channels.length; m++){
          Data.Channel channel = item.channels[m];
          if (channel == null){
            continue;
          }
          if (y + CHANNEL_TITLE_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
            currentPage++;
            y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
            if (currentPage == page && !skipped){
              printDecoration(g, pf, page);
            }
          }
          if (currentPage == page && !skipped){
            g2.setFont(titleFont);
            g2.setColor(Color.BLACK);
            // The channel title also carries the channel's decrement value and period, joined with
            // three spaces.
            text = Integer.toString(m + 1) + Global.getResourceText(2927) + "   " +
                 "D = " +  channel.decrement.decrement + "   " +
                 "T = " + channel.decrement.period;
            g2.drawString(text, (int) pf.getImageableX(), (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
          }
          y += CHANNEL_TITLE_HEIGHT;
          if (spectrumChartSelected || spectrumTableSelected){
            boolean newPage = false;
            if (spectrumChartSelected){
              if (y + SPECTRUM_TITLE_HEIGHT + SPECTRUM_CHART_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                newPage = true;
              }
            }
            else{
              if (y + SPECTRUM_TITLE_HEIGHT + TABLE_HEADER_HEIGHT + 2 *TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                newPage = true;
              }
            }
            if (newPage){
              currentPage++;
              y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
              if (currentPage == page && !skipped){
                printDecoration(g, pf, page);
              }
            }
            if (currentPage == page && !skipped){
              g2.setFont(titleFont);
              g2.setColor(Color.BLACK);
              text = Global.getResourceText(2926);
              g2.drawString(text, (int) pf.getImageableX() + (int) w / 2 - (int) titleFont.getStringBounds(text, context).getWidth() / 2, (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
            }
            y += SPECTRUM_TITLE_HEIGHT;
          }
          if (spectrumChartSelected){
            if (currentPage == page && !skipped){
              spectrumTriChart.getLines().get(0).removeAllPoints();
              Spectrum[] spectrum = channel.spectrum;
              if (spectrum != null){
                line = spectrumTriChart.getLines().get(0);
                line.setColor(Global.channelColor[m]);
                for (int j = 0; j < spectrum.length; j++){
                  Point2D point = new Point2D.Float(spectrum[j].frequency, spectrum[j].amplitude);
                  line.addPoint(point);
                }
              }
              spectrumTriChart.paint(g2, (int) pf.getImageableX(), (int) y, (int) w, SPECTRUM_CHART_HEIGHT);
            }
            y += SPECTRUM_CHART_HEIGHT + SEPARATOR_HEIGHT;
          }
          if (channel.spectrum != null && spectrumTableSelected && channel.spectrum.length > 0){
            final int columnCount = 10;
            final int columnWidth = 5;
            double cellWidth = columnWidth * tableFontLetterWidth;
            final int headerColumnWidth = 6;
            double headerCellWidth = headerColumnWidth * tableFontLetterWidth;
            double tableWidth = headerCellWidth + columnCount * cellWidth;
            double x = 0;
            for (int j = 0; j < channel.spectrum.length; j++){
              if (j % columnCount == 0){
                boolean newPage = false;
                if (y + 2 * TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                  newPage = true;
                  currentPage++;
                  y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
                  if (currentPage == page && !skipped){
                    printDecoration(g, pf, page);
                  }
                }
                x = pf.getImageableX() + (pf.getImageableWidth() - tableWidth) / 2;
                if (currentPage == page && !skipped){
                  printCell(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                  printCell(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                  printAlignedText(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1176), tableFont, 0, Color.BLACK);
                  // Unlike the spectrum report, measureParam 2 also gets a lower label here.
                  switch (item.measureParam){
                    case 0:
                      printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1223), tableFont, 0, Color.BLACK);
                      break;
                    case 1:
                      printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1224), tableFont, 0, Color.BLACK);
                      break;
                    case 2:
                      printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1270), tableFont, 0, Color.BLACK);
                      break;
                  }
                }
                x += headerCellWidth;
              }
              if (currentPage == page && !skipped){
                printCell(g2, x, y, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                printCell(g2, x, y + TABLE_ROW_HEIGHT, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                printAlignedText(g2, x, y, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.frequencyToStr(channel.spectrum[j].frequency, item.range == 0 ? 3 : 3), tableFont, 1, Color.BLACK);
                printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.amplitudeToStr(channel.spectrum[j].amplitude), tableFont, 1, Color.BLACK);
              }
              x += cellWidth;
              if (j % columnCount == columnCount - 1){
                y += 2 * TABLE_ROW_HEIGHT;
              }
            }
            if (channel.spectrum.length % columnCount != 0){
              y += 2 * TABLE_ROW_HEIGHT;
            }
            y += SEPARATOR_HEIGHT;
          }
          if (octave1ChartSelected || octave1TableSelected){
            boolean newPage = false;
            if (octave1ChartSelected){
              if (y + SPECTRUM_TITLE_HEIGHT + SPECTRUM_CHART_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                newPage = true;
              }
            }
            else{
              if (y + SPECTRUM_TITLE_HEIGHT + TABLE_HEADER_HEIGHT + 2 *TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                newPage = true;
              }
            }
            if (newPage){
              currentPage++;
              y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
              if (currentPage == page && !skipped){
                printDecoration(g, pf, page);
              }
            }
            if (currentPage == page && !skipped){
              g2.setFont(titleFont);
              g2.setColor(Color.BLACK);
              text = Global.getResourceText(2928);
              g2.drawString(text, (int) pf.getImageableX() + (int) w / 2 - (int) titleFont.getStringBounds(text, context).getWidth() / 2, (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
            }
            y += SPECTRUM_TITLE_HEIGHT;
          }
          if (octave1ChartSelected){
            if (currentPage == page && !skipped){
              BarChart.Bars bars = spectrumBarChart.getBars();
              bars.removeAll();
              Spectrum[] octave1 = channel.octave1;
              if (octave1 != null){
                for (int j = 0; j < octave1.length; j++){
                  BarChart.Bar bar = new BarChart.Bar();
                  bar.setColor(Global.channelColor[m]);
                  bar.setPoint(new Point2D.Float(octave1[j].frequency, octave1[j].amplitude));
                  if (j % 2 == 1){
                    bar.setTextX(Global.frequencyToStr(octave1[j].frequency, 3));
                  }
                  bars.add(bar);
                }
              }
              spectrumBarChart.paint(g2, (int) pf.getImageableX(), (int) y, (int) w, SPECTRUM_CHART_HEIGHT);
            }
            y += SPECTRUM_CHART_HEIGHT + SEPARATOR_HEIGHT;
          }
          if (channel.octave1 != null && octave1TableSelected && channel.octave1.length > 0){
            final int columnCount = 10;
            final int columnWidth = 5;
            double cellWidth = columnWidth * tableFontLetterWidth;
            final int headerColumnWidth = 6;
            double headerCellWidth = headerColumnWidth * tableFontLetterWidth;
            double tableWidth = headerCellWidth + columnCount * cellWidth;
            double x = 0;
            for (int j = 0; j < channel.octave1.length; j++){
              if (j % columnCount == 0){
                boolean newPage = false;
                if (y + 2 * TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                  newPage = true;
                  currentPage++;
                  y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
                  if (currentPage == page && !skipped){
                    printDecoration(g, pf, page);
                  }
                }
                x = pf.getImageableX() + (pf.getImageableWidth() - tableWidth) / 2;
                if (currentPage == page && !skipped){
                  printCell(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                  printCell(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                  printAlignedText(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1176), tableFont, 0, Color.BLACK);
                  switch (item.measureParam){
                    case 0:
                      printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1223), tableFont, 0, Color.BLACK);
                      break;
                    case 1:
                      printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1224), tableFont, 0, Color.BLACK);
                      break;
                  }
                }
                x += headerCellWidth;
              }
              if (currentPage == page && !skipped){
                printCell(g2, x, y, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                printCell(g2, x, y + TABLE_ROW_HEIGHT, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                printAlignedText(g2, x, y, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.frequencyToStr(channel.octave1[j].frequency, 3), tableFont, 1, Color.BLACK);
                printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.amplitudeToStr(channel.octave1[j].amplitude), tableFont, 1, Color.BLACK);
              }
              x += cellWidth;
              if (j % columnCount == columnCount - 1){
                y += 2 * TABLE_ROW_HEIGHT;
              }
            }
            if (channel.octave1.length % columnCount != 0){
              y += 2 * TABLE_ROW_HEIGHT;
            }
            y += SEPARATOR_HEIGHT;
          }
          if (octave3ChartSelected || octave3TableSelected){
            boolean newPage = false;
            if (octave3ChartSelected){
              if (y + SPECTRUM_TITLE_HEIGHT + SPECTRUM_CHART_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                newPage = true;
              }
            }
            else{
              if (y + SPECTRUM_TITLE_HEIGHT + TABLE_HEADER_HEIGHT + 2 *TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                newPage = true;
              }
            }
            if (newPage){
              currentPage++;
              y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
              if (currentPage == page && !skipped){
                printDecoration(g, pf, page);
              }
            }
            if (currentPage == page && !skipped){
              g2.setFont(titleFont);
              g2.setColor(Color.BLACK);
              text = Global.getResourceText(2929);
              g2.drawString(text, (int) pf.getImageableX() + (int) w / 2 - (int) titleFont.getStringBounds(text, context).getWidth() / 2, (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
            }
            y += SPECTRUM_TITLE_HEIGHT;
          }
          if (octave3ChartSelected){
            if (currentPage == page && !skipped){
              BarChart.Bars bars = spectrumBarChart.getBars();
              bars.removeAll();
              Spectrum[] octave3 = channel.octave3;
              if (octave3 != null){
                for (int j = 0; j < octave3.length; j++){
                  BarChart.Bar bar = new BarChart.Bar();
                  bar.setColor(Global.channelColor[m]);
                  bar.setPoint(new Point2D.Float(octave3[j].frequency, octave3[j].amplitude));
                  if (j % 2 == 1){
                    bar.setTextX(Global.frequencyToStr(octave3[j].frequency, 3));
                  }
                  bars.add(bar);
                }
              }
              spectrumBarChart.paint(g2, (int) pf.getImageableX(), (int) y, (int) w, SPECTRUM_CHART_HEIGHT);
            }
            y += SPECTRUM_CHART_HEIGHT + SEPARATOR_HEIGHT;
          }
          if (channel.octave3 != null && octave3TableSelected && channel.octave3.length > 0){
            final int columnCount = 10;
            final int columnWidth = 5;
            double cellWidth = columnWidth * tableFontLetterWidth;
            final int headerColumnWidth = 6;
            double headerCellWidth = headerColumnWidth * tableFontLetterWidth;
            double tableWidth = headerCellWidth + columnCount * cellWidth;
            double x = 0;
            for (int j = 0; j < channel.octave3.length; j++){
              if (j % columnCount == 0){
                boolean newPage = false;
                if (y + 2 * TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                  newPage = true;
                  currentPage++;
                  y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
                  if (currentPage == page && !skipped){
                    printDecoration(g, pf, page);
                  }
                }
                x = pf.getImageableX() + (pf.getImageableWidth() - tableWidth) / 2;
                if (currentPage == page && !skipped){
                  printCell(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                  printCell(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                  printAlignedText(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1176), tableFont, 0, Color.BLACK);
                  switch (item.measureParam){
                    case 0:
                      printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1223), tableFont, 0, Color.BLACK);
                      break;
                    case 1:
                      printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(1224), tableFont, 0, Color.BLACK);
                      break;
                  }
                }
                x += headerCellWidth;
              }
              if (currentPage == page && !skipped){
                printCell(g2, x, y, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                printCell(g2, x, y + TABLE_ROW_HEIGHT, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                printAlignedText(g2, x, y, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.frequencyToStr(channel.octave3[j].frequency, 3), tableFont, 1, Color.BLACK);
                printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.amplitudeToStr(channel.octave3[j].amplitude), tableFont, 1, Color.BLACK);
              }
              x += cellWidth;
              if (j % columnCount == columnCount - 1){
                y += 2 * TABLE_ROW_HEIGHT;
              }
            }
            if (channel.octave3.length % columnCount != 0){
              y += 2 * TABLE_ROW_HEIGHT;
            }
            y += SEPARATOR_HEIGHT;
          }
          if (signalChartSelected || signalTableSelected){
            boolean newPage = false;
            if (signalChartSelected){
              if (y + SIGNAL_TITLE_HEIGHT + SIGNAL_CHART_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                newPage = true;
              }
            }
            else{
              if (y + SIGNAL_TITLE_HEIGHT + TABLE_HEADER_HEIGHT + TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                newPage = true;
              }
            }
            if (newPage){
              currentPage++;
              y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
              if (currentPage == page && !skipped){
                printDecoration(g, pf, page);
              }
            }
            if (currentPage == page && !skipped){
              g2.setFont(titleFont);
              g2.setColor(Color.BLACK);
              text = Global.getResourceText(2925);
              g2.drawString(text, (int) pf.getImageableX() + (int) w / 2 - (int) titleFont.getStringBounds(text, context).getWidth() / 2, (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
            }
            y += SIGNAL_TITLE_HEIGHT;
          }
          if (signalChartSelected){
            if (currentPage == page && !skipped){
              entryLine.removeAllPoints();
              if (channel.entrySignal != null){
                entryLine.setColor(Global.channelColor[m]);
                int n = channel.entrySignal.length;
                for (int j = 0; j < n; j++){
                  Point2D point = new Point2D.Float(j * item.period / n , channel.measureK * channel.entrySignal[j]);
                  entryLine.addPoint(point);
                }
              }
              signalChart.paint(g2, (int) pf.getImageableX(), (int) y, (int) w, SIGNAL_CHART_HEIGHT);
            }
            y += SIGNAL_CHART_HEIGHT + SEPARATOR_HEIGHT;
          }
          if (channel.entrySignal != null && signalTableSelected && channel.entrySignal.length > 0){
            final int columnCount = 10;
            final int columnWidth = 5;
            double cellWidth = columnWidth * tableFontLetterWidth;
            final int headerColumnWidth = 4;
            double headerCellWidth = headerColumnWidth * tableFontLetterWidth;
            double tableWidth = headerCellWidth + columnCount * cellWidth;
            double x = 0;
            for (int j = 0; j < channel.entrySignal.length; j++){
              if (j % columnCount == 0){
                boolean newPage = false;
                if (y + TABLE_ROW_HEIGHT + TABLE_ROW_HEIGHT * (j == 0 ? 1 : 0) > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                  newPage = true;
                  currentPage++;
                  y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
                  if (currentPage == page && !skipped){
                    printDecoration(g, pf, page);
                  }
                }
                x = pf.getImageableX() + (pf.getImageableWidth() - tableWidth) / 2;
                if (newPage || j == 0){
                  if (currentPage == page && !skipped){
                    double tempX = x;
                    printCell(g2, tempX, y, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                    printAlignedText(g2, tempX, y, headerCellWidth, TABLE_ROW_HEIGHT - 1, "\u2116", tableFont, 0, Color.BLACK);
                    tempX += headerCellWidth;
                    for (int k = 0; k < columnCount; k++){
                      printCell(g2, tempX, y, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                      printAlignedText(g2, tempX, y, cellWidth, TABLE_ROW_HEIGHT - 1, "" + (k + 1), tableFont, 0, Color.BLACK);
                      tempX += cellWidth;
                    }
                  }
                  y += TABLE_ROW_HEIGHT;
                }
                if (currentPage == page && !skipped){
                  printCell(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                  printAlignedText(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT - 1, "" + (columnCount * (j / columnCount)), tableFont, 0, Color.BLACK);
                }
                x += headerCellWidth;
              }
              if (currentPage == page && !skipped){
                printCell(g2, x, y, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                printAlignedText(g2, x, y, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.signalToStr(channel.measureK * channel.entrySignal[j]), tableFont, 1, Color.BLACK);
              }
              x += cellWidth;
              if (j % columnCount == columnCount - 1){
                y += TABLE_ROW_HEIGHT;
              }
            }
            if (channel.entrySignal.length % columnCount != 0){
              y += TABLE_ROW_HEIGHT;
            }
            y += SEPARATOR_HEIGHT;
          }
          y += SEPARATOR_HEIGHT;
        }
        if (spectrumTableSelected || spectrumChartSelected ||
            octave1TableSelected || octave1ChartSelected ||
            octave3TableSelected || octave3ChartSelected ||
            signalTableSelected || signalChartSelected){
          // Same gap between measurements as in the spectrum report.
          y += TABLE_ROW_HEIGHT + SEPARATOR_HEIGHT;
        }
      }
      // The zero-based counter plus one is the page count.
      return currentPage + 1;
    }

    /**
     * Header and footer for the decrement pages.
     */
    private void printDecoration(Graphics g, PageFormat pf, int page){
      int x = (int) pf.getImageableX();
      int y = (int) pf.getImageableY();
      int w = (int) pf.getImageableWidth();
      int h = (int) pf.getImageableHeight();
      printHeader(g, x, y, w, HEADER_HEIGHT, Global.getResourceText(2930));
      printFooter(g, x, y + h - FOOTER_HEIGHT, w, FOOTER_HEIGHT, page + 1);
    }
  }

  //-----------------------------------------------------------------------------------------------
  // Внутренний класс для печати таблицы измерений по регистратору
  //-----------------------------------------------------------------------------------------------
  private class RegistratorReport extends Report{

    /**
     * Minimal height from the registrator options in Global: 231 for the signal chart block, 103
     * for the signal table, else 85.
     */
    private int minimalHeight = 85;

    public RegistratorReport(){
      super();
      // Options are read from Global here and again during layout, not from the dialog's flags.
      if (Global.registratorReportChartSignalChoosed){
        minimalHeight = Math.max(minimalHeight, 231);
      }
      if (Global.registratorReportTableSignalChoosed){
        minimalHeight = Math.max(minimalHeight, 103);
      }
    }

    protected int print(Graphics g, PageFormat pf, int page, boolean skipped){
      if (g == null){
        skipped = true;
      }
      double w = pf.getImageableWidth();
      double h = pf.getImageableHeight();
      if (h < minimalHeight){
        return 0;
      }
      // An empty registrator list gives a zero-page report.
      Data.RegistratorList data = Global.registratorQuery.registratorList;
      if (data.getCount() == 0){
        return 0;
      }
      Data.RegistratorItem item = null;
      Graphics2D g2 = (Graphics2D) g;
      FontRenderContext context = null;
      if (g2 != null){
        context = g2.getFontRenderContext();
      }
      Font titleFont = new Font("Serif", Font.BOLD, TITLE_FONT_SIZE);
      Font tableFont = new Font("Serif", Font.PLAIN, TABLE_FONT_SIZE);
      double tableFontLetterWidth = 0;
      if (g2 != null){
        tableFontLetterWidth = titleFont.getStringBounds("X", context).getWidth();
      }
      String text = null;

      int[] mainTableColumnWidth = new int[]{5, 5, 10, 10, 8};
      int[] mainTableColumnHeader = new int[]{2601, 2602, 2603, 2604, 2605};
      // Per-column alignment: date, time, duration and range right-aligned, the object text
      // centred.
      int[] mainTableColumnAlignment = new int[]{1, 1, 1, 0, 1};
      double mainTableXOffset = 10;

      // One time chart with a single blue line, reused for each channel's signal.
      TimeChart signalChart = new TimeChart();
      signalChart.setMinOfMaxY(0.001);
      signalChart.setMinOfMaxYEnabled(true);
      signalChart.setMargins(40, 1, 1, 30);
      signalChart.setBackground(Color.WHITE);
      signalChart.setCanvasColor(Color.WHITE);
      signalChart.setFont(new Font("Serif", Font.PLAIN, 9));
      LineChart.Line signalLine = new LineChart.Line();
      signalLine.setColor(Color.BLUE);
      signalChart.getLines().add(signalLine);
      int currentPage = 0;
      double y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
      // Prints every item when the all-items option is set, otherwise one pass (none if the list
      // is empty). The item taken is Global.registratorItemIndex.
      for (int i = 0; i < (Global.registratorReportAllChoosed ? data.getCount() : Math.min(data.getCount(), 1)); i++){
        // In single-item mode i is 0 but the item comes from the selected index, so page 0's
        // decoration and header still apply.
        item = (Data.RegistratorItem) data.getItem(Global.registratorReportAllChoosed ? i : Global.registratorItemIndex);
        if (i == 0 && page == 0 && currentPage == page && !skipped){
          printDecoration(g, pf, page);
        }
        // The header repeats before each item when signal output or new-page mode is on, as in the
        // spectrum report.
        boolean drawTableHeader = false;
        if (i == 0 || Global.registratorReportChartSignalChoosed || Global.registratorReportTableSignalChoosed ||
               Global.registratorReportMeasureOnNewPage){
          drawTableHeader = true;
        }
        // Breaks before an item whose header and row would not fit, or before each item after the
        // first in new-page mode.
        if (y + (drawTableHeader ? TABLE_HEADER_HEIGHT : 0) + TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT||
            Global.registratorReportMeasureOnNewPage && i != 0){
          currentPage++;
          drawTableHeader = true;
          y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
          if (currentPage == page && !skipped){
            printDecoration(g, pf, page);
          }
        }
        if (drawTableHeader){
          if (currentPage == page && !skipped){
            double x = pf.getImageableX() + mainTableXOffset;
            double cellHeight = TABLE_HEADER_HEIGHT;
            for (int j = 0; j < mainTableColumnHeader.length; j++){
              double cellWidth = tableFontLetterWidth * mainTableColumnWidth[j];
              printCell(g2, x, y, cellWidth, cellHeight, 1f, Color.BLACK);
              printAlignedText(g2, x, y - 1, cellWidth, cellHeight, Global.getResourceText(mainTableColumnHeader[j]), tableFont, 0, Color.BLACK);
              x += cellWidth;
            }
          }
          y += TABLE_HEADER_HEIGHT;
        }
        if (currentPage == page && !skipped){
          double x = pf.getImageableX() + mainTableXOffset;
          double cellHeight = TABLE_ROW_HEIGHT;
          for (int j = 0; j < mainTableColumnHeader.length; j++){
            double cellWidth = tableFontLetterWidth * mainTableColumnWidth[j];
            printCell(g2, x, y, cellWidth, cellHeight, 1f, Color.BLACK);
            text = "";
            switch (j){
              case 0:
                text = Global.dateToStr(item.date);
                break;
              case 1:
                text = Global.timeToStr(item.date);
                break;
              case 2:
                // Duration is computed from the signal length and range, with a separate formula
                // for decrement recordings.
                text = Global.durationToStr(item.decrement ? Global.calcDecrementDuration(item.signalLength, item.range) : Global.calcDuration(item.signalLength, item.range));
                break;
              case 3:
                text = Global.objToStr(item);
                break;
              case 4:
                // Range text likewise depends on whether the recording is a decrement one.
                text = item.decrement ? Global.decrementRangeToStr(item.range) : Global.rangeToStr(item.range);
                break;
            }
            printAlignedText(g2, x + 2, y - 1, cellWidth - 4, cellHeight, text, tableFont, mainTableColumnAlignment[j], Color.BLACK);
            x += cellWidth;
          }
        }
        y += TABLE_ROW_HEIGHT;
        if (Global.registratorReportChartSignalChoosed || Global.registratorReportTableSignalChoosed){
          y += SEPARATOR_HEIGHT;
        }
        // Before the channels, the page breaks if the first signal block (title + chart, or title
        // + header + row) would not fit below the row.
        if (Global.registratorReportChartSignalChoosed || Global.registratorReportTableSignalChoosed){
          boolean newPage = false;
          if (Global.registratorReportChartSignalChoosed){
            if (y + SIGNAL_TITLE_HEIGHT + SIGNAL_CHART_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
              newPage = true;
            }
          }
          else{
            if (y + SIGNAL_TITLE_HEIGHT + TABLE_HEADER_HEIGHT + TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
              newPage = true;
            }
          }
          if (newPage){
            currentPage++;
            y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
            if (currentPage == page && !skipped){
              printDecoration(g, pf, page);
            }
          }
        }
        // Null channel slots are skipped; titles keep the slot index plus one.
        for (int m = 0; m < item.channels.length; m++){
          Data.Channel channel = item.channels[m];
          if (channel == null){
            continue;
          }
          if (y + CHANNEL_TITLE_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
            currentPage++;
            y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
            if (currentPage == page && !skipped){
              printDecoration(g, pf, page);
            }
          }
          if (currentPage == page && !skipped){
            g2.setFont(titleFont);
            g2.setColor(Color.BLACK);
            text = Integer.toString(m + 1) + Global.getResourceText(2927);
            g2.drawString(text, (int) pf.getImageableX(), (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
          }
          y += CHANNEL_TITLE_HEIGHT;
          // Per-channel signal chart with its own fit check, title and a 160-unit chart.
          if (Global.registratorReportChartSignalChoosed){
            boolean newPage = false;
            if (y + SIGNAL_TITLE_HEIGHT + SIGNAL_CHART_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
              newPage = true;
            }
            if (newPage){
              currentPage++;
              y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
              if (currentPage == page && !skipped){
                printDecoration(g, pf, page);
              }
            }
            if (currentPage == page && !skipped){
              g2.setFont(titleFont);
              g2.setColor(Color.BLACK);
              text = Global.getResourceText(2925);
              g2.drawString(text, (int) pf.getImageableX() + (int) w / 2 - (int) titleFont.getStringBounds(text, context).getWidth() / 2, (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
            }
            y += SIGNAL_TITLE_HEIGHT;
            if (currentPage == page && !skipped){
              signalLine.removeAllPoints();
              // A fresh loader per channel for the chart, created only when the chart is drawn on
              // this page.
              SignalLoader packedSignal = new SignalLoader(m, item.storage, true);
              if (packedSignal != null){
                int n = packedSignal.getLength();
                // Points are drawn only for a positive duration; otherwise the chart is painted
                // with no points.
                double duration = item.decrement ? Global.calcDecrementDuration(item.signalLength, item.range) :
                       Global.calcDuration(item.signalLength, item.range);
                if (duration > 0){
                  float measureK = 1;
                  // With Global.useAdcCode set, raw sample values are plotted (factor 1);
                  // otherwise they are scaled by the channel's measureK.
                  if (!Global.useAdcCode){
                    measureK = channel.measureK;
                  }
                  // Rewind before reading, so the points start at the first sample.
                  packedSignal.rewind();
                  for (int j = 0; j < n; j++){
                    // n samples spread evenly over the duration: sample j sits at j × duration /
                    // n.
                    Point2D point = new Point2D.Double(j * duration / n , measureK * packedSignal.next());
                    signalLine.addPoint(point);
                  }
                }
              }
              signalChart.paint(g2, (int) pf.getImageableX(), (int) y, (int) w, SIGNAL_CHART_HEIGHT);
            }
            y += SIGNAL_CHART_HEIGHT + SEPARATOR_HEIGHT;
          }
          // Separate loader for the table, so its read position is independent of the chart's.
          SignalLoader signal = null;
          if (Global.registratorReportChartSignalChoosed || Global.registratorReportTableSignalChoosed){
            signal = new SignalLoader(m, item.storage, false);
          }
          if (signal != null && Global.registratorReportTableSignalChoosed){
            if (signal.getLength() > 0){
              int signalLength = signal.getLength();
              final int columnCount = 10;
              final int columnWidth = 5;
              double cellWidth = columnWidth * tableFontLetterWidth;
              final int headerColumnWidth = 4;
              double headerCellWidth = headerColumnWidth * tableFontLetterWidth;
              double tableWidth = headerCellWidth + columnCount * cellWidth;
              double x = 0;
              // Rewinds to the first sample. From here every index j consumes exactly one next().
              signal.rewind();
              for (int j = 0; j < signalLength; j++){
                if (j % columnCount == 0){
                  boolean newPage = false;
                  // The first band needs room for the header and a value row, later bands for one
                  // row.
                  if (y + TABLE_ROW_HEIGHT + TABLE_ROW_HEIGHT * (j == 0 ? 1 : 0) > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
                    newPage = true;
                    currentPage++;
                    y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
                    if (currentPage == page && !skipped){
                      printDecoration(g, pf, page);
                    }
                  }
                  x = pf.getImageableX() + (pf.getImageableWidth() - tableWidth) / 2;
                  if (newPage || j == 0){
                    if (currentPage == page && !skipped){
                      double tempX = x;
                      printCell(g2, tempX, y, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                      printAlignedText(g2, tempX, y, headerCellWidth, TABLE_ROW_HEIGHT - 1, "\u2116", tableFont, 0, Color.BLACK);
                      tempX += headerCellWidth;
                      for (int k = 0; k < columnCount; k++){
                        printCell(g2, tempX, y, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                        printAlignedText(g2, tempX, y, cellWidth, TABLE_ROW_HEIGHT - 1, "" + (k + 1), tableFont, 0, Color.BLACK);
                        tempX += cellWidth;
                      }
                    }
                    y += TABLE_ROW_HEIGHT;
                  }
                  if (currentPage == page && !skipped){
                    printCell(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                    printAlignedText(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT - 1, "" + (columnCount * (j / columnCount)), tableFont, 0, Color.BLACK);
                  }
                  x += headerCellWidth;
                }
                // The same raw-or-scaled choice as in the chart.
                if (currentPage == page && !skipped){
                  float measureK = 1;
                  if (!Global.useAdcCode){
                    measureK = item.channels[m].measureK;
                  }
                  printCell(g2, x, y, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
                  printAlignedText(g2, x, y, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.amplitudeToStr(measureK * signal.next()), tableFont, 1, Color.BLACK);
                }
                else{
                  // On pages not being drawn the sample is still consumed, so the values printed
                  // on later pages stay aligned with their indexes.
                  signal.next();
                }
                x += cellWidth;
                if (j % columnCount == columnCount - 1){
                  y += TABLE_ROW_HEIGHT;
                }
              }
              if (signalLength % columnCount != 0){
                y += TABLE_ROW_HEIGHT;
              }
              y += SEPARATOR_HEIGHT;
            }
          }
        }
      }
      // The zero-based counter plus one is the page count.
      return currentPage + 1;
    }

    /**
     * Header and footer for the registrator pages.
     */
    private void printDecoration(Graphics g, PageFormat pf, int page){
      int x = (int) pf.getImageableX();
      int y = (int) pf.getImageableY();
      int w = (int) pf.getImageableWidth();
      int h = (int) pf.getImageableHeight();
      printHeader(g, x, y, w, HEADER_HEIGHT, Global.getResourceText(2931));
      printFooter(g, x, y + h - FOOTER_HEIGHT, w, FOOTER_HEIGHT, page + 1);
    }
  }

  //-----------------------------------------------------------------------------------------------
  // Внутренний класс для печати сигнала, спектра или октавы из окон регистратора
  //-----------------------------------------------------------------------------------------------
  private class LocalDataReport extends Report{

    /**
     * Prints one signal, spectrum or octave set from LocalData as a chart on page 0, followed by a
     * banded value table. The 231 minimum is the title + chart block height.
     */
    private int minimalHeight = 231;

    protected int print(Graphics g, PageFormat pf, int page, boolean skipped){
      if (g == null){
        skipped = true;
      }
      double w = pf.getImageableWidth();
      double h = pf.getImageableHeight();
      // Without LocalData, or on too short a page, the report has zero pages.
      if (h < minimalHeight || localData == null){
        return 0;
      }
      ArrayList points = new ArrayList();
      // For the signal kind, only the window t0..t0 + duration is taken, read sequentially after
      // seeking to its start.
      if (what == SIGNAL_ONLY && localData.signalLoader != null){
        float measureK = 1;
        if (!Global.useAdcCode){
          measureK = localData.measureK;
        }
        ISignal signal = localData.signalLoader;
        int n = signal.getLength();
        // Times are converted to sample indexes: with n 1000, signalDuration 2, t0 0.5 and
        // duration 1 this gives indexes 250..749. The end is capped at n.
        int t0Index = (int) (n / localData.signalDuration * localData.t0);
        int durationIndex = Math.min(n, t0Index + (int) (n / localData.signalDuration * localData.duration));
        signal.setPosition(t0Index);
        for (int j = t0Index; j < durationIndex; j++){
          // Each point's x is the sample's time, j × signalDuration / n, so 250 maps to 0.5.
          points.add(new Point2D.Double(j * localData.signalDuration / n, measureK * signal.next()));
        }
      }
      // Non-signal kinds take their spectrum array by kind. For the signal kind the chosen array
      // is ignored by the test below.
      Spectrum[] spectrum = what == SPECTRUM_ONLY ? localData.spectrum : what == OCTAVE1_ONLY ? localData.octave1 : localData.octave3;
      if (what != SIGNAL_ONLY && spectrum != null){
        for (int j = 0; j < spectrum.length; j++){
          points.add(new Point2D.Float(spectrum[j].frequency, spectrum[j].amplitude));
        }
      }
      // No points gives a zero-page report, for example an empty spectrum or an empty signal
      // window.
      if (points.size() == 0){
        return 0;
      }
      Graphics2D g2 = (Graphics2D) g;
      FontRenderContext context = null;
      if (g2 != null){
        context = g2.getFontRenderContext();
      }
      Font titleFont = new Font("Serif", Font.BOLD, TITLE_FONT_SIZE);
      Font tableFont = new Font("Serif", Font.PLAIN, TABLE_FONT_SIZE);
      double tableFontLetterWidth = 0;
      if (g2 != null){
        tableFontLetterWidth = titleFont.getStringBounds("X", context).getWidth();
      }
      String text = null;

      int currentPage = 0;
      double y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
      // Page 0 holds the decoration, the title and the chart. The chart is built only when
      // drawing.
      if (currentPage == page && !skipped){
        printDecoration(g, pf, page);
        g2.setFont(titleFont);
        g2.setColor(Color.BLACK);
        // The title id is indexed by the kind's offset from SIGNAL_ONLY: SPECTRUM_ONLY (4) takes
        // entry 1 and OCTAVE3_ONLY (6) entry 3.
        text = Global.getResourceText(new int[]{2925, 2926, 2928, 2929}[what - SIGNAL_ONLY]);
        g2.drawString(text, (int) pf.getImageableX() + (int) w / 2 - (int) titleFont.getStringBounds(text, context).getWidth() / 2, (int) y - (int) titleFont.getStringBounds("Wg", context).getY());
        Chart chart = createChart(points);
        // The signal chart gets a larger bottom margin (30 rather than 18).
        chart.setMargins(40, 1, 1, what == SIGNAL_ONLY ? 30 : 18);
        chart.setBackground(Color.WHITE);
        chart.setCanvasColor(Color.WHITE);
        chart.setFont(new Font("Serif", Font.PLAIN, 9));
        // The chart sits under its 18-unit title. The y below advances past title, chart and
        // separator whether or not page 0 is drawn.
        chart.paint(g2, (int) pf.getImageableX(), (int) y + SPECTRUM_TITLE_HEIGHT, (int) w, SPECTRUM_CHART_HEIGHT);
      }
      y += SPECTRUM_TITLE_HEIGHT + SPECTRUM_CHART_HEIGHT + SEPARATOR_HEIGHT;
      final int columnCount = 10;
      final int columnWidth = 5;
      double cellWidth = columnWidth * tableFontLetterWidth;
      final int headerColumnWidth = 6;
      double headerCellWidth = headerColumnWidth * tableFontLetterWidth;
      double tableWidth = headerCellWidth + columnCount * cellWidth;
      double x = 0;
      // Points are tabulated 10 per band: the x value over the y value, with label cells on the
      // left. Bands continue onto later pages.
      for (int j = 0; j < points.size(); j++){
        Point2D point = (Point2D) points.get(j);
        if (j % columnCount == 0){
          if (y + 2 * TABLE_ROW_HEIGHT > pf.getImageableY() + h - FOOTER_HEIGHT - SEPARATOR_HEIGHT){
            currentPage++;
            y = pf.getImageableY() + HEADER_HEIGHT + SEPARATOR_HEIGHT;
            if (currentPage == page && !skipped){
              printDecoration(g, pf, page);
            }
          }
          x = pf.getImageableX() + (pf.getImageableWidth() - tableWidth) / 2;
          if (currentPage == page && !skipped){
            printCell(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
            printCell(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
            // Upper label depends on the kind; lower label on measureParam, 0 or anything else.
            printAlignedText(g2, x, y, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(what == SIGNAL_ONLY ? 1271 : 1176), tableFont, 0, Color.BLACK);
            printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, headerCellWidth, TABLE_ROW_HEIGHT - 1, Global.getResourceText(localData.measureParam == 0 ? 1223 : 1224), tableFont, 0, Color.BLACK);
          }
          x += headerCellWidth;
        }
        if (currentPage == page && !skipped){
          printCell(g2, x, y, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
          printCell(g2, x, y + TABLE_ROW_HEIGHT, cellWidth, TABLE_ROW_HEIGHT, 1f, Color.BLACK);
          // x values use 5 decimals for signal times and 3 for frequencies.
          printAlignedText(g2, x, y, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.frequencyToStr((float) point.getX(), what == SIGNAL_ONLY ? 5 : 3), tableFont, 1, Color.BLACK);
          printAlignedText(g2, x, y + TABLE_ROW_HEIGHT, cellWidth - 1, TABLE_ROW_HEIGHT - 1, Global.amplitudeToStr((float) point.getY()), tableFont, 1, Color.BLACK);
        }
        x += cellWidth;
        if (j % columnCount == columnCount - 1){
          y += 2 * TABLE_ROW_HEIGHT;
        }
      }
      return currentPage + 1;
    }

    /**
     * Builds the chart for the kind: a time chart for the signal, a tri-chart for the spectrum, a
     * bar chart for either octave kind, all in blue.
     */
    private Chart createChart(ArrayList points){
      if (what == SIGNAL_ONLY){
        TimeChart signalChart = new TimeChart();
        signalChart.setMinOfMaxY(0.001);
        signalChart.setMinOfMaxYEnabled(true);
        LineChart.Line signalLine = new LineChart.Line();
        signalLine.setColor(Color.BLUE);
        for (int j = 0; j < points.size(); j++){
          signalLine.addPoint((Point2D) points.get(j));
        }
        signalChart.getLines().add(signalLine);
        return signalChart;
      }
      if (what == SPECTRUM_ONLY){
        TriChart spectrumTriChart = new TriChart();
        spectrumTriChart.setGridEnabled(false);
        TriChart.Line line = new TriChart.Line();
        line.setColor(Color.BLUE);
        for (int j = 0; j < points.size(); j++){
          line.addPoint((Point2D) points.get(j));
        }
        spectrumTriChart.getLines().add(line);
        return spectrumTriChart;
      }
      // Octave kinds: one bar per point, with frequency labels on odd-indexed bars only.
      BarChart spectrumBarChart = new BarChart();
      spectrumBarChart.setGridEnabled(false);
      for (int j = 0; j < points.size(); j++){
        BarChart.Bar bar = new BarChart.Bar();
        bar.setColor(Color.BLUE);
        bar.setPoint((Point2D) points.get(j));
        if (j % 2 == 1){
          bar.setTextX(Global.frequencyToStr((float) ((Point2D) points.get(j)).getX(), 3));
        }
        spectrumBarChart.getBars().add(bar);
      }
      return spectrumBarChart;
    }

    /**
     * Header and footer for the single-window report pages.
     */
    private void printDecoration(Graphics g, PageFormat pf, int page){
      int x = (int) pf.getImageableX();
      int y = (int) pf.getImageableY();
      int w = (int) pf.getImageableWidth();
      int h = (int) pf.getImageableHeight();
      printHeader(g, x, y, w, HEADER_HEIGHT, Global.getResourceText(2931));
      printFooter(g, x, y + h - FOOTER_HEIGHT, w, FOOTER_HEIGHT, page + 1);
    }
  }

  //-----------------------------------------------------------------------------------------------
  // Различные вспомогательные методы
  //-----------------------------------------------------------------------------------------------

  private PageFormat getPageFormat(){
    // The page format is held by Global, so a format chosen in the setup dialog is used by later
    // previews too.
    return Global.getPageFormat();
  }

  //-----------------------------------------------------------------------------------------------
  // Сеттеры параметров отчёта
  //-----------------------------------------------------------------------------------------------

  public void setWhat(int what){
    // Creates the report for the kind. Report constructors read the selection flags and snapshot
    // data such as the description text, so set flags first and call this before the window opens.
    this.what = what;
    switch (what){
      case DESCRIPTION:
        report = new DescriptionReport();
        break;
      case SPECTRUM:
        report = new SpectrumReport();
        break;
      case REGISTRATOR:
        report = new RegistratorReport();
        break;
      case DECREMENT:
        report = new DecrementReport();
        break;
      case SIGNAL_ONLY:
      case SPECTRUM_ONLY:
      case OCTAVE1_ONLY:
      case OCTAVE3_ONLY:
        report = new LocalDataReport();
        break;
      // Unknown kinds get the base Report, which has no pages.
      default:
        report = new Report();
        break;
    }
  }

  /**
   * Selection flags are read by the spectrum and decrement reports. Changing one after setWhat
   * affects layout but not the minimal page height computed in the constructor.
   */
  public void setSpectrumTableSelected(boolean selected){
    spectrumTableSelected = selected;
  }

  public void setSpectrumChartSelected(boolean selected){
    spectrumChartSelected = selected;
  }

  public void setOctave1TableSelected(boolean selected){
    octave1TableSelected = selected;
  }

  public void setOctave1ChartSelected(boolean selected){
    octave1ChartSelected = selected;
  }

  public void setOctave3TableSelected(boolean selected){
    octave3TableSelected = selected;
  }

  public void setOctave3ChartSelected(boolean selected){
    octave3ChartSelected = selected;
  }

  public void setSignalTableSelected(boolean selected){
    signalTableSelected = selected;
  }

  public void setSignalChartSelected(boolean selected){
    signalChartSelected = selected;
  }

  /**
   * New-page mode for the spectrum and decrement reports.
   */
  public void setOnNewPageSelected(boolean selected){
    onNewPageSelected = selected;
  }

  //-----------------------------------------------------------------------------------------------
  // Многоязыковая поддержка
  //-----------------------------------------------------------------------------------------------

  private void useLanguage(){
    // Title, tooltips and labels come from the resource texts, so the window follows the
    // application's language setting.
    setTitle(Global.getResourceText(2900));
    lastPageButton.setToolTipText(Global.getResourceText(2901));
    prevPageButton.setToolTipText(Global.getResourceText(2902));
    nextPageButton.setToolTipText(Global.getResourceText(2903));
    firstPageButton.setToolTipText(Global.getResourceText(2904));
    zoomInButton.setToolTipText(Global.getResourceText(2905));
    zoomOutButton.setToolTipText(Global.getResourceText(2906));
    pageLabel1.setText(Global.getResourceText(2907));
    pageLabel2.setText(Global.getResourceText(2909));
    zoomLabel1.setText(Global.getResourceText(2908));
    zoomLabel2.setText(Global.getResourceText(2912));
    printButton.setToolTipText(Global.getResourceText(2910));
    printerSetupButton.setToolTipText(Global.getResourceText(2911));
  }

  //-----------------------------------------------------------------------------------------------
  // Дополнительные методы
  //-----------------------------------------------------------------------------------------------

  public Book makeBook(){
    // One append covers the whole document with a single format. Page i of the Book is rendered by
    // report.print with index i.
    Book book = new Book();
    PageFormat pf = getPageFormat();
    // The page count comes from a full counting layout pass. With 0 pages the Book is empty and
    // the controls get disabled.
    int pageCount = report.getPageCount(pf);
    book.append(report, pf, pageCount);
    return book;
  }

  private int getPageCount(){
    // Zero before the window opens, since the book is built then.
    if (book == null){
      return 0;
    }
    return book.getNumberOfPages();
  }

  /**
   * Refreshes the page total label and enables each control according to the page count, position
   * and zoom.
   */
  private void setControlsState(){
    int pageCount = getPageCount();
    pageLabel3.setText(pageCount + "");
    // An empty document disables every control, printing and page setup included.
    if (pageCount == 0){
      printButton.setEnabled(false);
      printerSetupButton.setEnabled(false);
      lastPageButton.setEnabled(false);
      prevPageButton.setEnabled(false);
      nextPageButton.setEnabled(false);
      firstPageButton.setEnabled(false);
      zoomInButton.setEnabled(false);
      zoomOutButton.setEnabled(false);
      pageSpinner.setEnabled(false);
      zoomComboBox.setEnabled(false);
      return;
    }
    printButton.setEnabled(true);
    printerSetupButton.setEnabled(true);
    // First and previous buttons are enabled only away from page 0, last and next only before the
    // final page.
    lastPageButton.setEnabled(currentPage < pageCount - 1);
    nextPageButton.setEnabled(lastPageButton.isEnabled());
    firstPageButton.setEnabled(currentPage > 0);
    prevPageButton.setEnabled(firstPageButton.isEnabled());
    pageSpinner.setEnabled(true);
    // A new model on each refresh bounds the spinner to 1..pageCount and shows the one-based
    // current page.
    SpinnerNumberModel spinnerModel = new SpinnerNumberModel(currentPage + 1, 1, pageCount, 1);
    pageSpinner.setModel(spinnerModel);
    // Zoom buttons are disabled at the limits, so 200 disables zoom in and 25 disables zoom out.
    zoomInButton.setEnabled(zoom < ZOOM_MAX);
    zoomOutButton.setEnabled(zoom > ZOOM_MIN);
    // The editor text is rewritten only if it differs, so the combo listener is not triggered
    // needlessly.
    String text = zoomComboBox.getEditor().getItem().toString();
    if (!text.equals(zoom + "")){
      zoomComboBox.getEditor().setItem(zoom + "");
    }
  }

  /**
   * Sizes the preview panel to the scaled page plus a 10-pixel margin on each side, so the scroll
   * bars match the zoom.
   */
  private void setViewport(){
    PageFormat pf = getPageFormat();
    double k = 0;
    double screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
    // Same scale as in paintComponent: dpi / 72 times zoom / 100.
    k = screenResolution / 72 * (zoom / 100.0);
    // At 96 dpi and zoom 100, a 595 × 842 page gives 793 + 20 = 813 by 1122 + 20 = 1142 pixels
    // after truncation.
    double w = k * pf.getWidth() + 20;
    double h = k * pf.getHeight() + 20;
    Dimension previewSize = new Dimension((int) w, (int) h);
    preview.setPreferredSize(previewSize);
    // Removing and re-adding the view makes the scroll pane take the new preferred size.
    scrollPane.setViewportView(null);
    scrollPane.setViewportView(preview);
  }

  /**
   * Set through setLocalData and read only by LocalDataReport. Null gives that report zero pages.
   */
  private LocalData localData = null;
}
