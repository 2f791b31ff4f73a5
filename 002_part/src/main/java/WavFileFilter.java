// =========================================================================
// WavFileFilter - file chooser filter accepting directories and *.wav files
// =========================================================================
public class WavFileFilter extends DataFileFilter
{
  public WavFileFilter()
  {
    super(".wav");
  }
}
