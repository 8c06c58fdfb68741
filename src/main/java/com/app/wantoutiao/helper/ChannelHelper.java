/*
 * Resolves the app's distribution channel string. The public getChannel overloads hand the
 * application context to the Walle channel reader and return the caller's default, or "default",
 * when it finds none. The private helpers form a second path. One scans the installed APK's
 * META-INF entries for a channel marker. The others cache a channel in the default
 * SharedPreferences, tagged with the package version code, so a stored value stops being returned
 * once the version code changes.
 */
package com.app.wantoutiao.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelHelper {

	/**
	 * Preference key for the cached channel string; it is written together with
	 * CHANNEL_VERSION_KEY in saveChannel.
	 */
	private static final String CHANNEL_KEY = "cztchannel";
	/**
	 * Preference key for the version code saved with the channel, which loadSavedChannel compares
	 * against the running version.
	 */
	private static final String CHANNEL_VERSION_KEY = "cztchannel_version";
	private static String cachedChannel;

	public static String getChannel(Context context) {
		return getChannel(context, "default");
	}

	public static String getChannel(Context context, String defaultChannel) {
		// The application context is passed instead of the caller's context; defaultChannel is
		// what comes back when no channel can be read.
		return com.meituan.android.walle.WalleChannelReader.getChannel(context.getApplicationContext(), defaultChannel);
	}

	/**
	 * Opens the installed APK at sourceDir as a zip and takes the first entry whose name starts
	 * with "META-INF/" plus startString. An I/O failure is only printed and leaves the name empty,
	 * so the method then returns "".
	 */
	private static String readChannelFromApk(Context context, String startString) {

		String channelName = "";
		ZipFile zipfile = null;
		Enumeration<?> zipList;
		String channelKey = startString;
		ApplicationInfo appInfo = context.getApplicationInfo();
		String sourceDir = appInfo.sourceDir;
		String key = "META-INF/" + channelKey;
		try {
			zipfile = new ZipFile(sourceDir);
			zipList = zipfile.entries();
			while (zipList.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) zipList.nextElement());
				String entryName = entry.getName();
				if (entryName.startsWith(key)) {
					channelName = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The split only detects an underscore and measures the prefix; substring keeps any later
		// underscores. For example, "META-INF/cztchannel_a_b" gives "a_b", while an entry with no
		// underscore, or no match at all (split of "" has length 1), gives "".
		String[] split = channelName.split("_");
		if (split == null || split.length < 2) {
			channelName = "";
		} else {
			channelName = channelName.substring(split[0].length() + 1);
		}
		return channelName;
	}

	private static void saveChannel(Context context, String channel) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CHANNEL_KEY, channel);
		// The version code is stored next to the channel so the cached value is tied to this
		// build.
		editor.putInt(CHANNEL_VERSION_KEY, getVersionCode(context));
		editor.commit();
	}

	/**
	 * Returns "" when the version code cannot be read (-1), when nothing was saved, or when the
	 * saved version code differs from the running one; otherwise returns the stored channel.
	 */
	private static String loadSavedChannel(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int currVersion = getVersionCode(context);
		if (currVersion == -1) {
			return "";
		}
		int savedVersion = prefs.getInt(CHANNEL_VERSION_KEY, -1);
		if (savedVersion == -1) {
			return "";
		} else if (currVersion != savedVersion) {
			return "";
		}
		return prefs.getString(CHANNEL_KEY, "");
	}

	/**
	 * Reports -1 when the package lookup fails; the other methods treat that as "unknown".
	 */
	private static int getVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}

}
