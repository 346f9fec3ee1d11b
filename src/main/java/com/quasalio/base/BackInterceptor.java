package com.quasalio.base;

/**
 * 返回事件拦截器
 */
public interface BackInterceptor {

    /**
     * 事件拦截
     *
     * @return 拦截器返回true, 事件将拦截
     */
    boolean intercept();
}
