/*
 * Resolves host names to IP addresses within a per-call time limit, caches answers in a shared
 * expiring map and reports slow lookups as connection statistics. resolveHost returns a cached IP
 * at once. Otherwise the first caller for a host marks it in flight in url2ip_Map and runs
 * doResolve on the shared cached pool, while later callers for that host poll the cache instead of
 * starting another lookup. resolveIPFromHost does the actual lookup, stores non-empty answers in
 * url_Map and clears the in-flight mark. preResolveDNS warms the cache in the background through
 * DNSPreResolver, and both maps are only touched while holding the url_Map lock.
 */
package android.taobao.apirequest;

import android.taobao.common.SDKConfig;
import android.taobao.common.SDKConstants;
import android.taobao.util.ExpiringMap;
import android.taobao.util.TaoLog;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class DNSResolver {

	public static final String HTTP_MONITOR_NDSRES = "httpMonitorDNSRes";
	/**
	 * Hosts whose lookup is in progress, each mapped to itself; an entry means another thread has
	 * already started that lookup.
	 */
	public static HashMap<String, String> url2ip_Map = new HashMap<String, String>();
	public static final int DEFAULT_EXPIRE_INTERVAL = 24 * 3600;
	public static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();
	/**
	 * Cache from host to resolved IP, emptied by the map's expirer after the interval set below;
	 * it is also the lock guarding both maps.
	 */
	public static ExpiringMap<String, String> url_Map = new ExpiringMap<String, String>();
	static {
		// A non-empty configured interval replaces the default 86400 (24 * 3600), and a
		// non-numeric one makes parseInt throw during class initialization. The expirer is started
		// once here, so caching works before any instance exists.
		String interval = SDKConfig.getInstance().getDnsExpireInterval();
		int exp = TextUtils.isEmpty(interval) ? DEFAULT_EXPIRE_INTERVAL : Integer.parseInt(interval);
		url_Map.setExpirationInterval(exp);
		url_Map.getExpirer().startExpiring();
	}

	/**
	 * Sentinels for resolveTime: zero or more is the lookup's elapsed milliseconds (0 also when
	 * nothing ran), -1 means resolveHost stopped waiting, -2 means the lookup failed.
	 */
	public static final long RESOLVE_TIME_NONE = 0;
	public static final long RESOLVE_TIME_TIMEOUT = -1;
	public static final long RESOLVE_TIME_ERROR = -2;

	/**
	 * ip stays empty unless a lookup or cache hit supplied it, isCached is 1 for an answer read
	 * from url_Map, and threadTag is the number doResolve drew from m_threadTag.
	 */
	public class DNSReSolverResult {
		public long resolveTime = RESOLVE_TIME_NONE;
		public int threadTag = 0;
		public int isCached = 0;
		public String ip = "";
	}

	/**
	 * Runs doResolve with no task to complete, so its result reaches the caller only through the
	 * Future returned by submit.
	 */
	class DNSResolveCallable implements Callable<DNSReSolverResult> {
		String mHost = null;

		public DNSResolveCallable(String host) {
			super();
			mHost = host;
		}

		@Override
		public DNSReSolverResult call() throws Exception {

			return doResolve(null, mHost);
		}

	}

	/**
	 * Joins each address's toString() with a trailing comma, e.g. two addresses give "a,b,"; on
	 * UnknownHostException it returns an empty string.
	 */
	private static String getIp(final String host) {

		StringBuilder builder = new StringBuilder();

		try {

			InetAddress[] addresses = InetAddress.getAllByName(host);
			if (addresses != null) {
				for (int i = 0; i < addresses.length; i++) {
					InetAddress address = addresses[i];
					builder.append(address.toString()).append(",");
				}
			}

			TaoLog.Logi("TAG", builder.toString());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return builder.toString();

	}

	/**
	 * A timeout of zero or less skips everything and returns an empty result with resolveTime 0.
	 * Only the thread that puts the host into url2ip_Map submits a lookup, and that entry is
	 * removed in the finally block whatever the outcome, so a later call can try again.
	 */
	public DNSReSolverResult resolveHost(String host, long timeout) {

		DNSReSolverResult result = new DNSReSolverResult();

		if (timeout > 0) {
			// Start time and tag counter live on the instance, so doResolve on the pool thread
			// measures from here; overlapping calls on one instance share them.
			m_startTime = System.nanoTime();

			m_threadTag.set(0);

			Future<DNSReSolverResult> future = null;

			boolean call = true;
			// The cache check and the in-flight mark happen under one lock, so two callers cannot
			// both decide to submit the same host.
			synchronized (url_Map) {
				if (isDNSCached(host)) {
					result.isCached = 1;
					result.ip = url_Map.get(host);
					return result;
				}
				if (!url2ip_Map.containsKey(host)) {
					url2ip_Map.put(host, host);
				} else
					call = false;
			}
			if (call) {
				DNSResolveCallable dnsResolve = new DNSResolveCallable(host);
				future = THREAD_POOL_EXECUTOR.submit(dnsResolve);
				try {
					// On timeout the pool task keeps running, and its resolveIPFromHost may still
					// fill the cache later; result is still the fresh object made above, so the
					// sentinel is set on that.
					result = future.get(timeout, TimeUnit.MILLISECONDS);

				} catch (TimeoutException e) {
					TaoLog.Logi(HTTP_MONITOR_NDSRES, "DNS resolved timeout :" + timeout);
					result.resolveTime = RESOLVE_TIME_TIMEOUT;
				} catch (java.lang.Exception e) {
					TaoLog.Loge(HTTP_MONITOR_NDSRES, "DNS resolved error!");
					result.resolveTime = RESOLVE_TIME_ERROR;
				} finally {
					synchronized (url_Map) {
						// Only non-negative outcomes are cached; a -1 or -2 result leaves url_Map
						// as it was.
						if (result.resolveTime >= 0) {
							url_Map.put(host, result.ip);
						}
						url2ip_Map.remove(host);

					}
				}
			} else {
				// Another thread is resolving this host, so the cache is polled 100 times with
				// naps of timeout/50 ms, letting the wait reach twice the timeout: 1000 ms gives
				// 20 ms naps and about 2000 ms in all. Timeouts under 50 give zero-length naps,
				// and if the cache never fills the empty result is returned.
				for (int i = 0; i < 100; i++) {
					try {
						Thread.sleep(timeout / 50);
					} catch (InterruptedException e) {
						// Restores the interrupt flag and gives up with the empty result.
						Thread.currentThread().interrupt();
						return result;
					}
					synchronized (url_Map) {
						if (url_Map.containsKey(host)) {
							TaoLog.Logi("ApiConnector", "dns succed:" + url_Map.get(host));
							result.ip = url_Map.get(host);
							return result;
						}
					}
				}
			}

		}
		return result;
	}

	/**
	 * FutureTask whose set is made public so doResolve can complete a given task with its result.
	 */
	protected class SetFutureTask<V> extends FutureTask<V> {
		public SetFutureTask(Callable<V> callable) {
			super(callable);
		}

		@Override
		public void set(V v) {
			super.set(v);
		}
	}

	/**
	 * Snapshots the counters for the slow-lookup report, then tries the cache, then
	 * resolveIPFromHost. A cache hit or an IP longer than 2 characters returns with milliseconds
	 * elapsed since m_startTime; anything else falls through to resolveTime -2. The finally block
	 * runs before that assignment, so its report check sees 0 on failure and fires only for slow
	 * successes or hits.
	 */
	private DNSReSolverResult doResolve(SetFutureTask<DNSReSolverResult> task, String host) {
		int siWholeProcessReferCount = ApiConnector.whole_process_reference_count.get();
		int siIsDNSRetry = ApiConnector.dns_reference_count.get();
		long sttime = m_startTime;
		int retryTimes = m_retry;
		AtomicInteger tmp = null;
		DNSReSolverResult result = new DNSReSolverResult();
		result.threadTag = m_threadTag.incrementAndGet();
		try {
			synchronized (url_Map) {
				if (isDNSCached(host)) {
					long endTime = System.nanoTime();
					result.resolveTime = (endTime - sttime) / 1000000L;
					result.isCached = 1;
					result.ip = url_Map.get(host);
					return result;
				}
			}
			// The shared DNS reference count rises only for a real lookup and falls in finally;
			// tmp stays null on a cache hit, so nothing is lowered then.
			tmp = ApiConnector.dns_reference_count;
			siIsDNSRetry = tmp.incrementAndGet();
			String ip = resolveIPFromHost(host);
			if (null != ip) {
				// resolveIPFromHost returns an empty string on failure, which this length test
				// filters out.
				if (ip.length() > 2) {
					long endTime = System.nanoTime();
					result.resolveTime = (endTime - sttime) / 1000000L;
					result.ip = ip;
					SpdnDnsMgr.onGotAndroidDNS(host, ip, result.resolveTime);
					return result;
				}
			}

		} catch (java.lang.Exception e) {

			TaoLog.Loge(HTTP_MONITOR_NDSRES, "DNS resoved error:" + e.getMessage());

		} finally {

			// A task given here is completed under its own lock with the result as it stands;
			// resolveHost's callable passes null.
			if (null != task) {
				synchronized (task) {
					task.set(result);
				}
			}
			if (null != tmp) {
				tmp.decrementAndGet();
			}
			if(result.resolveTime > ApiConnector.DNS_TIMEOUT_THRESHOLD){
				DNSReport(host,siWholeProcessReferCount,siIsDNSRetry,retryTimes,result);
			}
		}
		result.resolveTime = RESOLVE_TIME_ERROR;

		return result;
	}

	/**
	 * Packs the lookup time, the counter snapshots taken before the lookup and the result's tag
	 * and cache flag into one stat, then logs and sends it.
	 */
	private void DNSReport(String m_host,int m_siWholeProcessReferCount,int m_siDNSReferCount,int m_siIsRetry,DNSReSolverResult result){
		ApiConnector.SingleConnStat stat = new ApiConnector.SingleConnStat();
		stat.m_siIsDNSTimeout = 2;
		stat.m_siDNSTime = result.resolveTime;
		stat.m_siWholeProcessReferCount = m_siWholeProcessReferCount;
		stat.m_siDNSReferCount = m_siDNSReferCount;
		stat.m_host = m_host;
		stat.m_siIsRetry = m_siIsRetry;
		stat.m_siExceptionErroCode = SDKConstants.CODE_DNSTHREAD_TIMEOUT;
		stat.m_siExceptionMessage = "dnsthreadpost";
		stat.m_siDNSThreadTag = result.threadTag;
		stat.m_siIsDNSCached = result.isCached;
		TaoLog.Logi("httpMonitorResult", stat.report());
		ApiConnector.reportSingleStatToTBS(stat);
	}
	/**
	 * Read by doResolve on pool threads, hence volatile; m_retry is copied into reports as the
	 * retry value.
	 */
	volatile long m_startTime = 0;
	volatile int m_retry;
	/**
	 * Reset to 0 by each timed resolveHost call; each doResolve takes the next value as its
	 * threadTag.
	 */
	AtomicInteger m_threadTag = new AtomicInteger(0);

	/**
	 * Callers in this class hold the url_Map lock, so this check and the get that follows agree.
	 */
	protected boolean isDNSCached(String host) {
		return url_Map.containsKey(host);
	}

	/**
	 * Returns the textual address from InetAddress.getByName, or an empty string after any
	 * exception. The finally block stores a non-empty IP in url_Map and always clears the
	 * in-flight mark, so both pool lookups and pre-resolving feed the cache.
	 */
	public static String resolveIPFromHost(String host) {

		String ip = "";

		try {
			InetAddress addr = InetAddress.getByName(host);
			if (null != addr) {
				ip = addr.getHostAddress();
			}
		} catch (UnknownHostException ex) {
			TaoLog.Logw("TaoSdk.ApiRequest", "DNS unknow host exception:" + host);
		} catch (java.lang.Exception e) {
			TaoLog.Logw("TaoSdk.ApiRequest", "DNS resovled exception!" + e.getMessage());
		} finally {
			synchronized (url_Map) {
				if (null != ip && ip.length() > 0) {
					url_Map.put(host, ip);
				}

				url2ip_Map.remove(host);
			}
		}
		return ip;
	}

	@Deprecated
	public static String[] DEFAULT_PRERESOLVE_HOST = new String[] {
			"api.m.taobao.com",
			"m.taobao.com",
			"s.m.taobao.com",
			"gwl01.alicdn.com",
			"img01.taobaocdn.com",
			"img02.taobaocdn.com",
			"img03.taobaocdn.com",
			"img04.taobaocdn.com",
			"img2012.i01.wimg.taobao.com",
			"img2012.i02.wimg.taobao.com",
			"img2012.i03.wimg.taobao.com",
			"img2012.i04.wimg.taobao.com",
			"q.i01.wimg.taobao.com",
			"q.i02.wimg.taobao.com",
			"q.i03.wimg.taobao.com",
			"q.i04.wimg.taobao.com",
			"h5.m.taobao.com", };

	/**
	 * At most one start per second across all callers: UPDATE_MIN_INTERVAL_TIME is 1,000,000,000
	 * ns and LAST_UPDATETIME is read and written under the DNSPreResolver class lock. A call
	 * inside that window is dropped, not queued, and a null or empty array returns before touching
	 * the timestamp.
	 */
	public static void preResolveDNS(String[] hosts) {
		if (hosts == null || hosts.length < 1) {
			return;
		}
		synchronized (DNSPreResolver.class) {
			if (System.nanoTime() - DNSPreResolver.LAST_UPDATETIME < DNSPreResolver.UPDATE_MIN_INTERVAL_TIME) {
				TaoLog.Loge("TaoApplication", "won't run");
				return;
			}
			DNSPreResolver.LAST_UPDATETIME = System.nanoTime();
		}
		THREAD_POOL_EXECUTOR.execute(new DNSPreResolver(hosts));
	}

	@Deprecated
	public static void preResolveDNS(List<String> hosts) {

		// Empty lists are ignored; others are copied to an array and pass the same throttle.
		if (hosts != null && hosts.size() >= 1) {
			String[] urls = new String[hosts.size()];
			hosts.toArray(urls);
			preResolveDNS(urls);
		}
	}

	@Deprecated
	public static void translateHost2ip(List<String> hosts) {
		TaoLog.Loge(DNSPreResolver.LOG_TAG, "preResolve");
		preResolveDNS(hosts);
	}

	/**
	 * Resolves a fixed queue of hosts in the background and reports one timing stat for the batch;
	 * workers drain mHostQueue concurrently and mThreadCount counts workers started by the
	 * supervising thread.
	 */
	public static class DNSPreResolver implements Runnable {

		public static final String LOG_TAG = "DNSPreResolver";
		public static final long DNS_RESOLVE_WAITTIME = 200;
		public static final long UPDATE_MIN_INTERVAL_TIME = 1000000000L;
		public static long LAST_UPDATETIME = 0;

		protected BlockingQueue<String> mHostQueue;
		protected AtomicInteger mThreadCount = new AtomicInteger(0);
		protected String mBlockingHost = "";

		public DNSPreResolver(String[] hosts) {
			if (hosts != null) {
				// Capacity equals the input length, so every non-empty host fits; null and empty
				// names are skipped, and a null array leaves mHostQueue null.
				mHostQueue = new LinkedBlockingQueue<String>(hosts.length);
				for (String host : hosts) {
					if (host != null && !"".equals(host)) {
						mHostQueue.add(host);
					}
				}
			}
		}

		@Override
		public void run() {
			try {
				// An interrupt during the short start delay is ignored and resolving proceeds.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			TaoLog.Loge("TaoApplication", "will run");
			doPreResolve();
		}

		public void doPreResolve() {
			Future<String> future = startTask();
			doPreResolve(future);
		}

		/**
		 * Waits on the first worker in 200 ms slices. If a slice passes with no host taken from
		 * the queue, the first worker is taken to be stuck on one host and a second worker is
		 * started; the same happens when get throws, with the exception recorded in the stat. It
		 * then blocks until both finish, ignoring their failures.
		 */
		protected void doPreResolve(Future<String> future) {
			if (future == null) {
				return;
			}
			Long start = System.nanoTime();
			ApiConnector.SingleConnStat stat = new ApiConnector.SingleConnStat();
			boolean isFinish = false;
			Future<String> worker2 = null;
			mThreadCount.incrementAndGet();
			while (!isFinish) {
				int before = mHostQueue.size();
				try {
					future.get(DNS_RESOLVE_WAITTIME, TimeUnit.MILLISECONDS);
					isFinish = true;
					continue;
				} catch (TimeoutException e) {
					TaoLog.Loge(LOG_TAG, Thread.currentThread().getId() + ": timeout");
				} catch (Exception e) {
					TaoLog.Loge(LOG_TAG, e.getMessage());
					stat.m_siExceptionErroCode = SDKConstants.CODE_DNSPRE_EXCEPTION;
					stat.m_siExceptionMessage = e.getMessage();
					mThreadCount.incrementAndGet();
					worker2 = startTask();
					break;
				}
				if (!isFinish) {
					// Queue size 5 before the slice and 4 after means progress, so it waits again;
					// 4 and 4 means nothing was taken in 200 ms. Size 0 means only the last host
					// is in progress, so a second worker would have nothing to take.
					if (before != mHostQueue.size() || before == 0) {
						continue;
					}
				}
				mThreadCount.incrementAndGet();
				worker2 = startTask();
				break;
			}

			// mBlockingHost holds the last host taken while one worker was counted, the host the
			// first worker was on when the second started.
			if (!isFinish && !(null == future)) {
				stat.m_host = mBlockingHost;
				try {
					future.get();
					if (null != worker2) {
						worker2.get();
					}
				} catch (Exception e) {
				}
			}

			long end = System.nanoTime();
			// Batch time in milliseconds; the thread tag carries the worker count, 1 or 2, and the
			// timeout flag is 3 where DNSReport uses 2.
			stat.m_siDNSTime = ((end - start) / 1000000L);
			stat.m_siIsDNSTimeout = 3;
			stat.m_siDNSThreadTag = mThreadCount.get();
			TaoLog.Logd(LOG_TAG, stat.report());
			// Sent only when the sampling check passes; the log line above is written regardless.
			if (ApiConnector.isSend(ApiConnector.SAMPLE_FREQUENCY_NUM)) {
				ApiConnector.reportSingleStatToTBS(stat);
			}
		}

		protected Future<String> startTask() {
			return THREAD_POOL_EXECUTOR.submit(new DNSResolveWorker());
		}

		/**
		 * Takes hosts until the queue is empty, resolving each through resolveIPFromHost so
		 * answers land in url_Map, and then returns "finished".
		 */
		class DNSResolveWorker implements Callable<String> {
			@Override
			public String call() throws Exception {
				while (true) {
					String host = mHostQueue.poll();
					// Records hosts only while exactly one worker is counted, so mBlockingHost
					// stops changing once a second worker starts.
					if (mThreadCount.get() == 1) {
						mBlockingHost = host;
					}
					if (host == null) {
						break;
					}
					Long start = System.nanoTime();
					resolveIPFromHost(host);
					Long end = System.nanoTime();
					TaoLog.Logd(LOG_TAG, Thread.currentThread().getId() + ": resolved: " + host + ", time:"
							+ ((end - start) / 1000000L));
				}
				return "finished";
			}
		}

	}

}
