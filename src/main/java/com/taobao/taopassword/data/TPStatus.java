package com.taobao.taopassword.data;

/**
 * 口令的状态模型,关于口令的相关状态请参见该数据。
 */
public class TPStatus {
    /**
     * 当前的口令是否包含在当前文本中。
     */
    public boolean isTaoPassword;
    /**
     * 当前剪切板中的口令是不是自己生成的。
     */
    public boolean isSelf;
    /**
     * 当前的口令如果包含在文本，这个口令的类型是什么。
     */
    public String tpType;
}
