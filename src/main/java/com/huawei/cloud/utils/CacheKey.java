package com.huawei.cloud.utils;

/**
 * cache key
 *
 */
public enum CacheKey {
    /**
     * Appending constants at the end keeps the ordinals of existing ones unchanged.
     */
    ID_LAST_QUERY_AGREEMENT_SIGN_RECORD,//上次查询同意记录
    ID_LAST_SIGN,//上次签名
    CACHE_TERMS_SIGN,//缓存条款状态
    CACHE_PRIVACY_SIGN,//缓存隐私状态
    UPDATE_DIALOG_TIME_MILLS//更新软件的时间
}
