/*
 * Holds text read from a card together with an error code; only the code can change after
 * construction.
 */
package fr.pelneno.fse.tools.nfc.entities;

public class NFCData {

	private final String data;
	private int errorCode;

	public NFCData(String data, int errorCode) {
		this.data = data;
		this.errorCode = errorCode;
	}

	public String getData() {
		return data;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

}
