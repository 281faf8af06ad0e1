package com.alibaba.mobileim.search.task;

public class SearchTaskManager {
}
