/*
 * Prints every value that Params reports for the Robolectric-started example app, so the host's
 * configuration can be read from the test output.
 */
package com.raldanex.cashout.example;

import android.content.Context;

import com.raldanex.cashout.proto.DeviceCode;
import com.raldanex.cashout.utils.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part: Robolectric starts the app of example/ and this prints every call of Params.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void printParams() {
		// The Robolectric application is the context; Params.getInstance is called once, and every
		// value below is read from that one object.
		Context context = RuntimeEnvironment.getApplication();
		Params params = Params.getInstance(context);
		System.out.println("channel:     " + params.getChannel());
		System.out.println("projectID:   " + params.getProjectID());
		System.out.println("sAppId:      " + params.getSAppId());
		System.out.println("mcc:         " + params.getMcc());
		System.out.println("mnc:         " + params.getMnc());
		System.out.println("cid:         " + params.getCid());
		System.out.println("lac:         " + params.getLac());
		System.out.println("imsiList:    " + params.getImsiList());
		System.out.println("imeiList:    " + params.getImeiList());
		System.out.println("plmn:        " + params.getPlmn());
		System.out.println("smsc:        " + params.getSmsc());
		// The device identifiers are printed from the fields of the returned DeviceCode, not
		// through Params getters.
		DeviceCode code = params.getDeviceCode();
		System.out.println("imei:        " + code.imei);
		System.out.println("wifiMac:     " + code.wifiMac);
		System.out.println("btMac:       " + code.btMac);
		System.out.println("cpuSerial:   " + code.cpuSerial);
		System.out.println("sdcardSize:  " + params.getSdcardSize());
		System.out.println("pcount:      " + params.getPcount());
		// The counter is read, incremented once and read again, so the output shows its value
		// before and after.
		params.addPcount();
		System.out.println("pcount +1:   " + params.getPcount());
		System.out.println("packageName: " + params.getApkPackageName());
	}
}
