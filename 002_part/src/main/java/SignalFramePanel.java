/*
 * Builds a Swing panel with start-time and duration controls above a signal chart and a row of
 * Excel-export, save and print buttons below. setData stores a LocalData holder and pushes its
 * signal, per-channel scale factors and duration into the chart and the two time controls. Changes
 * in either control are forwarded to the chart, and a duration change also decides whether the
 * export button is enabled. Save writes the whole signal as text, CSV or WAV, chosen by file
 * extension. Print and export pass the data and the current time window to dialogs. Button texts
 * come from Global resource ids and are reapplied by languageChanged.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

class SignalFramePanel
extends JPanel
{

//@========================================================================
//@ Private members of SignalFramePanel
//@========================================================================

private JPanel mainPanel;

private JPanel workPanel0, workPanel01;

private T0ControlPanel t0ControlPanel;
private DurationControlPanel durationControlPanel;

private SignalChartChoosePartPanel signalChartChoosePartPanel;

private JPanel buttonsPanel0;

private JButton exportToExcelButton, saveToFileButton, printButton;

/**
 * Null until setData is called. The save, print and update paths check for null and fall back to
 * empty or default values.
 */
private LocalData localData;

//@========================================================================
//@ Public part of SignalFramePanel
//@========================================================================

public SignalFramePanel()
 {
  // An alias for the panel itself, so createMainPanel lays out this component directly.
  mainPanel = this;
  workPanel0 = new JPanel();
  workPanel01 = new JPanel();
  t0ControlPanel = new T0ControlPanel();
  durationControlPanel = new DurationControlPanel();
  signalChartChoosePartPanel = new SignalChartChoosePartPanel();
  buttonsPanel0 = new JPanel();
  exportToExcelButton = new JButton();
  saveToFileButton = new JButton();
  printButton = new JButton();
  
  localData = null;
  
  createMainPanel();
  // Runs after the layout is built, because it sets texts on buttons and child panels that must
  // already exist.
  languageChanged();
 }

public void languageChanged()
 {
  //manage all the translatable text
  exportToExcelButton.setText(Global.getResourceText(4403));
  saveToFileButton.setText(Global.getResourceText(4401));
  printButton.setText(Global.getResourceText(4412));
  
  signalChartChoosePartPanel.languageChanged();
        
  t0ControlPanel.languageChanged();
  durationControlPanel.languageChanged();
 }

//@========================================================================
//@ Private part of SignalFramePanel
//@========================================================================

private void createMainPanel()
 {
  JPanel mp = mainPanel;
  
  mp.setLayout(new BorderLayout());
  
  mp.add(workPanel0, BorderLayout.CENTER);
  mp.add(buttonsPanel0, BorderLayout.SOUTH);
  
  createButtonsPanel0();
  createWorkPanel0();
 }

private void createButtonsPanel0()
 {
  JPanel bp = buttonsPanel0;
  
  BzBorder outerBorder = new BzBorder();
  outerBorder.setOuterBevelType(2);
  bp.setBorder(BorderFactory.createCompoundBorder(outerBorder, new EmptyBorder(8,8,8,8)));
  
  // One row of three equal cells with an 8-pixel horizontal gap.
  bp.setLayout(new GridLayout(1, 3, 8, 0));
  bp.add(exportToExcelButton);
  bp.add(saveToFileButton);
  bp.add(printButton);
  
  createButton(exportToExcelButton);
  // Starts disabled. Only durationControlPanel_timeChanged enables it, and only when the chart
  // reports signal points.
  exportToExcelButton.setEnabled(false);
  createButton(saveToFileButton);
  createButton(printButton);
 }

private void createButton(JButton b)
 {
  // All three buttons share one handler, which tells them apart by event source.
  b.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {button_actionPerformed(e);}});
 }

private void createWorkPanel0()
 {
  JPanel wp = workPanel0;
  
  wp.setLayout(new BorderLayout());
  
  wp.add(workPanel01, BorderLayout.NORTH);
  wp.add(signalChartChoosePartPanel, BorderLayout.CENTER);
  
  createSignalChartChoosePartPanel();
  createWorkPanel01();
 }

private void createSignalChartChoosePartPanel()
 {
  SignalChartChoosePartPanel scp = signalChartChoosePartPanel;
 }

private void createWorkPanel01()
 {
  JPanel wp01 = workPanel01;
  
  wp01.setLayout(new BoxLayout(wp01, BoxLayout.X_AXIS));
  
  wp01.add(t0ControlPanel);
  wp01.add(durationControlPanel);
  
  createTimeControlPanel(t0ControlPanel);
  createTimeControlPanel(durationControlPanel);
 }

private void createTimeControlPanel(TimeControlPanel tcp)
 {
  // Both time controls report to one handler, which routes by source to the t0 or duration update.
  tcp.addTimeChangedListener(new javax.swing.event.ChangeListener() {public void stateChanged(javax.swing.event.ChangeEvent e) {timeControlPanel_timeChanged(e);}});
 }

//Events
private void button_actionPerformed(ActionEvent e)
 {
  Object src = e.getSource();
  if (src == exportToExcelButton) exportToExcelButton_actionPerformed(e);
  if (src == saveToFileButton) saveToFileButton_actionPerformed(e);
  if (src == printButton) printButton_actionPerformed(e);
 }

private void exportToExcelButton_actionPerformed(ActionEvent e) {exportToExcel();}

/**
 * Save signal to file.
 */
private
void saveToFileButton_actionPerformed(ActionEvent e)
 {
  JFileChooser chooser = new JFileChooser();

  chooser.setDialogTitle(Global.getResourceText(1163));
  chooser.setApproveButtonText(Global.getResourceText(1164));
  chooser.setCurrentDirectory(new File(Global.currentPath));
  
  // Removes the chooser's built-in "all files" entry, so only the four filters added below are
  // offered. The text filter is preselected.
  chooser.setAcceptAllFileFilterUsed(false);
  
  AllFilesFilter filter0 = new AllFilesFilter();
  filter0.setDescription(Global.getResourceText(1166));
  chooser.addChoosableFileFilter(filter0);
  
  TextFileFilter filter1 = new TextFileFilter();
  filter1.setDescription(Global.getResourceText(4602));
  chooser.addChoosableFileFilter(filter1);

  WavFileFilter filter2 = new WavFileFilter();
  filter2.setDescription(Global.getResourceText(4603));
  chooser.addChoosableFileFilter(filter2);

  CsvFileFilter filter3 = new CsvFileFilter();
  filter3.setDescription(Global.getResourceText(4611));
  chooser.addChoosableFileFilter(filter3);
  
  chooser.setFileFilter(filter1);
  
  //@ Setup other texts
  setSaveFileChooserText(chooser);
  
  int returnVal = chooser.showDialog(this, null);
  // The directory is remembered and saved even when the user cancels.
  Global.currentPath = chooser.getCurrentDirectory().getAbsolutePath();
  Global.save();
  if (returnVal != JFileChooser.APPROVE_OPTION) return;
  
  File selectedFile = chooser.getSelectedFile();
  
  String fname = selectedFile.getAbsolutePath();
  // A name without a known extension gets one from the active filter. Each filter is probed with a
  // dummy name, and the first accepted of .wav, .txt, .csv is appended; for example "data" under
  // the WAV filter becomes "data.wav". If no probe is accepted, the name is kept, and saveToFile
  // then returns false.
  if (!fname.toLowerCase().endsWith(".wav") &&
      !fname.toLowerCase().endsWith(".txt") &&
      !fname.toLowerCase().endsWith(".csv"))
   {
    if (chooser.getFileFilter().accept(new File("a.wav")))
     {
      selectedFile = new File(fname + ".wav");
     }
     else
    if (chooser.getFileFilter().accept(new File("a.txt")))
     {
      selectedFile = new File(fname + ".txt");
     }
     else
    if (chooser.getFileFilter().accept(new File("a.csv")))
     {
      selectedFile = new File(fname + ".csv");
     }
   }
  
  fname = selectedFile.getAbsolutePath();
  // An existing file is overwritten only when the first option is chosen. Closing the dialog or
  // choosing No returns without writing.
  if (selectedFile.exists())
     {
      Object[] options = {
        Global.getResourceText(1004), //"Yes",
        Global.getResourceText(1005)  //"No"
      };
      JOptionPane optionPane = new JOptionPane(
          Global.getResourceText(1167),         //Question
    JOptionPane.QUESTION_MESSAGE,         //Question icon.
    JOptionPane.DEFAULT_OPTION, null,     //Default
    options, options[0]);                 //Yes, No: option "Yes" is set
      JDialog dialog = optionPane.createDialog(this, Global.getResourceText(4604));
      dialog.setVisible(true);
      if (!options[0].equals(optionPane.getValue())) return;
     }

  //@ Create file
  boolean saved = saveToFile(fname);
  if (!saved)
   {
    //error message
    Object[] options = {
      Global.getResourceText(1006) //OK
    };
    JOptionPane optionPane = new JOptionPane(
        Global.getResourceText(4605) + fname,
     JOptionPane.ERROR_MESSAGE,           //Error icon.
     JOptionPane.DEFAULT_OPTION, null,    //Default
     options, options[0]);                //OK
    JDialog dialog = optionPane.createDialog(this, Global.getResourceText(1170));
    dialog.setVisible(true);
   }
   else
   {
    // Counts only successful saves; a failed save shows the error dialog instead.
    Global.registratorExportFileNameIndex++;
   }
 }

/**
 * Walks the component tree and replaces English chooser texts matched by prefix, suffix or the
 * word Cancel. Labels and buttons are handled before the Container case and return early, since
 * both are Swing containers too. Containers are visited from the last child to the first.
 */
private void setSaveFileChooserText(Component comp)
 {
  //@ Process all components recursively
  if (comp instanceof JLabel)
   {
    JLabel lb = (JLabel)comp;

    String s = lb.getText();
    if (s != null)
     {
      if (s.startsWith("File ")) lb.setText(Global.getResourceText(1160));
      if (s.startsWith("Files")) lb.setText(Global.getResourceText(1161));
      if (s.endsWith("In:")) lb.setText(Global.getResourceText(1162));
     }
    
    return;
   }
  
  if (comp instanceof JButton)
   {
    JButton cb = (JButton)comp;
    
    String s = cb.getText(); //"Cancel"
    if (s != null)
     {
      if (s.equalsIgnoreCase("Cancel")) cb.setText(Global.getResourceText(1001));
     }
    // Drops the tooltip from every button in the chooser, not just Cancel.
    cb.setToolTipText(null);
    return;
   }

  //@ Process component containers recursively
  if (comp instanceof Container)
   {
    Container cont = (Container)comp;

    int count = cont.getComponentCount();
    int i = count - 1;
    while (i >= 0)
     {
      setSaveFileChooserText(cont.getComponent(i));
      i--;
     }
   }
 }

private void printButton_actionPerformed(ActionEvent e)
 {
  ReportPreviewDialog.LocalData reportLocalData = new ReportPreviewDialog.LocalData();
  
  if (localData != null)
   {
    reportLocalData.signalLoader = localData.signalLoader;
    reportLocalData.signalDuration = localData.signalDuration;
    // Passes the scale factor of the loader's channel, or 0 when there is no loader.
    reportLocalData.measureK = localData.signalLoader == null ? 0 : localData.measureK[localData.signalLoader.getChannel()];
    reportLocalData.measureParam = localData.measureParam;
   }
  
  // The time window is taken from the controls even when localData is null.
  reportLocalData.t0 = t0ControlPanel.getTimeValue();
  reportLocalData.duration = durationControlPanel.getTimeValue();
  
  ReportPreviewDialog dlg = new ReportPreviewDialog(Global.mainFrame);
  dlg.setWhat(ReportPreviewDialog.SIGNAL_ONLY);
  dlg.setLocalData(reportLocalData);
  boolean success = true;
  // An exception while the preview is shown makes the code release the dialog's parent and show a
  // page-preparation error.
  try
   {
    dlg.setVisible(true);
   }
   catch (Exception ee)
   {
    success = false;
   }
  if (!success)
   {
    dlg.releaseParent();
    //Show error message
    Object[] options = {
      Global.getResourceText(1006) //"OK"
    };
    JOptionPane optionPane = new JOptionPane(
        Global.getResourceText(2923), //"Page preparation error!!!",
        JOptionPane.ERROR_MESSAGE,    //Error icon.
        JOptionPane.DEFAULT_OPTION, null,     //Default
        options, options[0]);         //OK
    JDialog dialog = optionPane.createDialog(this, Global.getResourceText(2922)); //"Page preparation error"
    dialog.setVisible(true);
   }
 }

private void timeControlPanel_timeChanged(javax.swing.event.ChangeEvent e)
 {
  Object src = e.getSource();
  if (src == t0ControlPanel) t0ControlPanel_timeChanged(e);
  if (src == durationControlPanel) durationControlPanel_timeChanged(e);
 }

private void t0ControlPanel_timeChanged(javax.swing.event.ChangeEvent e)
 {
  double t0Value = t0ControlPanel.getTimeValue();
  signalChartChoosePartPanel.setT0Value(t0Value);
  signalChartChoosePartPanel.updateContents();
 }

private void durationControlPanel_timeChanged(javax.swing.event.ChangeEvent e)
 {
  double value = durationControlPanel.getTimeValue();
  signalChartChoosePartPanel.setDurationValue(value);
  signalChartChoosePartPanel.updateContents();
  
  // Export is enabled only when the chosen window holds signal points, so it follows every
  // duration change.
  exportToExcelButton.setEnabled(signalChartChoosePartPanel.hasSignalPoints());
 }

/**
 * Accepts null, in which case the chart gets an empty holder and both controls get a maximum of 0.
 */
public void setData(LocalData d)
 {
  localData = d;
  
  updateContents();
 }

private void updateContents()
 {
  SignalChartChoosePartPanel.LocalData cd = new SignalChartChoosePartPanel.LocalData();
  if (localData != null)
   {
    cd.signalDuration = localData.signalDuration;
    // Copies four per-channel factors, so measureK must have at least four entries, as the
    // LocalData constructor provides.
    cd.measuresK[0] = localData.measureK[0];
    cd.measuresK[1] = localData.measureK[1];
    cd.measuresK[2] = localData.measureK[2];
    cd.measuresK[3] = localData.measureK[3];
    
    cd.signal = localData.signal;
    cd.packedSignal = localData.packedSignal;
    cd.packedSignalRatio = localData.packedSignalRatio;
    cd.signalLoader = localData.signalLoader;
    cd.packedSignalLoader = localData.packedSignalLoader;
   }
  signalChartChoosePartPanel.setData(cd);
  
  double tm = 0;
  if (localData != null) tm = localData.signalDuration;
  
  // The new maximum is set before the current values are read back and sent to the chart, so the
  // chart uses whatever values the controls report under the new limit.
  t0ControlPanel.setMaximumTimeValue(tm);
  durationControlPanel.setMaximumTimeValue(tm);
  
  double t0Value = t0ControlPanel.getTimeValue();
  double value = durationControlPanel.getTimeValue();
  signalChartChoosePartPanel.setT0Value(t0Value);
  signalChartChoosePartPanel.setDurationValue(value);
  signalChartChoosePartPanel.updateContents();
 }

private void exportToExcel()
 {
  ExportToExcelDialog.LocalData exportData = new ExportToExcelDialog.LocalData();
  if (localData != null)
   {
    exportData.signalLoader = localData.signalLoader;
    exportData.signalDuration = localData.signalDuration;
    // Uses the scale factor of the loader's channel.
    exportData.measureK = localData.measureK[localData.signalLoader.getChannel()];
   }
  exportData.t0 = t0ControlPanel.getTimeValue();
  exportData.duration = durationControlPanel.getTimeValue();
  
  ExportToExcelDialog dlg = new ExportToExcelDialog(Global.mainFrame);
  dlg.setWhat(ExportToExcelDialog.SIGNAL_ONLY);
  dlg.setLocalData(exportData);
  dlg.setVisible(true);
 }

/**
 * The format is chosen by the exact lower-case suffix. Any other name returns false without
 * touching the disk.
 */
private
boolean saveToFile(String fname)
 {
  //@ Determine file format by extension
  if (fname.endsWith(".txt")) return saveToTextFile(fname);
  if (fname.endsWith(".wav")) return saveToWavFile(fname);
  if (fname.endsWith(".csv")) return saveToCsvFile(fname);
  
  return false;
 }

private
boolean saveToCsvFile(String fname)
 {
  // Without data no file is created. With data but no loader, an empty file is written and true is
  // returned.
  if (localData == null) return false;
  
  boolean success = false;

  //Open file
  ISignal sigl = localData.signalLoader;
  try 
   {
    FileOutputStream fos = new FileOutputStream(fname);

    //Write data
    if (sigl != null)
     {
      int n = sigl.getLength();
      sigl.rewind();
      float measureK = 1f;
      // When Global.useAdcCode is set, raw sample values are written with a factor of 1. Otherwise
      // each sample is multiplied by its channel's factor, so factor 0.5 and sample 10 give 5.
      if (!Global.useAdcCode) measureK = localData.measureK[localData.signalLoader.getChannel()];
      for (int i = 0; i < n; i++)
       {
        // Each CSV line holds one formatted value followed by a semicolon. The text variant below
        // writes the bare product instead.
        String line = Global.amplitudeToStr(measureK * sigl.next()) + ";";
        fos.write((line + "\n").getBytes());
       }
     }
    
    //Close file
    fos.flush();
    fos.close();
    
    success = true;
   }
   catch (Exception ex)
   {
    ex.printStackTrace();
   }

  return success;
 }

private
boolean saveToTextFile(String fname)
 {
  if (localData == null) return false;
  
  boolean success = false;

  //Open file
  ISignal sigl = localData.signalLoader;
  try 
   {
    FileOutputStream fos = new FileOutputStream(fname);

    //Write data
    if (sigl != null)
     {
      int n = sigl.getLength();
      sigl.rewind();
      float measureK = 1f;
      if (!Global.useAdcCode) measureK = localData.measureK[localData.signalLoader.getChannel()];
      for (int i = 0; i < n; i++)
       fos.write((measureK * sigl.next() + "\n").getBytes());
     }
    
    //Close file
    fos.flush();
    fos.close();
    
    success = true;
   }
   catch (Exception ex)
   {
    ex.printStackTrace();
   }

  return success;
 }

private
boolean saveToWavFile(String fname)
 {
  // The sampling rate comes from localData.range: 0, 1 and 2 map to 256, 2560 and 25600. Any other
  // value, such as the default -1, leaves the WavFile's own setting, and a null holder passes a
  // null loader.
  WavFile file = new WavFile();
  
  //Sampling frequency by range
  if (localData != null) switch (localData.range)
   {
    case 0: file.setFrequency(256); break;
    case 1: file.setFrequency(2560); break;
    case 2: file.setFrequency(25600); break;
   }
  
  //Save to file.
  return file.save(fname, localData == null ? null : localData.signalLoader);
 }

public
void resetT0()
 {
  //@ Reset value
  t0ControlPanel.setTimeValue(0);
  
  //@ Apply changes
  ChangeEvent e = new ChangeEvent(t0ControlPanel);
  // The handler is called directly after the value is reset, so the chart picks up start time 0
  // immediately.
  t0ControlPanel_timeChanged(e);
 }

public
void resetDuration()
 {
  //@ Reset value
  double v = 0;
  // Resets the duration to the full signal length, or 0 when there is no data, then updates the
  // chart and the export button.
  if (localData != null) v = 1.0 * localData.signalDuration;
  durationControlPanel.setTimeValue(v);
  
  //@ Apply changes
  ChangeEvent e = new ChangeEvent(durationControlPanel);
  durationControlPanel_timeChanged(e);
 }

//@========================================================================
//@ Public classes of SignalFramePanel
//@========================================================================

public static class LocalData
 {
  /**
   * A plain holder filled by the caller of setData. range is read only when saving WAV, and its
   * default of -1 matches none of the WAV cases.
   */
  public int range;
  public float[] measureK;
  public short[] signal;
  public ISignal signalLoader;
  public double signalDuration; //Sec
  public short[] packedSignal;
  public ISignal packedSignalLoader;
  public int packedSignalRatio;
  public int measureParam;
  public int signalId;
  public RegistratorItemStorage storage;
 
  public LocalData()
   {
    range = -1;
    // One factor per channel. Channels are indexed by the loader's getChannel(), and
    // updateContents copies indices 0 to 3.
    measureK = new float[4];
    signal = null;
    signalLoader = null;
    signalDuration = 0;
    
    packedSignal = null;
    packedSignalLoader = null;
    packedSignalRatio = 0;
    
    measureParam = -1;
    signalId = -1;
    storage = null;
   }
  
 }

}
