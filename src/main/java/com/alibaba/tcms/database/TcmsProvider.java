package com.alibaba.tcms.database;

public class TcmsProvider {
}
