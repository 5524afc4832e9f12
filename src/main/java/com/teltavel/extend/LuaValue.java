/*
 * Declares a package-private interface whose only member is toString.
 */
package com.teltavel.extend;

interface LuaValue {
    public String toString();
}
