/*
 * X509TrustManager that first tries to anchor a server chain to a certificate loaded from the
 * app's assets, and otherwise falls back to the platform's default trust manager. The constructor
 * loads the asset certificate and takes the first X509TrustManager from the default
 * TrustManagerFactory; after a logged failure, either one can be null. checkServerTrusted uses the
 * asset certificate only when the leaf subject contains one of two fixed domain suffixes.
 * Otherwise, or when that path fails, it delegates to checkWithDefault, which throws if no default
 * manager exists.
 */
package android.taobao.windvane.connect;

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

/**
 * TLS/SSL安全策略
 */
public class TaoX509TrustManager implements X509TrustManager {
    //客户端安装的根证书
    Certificate               m_verisignCert   = null;
    //系统默认的证书校验类
    X509TrustManager          m_defaultMgr     = null;
    
    /**
     * The constructor throws only if closing the asset stream fails, because load and factory
     * errors are caught and logged.
     */
    public TaoX509TrustManager(Application context, String certName) throws Exception {
        InputStream in = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            in = context.getAssets().open(certName);
            m_verisignCert = cf.generateCertificate(in);
        } catch (Exception e) {
            e.printStackTrace();
            m_verisignCert = null;
            TaoLog.e("usertrack_data", "1,verisign.cer load fail");
        } finally {
            if (in != null) {
                in.close();
            }
        }

        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore initialises the factory with the platform's default trusted CA set.
            tmf.init((KeyStore) null);
            TrustManager[] ts = tmf.getTrustManagers();

            // The first X509TrustManager found wins; if there is none, m_defaultMgr stays null.
            for (int i = 0; i < ts.length; i++) {
                if (ts[i] instanceof X509TrustManager) {
                    m_defaultMgr = (X509TrustManager) ts[i];
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            m_defaultMgr = null;
            TaoLog.e("usertrack_data", "6,got default trust fail");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] arg0, String arg1)
            throws CertificateException {
        TaoLog.d("https","checkClientTrusted");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        TaoLog.d("https","https verify begin");
        //如果根证书有效，在对证书链校验
        if (m_verisignCert != null) {
            boolean isAllowed = false;
            // An empty chain leaves isAllowed false, which leads straight to the default check.
            if(chain.length > 0) {
                try {
                    String name = chain[0].getSubjectX500Principal().getName();
                    TaoLog.d("https",name);
                    // The whole distinguished-name string is searched, so the suffix counts in any
                    // attribute.
                    isAllowed = name.contains(".taobao.com");
                    if(!isAllowed){
                        isAllowed = name.contains(".alipay.com");
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(isAllowed){
                String errorMessage = "";
                boolean haserror = true;
                // Walks up the chain from the leaf. A certificate outside its validity dates makes
                // the whole check throw with no fallback. The first certificate that verifies
                // against the asset key, with every link below it passing verifyLinks, ends the
                // search. For example, with [leaf, intermediate], if the leaf fails then i=1 tries
                // the intermediate, and verifyLinks(chain,1) then checks the leaf against the
                // intermediate.
                for (int i = 0; i < chain.length; i++) {
                    X509Certificate cert = chain[i];
                    try {
                        cert.checkValidity();
                    } catch (CertificateExpiredException e) {
                        throw e;
                    } catch (CertificateNotYetValidException e) {
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new CertificateException(e);
                    }

                    try {
                        cert.verify(m_verisignCert.getPublicKey());
                        verifyLinks(chain, i);
                        TaoLog.d("https","--- verify success:" + cert.getSubjectDN());
                        haserror = false;
                        break;
                    } catch (InvalidKeyException e) {
                        errorMessage = e.getMessage();
                    } catch (NoSuchAlgorithmException e) {
                        errorMessage = e.getMessage();
                    } catch (NoSuchProviderException e) {
                        errorMessage = e.getMessage();
                    } catch (SignatureException e) {
                        errorMessage = e.getMessage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // When no certificate anchors to the asset certificate, the default manager makes
                // the final decision.
                if(haserror){
                    TaoLog.d("https", " customize https verify failed:"+errorMessage);
                    checkWithDefault(chain, authType);
                }
            }
            else {
                checkWithDefault(chain, authType);
            }
        } else {
            //使用系统默认的安全策略
            checkWithDefault(chain, authType);   //系统默认检验类，判断是否为CA机构颁发
        }
    }

    /**
     * Checks that chain[j] is signed by chain[j+1] for j from 0 to end-1; with end 0 nothing is
     * checked, and the caller's index keeps end below chain.length.
     */
    private static void verifyLinks(X509Certificate[] chain, int end)
            throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException {
        for (int j = 0; j < end; j++) {
            chain[j].verify(chain[j + 1].getPublicKey());
        }
    }

    /**
     * Failures from the default manager that are not CertificateException are wrapped, so callers
     * only ever see CertificateException.
     */
    private void checkWithDefault(X509Certificate[] chain, String authType)
            throws CertificateException {
        if (m_defaultMgr == null) {
            throw new CertificateException("default trust manager unavailable");
        }
        try {
            m_defaultMgr.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new CertificateException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

}
