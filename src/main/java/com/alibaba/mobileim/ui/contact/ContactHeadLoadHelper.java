/*
 * Binds contact, public-account and phone avatars into ImageViews for list rows. For each contact
 * it picks an online or offline default bitmap and hands any non-empty avatar path to an
 * ImageLazyLoader, whose handler stores results in a BitmapCache chosen by shape type. While
 * binding, it collects ids with no avatar into noHeadSet and shown ids into onlineSet.
 * loadAyncHead later passes both sets to AdapterRefreshUtils to fetch profiles and online status
 * for the adapter, so setMaxVisible should run before that. loadLazyImage flushes the loader's
 * pending requests.
 */
package com.alibaba.mobileim.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.fundamental.widget.CircleImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.presenter.account.IConfig;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IPubContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLazyLoader;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoaderOption;
import com.alibaba.mobileim.ui.common.AdapterRefreshUtils;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.common.MultiHeadDisplay;
import com.alibaba.mobileim.ui.common.imagehandler.AvatarImageHandler;
import com.alibaba.mobileim.ui.common.imagehandler.AvatarOnlineHandler;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.UserContext;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ContactHeadLoadHelper {
	/**
	 * Passed with noHeadSet to each AdapterRefreshUtils refresh; no method of this class adds to
	 * it.
	 */
	private Set<String> isLoadingInfoSet = new HashSet<String>();
	/**
	 * Insertion-ordered ids of contacts that have no avatar path and report isNeedRequestServer,
	 * plus ids queued by addForceUpdate; duplicates collapse.
	 */
	private Set<String> noHeadSet;
	/**
	 * Ids of contacts whose heads were bound, handed to the online-status refresh in loadAyncHead.
	 */
	private Set<String> onlineSet;
	
	private IWwAsyncBaseAdapter mAdapter;
	private Activity mContext;
	private IContactManager usersMap;
	private IPubContactManager mPubManager;
	private IConfig config;
	/**
	 * Zero until setMaxVisible is called; loadAyncHead passes it to the profile refresh and twice
	 * it to the online-status refresh.
	 */
	private int maxVisibleCount;
	/**
	 * Default from BitmapCache.getDefaultHead(true); setters fetch the false variant for contacts
	 * whose online status is not 0.
	 */
	private Bitmap defaultHead;
	/**
	 * A value of 1 selects BitmapCache instance 1 and any other value instance 4; it is also
	 * passed to every image handler.
	 */
	private int shapeType;
	private BitmapCache headCache;
	private ImageLazyLoader mImageLoader;
	private String selfId;
	/**
	 * Circular phone avatar, built on first use in setPhoneHeadView and reused afterwards.
	 */
	private Bitmap phoneHead;
	
	/**
	 * 构造函数，定义ContactHeadLoadHelper的上下文对象
	 * 
	 * @param context
	 *            基本上代表的是Activity的上下文对象
	 */
	public ContactHeadLoadHelper(Activity context, int shapeType) {
		this.mContext = context;
		this.shapeType = shapeType;
		defaultHead = BitmapCache.getDefaultHead(true);
		if (this.shapeType == 1) {
			headCache = BitmapCache.getInstance(1);
		} else {
			headCache = BitmapCache.getInstance(4);
		}
		// With no account, usersMap, selfId, mPubManager and config stay null, and the id-based
		// setters fall back to the default head.
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		mImageLoader = new ImageLazyLoader(context, account);
		if(account != null){
		    usersMap = account.getContactManager();
            selfId = account.getLid();
            mPubManager = account.getPubAccountManager();
            config = account.getInternalConfig();
		}
		noHeadSet = new LinkedHashSet<String>();
		onlineSet = new HashSet<String>();
	}
	
	/**
	 * 构造函数，定义ContactHeadLoadHelper的上下文对象
	 * 
	 * @param context
	 *            基本上代表的是Activity的上下文对象
	 */
	public ContactHeadLoadHelper(Context context) {
		// Fixes shape 2 and cache 4, binds no adapter and reads no account managers, so usersMap
		// and mPubManager remain null and id lookups end on the default head.
		shapeType = 2;
		headCache = BitmapCache.getInstance(4);
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		mImageLoader = new ImageLazyLoader(context , account);
		// A non-Activity context leaves mContext null, while setPhoneHeadView reads resources
		// through mContext.
		if (context instanceof Activity) {
			mContext = (Activity) context;
		}
		noHeadSet = new LinkedHashSet<String>();
		onlineSet = new HashSet<String>();
	}
	
    /***
     * 绑定列表适配器的头像加载
     * 
     * @param context
     *            基本上代表的是Activity的上下文对象
     */
	public ContactHeadLoadHelper(Activity context, IWwAsyncBaseAdapter adapter
	        ) {
		this.mContext = context;
		this.mAdapter = adapter;
		shapeType = 2;
		defaultHead = BitmapCache.getDefaultHead(true);
		headCache = BitmapCache.getInstance(4);
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		mImageLoader = new ImageLazyLoader(context, account);
        if(account != null){
            usersMap = account.getContactManager();
            selfId = account.getLid();
            mPubManager = account.getPubAccountManager();
            config = account.getInternalConfig();
        }
        noHeadSet = new LinkedHashSet<String>();
        onlineSet = new HashSet<String>();
	}
	
	/**
	 * userContext is not used; construction is the same as the two-argument adapter constructor.
	 */
	public ContactHeadLoadHelper(Activity context, IWwAsyncBaseAdapter adapter, UserContext userContext) {
		this(context, adapter);
	}

	/**
	 * 
	 * @param context
	 * @param adapter
	 * @param shapeType
	 * 头像形状类型，1 时使用对应尺寸的缓存
	 */
	public ContactHeadLoadHelper (Activity context, IWwAsyncBaseAdapter adapter, int shapeType) {
	    this.mContext = context;
	    this.mAdapter = adapter;
	    this.shapeType = shapeType;
	    defaultHead = BitmapCache.getDefaultHead(true);
	    if (this.shapeType == 1) {
	        headCache = BitmapCache.getInstance(1);
	    } else {
	        headCache = BitmapCache.getInstance(4);
	    }
	    IWangXinAccount account = WangXinApi.getInstance().getAccount();
	    mImageLoader = new ImageLazyLoader(context, account);
	    if (account != null) {
	        usersMap = account.getContactManager();
	        selfId = account.getLid();
	        mPubManager = account.getPubAccountManager();
	        config = account.getInternalConfig();
	    }
	    noHeadSet = new LinkedHashSet<String>();
	    onlineSet = new HashSet<String>();
	}

	/**
	 * With maxVisibleCount 10, the profile refresh receives 10 and the online-status refresh
	 * receives 20, so status is refreshed for twice as many rows.
	 */
	public void loadAyncHead() {
	    AdapterRefreshUtils.refreshAdapterWwUser(noHeadSet, isLoadingInfoSet, mAdapter, usersMap,
	            mContext, maxVisibleCount);
	    AdapterRefreshUtils.refreshAdapterOnlineStatus(onlineSet, mAdapter, mContext, (2 * maxVisibleCount), 
	            usersMap, config);
	}
	
	/**
	 * Uses a fixed count of 5 instead of maxVisibleCount and reports through the callback, with no
	 * adapter or online-status refresh.
	 */
	public void loadAsyncHead(IWxCallback cb) {
	    AdapterRefreshUtils.refreshAdapterHead(noHeadSet, isLoadingInfoSet, cb, usersMap, mContext, 5);
	}	

	public void recycle() {

	}

	public void setHeadViewWithPath(ImageView head, String headpath) {
		setHeadViewWithPath(head, headpath, null, 0);
	}
	
	public void setHeadViewWithPath(ImageView head, String headpath, Bitmap defaultHead) {
		setHeadViewWithPath(head, headpath, defaultHead, 0);
	}
	
	/**
	 * A null default falls back to the helper's own default. An empty path sets the bitmap at once
	 * with no loader request; otherwise arrayIndex reaches the AvatarImageHandler.
	 */
	public void setHeadViewWithPath(ImageView head, String headpath, Bitmap defaultHead, int arrayIndex){
		if (defaultHead == null) {
			defaultHead = this.defaultHead;
		}
		if(!TextUtils.isEmpty(headpath)){
			AvatarImageHandler imgHandler = new AvatarImageHandler(headCache, shapeType , arrayIndex);
			ImageLoaderOption option = new ImageLoaderOption.Builder().setDefaultBitmap(defaultHead)
					.setImageHandler(imgHandler).setDefaultBitmap(defaultHead).build();
			mImageLoader.bind(head, headpath, option);
		}else{
			head.setImageBitmap(defaultHead);;
		}
	}
	
	
	/**
	 * When the caller gives no path, the path comes from the PubContact record. After a bind the
	 * method returns, so the default is set only when the id is empty, no manager exists, or no
	 * path is found.
	 */
	public void setPublicHeadView(ImageView headView, String userId, String avatarPath) {
		 if (!TextUtils.isEmpty(userId) && mPubManager != null) {
			 if (TextUtils.isEmpty(avatarPath)) {
				 PubContact contact = mPubManager.getPubAccount(userId);
				 if(contact != null) {
					 avatarPath = contact.getAvatarPath();
				 }	 
			 }		 
			if (!TextUtils.isEmpty(avatarPath)) {
				AvatarImageHandler imgHandler = new AvatarImageHandler(
						headCache, shapeType, 0);
				ImageLoaderOption option = new ImageLoaderOption.Builder().setDefaultBitmap(defaultHead)
						.setImageHandler(imgHandler).build();
				mImageLoader.bind(headView, avatarPath, option);
				return;
			}
		} 
		headView.setImageBitmap(defaultHead);
	}
	
	
	/**
	 * Requires mContext to be non-null. On first call it decodes the resource, crops it to a
	 * circle of radius width/2 (a 120px-wide image gives radius 60), and then recycles the source,
	 * because only the circular copy is kept.
	 */
	public void setPhoneHeadView(ImageView headView) {
		if (phoneHead == null) {
		    Bitmap defaultLargePhoneHead = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cnhphone_default);
		    phoneHead = ImageUtils.getCircleBitmap(defaultLargePhoneHead, defaultLargePhoneHead.getWidth()/2);
		    defaultLargePhoneHead.recycle();
		}
		headView.setImageBitmap(phoneHead);
	}
	/**
	 * Only contacts found in usersMap are handled; with an empty id, no manager or an unknown
	 * contact, it falls through to the positional default at the end.
	 */
	public void setMultiHeadView(CircleImageView headView, String userId, int pos) {
	    if (!TextUtils.isEmpty(userId) && usersMap != null) {
	        IWxContact contact = (IWxContact) usersMap.getContact(userId);
	            if (contact != null) {
	            onlineSet.add(contact.getLid());
	            String avatarPath = contact.getAvatarPath();
	            Bitmap defaultHead = this.defaultHead;
	            // The offline default is used when status is not 0, except for public-account ids
	            // and the user's own id, which keep the online default.
	            if(contact.getOnlineStatus()!=0 && !AccountUtils.isCnPublicUserId(contact.getLid()) && !contact.getLid().equals(selfId)){
	                defaultHead = BitmapCache.getDefaultHead(false);
	            }
	            if (!TextUtils.isEmpty(avatarPath)) {
	                // The handler flag is true exactly when online status is 0. The display object
	                // and bind both carry pos so the image lands in that slot of the multi-head
	                // view, decoded at half size.
	                AvatarOnlineHandler imgHandler = new AvatarOnlineHandler(headCache,
	                        shapeType, 0, contact.getOnlineStatus() == 0 ? true : false);
	                ImageLoaderOption option = new ImageLoaderOption.Builder().setDefaultBitmap(defaultHead)
	                        .setImageHandler(imgHandler).setImage(new MultiHeadDisplay(avatarPath, pos))
	                        .setDecodeOptions(getDecodeOptions())
	                        .build();
	                mImageLoader.bind(headView, avatarPath, option, pos);
	            } else {
	                if (contact.isNeedRequestServer()) {
	                    noHeadSet.add(contact.getLid());
	                }
	                headView.setImageBitmap(defaultHead);
	            }
	            return;
	        }
	    }
	    headView.setImageBitmap(defaultHead, pos);
	}

	/**
	 * Checks in order: public-account ids, phone ids, then contact lookup. isOnlineStatus chooses
	 * between the status-aware setter and the plain cached one.
	 */
	public void setHeadView(ImageView head, String userId,
			boolean isOnlineStatus) {
	    if (!TextUtils.isEmpty(userId) && AccountUtils.isCnPublicUserId(userId)) {
            setPublicHeadView(head, userId, null);
            return ;
        }
        if (!TextUtils.isEmpty(userId) && AccountUtils.isCnhPhoneUserId(userId)) {
            setPhoneHeadView(head);
            return ;
        }
	    if (!TextUtils.isEmpty(userId) && usersMap != null) {
			IContact contact = usersMap.getContact(userId);
			if (contact != null) {
				if (isOnlineStatus) {
					setOnlineHeadView(head, contact);
				} else {
					setNormalHeadView(head, contact);
				}
				return;
			}
		}
		head.setImageBitmap(defaultHead);
	}

	/**
	 * Phone conversations get the phone head. Otherwise the conversation id is looked up as a
	 * contact and always shown with online styling.
	 */
	public void setHeadView(ImageView head, IConversation conversation) {
	    if (conversation.getConversationType() ==  ConversationType.WxConversationType.Phone) {
	        setPhoneHeadView(head);
	        return;
	    }
		String userId = conversation.getConversationId();
		if (!TextUtils.isEmpty(userId) && usersMap != null) {
			IContact contact = usersMap.getContact(userId);
			if (contact != null) {
				setOnlineHeadView(head, contact);
				return;
			}
		}
		head.setImageBitmap(defaultHead);
	}

	/**
	 * Returns false only when an IWxContact has no avatar path and needs a server request; a null
	 * contact or a started bind returns true.
	 */
	public boolean setHeadView(ImageView head, IContact contact) {
		boolean loadSuccess = true;
		if (contact != null) {
		    // Public accounts are not added to onlineSet, so loadAyncHead does not refresh their
		    // status.
		    if (!(contact instanceof PubContact)) {
		        onlineSet.add(contact.getLid());
		    }
			Bitmap defaultHead = this.defaultHead;
			// Non-IWxContact contacts keep the online default; status 0 picks the online default
			// and any other value the offline one.
			if (contact instanceof IWxContact) {
				if (((IWxContact) contact).getOnlineStatus() == 0)
					defaultHead = this.defaultHead;
				else {
					defaultHead = BitmapCache.getDefaultHead(false);
				}
			}
			String headpath = contact.getAvatarPath();
			if (!TextUtils.isEmpty(headpath)) {
				// Public-account ids bind through the plain handler. Every other contact with a
				// path is cast to IWxContact, so it must be one or the cast fails.
				if (AccountUtils.isCnPublicUserId(contact.getLid())) {
					AvatarImageHandler imgHandler = new AvatarImageHandler(headCache, shapeType, 0);
					// Both branches decode at half size through getDecodeOptions, unlike
					// setOnlineHeadView.
					ImageLoaderOption option = new ImageLoaderOption.Builder().setDefaultBitmap(defaultHead).setDecodeOptions(getDecodeOptions())
							.setImageHandler(imgHandler).build();
					mImageLoader.bind(head, headpath, option);
				} else {
				    AvatarOnlineHandler imgHandler = new AvatarOnlineHandler(headCache,
                            shapeType, 0,((IWxContact)contact).getOnlineStatus() == 0 ? true : false);
                    ImageLoaderOption option = new ImageLoaderOption.Builder().setDefaultBitmap(defaultHead).setDecodeOptions(getDecodeOptions())
                            .setImageHandler(imgHandler).build();
                    mImageLoader.bind(head, headpath, option);
				}
			} else {
				if (contact instanceof IWxContact
						&& ((IWxContact) contact).isNeedRequestServer()) {
					noHeadSet.add(contact.getLid());
					loadSuccess = false;
				}
				head.setImageBitmap(defaultHead);
			}

		} else {
			head.setImageBitmap(this.defaultHead);
		}
		return loadSuccess;
	}

	/**
	 * Always uses the online default and the plain handler. It adds every contact to onlineSet,
	 * public accounts included.
	 */
	public void setHeadViewNoOnline(ImageView head, IContact contact) {
		if (contact != null) {
		    onlineSet.add(contact.getLid());
			String headpath = contact.getAvatarPath();
			if (!TextUtils.isEmpty(headpath)) {
				// A cache hit sets the bitmap synchronously and skips the loader.
				Bitmap bmp = headCache.get(headpath);
				if (bmp != null) {
					head.setImageBitmap(bmp);
				} else {
					AvatarImageHandler imgHandler = new AvatarImageHandler(
							headCache, shapeType, 0);
					ImageLoaderOption option = new ImageLoaderOption.Builder().setDefaultBitmap(defaultHead)
							.setImageHandler(imgHandler).build();
					mImageLoader.bind(head, headpath, option);
				}
			} else {
				if (contact instanceof IWxContact
						&& ((IWxContact) contact).isNeedRequestServer()) {
					noHeadSet.add(contact.getLid());
				}
				head.setImageBitmap(defaultHead);
			}
		} else{
			 head.setImageBitmap(defaultHead);
		}
	}

	/**
	 * Same choice of default and handler as setHeadView(ImageView, IContact), but decodes at full
	 * size and returns nothing.
	 */
	public void setOnlineHeadView(ImageView head, IContact contact) {
		if (contact != null) {
		    if (!(contact instanceof PubContact)) {
                onlineSet.add(contact.getLid());
            }
			Bitmap defaultHead = this.defaultHead;
			if (contact instanceof IWxContact) {
				if (((IWxContact) contact).getOnlineStatus() == 0)
					defaultHead = this.defaultHead;
				else {
					defaultHead = BitmapCache.getDefaultHead(false);
				}
			}
			String headpath = contact.getAvatarPath();
			if (!TextUtils.isEmpty(headpath)) {
				if (AccountUtils.isCnPublicUserId(contact.getLid())) {
					AvatarImageHandler imgHandler = new AvatarImageHandler(headCache, shapeType, 0);
					ImageLoaderOption option = new ImageLoaderOption.Builder().setDefaultBitmap(defaultHead)
							.setImageHandler(imgHandler).build();
					mImageLoader.bind(head, headpath, option);
				} else {
				    AvatarOnlineHandler imgHandler = new AvatarOnlineHandler(headCache,
                            shapeType, 0,((IWxContact)contact).getOnlineStatus() == 0 ? true : false);
                    ImageLoaderOption option = new ImageLoaderOption.Builder().setDefaultBitmap(defaultHead)
                            .setImageHandler(imgHandler).build();
                    mImageLoader.bind(head, headpath, option);
				}
			} else {
				if (contact instanceof IWxContact
						&& ((IWxContact) contact).isNeedRequestServer()) {
					noHeadSet.add(contact.getLid());
				}
				head.setImageBitmap(defaultHead);
			}
		} else{
		    head.setImageBitmap(defaultHead);
		}
	}
	
	/**
	 * Same as setOnlineHeadView, except it never adds to onlineSet, so these rows get no status
	 * refresh from loadAyncHead.
	 */
	public void setNoOnlineHeadView(ImageView head, IContact contact) {
        if (contact != null) {
            Bitmap defaultHead = this.defaultHead;
            if (contact instanceof IWxContact) {
                if (((IWxContact) contact).getOnlineStatus() == 0)
                    defaultHead = this.defaultHead;
                else {
                    defaultHead = BitmapCache.getDefaultHead(false);
                }
            }
            String headpath = contact.getAvatarPath();
            if (!TextUtils.isEmpty(headpath)) {
                if (AccountUtils.isCnPublicUserId(contact.getLid())) {
                    AvatarImageHandler imgHandler = new AvatarImageHandler(headCache, shapeType, 0);
                    ImageLoaderOption option = new ImageLoaderOption.Builder().setDefaultBitmap(defaultHead)
                            .setImageHandler(imgHandler).build();
                    mImageLoader.bind(head, headpath, option);
                } else {
                    AvatarOnlineHandler imgHandler = new AvatarOnlineHandler(headCache,
                            shapeType, 0,((IWxContact)contact).getOnlineStatus() == 0 ? true : false);
                    ImageLoaderOption option = new ImageLoaderOption.Builder().setDefaultBitmap(defaultHead)
                            .setImageHandler(imgHandler).build();
                    mImageLoader.bind(head, headpath, option);
                }
            } else {
                if (contact instanceof IWxContact
                        && ((IWxContact) contact).isNeedRequestServer()) {
                    noHeadSet.add(contact.getLid());
                }
                head.setImageBitmap(defaultHead);
            }
        } else{
            head.setImageBitmap(defaultHead);
        }
    }

	/**
	 * Ignores online status and onlineSet. It reuses a cached bitmap when present and otherwise
	 * binds with the online default.
	 */
	public void setNormalHeadView(ImageView head, IContact contact) {
		if (contact != null) {
			String headpath = contact.getAvatarPath();
			if (!TextUtils.isEmpty(headpath)) {
				Bitmap bmp = headCache.get(headpath);
				if (bmp != null) {
					head.setImageBitmap(bmp);
				} else {
					AvatarImageHandler imgHandler = new AvatarImageHandler(
							headCache, shapeType, 0);
					ImageLoaderOption option = new ImageLoaderOption.Builder().setDefaultBitmap(defaultHead)
							.setImageHandler(imgHandler).build();
					mImageLoader.bind(head, headpath, option);
				}
			} else {
				if (contact instanceof IWxContact
						&& ((IWxContact) contact).isNeedRequestServer()) {
					noHeadSet.add(contact.getLid());
				}
				head.setImageBitmap(defaultHead);
			}
		}
		else{
		    head.setImageBitmap(defaultHead);
		}
	}

	/**
	 * 设置强制更新头像（距上次更新超过一天或时间异常时）
	 * @param contact
	 */
    public void addForceUpdate(IWxContact contact) {
        if(contact instanceof PubContact)
            return;
        // Elapsed time since the last profile update. After 25 hours it is 90,000,000 ms, above
        // 86,400,000, so the id is queued. A negative value arises when the stored time is later
        // than now.
        long now = System.currentTimeMillis() - contact.getLastUpdateProfile();
        if (now > 1000 * 60 * 60 * 24 || now < 0) {
            noHeadSet.add(contact.getLid());
            // Resetting the timestamp makes further calls within the next day skip the contact.
            contact.setLastUpdateProfile(System.currentTimeMillis());
        }
    }
	
	/**
	 * 立即发起等待中的图片加载请求
	 */
	public void loadLazyImage() {
		mImageLoader.flushRequests();
		
	}

	/**
	 * 设置可见的最大个数
	 * 
	 * @param visableCount
	 *            可见对象的个数
	 */
	public void setMaxVisible(int visableCount) {
		this.maxVisibleCount = visableCount;
	}
	
	/**
	 * inSampleSize 2 decodes at half width and height, so a 200x200 avatar becomes 100x100 and
	 * uses a quarter of the pixels. Only setHeadView(ImageView, IContact) and setMultiHeadView use
	 * it.
	 */
	private BitmapFactory.Options getDecodeOptions() {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 2;
		option.inJustDecodeBounds = false;
		return option;
	}
}
