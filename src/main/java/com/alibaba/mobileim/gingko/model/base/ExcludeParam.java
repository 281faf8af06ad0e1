/*
 * Marker annotation; fields carrying it are left out of BaseHttpParam's output. Runtime retention
 * lets reflection see it.
 */
package com.alibaba.mobileim.gingko.model.base;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcludeParam {

}
