/*
 * Tests the NFC and PC/SC reading tools against a virtual reader with two slots, where a separate
 * Java process answers card commands on the first slot. Before any test runs, the text is written
 * as UTF-8 to a temporary file and that process is launched on it. Setup then waits, with a limit
 * of 20000, until the first slot shows a card, so every test can assume the card is present.
 */
package fr.pelneno.fse.tools.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.pelneno.fse.tools.nfc.configuration.NFCConfigurator;
import fr.pelneno.fse.tools.nfc.entities.NFCData;
import fr.pelneno.fse.tools.pcsc.PCSCReadingTools;
import fr.pelneno.fse.tools.pcsc.entities.PCSCTerminal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs on the stand-in reader (stubs/start-reader.sh) with the stand-in phone on slot 00 00
public class NFCReadingToolsTest {

	private static final String SLOT_CARD = "ACS ACR122U PICC Interface 00 00";
	private static final String SLOT_EMPTY = "ACS ACR122U PICC Interface 00 01";
	/**
	 * Each "é" takes two bytes in UTF-8, so the text is 318 bytes long and cannot be returned by a
	 * single read of at most 256 bytes.
	 */
	private static final String TEXT = "apCV assuré: " + "é".repeat(150) + " fin";
	private static Process phone;

	@BeforeClass
	public static void startPhone() throws Exception {
		Path file = Files.createTempFile("apcv", ".txt");
		Files.write(file, TEXT.getBytes(StandardCharsets.UTF_8));
		// Uses the launcher of the running JVM, so the source file is run by the same Java version
		// as the tests.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		phone = new ProcessBuilder(java, "stubs/ApCVPhone.java", file.toString()).inheritIO().start();
		assertTrue(new NFCReadingTools().selectTerminalFromName(SLOT_CARD).waitForCardPresent(20000));
	}

	@AfterClass
	public static void stopPhone() {
		phone.destroy();
	}

	@Test
	public void readsTheCardOfTheFirstNfcTerminal() throws Exception {
		// An empty name is expected to select the slot holding the card; error code 0 means the
		// read succeeded.
		NFCData data = new NFCReadingTools().getCardInformations("");
		assertEquals(0, data.getErrorCode());
		assertEquals(TEXT, data.getData());
	}

	@Test
	public void errorsWithoutTerminalOrCard() throws Exception {
		// Code 1 is expected when no terminal has the given name, and code 2 when the named
		// terminal holds no card.
		assertEquals(1, new NFCReadingTools().getCardInformations("Nothing").getErrorCode());
		assertEquals(2, new NFCReadingTools(5, 1000).getCardInformations(SLOT_EMPTY).getErrorCode());
	}

	@Test
	public void listsBothSlots() throws Exception {
		List<PCSCTerminal> readers = new PCSCReadingTools().getLstPCSCReaders();
		assertEquals(2, readers.size());
		for(PCSCTerminal reader : readers) {
			// Only the slot holding the card may report one as present.
			assertEquals(reader.getName().equals(SLOT_CARD), reader.isCardPresent());
			assertEquals(Integer.valueOf(NFCConfigurator.CONST_NFC_YES), reader.getNfc());
		}
		assertEquals(Arrays.asList(SLOT_CARD, SLOT_EMPTY), new NFCReadingTools().getTerminalsListName());
	}
}
