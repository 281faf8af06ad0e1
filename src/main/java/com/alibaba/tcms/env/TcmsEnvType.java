package com.alibaba.tcms.env;

public class TcmsEnvType {
}
