/*
 * Declares lookup and storage of followed public accounts: single lookup by account, two lookups
 * by nick that report through an IWxCallback, reading and adding locally cached entries, and
 * merging a PubContact list for a given account.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;

import java.util.List;

public interface IPubContactManager {
    /**
     * 根据账号获取关注号
     * 
     * @param account
     */
    public PubContact getPubAccount(String account);
    
  
    /**
     * 获取单个关注号信息
     * 
     * @param nick
     */
    public void getPubContactByNick(String nick,
            final IWxCallback callback);

    /**
     * 获取单个关注号信息
     * 
     * @param nick
     */
    public void getInfoByNick(String nick,
            IWxCallback callback);

    /**
     * 获取本地缓存的关注号列表
     */
    public List<PubContact> getLocalPubContacts();
    
    /**
     * Takes a single PubContact and returns nothing; unlike the nick lookups there is no callback.
     */
    public void addLocalPubAccount(PubContact pubContact);
    /**
     * 合并关注号信息
     * 
     * @param pubContacts
     */
    public void mergeUserinfo(List<PubContact> pubContacts,IWangXinAccount mWangXinAccount);

    public PubContact getWangxintuandui();
    
}
