package peltevel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.StringDecoder;
import unnamed.StringEncoder;

public final class Channel {

	private String name;
	private String code;
	private int rank;

	/**
	 * name stays null here, so write on such a channel throws once writeUTF gets null. readData
	 * matches product type against rank 1.
	 */
	public Channel(String code) {
		this.code = code;
		rank = 1;
	}

	public Channel(DataInputStream dis) throws IOException {
		name = StringDecoder.decode(dis.readUTF());
		code = StringDecoder.decode(dis.readUTF());
		rank = dis.readInt();
	}

	public final void write(DataOutputStream dos) throws IOException {
		dos.writeUTF(StringEncoder.encode(name));
		dos.writeUTF(StringEncoder.encode(code));
		dos.writeInt(rank);
	}

	public final String getName() {
		return name;
	}

	public final String getCode() {
		return code;
	}

	public final int getRank() {
		return rank;
	}
}
