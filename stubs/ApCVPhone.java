// Stand-in for a phone holding the apCV (the Carte Vitale app), held on the vpcd virtual NFC reader.
// The apCV file holds the bytes of FILE. Run: java stubs/ApCVPhone.java FILE [PORT]
// It connects to vpcd on localhost (port 35963, slot 00 00, unless given) and ends when vpcd closes.
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class ApCVPhone {

	private static final byte[] AID = {(byte)0xd2, 0x50, 0x00, 0x00, 0x02, 0x41, 0x50, 0x43, 0x56};
	private static final byte[] ATR = {0x3b, (byte)0x80, (byte)0x80, 0x01, 0x01};

	public static void main(String[] args) throws Exception {
		byte[] file = Files.readAllBytes(Paths.get(args[0]));
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 35963;
		try(Socket socket = new Socket("localhost", port)) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while(true) {
				byte[] message;
				try {
					message = new byte[in.readUnsignedShort()];
					in.readFully(message);
				} catch(EOFException e) {
					return;
				}
				//Controls: 0 power off, 1 power on, 2 reset, 4 asks for the ATR
				if(message.length == 1 && message[0] != 4) continue;
				byte[] reply = (message.length == 1) ? ATR : answer(message, file);
				out.writeShort(reply.length);
				out.write(reply);
				out.flush();
			}
		}
	}

	private static byte[] answer(byte[] apdu, byte[] file) {
		int ins = apdu[1] & 0xff, p1 = apdu[2] & 0xff, p2 = apdu[3] & 0xff;
		if(apdu[0] == 0 && ins == 0xa4 && p1 == 0x04) {
			boolean apcv = apdu.length >= 5 + AID.length && apdu[4] == AID.length && Arrays.equals(apdu, 5, 5 + AID.length, AID, 0, AID.length);
			return apcv ? status(0x90, 0) : status(0x6a, 0x82);
		}
		// Any file ID gives 90 00 here, and READ BINARY always reads the one file; a real card
		// answers 6A 82 for an absent file.
		if(apdu[0] == 0 && ins == 0xa4 && p1 == 0x02 && p2 == 0x00) {
			return status(0x90, 0);
		}
		if(apdu[0] == 0 && ins == 0xb0 && apdu.length == 5) {
			int offset = (p1 << 8) | p2;
			int le = (apdu[4] == 0) ? 256 : apdu[4] & 0xff;
			int remaining = file.length - offset;
			if(remaining <= 0) return status(0x6b, 0);
			if(le > remaining) return status(0x6c, remaining);
			byte[] reply = Arrays.copyOfRange(file, offset, offset + le + 2);
			reply[le] = (byte)0x90;
			reply[le + 1] = 0;
			return reply;
		}
		return status(0x6d, 0);
	}

	private static byte[] status(int sw1, int sw2) {
		return new byte[] {(byte)sw1, (byte)sw2};
	}
}
