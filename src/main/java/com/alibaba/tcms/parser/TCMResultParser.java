package com.alibaba.tcms.parser;

public class TCMResultParser {
}
