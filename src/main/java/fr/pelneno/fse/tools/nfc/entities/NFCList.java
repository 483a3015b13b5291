/*
 * Holds the NFC and non-NFC reader name fragments that Gson fills from JSON; a key absent from the
 * file leaves its list empty rather than null.
 */
package fr.pelneno.fse.tools.nfc.entities;

import java.util.ArrayList;
import java.util.List;

public class NFCList {

	private final List<String> lstNFCReaders;
	private final List<String> lstOTHReaders;

	public NFCList() {
		this.lstNFCReaders = new ArrayList<String>();
		this.lstOTHReaders = new ArrayList<String>();
	}

	public List<String> getLstNFCReaders() {
		return lstNFCReaders;
	}


	public List<String> getLstOTHReaders() {
		return lstOTHReaders;
	}

}
