package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt; there is no Graph server here): a
 * request (a GET when no method is given) answers on the main looper with a JSON object that
 * echoes its path, method and parameters, or with an error when no user is signed in.
 */
public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCompleted(execute());
			}
		});
	}

	private GraphResponse execute()
	{
		if (accessToken == null)
			return new GraphResponse(null, new FacebookException("no access token"));
		try
		{
			JSONObject params = new JSONObject();
			for (String key : parameters.keySet())
				params.put(key, parameters.get(key));
			// Echoes the request back instead of calling the Graph API as the SDK does.
			return new GraphResponse(new JSONObject().put("path", graphPath).put("method", httpMethod.name()).put("params", params), null);
		}
		catch (JSONException e)
		{
			return new GraphResponse(null, new FacebookException(e.getMessage()));
		}
	}
}
