/*
 * Runtime-retained injection qualifier that lets a binding marked @Repository be told apart from
 * other bindings of the same type.
 */
package com.alibaba.mobileim.questions.data.source;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Repository {

}
