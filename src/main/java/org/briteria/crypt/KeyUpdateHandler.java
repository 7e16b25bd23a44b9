/*
 * Declares two boolean callbacks taking a domain name, which updateImmediately can install on each
 * domain.
 */
package org.briteria.crypt;

public interface KeyUpdateHandler {
    public boolean doBeforeUpdate(String domain);

    public boolean doAfterUpdate(String domain);
}
