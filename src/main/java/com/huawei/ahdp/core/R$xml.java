/*
 * Holds the single int identifier hw_keyboard in an uninstantiable constant class.
 */
package com.huawei.ahdp.core;

public final class R$xml {
  public static final int hw_keyboard = 2131886082;
  
  private R$xml() {}
}
