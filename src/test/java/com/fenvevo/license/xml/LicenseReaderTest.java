/*
 * Checks that LicenseReader turns a license file back into its text, both from a path and from an
 * open stream. The file is built here: a serialized RSA private key, followed by the text encoded
 * as UTF-16 and encrypted with the matching public key.
 */
package com.fenvevo.license.xml;

import static org.junit.Assert.assertEquals;

import cryptix.provider.Cryptix;
import cryptix.provider.rsa.BaseRSAKeyPairGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.Security;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xjava.security.Cipher;

public class LicenseReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTheTextByPathAndByStream() throws Exception {
		StringBuilder text = new StringBuilder("validate=OK\ncompany=ACME CORP\n");
		// The twenty extra lines make the UTF-16 text far longer than one 512-bit RSA block, so it
		// is encrypted across several blocks.
		for (int i = 0; i < 20; i++) {
			text.append("connection").append(i).append("=100\n");
		}
		BaseRSAKeyPairGenerator generator = new BaseRSAKeyPairGenerator();
		generator.initialize(512, new SecureRandom());
		KeyPair keys = generator.generateKeyPair();
		// The provider must be registered before a cipher can be requested by the Cryptix name.
		Security.addProvider(new Cryptix());
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS#7", "Cryptix");
		cipher.initEncrypt(keys.getPublic());

		File file = folder.newFile("acme.license");
		FileOutputStream out = new FileOutputStream(file);
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(keys.getPrivate());
		// Flushing pushes the object stream's buffered key bytes into the file before the raw
		// cipher bytes are written after them.
		oos.flush();
		out.write(cipher.crypt(text.toString().getBytes("UTF-16")));
		out.close();

		// Both constructors must give back the same full text.
		assertEquals(text.toString(), read(new LicenseReader(file.getPath())));
		assertEquals(text.toString(), read(new LicenseReader(new FileInputStream(file))));
	}

	private static String read(Reader reader) throws Exception {
		StringWriter text = new StringWriter();
		reader.transferTo(text);
		reader.close();
		return text.toString();
	}
}
