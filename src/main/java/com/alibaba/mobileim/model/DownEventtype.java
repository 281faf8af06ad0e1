package com.alibaba.mobileim.model;

/**
 * This is an empty class whose name prefixes every event payload class.
 */
public class DownEventtype
{
}
