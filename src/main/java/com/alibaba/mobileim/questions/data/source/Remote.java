/*
 * Runtime-retained injection qualifier that separates the @Remote data-source binding from the
 * @Local one of the same type.
 */
package com.alibaba.mobileim.questions.data.source;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Remote {

}
