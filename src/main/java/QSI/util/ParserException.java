package QSI.util;

/**
 * Exception - a document could not be parsed.
 */
public class ParserException extends QsiException
{
  public ParserException()
  {
    super();
  }

  public ParserException( QsiError errorId )
  {
    super( errorId );
  }

  public ParserException( QsiError errorId, Object inputParam )
  {
    super( errorId, inputParam );
  }
}
