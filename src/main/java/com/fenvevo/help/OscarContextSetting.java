/*
 * Static Swing helpers that switch to the system look and feel, printing any failure, and centre a
 * window on screen.
 */
package com.fenvevo.help;

import java.awt.Window;

import javax.swing.UIManager;

public class OscarContextSetting {

	public static void useOscarLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void centerWindow(Window window) {
		window.setLocationRelativeTo(null);
	}
}
