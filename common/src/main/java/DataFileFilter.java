/*
 * Swing file-chooser filter that accepts directories, so the user can still browse, and files
 * whose name ends with an extension. The extension is .xml by default or is set by a subclass.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

// =========================================================================
// DataFileFilter - file chooser filter accepting directories and files
// with the given extension (*.xml by default)
// =========================================================================
public class DataFileFilter extends FileFilter
{
  private String description = "";
  private String extension;

  public DataFileFilter()
  {
    this(".xml");
  }

  protected DataFileFilter(String extension)
  {
    this.extension = extension;
  }

  public boolean accept(File file)
  {
    // Only the file name is lowercased, so "DATA.XML" matches ".xml". The extension given must
    // therefore be lowercase.
    return file.isDirectory() || file.getName().toLowerCase().endsWith(extension);
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }
}
