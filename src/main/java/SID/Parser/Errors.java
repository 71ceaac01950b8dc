package SID.Parser;

/**
 * The error stream handed to Scanner.Init from outside this package; it reports and counts the
 * errors like ErrorStream, whose constructor is not public.
 */
public class Errors extends ErrorStream
{
  /**
   * Gives code outside SID.Parser a way to create an error stream.
   */
  public Errors()
  {
  }
}//Errors
