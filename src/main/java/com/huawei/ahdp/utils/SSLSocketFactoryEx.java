/*
 * Builds a TLS socket factory that checks server certificates against certificates bundled as app
 * assets and falls back to the platform's default trust store when none load. The constructor
 * reads the SSL-verify user setting, loads the asset certificates, wraps performSSLCheck in an
 * anonymous X509TrustManager, and initialises sslContext. With a PKCS12 client key available it
 * sets up two-way authentication; otherwise it sets up one-way. Every createSocket overload
 * delegates to that context's factory, then passes the socket through applyTlsCompatibility to
 * adjust its cipher suites and protocols. getInstance keeps one shared instance in a static field.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.huawei.ahdp.AhdpApplication;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.service.LibHDP;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLSocketFactoryEx extends SSLSocketFactory 
{  
    /**
     * Created during field initialisation, before the constructor body runs; the constructor must
     * call init on it, and every createSocket overload reads its factory.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");  

    /**
     * Used as the lower bound for array lengths and as index zero into trust-manager arrays.
     */
    public static final int DUMMY_VALUE = 0;
    /**
     * Set by the first successful getInstance call; stays null while construction keeps failing.
     */
    private static SSLSocketFactoryEx sharedInstance = null;
    /**
     * SSL校验开关, 默认关闭.
     * Boolean
     */
    private boolean sslVerifyEnabled = false;
    /**
     * 证书文件列表.
     * List
     */
    private List<Certificate> certificates = null;
  
    /**
     * Lazy shared instance: once set, the context argument of later calls is ignored. If the
     * constructor throws, the exception is printed, null is returned, and the next call tries
     * again.
     */
    public static SSLSocketFactoryEx getInstance(Context context)
    {
    	if (sharedInstance != null)
        {
            return sharedInstance;
        }

        try
        {
            sharedInstance = new SSLSocketFactoryEx(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sharedInstance;
    }
    
    public SSLSocketFactoryEx(Context context) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException {
        // Only the exact stored value 1 enables verification; any other value leaves it off.
        this.sslVerifyEnabled = HDPSettings.get(context, HDPSettings.Sym.USER_SETTING_ENABLE_SSL) == 1;
        Log.i("SSLSocketFactoryEx", new StringBuilder("mIsEnableSSLVerify: ")
                .append(sslVerifyEnabled).toString());
        // Load the certificates
        if (context != null) {
            Log.i("SSLSocketFactoryEx", "Begin load certificates.");
            // The application object must be an AhdpApplication; otherwise the ClassCastException
            // leaves the constructor and getInstance returns null.
            AhdpApplication applicationContext = (AhdpApplication) context.getApplicationContext();
            this.certificates = new ArrayList<Certificate>(2);
            AssetManager assetManager = context.getAssets();
            // 加载证书
            String[] certificateNames = applicationContext.getExtraProcessNames();
            InputStream certStream = null;
            // Each name is opened as an asset and parsed as one X.509 certificate. A missing or
            // unparsable file is logged and skipped, so the list can hold fewer certificates than
            // names, or none, which sends performSSLCheck to the system trust store.
            for (String name : certificateNames) {
                try {
                    if (assetManager != null) {
                        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                        certStream = assetManager.open(name);
                        if (certStream != null) {
                            this.certificates.add(certificateFactory.generateCertificate(certStream));
                            Log.i("SSLSocketFactoryEx", "Load certificates " + name + " success!");
                        }
                    }
                } catch (Exception e) {
                    Log.e("SSLSocketFactoryEx", "Load certificates failed! Exception: "
                            + e.getMessage());
                } finally {
                    // Runs after every attempt so each opened asset stream is closed before the
                    // next name is tried.
                    if (certStream != null) {
                        try {
                            certStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

	        // Client checks only log. Server checks reject null or empty chains and a null
	        // authType, then decide acceptance from performSSLCheck and the verify setting.
	        X509TrustManager trustManager = new X509TrustManager() {

	            @Override
	            public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) {
	                Log.i("SSLSocketFactoryEx", "checkClientTrusted begin! authType：" + authType);
	            }

	            @Override
	            public void checkServerTrusted(X509Certificate[] x509Certificates, String authType)
	                    throws CertificateException {
	                Log.i("SSLSocketFactoryEx", "checkServerTrusted begin!");
	                if (x509Certificates == null) {
	                    throw new IllegalArgumentException(
	                            "checkServerTrusted: X509Certificate array is null");
	                }

	                // An empty chain throws IllegalArgumentException, not CertificateException,
	                // like the null case above.
	                if (!(x509Certificates.length > DUMMY_VALUE)) {
	                    throw new IllegalArgumentException(
	                            "checkServerTrusted: X509Certificate is empty");
	                }

	                if (!(authType != null)) {
	                    throw new CertificateException(
	                            "checkServerTrusted: AuthType is null.");
	                }

                    boolean isCheckPass = false;
	                // Any exception from the check is logged by type and leaves isCheckPass false;
	                // whether that rejects the connection is decided below.
	                try {
	                    isCheckPass = performSSLCheck(x509Certificates, authType);
	                } catch (KeyStoreException e) {
	                    Log.w("SSLSocketFactoryEx", new StringBuilder(
	                            "Certificate warning: KeyStoreException, ").append(
	                                    e.toString()).toString());
	                } catch (NoSuchAlgorithmException e) {
	                    Log.w("SSLSocketFactoryEx", new StringBuilder(
	                            "Certificate warning: NoSuchAlgorithmException, ").append(
	                                    e.toString()).toString());
	                } catch (java.security.cert.CertificateExpiredException e) {
	                    Log.w("SSLSocketFactoryEx", new StringBuilder(
	                            "Certificate warning: The certificate is expired, ").append(
	                            e.toString()).toString());
	                } catch (java.security.cert.CertificateNotYetValidException e) {
	                    Log.w("SSLSocketFactoryEx", new StringBuilder(
	                            "Certificate warning: The certificate is not yet valid, ").append(
	                            e.toString()).toString());
	                } catch (CertificateException e) {
	                    Log.w("SSLSocketFactoryEx",
	                            new StringBuilder("Certificate warning: The certificate is invalid, ").append(
	                                    e.toString()).toString());
	                } catch (Exception e) {
	                    Log.w("SSLSocketFactoryEx",
	                            new StringBuilder("Certificate warning: Exception, ").append(
	                                    e.toString()).toString());
	                    e.printStackTrace();
	                }

                    // 开启SSL校验时, 校验失败则拒绝连接
                    if (!isCheckPass && sslVerifyEnabled) {
                        // With verification off, a failed or throwing check is only logged and the
                        // handshake continues; with it on, any failure rejects the server.
                        throw new CertificateException(
                                "checkServerTrusted: certificate verification failed");
                    }
	                Log.v("SSLSocketFactoryEx", "checkServerTrusted success");
	            }

	            @Override
	            public X509Certificate[] getAcceptedIssuers() {
	                Log.i("SSLSocketFactoryEx", "getAcceptedIssuers begin!");
	                return null;
	            }
	        };

        //双向签名证书认证
		if(this.sslVerifyEnabled && LibHDP.keyStore_pass != null && LibHDP.keyStore_path != null) {
			Log.i("SSLSocketFactoryEx", "double ssl verify");
			
			// In this two-way branch the trust manager is wrapped before use, while the one-way
			// branch below passes it directly.
			TrustManager[] trustManagers = new TrustManager[] { new TolerantTrustManager(trustManager) };
			KeyManagerFactory keyManagerFactory = null;
		    KeyStore keyStore = KeyStore.getInstance("PKCS12");
		    KeyManager[] keyManagers;
		    InputStream keyStoreStream = null;
			try {
		        // The keystore path and encrypted password come from static LibHDP fields;
		        // KmcEncrypter decrypts the password for both the load and the key-manager init.
		        // Load failures are printed and construction carries on with the keystore possibly
		        // unloaded.
		        keyStoreStream = new FileInputStream(LibHDP.keyStore_path);
		        keyStore.load(keyStoreStream, KmcEncrypter.decryptPassWord(LibHDP.keyStore_pass));
		    } catch (IOException e) {
		        e.printStackTrace();
		    } catch (CertificateException e) {
		        e.printStackTrace();
		    } catch (Exception e) {
		        e.printStackTrace();
		    } finally {
		    	try {
		    		// keyStoreStream stays null when the file cannot be opened; any exception from
		    		// closing is swallowed here.
		    		keyStoreStream.close();
		    	} catch (Exception e) {
		    		// ignore
		    	}
		    }

		    keyManagerFactory = KeyManagerFactory.getInstance("X509");
		    try {
		    	// An init failure is only logged; getKeyManagers is still called on the factory
		    	// afterwards.
		    	keyManagerFactory.init(keyStore, KmcEncrypter.decryptPassWord(LibHDP.keyStore_pass));
		    } catch (Exception e) {
		    	Log.e("keyManagerFactory.init", e.toString());
		    }
		    keyManagers = keyManagerFactory.getKeyManagers();
			
			// A null SecureRandom lets the context choose its default randomness source.
			sslContext.init(keyManagers, trustManagers, null);
		//单向签名证书认证
		} else {
	        // One-way case: no key managers are given, so the client presents no certificate of
	        // its own.
	        sslContext.init(null, new TrustManager[]{trustManager}, null);
		}
    }  
    
    /**
     * Perform SSL check.
     * 
     * @param x509Certificates
     *            Certificate array
     * @param authType
     *            the key exchange algorithm used
     * @throws KeyStoreException
     *             .
     * @throws CertificateException
     *             .
     * @throws NoSuchAlgorithmException
     *             .
     * @throws InvalidKeyException
     *             .
     * @throws NoSuchProviderException
     *             .
     * @throws SignatureException
     *             .
     */
    public boolean performSSLCheck(X509Certificate[] x509Certificates, String authType)
            throws KeyStoreException, CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        // ret becomes true only in the fallback branch, after the platform trust manager returns
        // without throwing.
        boolean ret = false;
        if (this.certificates != null && !this.certificates.isEmpty()) {
            Log.i("SSLSocketFactoryEx", "mCertificates is not empty, verify the certificate.");
            // 使用预置的证书校验(按数组中先后顺序校验)
            X509Certificate x509Certificate;
            PublicKey key = null;
            // Walks the asset certificates in load order and stops at the first one whose public
            // key verifies the server's leaf certificate.
            Iterator<Certificate> iterator = this.certificates.iterator();
            while (iterator.hasNext()) {
                Certificate trustedCertificate = iterator.next();
                // 这里确保了在当前存在一个有效证书验证通道前不返回错误
                try {
                    // Only the leaf (index 0) is checked: first its validity period against the
                    // current time, then its signature against the trusted certificate's key.
                    // Example with assets A and B: if verifying with A's key throws, B remains and
                    // the loop goes on. If B verifies, true is returned; if B also fails, B's
                    // exception is rethrown.
                    if (x509Certificates.length > DUMMY_VALUE) {
                        x509Certificate = x509Certificates[0];
                        x509Certificate.checkValidity();
                        key = trustedCertificate.getPublicKey();
                        x509Certificate.verify(key);

                        // 任意一个证书通过即通过
                        return true;
                    }
                } catch (Exception e) {
                    // 所有的证书都不通过才抛出异常
                    if (!iterator.hasNext()) {
                        throw e;
                    }
                }
            }
            // Reached only when the incoming chain is empty, since every non-empty attempt either
            // returns true, continues or throws.
            return false;
        } else {
            Log.i("SSLSocketFactoryEx", "mCertificates is empty.");
            // Every certificate in the chain must be within its validity period; the first expired
            // or not-yet-valid one throws.
            for (X509Certificate x509Certificate : x509Certificates) {
                x509Certificate.checkValidity();
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance("X509");
            // A null KeyStore makes the factory use the platform's default trust anchors.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The first manager returned is assumed to be an X509TrustManager.
            X509TrustManager trustManager = (X509TrustManager) trustManagers[DUMMY_VALUE];
            // Throws CertificateException when the chain does not lead to a default trust anchor,
            // so the next line runs only on success.
            trustManager.checkServerTrusted(x509Certificates, authType);
            ret = true;
        }
        return ret;
    }

    @Override  
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)  
            throws IOException   
    {  
    	// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
    	// socket also closes the underlying one.
    	Socket sock = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    	SSLSocketFactoryEx.applyTlsCompatibility(sock);
        return sock;
    }  
  
    @Override   
    public String[] getDefaultCipherSuites()   
    {  
        return new String[0];  
    }  
       
    @Override   
    public String[] getSupportedCipherSuites()   
    {  
        return new String[0];  
    }  
	private static Socket applyTlsCompatibility(Socket sock)
	{
		// First step: if the socket supports SSL_RSA_WITH_3DES_EDE_CBC_SHA but has not enabled it,
		// the suite is appended to the enabled list. Example: enabled [X, Y] becomes [X, Y,
		// SSL_RSA_WITH_3DES_EDE_CBC_SHA].
		if (sock instanceof SSLSocket)
		{
			SSLSocket sslSock = (SSLSocket) sock;

			String[] availableCipherSuites = sslSock.getSupportedCipherSuites();
			boolean cipherSuiteSupported = false;
			if (null != availableCipherSuites)
			{
				for (String cipher : availableCipherSuites)
				{
					if ("SSL_RSA_WITH_3DES_EDE_CBC_SHA".equals(cipher))
					{
						cipherSuiteSupported = true;
					}
				}
			}
			String[] ciphers = sslSock.getEnabledCipherSuites();
			boolean cipherSuiteEnabled = false;
			if (null != ciphers)
			{
				for (String cipher : ciphers)
				{
					if ("SSL_RSA_WITH_3DES_EDE_CBC_SHA".equals(cipher))
					{
						cipherSuiteEnabled = true;
					}
				}
			}

			if (!cipherSuiteEnabled && cipherSuiteSupported)
			{
				String[] newCiphers = new String[ciphers.length + 1];
				System.arraycopy(ciphers, 0, newCiphers, 0, ciphers.length);
				newCiphers[ciphers.length] = "SSL_RSA_WITH_3DES_EDE_CBC_SHA";
				sslSock.setEnabledCipherSuites(newCiphers);
			}
		}

		// 支持TLS时主动开启TLSv1/TLSv1.1/TLSv1.2
		boolean isAndroidSSLSocket = sock instanceof SSLSocket;
		// If any of TLSv1, TLSv1.1 or TLSv1.2 is supported, the enabled protocols are replaced by
		// exactly these three, dropping any others that were enabled. If none is supported, the
		// socket is left as it is.
		if (isAndroidSSLSocket)
		{
			SSLSocket sslSock = (SSLSocket) sock;
			String[] supportProtocols = sslSock.getSupportedProtocols();
			boolean shouldEnableTLS = false;
			for (String protocol : supportProtocols)
			{
				if (protocol.equals("TLSv1") || protocol.equals("TLSv1.1") || protocol.equals("TLSv1.2"))
				{
					shouldEnableTLS = true;
					break;
				}
			}
			if (shouldEnableTLS)
			{
				sslSock.setEnabledProtocols(new String[] { "TLSv1", "TLSv1.1", "TLSv1.2" });
			}
		}
		// Returns the same socket object; callers ignore the result because all changes are made
		// in place.
		return sock;
	}
  
    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
    	// Same pattern as the other overloads: create through sslContext's factory, then adjust
    	// suites and protocols before returning.
    	Socket sock = sslContext.getSocketFactory().createSocket(host, port);
    	SSLSocketFactoryEx.applyTlsCompatibility(sock);
        return sock;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
    	Socket sock = sslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
    	SSLSocketFactoryEx.applyTlsCompatibility(sock);
        return sock;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
    	Socket sock = sslContext.getSocketFactory().createSocket(host, port);
    	SSLSocketFactoryEx.applyTlsCompatibility(sock);
        return sock;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
    	Socket sock = sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
    	SSLSocketFactoryEx.applyTlsCompatibility(sock);
        return sock;
    }
    
    /**
     * 证书告警回调接口.
     */
    public interface SSLSocketFactoryListener {

        /**
         * 证书告警回调.
         * 
         * @param i
         *            告警类型
         */
        void onDisCertificateWarning(int i);

    }
}
