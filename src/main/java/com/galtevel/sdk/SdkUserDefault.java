/*
 * Stores small key-value settings either as an encrypted JSON object in a file on external storage
 * or, when Utils reports no SD card, through SdkPreference. One shared instance holds the base and
 * per-user directories, so init must run first, then setUser if per-user files are wanted, before
 * any get or set builds a file path. Each setter reads and decrypts the whole file, parses it,
 * puts one key, then encrypts and overwrites the file. Each getter reads and parses the same way
 * and returns the caller's default when the file or key is missing or of the wrong type. Overloads
 * without a fileName use DATA_FILE.
 */
package com.galtevel.sdk;

import android.app.Activity;
import android.util.Log;

import com.galtevel.sdk.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUserDefault {
    private static final String TAG = SdkUserDefault.class.getName();
    /**
     * Passed to both Utils.Encrypt in write and Utils.Decrypt in read, so the same value must be
     * used to read back what was written.
     */
    private static final String ENCRYPT_KEY = "YOUR_16_BYTE_KEY";
    /**
     * Created eagerly; every caller of shared() shares the same directories and user id.
     */
    private static SdkUserDefault instance = new SdkUserDefault();

    private Activity mContext = null;
    private String mDefaultDir = null;
    private String mUserDir = null;
    /**
     * Stays empty until setUser is called.
     */
    private String mUserid = "";

    /**
     * File name used by every overload that takes no fileName, resolved inside mUserDir.
     */
    private final String DATA_FILE = "_userdafault.dat";

    private SdkUserDefault() {

    }

    public static SdkUserDefault shared() {
        return instance;
    }

    /**
     * Builds a hidden directory "<sd path>/.<package name>"; with "/sdcard" and package "a.b" that
     * is "/sdcard/.a.b". Both directory fields are reset to it, so calling init again drops any
     * directory chosen by setUser. When getSDCardPath returns null the fields are left unchanged.
     */
    public void init(Activity cxt) {
        mContext = cxt;
        String sdDir = Utils.getSDCardPath();
        if (sdDir != null) {
            mDefaultDir = sdDir + "/." + cxt.getPackageName();
            mUserDir = mDefaultDir;

            // A failed mkdirs is not logged or reported; later reads find no file and return
            // defaults.
            File dir = new File(mDefaultDir);
            if (!dir.exists()) {
                if (dir.mkdirs()) {
                    Log.d(TAG, "Create " + mDefaultDir + " success.");
                }
            }
        }
    }

    /**
     * Gives each user a subdirectory of the base directory, so user id "42" maps to "<base>/42"
     * and that user's files are kept apart. Needs init first, since the path is built from
     * mDefaultDir.
     */
    public void setUser(SdkUserInfo user) {
        mUserid = user.getUserid();
        mUserDir = mDefaultDir + "/" + mUserid;

        File dir = new File(mUserDir);
        if (!dir.exists()) {
            if (dir.mkdirs()) {
                Log.d(TAG, "Create " + mUserDir + " success.");
            }
        }
    }
    
    /**
     * Joins every line of the file with no separators, because readLine strips them, then decrypts
     * the joined text. Returns null when the file is absent or cannot be opened; if a read fails
     * midway, the text read so far is still decrypted and returned.
     */
    private String read(String fileName) {
        File file = new File(mUserDir, fileName);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file.getAbsoluteFile());
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));

                String line = "";
                StringBuilder builder = new StringBuilder(line);
                try {
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                String content = builder.toString();
                content = Utils.Decrypt(content, ENCRYPT_KEY);
                return content;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private String read() {
        return read(DATA_FILE);
    }

    /**
     * Creates the file when it is missing and gives up silently if that fails. Append mode adds
     * raw bytes at the end; overwrite mode replaces the whole file with the encrypted content.
     * Every setter here uses overwrite mode.
     */
    private void write(String fileName, String content, boolean bAppend) {
        File file = new File(mUserDir, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        FileOutputStream oFout = null;
        RandomAccessFile randomFile = null;
        try {
            if (bAppend) {
                // Appended data is written as-is, without encryption
                randomFile = new RandomAccessFile(file, "rw");
                try {
                    // Seeking to the current length leaves the existing bytes in place and writes
                    // after them.
                    randomFile.seek(file.length());
                    randomFile.write(content.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Opening without the append flag truncates the file, so it ends up holding only
                // the newly encrypted object.
                oFout = new FileOutputStream(file);
                try {
                    String encrypted = Utils.Encrypt(content, ENCRYPT_KEY);
                    // getBytes uses the platform default charset, the same one InputStreamReader
                    // uses in read, so both sides must run with the same default.
                    oFout.write(encrypted.getBytes());
                    oFout.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // At most one of the two streams is non-null, depending on bAppend.
            try {
                if (randomFile != null) {
                    randomFile.close();
                }
                if (oFout != null) {
                    oFout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void write(String content, boolean bAppend) {
        write(DATA_FILE, content, bAppend);
    }

    /**
     * Returns null both when the file is missing and when its decrypted text is not valid JSON;
     * callers treat either case as an empty object.
     */
    private JSONObject readAsJsonObject(String fileName) {
        JSONObject jsonObject = null;
        String content = read(fileName);
        if (content != null) {
            try {
                jsonObject = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    private JSONObject readAsJsonObject() {
        JSONObject jsonObject = null;
        String content = read();
        if (content != null) {
            try {
                jsonObject = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Without an SD card the value goes to SdkPreference under the same file name. Otherwise this
     * is a read-modify-write: with a file holding {"a":"1"}, setString(f, "b", "2") writes back
     * {"a":"1","b":"2"}, encrypted. If the file cannot be parsed, a new empty object replaces it,
     * and any earlier keys are lost.
     */
    public void setString(String fileName, String key, String value) {
        if (!Utils.isSDCardExist()) {
            SdkPreference.shared().setPreference(fileName, key, value);
        } else {
            JSONObject jsonObject = readAsJsonObject(fileName);
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            try {
                // Putting a null value removes the key from the object instead of storing null.
                jsonObject.put(key, value);
                write(fileName, jsonObject.toString(), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setString(String key, String value) {
        if (!Utils.isSDCardExist()) {
            SdkPreference.shared().setPreference(key, value);
        } else {
            JSONObject jsonObject = readAsJsonObject();
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            try {
                jsonObject.put(key, value);
                write(jsonObject.toString(), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same read-modify-write as setString; the stored number keeps its int type in the JSON.
     */
    public void setInt(String fileName, String key, int value) {
        if (!Utils.isSDCardExist()) {
            SdkPreference.shared().setPreference(fileName, key, value);
        } else {
            JSONObject jsonObject = readAsJsonObject(fileName);
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            try {
                jsonObject.put(key, value);
                write(fileName, jsonObject.toString(), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setInt(String key, int value) {
        if (!Utils.isSDCardExist()) {
            SdkPreference.shared().setPreference(key, value);
        } else {
            JSONObject jsonObject = readAsJsonObject();
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            try {
                jsonObject.put(key, value);
                write(jsonObject.toString(), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On the preference path the value is narrowed to float, so 0.1 comes back as about
     * 0.100000001; the JSON path keeps the full double. JSONObject rejects NaN and infinities with
     * a JSONException, which is caught, so nothing is written.
     */
    public void setDouble(String fileName, String key, double value) {
        if (!Utils.isSDCardExist()) {
            SdkPreference.shared().setPreference(fileName, key, (float) value);
        } else {
            JSONObject jsonObject = readAsJsonObject(fileName);
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            try {
                // Only this key changes; all other keys read from the file are written back
                // unchanged.
                jsonObject.put(key, value);
                write(fileName, jsonObject.toString(), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setDouble(String key, double value) {
        if (!Utils.isSDCardExist()) {
            SdkPreference.shared().setPreference(key, (float)value);
        } else {
            JSONObject jsonObject = readAsJsonObject();
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            try {
                jsonObject.put(key, value);
                write(jsonObject.toString(), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * JSONObject.getInt coerces where it can: a stored 3.7 gives 3 and a stored "5" gives 5. A
     * missing or non-numeric key throws, and the default is kept.
     */
    public int getInt(String fileName, String key, int defaultValue) {
        int value = defaultValue;
        if (!Utils.isSDCardExist()) {
            value = SdkPreference.shared().getPreference(fileName, key, defaultValue);
        } else {
            JSONObject jsonObject = readAsJsonObject(fileName);
            if (jsonObject != null) {
                try {
                    value = jsonObject.getInt(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public int getInt(String key, int defaultValue) {
        int value = defaultValue;
        if (!Utils.isSDCardExist()) {
            value = SdkPreference.shared().getPreference(key, defaultValue);
        } else {
            JSONObject jsonObject = readAsJsonObject();
            if (jsonObject != null) {
                try {
                    value = jsonObject.getInt(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * getString converts other stored types to text, so a stored int 5 is returned as "5"; only a
     * missing key keeps the default.
     */
    public String getString(String fileName, String key, String defaultValue) {
        String value = defaultValue;
        if (!Utils.isSDCardExist()) {
            value = SdkPreference.shared().getPreference(fileName, key, defaultValue);
        } else {
            JSONObject jsonObject = readAsJsonObject(fileName);
            if (jsonObject != null) {
                try {
                    value = jsonObject.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public String getString(String key, String defaultValue) {
        String value = defaultValue;
        if (!Utils.isSDCardExist()) {
            value = SdkPreference.shared().getPreference(key, defaultValue);
        } else {
            JSONObject jsonObject = readAsJsonObject();
            if (jsonObject != null) {
                try {
                    value = jsonObject.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Without an SD card, both the default and the result go through float, so the returned value
     * can differ slightly from the one stored by setDouble.
     */
    public double getDouble(String fileName, String key, double defaultValue) {
        double value = defaultValue;
        if (!Utils.isSDCardExist()) {
            value = SdkPreference.shared().getPreference(fileName, key, (float)defaultValue);
        } else {
            JSONObject jsonObject = readAsJsonObject(fileName);
            if (jsonObject != null) {
                try {
                    value = jsonObject.getDouble(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Same lookup as the file overload, applied to DATA_FILE in the current user directory.
     */
    public double getDouble(String key, double defaultValue) {
        double value = defaultValue;
        if (!Utils.isSDCardExist()) {
            value = SdkPreference.shared().getPreference(key, (float)defaultValue);
        } else {
            JSONObject jsonObject = readAsJsonObject();
            if (jsonObject != null) {
                try {
                    value = jsonObject.getDouble(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

}
