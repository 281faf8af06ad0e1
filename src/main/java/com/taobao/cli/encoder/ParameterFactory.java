/*
 * Marker type shared by all parameter factories; it declares no methods.
 */
package com.taobao.cli.encoder;

public interface ParameterFactory {

}
