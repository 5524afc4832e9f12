package com.teltavel.extend;

/**
 * Callback for a named script function; it reads its own arguments from the engine.
 */
public interface ScriptCommand {
    public void run(ScriptEngine sc);
}
