// Stand-in for the mtop SDK's hook that splits a response into separately cached parts.
package mtopsdk.mtop.cache;

import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public interface CacheResponseSplitListener {

    List<SplitedCacheItem> onSplit(MtopResponse response);
}
