/*
 * Declares a callback that receives the ScriptEngine it is called with.
 */
package com.teltavel.extend;

public interface ScriptFunction {
    public void call(ScriptEngine engine);
}
