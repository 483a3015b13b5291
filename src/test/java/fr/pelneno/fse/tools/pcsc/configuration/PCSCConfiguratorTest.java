/*
 * Checks PCSCConfigurator's static lookups, which turn card types, CPS codes, profession numbers
 * and module identifiers into French labels.
 */
package fr.pelneno.fse.tools.pcsc.configuration;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PCSCConfiguratorTest {

	@Test
	public void labelsOfKnownAndUnknownCodes() {
		assertEquals("Vitale", PCSCConfigurator.getCardDescription(PCSCConfigurator.CONST_TYPE_VITALE));
		assertEquals("Inconnue", PCSCConfigurator.getCardDescription(PCSCConfigurator.CONST_TYPE_OTHER));
		assertEquals("CPE/CDE", PCSCConfigurator.getCPSDescription("02"));
		// Codes with no label, such as "99", 1 or "Z", are expected to give an empty string rather
		// than null.
		assertEquals("", PCSCConfigurator.getCPSDescription("99"));
		assertEquals("Pharmacien", PCSCConfigurator.getCPSProfessionDescription(21));
		assertEquals("Préparateur en pharmacie hospitalière", PCSCConfigurator.getCPSProfessionDescription(38));
		assertEquals("", PCSCConfigurator.getCPSProfessionDescription(1));
		assertEquals("STS CMU", PCSCConfigurator.getLibelleIdentifiantModule("U"));
		assertEquals("", PCSCConfigurator.getLibelleIdentifiantModule("Z"));
	}
}
