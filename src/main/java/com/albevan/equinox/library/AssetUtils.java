package com.albevan.equinox.library;

import android.content.res.AssetManager;

import java.io.IOException;

/**
 * Reads the app's assets.
 */
public class AssetUtils {

    /**
     * The names of the files in a folder of the assets.
     */
    public static String[] list(String path, AssetManager manager) throws IOException {
        return manager.list(path);
    }
}
