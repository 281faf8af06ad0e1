package com.alibaba.mobileim.search.task.ui;

public class OnlineViewItemInflater {
}
