/*
 * Converts values between the viewer's Java and JSON objects and Rhino scripts. string2JSObject
 * turns a widget value into what scripts see. fireEventWithThisChange evaluates an event handler's
 * source and calls it on the scope's widget. The two initNativeObject2JSON overloads copy script
 * values into a JSONObject, recursing through toJSON for nested values. Failures are logged and
 * swallowed rather than thrown to the caller.
 */
package com.fr.android.ifbase;

import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFJSONHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Glue between the viewer's Java objects and its Rhino scopes.
 */
public class IFMozillaJSUtils {

    private IFMozillaJSUtils() {
    }

    public static void putProperty(Scriptable scope, String name, Object value) {
        // A null scope or name is ignored rather than failing.
        if (scope != null && name != null) {
            ScriptableObject.putProperty(scope, name, value);
        }
    }

    public static Object javaToJS(Object value, Scriptable scope) {
        return Context.javaToJS(value, scope);
    }

    /**
     * A widget value as scripts see it: a JSON array (or its text) becomes a JS array, anything
     * else its text.
     */
    public static Object string2JSObject(Object value, Context cx, Scriptable scope) {
        // A null value reads as an empty string to scripts.
        if (value == null) {
            return "";
        }
        JSONArray array = null;
        if (value instanceof JSONArray) {
            array = (JSONArray) value;
        } else if (value instanceof String && IFJSONHelper.isArrayString((String) value)) {
            // Text that looks like an array but fails to parse is passed on as plain text.
            try {
                array = new JSONArray((String) value);
            } catch (Exception e) {
                array = null;
            }
        }
        // Each item becomes its text, so [1,"a"] reaches the script as ["1","a"]. Without a
        // context or scope, even a JSONArray is returned as its JSON text.
        if (array != null && cx != null && scope != null) {
            Object[] items = new Object[array.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = array.opt(i) == null ? "" : String.valueOf(array.opt(i));
            }
            return cx.newArray(scope, items);
        }
        return String.valueOf(value);
    }

    /**
     * Runs the function source js with "this" bound to the scope's "widget" (the widget that fired
     * the event) when there is one. Script errors are logged.
     */
    public static Object fireEventWithThisChange(Context cx, Scriptable scope, String js) {
        // A missing context, scope or source returns null, the same as a script error.
        if (cx == null || scope == null || IFStringUtils.isEmpty(js)) {
            return null;
        }
        try {
            Object fn = cx.evaluateString(scope, "(" + js + ")", "event", 0, null);
            if (fn instanceof Function) {
                Object widget = ScriptableObject.getProperty(scope, "widget");
                // Without a scriptable "widget" in the scope, the scope itself becomes "this"; the
                // function gets no arguments.
                Scriptable thisObj = widget instanceof Scriptable ? (Scriptable) widget : scope;
                return ((Function) fn).call(cx, scope, thisObj, new Object[0]);
            }
            // A source that is not a function is simply evaluated, and its result is returned.
            return fn;
        } catch (Exception e) {
            IFLogger.error("script error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Copies the properties of a script object into json (nested objects and arrays included).
     */
    public static void initNativeObject2JSON(NativeObject object, JSONObject json) {
        if (object == null || json == null) {
            return;
        }
        for (Object id : object.getIds()) {
            // Ids are turned into text, so the index ids of array-like objects become keys such as
            // "0".
            String key = String.valueOf(id);
            try {
                json.put(key, toJSON(object.get(key, object)));
            } catch (Exception e) {
                // A property that cannot be copied is logged and skipped; the rest are still
                // copied.
                IFLogger.error("cannot copy " + key + ": " + e.getMessage());
            }
        }
    }

    /**
     * As above for a value handed over from a script: a script object is copied, a JSON object
     * or its text is merged, anything else is ignored.
     */
    public static void initNativeObject2JSON(Object object, JSONObject json) {
        if (object instanceof NativeObject) {
            initNativeObject2JSON((NativeObject) object, json);
            return;
        }
        // A Java object wrapped by Rhino is unwrapped first, so a JSONObject or string passed from
        // a script is recognised.
        Object value = object instanceof org.mozilla.javascript.Wrapper ? ((org.mozilla.javascript.Wrapper) object).unwrap() : object;
        try {
            JSONObject source = value instanceof JSONObject ? (JSONObject) value
                    : value instanceof CharSequence ? new JSONObject(value.toString()) : null;
            if (source != null && json != null) {
                java.util.Iterator<String> keys = source.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // The copy is one level deep, and keys already in json are overwritten with
                    // the source's values.
                    json.put(key, source.opt(key));
                }
            }
        } catch (Exception e) {
            IFLogger.error("cannot copy script value: " + e.getMessage());
        }
    }

    private static Object toJSON(Object value) throws Exception {
        // JS undefined and null both map to JSON null.
        if (value == null || value instanceof Undefined) {
            return JSONObject.NULL;
        } else if (value instanceof NativeArray) {
            NativeArray array = (NativeArray) value;
            JSONArray result = new JSONArray();
            for (int i = 0; i < array.getLength(); i++) {
                result.put(toJSON(array.get(i, array)));
            }
            return result;
        } else if (value instanceof NativeObject) {
            JSONObject result = new JSONObject();
            initNativeObject2JSON((NativeObject) value, result);
            return result;
        } else if (value instanceof Double) {
            double d = (Double) value;
            // Whole doubles become longs, so 3.0 is stored as 3 while 2.5 stays 2.5. Infinities
            // stay doubles even though rint leaves them unchanged.
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        } else if (value instanceof CharSequence) {
            return value.toString();
        }
        Object unwrapped = Context.jsToJava(value, Object.class);
        // Numbers and booleans keep their type; everything else is stored as its text.
        return unwrapped instanceof Number || unwrapped instanceof Boolean ? unwrapped : String.valueOf(unwrapped);
    }
}
