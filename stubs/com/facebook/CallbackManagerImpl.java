package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt). A dialog started for a result
 * answers its callback: RESULT_OK is a success built from the result's extras, or an error when
 * they hold "error"; any other result is a cancel.
 */
public class CallbackManagerImpl implements CallbackManager
{
	public interface Result<RESULT>
	{
		RESULT from(Bundle extras);
	}

	private final Map<Integer, Entry<?>> entries = new HashMap<Integer, Entry<?>>();

	private static class Entry<RESULT>
	{
		final FacebookCallback<RESULT> callback;
		final Result<RESULT> result;

		Entry(FacebookCallback<RESULT> callback, Result<RESULT> result)
		{
			this.callback = callback;
			this.result = result;
		}

		void deliver(int resultCode, Intent data)
		{
			Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
			if (resultCode != Activity.RESULT_OK)
			{
				callback.onCancel();
				return;
			}
			try
			{
				if (extras.containsKey("error"))
					throw new FacebookException(extras.getString("error"));
				callback.onSuccess(result.from(extras));
			}
			catch (FacebookException e)
			{
				callback.onError(e);
			}
		}
	}

	public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback, Result<RESULT> result)
	{
		entries.put(requestCode, new Entry<RESULT>(callback, result));
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Entry<?> entry = entries.get(requestCode);
		if (entry == null)
			return false;
		entry.deliver(resultCode, data);
		return true;
	}
}
