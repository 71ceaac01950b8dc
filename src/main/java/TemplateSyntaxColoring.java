/**
 * Java syntax coloring that also marks preprocessor statements.
 */
public class TemplateSyntaxColoring extends JavaSyntaxColoring {

	/**
	 * Property key; only the first character of its value is used as the escape character.
	 */
	private static final String PREPROC_ESCAPE_CHAR_KEY= "preprocEscapeChar";

	/**
	 * Used when the property is missing or empty.
	 */
	private static final char DEF_PREPROC_ESCAPE_CHAR= '#';

	/**
	 * The character which starts a preprocessor statement.
	 */
	protected char preprocEscapeChar;

	/**
	 * Once set, every token except comments, strings and characters is recolored as PREPROCESSOR
	 * until the next scan.
	 */
	protected boolean inPreprocStat;

	/**
	 * Stays true while only comments, strings or characters have been seen, so an escape character
	 * after them can still start a statement.
	 */
	protected boolean maybePreprocStat;

	public TemplateSyntaxColoring() {

		super();

		preprocEscapeChar= loadPreprocEscapeChar();

	}

	protected char loadPreprocEscapeChar() {

		String charVal= getProperty(PREPROC_ESCAPE_CHAR_KEY);

		if (charVal == null || charVal.length() < 1)
			return DEF_PREPROC_ESCAPE_CHAR;
		else
			return charVal.charAt(0);

	}

	public int scan() {

		// Each scan starts outside a statement but still open to one.
		inPreprocStat= false;

		maybePreprocStat= true;

		return super.scan();

	}

	protected int scanToken() {

		int token= super.scanToken();

		if (inPreprocStat) {

			switch (prefetchedType) {

				// these styles are kept inside a preprocessor statement
				case LINE_COMMENT:

				case BLOCK_COMMENT:

				case STRING:

				case CHARACTER:

					break;

				default:

					prefetchedType= PREPROCESSOR;

			}

		} else if (maybePreprocStat) {

			switch (prefetchedType) {

				case PLAIN:

					// Only a PLAIN token for which the scanner returns 1 is tested against the
					// escape character; any other PLAIN token rules a statement out.
					if (token == 1) {

						unRead();

						if (read() == preprocEscapeChar) {

							prefetchedType= PREPROCESSOR;

							inPreprocStat= true;

						} else {

							maybePreprocStat= false;

						}

					} else {

						maybePreprocStat= false;

					}

					break;

				case LINE_COMMENT:

				case BLOCK_COMMENT:

				case STRING:

				case CHARACTER:

					break;

				default:

					maybePreprocStat= false;

					break;

			}

		}

		return token;

	}

}
