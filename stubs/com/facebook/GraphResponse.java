package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a Graph request's answer.
 */
public class GraphResponse
{
	private final JSONObject object;
	private final FacebookException error;

	GraphResponse(JSONObject object, FacebookException error)
	{
		this.object = object;
		this.error = error;
	}

	public FacebookException getError()
	{
		return error;
	}

	public JSONArray getJSONArray()
	{
		return null;
	}

	public JSONObject getJSONObject()
	{
		return object;
	}
}
