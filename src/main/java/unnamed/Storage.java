/*
 * Keeps the launcher's state in RMS record stores. The config, times and counters stores each hold
 * a single record, which read fetches and write overwrites or creates. The images store gains one
 * record per saved image: the URL as modified UTF, then the raw bytes. loadBytes scans those
 * records one by one. Each method that opens a store closes it again in a finally block. The
 * synchronized read and write serialize store access for the unsynchronized callers too.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps the suite's data in RMS: the launcher document as XML, the image cache keyed by URL, the
 * last times and the counters. Each store but the image cache holds one record.
 */
public final class Storage
    {
    /**
     * These are the store names. reset deletes these and any other store the suite has.
     */
    private static final String CONFIG = "config";
    private static final String IMAGES = "images";
    private static final String TIMES = "times";
    private static final String COUNTERS = "counters";

    private Storage()
        {
        }

    /**
     * A new empty document when nothing is stored.
     */
    public static LauncherDocument load() throws Exception
        {
        // read gives null both for a missing store and for one with no record, so a first launch
        // gets an empty document. Parse errors still reach the caller.
        byte[] data = read(CONFIG);
        return data == null ? new LauncherDocument() : parse(data);
        }

    static LauncherDocument parse(byte[] data) throws Exception
        {
        ConfigXmlHandler handler = new ConfigXmlHandler();
        SaxParserProvider.getParser().parse(new ByteArrayInputStream(data), handler);
        return handler.document;
        }

    public static void saveConfig(LauncherDocument document) throws RecordStoreException
        {
        try
            {
            // The encoding failure is rethrown as RecordStoreException, so callers handle one
            // exception type.
            write(CONFIG, document.toXml().getBytes("UTF-8"));
            }
        catch (UnsupportedEncodingException e)
            {
            throw new RecordStoreException(e.toString());
            }
        }

    /**
     * Removes every record store of the suite; failures are only logged.
     */
    public static synchronized void reset()
        {
        // listRecordStores returns null when the suite has no stores, and the loop guard allows
        // for that.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++)
            delete(names[i]);
        }

    public static synchronized void clearCache()
        {
        // Deleting the whole store drops every cached image at once. A missing store is ignored by
        // delete.
        delete(IMAGES);
        }

    /**
     * The cached bytes of url, or null when it is not cached.
     */
    public static synchronized byte[] loadBytes(String url) throws IOException, RecordStoreException
        {
        // The store is opened without create, so a lookup never leaves an empty store behind.
        RecordStore store = open(IMAGES, false);
        if (store == null)
            return null;
        try
            {
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement())
                {
                byte[] record = records.nextRecord();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                // saveImage always appends, so the same URL can have several records. The first
                // one the enumeration yields wins, and its order is not defined without a
                // comparator.
                if (in.readUTF().equals(url))
                    {
                    // readUTF has already consumed the key, so available() on the byte-array
                    // stream is exactly the image length. Example: a 10-byte URL and a 500-byte
                    // image make a 512-byte record, leaving 500 here.
                    byte[] value = new byte[in.available()];
                    in.readFully(value);
                    return value;
                    }
                }
            return null;
            }
        finally
            {
            store.closeRecordStore();
            }
        }

    public static synchronized void saveImage(String url, byte[] value) throws RecordStoreException, IOException
        {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeUTF adds a 2-byte length prefix, so a URL whose encoding passes 65535 bytes throws
        // UTFDataFormatException.
        out.writeUTF(url);
        out.write(value);
        // No existing entry is looked for here, so saving a URL again adds a second record.
        RecordStore store = open(IMAGES, true);
        try
            {
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
            }
        finally
            {
            store.closeRecordStore();
            }
        }

    /**
     * An image from the suite's own resources.
     */
    public static Image loadImage(String path) throws IOException
        {
        // The image is read from the JAR's resources, not from RMS.
        return Image.createImage(path);
        }

    public static long[] loadLastTimes() throws IOException, RecordStoreException
        {
        DataInputStream in = input(TIMES);
        if (in == null)
            return null;
        // The record is an int count followed by that many longs. An empty array round-trips as a
        // count of 0, while null means nothing was ever saved.
        long[] values = new long[in.readInt()];
        for (int i = 0; i < values.length; i++)
            values[i] = in.readLong();
        return values;
        }

    public static void saveLastTimes(long[] values) throws IOException, RecordStoreException
        {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++)
            out.writeLong(values[i]);
        write(TIMES, bytes.toByteArray());
        }

    public static int[] loadCounters() throws IOException, RecordStoreException
        {
        DataInputStream in = input(COUNTERS);
        if (in == null)
            return null;
        // Same layout as the times record, with ints in place of longs.
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++)
            values[i] = in.readInt();
        return values;
        }

    public static void saveCounters(int[] values) throws IOException, RecordStoreException
        {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++)
            out.writeInt(values[i]);
        write(COUNTERS, bytes.toByteArray());
        }

    private static DataInputStream input(String name) throws RecordStoreException
        {
        byte[] data = read(name);
        // A null result from read passes through as null, so callers can tell a missing record
        // apart from empty data.
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
        }

    /**
     * The store, or null when it does not exist and create is false.
     */
    private static RecordStore open(String name, boolean create) throws RecordStoreException
        {
        try
            {
            return RecordStore.openRecordStore(name, create);
            }
        catch (RecordStoreNotFoundException e)
            {
            // This is reached only when create is false.
            return null;
            }
        }

    /**
     * The single record of a store, or null when there is none.
     */
    private static synchronized byte[] read(String name) throws RecordStoreException
        {
        RecordStore store = open(name, false);
        if (store == null)
            return null;
        try
            {
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            // Only the first record is read, and write never leaves more than one.
            return records.hasNextElement() ? records.nextRecord() : null;
            }
        finally
            {
            store.closeRecordStore();
            }
        }

    private static synchronized void write(String name, byte[] data) throws RecordStoreException
        {
        RecordStore store = open(name, true);
        try
            {
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            // The existing record id is reused, so the store keeps a single record. Only the first
            // write adds one.
            if (records.hasNextElement())
                store.setRecord(records.nextRecordId(), data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
            }
        finally
            {
            store.closeRecordStore();
            }
        }

    private static void delete(String name)
        {
        try
            {
            // A missing store is ignored silently. Other failures are logged and not thrown, so
            // reset goes on with the remaining stores.
            RecordStore.deleteRecordStore(name);
            }
        catch (RecordStoreNotFoundException e)
            {
            }
        catch (RecordStoreException e)
            {
            Log.logException(e);
            }
        }
    }
