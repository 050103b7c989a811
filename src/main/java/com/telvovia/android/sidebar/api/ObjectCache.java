/*
 * Persists model collections and pending request queues as files in the app's cache directory.
 * saveCollection writes a collection as a zip holding one JSON entry named cache, in an sbc_ file,
 * and fillCollection reads it back through the worker's createObject. saveQueue stores a queue as
 * plain JSON entries in an sbq_ file, each tagged with its class name, and fillQueue rebuilds it
 * by reflection. cacheSize tracks directory bytes, and after each collection save the oldest
 * collection files are deleted until the total is at most 1,000,000 bytes. Each public method does
 * nothing when no cache directory is available.
 */
package com.telvovia.android.sidebar.api;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.api.sync.Worker;
import com.telvovia.android.sidebar.model.SidebarObject;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache file format:
 *  Cache file called cache with the collection saved in it json,
 *  inside the file zipped uniformly
 */
public class ObjectCache {
    public static final String TAG = "SidebarObjectCache";

    /**
     * The prefixes separate the two kinds of file: killCache removes both, while eviction removes
     * only collection files.
     */
    private static final String CACHE_NAME_PREFIX = "sbc_";
    private static final String QUEUE_NAME_PREFIX = "sbq_";
    private static final String ZIP_CACHE_FILE = "cache";

    // reserve 1MB for the cache
    private static final int MAX_CACHE_SIZE = 1000000;

    private File cacheDir;
    private ObjectMapper mapper;

    /**
     * Byte total of every file directly in the cache directory, including files this class did not
     * write. It is recomputed from disk at construction and after killCache, adjusted on each
     * collection save and eviction, and left unchanged by saveQueue.
     */
    private int cacheSize = 0;

    public ObjectCache() {
        mapper = new ObjectMapper();
        cacheDir = Application.getInstance().getCacheDir();

        if (cacheDir != null) {
            // update cacheSize
            reCalcCacheSize();
        }
    }

    /**
     * If the listing fails, the previous total is kept rather than reset.
     */
    private void reCalcCacheSize() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            cacheSize = 0;
            for (File file : files) {
                cacheSize += file.length();
            }
        }
    }

    /**
     * Other files in the directory survive and still count in the recomputed size.
     */
    public void killCache() {
        Log.d(TAG, "kill cache");
        if (cacheDir != null) {
            File[] files = cacheDir.listFiles();

            if( files != null ) {
                for (File file : files) {
                    if (file.getName().startsWith(CACHE_NAME_PREFIX) || file.getName().startsWith(QUEUE_NAME_PREFIX)) {
                        file.delete();
                    }
                }

                // update cacheSize
                reCalcCacheSize();
            }
        }
    }

    /**
     * fill current model collection with cached objects
     */
    public void fillCollection(String collectionId, List list, Worker worker) {
        // Decoded objects are appended to the caller's list without clearing it, and any object
        // for which createObject returns null is skipped. A missing file, a first entry with
        // another name, or a read error leaves the list as it was.
        if (collectionId == null || cacheDir == null) {
            return;
        }

        long start = new Date().getTime();

        File cacheFile = new File(cacheDir, CACHE_NAME_PREFIX + collectionId);

        if (cacheFile.exists()) {
            try {
                String content = null;

                InputStream inputStream = new FileInputStream(cacheFile);

                // Only the first zip entry is read, and only if it is named "cache". Closing the
                // zip reader closes the file too.
                try (ZipInputStream zipIn = new ZipInputStream(inputStream)) {
                    ZipEntry entry = zipIn.getNextEntry();
                    if (entry != null) {
                        String name = entry.getName();

                        if (name.equals(ZIP_CACHE_FILE)) {
                            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                            byte[] buff = new byte[1024];
                            while (true) {
                                // Copies the entry in 1 KB chunks until read returns -1 at the end
                                // of the entry.
                                int len = zipIn.read(buff, 0, 1024);
                                if (len == -1) break;

                                byteOut.write(buff, 0, len);
                            }

                            content = new String(byteOut.toByteArray(), "UTF-8");
                        }
                    }
                }
                catch(Exception ex) {
                    // Any read failure, a corrupt zip included, is handled as a cache miss.
                    content = null;
                    Log.d(TAG, "failed to read cache collection, name = " + collectionId);
                }

                if( content != null ) {
                    JSONArray array = new JSONArray(content);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj != null) {
                            SidebarObject object = worker.createObject(obj);
                            if (object != null) {
                                list.add(object);
                            }
                        }
                    }

                    // Elapsed milliseconds over 1000; for example 250 ms is logged as 0.25s.
                    double duration = ((double)new Date().getTime() - start)/1000.0;
                    Log.d(TAG, "cache fillCollection took " + duration + "s, name " + collectionId + ", size " + array.length());
                }
            } catch (IOException e) {
                Log.e(TAG, "fill collection failed", e);
            } catch (JSONException e) {
                Log.e(TAG, "fill collection failed", e);
            }
        }
    }

    /**
     * serialize objects in the collection to files
     */
    public void saveCollection(String collectionId, Collection collection) {
        long start = new Date().getTime();

        if(collectionId != null && cacheDir != null) {

            double duration = ((double)new Date().getTime() - start)/1000.0;
            Log.d(TAG, "Cache JSON creation took " + duration + "s");

            File cacheFile = new File(cacheDir, CACHE_NAME_PREFIX + collectionId);
            // The old file's length is subtracted before overwriting so the new file is counted
            // once; a missing file has length 0.
            cacheSize -= cacheFile.length();

            try{

                FileOutputStream output = new FileOutputStream(cacheFile);

                // Jackson writes the collection straight into the single zip entry, and closing
                // the zip stream finishes the entry and the file.
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(output));
                out.putNextEntry(new ZipEntry(ZIP_CACHE_FILE));

                mapper.writeValue(out, collection);

                out.close();

                // The length is read after close, so every compressed byte is on disk.
                cacheSize += cacheFile.length();

                // adjust cache to MAX_CACHE_SIZE
                adjustCacheToSize();

                duration = ((double)new Date().getTime() - start)/1000.0;
                Log.d(TAG, "Cache save took " + duration + "s, name " + collectionId + ", size " + collection.size());

                // Returning skips the delete below, which only runs after a write failure; that
                // removes the partial file, whose old length was already subtracted.
                return;
            }
            catch (FileNotFoundException e) {
                Log.e(TAG, "save collection failed", e);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "save collection failed", e);
            } catch (IOException e) {
                Log.e(TAG, "save collection failed", e);
            }

            // something wrong occurred
            cacheFile.delete();
        }
    }

    /**
     * Example: with cacheSize 1,200,000 and the oldest sbc_ files at 150,000 and 100,000 bytes,
     * the first deletion leaves 1,050,000 and the second 950,000, where the loop stops. The file
     * just written can go too if older ones do not free enough.
     */
    private void adjustCacheToSize() {
        Log.d(TAG, "adjust cache, cache size = " + cacheSize);

        // check cache file size first
        if (cacheSize > MAX_CACHE_SIZE) {
            if (cacheDir != null) {
                File[] files = cacheDir.listFiles();

                if (files != null) {
                    // sort by age
                    Arrays.sort(files, new FileAgeComparator(this));

                    for (File file : files) {
                        if (file.getName().startsWith(CACHE_NAME_PREFIX)) {
                            Log.d(TAG, "adjust cache, delete file " + file.getName() + ", saving " + file.length());
                            cacheSize -= file.length();
                            file.delete();

                            if (cacheSize <= MAX_CACHE_SIZE) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each object is stored with its runtime class name so fillQueue can recreate the exact
     * subclass. An existing queue file is overwritten, a failed write deletes the file, and list
     * must be non-null.
     */
    public void saveQueue(List<SidebarObject> list, String queueId) {
        if (cacheDir != null) {
            List<QueueEntry> entries = new ArrayList<QueueEntry>(list.size());
            for (SidebarObject object : list) {
                QueueEntry entry = new QueueEntry();
                entry.objectClass = object.getClass().getName();
                entry.object = object;
                entries.add(entry);
            }

            File queueFile = new File(cacheDir, QUEUE_NAME_PREFIX + queueId);

            try {
                mapper.writeValue(queueFile, entries);
            }
            catch (Exception ex) {
                // Oops, something went wrong!
                ex.printStackTrace();

                queueFile.delete();
            }
        }
    }

    /**
     * Rebuilt objects are appended to the caller's list. Each class is created through its
     * no-argument constructor and filled by fromJSON; any failure ends the loop, keeps objects
     * already added, and is only printed.
     */
    public void fillQueue(List list, String queueId) {
        if (cacheDir != null) {
            File queueFile = new File(cacheDir, QUEUE_NAME_PREFIX + queueId);

            if (queueFile.exists()) {
                try {
                    InputStream inputStream = new FileInputStream(queueFile);

                    // The whole file is read in one call, into a buffer sized by available().
                    byte[] bytes = new byte[inputStream.available()];
                    inputStream.read(bytes);
                    inputStream.close();

                    String content = new String(bytes, "UTF-8");

                    JSONArray array = new JSONArray(content);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj != null) {
                            // These keys match the public fields of QueueEntry that saveQueue
                            // serialized.
                            String objectClass = obj.getString("objectClass");
                            JSONObject jsonObj = obj.getJSONObject("object");

                            SidebarObject object = (SidebarObject)Class.forName(objectClass).newInstance();
                            object.fromJSON(jsonObj);

                            list.add(object);
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
