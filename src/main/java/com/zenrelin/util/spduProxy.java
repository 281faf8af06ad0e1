package com.zenrelin.util;

import com.zenrelin.base.SpduClientBase;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * A proxy setting that will be used when connect to the server which represented 
 * by an URL. Besides the plain proxy types, it carries a direct type telling
 * whether HTTP or SPDY is used.
 */

public class spduProxy 
{
	/**
	 * A {@code Type} represents the type of a Proxy. Four types are defined.
	 */
	public enum spduProxyType {
		/**
		 * DIRECT means that there is a direct connecton and no proxy involved.
		 */
		DIRECT,
		
		/**
		 * HTTP means that we use the HTTP protocol to go through a proxy.
		 */
		HTTP,
		
		/**
		 * SOCKS means that we use a SOCKS V4 or V5 proxy.
		 */
		SOCKS,
		
		/**
		 * SPDY means that we use a SPDY server.
		 */
		SPDY,
	};
	/**
	 * Chosen from mode bits only for DIRECT proxies; other types keep HTTP unless set.
	 */
	public enum spduProxyDirectType{
		/**
		 * HTTP means that we use the explicit HTTP proxy to go through a http proxy.
		 */
		HTTP,
		
		/**
		 * SPDY means that we use SPDY protocol to go through one SPDY server
		 */
		SPDY,
		DEFAULT,
	}
	
	/**
	 * The Type represented by this instance of spduProxy.
	 */
	private spduProxyType type = spduProxyType.DIRECT;
	
	/**
	 * The directType represented by this instance of spduProyx.
	 */
	private spduProxyDirectType directType = spduProxyDirectType.HTTP;
	
	/**
	 * The InetSocketAddress represented by this instance of spduProxy.
	 */
	private InetSocketAddress address = new InetSocketAddress("0.0.0.0", 0);
	
	/**
	 * Constructs a spdu Proxy instance.
	 * <ul><li>If the given address is NULL, it will be kept as "0.0.0.0:0".</li>
	 *     <li>If the type is DIRECT, the mode bits choose HTTP, SPDY or
	 *     DEFAULT as direct type. </li>
	 * </ul>
	 */
	public spduProxy(spduProxyType type, InetSocketAddress address, int mode) {
		if(address != null) {
			this.address = address;
		}
		this.type = type;
		if(this.type == spduProxyType.DIRECT) {
			// The HTTP bit is tested first, so mode 3 gives HTTP; mode 0 or 4 gives DEFAULT.
			if((mode & SpduClientBase.MODE_HTTP) != 0) {
				directType = spduProxyDirectType.HTTP;
			} else if((mode & SpduClientBase.MODE_SPDY) != 0) {
				directType = spduProxyDirectType.SPDY;
			} else {
				directType = spduProxyDirectType.DEFAULT;
			}
		}
	}
	
	/**
	 * Constructs a spdu Proxy instance from a Proxy object. The direct type 
	 * and spdu Proxy type information can be got from the type of the parameter.
	 */
	public spduProxy(Proxy proxy) {
		// Proxy.address() is null for a DIRECT proxy, so the default address is kept.
		if(proxy.address() != null) {
			this.address = (InetSocketAddress)proxy.address();
		}
		// Other types leave directType at its HTTP default; no Proxy type maps to SPDY.
		if(proxy.type() == Proxy.Type.DIRECT) {
			this.type = spduProxyType.DIRECT;
			this.directType = spduProxyDirectType.HTTP;
		} else if (proxy.type() == Proxy.Type.HTTP) {
			this.type = spduProxyType.HTTP;
		} else if (proxy.type() == Proxy.Type.SOCKS) {
			this.type = spduProxyType.SOCKS;
		}
	}
	/**
	 * Sets the direct type.
	 * @param directType
	 */
	public void setProxyDirectType(spduProxyDirectType directType) 
	{
		this.directType = directType;
	}
	
	public spduProxyDirectType directType() 
	{
		return directType;
	}
	
	public void setProxyType(spduProxyType type) 
	{
		this.type = type;
	}
	
	public spduProxyType type() 
	{
		return type;
	}
	
	public InetSocketAddress address() 
	{
		return address;
	}
	
	/**
	 * Returns the instance of Proxy according to spdu proxy
	 * @param spdu_proxy contains infromation of proxy
	 * @return java Proxy 
	 */
	public static Proxy proxyFromSpdu(spduProxy spdu_proxy) 
	{
		Proxy sys_proxy = null;
		Proxy.Type type = Proxy.Type.DIRECT;
		// SPDY has no java.net counterpart, so it falls through as DIRECT and yields
		// Proxy.NO_PROXY.
		if(spdu_proxy.type() == spduProxyType.DIRECT) {
			type = Proxy.Type.DIRECT;
		} else if (spdu_proxy.type() == spduProxyType.HTTP) {
			type = Proxy.Type.HTTP;
		} else if (spdu_proxy.type() == spduProxyType.SOCKS) {
			type = Proxy.Type.SOCKS;
		}
		// a DIRECT Proxy cannot be built with an address
		if (type == Proxy.Type.DIRECT) {
			return Proxy.NO_PROXY;
		}
		sys_proxy = new Proxy(type, spdu_proxy.address);
		return sys_proxy;
	}
	
	/**
	 * Return whether the current proxy has been resolved. Only when the
	 * direct type is not DEFAULT and the address is not "0.0.0.0:0",
	 * we can say this spdu proxy is a resolved proxy.
	 * @return boolean
	 */
	public boolean resolved()
	{
		boolean resolved = true;
		if(directType == spduProxyDirectType.DEFAULT) {
			resolved = false;
		} else if(address.toString().equals("/0.0.0.0:0")) {
			resolved = false;
		}
		return resolved;		
	}
	
	/*
	 * return if the current proxy is a SPDY proxy
	 */
	public boolean isSpdy()
	{
		// SPDY counts when the type is SPDY, or when a DIRECT or HTTP type carries the SPDY direct
		// type.
		if(this.type == spduProxy.spduProxyType.DIRECT && 
				this.directType == spduProxy.spduProxyDirectType.SPDY) {
			return true;
		} else if(this.type == spduProxy.spduProxyType.SPDY) {
			return true;
		} else if(this.type == spduProxy.spduProxyType.HTTP && 
				this.directType == spduProxy.spduProxyDirectType.SPDY) {
			return true;
		}
		return false;
	}
	
	public void resetProxy(spduProxyType type, spduProxyDirectType directType, InetSocketAddress addr)
	{
		// Unlike the constructors, addr is stored as given, null included.
		this.type = type;
		this.directType = directType;
		this.address = addr;
	}
}
