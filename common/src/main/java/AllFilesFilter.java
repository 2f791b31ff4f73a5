/*
 * Swing file-chooser filter that accepts every file and directory, and reports whatever
 * description the caller last set, an empty string until then.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

// =========================================================================
// AllFilesFilter - file chooser filter accepting all files
// =========================================================================
public class AllFilesFilter extends FileFilter
{
  private String description = "";

  public boolean accept(File file)
  {
    return true;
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
