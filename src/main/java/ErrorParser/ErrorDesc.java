/*
 * Carries one parsed diagnostic from Parser to its observer: its kind and message, plus the source
 * file, line number and quoted source line for the long forms.
 */
package ErrorParser;

import java.io.File;

public class ErrorDesc {

	public static final int SHORT_ERROR = 0;
	public static final int SHORT_WARNING = 1;
	public static final int LONG_ERROR = 2;
	public static final int LONG_WARNING = 3;
	public static final int RESET_LIST = 4;
	public static final int COMPILE_END = 5;
	
	public int type;
	public File file;
	public int line;
	public String msg;
	public String code;
	

	/**
	 * Parser gives short forms line -1 and leaves file unset, so only these two types carry a
	 * usable location.
	 */
	public final boolean hasFileAndLine() 
	{
		return (type == LONG_ERROR || type == LONG_WARNING);	
	}
	
	public final boolean isCommand()
	{
		return type == RESET_LIST || type == COMPILE_END;
	}

    public final boolean isError() 
    {
    	return type == LONG_ERROR || type == SHORT_ERROR;
    }

    public final boolean isWarning() 
    {
    	return type == LONG_WARNING || type == SHORT_WARNING;
    }

    /**
     * For example "Foo.java:3: error: msg", or "warning: msg" for a short message.
     */
    public String toString()
    {
    	return (hasFileAndLine() ? file + ":" + line + ": " : "") +
    		(isError() ? "error: " : "warning: ") + msg;
    }
	
}
