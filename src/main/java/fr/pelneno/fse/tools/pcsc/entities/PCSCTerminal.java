/*
 * Holds one card reader's state: its name, whether a card is inserted, and an optional NFC value,
 * each exposed through plain accessors.
 */
package fr.pelneno.fse.tools.pcsc.entities;

/**
 * Entité métier contenant les informations liées à un lecteur de cartes
 *
 */
public class PCSCTerminal {

	private String name;
	private boolean cardPresent = false;
	/**
	 * Stays null until setNfc is called, so unset differs from every number.
	 */
	private Integer nfc = null;

        
	public Integer getNfc() {
		return nfc;
	}

	public void setNfc(Integer nfc) {
		this.nfc = nfc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCardPresent() {
		return cardPresent;
	}

	public void setCardPresent(boolean cardPresent) {
		this.cardPresent = cardPresent;
	}
	
	public PCSCTerminal() {
		
	}

}
