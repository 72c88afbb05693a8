/*
 * Reads a list of id-tagged byte tables from one archive entry: a short count, then for each table
 * a short id, a short length and that many bytes. Each table is passed through mapper.remap when a
 * mapper is given. lookup finds tables by id.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SequenceTable {

	public int count = 0;
	public int[] ids;
	public int[][] tables;

	public SequenceTable(SpriteArchive imageData, int entryId, TableMap mapper) {
		try {
			// A disabled mapper loads nothing, so count stays 0 and every lookup returns null.
			if (mapper == null || mapper.enabled) {
				DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(imageData.readEntry(entryId)));
				count = dataStream.readUnsignedShort();
				ids = new int[count];
				tables = new int[count][];
				for (int index = 0; index < count; index++) {
					ids[index] = dataStream.readUnsignedShort();
					int length = dataStream.readUnsignedShort();
					int[] rawTable = new int[length];
					for (int j = 0; j < length; j++) {
						rawTable[j] = dataStream.readUnsignedByte();
					}
					if (mapper != null) {
						tables[index] = mapper.remap(rawTable);
					} else {
						tables[index] = rawTable;
					}
				}
			}
		} catch (Exception e) { 
			// Any read failure discards everything read so far.
			clear();
		}
	}

	// Libera recursos
	public final void clear() {
		ids = null;
		tables = null;
		count = 0;
	}

	// Retorna la tabla correspondiente a un Id. NULL si no se encuentra.
	public final int[] lookup(int id) {
		// Linear scan; with duplicate ids, the first table wins.
		for (int index = 0; index < count; index++) {
			if (ids[index] == id) {
				return tables[index];
			}
		}
		return null;
	}

} //end SequenceTable
