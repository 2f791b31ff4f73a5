// =========================================================================
// TextFileFilter - file chooser filter accepting directories and *.txt files
// =========================================================================
public class TextFileFilter extends DataFileFilter
{
  public TextFileFilter()
  {
    super(".txt");
  }
}
