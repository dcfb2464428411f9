/*
 * Keeps numbered byte-array records in a HashMap and saves the whole map after each add or set.
 * The file holds a version int, a timestamp long, the next-id counter and the record count, then
 * each record as id, length and bytes; each write raises the version first. Reads check the stored
 * version and reload only when the file is newer than memory. A store comes from openStore or
 * openOrCreate, and every public instance method first checks that it is still open.
 */
package unnamed;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public final class RecordStore
{
  public static final String LOG_TAG = "RMS";
  public static final int AUTHMODE_ANY = 1;
  public static final int AUTHMODE_PRIVATE = 0;
  private static final String PREFIX = "rms_";
  private HashSet listeners = new HashSet();
  private HashMap records = new HashMap();
  private int nextRecordId;
  private int version;
  /**
   * Sum of all record lengths, recomputed after each read and save.
   */
  private int dataSize;
  private boolean isOpen;
  private long lastModified;
  private String name;

  private RecordStore(String name)
  {
    this.name = name;
  }

  private void updateDataSize()
  {
    this.dataSize = 0;
    Iterator iterator = this.records.values().iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      byte[] record = (byte[])iterator.next();
      this.dataSize = (this.dataSize + record.length);
    }
  }

  private synchronized void reloadIfNewer()
  {
    // Reads only the leading version int first and reads the rest only when it exceeds
    // this.version; loaded records replace entries with the same id, ids held only in memory stay,
    // and any failure is logged, not thrown.
    if (!DataManager.exists("rms_" + this.name))
      return;
    DataInputStream in;
    try {
      in = new DataInputStream(DataManager.openInputStream("rms_" + this.name));
      int fileVersion = in.readInt();
      in.close();
      if (fileVersion <= this.version)
        return;
      in = new DataInputStream(DataManager.openInputStream("rms_" + this.name));
      try {
        readRecords(in);
      } finally {
        in.close();
      }
      return;
    }
    catch (Exception e)
    {
      Log.e("RMS", String.valueOf(e.getMessage()));
    }
  }

  private synchronized void saveToFile() throws IOException
  {
    String str = DataManager.sanitizeName("rms_" + this.name);
    // Mode 0 is Context.MODE_PRIVATE, so each save replaces the whole file.
    FileOutputStream file = SystemManager.getActivity().openFileOutput(str + ".dat", 0);
    DataOutputStream out = new DataOutputStream(file);
    try {
      writeRecords(out);
      out.flush();
    } finally {
      out.close();
    }
    updateDataSize();
  }

  public static RecordStore openStore(String name, boolean create)
    throws RecordStoreException
  {
    RecordStore store = new RecordStore(name);
    // An existing file is read in full; a read failure is logged and becomes RecordStoreException.
    if (DataManager.exists("rms_" + name))
    {
      DataInputStream in;
      try
      {
        in = new DataInputStream(DataManager.openInputStream("rms_" + name));
        try {
          store.readRecords(in);
        } finally {
          in.close();
        }
      }
      catch (Exception e)
      {
        Log.e("RMS", String.valueOf(e.getMessage()));
        throw new RecordStoreException();
      }
    }
    else
    {
      // For a missing file, create false throws RecordStoreNotFoundException; create true saves an
      // empty store at once, as version 1 with counter 0 and no records.
      if (!create)
        throw new RecordStoreNotFoundException();
      try
      {
        store.saveToFile();
      }
      catch (Exception e)
      {
        Log.e("RMS", String.valueOf(e.getMessage()));
        throw new RecordStoreException();
      }
    }
    // Marked open only after the load or first save succeeded.
    store.isOpen = true;
    return store;
  }

  private synchronized void writeRecords(DataOutputStream out)
    throws IOException
  {
    // The version rises in memory before any bytes are written, so the next reloadIfNewer compares
    // against the new number.
    this.version = (1 + this.version);
    out.writeInt(this.version);
    out.writeLong(System.currentTimeMillis());
    out.writeInt(this.nextRecordId);
    out.writeInt(this.records.size());
    Iterator iterator = this.records.entrySet().iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      Map.Entry entry = (Map.Entry)iterator.next();
      out.writeInt(((Integer)entry.getKey()).intValue());
      byte[] record = (byte[])entry.getValue();
      out.writeInt(record.length);
      out.write(record);
    }
  }

  public static RecordStore openOrCreate(String name, boolean create)
    throws RecordStoreException
  {
    // Passes true for create whatever the caller gave.
    return openStore(name, true);
  }

  private synchronized void readRecords(DataInputStream in)
    throws IOException
  {
    this.version = in.readInt();
    this.lastModified = in.readLong();
    this.nextRecordId = in.readInt();
    int count = in.readInt();
    // Reads count records in file order; with count 0 it only recomputes dataSize.
    for (int j = 0; ; j++)
    {
      if (j >= count)
      {
        updateDataSize();
        return;
      }
      int recordId = in.readInt();
      int length = in.readInt();
      byte[] record = new byte[length];
      in.read(record);
      this.records.put(recordId, record);
    }
  }

  private boolean isOpen()
    throws RecordStoreNotOpenException
  {
    if (!this.isOpen)
    {
      Log.e("RMS", "RecordStoreNotOpenException");
      throw new RecordStoreNotOpenException();
    }
    return this.isOpen;
  }

  public final int getRecordSize(int recordId)
    throws InvalidRecordIdException, RecordStoreNotOpenException
  {
    isOpen();
    reloadIfNewer();
    if (!this.records.containsKey(recordId))
      throw new InvalidRecordIdException();
    byte[] record = (byte[])this.records.get(recordId);
    return record.length;
  }

  public final byte[] getRecord(int recordId)
    throws InvalidRecordIdException, RecordStoreNotOpenException
  {
    isOpen();
    reloadIfNewer();
    if (!this.records.containsKey(recordId))
      throw new InvalidRecordIdException();
    // Returns the array held in the map, not a copy.
    return (byte[])this.records.get(recordId);
  }

  public final int readRecordInto(int recordId, byte[] buf, int offset)
    throws InvalidRecordIdException, RecordStoreNotOpenException
  {
    isOpen();
    reloadIfNewer();

    // getRecord reloads again anyway
    byte[] recordData = getRecord(recordId);

    // Copies at most the room after offset: a 10-byte record into an 8-byte buffer at offset 2
    // copies 6 bytes and returns 6.
    int bufferSpace = buf.length - offset;
    int bytesToCopy = Math.min(recordData.length, bufferSpace);

    System.arraycopy(recordData, 0, buf, offset, bytesToCopy);
    return bytesToCopy;
}

  /**
   * Copies numBytes bytes from offset on into a new array, so later changes to the caller's
   * buffer do not reach the store. A failure while saving throws RecordStoreException, as in
   * addRecord.
   */
  public final void setRecord(int recordId, byte[] data, int offset, int numBytes)
    throws RecordStoreException
  {
    isOpen();
    // An unknown id fails before anything changes; there is no reload first, so the save writes
    // this in-memory state over the file.
    if (!this.records.containsKey(recordId))
      throw new InvalidRecordIdException();
    this.records.remove(recordId);
    byte[] record = new byte[numBytes];
    System.arraycopy(data, offset, record, 0, numBytes);
    this.records.put(recordId, record);
    try
    {
    	saveToFile();
    }
    catch(Exception e)
    {
    	throw new RecordStoreException();
    }
    // listeners are iterated but not notified
    for (Object listener : this.listeners)
    {
    }
  }

  public final void closeStore()
    throws RecordStoreNotOpenException
  {
    // After close, records and listeners are null and isOpen is false, so each later call fails in
    // isOpen with RecordStoreNotOpenException before touching them.
    isOpen();
    reloadIfNewer();
    this.listeners.clear();
    this.listeners = null;
    this.records.clear();
    this.isOpen = false;
    this.records = null;
    this.name = null;
    System.gc();
  }

  public final int getNumRecords()
    throws RecordStoreNotOpenException
  {
    isOpen();
    reloadIfNewer();
    return this.records.size();
  }

  public final int addRecord(byte[] data, int offset, int numBytes)
    throws RecordStoreException
  {
    isOpen();
    // Ids come from the saved counter, so a new store hands out 1, 2, 3 and no id is reused;
    // numBytes 0 skips the copy, so data is not read then.
    this.nextRecordId = (1 + this.nextRecordId);
    byte[] record = new byte[numBytes];
    if (numBytes != 0)
      System.arraycopy(data, offset, record, 0, numBytes);
    // If saving fails, the record stays in memory, the counter stays advanced and
    // RecordStoreException is thrown.
    this.records.put(this.nextRecordId, record);
    try
    {
    	saveToFile();
    }
    catch(Exception e)
    {
    	throw new RecordStoreException();
    }
    // listeners are iterated but not notified
    for (Object listener : this.listeners)
    {
    }
    return this.nextRecordId;
  }
}
