package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the token of the signed-in user,
 * set by a successful login.
 */
public class AccessToken
{
	private static AccessToken current = null;

	private final String token;
	private final String userId;
	private final long expiresAt;

	public AccessToken(String token, String userId, long expiresAt)
	{
		this.token = token;
		this.userId = userId;
		this.expiresAt = expiresAt;
	}

	public static synchronized AccessToken getCurrentAccessToken()
	{
		return current;
	}

	public static synchronized void setCurrentAccessToken(AccessToken token)
	{
		current = token;
	}

	public String getToken()
	{
		return token;
	}

	public String getUserId()
	{
		return userId;
	}

	public boolean isExpired()
	{
		return System.currentTimeMillis() >= expiresAt;
	}
}
