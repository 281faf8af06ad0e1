/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.alibaba.motu.crashreporter.builder.collectorService.collector.CollectorService;

public class CollectorFactory {
}
