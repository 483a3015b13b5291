/*
 * Checks how NFCConfigurator classes a reader as NFC-capable, not capable or unknown. It uses fake
 * terminals that report only a name and whether a card is present.
 */
package fr.pelneno.fse.tools.nfc.configuration;

import static org.junit.Assert.assertEquals;

import javax.smartcardio.Card;
import javax.smartcardio.CardTerminal;

import org.junit.Test;

public class NFCConfiguratorTest {

	/**
	 * connect returns null and both waits return the fixed flag, so the result can depend only on
	 * the name and the presence of a card.
	 */
	private static CardTerminal terminal(String name, boolean cardPresent) {
		return new CardTerminal() {
			public String getName() { return name; }
			public Card connect(String protocol) { return null; }
			public boolean isCardPresent() { return cardPresent; }
			public boolean waitForCardPresent(long timeout) { return cardPresent; }
			public boolean waitForCardAbsent(long timeout) { return !cardPresent; }
		};
	}

	@Test
	public void nfcCompatibilityRules() {
		NFCConfigurator configurator = new NFCConfigurator();
		assertEquals(NFCConfigurator.CONST_NFC_UNKNOWN, configurator.getNfcCompatibility(null));
		// A name containing SAM is expected to give NO, even though it also contains PICC.
		assertEquals(NFCConfigurator.CONST_NFC_NO, configurator.getNfcCompatibility(terminal("ACS ACR122U SAM PICC 00 00", false)));
		assertEquals(NFCConfigurator.CONST_NFC_YES, configurator.getNfcCompatibility(terminal("Identiv CONTACTLESS Reader 00 00", false)));
		// The same unrecognised name gives NO when a card is present, and UNKNOWN when none is.
		assertEquals(NFCConfigurator.CONST_NFC_NO, configurator.getNfcCompatibility(terminal("Gemalto USB Reader 00 00", true)));
		assertEquals(NFCConfigurator.CONST_NFC_UNKNOWN, configurator.getNfcCompatibility(terminal("Gemalto USB Reader 00 00", false)));
	}
}
