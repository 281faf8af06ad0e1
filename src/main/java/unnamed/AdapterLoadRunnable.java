/*
 * Runnable that calls loadAsyncTask on the given adapter, so the load can be posted or delayed.
 */
package unnamed;

/**
 * 延后执行列表的异步加载
 */
public class AdapterLoadRunnable implements Runnable {

    private final IAsyncLoadAdapter mAdapter;

    public AdapterLoadRunnable(IAsyncLoadAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void run() {
        mAdapter.loadAsyncTask();
    }
}
