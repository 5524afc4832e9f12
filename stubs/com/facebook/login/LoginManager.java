/*
 * Unlike the SDK, which runs its own login screen or the Facebook app, this login sends a plain
 * com.facebook.LOGIN intent and builds the access token straight from the result's extras.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt). A login starts the login activity
 * for a result; a success carries "access_token", "user_id" and optionally "expires_in" (seconds)
 * and becomes the current access token.
 */
public class LoginManager
{
	public static final String ACTION_LOGIN = "com.facebook.LOGIN";
	public static final int REQUEST_LOGIN = 64206;

	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance()
	{
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		((CallbackManagerImpl)callbackManager).registerCallback(REQUEST_LOGIN, callback, new CallbackManagerImpl.Result<LoginResult>() {
			public LoginResult from(Bundle extras) {
				String token = extras.getString("access_token");
				if (token == null)
					throw new FacebookException("no access token in the login result");
				long expiresIn = extras.getLong("expires_in", 0);
				AccessToken accessToken = new AccessToken(token, extras.getString("user_id"),
						expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : Long.MAX_VALUE);
				AccessToken.setCurrentAccessToken(accessToken);
				return new LoginResult(accessToken);
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, REQUEST_LOGIN);
	}
}
