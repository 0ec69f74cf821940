/*
 * Wraps a scanned BluetoothDevice together with its name and signal strength, and makes equality
 * depend only on the device's hardware address. The nested helper lets a bare address string be
 * matched against wrapped devices.
 */
package com.ixlarel.www.scan;

import android.bluetooth.BluetoothDevice;

public class ExtendedBluetoothDevice {

	public BluetoothDevice device;
	public String name;
	public int rssi;

	public ExtendedBluetoothDevice(BluetoothDevice device, String name, int rssi) {
		this.device = device;
		this.name = name;
		this.rssi = rssi;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof ExtendedBluetoothDevice) {
			ExtendedBluetoothDevice otherDevice = (ExtendedBluetoothDevice) o;
			// Two wrappers with the same address are equal even when their name or rssi differ.
			return device.getAddress().equals(otherDevice.device.getAddress());
		}
		return super.equals(o);
	}

	/**
	 * 按地址与ExtendedBluetoothDevice进行比较的辅助类
	 */
	public static class AddressComparator {
		public String address;

		@Override
		public boolean equals(Object o) {
			if(o instanceof ExtendedBluetoothDevice) {
				ExtendedBluetoothDevice otherDevice = (ExtendedBluetoothDevice) o;
				// The address must be set before comparing, or this throws.
				return address.equals(otherDevice.device.getAddress());
			}
			return super.equals(o);
		}
	}
}
