/*
 * Wraps Android SharedPreferences behind one process-wide instance. init stores an Activity, and
 * every save and read method then opens a named preferences file through it, using
 * "UserPreference" when no filename is given. Each setter writes one typed value and commits it
 * synchronously; each getter returns the stored value or the caller's default. Login type is kept
 * apart in its own "loginType" file under the key "type". init must run before any other method,
 * since all of them use the stored Activity.
 */
package com.galtevel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SdkPreference {
    /**
     * Null until init runs; the last init call wins, and the Activity is held for as long as the
     * static instance lives.
     */
    private Activity mContext;

    private static final String PREFERENCE_NAME = "UserPreference";

    private static final String TAG = SdkPreference.class.getName();

    /**
     * Created eagerly when the class loads, so shared returns the same object every time.
     */
    private static SdkPreference instance = new SdkPreference();

    private SdkPreference(){

    }

    public static SdkPreference shared(){
        return instance;
    }

    public void init(Activity cxt){
        mContext = cxt;
    }

    /**
     * commit writes synchronously and blocks the calling thread until the file is saved; its
     * boolean result is ignored.
     */
    public void saveLoginType(int type){
        Log.d(TAG, "Save login type " + type);
        SharedPreferences sp = mContext.getSharedPreferences("loginType", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("type", type);
        ed.commit();
    }

    public int getLoginType(){
        SharedPreferences sp = mContext.getSharedPreferences("loginType", Context.MODE_PRIVATE);
        // Returns 0 when no type has been saved, so a missing value cannot be told apart from a
        // stored 0.
        int type = sp.getInt("type", 0);
        Log.d(TAG, "Save login type " + type);
        return type;
    }



    // Put preferences(.xml file) to the context.
    public void setPreference(String key, String value)
    {
        // Each overload pair differs only in the file: the two-argument form uses PREFERENCE_NAME,
        // the three-argument form the given filename, which getPreference must be given to read
        // the value back.
        SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // Saving under a key replaces whatever was there, even a value of another type; a later
        // getter of the old type then meets a ClassCastException, which the getters catch.
        ed.putString(key, value);
        ed.commit();
    }
    /**
     * A value saved here is only visible to getters given the same filename.
     */
    public void setPreference(String filename, String key, String value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(key, value);
        ed.commit();
    }

    public void setPreference(String key, float value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putFloat(key, value);
        ed.commit();
    }
    public void setPreference(String filename, String key, float value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putFloat(key, value);
        ed.commit();
    }
    public void setPreference(String key, int value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt(key, value);
        ed.commit();
    }
    public void setPreference(String filename, String key, int value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt(key, value);
        ed.commit();
    }

    public void setPreference(String key, boolean value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }
    public void setPreference(String filename, String key, boolean value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }

    public void setPreference(String key, long value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong(key, value);
        ed.commit();
    }
    public void setPreference(String filename, String key, long value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong(key, value);
        ed.commit();
    }

    // Retrieve preferences from the context.
    public String getPreference(String key, String value)
    {
        // value is reassigned only when the read succeeds, so on an absent key or an exception the
        // caller's default comes back unchanged.
        SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        try{
            // A type mismatch lands here: a key saved with setPreference(key, 5) and then read as
            // a String yields the default.
            value = sp.getString(key, value);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return  value;
    }
    public String getPreference(String filename, String key, String value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        try{
            value = sp.getString(key, value);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return  value;
    }

    public float getPreference(String key, float value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        try{
            value = sp.getFloat(key, value);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return  value;
    }
    public float getPreference(String filename, String key, float value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        try{
            value = sp.getFloat(key, value);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return  value;
    }

    public int getPreference(String key, int value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        try{
            // Int and long are separate types in SharedPreferences: an int stored here and read
            // with getPreference(key, 0L) throws ClassCastException, which is caught, and the long
            // default is returned.
            value = sp.getInt(key, value);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return  value;
    }

    public int getPreference(String filename, String key, int value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        try{
            value = sp.getInt(key, value);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return  value;
    }

    public boolean getPreference(String key, boolean value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        try{
            value = sp.getBoolean(key, value);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return  value;
    }
    public boolean getPreference(String filename, String key, boolean value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        try{
            value = sp.getBoolean(key, value);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return  value;
    }

    public long getPreference(String key, long value)
    {
        SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        try{
            // getPreference(key, 0) picks the int overload, not this one, so a long saved earlier
            // must be read with a long default such as 0L.
            value = sp.getLong(key, value);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return  value;
    }
    public long getPreference(String filename, String key, long value)
    {
        // getSharedPreferences sits outside the try, so only failures of the typed read are
        // caught.
        SharedPreferences sp = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        try{
            value = sp.getLong(key, value);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return  value;
    }
}
