package peltevel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.StringDecoder;
import unnamed.StringEncoder;

public final class KeyValue {

	private String key;
	private String value;

	/**
	 * Reads key, then value. write keeps the same order so records round-trip.
	 */
	public KeyValue(DataInputStream dis) throws IOException {
		key = StringDecoder.decode(dis.readUTF());
		value = StringDecoder.decode(dis.readUTF());
	}

	/**
	 * A null key or value makes encode return null, and writeUTF then throws NullPointerException.
	 */
	public final void write(DataOutputStream dos) throws IOException {
		dos.writeUTF(StringEncoder.encode(key));
		dos.writeUTF(StringEncoder.encode(value));
	}

	public final String getKey() {
		return key;
	}

	public final String getValue() {
		return value;
	}
}
