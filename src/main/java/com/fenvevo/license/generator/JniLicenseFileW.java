/*
 * Saves license bytes through a native call, returning false without making the call unless
 * JniLicenseFileR.loadSuccess is set.
 */
package com.fenvevo.license.generator;

public class JniLicenseFileW {

	public static boolean save(byte[] info, String licenseFilePath) {
		if (!JniLicenseFileR.loadSuccess) return false;
		return saveLicenseFile(info, licenseFilePath);
	}

	private native static boolean saveLicenseFile(byte[] info, String licenseFilePath);
}
