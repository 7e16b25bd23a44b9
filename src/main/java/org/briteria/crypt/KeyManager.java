/*
 * Hands out work keys from KeyStore, creating a key when a domain has none and renewing keys older
 * than their domain's lifetime, and exports and imports whole key sets through password-protected
 * files. Lookups go to the store without locking; only when a key is missing or stale does the
 * code take a thread lock, then a cross-process lock, reload the store and check again, so callers
 * racing in one or several processes create or renew a key once. Export and import can point the
 * store at another application home for the length of the call and switch it back afterwards.
 */
package org.briteria.crypt;

import com.android.a.a.a.a;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.briteria.a.b;
import org.briteria.a.c;

public final class KeyManager {
    /**
     * volatile together with the second check in getInstance gives lazy creation where only the
     * first caller builds the instance and later callers skip the lock.
     */
    private volatile static KeyManager instance = null;
    /**
     * Static but assigned by the constructor, so getInstance must have run before any method that
     * locks.
     */
    private static Lock threadWriteLock;
    private static ProcessLocker processWriteLock;

    private KeyManager() {
        initLock();
    }

    public static KeyManager getInstance() {
        if (instance == null) {
            synchronized (KeyManager.class) {
                if (instance == null) instance = new KeyManager();
            }
        }
        return instance;
    }

    public final boolean updateImmediately(String handlerName) {
        try {
            // Thread lock first, then process lock; each locking method here keeps that order, and
            // EncryptHelper.unlock releases both in finally.
            threadWriteLock.lock();
            processWriteLock.lock();
            KeyUpdateHandler handler = null;
            if (handlerName != null && !handlerName.isEmpty()) {
                // The handler class is loaded by name and needs an accessible no-argument
                // constructor; any failure here is wrapped in c.
                handler = (KeyUpdateHandler) Class.forName(handlerName).newInstance();
            }
            KeyStore keyStore = KeyStore.getInstance();
            keyStore.reload();
            List<WorkKey> keyList = keyStore.loadAllActive();
            // Each active key's domain handler is saved, replaced by the given one if any, used by
            // key.update, then put back, so the override lasts only for this call.
            for (WorkKey key : keyList) {
                KeyUpdateHandler bkUpdateHandler = key.getDomain().getUpdateHandler();
                if (handler != null) key.getDomain().setUpdateHandler(handler);
                key.update();
                key.getDomain().setUpdateHandler(bkUpdateHandler);
            }
            return true;
        } catch (Exception e) {
            throw new c(e);
        } finally {
            EncryptHelper.unlock(threadWriteLock, processWriteLock);
        }
    }

    public final boolean updateImmediately() {
        return updateImmediately(null);
    }

    public final WorkKey getKey(String domain, int type) {
        KeyStore keyStore = KeyStore.getInstance();
        WorkKey key = keyStore.load(domain, type);
        // The store is reloaded and queried again under both locks, so when several threads or
        // processes miss at once only the first creates and saves a key and the rest find it.
        if (key == null) {
            try {
                threadWriteLock.lock();
                processWriteLock.lock();
                keyStore.reload();
                key = keyStore.load(domain, type);
                if (key == null) {
                    key = new WorkKey(domain, type);
                    keyStore.save(key);
                }
            } catch (Exception e) {
                throw new c(e);
            } finally {
                EncryptHelper.unlock(threadWriteLock, processWriteLock);
            }
        } else {
            // Same recheck for an expired key: once the locks are held the key is reloaded, and
            // only if it is still stale does this caller update it.
            if (needUpdate(key)) {
                try {
                    threadWriteLock.lock();
                    processWriteLock.lock();
                    keyStore.reload();
                    key = keyStore.load(domain, type);
                    if (needUpdate(key)) {
                        key.update();
                    }
                } finally {
                    EncryptHelper.unlock(threadWriteLock, processWriteLock);
                }
            }
        }
        return key;
    }

    public final WorkKey getKey(String keyID) throws c {
        KeyStore keyStore = KeyStore.getInstance();
        WorkKey key = keyStore.load(keyID);
        if (key == null) {
            // A miss is retried once after reloading the store, without taking the locks, since
            // this path writes nothing.
            keyStore.reload();
            key = keyStore.load(keyID);
            if (key == null) throw new c("Invalid Key: no key. (id = " + keyID + ")");
        }
        if (needUpdate(key)) {
            try {
                threadWriteLock.lock();
                processWriteLock.lock();
                keyStore.reload();
                WorkKey reloadedKey = keyStore.load(keyID);
                if (needUpdate(reloadedKey)) {
                    reloadedKey.update();
                }
            } finally {
                EncryptHelper.unlock(threadWriteLock, processWriteLock);
            }
        }
        return key;
    }

    /**
     * export all keys in special domains
     * 
     * @param file
     *            the filename for export
     * @param exportPass
     *            the password for import next time
     * @param domains
     *            the content of export
     */
    public static void exportKey(String file, String exportPass, List<String> domains) {
        exportKey(file, exportPass, domains, null);
    }

    /**
     * export all keys in special domains
     * 
     * @param file
     *            the filename for export
     * @param exportPass
     *            the password for import next time
     * @param domains
     *            the content of export
     * @param appHome
     *            the path of app home
     */
    public static void exportKey(String file, String exportPass, List<String> domains, String appHome) {
        // Any null or empty argument throws c before the store or the system property is touched.
        if (file == null || file.isEmpty() || exportPass == null || exportPass.isEmpty() || domains == null
                || domains.isEmpty()) throw new c("Param error. null or empty");
        StringBuffer domainStr = new StringBuffer();
        for (String domain : domains) {
            domainStr.append(domain).append(',');
        }
        boolean isReload = false;
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        String oldAppHome = null;
        try {
            // The previous application home is kept so finally can put it back, including the case
            // where it was unset.
            oldAppHome = System.getProperty("beetle.application.home.path");
            isReload = reloadAppHome(appHome);
            KeyStore keyStore = KeyStore.getInstance();
            keyStore.reload();
            List<WorkKey> allKeys = new LinkedList<WorkKey>();
            for (String domain : domains) {
                List<WorkKey> keys = keyStore.loadAll(domain);
                if (keys != null) allKeys.addAll(keys);
            }
            for (WorkKey key : allKeys) {
                // Each key's value is replaced by its plain key before serialization, so the
                // exported content is protected only by the encryption under exportPass.
                key.setValue(key.getPlainKey());
            }
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(allKeys);
            // The serialized list is passed through a.a, and the result is encrypted under
            // exportPass with the crypter named AES_CBC before being written.
            String base64Value = new String(a.a(baos.toByteArray(), false, true), "UTF-8");
            Crypter crypter = CrypterFactory.getCrypter("AES_CBC");
            String includePass = crypter.encrypt(base64Value, exportPass);
            Util.writeFile(file, includePass);
        } catch (IOException e) {
            throw new c(e);
        } finally {
            EncryptHelper.close(baos, oos);
            // The home is restored only if reloadAppHome actually switched it.
            if (isReload) restoreAppHome(oldAppHome);
        }
    }

    public static void importKey(String file, String exportPass, boolean isMerge) {
        importKey(file, exportPass, isMerge, null);
    }

    @SuppressWarnings("unchecked")
    public static void importKey(String file, String exportPass, boolean isMerge, String appHome) {
        if (file == null || file.isEmpty() || exportPass == null || exportPass.isEmpty()) throw new c("Param error. null or empty");
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        boolean isReload = false;
        String oldAppHome = null;
        try {
            oldAppHome = System.getProperty("beetle.application.home.path");
            isReload = reloadAppHome(appHome);
            String base64Value = Util.readFile(file);
            // Two crypters are used: the AES_CBC one removes the export password, and this default
            // one re-encrypts each key value with the root key before it is saved.
            Crypter crypter = CrypterFactory.getCrypter();
            String decryptedValue = CrypterFactory.getCrypter("AES_CBC").decrypt(base64Value, exportPass);
            byte[] bytes = a.a(decryptedValue);
            bais = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bais);
            List<WorkKey> allKeys = (List<WorkKey>) ois.readObject();
            KeyStore keyStore = KeyStore.getInstance();
            // Without merge the store is cleared first, so it ends up holding only the imported
            // keys; with merge it is reloaded and the imported keys are saved into it.
            if (!isMerge) keyStore.clear();
            else keyStore.reload();
            for (WorkKey key : allKeys) {
                char[] plainValue = key.getValue();
                char[] newValue = crypter.encryptByRootKey(plainValue);
                // The plain value is erased as soon as its encrypted form exists.
                Crypter.erase(plainValue);
                key.setValue(newValue);
                keyStore.save(key);
            }
        } catch (Exception e) {
            throw new c(e);
        } finally {
            EncryptHelper.close(bais, ois);
            if (isReload) restoreAppHome(oldAppHome);
        }
    }

    private static boolean reloadAppHome(String appHome) {
        boolean isReload;
        // A null or empty appHome leaves the current home in place and returns false, so the
        // caller will not restore anything.
        if (appHome == null || appHome.isEmpty()) isReload = false;
        else {
            isReload = true;
            // Sets the property, then calls b.a and reloads KeyStore before any key is read.
            System.setProperty("beetle.application.home.path", appHome);
            b.a();
            KeyStore.getInstance().reload();
        }
        return isReload;
    }

    private static void restoreAppHome(String oldAppHome) {
        // An originally unset home is cleared rather than set, since System.setProperty rejects a
        // null value.
        if (oldAppHome == null) System.clearProperty("beetle.application.home.path");
        else System.setProperty("beetle.application.home.path", oldAppHome);
        b.a();
        KeyStore.getInstance().reload();
    }

    private static void initLock() {
        // The process lock comes from ProcessLocker under a hash of a fixed name, so every process
        // using that name shares it.
        processWriteLock = ProcessLocker.getInstance(Util.getSecureHash("KeyManager")).getWriteLock();
        // Only the write lock of a new ReentrantReadWriteLock is used, so it acts as a plain mutex
        // among this process's threads.
        threadWriteLock = new ReentrantReadWriteLock().writeLock();
    }

    private boolean needUpdate(WorkKey key) {
        // Missing or inactive keys never count as stale.
        if (key == null || !key.isActive()) return false;
        long lifeTime = key.getDomain().getLifeTime();
        long createTime = key.getCreateTime();
        long nowTime = System.currentTimeMillis();
        // Strictly greater: with a lifetime of 1000 ms and creation at 5000, a current time of
        // 6000 gives false and 6001 gives true.
        if (nowTime - createTime > lifeTime) return true;
        else return false;
    }
}
