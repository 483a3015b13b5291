/*
 * Classifies a PC/SC reader as NFC, non-NFC or unknown by matching its name against two lists from
 * the nfcReaders.json classpath resource. Gson parses the lists into an NFCList once, which is
 * kept in a static field shared by all instances, and the non-NFC list is checked before the NFC
 * list.
 */
package fr.pelneno.fse.tools.nfc.configuration;

import com.google.gson.Gson;

import fr.pelneno.fse.tools.nfc.entities.NFCList;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.smartcardio.CardTerminal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NFCConfigurator {

	public static final Logger logger  = LogManager.getLogger(NFCConfigurator.class);

	public static final int CONST_NFC_NO      = 0; //PC/SC Reader but not a NFC Reader 
	public static final int CONST_NFC_YES     = 1; //PC/SC Reader and NFC Reader 
	public static final int CONST_NFC_UNKNOWN = 2; //Compatibility could not be determined

	/**
	 * Loaded by the first getNfcCompatibility call with a terminal; if loading fails it stays null
	 * and is retried on the next call.
	 */
	private static NFCList nfcList = null;

	final String nfcReadersFile = "/nfcReaders.json";

	private NFCList readNFCList() throws Exception {
		
		// A missing resource gives a null stream, which makes the reader constructor throw; the
		// caller logs it.
		try(InputStream is = getClass().getResourceAsStream(nfcReadersFile);
				InputStreamReader isr = new InputStreamReader(is)) {
			
			logger.debug("Reading NFC List from: " + nfcReadersFile);
			return new Gson().fromJson(isr, NFCList.class);

		}
	}

	public int getNfcCompatibility(CardTerminal cardTerminal) {
		if(cardTerminal==null) return CONST_NFC_UNKNOWN;

		try {
			if(nfcList == null) nfcList = readNFCList(); 
		} catch (Exception e) {
			logger.error("Error reading NFC List : ", e);
		}

		try {
			if (nfcList != null) {
				String name = cardTerminal.getName().toLowerCase();

				// Case-insensitive substring tests; a name matching both lists counts as non-NFC
				// because this loop runs first.
				for(String otherReaderName : nfcList.getLstOTHReaders()) {
					if(name.contains(otherReaderName.toLowerCase())) {
						return CONST_NFC_NO;
					}
				}

				for(String nfcReaderName : nfcList.getLstNFCReaders()) {
					if(name.contains(nfcReaderName.toLowerCase())) {
						return CONST_NFC_YES;
					}
				}
			}
			
			// A reader on neither list that already holds a card counts as non-NFC; without a
			// card, or on any exception, the result is UNKNOWN.
			if(cardTerminal.isCardPresent()) {
				return CONST_NFC_NO;
			}
		} catch (Exception e) {
			logger.error("Error checking card Reader compatibility : ", e);
		}
		return CONST_NFC_UNKNOWN;
	}

}
