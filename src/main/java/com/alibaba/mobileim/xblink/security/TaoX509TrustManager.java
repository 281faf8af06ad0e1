/*
 * Decides whether a TLS server's certificate chain is trusted, preferring a root certificate
 * loaded from an app asset and otherwise delegating to the platform's default X509 trust manager.
 * The constructor loads both, leaving either field null when loading fails. checkServerTrusted
 * uses the custom root only when the leaf subject name contains one of two fixed substrings. It
 * then walks the chain checking validity dates and looks for a certificate signed by that root,
 * following issuer links between CA certificates. Any other case, or a failed custom check, goes
 * to checkDefaultTrusted, which throws when no default manager exists.
 */
package com.alibaba.mobileim.xblink.security;

import android.app.Application;

import com.alibaba.mobileim.xblink.util.TaoLog;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

//注意：只检测主体，不检测证书链
public class TaoX509TrustManager implements X509TrustManager {
	private final static String TAG = "TaoX509TrustManager";
	/**
	 * Root certificate from the asset; when it is null, every server check uses the default
	 * manager.
	 */
	Certificate m_verisignCert;
	X509TrustManager m_defaultMgr;
	public TaoX509TrustManager(Application context,String certFileInAssets) throws Exception {
		m_verisignCert = null;
		m_defaultMgr = null;
		//---------init the verisign root cert
		CertificateFactory certFactory;
		InputStream is = null;
		try {
			certFactory = CertificateFactory.getInstance("X.509");
			is = context.getAssets().open(certFileInAssets);//the certFile is named as verisign.cer
			m_verisignCert = certFactory.generateCertificate(is);
		}catch(Exception e){
			TaoLog.e(TAG, ""+e);
			m_verisignCert = null;
			TaoLog.e("usertrack_data", "1,verisign.cer load fail");
		}
		finally {
			if (is!=null) {
				is.close();
			}
		}
		//-----------init the default mgr-------------
		try{
			final String Default_Alg = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(Default_Alg);
			//the param KeyStore = null , so use default truststore
			tmf.init((KeyStore)null);
			TrustManager[] trustManagers = tmf.getTrustManagers();
			// The first X509TrustManager found is kept; if the factory returns none, m_defaultMgr
			// stays null and every default check throws.
			for (TrustManager trustManager : trustManagers) {
	            if (trustManager instanceof X509TrustManager) {
	                m_defaultMgr = (X509TrustManager) trustManager;
	                break;
	            }
	        }
		}catch(Exception e){
			TaoLog.e(TAG, ""+e);
			m_defaultMgr = null;
			TaoLog.e("usertrack_data", "6,got default trust fail");
		}
	}
	
	public void checkClientTrusted(X509Certificate[] chain,String authType)throws CertificateException {
		TaoLog.d("https","checkClientTrusted");
	}
	public void checkServerTrusted(X509Certificate[] chain,String authType)throws CertificateException {
		TaoLog.d("https","https verify begin");
		if (m_verisignCert == null) {
			//no custom root cert, use default trust
			checkDefaultTrusted(chain, authType);
		}
		else{
			boolean bHostValid = false;
			// An empty chain leaves bHostValid false, so it goes to default trust.
			if (chain.length > 0) {
				try{
					String subjectName = chain[0].getSubjectX500Principal().getName();
					TaoLog.d("https",subjectName);
					bHostValid = subjectName.contains(".shop.example");
					if(!bHostValid) bHostValid= subjectName.contains(".pay.example");
				}catch(Exception e){
					TaoLog.e(TAG, ""+e);
				}
			}
			//校验结果
			if (bHostValid) {
				boolean bCertValid = false;
				String failMsg="";
				for(int i = 0; i < chain.length; i++){
					X509Certificate cert = chain[i];
					//有效期检测
					try{
						// Expired or not-yet-valid certificates fail the whole check at once, with
						// no default fallback; other errors here are only logged.
						cert.checkValidity();	
					}catch(CertificateExpiredException e1){
						throw e1;
					}catch(CertificateNotYetValidException e2){
						throw e2;
					}catch(Exception e){
						TaoLog.e(TAG, ""+e);
					}
					//签名验证
					try {
						cert.verify(m_verisignCert.getPublicKey());
						TaoLog.d("https","--- verify success:" + cert.getSubjectDN());
						bCertValid = true;	
						break;//verify success, 只要验证成功，就不再检测其它证书
					}
					catch (InvalidKeyException e3){
						failMsg = e3.getMessage();
					}
					catch (NoSuchAlgorithmException e4) {
						failMsg = e4.getMessage();
					}
					catch (NoSuchProviderException e5) {
						failMsg = e5.getMessage();
					}
					catch (SignatureException e6) {
						failMsg = e6.getMessage();
					}
					catch (Exception e1) {
						TaoLog.e(TAG, ""+e1);
					}
					//未被根证书签名时，必须由链中下一张CA证书签名
					if (i + 1 >= chain.length || !isIssuedBy(cert, chain[i + 1])) {
						break;
					}
				}
				if (!bCertValid) {
					TaoLog.d("https"," customize https verify failed:" + failMsg);
					//verify fail, just use default trust
					checkDefaultTrusted(chain, authType);
				}
			}
			else {
				//host not covered by the custom root cert, use default trust
				checkDefaultTrusted(chain, authType);
			}
		}
	}

	private static boolean isIssuedBy(X509Certificate cert, X509Certificate issuer) {
		try {
			// getBasicConstraints returns -1 for a non-CA certificate, so such an issuer is never
			// followed.
			if (issuer.getBasicConstraints() < 0) {
				return false;
			}
			cert.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			TaoLog.e(TAG, ""+e);
			return false;
		}
	}

	//fall back to the platform's default trust; without it the chain can't be verified
	private void checkDefaultTrusted(X509Certificate[] chain,String authType)throws CertificateException {
		if (m_defaultMgr == null) {
			throw new CertificateException("no default trust manager");
		}
		try {
			m_defaultMgr.checkServerTrusted(chain, authType);
		}catch(CertificateException e2){
			throw e2;
		}catch(Exception e1){
			TaoLog.e(TAG, ""+e1);
			throw new CertificateException(e1);
		}
	}
	
	public X509Certificate[] getAcceptedIssuers(){
		return null;	
	}
}
