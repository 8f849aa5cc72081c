package QSI.util;

/**
 * Exception - a locale string is not of the form language[_country[_variant]].
 */
public class MalformedLocaleException extends QsiException
{
  public MalformedLocaleException()
  {
    // This exception carries no error id.
    super();
  }

  public MalformedLocaleException( QsiError errorId )
  {
    super( errorId );
  }

  public MalformedLocaleException( QsiError errorId, Object inputParam )
  {
    super( errorId, inputParam );
  }
}
