package peltevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.StringDecoder;
import unnamed.StringEncoder;

/**
 * Payment settings come from the bundled "/test.txt" and from a record store. Each record starts
 * with an int tag: 0 for settings, 1 for progress, 2 for score.
 */
public final class GameData {
	private String recordStoreName = "PelteVelPay1.3";

	private String title;
	private String version; 
	private Product[] products;
	private int defaultIndex;
	private KeyValue[] keyValues;
	private Channel[] channels;
	private String serviceCode;

	private String smscAddress;
	private Channel currentChannel;
	private Product currentProduct;
	
	private int progress;
	private boolean ready;
	private boolean soundOn;
	private int score = -1;
	
	
	static {
		new GameData();
	}

	public final String getPlayerName() {
		return version;
	}
	
	public final Channel getCurrentChannel() {
		return currentChannel;
	}

	public final Product getCurrentProduct() {
		return currentProduct;
	}

	public final String getSmscAddress() {
		return smscAddress;
	}

	public final String getServiceCode() {
		return serviceCode;
	}

	public final KeyValue[] getKeyValues() {
		return keyValues;
	}

	/**
	 * smscAddress must be set before loadDefaults, because readData picks the channel from it.
	 */
	public final void load() {
		smscAddress = System.getProperty("wireless.messaging.sms.smsc");
		if (smscAddress == null) {
			// The string "null" marks a missing property, and readData tests for it by value.
			smscAddress = "null";
		}
		
		// Defaults load first, then every stored tag 0 record is read over them, so the last one
		// wins.
		loadDefaults();
		
		try {
			RecordStore rs;
			rs = RecordStore.openRecordStore(recordStoreName, true);
			RecordEnumeration re = rs.enumerateRecords(new RecordTypeFilter(0), null, false);
			while (re.hasNextElement()) {
				byte[] data = re.nextRecord();
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				// Skips the record tag written by save.
				dis.readInt();
				readData(dis);
				dis = null;
				bais = null;
				data = null;
				}
			re.destroy();
			rs.closeRecordStore();
			rs = null;
			re = null;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the defaults are read again, replacing any half-read stored values.
			loadDefaults();
		}
		// progress and score keep their current values, 0 and -1 at start, when no record exists.
		loadProgress();
		loadScore();
	}

	/**
	 * The resource must exist and hold the readData layout. readData closes the stream.
	 */
	private void loadDefaults() {
		InputStream is = getClass().getResourceAsStream("/test.txt");
		DataInputStream dis = new DataInputStream(is);
		readData(dis);
		dis = null;
		is = null;
	}
	
	public final boolean isReady() {
		return ready;
	}
	
	public final int getProgress() {
		return progress;
	}

	/**
	 * The field changes even if storing fails. A record is 8 bytes: tag 1, then progress. The
	 * first call adds it, and later calls overwrite every matching record with the same bytes.
	 */
	public final void setProgress(int progress) {
		this.progress = progress;
		try {
			RecordStore rs;
			rs = RecordStore.openRecordStore(recordStoreName, true);
			RecordEnumeration re = rs.enumerateRecords(new RecordTypeFilter(1), null, false);

			if (re.numRecords() == 0) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeInt(1);
				dos.writeInt(this.progress);
				dos.flush();
				
				byte[] data = baos.toByteArray();
				dos = null;
				baos.close();
				baos = null;
				
				rs.addRecord(data, 0, data.length);
			} else {
				int currentId = -1;
				while (re.hasNextElement()) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					dos.writeInt(1);
					dos.writeInt(this.progress);
					dos.flush();

					byte[] data = baos.toByteArray();
					dos = null;
					baos.close();
					baos = null;

					int id = re.nextRecordId();
					while (id == currentId) {
						re.nextRecord();
					}
					currentId = id;
					rs.setRecord(currentId, data, 0, data.length);
				}
			}

			re.destroy();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final int getScore() {
		return score;
	}
	
	/**
	 * Same scheme as setProgress, with tag 2.
	 */
	public final void setScore(int score) {
		this.score=score;
		try {
			RecordStore rs;
			rs = RecordStore.openRecordStore(recordStoreName, true);
			RecordEnumeration re = rs.enumerateRecords(new RecordTypeFilter(2), null, false);

			if (re.numRecords() == 0) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeInt(2);
				dos.writeInt(score);
				dos.flush();

				byte[] data = baos.toByteArray();
				dos = null;
				baos.close();
				baos = null;

				rs.addRecord(data, 0, data.length);
			} else {
				int currentId = -1;
				while (re.hasNextElement()) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					dos.writeInt(2);
					dos.writeInt(score);
					dos.flush();

					byte[] data = baos.toByteArray();
					dos = null;
					baos.close();
					baos = null;

					int id = re.nextRecordId();
					while (id == currentId) {
						re.nextRecord();
					}
					currentId = id;
					rs.setRecord(currentId, data, 0, data.length);
				}
			}

			re.destroy();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If several records match, the last one read wins. score stays -1 when none exists.
	 */
	private void loadScore() {
		try {
			RecordStore rs;
			rs = RecordStore.openRecordStore(recordStoreName, true);
			RecordEnumeration re = rs.enumerateRecords(new RecordTypeFilter(2), null, false);
			while (re.hasNextElement()) {
				byte[] data = re.nextRecord();
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				dis.readInt();
				score = dis.readInt();
				dis.close();
				}
			re.destroy();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadProgress() {
		try {
			RecordStore rs;
			rs = RecordStore.openRecordStore(recordStoreName, true);
			RecordEnumeration re = rs.enumerateRecords(new RecordTypeFilter(1), null, false);
			while (re.hasNextElement()) {
				byte[] data = re.nextRecord();
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				dis.readInt();
				progress = dis.readInt();
				dis.close();
				}
			re.destroy();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order and types must mirror readData. Booleans are written as 1 or 0.
	 */
	private void writeData(DataOutputStream dos) {
		try {
			dos.writeUTF(StringEncoder.encode(title));
			dos.writeUTF(StringEncoder.encode(version));

			dos.writeInt(products.length);
			for (int i = 0; i < products.length; i++) {
				products[i].write(dos);
			}

			dos.writeInt(keyValues.length);
			for (int i = 0; i < keyValues.length; i++) {
				keyValues[i].write(dos);
			}

			dos.writeInt(channels.length);
			for (int i = 0; i < channels.length; i++) {
				channels[i].write(dos);
			}

			dos.writeUTF(StringEncoder.encode(serviceCode));
			dos.writeInt(defaultIndex);
			dos.writeInt(soundOn?1:0);
			dos.writeInt(ready?1:0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stream is closed in every case, even after an error. An IOException partway leaves
	 * earlier fields replaced and the current channel and product unchanged.
	 */
	public final void readData(DataInputStream dis) {
		try {
			title = StringDecoder.decode(dis.readUTF());
			version = StringDecoder.decode(dis.readUTF());

			products = new Product[dis.readInt()];
			for (int i = 0; i < products.length; i++) {
				products[i] = new Product(dis);
			}

			keyValues = new KeyValue[dis.readInt()];
			for (int j = 0; j < keyValues.length; j++) {
				keyValues[j] = new KeyValue(dis);
			}

			channels = new Channel[dis.readInt()];
			for (int k = 0; k < channels.length; k++) {
				channels[k] = new Channel(dis);
			}
			serviceCode = StringDecoder.decode(dis.readUTF());
			defaultIndex = dis.readInt();
			// Any value other than 1 reads as false.
			soundOn = dis.readInt()==1?true:false;
			ready = dis.readInt()==1?true:false;
			
			// Pick the channel whose name contains the SMS centre number, else a default one
			Channel channel = null;
			String num = smscAddress; 
			GameData data = this;
			int i = 0;
			while (true) {
				// With smscAddress "null" no channel is searched. The fallback Channel has code
				// "ch", rank 1 and a null name.
				if (num.equals("null") || i >= data.channels.length) {
					channel = new Channel("ch");
					break;
				}
				if (data.channels[i].getName().indexOf(num) != -1) {
					channel = data.channels[i];
					break;
				}
				i++;
			}
			currentChannel = channel;
			
			// Pick the product matching the channel's code and rank, else the default product
			Product product = null;
			Channel channel2 = currentChannel;
			GameData data2 = this;
			int j = 0;
			while (true) {
				if (j >= data2.products.length) {
					// defaultIndex must lie within products. Otherwise this throws
					// ArrayIndexOutOfBoundsException, which the IOException handler does not
					// catch.
					product = data2.products[data2.defaultIndex];
					break;
				}
				// A match means the url contains the channel code and the type equals the rank.
				// The earliest product in the array wins.
				if (data2.products[j].getUrl().indexOf(channel2.getCode()) != -1) {
					if (data2.products[j].getType() == channel2.getRank()) {
						product = data2.products[j];
						break;
					}
				}
				j++;
			}
			currentProduct = product;
			}
		catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			dis = null;
		}
	}
	
	/**
	 * Writes tag 0 followed by writeData. An existing settings record is overwritten rather than
	 * added to.
	 */
	public final void save() {
		try {
			RecordStore rs;
			rs = RecordStore.openRecordStore(recordStoreName, true);
			RecordEnumeration re = rs.enumerateRecords(new RecordTypeFilter(0), null, false);

			if (re.numRecords() == 0) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeInt(0);
				writeData(dos);
				dos.flush();
				byte[] data = baos.toByteArray();
				dos = null;
				baos.close();
				baos = null;

				rs.addRecord(data, 0, data.length);
			} else {
				int currentId = -1;
				while (re.hasNextElement()) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					dos.writeInt(0);
					writeData(dos);
					dos.flush();

					byte[] data = baos.toByteArray();
					dos = null;
					baos.close();
					baos = null;

					int id = re.nextRecordId();
					while (id == currentId) {
						re.nextRecord();
					}
					currentId = id;
					rs.setRecord(currentId, data, 0, data.length);
				}
			}

			re.destroy();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isSoundOn() {
		return soundOn;
	}
}
