package com.alibaba.mobileim.xblink.security;

public class X509TrustManagerStrategy {
}
