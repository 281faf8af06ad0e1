// Stand-in for the mtop SDK's cache entry: one part of a response, cached under its own key
// (this build keeps no mtop cache).
package mtopsdk.mtop.cache;

public class SplitedCacheItem {
}
