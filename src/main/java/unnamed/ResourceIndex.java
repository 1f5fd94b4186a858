/*
 * Finds resources by name through a hash table read lazily from archive entry 0. It then loads the
 * matching entry through ArchiveReader as an image, bytes, shorts or a length. Failed lookups
 * report -1 or null. It also reads and writes RecordStores that hold one record each and are named
 * by a decimal id.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ResourceIndex {
    /**
     * Laid out as hash0, index0, hash1, index1, and so on.
     */
    static int[] hashes; // Pairs of name hash and resource index
    static int count; // Number of pairs

    private static int readShort(final String s, final int offset) {
        // Reads two chars low one first, using only the low 8 bits of each.
        return (s.charAt(offset) & 0xFF) | ((s.charAt(offset + 1) & 0xFF) << 8);
    }

    // Hashes the name and looks up its resource index, or -1
    static int indexOf(final String name) {
        try {
            // If loading throws, hashes stays null, -1 is returned, and the next call tries again.
            if (hashes == null) {
                loadTable();
            }
            final int hash = hash(name);
            // A linear scan where the first match wins, so two names with the same hash resolve to
            // the same entry.
            for (int i = 0; i < count; ++i) {
                if (hashes[i << 1] == hash) {
                    return hashes[(i << 1) + 1];
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    // The name's hash, as the name table stores it (the build's packer writes the table with it).
    public static int hash(final String name) {
        final int length = name.length();
        // Seeds with the length, mixes four chars per round, then the 1 to 3 leftover chars, then
        // a final avalanche. Only the low byte of each char counts. Any change here changes every
        // hash and stops names from matching the stored table.
        int hash = length;
        int p = 0;
        final int len = length & 0x3;
        for (int i = length >>> 2; i > 0; --i) {
            hash += readShort(name, p);
            final int m = (readShort(name, p + 2) << 11) ^ hash;
            hash = (hash << 16) ^ m;
            p += 4;
            hash += hash >>> 11;
        }
        switch (len) {
            case 1: {
                hash += (name.charAt(p) & 0xFF);
                hash ^= hash << 10;
                hash += hash >>> 1;
                break;
            }
            case 2: {
                hash += readShort(name, p);
                hash ^= hash << 11;
                hash += hash >>> 17;
                break;
            }
            case 3: {
                hash += readShort(name, p);
                hash ^= hash << 16;
                hash ^= (name.charAt(p + 2) & 0xFF) << 18;
                hash += hash >>> 11;
                break;
            }
            default:
                break;
        }
        hash ^= hash << 3;
        hash += hash >>> 5;
        hash ^= hash << 4;
        hash += hash >>> 17;
        hash ^= hash << 25;
        hash += hash >>> 6;
        return hash;
    }

    // Fills hashes and count from archive entry 0, which the build writes as little-endian pairs
    // of name hash and entry number.
    private static void loadTable() throws java.io.IOException {
        final ArchiveReader r = new ArchiveReader(0);
        // Only whole ints are read: 40 bytes give 10 ints, or 5 pairs.
        final int[] table = new int[r.length() >> 2];
        for (int i = 0; i < table.length; ++i) {
            table[i] = r.readInt();
        }
        r.close();
        count = table.length >> 1;
        hashes = table;
    }

    /**
     * Returns the byte length of the named entry, not its contents, or -1.
     */
    public static int readIntResource(final String name) {
        final int x;
        if ((x = indexOf(name)) == -1) {
            return -1;
        }
        try {
            return new ArchiveReader(x).length();
        } catch (Exception e) {
            return -1;
        }
    }

    public static ImageHolder loadObject(final String name) {
        final int x;
        if ((x = indexOf(name)) == -1) {
            return null;
        }
        ImageHolder image = null;
        try {
            // Any failure while reading gives null.
            image = ArchiveReader.readImage(x);
        } catch (Exception e) {
        }
        return image;
    }

    public static byte[] loadBytes(final String name) {
        final int x;
        if ((x = indexOf(name)) == -1) {
            return null;
        }
        // Failures inside readEntry are not caught here.
        return ArchiveReader.readEntry(x);
    }

    public static short[] loadShorts(final String name) {
        final int x;
        if ((x = indexOf(name)) == -1) {
            return null;
        }
        short[] result = null;
        try {
            final ArchiveReader r = new ArchiveReader(x);
            // The leading int is a byte count, halved to a count of shorts: 8 gives 4. If a later
            // read fails, the partly filled array is returned.
            final int n = r.readInt() >> 1;
            result = new short[n];
            for (int i = 0; i < n; ++i) {
                result[i] = r.readShort();
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static byte[] readRecord(final int id) {
        RecordStore store = null;
        byte[] data = null;

        try {
            final String name = Integer.toString(id);

            // Open RecordStore
            store = RecordStore.openRecordStore(name, false);

            // Get first record ID
            final RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            // Only the first enumerated record is read; an empty store throws here and yields
            // null.
            final int recordId = enumeration.nextRecordId();

            // Read record data
            data = store.getRecord(recordId);

        } catch (Exception e) {
            // Ignore exceptions
        }

        // Close RecordStore
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e2) {
            }
        }

        return data;
    }

    public static boolean writeRecord(final int id, final byte[] data, final int length) {
        RecordStore store = null;
        boolean result = true;

        // Delete any previous store
        final String name = Integer.toString(id);
        try {
            // Removing the old store first leaves exactly one record after the write. A failed
            // delete, such as for a store that does not exist, is ignored.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }

        // Open RecordStore
        try {
            store = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            return false;
        }

        // Write record
        try {
            // The old data is already gone, so a failure here leaves an empty store and returns
            // false.
            store.addRecord(data, 0, length);
        } catch (Exception e) {
            result = false;
        }

        // Close RecordStore
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e2) {
                result = false;
            }
        }

        return result;

    }

}
