/*
 * Maps an error code to a fixed message that getMessage returns; a code outside 0 to 4, such as 5,
 * leaves the message null.
 */
package com.evernote.sdk.update;

public final class ConfException extends Exception
{
	
	public static final int BAD_URI = 1;
	public static final int BAD_RESPONSE = 0;
	public static final int REQUEST_ERROR = 2;
	public static final int FILE_NOT_FOUND = 3;
	public static final int CONNECTION_PROBLEMS = 4;
	
	private String message;

	public ConfException(int what)
	{
		super();
		switch (what)
		{
		case BAD_URI:
			message = "Bad uri";
			break;
		case REQUEST_ERROR:
			message = "Request to server error";
			break;
		case FILE_NOT_FOUND:
			message = "File not found";
			break;
		case BAD_RESPONSE:
			message ="Bad response";
			break;
		case CONNECTION_PROBLEMS:
			message ="Connection problems";
		}
	}

	@Override
	public String getMessage() 
	{
		return message;
	}
}
