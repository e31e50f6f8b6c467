/*
 * Decrypts a license file and exposes its plain text as a character Reader. Each constructor reads
 * from one stream a serialized private key, then treats the remaining bytes as ciphertext. It
 * decrypts them with RSA through the Cryptix provider, decodes the result as UTF-16 and wraps it
 * in a CharArrayReader, which read and close delegate to. Construction errors are only printed,
 * and charReader is then left unset.
 */
package com.fenvevo.license.xml;

import cryptix.provider.Cryptix;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.security.PrivateKey;
import java.security.Security;

import xjava.security.Cipher;

public class LicenseReader extends Reader {

	private CharArrayReader charReader;

	PrivateKey getPrivateKey(InputStream fis) {
		try { 
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Order matters: the key object must be read before getContext drains the rest of the
			// same stream. Any failure yields null.
			return (PrivateKey) ois.readObject();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	byte[] getContext(InputStream fis) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try { 
			int i = 0;
			byte[] temp = new byte[1024];
			// Copies in 1024-byte chunks until end of stream; a read error stops the loop and
			// returns whatever bytes were collected so far.
			while ((i = fis.read(temp, 0, 1024)) != -1) { 
				bos.write(temp, 0, i);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bos.toByteArray();
	}

	public LicenseReader(String license) { 
		
		PrivateKey prikey = null;
		byte[] context = null;
		try {
			// Runs on every construction; Security.addProvider leaves an already installed
			// provider in place and returns -1.
			Security.addProvider(new Cryptix());
			FileInputStream fis = new FileInputStream(license);

			prikey = getPrivateKey(fis);
			context = getContext(fis);

			fis.close();

			Cipher cipher = Cipher.getInstance(
					"RSA/ECB/PKCS#7", "Cryptix");
			cipher.initDecrypt(prikey);
			byte[] recovered = cipher.crypt(context);

			// Java's UTF-16 decoder uses a leading byte-order mark when present and otherwise
			// assumes big-endian.
			charReader = new CharArrayReader(new String(recovered, "UTF-16").toCharArray());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same steps as the path constructor, but the caller's stream is consumed and closed here.
	 */
	public LicenseReader(InputStream fis) {
		
		PrivateKey prikey = null;
		byte[] context = null;
		try { 
			Security.addProvider(new Cryptix());

			prikey = getPrivateKey(fis);
			context = getContext(fis);

			fis.close();

			Cipher cipher = Cipher.getInstance(
					"RSA/ECB/PKCS#7", "Cryptix");
			cipher.initDecrypt(prikey);
			byte[] recovered = cipher.crypt(context);
			
			charReader = new CharArrayReader(new String(recovered, "UTF-16").toCharArray());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		return charReader.read(cbuf, off, len);
	}

	public void close() throws IOException {
		charReader.close();
	}

}
