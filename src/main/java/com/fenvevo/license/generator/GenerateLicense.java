/*
 * Provides a small Swing editor for license property text: a text area preloaded with sample
 * key=value lines, plus Load and Save buttons. Load picks a file with a chooser, passes its path
 * to JniLicenseFileR.load and, when bytes come back, decodes them as GBK into the text area. Save
 * first checks that the GBK-encoded text fits in 1023 bytes, then picks a target path and adds the
 * .license suffix if it is absent. It passes the bytes and path to JniLicenseFileW.save and
 * reports the boolean outcome in a dialog. main wraps the panel in a fixed-size frame that exits
 * the process on close.
 */
package com.fenvevo.license.generator;

import com.fenvevo.help.OscarContextSetting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class GenerateLicense extends JPanel {

	/**
	 * The same charset encodes text for the length check and for saving, and decodes loaded bytes,
	 * so text survives a save and reload only when both sides use it.
	 */
	public static final String ENCODENAME = "GBK";
	
	private TitledBorder titledBorder3;
	private BorderLayout borderLayout1 = new BorderLayout();
	JPanel xmlPanel = new JPanel();
	JButton save = new JButton();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTextArea xmlFile = new JTextArea();
	JButton load = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();

	public GenerateLicense() {
		try {
			// Any failure while building the layout is only printed, so the panel can appear
			// partly built instead of failing construction.
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void jbInit() throws Exception {
		titledBorder3 = new TitledBorder("License Property File");
		this.setLayout(borderLayout1);
		save.setMaximumSize(new Dimension(40, 22));
		save.setMinimumSize(new Dimension(40, 22));
		save.setPreferredSize(new Dimension(40, 22));
		save.setText("Save");
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save_actionPerformed(e);
			}
		});
		xmlPanel.setLayout(gridBagLayout1);
		xmlPanel.setBorder(titledBorder3);
		xmlFile.setText("validate=OK\nconnection=100\ncompany=ACME CORP");
		load.setMaximumSize(new Dimension(40, 22));
		load.setMinimumSize(new Dimension(40, 22));
		load.setPreferredSize(new Dimension(40, 22));
		load.setText("Load");
		load.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load_actionPerformed(e);
			}
		});
		this.add(xmlPanel);
		// The scroll pane spans both columns of row 0 and takes all extra space (weights 1.0, fill
		// BOTH); the two buttons sit in row 1, anchored west and east, each widened by 104 pixels
		// of internal padding.
		xmlPanel.add(jScrollPane1, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						11, 15, 0, 15), 384, 176));
		jScrollPane1.getViewport().add(xmlFile, null);
		xmlPanel.add(load, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8,
						30, 0, 0), 104, 0));
		xmlPanel.add(save, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(8,
						0, 0, 30), 104, 0));
	}

	void save_actionPerformed(ActionEvent e) {
		// checkFormat shows its own error dialog, so oversized or unencodable text stops here
		// before any file dialog opens.
		if (!checkFormat()) {
			return;
		}
		JFileChooser chooser = new JFileChooser();
		LicenseFileFilter filter = new LicenseFileFilter();
		filter.addExtension("license");
		filter.setDescription("License File");
		chooser.setFileFilter(filter);
		// Show it.
		int returnVal = chooser.showSaveDialog(this);

		// Process the results.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();

			String name = file.getAbsolutePath();
			// Example: choosing C:\x\key gives C:\x\key.license, while key.license is kept; the
			// test is case-sensitive, so KEY.LICENSE still gets the suffix appended.
			if (!name.endsWith(".license")) {
				file = new File(name + ".license");
			}

			try {
				// A false return and any thrown exception, including a charset failure, both end
				// in the same error dialog.
				if (!JniLicenseFileW.save(xmlFile.getText().getBytes(ENCODENAME), file
						.getAbsolutePath())) {
					JOptionPane.showMessageDialog(this,
							"Generate License File Error", "Error",
							JOptionPane.ERROR_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(this,
							"Generate License File Successfully", "Success",
							JOptionPane.INFORMATION_MESSAGE);
				}
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this,
						"Generate License File Error", "Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}

	}

	boolean checkFormat() {
		try {
			// The limit counts encoded bytes, not characters: 1023 ASCII characters fit, but only
			// 511 characters that take two bytes each in GBK (511 × 2 = 1022; 512 would give
			// 1024).
			if (xmlFile.getText().getBytes(ENCODENAME).length > 1023) {
				JOptionPane.showMessageDialog(this,
						"License Content Too Long", "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				return true;
		} catch (Exception ex) {
			// Reached only if encoding throws; selecting all the text points the user at the
			// content to correct.
			JOptionPane.showMessageDialog(this,
					"License Format Error", "Error", JOptionPane.ERROR_MESSAGE);
			xmlFile.requestFocus();
			xmlFile.selectAll();
			return false;
		}
	}

	void load_actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		LicenseFileFilter filter = new LicenseFileFilter();
		filter.addExtension("license");
		filter.setDescription("License File");
		chooser.setFileFilter(filter);
		int returnVal = chooser.showOpenDialog(this);

		// Process the results.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();

			// null comes back both when the native library never loaded and when the native call
			// yields null. Either case, and a decoding failure, falls through to the corrupt-file
			// dialog below.
			byte[] info = JniLicenseFileR.load(file.getAbsolutePath());
			if (info != null) {
				try {
					xmlFile.setText(new String(info, ENCODENAME));
					// Returning here skips the error dialog that follows the if block.
					return;
				} catch (Exception ex) {
				}
			}

			JOptionPane.showMessageDialog(this, "License File Corrupt Error",
					"Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	public static void main(String[] args) {
		OscarContextSetting.useOscarLookAndFeel();
		JFrame frm = new JFrame();
		GenerateLicense panel = new GenerateLicense();
		frm.getContentPane().setLayout(new GridLayout());
		frm.getContentPane().add(panel);
		frm.setResizable(false);
		frm.setSize(400, 300);
		frm.setTitle("License File Generator");

		// The icon name is resolved relative to this class's package.
		frm.setIconImage(new ImageIcon(panel.getClass().getResource(
				"licenseicon.gif")).getImage());

		frm.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window ends the whole JVM, not just this frame.
				System.exit(0);
			}
		});

		OscarContextSetting.centerWindow(frm);
		frm.show();
	}
}
