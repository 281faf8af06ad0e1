/*
 * Minimal read-only view of a time-ordered list: its size and each position's timestamp.
 */
package unnamed;

/**
 * 按时间排列的列表：项数和每项的时间
 */
public interface TimeList {

    int size();

    long getTime(int position);
}
