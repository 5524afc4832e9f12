package com.teltavel.extend;

/**
 * Implementations must return a Lua literal from toString, since containers embed it verbatim.
 */
interface LuaObject {
    public String toString();
}
