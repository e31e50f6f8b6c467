/*
 * Tests the license generator window by driving its Load and Save actions on the Swing event
 * thread, with a timer answering the file chooser and message dialogs those actions open. The
 * checks cover the opening frame's size, centring and default text; saving scrambled text and
 * reading it back natively; the size limit; and refusal of unscrambled or altered files. Each test
 * gets its own panel and temporary folder.
 */
package com.fenvevo.license.generator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateLicenseTest {

	private static final String DEFAULT_TEXT = "validate=OK\nconnection=100\ncompany=ACME CORP";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final GenerateLicense panel = new GenerateLicense();

	@Test
	public void mainOpensTheCentredWindow() throws Exception {
		GenerateLicense.main(new String[0]);
		JFrame frame = null;
		// The frame that main opens is found by its title among the frames currently showing.
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && "License File Generator".equals(f.getTitle())) {
				frame = (JFrame) f;
			}
		}
		assertEquals(400, frame.getWidth());
		assertEquals(300, frame.getHeight());
		// Centred means the frame's middle, its origin plus half of 400 by 300, lies on the
		// screen's centre point.
		assertEquals(GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint(),
				new Point(frame.getX() + 200, frame.getY() + 150));
		GenerateLicense shown = (GenerateLicense) frame.getContentPane().getComponent(0);
		assertEquals(DEFAULT_TEXT, shown.xmlFile.getText());
		assertEquals("Load", shown.load.getText());
		assertEquals("Save", shown.save.getText());
		frame.dispose();
	}

	@Test
	public void saveWritesTheTextScrambledWithTheExtensionAdded() throws Exception {
		// The chooser offers the License File filter, and the bare name acme gets .license
		// appended, as the file read below shows.
		assertEquals(Arrays.asList("License File", "Generate License File Successfully"),
				answer(this::save, new File(folder.getRoot(), "acme")));
		File saved = new File(folder.getRoot(), "acme.license");
		// Decoding as ISO-8859-1 maps each byte to exactly one char, so the plain company name
		// cannot appear in a scrambled file.
		assertFalse(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").contains("ACME CORP"));
		// The native reader must give back exactly the encoded bytes of the default text.
		assertArrayEquals(DEFAULT_TEXT.getBytes(GenerateLicense.ENCODENAME),
				JniLicenseFileR.load(saved.getPath()));
	}

	@Test
	public void loadPutsBackTheLongestTextWithChinese() throws Exception {
		// Sixty-eight repeats plus end give exactly 1023 encoded bytes, the largest size that
		// saveRefusesTextOver1023Bytes leaves allowed, so load is tested on both the longest and
		// multi-byte text.
		String text = "company=许可证\n".repeat(68) + "end";
		assertEquals(1023, text.getBytes(GenerateLicense.ENCODENAME).length);
		File file = folder.newFile("zh.license");
		assertTrue(JniLicenseFileW.save(text.getBytes(GenerateLicense.ENCODENAME), file.getPath()));
		// A successful load shows only the chooser, with no message, and fills the text area.
		assertEquals(Arrays.asList("License File"), answer(this::load, file));
		assertEquals(text, panel.xmlFile.getText());
	}

	@Test
	public void loadRefusesAPlainFileAndAChangedByte() throws Exception {
		File plain = folder.newFile("plain.license");
		Files.write(plain.toPath(), DEFAULT_TEXT.getBytes(GenerateLicense.ENCODENAME));
		File changed = folder.newFile("changed.license");
		assertTrue(JniLicenseFileW.save(DEFAULT_TEXT.getBytes(GenerateLicense.ENCODENAME), changed.getPath()));
		byte[] bytes = Files.readAllBytes(changed.toPath());
		// Flipping the low bit of one byte of a validly saved file must be caught, just as a file
		// that was never scrambled must be.
		bytes[500] ^= 1;
		Files.write(changed.toPath(), bytes);
		panel.xmlFile.setText("unchanged");
		for (File file : new File[] { plain, changed }) {
			assertEquals(Arrays.asList("License File", "License File Corrupt Error"), answer(this::load, file));
		}
		// A refused load must leave the text area as it was.
		assertEquals("unchanged", panel.xmlFile.getText());
	}

	@Test
	public void saveRefusesTextOver1023Bytes() throws Exception {
		// This is 1024 one-byte characters, one past the limit.
		panel.xmlFile.setText("x".repeat(1024));
		assertEquals(Arrays.asList("License Content Too Long"),
				answer(this::save, new File(folder.getRoot(), "long")));
		// Only the message was shown and no chooser, so the refusal comes before any file is
		// chosen and nothing is written.
		assertEquals(0, folder.getRoot().list().length);
	}

	private void save() {
		panel.save_actionPerformed(null);
	}

	private void load() {
		panel.load_actionPerformed(null);
	}

	/**
	 * Runs a window action on the event thread, choosing the file in its file
	 * chooser and closing its message dialogs. Returns the chooser's filter
	 * description and the messages, in the order they were shown.
	 */
	private static List<Object> answer(Runnable action, File file) throws Exception {
		List<Object> shown = new ArrayList<Object>();
		// The timer polls every 100 ms; each modal dialog the action opens runs its own event
		// loop, so the timer still fires while invokeAndWait is blocked.
		Timer timer = new Timer(100, e -> {
			for (Window window : Window.getWindows()) {
				if (!(window instanceof JDialog) || !window.isShowing()) {
					continue;
				}
				// The chooser or option pane is taken to be the first child of the dialog's
				// content pane.
				Component content = ((JDialog) window).getContentPane().getComponent(0);
				if (content instanceof JFileChooser) {
					JFileChooser chooser = (JFileChooser) content;
					shown.add(chooser.getFileFilter().getDescription());
					chooser.setSelectedFile(file);
					chooser.approveSelection();
				} else if (content instanceof JOptionPane) {
					shown.add(((JOptionPane) content).getMessage());
					// Disposing the message dialog ends its modal loop and lets the action carry
					// on.
					window.dispose();
				}
			}
		});
		timer.start();
		try {
			SwingUtilities.invokeAndWait(action);
		} finally {
			// The timer is stopped even on failure, so it cannot answer dialogs opened by later
			// tests.
			timer.stop();
		}
		return shown;
	}
}
