/*
 * Recycles byte arrays while keeping their total length at or below maxSize. The same arrays sit
 * in two lists: bufferQueue in return order, for oldest-first eviction, and sortedBuffers by
 * ascending length, for best-fit lookup. getBuf removes and returns the smallest array at least as
 * long as requested, or allocates a new one. returnBuf stores an array, then evicts.
 */
package com.zenrelin.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BufferPool
{
	private final int maxSize;
	/**
	 * Removal by object matches arrays by identity, because arrays do not override equals.
	 */
	private List<byte[]> bufferQueue = new ArrayList<byte[]>();
	private List<byte[]> sortedBuffers = new ArrayList<byte[]>(64);
	private int totalSize = 0;
	
	protected static final Comparator<byte[]> sizeComparator = new Comparator<byte[]>()
	{
		public int compareSizes(byte[] lhs, byte[] rhs)
		{
			return lhs.length - rhs.length;
		}
		
		@Override
		public int compare(byte[] lhs, byte[] rhs)
		{
			return compareSizes(lhs, rhs);
		}
	};
	
	public BufferPool(final int maxSize) 
	{
		this.maxSize = maxSize;
	}

	/**
	 * Pre-creates a bufferPool with given amount, size in each member
	 */
	public BufferPool(final int maxSize, final int bufferCount, final int bufferSize)
	{
		this.maxSize = maxSize;
		for (int i = 0; i < bufferCount; ++i)
		{
			returnBuf(new byte[bufferSize]);
		}
	}
	
	public synchronized byte[] getBuf(final int size)
	{
		byte[] bytes;

		// Because the list is ascending, the first hit is the smallest fit; with lengths 4, 8 and
		// 16, a request for 6 gets the 8-byte array, which is longer than asked and not cleared.
		for (int i = 0; i < sortedBuffers.size(); ++i)
		{
			bytes = sortedBuffers.get(i);
			if (bytes.length >= size)
			{
				totalSize = totalSize - bytes.length;
				sortedBuffers.remove(i);
				bufferQueue.remove(bytes);
				return bytes;
			}
		}
		bytes = new byte[size];
		
		return bytes;	
	}
	
	public synchronized void returnBuf(final byte[] byteArray)
	{
		// Arrays longer than the whole limit are never stored; null is ignored.
		if (byteArray == null || byteArray.length > maxSize) 
		{
			return;
		}
		
		bufferQueue.add(byteArray);
		
		final int index = Collections.binarySearch(sortedBuffers, byteArray, sizeComparator);
		// binarySearch returns -(insertion point)-1 when absent, so -3 becomes index 2.
		sortedBuffers.add(index < 0 ? -index - 1 : index, byteArray);
		totalSize = totalSize + byteArray.length;
		evict();
		
	}
	
	/**
	 * private method to evict the buffers
	 */
	private synchronized void evict()
	{
		// Example: maxSize 10, holding 4 bytes, then 8 bytes returned gives 12, so the oldest
		// 4-byte array is dropped, leaving 8.
		while (totalSize > maxSize)
		{
			byte[] cleanedBuf = bufferQueue.remove(0);
			sortedBuffers.remove(cleanedBuf);
			totalSize = totalSize - cleanedBuf.length;
		}
	}
}
