package com.teltavel.extend;

/**
 * Lua方法参数列表，用于JAVA调用lua回调方法时的参数传递
 */
public class LuaArgs extends LuaArray {}
