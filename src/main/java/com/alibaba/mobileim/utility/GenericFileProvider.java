/*
 * Exposes the support-library FileProvider under this package's own class name.
 */
package com.alibaba.mobileim.utility;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
