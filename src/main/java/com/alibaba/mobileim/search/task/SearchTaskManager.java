package com.alibaba.mobileim.search.task;

import java.util.HashMap;
import java.util.Map;

/**
 * The search tasks of the open search pages, by task mark, so a "more" page reuses the task and
 * the data it prepared.
 */
public class SearchTaskManager {

    private static final Map<String, BaseSearchTask> sTasks = new HashMap<String, BaseSearchTask>();

    public static synchronized BaseSearchTask getSearchTask(String taskMark) {
        return sTasks.get(taskMark);
    }

    public static synchronized void saveSearchTask(String taskMark, BaseSearchTask task) {
        sTasks.put(taskMark, task);
    }

    public static synchronized void clear() {
        sTasks.clear();
    }
}
