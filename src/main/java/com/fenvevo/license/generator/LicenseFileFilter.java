/*
 * Swing file filter that keeps every directory, so the user can still browse, and each file whose
 * name ends in a dot and one of the added extensions.
 */
package com.fenvevo.license.generator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class LicenseFileFilter extends FileFilter {

	private List<String> extensions = new ArrayList<String>();
	private String description;

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (String extension : extensions) {
			if (name.endsWith("." + extension)) {
				return true;
			}
		}
		return false;
	}

	public void addExtension(String extension) {
		// Extensions are stored in lower case to match the lower-cased name in accept, so LICENSE
		// and license both pass.
		extensions.add(extension.toLowerCase());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
