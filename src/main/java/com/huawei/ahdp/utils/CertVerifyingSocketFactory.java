/*
 * Builds TLS sockets whose server check trusts X.509 certificates read from the app's assets, and
 * uses the platform trust store when none of them load. The constructor loads those certificates
 * and builds an X509TrustManager whose checkServerTrusted delegates to verifyCertificateChain. It
 * then initialises the shared SSLContext, adding client keys from a PKCS12 file when the setting
 * is on and LibHDP holds both a keystore path and a password. Each createSocket overload gets a
 * socket from that context's factory and passes it through configureSocket, which adjusts cipher
 * suites and protocols before returning it. The context is initialised only in the constructor, so
 * later changes to settings or certificates take effect only in a new factory.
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
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 
 * 证书验证socket实现类
 * 该类用于创建SSLSocket,对外提供一系列Socket创建接口
 */
public class CertVerifyingSocketFactory extends SSLSocketFactory
{
    /**
     * Created during field initialisation, so a missing TLS provider surfaces as the constructor's
     * NoSuchAlgorithmException; init is called once, at the end of the constructor, on both
     * branches.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");
    
    /**
     * Holds the certificates parsed from assets. It stays null when the context is null and is
     * empty when every load fails; in either case verifyCertificateChain takes the system trust
     * store path.
     */
    private List<Certificate> certificates;
    
    /**
     * True only when the stored setting equals 1; together with LibHDP's keystore path and
     * password it decides whether the context gets client key managers.
     */
    private boolean enableSslVerify = false;
    
    public static final int ZERO_VALUE = 0;
    
    public CertVerifyingSocketFactory(Context context)
        throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException
    {
        enableSslVerify = (HDPSettings.get(context, HDPSettings.Sym.USER_SETTING_ENABLE_SSL) == 1);
        Log.v("SSLSocketFactoryVag", "mIsEnableSSLVerify: " + enableSslVerify);
        
        if (null != context)
        {
            AhdpApplication application = (AhdpApplication)context.getApplicationContext();
            // The initial capacity of 2 is only a size hint; any number of certificates can be
            // added.
            certificates = new ArrayList<Certificate>(2);
            AssetManager assetManager = context.getAssets();
            // Each name returned by getExtraProcessNames is opened as an asset path and parsed as
            // one X.509 certificate.
            String[] certificateNames = application.getExtraProcessNames();
            for (String certificateName : certificateNames)
            {
                InputStream inputStream = null;
                // Failures are caught per name, so a missing or malformed asset is logged and
                // skipped while the remaining names are still tried.
                try
                {
                    if (null != assetManager)
                    {
                        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                        inputStream = assetManager.open(certificateName);
                        if (null != inputStream)
                        {
                            // 把读取到的证书信息, 缓存到证书列表中，后期用它来验证证书
                            certificates.add(certificateFactory.generateCertificate(inputStream));
                            Log.v("SSLSocketFactoryVag", "Load certificates " + certificateName
                                + " success!");
                        }
                    }
                }
                catch (Exception ex)
                {
                    Log.e("SSLSocketFactoryVag", "Load certificates failed! Exception: " + ex.getMessage());
                }
                finally
                {
                    // Closing in finally releases the asset stream whether parsing succeeded or
                    // threw.
                    if (null != inputStream)
                    {
                        try
                        {
                            inputStream.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        X509TrustManager serverTrustManager = new X509TrustManager()
        {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType)
            {
                Log.v("SSLSocketFactoryVag", "checkClientTrusted begin! authType：" + authType);
            }
            
            // A null or empty chain is rejected with IllegalArgumentException and a null authType
            // with CertificateException. Any exception from verifyCertificateChain, checked or
            // runtime, is logged and leaves valid false, so the handshake receives one generic
            // CertificateException.
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException
            {
                Log.v("SSLSocketFactoryVag", "checkServerTrusted begin!");
                
                if (null == chain)
                {
                    throw new IllegalArgumentException("checkServerTrusted: " +
                        "X509Certificate array is null");
                }
                if (!(chain.length > ZERO_VALUE))
                {
                    throw new IllegalArgumentException("checkServerTrusted: " +
                        "X509Certificate is empty");
                }
                if (null == authType)
                {
                    throw new CertificateException("checkServerTrusted: " +
                        "AuthType is null.");
                }
                
                // Starts false, so every path other than a true return from verifyCertificateChain
                // ends in rejection.
                boolean valid = false;
                try
                {
                    valid = verifyCertificateChain(chain, authType);
                }
                catch (KeyStoreException e)
                {
                    Log.w("SSLSocketFactoryVag", "Certificate warning: "
                        + "KeyStoreException, " + e.toString());
                }
                catch (NoSuchAlgorithmException e)
                {
                    Log.w("SSLSocketFactoryVag", "Certificate warning: "
                        + "NoSuchAlgorithmException, " + e.toString());
                }
                catch (CertificateExpiredException e)
                {
                    // Expired and not-yet-valid are subclasses of CertificateException, so Java
                    // requires them to be listed before it; this ordering gives each its own log
                    // message.
                    Log.w("SSLSocketFactoryVag", "Certificate warning: "
                        + "The certificate is expired, " + e.toString());
                }
                catch (CertificateNotYetValidException e)
                {
                    Log.w("SSLSocketFactoryVag", "Certificate warning: "
                        + "The certificate is not yet valid, " + e.toString());
                }
                catch (CertificateException e)
                {
                    Log.w("SSLSocketFactoryVag", "Certificate warning: "
                        + "The certificate is invalid, " + e.toString());
                }
                catch (Exception e)
                {
                    Log.w("SSLSocketFactoryVag", "Certificate warning: "
                        + "Exception, " + e.toString());
                    e.printStackTrace();
                }
                if (!valid)
                {
                    throw new CertificateException("checkServerTrusted: " +
                        "The certificate is invalid.");
                }
                else
                {
                    Log.v("SSLSocketFactoryVag", "checkServerTrusted success");
                }
            }
            
            @Override
            public X509Certificate[] getAcceptedIssuers()
            {
                Log.v("SSLSocketFactoryVag", "getAcceptedIssuers begin!");
                return null;
            }
        };
        
        // Client-key branch, entered only when the setting is on and both LibHDP static fields are
        // non-null; otherwise the context is built with no key managers and no client certificate
        // is offered.
        if (enableSslVerify && LibHDP.keyStore_pass != null && LibHDP.keyStore_path != null)
        {
            Log.v("SSLSocketFactoryVag", "double ssl verify");
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            FileInputStream keyStoreStream = null;
            try
            {
                // Every failure while reading or unlocking the keystore is rethrown as
                // KeyStoreException, so the constructor fails rather than building a context
                // without client keys.
                keyStoreStream = new FileInputStream(LibHDP.keyStore_path);
                keyStore.load(keyStoreStream, KmcEncrypter.decryptPassWord(LibHDP.keyStore_pass));
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw new KeyStoreException(e);
            }
            catch (CertificateException e)
            {
                e.printStackTrace();
                throw new KeyStoreException(e);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new KeyStoreException(e);
            }
            finally
            {
                if (keyStoreStream != null) try
                {
                    keyStoreStream.close();
                }
                catch (Exception e)
                {
                    // 关闭失败时忽略
                }
            }
            // The same decrypted password unlocks both the keystore and its private keys; an init
            // failure here is only logged, not thrown.
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            try
            {
                keyManagerFactory.init(keyStore, KmcEncrypter.decryptPassWord(LibHDP.keyStore_pass));
            }
            catch (Exception e)
            {
                Log.e("keyManagerFactory.init", e.toString());
            }
            
            // The custom trust manager is used on both branches; a null SecureRandom lets the
            // provider choose its default source.
            sslContext.init(keyManagerFactory.getKeyManagers(), new TrustManager[] { serverTrustManager }, null);
        }
        else
        {
            // 不使用客户端证书，由上面的TrustManager校验服务端证书
            sslContext.init(null, new TrustManager[] {serverTrustManager}, null);
        }
    }
    
    /**
     * Appends SSL_RSA_WITH_3DES_EDE_CBC_SHA to the enabled suites only when the socket supports it
     * and does not already enable it. The existing order is kept: for example, enabled [A, B]
     * becomes [A, B, that suite].
     */
    private static Socket configureSocket(Socket socket)
    {
        if (socket instanceof SSLSocket)
        {
            final String desiredCipher = "SSL_RSA_WITH_3DES_EDE_CBC_SHA";
            
            String[] supported = ((SSLSocket)socket).getSupportedCipherSuites();
            boolean isSupported = false;
            if (supported != null)
            {
                for (String supportedCipher : supported)
                {
                    if (desiredCipher.equals(supportedCipher))
                    {
                        isSupported = true;
                        break;
                    }
                }
            }
            
            boolean isAlreadyEnabled = false;
            String[] enabled = ((SSLSocket)socket).getEnabledCipherSuites();
            if (enabled != null)
            {
                for (String enabledCipher : enabled)
                {
                    if (desiredCipher.equals(enabledCipher))
                    {
                        isAlreadyEnabled = true;
                        break;
                    }
                }
            }
            
            if (!isAlreadyEnabled && isSupported)
            {
                String[] newEnabled = new String[enabled.length + 1];
                System.arraycopy(enabled, 0, newEnabled, 0, enabled.length);
                newEnabled[enabled.length] = desiredCipher;
                ((SSLSocket)socket).setEnabledCipherSuites(newEnabled);
            }
        }
        
        // If the socket supports at least one of TLSv1, TLSv1.1 or TLSv1.2, the enabled protocols
        // are replaced by exactly those three and any others are dropped; if it supports none of
        // them, the protocols are left as they were.
        if (socket instanceof SSLSocket)
        {
            String[] supportedTLSversions = {"TLSv1", "TLSv1.1", "TLSv1.2"};
            boolean isSupported = false;
            for (String protocol : ((SSLSocket)socket).getSupportedProtocols())
            {
                if (protocol.equals(supportedTLSversions[0])
                    || protocol.equals(supportedTLSversions[1])
                    || protocol.equals(supportedTLSversions[2]))
                {
                    isSupported = true;
                    break;
                }
            }
            if (isSupported)
            {
                ((SSLSocket)socket).setEnabledProtocols(supportedTLSversions);
            }
        }
        // Sockets that are not SSLSocket pass through unchanged.
        return socket;
    }
    
    /**
     * verifyCertificateChain
     * 
     * @param chain X509Certificate[]
     * @param authType String
     * @return boolean
     * @throws CertificateException CertificateException
     */
    public boolean verifyCertificateChain(X509Certificate[] chain, String authType)
        throws KeyStoreException, CertificateException, NoSuchAlgorithmException, InvalidKeyException,
        NoSuchProviderException, SignatureException
    {
        // 首先从自己存储的证书列表取出每一张证书，然后与传进来的证书做验证
        if (null != this.certificates && !this.certificates.isEmpty())
        {
            // With loaded certificates, only chain[0] is checked. It must be within its validity
            // period, and its signature must verify with the public key of one of the loaded
            // certificates, which are tried in list order.
            Log.v("SSLSocketFactoryVag",
                "mCertificates is not empty, verify the certificate.");
            
            // The first loaded certificate that verifies returns true. A failure moves on to the
            // next one, and a failure on the last is rethrown. Example with two loaded
            // certificates: if the first key does not match, the second is tried; if it fails too,
            // its exception propagates to checkServerTrusted.
            for (Iterator<Certificate> iterator = this.certificates.iterator(); iterator.hasNext();)
            {
                Certificate trustedCert = null;
                Certificate rootCert = null;
                try
                {
                    trustedCert = iterator.next();
                    
                    // An empty chain throws nothing here, so the loop finishes and the method
                    // returns false.
                    if (chain.length > 0)
                    {
                        X509Certificate cert = chain[0];
                        rootCert = trustedCert;
                        cert.checkValidity();
                        cert.verify(rootCert.getPublicKey());
                        return true;
                    }
                }
                catch (Exception e)
                {
                    if (!iterator.hasNext())
                    {
                        throw e;
                    }
                    // 继续用下一张本地证书验证
                }
            }
        }
        else
        {
            Log.v("SSLSocketFactoryVag", "mCertificates is empty.");
            // 如果在资源文件中找不到信任的证书，就直接用系统自带的证书验证
            for (X509Certificate cert : chain)
            {
                // Any certificate in the chain that is outside its validity period throws here,
                // before the platform check runs.
                cert.checkValidity();
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            // A null KeyStore makes the factory use the platform's default trusted CAs. Its first
            // trust manager then validates the whole chain, and any rejection is thrown rather
            // than returned.
            trustManagerFactory.init((KeyStore)null);
            
            ((X509TrustManager)trustManagerFactory.getTrustManagers()[0]).checkServerTrusted(chain,
                authType);
            return true;
        }
        // Reached only when the loaded list was non-empty and no certificate produced a true
        // return, for example with an empty chain.
        return false;
    }
    
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException
    {
        // Every overload obtains its socket from the context built in the constructor, so all
        // sockets share the same trust and key managers, and each then goes through
        // configureSocket.
        return configureSocket(sslContext.getSocketFactory().createSocket(socket, host, port, autoClose));
    }
    
    @Override
    public Socket createSocket(String host, int port)
        throws IOException
    {
        return configureSocket(sslContext.getSocketFactory().createSocket(host, port));
    }
    
    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
        throws IOException
    {
        return configureSocket(sslContext.getSocketFactory().createSocket(host,
            port,
            localAddress,
            localPort));
    }
    
    @Override
    public Socket createSocket(InetAddress host, int port)
        throws IOException
    {
        return configureSocket(sslContext.getSocketFactory().createSocket(host, port));
    }
    
    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
        throws IOException
    {
        return configureSocket(sslContext.getSocketFactory().createSocket(address,
            port,
            localAddress,
            localPort));
    }
    
    @Override
    public String[] getDefaultCipherSuites()
    {
        // Reports no suites instead of delegating to the context; the sockets still negotiate with
        // whatever suites configureSocket leaves enabled.
        return new String[0];
    }
    
    @Override
    public String[] getSupportedCipherSuites()
    {
        return new String[0];
    }
}
