/*
 * Reads a text payload from a contactless card through a PC/SC reader using the JNA2PCSC provider.
 * getCardInformations picks a reader (the first one NFCConfigurator rates as NFC when no name is
 * given) and polls it until a card appears. It then calls readCardViaNFC, which selects an
 * application, selects a file, reads the file in chunks and decodes the bytes as UTF-8. The chosen
 * terminal and the connected card are held in instance fields between those two calls, so one
 * instance should not run two reads at once. Results come back as NFCData, holding the text and
 * one of the numeric error codes below.
 */
package fr.pelneno.fse.tools.nfc;

import jnasmartcardio.Smartcardio;
import fr.pelneno.fse.tools.nfc.configuration.NFCConfigurator;
import fr.pelneno.fse.tools.nfc.entities.NFCData;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NFCReadingTools {
	public static final Logger logger = LogManager.getLogger(NFCReadingTools.class);
	/**
	 * Length asked for by the first READ of a file; the card may answer with an exact shorter
	 * length through SW1 0x6C.
	 */
	private final int MAX_READ_SIZE = 0xff;

	//CONSTANTS FOR COMMAND APDU (SELECT APPLICATION)
	private static final int COMMAND_APDU_APPLI_CLA = 0;
	private static final int COMMAND_APDU_APPLI_INS = 0xa4;
	private static final int COMMAND_APDU_APPLI_P1 = 0x04;
	private static final int COMMAND_APDU_APPLI_P2 = 0x0C;
	private static final int COMMAND_APDU_APPLI_TARGET_SW1 = 0x90;
	
	//AID : 0xd2, 0x50, 0x00, 0x00, 0x02, 0x41, 0x50, 0x43, 0x56
	private static final byte[] COMMAND_APDU_APPLI_DATA = {(byte)0xd2, 0x50, 0x00, 0x00, 0x02, 0x41, 0x50, 0x43, 0x56};

	//CONSTANTS FOR COMMAND APDU (SELECT FILE)
	private static final int COMMAND_APDU_FILE_CLA = 0;
	private static final int COMMAND_APDU_FILE_INS = 0xa4;
	private static final int COMMAND_APDU_FILE_P1 = 0x02;
	private static final int COMMAND_APDU_FILE_P2 = 0x00;
	private static final int COMMAND_APDU_FILE_NE = 0xef;
	
	//COMMAND_APDU_FILE_SW1_TARGET 
	private static final int COMMAND_APDU_FILE_SW1_TARGET = 0x90;
	
	//CONSTANTS FOR COMMAND APDU (READ FILE)
	private static final int COMMAND_APDU_READ_CLA = 0;
	private static final int COMMAND_APDU_READ_INS = 0xb0;
	private static final int COMMAND_APDU_READ_P1 = 0x00;
	private static final int COMMAND_APDU_READ_P2 = 0x00;
	private static final int COMMAND_APDU_READ_NE = 0xff;

	//COMMAND_APDU_READ_SW1_TARGET 
	private static final int COMMAND_APDU_READ_SW1_TARGET1 = 0x90;
	private static final int COMMAND_APDU_READ_SW1_TARGET2 = 0x6c;

	/**
	 * Codes carried by NFCData: 0 with data on success, 1 when no terminal matches, 2 when no card
	 * appeared before the time limit, 3 when the exchange threw or the application select was
	 * refused, 4 when reads were made but gave no text.
	 */
	private static final int CODE_ERREUR_OK = 0;
	private static final int CODE_ERREUR_TERMINAL_NON_DETECTE = 1;
	private static final int CODE_ERREUR_CARTE_NON_DETECTEE = 2;
	private static final int CODE_ERREUR_PROBLEM_PROCESS_READ_CARD = 3;
	private static final int CODE_ERREUR_INCONNU = 4;

	/**
	 * Set by getCardInformations and readCardViaNFC; readCardViaNFC uses terminal, so it only
	 * works after getCardInformations has chosen one.
	 */
	private Card card = null;
	private CardTerminal terminal = null;
	/**
	 * Defaults allow up to limitRetry + 1 read attempts (6) within limitTimer milliseconds (10 s).
	 */
	private int limitRetry = 5;
	private long limitTimer = 10000;
	
	public NFCReadingTools() {
		
	}

	public NFCReadingTools(int limitRetry, long limitTimer) {
		this.limitRetry = limitRetry;
		this.limitTimer = limitTimer;
	}
	
	public List<String> getTerminalsListName() {
		List<CardTerminal> terminals = getTerminalsList();
		List<String> terminalsStrings = new ArrayList<String>();
		
		for(int i=0; i<terminals.size(); i++) {
			CardTerminal terminal = terminals.get(i);

			// Only readers rated CONST_NFC_YES are listed; NO and UNKNOWN ones are dropped. The
			// reader list is cached statically, so a new configurator per terminal does not reload
			// the file once it has loaded.
			int nfcCompatibility = new NFCConfigurator().getNfcCompatibility(terminal);
			if(nfcCompatibility == NFCConfigurator.CONST_NFC_YES) {
				terminalsStrings.add(terminal.getName());
			}
		}
		return terminalsStrings;
	}
	
	public List<CardTerminal> getTerminalsList() {
		List<CardTerminal> terminals = null;
		// Security.addProvider does nothing when a provider of the same name is already installed,
		// so repeated calls leave a single registration.
		Security.addProvider(new Smartcardio());
		try {
			TerminalFactory factory = TerminalFactory.getInstance("PC/SC", null, "JNA2PCSC");
			terminals = factory.terminals().list();
		} catch (Exception e) {
			terminals = new ArrayList<CardTerminal>();
		}
		return terminals;
	}
	
	public CardTerminal selectTerminalFromName(String terminalName) {
		if(terminalName==null || terminalName.isEmpty()) return null;

		List<CardTerminal> terminals = getTerminalsList();
		for(CardTerminal terminal : terminals) {
			// Case-sensitive substring match: the first terminal whose name contains terminalName
			// is returned.
			if(terminal.getName().contains(terminalName)) {
				return terminal;
			}
		}
		return null;
	}

	
	// Direct Read...
	// If TerminalName is empty : take the first terminal compatible with NFC

	public NFCData getCardInformations(String terminalName) throws Exception {
		// Set before any card access; they turn off automatic GET RESPONSE handling for T=0 and
		// T=1 in the JDK smartcardio provider.
		System.setProperty("sun.security.smartcardio.t0GetResponse", "false");
		System.setProperty("sun.security.smartcardio.t1GetResponse", "false");

		NFCData retValNFC = null;

		int retry = 0;
		
		long initTimer = System.currentTimeMillis();
		long currentTimer = System.currentTimeMillis();
		retValNFC = new NFCData("", CODE_ERREUR_OK);

		// With no name, the first NFC-rated reader is used; if there is none, terminalName stays
		// empty, selectTerminalFromName returns null and the loop is skipped, giving code 1. A
		// given name skips the NFC check.
		if(terminalName==null || terminalName.isEmpty()) {
			List<String> lstTerminals = getTerminalsListName();
			if(lstTerminals.size()>0) {
				terminalName = lstTerminals.get(0);
			}
		}
		logger.info("NFC Terminal Name : " + terminalName);
		terminal = selectTerminalFromName(terminalName);

		// Ends on the first read that returns text, when limitTimer elapses, or after limitRetry +
		// 1 reads. With the defaults, a present but unreadable card is tried 6 times unless 10 s
		// pass first.
		while(terminal!=null && retValNFC.getData().isEmpty() && (currentTimer-initTimer)<limitTimer && retry<=limitRetry) {

			if(terminal!=null && terminal.isCardPresent()) {
				//Read All Card Informations
				retValNFC = readCardViaNFC();
				retry++;
			} else {
				// Polls for a card every 50 ms; only real reads count against limitRetry.
				Thread.sleep(50);
			}
			currentTimer = System.currentTimeMillis();
		}
		
		// Only an empty result still marked OK is reclassified; a code 3 from the last read is
		// kept.
		if(retValNFC.getData().isEmpty() && retValNFC.getErrorCode() == CODE_ERREUR_OK) {
			if(retry == 0) { //No read attempted : either no terminal found or no card detected
				retValNFC.setErrorCode((terminal==null) ? CODE_ERREUR_TERMINAL_NON_DETECTE : CODE_ERREUR_CARTE_NON_DETECTEE);
			} else {
				retValNFC.setErrorCode(CODE_ERREUR_INCONNU);
			}
		}
		
		return retValNFC;
	}

	private NFCData readCardViaNFC() {
		try
		{
			//Connection au terminal
			this.card = terminal.connect("*");

			// Exclusive access keeps other applications off the card for the whole select and read
			// sequence; the finally block releases it.
			card.beginExclusive();
			CardChannel channel = card.getBasicChannel();
			
			CommandAPDU cmdAPDU = null;
			ResponseAPDU answer = null;


			cmdAPDU = new CommandAPDU(COMMAND_APDU_APPLI_CLA, COMMAND_APDU_APPLI_INS, COMMAND_APDU_APPLI_P1, COMMAND_APDU_APPLI_P2, COMMAND_APDU_APPLI_DATA);
			answer = channel.transmit(cmdAPDU);
			// If the application select is not accepted, control leaves this block, the finally
			// block disconnects and code 3 is returned.
			if(answer.getSW1() == COMMAND_APDU_APPLI_TARGET_SW1) {

				// Sent with only an expected length and no command data.
				cmdAPDU = new CommandAPDU(COMMAND_APDU_FILE_CLA, COMMAND_APDU_FILE_INS, COMMAND_APDU_FILE_P1, COMMAND_APDU_FILE_P2, COMMAND_APDU_FILE_NE);
				answer = channel.transmit(cmdAPDU);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// If the file select is refused, the empty buffer is returned with code OK, which
				// getCardInformations treats as no data and retries.
				if(answer.getSW1() == COMMAND_APDU_FILE_SW1_TARGET) {
					int P1 = COMMAND_APDU_READ_P1;
					int P2 = COMMAND_APDU_READ_P2;
					int NeToRead = MAX_READ_SIZE;
					int NeRead = 0;
					boolean lastRead = false;
					
					//BLOC FOR READING.
					while(true) {
						// Each READ asks for NeToRead bytes at the offset held in P1 (high byte)
						// and P2 (low byte).
						cmdAPDU = new CommandAPDU(COMMAND_APDU_READ_CLA, COMMAND_APDU_READ_INS, P1, P2, NeToRead);
						answer = channel.transmit(cmdAPDU);

						switch(answer.getSW1()) {
							case COMMAND_APDU_READ_SW1_TARGET1:
								byte[] data = answer.getData();
								bos.write(data, 0, data.length);
								
								// lastRead is set after a 0x6C answer, so the READ re-sent with
								// the exact length is the final chunk.
								if(lastRead) {
									return new NFCData(new String(bos.toByteArray(), StandardCharsets.UTF_8), CODE_ERREUR_OK);
								}
								
								NeRead += data.length;
								// Example: after two full 255-byte chunks NeRead is 510, so P1 =
								// 0x01 and P2 = 0xFE.
								P1 = (NeRead >> 8 ) & 0x00FF;
								P2 = NeRead & 0x00FF;
							break;
							
							case COMMAND_APDU_READ_SW1_TARGET2:
								//SW2 gives the exact number of bytes remaining to read
								NeToRead = answer.getSW2();
								// SW2 of zero ends the read with what is already buffered;
								// otherwise the same offset is read again with SW2 as length. For
								// a 300-byte file: 255 bytes are read, the next READ of 255 at
								// offset 255 gets 0x6C 0x2D, then a READ of 45 bytes finishes it.
								if(NeToRead == 0) {
									return new NFCData(new String(bos.toByteArray(), StandardCharsets.UTF_8), CODE_ERREUR_OK);
								}
								lastRead = true;
								
							break;
							
							default:
								// Any other status returns the bytes gathered so far, marked as
								// success.
								return new NFCData(new String(bos.toByteArray(), StandardCharsets.UTF_8), CODE_ERREUR_OK);
						}
					}
				}
				return new NFCData(new String(bos.toByteArray(), StandardCharsets.UTF_8), CODE_ERREUR_OK);
			}
			
		}	
		catch (Exception e)
		{
			logger.error("readCardViaNFC Exception : ", e);
		}
		finally {
			// Also runs after each return inside the try: exclusivity is released and the card is
			// disconnected without reset, ignoring errors. The card field still refers to the
			// disconnected card afterwards.
			if (this.card != null) {
				try { this.card.endExclusive(); } catch (Exception e) { /* Nothing To Do */ }
				try { this.card.disconnect(false); } catch (Exception e) { /* Nothing To Do */ }
			}
		}
		// Reached after an exception or a refused application select.
		return new NFCData("", CODE_ERREUR_PROBLEM_PROCESS_READ_CARD);
	}

	//Main function for tests 
	public static void main(String[] args)
	{
		//-read / -list / -timeout=TIME / -terminal=NAME

		String methodName = "read";
		String terminalName = "";
		// Defaults: read with the first NFC reader, a 10-second timeout and 5 retries; no option
		// changes the retry count.
		int timeout = 10;
		int nbRetry = 5;

		
		if(args!=null) {
			for(int i=0; i<args.length; i++) {
				// Options match by case-insensitive prefix; the terminal name keeps its case
				// because it is cut from the raw argument.
				if(args[i].toUpperCase().startsWith("-READ")) {
					methodName = "read";
				} else if(args[i].toUpperCase().startsWith("-LIST")) {
					methodName = "list";
				} else if(args[i].toUpperCase().startsWith("-TIMEOUT=")) {
					timeout = Integer.parseInt(args[i].substring("-TIMEOUT=".length()));
				} else if(args[i].toUpperCase().startsWith("-TERMINAL=")) {
					terminalName = args[i].substring("-TERMINAL=".length());
				}
				
			}
		}
		
		try {
			if(methodName.equals("read")) {
				// Timeout is given in seconds and turned into milliseconds, e.g. -timeout=3 gives
				// 3000.
				NFCReadingTools nfcReadingTools = new NFCReadingTools(nbRetry, timeout*1000L);
				NFCData retValNFC = nfcReadingTools.getCardInformations(terminalName);
			
				logger.info("ERROR:" + retValNFC.getErrorCode());
				logger.info("DATA:" + retValNFC.getData());
			} else if(methodName.equals("list")) {
				// Lists every PC/SC terminal, not only the NFC-rated ones.
				List<CardTerminal> lstTerminals = new NFCReadingTools().getTerminalsList();
				for(CardTerminal terminal : lstTerminals) {
					logger.info("TERMINAL: " + terminal.getName());
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		
	}

}
