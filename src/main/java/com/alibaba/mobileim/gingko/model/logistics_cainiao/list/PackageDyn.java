package com.alibaba.mobileim.gingko.model.logistics_cainiao.list;

import java.io.Serializable;

/**
 * The changing part of a package that the server sends with it. The list shows none of it.
 */
public class PackageDyn implements Serializable {
}
