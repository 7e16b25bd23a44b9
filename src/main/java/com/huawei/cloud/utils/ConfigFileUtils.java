/*
 * Reads and writes key=value settings in a java.util.Properties file on external storage. Every
 * lookup reloads the whole file, so edits on disk are seen by the next call. A missing or
 * unopenable file reads as empty, which makes lookups return null. The two url getters fall back
 * to fixed defaults when server_url is unset or blank, while setConfigValue loads the current
 * contents, changes one key and rewrites the whole file.
 */
package com.huawei.cloud.utils;

import android.os.Environment;

import com.huawei.ahdp.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ConfigFileUtils {
    
    public final static String CONFIG_PATH = Environment.getExternalStorageDirectory() + "/CloudPC/config.txt";

    /**
     * Never returns null: a missing file or an open failure returns the empty Properties, and a
     * read error keeps whatever entries were loaded before it.
     */
    private static Properties loadProperties(String path) {
        Properties properties = new Properties();
        File file = new File(path);
        if (!file.exists()) {
            Log.w("ConfigFile", "Config file path: " + path + " not exits.");
            return properties;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            return properties;
        }
        
        try {
            properties.load(inputStream);
        } catch (IOException e) {
            Log.e("ConfigFile", "Load config file error: " + e.toString());
        } finally {
            // Runs on success and on failure, so the stream is closed in both cases.
            try {
                inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        
        return properties;
    }
    
    /**
     * Returns null when the key is absent, including when the file does not exist.
     */
    public static String getConfigValue(String path, String key) {
        Properties properties = loadProperties(path);
        return properties.getProperty(key);
    }
    
    /**
     * The WI server address: the server_url key of the config file, or the fixed placeholder when
     * the key is absent or empty.
     */
    public static String getServerUrl() {
        String url = getConfigValue(CONFIG_PATH, "server_url");
        return (url == null || url.trim().isEmpty()) ? "https://203.0.113.10" : url.trim();
    }

    /**
     * The agreement service: under the server_url of the config file when it is set (the server
     * stand-in answers it), else the fixed placeholder.
     */
    public static String getAgreementUrl() {
        String url = getConfigValue(CONFIG_PATH, "server_url");
        // Example: server_url set to " host " yields "host/agreementservice/user", because
        // trimming happens before the suffix is added.
        return (url == null || url.trim().isEmpty()) ? "https://agreements.example/agreementservice/user"
                : url.trim() + "/agreementservice/user";
    }

    public static boolean setConfigValue(String path, String key, String value) {
        Log.v("ConfigFile", "Set config, key:" + key + " value: " + value + " to " + path);
        // Loaded before the output stream opens, because opening FileOutputStream truncates the
        // file and the other keys would otherwise be lost.
        Properties properties = loadProperties(path);
        OutputStream outputStream = null;
        try {
            File file = new File(path);
            File fileParent = new File(file.getParent());
            if (!fileParent.exists()) {
                Log.i("ConfigFile", "The path is not exist, create " + file.getParent());
                // If directory creation fails, the FileOutputStream below throws and the method
                // returns false.
                fileParent.mkdirs();
            }
            outputStream = new FileOutputStream(path);
            properties.setProperty(key, value);
            // Example: a file holding a=1, updated with key b and value 2, is rewritten with a=1
            // and b=2 under a comment header and a timestamp line.
            properties.store(outputStream, "CloudPC auto modify");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("ConfigFile", "Set config failed! Exception: " + e.toString());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached only after an IOException; true is returned only once store has completed.
        return false;
    }
}
