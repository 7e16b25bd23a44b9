package com.huawei.ahdp.session.operate;

import android.content.Intent;

import com.huawei.ahdp.session.HwCloudParam;

/**
 * 虚拟机操作接口。
 *
 */
public interface VmOperateApi {
    /**
     * 设置后台运行状态
     *
     * @param exitProcess 是否结束进程
     */
    void setBackgroundMode(boolean exitProcess);

    /**
     * 会话准备
     *
     * @param cloudParam  云电脑启动参数
     * @return 启动是否成功：true-启动成功  false-启动失败
     */
    boolean prepareSession(final HwCloudParam cloudParam);

    /**
     * 断开链接
     */
    void disconnect();

    /**
     * 暂停活动
     */
    void pause();

    void stop();

    /**
     * 处理来自意图的传入请求。
     *
     * @param aIntent 传入的意图
     */
    void handleIntent(Intent aIntent);
}
