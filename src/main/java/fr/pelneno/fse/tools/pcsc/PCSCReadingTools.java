/*
 * Lists every PC/SC reader seen through the JNA2PCSC provider as a PCSCTerminal with its name,
 * whether a card was present at that moment and the NFCConfigurator code (0 no, 1 yes, 2 unknown).
 * Unlike NFCReadingTools.getTerminalsList, failures from the factory or a reader are thrown to the
 * caller instead of becoming an empty list.
 */
package fr.pelneno.fse.tools.pcsc;

import jnasmartcardio.Smartcardio;
import fr.pelneno.fse.tools.nfc.configuration.NFCConfigurator;
import fr.pelneno.fse.tools.pcsc.entities.PCSCTerminal;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PCSCReadingTools {
	public static final Logger logger = LogManager.getLogger(PCSCReadingTools.class);

	public List<PCSCTerminal> getLstPCSCReaders() throws Exception {
		Security.addProvider(new Smartcardio());
			
		List<PCSCTerminal> lstPCSCReaders = new ArrayList<PCSCTerminal>();
		NFCConfigurator nfcConfigurator = new NFCConfigurator();

		TerminalFactory factory = TerminalFactory.getInstance("PC/SC", null, "JNA2PCSC");
		List<CardTerminal> lstTerminals = factory.terminals().list();

		for(CardTerminal cardTerminal : lstTerminals) {
			PCSCTerminal reader = new PCSCTerminal();
			reader.setName(cardTerminal.getName());
			reader.setCardPresent(cardTerminal.isCardPresent());
			reader.setNfc(nfcConfigurator.getNfcCompatibility(cardTerminal));
			
			lstPCSCReaders.add(reader);
		}

		return lstPCSCReaders;
	}
}
