package com.fr.web.platform;

/**
 * web服务器配置管理器
 */
public class ServerConfigManager {
}
