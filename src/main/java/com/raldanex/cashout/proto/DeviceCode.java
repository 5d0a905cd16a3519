package com.raldanex.cashout.proto;

/**
 * The device identifiers that Params builds once and stores as JSON.
 */
public class DeviceCode {
	public String imei;
	public String wifiMac;
	public String btMac;
	public String cpuSerial;
}
