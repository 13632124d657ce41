package com.evromex.util;

import java.net.NetworkInterface;
import java.util.Collections;

public class GvNetUtil {

	/**
	 * The hardware address of the first network interface that has one, as hex pairs joined by
	 * '-', or null when there is none.
	 */
	public static String getMacAddress() {
		try {
			for (NetworkInterface networkInterface: Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = networkInterface.getHardwareAddress();
				// Interfaces come in the order the platform lists them. Loopback interfaces and
				// those without an address are skipped.
				if (address != null && address.length > 0 && !networkInterface.isLoopback()) {
					StringBuilder mac = new StringBuilder();
					for (byte b: address)
						mac.append(mac.length() > 0 ? "-" : "").append(String.format("%02X", b));
					return mac.toString();
				}
			}
		}
		catch (Exception e) {}
		return null;
	}
}
