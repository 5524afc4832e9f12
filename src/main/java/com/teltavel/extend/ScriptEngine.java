/*
 * Dispatches a script call to a Java handler registered under a command name, and carries that
 * call's arguments and results. A static map links names to handlers; each call builds an instance
 * from a native handle and argument strings, and invoke looks up args[0] and runs the handler. The
 * handler reads arguments through next* methods that share one cursor, and returns values through
 * push* methods that send them to the handle via ModScript. Each push also extends a log line,
 * which invoke writes out afterwards, and invoke returns the number of pushed values.
 */
package com.teltavel.extend;

import android.os.Bundle;

import com.teltavel.engine.ModLog;
import com.teltavel.engine.ModScript;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScriptEngine {
	/**
	 * Set by the "Script.setDebugMode" command; when true, invoke logs every argument and not just
	 * the command name.
	 */
	private static Boolean debugMode = false;
	/**
	 * HashMap.put replaces an earlier handler that was registered under the same name.
	 */
	private static HashMap<String, ScriptFunction> commands = new HashMap<String, ScriptFunction>();
	
	private long handle = 0;
	private int resultCount = 0;
	private StringBuilder log = new StringBuilder();
	private String[] args = null;
	// args[0] is the command name, so arguments start at index 1
	private int argIndex = 1;
	
	static {
		// nextBoolean reads a missing or null argument as false, so calling this command with no
		// argument turns debug mode off.
		register("Script.setDebugMode", new ScriptFunction(){
			@Override
			public void call(ScriptEngine engine) {
				ScriptEngine.debugMode = engine.nextBoolean();
			}
		});
	}
	
	public ScriptEngine(long handle, String[] args) {
		this.handle = handle;
		this.args = args;
	}
	
	public static Boolean isDebugMode() {
		return debugMode;
	}
	
	public static void register(String command, ScriptFunction function) {
		ScriptEngine.commands.put(command, function);
	}
	
	/**
	 * Dispatch uses args[0]; the command parameter only prefixes the log line. With an empty args
	 * array nothing runs, the log line is empty and 0 is returned. For example, args
	 * {"Flurry.onEvent","x"} logs "cmd(Flurry.onEvent)" normally and "cmd(Flurry.onEvent,x)" in
	 * debug mode.
	 */
	public int invoke(String command) {
		if (this.args.length > 0) {
			this.log.append(command);
			this.log.append("(");
  			this.log.append(args[0]);
  			for (int i = 1; i < this.args.length && debugMode; i++) {
  				this.log.append(",");
  				this.log.append(args[i]);
  			}
  			this.log.append(")");
			ScriptFunction script = commands.get(args[0]);
			if (script == null) {
				this.log.append(" warning: unregistered command");
			}
			else {
				try {
					// A handler exception, such as NumberFormatException from nextInt, is logged
					// together with the log text built so far. Values pushed before the throw
					// still count in the returned total.
					script.call(this);
				}
				catch (Exception e) {
					ModLog.e(this.log.toString(), e);
				}
			}
		}
		ModLog.i(this.log.toString());
		return this.resultCount;
	}
	
	/**
	 * The first result is prefixed with " = " and later ones with ","; pushing "a" then "b"
	 * appends " = a,b".
	 */
	public void appendResult(String result) {
		this.resultCount++;
		if (this.resultCount > 1) {
			this.log.append(",");
		}
		else {
			this.log.append(" = ");
		}
		this.log.append(result);
	}
	
	public void pushNil() {
		ModScript.pushNil(this.handle);
		this.appendResult("nil");
	}
	
	public void pushBoolean(Boolean result) {
		ModScript.pushBoolean(this.handle, result);
		this.appendResult(result.toString());
	}
	
	public void pushNumber(Integer result) {
		ModScript.pushNumber(this.handle, result.intValue());
		this.appendResult(result.toString());
	}
	
	public void pushString(String result) {
		if (result == null) {
			this.pushNil();
		}
		else {
			ModScript.pushString(this.handle, result);
			this.appendResult(result);
		}
	}
	
	/**
	 * The command name is not counted, so an empty args array gives -1.
	 */
	public int argCount() {
		return this.args.length - 1;
	}
	
	public String nextString() {
		// The cursor advances even past the end, so each call consumes one position and reads
		// beyond the last argument return null.
		int index = this.argIndex++;
		return index < this.args.length ? this.args[index] : null;
	}
	
	public String nextStringOrDefault(String defaultValue) {
		int index = this.argIndex++;
		return index < this.args.length && this.args[index] != null ? this.args[index] : defaultValue;
	}
	
	public int nextInt() {
		int index = this.argIndex++;
		// The value is parsed as a double and then cast, which truncates toward zero ("3.9" gives
		// 3, "-2.5" gives -2) and clamps values beyond the int range. Non-numeric text throws
		// NumberFormatException.
		return index < this.args.length && this.args[index] != null ? (int)Double.parseDouble(this.args[index]) : 0;
	}
	
	public int nextIntOrDefault(int defaultValue) {
		int index = this.argIndex++;
		return index < this.args.length && this.args[index] != null ? (int)Double.parseDouble(this.args[index]) : defaultValue;
	}
	
	public double nextDouble() {
		int index = this.argIndex++;
		return index < this.args.length && this.args[index] != null ? Double.parseDouble(this.args[index]) : 0;
	}
	
	public boolean nextBoolean() {
		int index = this.argIndex++;
		// Boolean.parseBoolean is true only for "true", ignoring case; any other text is false.
		return index < this.args.length && this.args[index] != null ? Boolean.parseBoolean(this.args[index]) : false;
	}
	
	/**
	 * Returns null for a missing, null or unparsable argument; logError only decides whether a
	 * parse failure is logged.
	 */
	public Bundle nextBundle(boolean logError) {
		int index = this.argIndex++;
		if (index < this.args.length && this.args[index] != null) {
			try {
				return Util.toBundle(new JSONObject(this.args[index]));
			}
			catch (JSONException e) {
				if (logError) {
					ModLog.e("bad arg", e);
				}
			}
		}
		return null;
	}
	
	public Bundle nextBundleLogged() {
		return this.nextBundle(true);
	}
	
	public Map<String, String> nextStringMap(boolean logError) {
		int index = this.argIndex++;
		if (index < this.args.length && this.args[index] != null) {
			try {
				return Util.toStringHashMap(new JSONObject(this.args[index]));
			}
			catch (JSONException e) {
				if (logError) {
					ModLog.e("bad arg", e);
				}
			}
		}
		return null;
	}
	
	/**
	 * A JSON array string becomes a String[] of the same length; on a parse or element error the
	 * whole result is null.
	 */
	public String[] nextStringArray(boolean logError) {
		int index = this.argIndex++;
		if (index < this.args.length && this.args[index] != null) {
			try {
				JSONArray array = new JSONArray(this.args[index]);
				String[] strings = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					strings[i] = array.getString(i);
				}
				return strings;
			}
			catch (JSONException e) {
				if (logError) {
					ModLog.e("bad arg", e);
				}
			}
		}
		return null;
	}
	
	public String[] nextStringArrayLogged() {
		return this.nextStringArray(true);
	}
}
