package peltevel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.StringDecoder;
import unnamed.StringEncoder;

public final class Product {

	private String id;
	private String name;
	private String category;
	private String code;
	private int price;
	private String description;
	private long expireTime;
	private String note;
	private int count;
	private String target;
	private String url;
	private int type;

	/**
	 * Read order must match write exactly, including url before type and type before target, which
	 * differs from the field declarations.
	 */
	public Product(DataInputStream dis) throws IOException {
		id = StringDecoder.decode(dis.readUTF());
		name = StringDecoder.decode(dis.readUTF());
		category = StringDecoder.decode(dis.readUTF());
		code = StringDecoder.decode(dis.readUTF());
		price = dis.readInt();
		description = StringDecoder.decode(dis.readUTF());
		expireTime = dis.readLong();
		note = StringDecoder.decode(dis.readUTF());
		count = dis.readInt();
		url = StringDecoder.decode(dis.readUTF());
		type = dis.readInt();
		target = StringDecoder.decode(dis.readUTF());
	}

	/**
	 * A null string field makes encode return null, and writeUTF then throws NullPointerException.
	 */
	public final void write(DataOutputStream dos) throws IOException {
		dos.writeUTF(StringEncoder.encode(id));
		dos.writeUTF(StringEncoder.encode(name));
		dos.writeUTF(StringEncoder.encode(category));
		dos.writeUTF(StringEncoder.encode(code));
		dos.writeInt(price);
		dos.writeUTF(StringEncoder.encode(description));
		dos.writeLong(expireTime);
		dos.writeUTF(StringEncoder.encode(note));
		dos.writeInt(count);
		dos.writeUTF(StringEncoder.encode(url));
		dos.writeInt(type);
		dos.writeUTF(StringEncoder.encode(target));
	}

	public final String getCode() {
		return code;
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final String getCategory() {
		return category;
	}

	public final String getDescription() {
		return description;
	}

	public final String getUrl() {
		return url;
	}

	public final int getCount() {
		return count;
	}

	public final int getType() {
		return type;
	}

	public final int getPrice() {
		return price;
	}

	public final String getTarget() {
		return target;
	}

	/**
	 * expireTime is compared as milliseconds since the epoch. A value equal to the current time is
	 * not yet expired.
	 */
	public final boolean isExpired() {
		System.out.println(String.valueOf(new StringBuffer().append(this.expireTime).append("<").append(System.currentTimeMillis()).append("?")));
		boolean result = false;
		if (this.expireTime < System.currentTimeMillis()) {
			result = true;
		}
		return result;
	}
}
