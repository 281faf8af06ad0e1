// Stand-in for the security guard's signing context: which key (category, type) and extra data
// (here the app key) to sign with.
package com.taobao.securityjni.tools;

public class DataContext {
    public int index;
    public int category;
    public int type;
    public byte[] extData;

    public DataContext(int index, byte[] extData) {
        this.index = index;
        this.extData = extData;
    }
}
