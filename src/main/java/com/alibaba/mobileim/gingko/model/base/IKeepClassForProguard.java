/*
 * Empty marker interface; BaseHttpParam implements it, so all its subclasses carry it too.
 */
package com.alibaba.mobileim.gingko.model.base;

public interface IKeepClassForProguard {

}
