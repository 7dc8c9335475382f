/*
 * Tracks at most one in-flight thumbnail load per photo id in a concurrent map, shared through the
 * single process-wide instance from getInstance. A loader calls registerRequest with its coroutine
 * Job. That call stores the request, replaces a less urgent one, or cancels the newcomer. When the
 * load ends the loader calls completeRequest, or cancelRequest to stop it. Other callers can use
 * isRequestActive or getActiveJob to join an existing load instead of starting a second one, while
 * cancelAllRequests and cleanupCompletedJobs sweep the map in bulk.
 */
package com.obrono.gcloudbackup.presentation.home.components

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.PriorityBlockingQueue

import kotlinx.coroutines.Job

import timber.log.Timber

/**
 * Centralized thumbnail request manager that prevents duplicate requests and manages priorities
 */
class ThumbnailRequestManager {
    
    /**
     * Pairs a photo id with the Job doing its load; requestTime is stamped when the Request is
     * constructed, so a request created during a priority upgrade carries a fresh time.
     */
    data class Request(
        val photoId: Long,
        val priority: Priority,
        val job: Job,
        val requestTime: Long = System.currentTimeMillis()
    )
    
    /**
     * A smaller value means more urgent, and the comparisons in registerRequest use value rather
     * than the enum's declaration order.
     */
    enum class Priority(val value: Int) {
        VISIBLE(0),        // Highest priority - visible on screen
        PREFETCH(1),       // Medium priority - near viewport
        BACKGROUND(2)      // Lowest priority - background loading
    }
    
    /**
     * Holds at most one Request per photo id; registerRequest is synchronized so its
     * check-then-put is atomic, while the other methods rely only on the map's own thread safety.
     */
    private val activeRequests = ConcurrentHashMap<Long, Request>()
    private val requestQueue = PriorityBlockingQueue<Request>(
        100, 
        compareBy<Request>({ it.priority.value }, { it.requestTime })
    )
    
    companion object {
        @Volatile
        private var INSTANCE: ThumbnailRequestManager? = null
        
        // Double-checked locking: the volatile INSTANCE lets the fast path skip the lock, and the
        // second null check inside synchronized stops two threads from each creating an instance.
        fun getInstance(): ThumbnailRequestManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ThumbnailRequestManager().also { INSTANCE = it }
            }
        }
    }
    
    /**
     * Register a thumbnail request with given priority
     */
    @Synchronized
    fun registerRequest(photoId: Long, priority: Priority, job: Job) {
        try {
            val existingRequest = activeRequests[photoId]
        
            if (existingRequest != null) {
                // If existing request has lower priority, upgrade it
                if (priority.value < existingRequest.priority.value) {
                    // For example, if PREFETCH (1) is stored and VISIBLE (0) arrives, 0 < 1 holds,
                    // so the old job is cancelled and the new job takes its slot.
                    Timber.d("ThumbnailRequestManager: Upgrading priority for photo $photoId from ${existingRequest.priority} to $priority")
                    existingRequest.job.cancel()
                    val newRequest = Request(photoId, priority, job)
                    activeRequests[photoId] = newRequest
                    return
                } else {
                    // Equal or less urgent, for example VISIBLE stored and BACKGROUND arriving (2
                    // is not below 0): the caller's own job is cancelled and the stored request
                    // stays, so callers must expect their job to be cancelled here.
                    Timber.v("ThumbnailRequestManager: Request already active for photo $photoId with priority ${existingRequest.priority}")
                    job.cancel()
                    return
                }
            }
            
            // Register new request
            val request = Request(photoId, priority, job)
            activeRequests[photoId] = request
            Timber.v("ThumbnailRequestManager: Registered request for photo $photoId with priority $priority (total active: ${activeRequests.size})")
        } catch (e: Exception) {
            Timber.e(e, "ThumbnailRequestManager: Error registering request for photo $photoId")
        }
    }
    
    /**
     * Cancel request for a specific photo
     */
    fun cancelRequest(photoId: Long) {
        try {
            // Removing before cancelling means a second cancelRequest for the same id finds
            // nothing and does not cancel again.
            val request = activeRequests.remove(photoId)
            if (request != null) {
                request.job.cancel()
                Timber.d("ThumbnailRequestManager: Cancelled request for photo $photoId (remaining: ${activeRequests.size})")
            }
        } catch (e: Exception) {
            Timber.e(e, "ThumbnailRequestManager: Error cancelling request for photo $photoId")
        }
    }
    
    /**
     * Check if a request is already active for a photo
     */
    fun isRequestActive(photoId: Long): Boolean {
        return try {
            activeRequests.containsKey(photoId)
        } catch (e: Exception) {
            Timber.e(e, "ThumbnailRequestManager: Error checking active request for photo $photoId")
            false
        }
    }
    
    /**
     * The job of the request active for a photo, if any, so another requester can wait for it
     */
    fun getActiveJob(photoId: Long): Job? {
        // Returns null when nothing is registered for the id; unlike the other accessors, this
        // read has no try/catch.
        return activeRequests[photoId]?.job
    }
    
    /**
     * Complete a request (remove from active list)
     */
    fun completeRequest(photoId: Long) {
        try {
            // Only drops the entry and leaves the job untouched, unlike cancelRequest, so it suits
            // a load that has already ended.
            val removed = activeRequests.remove(photoId)
            if (removed != null) {
                Timber.v("ThumbnailRequestManager: Completed request for photo $photoId (remaining: ${activeRequests.size})")
            }
        } catch (e: Exception) {
            Timber.e(e, "ThumbnailRequestManager: Error completing request for photo $photoId")
        }
    }
    
    /**
     * Cancel all active requests
     */
    fun cancelAllRequests() {
        try {
            // The count is read before the map is cleared so the log reports how many entries were
            // swept.
            val count = activeRequests.size
            activeRequests.values.forEach { request ->
                try {
                    request.job.cancel()
                } catch (e: Exception) {
                    Timber.e(e, "ThumbnailRequestManager: Error cancelling individual job")
                }
            }
            // Cancelling alone leaves the entries in the map; clearing them makes isRequestActive
            // report false afterward.
            activeRequests.clear()
            requestQueue.clear()
            Timber.d("ThumbnailRequestManager: Cancelled all requests (count: $count)")
        } catch (e: Exception) {
            Timber.e(e, "ThumbnailRequestManager: Error in cancelAllRequests")
        }
    }
    
    /**
     * Get count of active requests
     */
    fun getActiveRequestCount(): Int {
        return try {
            activeRequests.size
        } catch (e: Exception) {
            Timber.e(e, "ThumbnailRequestManager: Error getting active request count")
            0
        }
    }
    
    /**
     * Clean up completed jobs
     */
    fun cleanupCompletedJobs() {
        try {
            // The entry-set iterator of ConcurrentHashMap supports remove and tolerates concurrent
            // writes, so registrations made during the sweep do not make it throw.
            val iterator = activeRequests.entries.iterator()
            var cleanedCount = 0
            while (iterator.hasNext()) {
                try {
                    val entry = iterator.next()
                    // isActive is false for completed and cancelled jobs, and also for a lazily
                    // started job that has not yet started, so such entries are dropped as well.
                    if (!entry.value.job.isActive) {
                        iterator.remove()
                        cleanedCount++
                    }
                } catch (e: Exception) {
                    Timber.e(e, "ThumbnailRequestManager: Error checking job status during cleanup")
                }
            }
            if (cleanedCount > 0) {
                Timber.d("ThumbnailRequestManager: Cleaned up $cleanedCount completed jobs")
            }
        } catch (e: Exception) {
            Timber.e(e, "ThumbnailRequestManager: Error in cleanupCompletedJobs")
        }
    }
}
