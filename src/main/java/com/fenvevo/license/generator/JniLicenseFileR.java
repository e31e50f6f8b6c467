/*
 * Bridges to a native library that reads license files, exposing load, which returns the file's
 * bytes or null. A static initializer runs before first use. If the platform-specific library file
 * is missing from the working directory, it copies a bundled resource of that name there, then
 * loads the file with System.load if it exists. loadSuccess records the outcome and gates the
 * native call.
 */
package com.fenvevo.license.generator;

import com.fenvevo.pub.OsInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class JniLicenseFileR {
	private final static String dllFileName = OsInfo.isWindows ? "JniLicenseFile.dll" : "JniLicenseFile.so";

	static boolean loadSuccess = false;
	
	public static byte[] load(String licenseFilePath) {
		// Without this guard, calling the native method of an unloaded library would throw
		// UnsatisfiedLinkError.
		if (!loadSuccess) return null;
		return loadLicenseFile(licenseFilePath);
	}

	private native static byte[] loadLicenseFile(String licenseFilePath);

	static {
		String jniDllPathName = new File("").getAbsolutePath()
				+ File.separator + dllFileName;
		File jniDllFile = new File(jniDllPathName);
		try {			
			if (!jniDllFile.exists()) {
				InputStream resource = JniLicenseFileR.class.getResourceAsStream(dllFileName);

				if (resource != null) {
					BufferedInputStream in = new BufferedInputStream(resource);
					FileOutputStream out = new FileOutputStream(jniDllFile);
					byte[] buffer = new byte[1024];
					int read;
					while ((read = in.read(buffer)) > 0)
						out.write(buffer, 0, read);
					in.close();
					out.close();
				}
			}
			loadSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			loadSuccess = false;
		}
		if (new File(jniDllPathName).exists()) {
			try {
		    	System.load(jniDllPathName);
		    	loadSuccess = true; 
			} catch (UnsatisfiedLinkError e) {
				loadSuccess = false; 				
			}
		}

	}

}
