// Stand-in for cocos2d-x's Lua bridge, which can't be had here: there is no Lua engine, so it keeps
// what each Lua function id was sent and how often it is retained, and logs both.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";
    private static final Map<Integer, List<String>> received = new HashMap<>();
    private static final Map<Integer, Integer> retained = new HashMap<>();

    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "Lua function " + luaFunctionId + " <- " + value);
        received.computeIfAbsent(luaFunctionId, id -> new ArrayList<>()).add(value);
        return 0;
    }

    public static synchronized int retainLuaFunction(int luaFunctionId) {
        int count = retained.merge(luaFunctionId, 1, Integer::sum);
        Log.i(TAG, "Lua function " + luaFunctionId + " retained, count " + count);
        return count;
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        int count = retained.merge(luaFunctionId, -1, Integer::sum);
        Log.i(TAG, "Lua function " + luaFunctionId + " released, count " + count);
        return count;
    }

    /** What Lua received on this function id, in order. */
    public static synchronized List<String> received(int luaFunctionId) {
        return new ArrayList<>(received.getOrDefault(luaFunctionId, new ArrayList<>()));
    }

    /** How often this function id is retained now. */
    public static synchronized int retainCount(int luaFunctionId) {
        return retained.getOrDefault(luaFunctionId, 0);
    }
}
