package com.fr.report.js;

import com.fr.web.Repository;

/**
 * 表示链接类型的接口. <br>
 *
 */
public interface Hyperlink extends JavaScript {
    /**
     * 得到目标窗口. <br>
     *
     * @return 目标窗口.
     */
    public String getTargetFrame();

    /**
     * 创建跳转的地址.
     *
     * @param reposity 决策仓库.
     * @return 地址.
     */
    public String createURL(Repository reposity);

    /**
     * 新窗口的属性
     *
     * @return 新窗口属性.
     */
    public String features4NewWindow();
}
