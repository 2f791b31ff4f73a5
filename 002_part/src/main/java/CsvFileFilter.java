// =========================================================================
// CsvFileFilter - file chooser filter accepting directories and *.csv files
// =========================================================================
public class CsvFileFilter extends DataFileFilter
{
  public CsvFileFilter()
  {
    super(".csv");
  }
}
