package com.alibaba.sdk.android.media.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An interface for a cache keyed by a String.
 */
public interface Cache<T> {

    /**
     * save data to cache
     * @param key key
     * @param value data
     * @return  true or false
     */
    boolean put(String key, T value);

    /**
     * remove data from cache by key
     * @param key key
     * @return true or false
     */
    boolean remove(String key);

    /**
     * get data
     * @param key key
     * @return data
     */
    T get(String key);

    /**
     * is exist
     * @param key key
     * @return true or false
     */
    boolean exists(String key);

    /**
     * clear cache directory
     */
    void clear();

    /**
     * DiskBasedCache stores byte data as files in a directory
     */
    final class DiskBasedCache implements Cache<byte[]> {

        /**
         * Default maximum disk usage in bytes.
         */
        private static final int DEFAULT_DISK_USAGE_BYTES = 20 * 1024 * 1024;
        private static final String TAG = "DiskBasedCache";

        /**
         * The root directory to use for the cache.
         */
        private final File mRootDirectory;

        /**
         * The maximum size of the cache in bytes.
         */
        private final int mMaxCacheSizeInBytes;

        /**
         * High water mark percentage for the cache
         */
        private static final float HYSTERESIS_FACTOR = 0.9f;

        /**
         * Total amount of space currently used by the cache in bytes.
         */
        private int mTotalSize = 0;

        /**
         * Constructs an instance of the DiskBasedCache at the specified directory.
         *
         * @param rootDirectory       The root directory of the cache.
         * @param maxCacheSizeInBytes The maximum size of the cache in bytes.
         */
        public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
            mRootDirectory = rootDirectory;
            mMaxCacheSizeInBytes = maxCacheSizeInBytes;
            if (!mRootDirectory.exists()) {
                mRootDirectory.mkdirs();
            }

            // Files already in the directory are counted, so the size limit covers entries written
            // by earlier instances.
            listFiles(new Process<File>() {
                @Override
                public void perform(File file) {
                    mTotalSize += file.length();
                }
            });
        }

        public DiskBasedCache(Context context, String child) {
            this(new File(context.getCacheDir(), child), DEFAULT_DISK_USAGE_BYTES);
        }

        private void listFiles(Process<File> process) {
            if (process == null) {
                throw new IllegalArgumentException("Process must not be null");
            }
            // listFiles returns null when the directory is missing or unreadable; then nothing is
            // processed.
            File[] files = mRootDirectory.listFiles();
            if (files != null) {
                for(File file : files){
                    if(file != null){
                        process.perform(file);
                    }
                }
            }
        }

        /**
         * put data to disk
         *
         * @param key  key
         * @param data data
         * @return true or false
         */
        @Override
        public synchronized boolean put(String key, byte[] data) {
            boolean flag = false;
            // Entries as large as the whole cache are refused rather than evicting everything.
            if (data.length >= mMaxCacheSizeInBytes) {
                MediaLog.d(TAG, "put  data.length >= mMaxCacheSizeInBytes ");
                return flag;
            }
            // Pruning runs before the old length is read; if it deleted this key's file, oldLen is
            // 0 and the size is not subtracted twice.
            pruneIfNeeded(data.length); // 清理部分历史文件
            File file = getFileForKey(key);
            long oldLen = file.length();
            FileOutputStream fileOutput = null;
            try {
                fileOutput = new FileOutputStream(file);
                fileOutput.write(data);
                fileOutput.flush();
                fileOutput.close();
                // Only the change in size is added, so overwriting an existing key is not counted
                // twice.
                mTotalSize += (file.length() - oldLen);
                flag = true;
            } catch (IOException e) {
                MediaLog.printStack(e);
            } finally {
                if (fileOutput != null) {
                    try {
                        fileOutput.close();
                    } catch (IOException e) {
                        MediaLog.printStack(e);
                    }
                }
            }
            return flag;
        }

        /**
         * remove data by key
         *
         * @param key key
         * @return true or false
         */
        @Override
        public synchronized boolean remove(String key) {
            // delete() fails on a missing file, so removing an absent key returns false and leaves
            // the total unchanged.
            boolean deleted = true;
            File file = getFileForKey(key);
            if (file != null) {
                long fileLength = file.length();
                deleted = file.delete();
                if (deleted) {
                    mTotalSize -= fileLength;
                }
            }
            return deleted;
        }

        /**
         * Prunes the cache to fit the amount of bytes specified.
         *
         * @param neededSpace The amount of bytes we are trying to fit into the cache.
         */
        private void pruneIfNeeded(final int neededSpace) {
            // Pruning starts at 90% of the limit. Example: the 20 MB default gives a threshold of
            // 18874368 bytes.
            final int thresholdSize = (int) (mMaxCacheSizeInBytes * HYSTERESIS_FACTOR);
            if (mTotalSize + neededSpace < thresholdSize) {
                return;
            }
            // Files go in the order listFiles returns them, not by age or use, until the total
            // plus neededSpace drops below the threshold.
            listFiles(new Process<File>() {
                @Override
                public void perform(File file) {
                    if (mTotalSize + neededSpace < thresholdSize) {
                        return;
                    }
                    long fileLength = file.length();
                    boolean deleted = file.delete();
                    if (deleted) {
                        mTotalSize -= fileLength;
                    } else {
                        MediaLog.d(TAG, "Could not delete cache entry for filename=" + file.getName());
                    }
                }
            });
        }

        @Override
        public synchronized void clear() {
            listFiles(new Process<File>() {
                @Override
                public void perform(File file) {
                    file.delete();
                }
            });
            // The total is reset to 0 even if some deletes failed.
            mTotalSize = 0;
        }

        /**
         * 获得该key对应的缓存文件
         *
         * @param key key
         * @return file
         */
        public File getFileForKey(String key) {
            return new File(this.mRootDirectory, getFilenameForKey(key));
        }

        /**
         * get file name for key
         *
         * @param key key
         * @return file name
         */
        private String getFilenameForKey(String key) {
            // Each half of the key is hashed separately and '-' signs are dropped. Example: "abcd"
            // gives "ab" 3105 and "cd" 3169, so the file is "31053169". key must not be null.
            int firstHalfLength = key.length() / 2;
            String localFilename = String.valueOf(key.substring(0, firstHalfLength).hashCode());
            localFilename += String.valueOf(key.substring(firstHalfLength).hashCode());
            return localFilename.replaceAll("-", "");
        }

        /**
         * get data by key
         *
         * @param key key
         * @return data
         */
        @Override
        public byte[] get(String key) {
            File fileForKey = getFileForKey(key);
            if (!fileForKey.isFile() || !fileForKey.exists()) {
                return null;
            }
            // The whole file is read with one read() call into a buffer of its length.
            int length = (int) fileForKey.length();
            byte[] bytes = new byte[length];

            FileInputStream in = null;
            int count = 0;
            try {
                in = new FileInputStream(fileForKey);
                count = in.read(bytes);

            } catch (IOException e) {
                MediaLog.printStack(e);
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    MediaLog.printStack(e);
                }
            }
            // A zero-length file, or an IOException before any bytes, leaves count 0 and returns
            // null.
            if (count != 0) {
                return bytes;
            }
            return null;
        }

        /**
         * is cache file exists
         *
         * @param key key
         * @return true or false
         */
        @Override
        public boolean exists(String key) {
            File fileForKey = getFileForKey(key);
            return fileForKey.isFile() && fileForKey.exists();
        }
    }
}
