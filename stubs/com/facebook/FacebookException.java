package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): an error of a dialog or request.
 */
public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
