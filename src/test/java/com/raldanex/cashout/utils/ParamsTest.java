/*
 * Checks the values Params reports for the example host app. Those values come from its assets,
 * the SharedPreferences file named Params, the shadowed TelephonyManager and PackageManager, and
 * external storage. setUp nulls the static instance fields of Params and FileConfigReader, so each
 * getInstance rebuilds them from the current state.
 */
package com.raldanex.cashout.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.raldanex.cashout.proto.DeviceCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;

/**
 * Params on the example host app of example/, loaded by Robolectric from its aapt-built apk.
 */
@RunWith(RobolectricTestRunner.class)
public class ParamsTest {
	private Application app;
	/**
	 * This is the preferences file Params stores into, so tests can plant or check PackageName,
	 * deviceCode and Pcount.
	 */
	private SharedPreferences prefs;
	private ShadowTelephonyManager telephony;

	@Before
	public void setUp() throws Exception {
		// Without this reset, a Params built earlier would keep its old values, which is why some
		// tests call setUp again midway.
		for (Class<?> singleton : new Class<?>[] {Params.class, FileConfigReader.class}) {
			java.lang.reflect.Field field = singleton.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("Params", Context.MODE_PRIVATE);
		telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
	}

	private Params params() {
		return Params.getInstance(app);
	}

	/**
	 * The MFOCS_CF_APPID metadata is what getSAppId reports when the stored PackageName names this
	 * package.
	 */
	private void installApp(String packageName, String appId) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("MFOCS_CF_APPID", appId);
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void hostAppIdsAndChannel() {
		assertEquals("google_play_store_cn", params().getChannel());
		assertEquals("A70", params().getSAppId());
		// Underscores become spaces and the id is cut at 25 characters.
		assertEquals("AAAA A70 google play stor", params().getProjectID());
		assertEquals("com.raldanex.cashout.example", params().getApkPackageName());
	}

	@Test
	public void noChannelFileGivesNullInProjectId() {
		// System assets hold no config.properties, so the channel is null. getApplicationContext
		// returns the wrapper, so the wrapper's assets are not bypassed.
		Context noAssets = new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				return this;
			}

			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		// The null channel is joined as the text null.
		assertEquals("AAAA A70 null", Params.getInstance(noAssets).getProjectID());
	}

	@Test
	public void storedPackageNameWinsAndAppIdIsCutOrNil() throws Exception {
		// The stored name is reported even though the running package differs.
		prefs.edit().putString("PackageName", "com.other").commit();
		installApp("com.other", "ABCDE");
		assertEquals("com.other", params().getApkPackageName());
		// The app id ABCDE is cut to three characters.
		assertEquals("ABC", params().getSAppId());
		// A name with no installed package gives NIL.
		setUp();
		prefs.edit().putString("PackageName", "com.missing").commit();
		assertEquals("NIL", params().getSAppId());
	}

	@Test
	public void networkValuesFromOperatorAndCell() {
		assertEquals("PLMN", params().getPlmn());
		// A three-character operator is too short to split, so the mcc and mnc placeholders come
		// back, and with no cell location the cid is -1.
		telephony.setNetworkOperator("310");
		assertEquals("mcc", params().getMcc());
		assertEquals("mnc", params().getMnc());
		assertEquals("-1", params().getCid());
		// Placeholders are not cached: a later operator is read.
		telephony.setNetworkOperator("31026");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(12, 345);
		telephony.setCellLocation(cell);
		// The operator 31026 splits into mcc 310 and mnc 26.
		assertEquals("310", params().getMcc());
		assertEquals("26", params().getMnc());
		assertEquals("12", params().getLac());
		assertEquals("345", params().getCid());
		assertEquals("31026", params().getPlmn());
		assertEquals("SMSC", params().getSmsc());
	}

	@Test
	public void simListsPerSlotOrPlaceholder() {
		// Device ids come back in slot order. With no subscriber id set, the IMSI list holds only
		// its placeholder.
		telephony.setDeviceId(0, "860000000000001");
		telephony.setDeviceId(1, "860000000000002");
		assertEquals(Arrays.asList("860000000000001", "860000000000002"), params().getImeiList());
		assertEquals(Arrays.asList("IMSI"), params().getImsiList());
	}

	@Test
	public void deviceCodeIsBuiltStoredAndReused() throws Exception {
		// The first call builds the code from the current device id and stores it as JSON under
		// deviceCode.
		telephony.setDeviceId("860000000000009");
		DeviceCode built = params().getDeviceCode();
		assertEquals("860000000000009", built.imei);
		assertTrue(prefs.getString("deviceCode", "").contains("860000000000009"));
		// After a reset the stored JSON is used, not the new device id.
		setUp();
		telephony.setDeviceId("860000000000010");
		assertEquals("860000000000009", params().getDeviceCode().imei);
		setUp();
		// Unparsable stored JSON is ignored and the code is rebuilt from the current device id.
		prefs.edit().putString("deviceCode", "not json{").commit();
		DeviceCode rebuilt = params().getDeviceCode();
		assertEquals("860000000000010", rebuilt.imei);
	}

	@Test
	public void sdcardFreeKilobytesOrMinusOne() {
		assertEquals(-1, params().getSdcardSize());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// There are 1000 available blocks, so the result is 1000 times the shadow block size
		// divided by 1024, which is kilobytes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 1000);
		assertEquals(1000 * ShadowStatFs.BLOCK_SIZE / 1024, params().getSdcardSize());
	}

	@Test
	public void counterCountsAndWrapsToZero() {
		params().addPcount();
		assertEquals(1, params().getPcount());
		// Incrementing from Integer.MAX_VALUE wraps the counter to 0.
		prefs.edit().putInt("Pcount", Integer.MAX_VALUE).commit();
		params().addPcount();
		assertEquals(0, params().getPcount());
	}
}
