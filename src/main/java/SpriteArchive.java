/*
 * Reads packed resources described by "/name.idx". The index holds a block size, an entry count
 * and, for each entry, a block number, a position and a length. readEntry loads a whole block file
 * into one shared buffer and copies out an entry's bytes. getImage decodes an entry into an Image.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class SpriteArchive {

	public String name;
	private int blockSize = 0;
	private byte[] data;
	private int loadedBlock = -1;
	public int entryNum = 0;
	public int[] index;

	public SpriteArchive(String name) {
		try {
			this.name = name;
			DataInputStream idxStream = new DataInputStream(this.getClass()
					.getResourceAsStream("/" + this.name + ".idx"));
			this.blockSize = idxStream.readUnsignedShort();
			this.data = new byte[this.blockSize];
			this.entryNum = idxStream.readUnsignedShort();
			// Three ints per entry: block number, position in the block, length.
			this.index = new int[this.entryNum * 3];
			for (int index = 0; index < this.entryNum; index++) {
				this.index[index * 3] = idxStream.readUnsignedByte();
				this.index[index * 3 + 1] = idxStream.readUnsignedShort(); // posición del entry en el bloque
				this.index[index * 3 + 2] = idxStream.readUnsignedShort(); // longitud
			}
			idxStream.close();
			System.gc();
		} catch (Exception e) {
		}
		// If the index cannot be read, entryNum stays 0 and every readEntry returns null.
		;
	}

	// Libera recursos.
	public final void unload() {
		this.data = null;
		this.index = null;
	}

	// Obtiene la longitud del entry.
	private int entryLength(int entryNum) {
		if (entryNum > -1 && entryNum < this.entryNum) {
			return this.index[entryNum * 3 + 2];
		} else {
			return -1;
		}
	}

	// Obtiene un array de bytes correspondiente a la información de entry.
	public final byte[] readEntry(int entryNum) {
		if (entryNum >= 0 && entryNum < this.entryNum) {
			if (loadedBlock != this.index[entryNum * 3]) {
				loadedBlock = this.index[entryNum * 3];
				String fileIndex = loadedBlock + "";
				// Block numbers are zero-padded to three digits, so block 7 is read from
				// "/name.007".
				while (fileIndex.length() < 3) {
					fileIndex = "0" + fileIndex;
				}
				try {
					DataInputStream dataStream = new DataInputStream(this.getClass()
							.getResourceAsStream("/" + this.name + "." + fileIndex));
					int num = dataStream.readUnsignedShort();
					// The file's first short gives its byte count. It must not exceed blockSize,
					// the buffer size.
					dataStream.readFully(this.data, 0, num);
					dataStream.close();
				} catch (Exception e) {
					// Reset so the next call retries loading instead of trusting a partial buffer.
					loadedBlock = -1;
					return null;
				}
			}
			int length = this.index[entryNum * 3 + 2];
			if (length > 0) {
				byte[] result = new byte[length];
				int position = this.index[entryNum * 3 + 1];
				// Returns a fresh copy, since the shared buffer is overwritten whenever another
				// block loads.
				for (int index = 0; index < length; index++) {
					result[index] = this.data[position + index];
				}
				return result;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	// Obtiene imagen valida
	public final Image getImage(int entryNum) {
		Image result = null;
		try {
			byte[] data = this.readEntry(entryNum);
			result = Image.createImage(data, 0, this.entryLength(entryNum));
			data = null;
		} catch (Throwable e) {
			// Any failure, including a null entry, falls back to a blank 1x1 image.
			result = Image.createImage(1, 1);
		}

		System.gc();
		return result;
	}

} // end SpriteArchive
