/*
 * Gathers and caches device, SIM, network and app identifiers through one lazily created instance
 * tied to the application context. Most getters probe the platform on first call, keep the result
 * in a field and, when the platform yields nothing, return a fixed placeholder string instead.
 * getPlmn, getSdcardSize and the counter methods query on every call. A private preferences file
 * named Params keeps the device code, package name and a counter across launches. getProjectID
 * builds on getSAppId, which reads metadata for the package returned by getApkPackageName.
 */
package com.raldanex.cashout.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.raldanex.cashout.proto.DeviceCode;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Params {
	/**
	 * Created by the first getInstance call and reused for the life of the process.
	 */
	private static Params instance;
	private static final String SHAREDATA_PACKAGE_NAME = "PackageName";
	private static final String SHAREDATA_PCOUNT = "Pcount";
	
	private Context context;

	private String mChannel = null;

	private String appVersion = null;

	private int versionCode = 0;

	private List<String> imsiList = null;

	private List<String> imeiList = null;

	private String projectID = null;
	private String mSAppId = null;

	private String mcc = null;
	private String mnc = null;
	private String cid = null;
	private String lac = null;

	private String screenWidth;
	private String screenHeight;
	private int ramSize;
	private int romSize;
	private int sdcardSize;

	private String osVersionName;

	private String appID;

	private String plmn;
	private String smsc;

	private DeviceCode deviceCode = null;
	private String userAgent;

	private SharedPreferences settings;

	private Params(Context context) {
		// Keeping the application context rather than the caller's stops the long-lived instance
		// from holding on to a shorter-lived context.
		this.context = context.getApplicationContext();
		settings = context.getSharedPreferences("Params", Context.MODE_PRIVATE);
	}

	/**
	 * Only the first call's context is used; later calls ignore their argument and return the
	 * existing instance.
	 */
	public static Params getInstance(Context context) {
		if (instance == null)
			instance = new Params(context);
		return instance;
	}

	public String getChannel() {
		// A null result from the reader is not cached, so the next call asks the reader again.
		if (mChannel == null) {
			mChannel = FileConfigReader.getInstance(context).getChannel();
		}
		return mChannel;
	}


	public String getProjectID() {
		if (projectID == null) {
			getChannel();
			// Example: app id "AB0" and channel "x_y" give "AAAA AB0 x_y", which becomes "AAAA AB0
			// x y" after the underscore replacement.
			projectID = "AAAA " + getSAppId() + " " + getChannel();
			projectID = projectID.replace('_', ' ');
			// Caps the id at 25 characters, keeping only the first 25.
			if (projectID.length() > 25) {
				projectID = projectID.substring(0, 25);
			}
		}
		return projectID;
	}

	public String getSAppId() {
		if (mSAppId == null) {
			try {
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo app = packageManager.getApplicationInfo(getApkPackageName(), PackageManager.GET_META_DATA);
				// Any failure here, including a missing metadata bundle or key that makes length()
				// throw, falls through to the "NIL" value below.
				mSAppId = app.metaData.getString("MFOCS_CF_APPID");
				int len = mSAppId.length();
				// Pad or truncate the id to exactly three characters
				if (len < 3) {
					// Example: "7" becomes "7000", then "700"; "12345" is cut to "123" by the next
					// branch.
					mSAppId = mSAppId + "000";
					mSAppId = mSAppId.substring(0, 3);
				} else if (len > 3) {
					mSAppId = mSAppId.substring(0, 3);
				}
			} catch (Exception e) {
				mSAppId = "NIL";
				LogUtil.e("sappId: NIL");
			}
		}
		return mSAppId;
	}



	/**
	 * Each of these four getters triggers getLocation, which fills all four fields at once; a
	 * placeholder return is not cached, so a later call probes again.
	 */
	public String getMcc() {
		if (mcc == null) {
			getLocation();
			if (mcc == null)
				return "mcc";
		}
		return mcc;
	}

	public String getMnc() {
		if (mnc == null) {
			getLocation();
			if (mnc == null)
				return "mnc";
		}
		return mnc;
	}

	public String getCid() {
		if (cid == null) {
			getLocation();
			if (cid == null)
				return "-1";
		}
		return cid;
	}

	public String getLac() {
		if (lac == null) {
			getLocation();
			if (lac == null)
				return "-1";
		}
		return lac;
	}

	private void getLocation() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getNetworkOperator();
		// Example: operator "310260" gives mcc "310" and mnc "260"; a value of three characters or
		// fewer leaves both fields null.
		if (operator != null && operator.length() > 3) {
			mcc = operator.substring(0, 3);
			mnc = operator.substring(3);
		}
		GsmCellLocation gsmCellLocation = null;
		try {
			// Only a GSM cell location supplies lac and cid; a null or non-GSM location leaves
			// them null, and any exception (for example a permission error) is only logged.
			if (tm.getCellLocation() instanceof GsmCellLocation) {
				gsmCellLocation = (GsmCellLocation) tm.getCellLocation();
			}
		} catch (Exception e) {
			LogUtil.d("e:" + e.getMessage());
		}

		if (gsmCellLocation != null) {
			lac = String.valueOf(gsmCellLocation.getLac());
			cid = String.valueOf(gsmCellLocation.getCid());
		}
	}

	/**
	 * Tries the hidden slot-indexed getSubscriberIdGemini(int), then getSubscriberId(int), and
	 * only if neither is declared on TelephonyManager falls back to the single-SIM
	 * getSubscriberId().
	 */
	public List<String> getImsiList() {
		if (imsiList == null) {
			imsiList = new ArrayList<String>();
			String imsi;
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Method method_GetSubscriberIdGemini = null;
			Method method_GetSubscriberId = null;

			try {
				method_GetSubscriberIdGemini = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", int.class);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (method_GetSubscriberIdGemini == null) {
				try {
					method_GetSubscriberId = TelephonyManager.class.getDeclaredMethod("getSubscriberId", int.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				if (method_GetSubscriberIdGemini != null) {
					// Slots 0 and 1 are queried in turn and null results are skipped; an exception
					// stops the remaining queries but keeps entries already added.
					imsi = (String) method_GetSubscriberIdGemini.invoke(tm, 0);
					if (imsi != null) {
						imsiList.add(imsi);
					}

					imsi = (String) method_GetSubscriberIdGemini.invoke(tm, 1);
					if (imsi != null) {
						imsiList.add(imsi);
					}
				} else if (method_GetSubscriberId != null) {
					imsi = (String) method_GetSubscriberId.invoke(tm, 0);
					if (imsi != null) {
						imsiList.add(imsi);
					}

					imsi = (String) method_GetSubscriberId.invoke(tm, 1);
					if (imsi != null) {
						imsiList.add(imsi);
					}
				} else {
					imsi = tm.getSubscriberId();
					if (imsi != null) {
						imsiList.add(imsi);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Ensures the cached list always has at least one element, the placeholder "IMSI".
			if (imsiList.size() <= 0) {
				imsiList.add("IMSI");
			}
		}
		return imsiList;
	}

	/**
	 * Uses the same three-step lookup as getImsiList, applied to device ids, and falls back to the
	 * placeholder "IMEI" when nothing is found.
	 */
	public List<String> getImeiList() {
		if (imeiList == null) {
			imeiList = new ArrayList<String>();
			String imei;
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Method method_GetDeviceIdGemini = null;
			Method method_GetDeviceId = null;

			try {
				method_GetDeviceIdGemini = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (method_GetDeviceIdGemini == null) {
				try {
					method_GetDeviceId = TelephonyManager.class.getDeclaredMethod("getDeviceId", int.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {

				if (method_GetDeviceIdGemini != null) {
					imei = (String) method_GetDeviceIdGemini.invoke(tm, 0);
					if (imei != null) {
						imeiList.add(imei);
					}

					imei = (String) method_GetDeviceIdGemini.invoke(tm, 1);
					if (imei != null) {
						imeiList.add(imei);
					}
				} else if (method_GetDeviceId != null) {
					imei = (String) method_GetDeviceId.invoke(tm, 0);
					if (imei != null) {
						imeiList.add(imei);
					}

					imei = (String) method_GetDeviceId.invoke(tm, 1);
					if (imei != null) {
						imeiList.add(imei);
					}
				} else {
					imei = tm.getDeviceId();
					if (imei != null) {
						imeiList.add(imei);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (imeiList.size() <= 0) {
				imeiList.add("IMEI");
			}
		}
		return imeiList;
	}

	public String getPlmn() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The field is refreshed on every call; a null, empty or literal "null" operator maps to
		// the placeholder "PLMN".
		plmn = tm.getNetworkOperator();
		if (plmn == null || plmn.equals("null")) {
			return "PLMN";
		} else {
			if (plmn.equals("")) {
				return "PLMN";
			}
		}
		return plmn;
	}

	public String getSmsc() {
		// Returns the placeholder whenever the field is null or empty.
		if (smsc == null) {
			return "SMSC";
		} else {
			if (smsc.equals("")) {
				return "SMSC";
			}
		}

		return smsc;
	}

	/**
	 * Lookup order: the in-memory copy, then the JSON saved in preferences, then a fresh hardware
	 * probe. A stored code therefore survives restarts even if the underlying identifiers later
	 * change.
	 */
	public DeviceCode getDeviceCode() {
		if (deviceCode != null) {
			return deviceCode;
		}

		String deviceCodeStr = settings.getString("deviceCode", null);
		LogUtil.d("NV deviceCodeStr:" + deviceCodeStr);
		if (deviceCodeStr != null) {
			// If the stored JSON does not parse to an object, deviceCode stays null and the probe
			// below runs.
			deviceCode = JsonAPI.deviceCodeGetByJson(deviceCodeStr);
		}

		if (deviceCode == null) {
			deviceCode = new DeviceCode();

			String imei;
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			if (imei == null) {
				imei = "000000000000000";
			}

			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			String wifiMac = null;
			try {
				// A missing WifiManager or connection info throws here and is only logged, leaving
				// the zero placeholder.
				wifiMac = wifiManager.getConnectionInfo().getMacAddress();
			} catch (Exception e) {
				LogUtil.d("getDeviceCode:" + e.toString());
			}
			if (wifiMac == null) {
				wifiMac = "00000000000000000";
			}

			BluetoothAdapter bluetoothAdapter;
			String bluetoothMac = null;
			try {
				// getDefaultAdapter returns null on devices without Bluetooth; the resulting
				// exception is caught and the zero placeholder used.
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				bluetoothMac = bluetoothAdapter.getAddress();
			} catch (Exception e) {
				LogUtil.d("getDeviceCode:" + e.toString());
			}
			if (bluetoothMac == null) {
				bluetoothMac = "0000000000000000";
			}

			String cpuSerial = getCPUSerial();

			deviceCode.imei = imei;
			deviceCode.wifiMac = wifiMac;
			deviceCode.btMac = bluetoothMac;
			deviceCode.cpuSerial = cpuSerial;

			deviceCodeStr = JsonAPI.objectToStrByJson(deviceCode);
			// commit writes synchronously, so the JSON is on disk before the code is returned.
			settings.edit().putString("deviceCode", deviceCodeStr).commit();
			LogUtil.d("deviceCodeToStrByJson:" + deviceCodeStr);
		}

		return deviceCode;
	}

	/**
	 * Reads at most 100 lines of /proc/cpuinfo and returns the trimmed text after the first colon
	 * on the first line containing "Serial". It returns the sixteen-nines default when no such
	 * line is found or reading fails.
	 */
	private String getCPUSerial() {
		String str = "", strCPU = "", cpuAddress = "9999999999999999";
		InputStreamReader in = null;
		LineNumberReader input = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			in = new InputStreamReader(process.getInputStream());
			input = new LineNumberReader(in);
			for (int i = 0; i < 100; i++) {
				str = input.readLine();
				if (str != null) {
					if (str.indexOf("Serial") > -1) {
						// Example: "Serial\t\t: 0000abcd" yields " 0000abcd", trimmed to
						// "0000abcd".
						strCPU = str.substring(str.indexOf(":") + 1, str.length());
						cpuAddress = strCPU.trim();
						break;
					}
				} else {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Destroying the process releases the child even when the loop stopped early.
			if (process != null) {
				process.destroy();
			}
		}
		return cpuAddress;
	}


	/**
	 * Reports available, not total, external storage in kilobytes, or -1 when it is not mounted.
	 * Example: 1000 free blocks of 4096 bytes give 4096000 / 1024 = 4000.
	 */
	public int getSdcardSize() {
		String st = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(st)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(path.getPath());
			long blockSize = sf.getBlockSize();
			long availableBlocks = sf.getAvailableBlocks();
			sdcardSize = (int) (availableBlocks * blockSize / 1024);
		} else {
			sdcardSize = -1;
		}
		return sdcardSize;
	}

	public int getPcount() {
		return settings.getInt(SHAREDATA_PCOUNT, 0);
	}

	/**
	 * At Integer.MAX_VALUE the increment wraps negative, so the counter restarts at 0.
	 */
	public void addPcount() {
		int pcount = getPcount() + 1;
		if (pcount < 0) {
			pcount = 0;
		}

		settings.edit().putInt(SHAREDATA_PCOUNT, pcount).commit();
	}

	String mPackageName = null;

	public String getApkPackageName() {
		if (mPackageName == null) {
			// A name saved in preferences takes precedence over the context's package name on
			// later launches.
			mPackageName = settings.getString(SHAREDATA_PACKAGE_NAME, "");
			if (mPackageName.equals("")) {
				String name = context.getPackageName();
				// If the context returns null, the field keeps the empty string, which is
				// non-null, so later calls return it without retrying.
				if (name != null) {
					settings.edit().putString(SHAREDATA_PACKAGE_NAME, name).commit();

					mPackageName = name;
				}
			}
		}
		return mPackageName;
	}

}
