/*
 * Persists one fixed-layout save record in a MIDP record store and reads its fields back. The
 * constructor opens or creates the store by name and keeps the handle that every other method
 * uses. Each getter enumerates all records, decodes each into a fresh local SaveData, and returns
 * one field from the last record enumerated, or a default if there is none. saveRecord deletes the
 * last enumerated record and then appends the new values, so a store holding one record keeps
 * exactly one. Exceptions are caught and dropped, so callers see defaults rather than errors.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStorage {
    /**
     * Name passed to the constructor and used to open the record store, kept as given.
     */
    String storeName;

    /**
     * Handle shared by every method; it stays null if opening failed, and each method then lands
     * in its catch block and returns its default or writes nothing.
     */
    private RecordStore store;

    /** Opens the named record store, creating it if needed. */
    public RecordStorage(String id) {
        this.storeName = id;
        
        try {
            // The true argument creates the store when none of that name exists; any failure here
            // is swallowed, leaving store null.
            store = RecordStore.openRecordStore(storeName, true);
        } catch (Exception e) {
        }
    }

    /** Returns the flag of the last record. */
    public final boolean isAnyRecordFlagged() {
        // Stays false when the store has no records or cannot be read.
        boolean result = false;

        try {
            // With no filter and no comparator the record store API leaves the enumeration order
            // undefined, so the last record visited need not be the newest one written.
            RecordEnumeration recordEnumeration = store.enumerateRecords(null, null, false);

            // Every record is decoded in turn and result is overwritten each time, so only the
            // record visited last decides the return value.
            while (recordEnumeration.hasNextElement()) {
                // Fixed record layout, 54 bytes in all: a boolean (1), a byte (1), a long (8), an
                // int (4) and five longs (40), read and written in that exact order. As a local
                // class it is declared separately in each method that uses it, and every
                // declaration must keep the same field order or records written through one decode
                // wrongly through another.
                class SaveData {
                    boolean flag;
                    byte b;
                    long l;
                    int i;
                    long[] d = new long[5];
                    
                    /**
                     * Reads the record with the given ID; if it is shorter than 54 bytes, the read
                     * that runs past the end throws, the exception is swallowed, and the fields
                     * not yet read keep their defaults.
                     */
                    public void load(RecordStore recordStore, int id) {
                        try {
                            // An invalid record ID throws here, so every field of this instance
                            // stays at its default.
                            byte[] b = recordStore.getRecord(id);
                            ByteArrayInputStream bain = new ByteArrayInputStream(b);
                            DataInputStream dain = new DataInputStream(bain);
                            // Field order must match save: flag, b, l, i, then the five longs of
                            // d.
                            this.flag = dain.readBoolean();
                            this.b = dain.readByte();
                            this.l = dain.readLong();
                            this.i = dain.readInt();
                            // Reads exactly d.length longs, five, however many bytes remain; any
                            // trailing bytes beyond 54 are ignored.
                            for(int m = 0;m<d.length;m++)
                                d[m] = dain.readLong();
                           
                            // Closing only releases wrappers over the in-memory byte array; the
                            // record store itself is not affected.
                            bain.close();
                            dain.close();
                       } catch (Exception e) {
                       }
                    }
                    
                    /**
                     * Encodes the fields in load's order and appends them as a new record; it
                     * never replaces an existing one, so removing the old record is up to the
                     * caller.
                     */
                    public void save(RecordStore recordStore) {
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(baos);
                            // Any change to this order must be matched in load and in every other
                            // SaveData declaration, or existing records decode into the wrong
                            // fields.
                            dos.writeBoolean(flag);
                            dos.writeByte(b);
                            dos.writeLong(l);
                            dos.writeInt(i);
                            for(int m = 0;m<d.length;m++)
                                dos.writeLong(d[m]);
                            
                            byte[] bs = baos.toByteArray();
                            // addRecord assigns a new record ID; offset 0 and bs.length write the
                            // whole 54-byte buffer.
                            recordStore.addRecord(bs, 0, bs.length);
                            baos.close();
                            dos.close();
                            
                       } catch (Exception e) {
                       }
                    }
                }
                // A fresh instance per record, so a short or unreadable record yields defaults
                // rather than values left over from the record before it.
                SaveData o = new SaveData();
                o.load(store,recordEnumeration.nextRecordId());
                // Example: with records visited in the order A (flag true) then B (flag false),
                // the method returns false.
                result = o.flag;
            }
           
            // Reached only when the loop finishes without throwing; it frees the enumeration's
            // resources.
            recordEnumeration.destroy();
        } catch (Exception e) {
        }

        return result;
    }
    
    /**
     * Returns the byte field of the last record enumerated, or 0 if the store is empty, unopened
     * or unreadable.
     */
    public final byte getLastByte() {
        byte result = 0;
        try {
            RecordEnumeration recordEnumeration = store.enumerateRecords(null, null, false);
            
            // Same loop as in isAnyRecordFlagged: each record overwrites result, so the last one
            // visited wins.
            while(recordEnumeration.hasNextElement()) {
                class SaveData {
                    boolean flag;
                    byte b;
                    long l;
                    int i;
                    long[] d = new long[5];
                    
                    public void load(RecordStore recordStore, int id) {
                        try {
                            byte[] b = recordStore.getRecord(id);
                            ByteArrayInputStream bain = new ByteArrayInputStream(b);
                            DataInputStream dain = new DataInputStream(bain);
                            this.flag = dain.readBoolean();
                            this.b = dain.readByte();
                            this.l = dain.readLong();
                            this.i = dain.readInt();
                            for(int m = 0;m<d.length;m++)
                                d[m] = dain.readLong();
                           
                            bain.close();
                            dain.close();
                       } catch (Exception e) {
                       }
                    }
                    
                    public void save(RecordStore recordStore) {
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(baos);
                            dos.writeBoolean(flag);
                            dos.writeByte(b);
                            dos.writeLong(l);
                            dos.writeInt(i);
                            for(int m = 0;m<d.length;m++)
                                dos.writeLong(d[m]);
                            
                            byte[] bs = baos.toByteArray();
                            recordStore.addRecord(bs, 0, bs.length);
                            baos.close();
                            dos.close();
                            
                       } catch (Exception e) {
                       }
                    }
                }
                SaveData o = new SaveData();
                o.load(store, recordEnumeration.nextRecordId());
                // A record whose load failed before its byte was read contributes 0 here, not the
                // previous record's byte.
                result = o.b;
            }
            
            recordEnumeration.destroy();
        } catch (Exception e) {}
        // Also reached after an exception mid-loop, returning 0 or whatever the last record
        // processed before the failure supplied.
        return result;
    }
    
    /**
     * Returns the single long stored after the byte, taken from the last record enumerated; 0 when
     * nothing can be read.
     */
    public final long getLastLong() {
        long result = 0;
        try {
            RecordEnumeration recordEnumeration = store.enumerateRecords(null, null, false);
            
            while(recordEnumeration.hasNextElement()) {
                class SaveData {
                    boolean flag;
                    byte b;
                    long l;
                    int i;
                    long[] d = new long[5];
                    
                    public void load(RecordStore recordStore, int id) {
                        try {
                            byte[] b = recordStore.getRecord(id);
                            ByteArrayInputStream bain = new ByteArrayInputStream(b);
                            DataInputStream dain = new DataInputStream(bain);
                            this.flag = dain.readBoolean();
                            this.b = dain.readByte();
                            this.l = dain.readLong();
                            this.i = dain.readInt();
                            for(int m = 0;m<d.length;m++)
                                d[m] = dain.readLong();
                           
                            bain.close();
                            dain.close();
                       } catch (Exception e) {
                       }
                    }
                    
                    public void save(RecordStore recordStore) {
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(baos);
                            dos.writeBoolean(flag);
                            dos.writeByte(b);
                            dos.writeLong(l);
                            dos.writeInt(i);
                            for(int m = 0;m<d.length;m++)
                                dos.writeLong(d[m]);
                            
                            byte[] bs = baos.toByteArray();
                            recordStore.addRecord(bs, 0, bs.length);
                            baos.close();
                            dos.close();
                            
                       } catch (Exception e) {
                       }
                    }
                }
                SaveData o = new SaveData();
                o.load(store, recordEnumeration.nextRecordId());
                // The l field sits at byte offset 2 of each record, after the one-byte boolean and
                // the byte.
                result = o.l;
            }
            
            recordEnumeration.destroy();
        } catch (Exception e) {}
        return result;
    }
    
    /**
     * Returns the int field of the last record enumerated, or 0 on an empty, unopened or
     * unreadable store.
     */
    public final int getLastInt() {
        int result = 0;
        try {
            RecordEnumeration recordEnumeration = store.enumerateRecords(null, null, false);
            
            while(recordEnumeration.hasNextElement()) {
                class SaveData {
                    boolean flag;
                    byte b;
                    long l;
                    int i;
                    long[] d = new long[5];
                    
                    public void load(RecordStore recordStore, int id) {
                        try {
                            byte[] b = recordStore.getRecord(id);
                            ByteArrayInputStream bain = new ByteArrayInputStream(b);
                            DataInputStream dain = new DataInputStream(bain);
                            this.flag = dain.readBoolean();
                            this.b = dain.readByte();
                            this.l = dain.readLong();
                            this.i = dain.readInt();
                            for(int m = 0;m<d.length;m++)
                                d[m] = dain.readLong();
                           
                            bain.close();
                            dain.close();
                       } catch (Exception e) {
                       }
                    }
                    
                    public void save(RecordStore recordStore) {
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(baos);
                            dos.writeBoolean(flag);
                            dos.writeByte(b);
                            dos.writeLong(l);
                            dos.writeInt(i);
                            for(int m = 0;m<d.length;m++)
                                dos.writeLong(d[m]);
                            
                            byte[] bs = baos.toByteArray();
                            recordStore.addRecord(bs, 0, bs.length);
                            baos.close();
                            dos.close();
                            
                       } catch (Exception e) {
                       }
                    }
                }
                SaveData o = new SaveData();
                o.load(store, recordEnumeration.nextRecordId());
                // The int sits at byte offset 10, after the boolean, byte and long (1 + 1 + 8).
                result = o.i;
            }
            
            recordEnumeration.destroy();
        } catch (Exception e) {}
        return result;
    }
    
    /**
     * Returns the five-long array of the last record enumerated; the result is never null.
     */
    public final long[] getLastArray() {
        // Default for an empty or unreadable store: a new array of five zeros.
        long[] result = new long[5];
        try {
            RecordEnumeration recordEnumeration = store.enumerateRecords(null, null, false);
            
            while(recordEnumeration.hasNextElement()) {
                class SaveData {
                    boolean flag;
                    byte b;
                    long l;
                    int i;
                    long[] d = new long[5];
                    
                    public void load(RecordStore recordStore, int id) {
                        try {
                            byte[] b = recordStore.getRecord(id);
                            ByteArrayInputStream bain = new ByteArrayInputStream(b);
                            DataInputStream dain = new DataInputStream(bain);
                            this.flag = dain.readBoolean();
                            this.b = dain.readByte();
                            this.l = dain.readLong();
                            this.i = dain.readInt();
                            for(int m = 0;m<d.length;m++)
                                d[m] = dain.readLong();
                           
                            bain.close();
                            dain.close();
                       } catch (Exception e) {
                       }
                    }
                    
                    public void save(RecordStore recordStore) {
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(baos);
                            dos.writeBoolean(flag);
                            dos.writeByte(b);
                            dos.writeLong(l);
                            dos.writeInt(i);
                            for(int m = 0;m<d.length;m++)
                                dos.writeLong(d[m]);
                            
                            byte[] bs = baos.toByteArray();
                            recordStore.addRecord(bs, 0, bs.length);
                            baos.close();
                            dos.close();
                            
                       } catch (Exception e) {
                       }
                    }
                }
                SaveData o = new SaveData();
                o.load(store, recordEnumeration.nextRecordId());
                // Hands back the array created by this SaveData instance, so each call returns a
                // new array and changing it does not alter the stored record.
                result = o.d;
            }
            
            recordEnumeration.destroy();
        } catch (Exception e) {}
        return result;
    }

    /**
     * Writes the given values as the store's save record, replacing the last enumerated record
     * when one exists. Both branches build the same 54-byte layout; d may be null or any length,
     * with missing slots written as 0.
     */
    public final void saveRecord(boolean flag, byte b, long l, int i,long[] d) {
        try {

            // With n >= 1 records, one is deleted and one added, so the count stays n; with
            // exactly one, that record is replaced.
            if (store.getNumRecords() >= 1) {
                RecordEnumeration recordEnumeration = store.enumerateRecords(null, null, false);
                // Ends up holding the ID of the last record the enumeration visits; the loop runs
                // at least once because the store is known to be non-empty.
                int               recordID          = 0;

                while (recordEnumeration.hasNextElement()) {
                    recordID = recordEnumeration.nextRecordId();
                }

                recordEnumeration.destroy();
                // Deleting before adding keeps the count unchanged; if deleteRecord throws, the
                // outer catch skips both the add below and the second branch.
                store.deleteRecord(recordID);
                // Declared inside this if-block, so the second branch below needs its own
                // declaration to build a record.
                class SaveData {
                    boolean flag;
                    byte b;
                    long l;
                    int i;
                    long[] d = new long[5];
                    
                    public void load(RecordStore recordStore, int id) {
                        try {
                            byte[] b = recordStore.getRecord(id);
                            ByteArrayInputStream bain = new ByteArrayInputStream(b);
                            DataInputStream dain = new DataInputStream(bain);
                            this.flag = dain.readBoolean();
                            this.b = dain.readByte();
                            this.l = dain.readLong();
                            this.i = dain.readInt();
                            for(int m = 0;m<d.length;m++)
                                d[m] = dain.readLong();
                           
                            bain.close();
                            dain.close();
                       } catch (Exception e) {
                       }
                    }
                    
                    public void save(RecordStore recordStore) {
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(baos);
                            dos.writeBoolean(flag);
                            dos.writeByte(b);
                            dos.writeLong(l);
                            dos.writeInt(i);
                            for(int m = 0;m<d.length;m++)
                                dos.writeLong(d[m]);
                            
                            byte[] bs = baos.toByteArray();
                            recordStore.addRecord(bs, 0, bs.length);
                            baos.close();
                            dos.close();
                            
                       } catch (Exception e) {
                       }
                    }
                }
                SaveData o = new SaveData();
                // Copies the arguments over the zeros a new SaveData starts with.
                o.flag = flag;
                o.b = b;
                o.l = l;
                o.i = i;
                // Copies at most five values and stops at the shorter array: d of length 3 gives
                // {d0, d1, d2, 0, 0}, d of length 7 keeps d0 to d4, and null leaves all five at 0.
                for (int m = 0; d != null && m < d.length && m < o.d.length; m++)
                    o.d[m] = d[m];
                // Appends the new record; if addRecord fails inside save, the error is swallowed
                // and the store may be left empty, which the check below then handles.
                o.save(store);
            }
            // True when the store started empty, or when the branch above deleted the only record
            // and its add failed; in both cases the record is written here, so a second add never
            // follows a successful first one.
            if (store.getNumRecords() < 1) {
                class SaveData {
                    boolean flag;
                    byte b;
                    long l;
                    int i;
                    long[] d = new long[5];
                    
                    public void load(RecordStore recordStore, int id) {
                        try {
                            byte[] b = recordStore.getRecord(id);
                            ByteArrayInputStream bain = new ByteArrayInputStream(b);
                            DataInputStream dain = new DataInputStream(bain);
                            this.flag = dain.readBoolean();
                            this.b = dain.readByte();
                            this.l = dain.readLong();
                            this.i = dain.readInt();
                            for(int m = 0;m<d.length;m++)
                                d[m] = dain.readLong();
                           
                            bain.close();
                            dain.close();
                       } catch (Exception e) {
                       }
                    }
                    
                    public void save(RecordStore recordStore) {
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(baos);
                            dos.writeBoolean(flag);
                            dos.writeByte(b);
                            dos.writeLong(l);
                            dos.writeInt(i);
                            for(int m = 0;m<d.length;m++)
                                dos.writeLong(d[m]);
                            
                            byte[] bs = baos.toByteArray();
                            recordStore.addRecord(bs, 0, bs.length);
                            baos.close();
                            dos.close();
                            
                       } catch (Exception e) {
                       }
                    }
                }
                SaveData o = new SaveData();
                o.flag = flag;
                o.b = b;
                o.l = l;
                o.i = i;
                for (int m = 0; d != null && m < d.length && m < o.d.length; m++)
                    o.d[m] = d[m];
                // Same write as above for the empty-store case; a fresh store receives its first
                // record here.
                o.save(store);
            }
        } catch (Exception e) {
        }
    }
}
