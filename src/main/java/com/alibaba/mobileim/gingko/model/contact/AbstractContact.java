package com.alibaba.mobileim.gingko.model.contact;

import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

/**
 * Common base of the contact kinds (user, public account, own account) that the contact manager
 * hands out.
 */
public abstract class AbstractContact implements IWxContact {
}
