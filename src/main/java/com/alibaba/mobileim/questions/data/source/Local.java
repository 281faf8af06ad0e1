/*
 * Runtime-retained javax.inject qualifier that tells apart two bindings of the same type by
 * marking one of them.
 */
package com.alibaba.mobileim.questions.data.source;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface Local {
}
