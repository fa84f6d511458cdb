package com.melnevex.basemodule.interfaces;

/**
 * 版本升级
 */

public interface InterfacesUpgrade {
    /**
     * 点击立即按钮
     */
    public void onClickNow();

    /**
     * 点击稍后按钮
     */
    public void onClickNext();
}
