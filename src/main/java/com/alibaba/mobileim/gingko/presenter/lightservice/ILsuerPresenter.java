/*
 * Declares a single query that returns the list of registered Lservice entries.
 */
package com.alibaba.mobileim.gingko.presenter.lightservice;

import com.alibaba.mobileim.gingko.model.lightservice.Lservice;

import java.util.List;

public interface ILsuerPresenter {

    List<Lservice> getRegisterService();
}
