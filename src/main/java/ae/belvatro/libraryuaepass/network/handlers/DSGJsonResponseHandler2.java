/*
 * Adds failure, progress and success events to DSGJsonResponseHandler. ProgressState is a small
 * pooled object holding bytes written and total size. Its instances are reused through a static
 * linked list of at most 16 entries, guarded by one lock. A caller obtains an instance, passes it
 * to handleProgressResponse, and recycles it when done, after which the instance may be handed out
 * again.
 */
package ae.belvatro.libraryuaepass.network.handlers;

import android.content.Context;

public interface DSGJsonResponseHandler2 extends DSGJsonResponseHandler {
	public static class ProgressState {
 		private final static Object sLock = new Object();
 		private static ProgressState sPool;
 		private static final int MAX_POOL_COUNT = 16;
		private static int sPoolCount;

    	private long    mBytesWritten;
    	private long    mTotalSize;
		private ProgressState next;
		private boolean mRecycled = false;

		private ProgressState(long bytesWritten, long totalSize) {
            mBytesWritten = bytesWritten;
            mTotalSize = totalSize;
    	}

 		/**
 		 * Takes the head of the pool if there is one, resetting its link, recycled flag and
 		 * values; otherwise it allocates a new instance outside the lock.
 		 */
 		public static ProgressState obtain(long bytesWritten, long totalSize) {
			ProgressState entry;
			synchronized (sLock) {
				if (sPool != null) {
					entry = sPool;
					sPool = sPool.next;
					entry.next = null;
					entry.mRecycled = false;
					entry.mBytesWritten = bytesWritten;
					entry.mTotalSize = totalSize;
					sPoolCount--;
					return entry;
				}
			}

			entry = new ProgressState(bytesWritten, totalSize);
			return entry;
		}

    	public long getBytesWritten() {
    		return mBytesWritten;
    	}
    	
    	public long getTotalSize() {
    		return mTotalSize;
    	}

		public boolean isRecycled() {
			return mRecycled;
		}

		/**
		 * The recycled flag stops a second recycle from pushing the same instance twice, which
		 * would link it to itself and corrupt the pool.
		 */
		public void recycle() {
			if (isRecycled()) {
				return;
			}
			synchronized (sLock) {
				// When 16 instances are already pooled, this one is not marked recycled and is
				// simply left to be garbage collected.
				if (sPoolCount < MAX_POOL_COUNT) {
					mRecycled = true;

					next = sPool;
					sPool = this;
					sPoolCount++;
				}
			}
		}
}

   /*
	* event methods
	*/
   public void handleFailedResponse(Context context, DSGClientArgs clientArgs, Throwable throwable);

   public void handleProgressResponse(ProgressState progressState);

   public void handleSuccessResponse(DSGJsonResponse result, DSGClientArgs clientArgs);
   public void handleSuccessResponse(DSGJsonResponse[] resultList, DSGClientArgs clientArgs);
}
