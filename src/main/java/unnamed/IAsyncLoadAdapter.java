/*
 * Contract for list adapters that refresh, filter, and load resources for visible items in the
 * background.
 */
package unnamed;

/**
 * 列表刷新后异步加载可见项的图片等
 */
public interface IAsyncLoadAdapter {

    void loadAsyncTask();

    void notifyDataSetChangedWithAsyncLoad();

    void filterResult();
}
