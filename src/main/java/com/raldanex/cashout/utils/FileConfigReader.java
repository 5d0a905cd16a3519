package com.raldanex.cashout.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the settings that the host app ships in its assets as config.properties.
 */
public class FileConfigReader {
	private static final String CONFIG_FILE = "config.properties";
	private static FileConfigReader instance;

	private Properties properties = new Properties();

	private FileConfigReader(Context context) {
		try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
			properties.load(in);
		} catch (IOException e) {
			LogUtil.e("no " + CONFIG_FILE + ": " + e.getMessage());
		}
	}

	public static FileConfigReader getInstance(Context context) {
		if (instance == null)
			instance = new FileConfigReader(context);
		return instance;
	}

	/**
	 * The channel of the host app, or null when the file or the key is missing.
	 */
	public String getChannel() {
		return properties.getProperty("channel");
	}
}
