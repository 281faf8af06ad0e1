/*
 * Dagger scope annotation; bindings scoped with it share one instance per component carrying this
 * scope.
 */
package com.alibaba.mobileim.questions.Util;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface AnswersScoped {
}
