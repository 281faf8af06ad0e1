package com.alibaba.mobileim.search;

public class SearchParam {
}
