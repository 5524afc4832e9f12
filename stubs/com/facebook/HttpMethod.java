package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the method of a Graph request.
 */
public enum HttpMethod
{
	GET, POST, DELETE
}
