package com.fr.web.platform;

/**
 * 平台用的常量.
 */
public class PlatformConstants {
	private PlatformConstants() {
	}

	public static class Success {
		// 保存设置成功时回给网页的信息
		public static final String DATA_SAVE_INFO = "success";
	}

	public static class Failure {
		// 保存设置失败时回给网页的信息
		public static final String DATA_SAVE_INFO = "failure";
	}

	public static class InnerParameter {
		// 权限页面用的参数(浏览, 填报, 表单), 不作为报表参数
		public static final String PRIVILEGE_VIEW = "__f";
		public static final String PRIVILEGE_WRITE = "__w";
		public static final String PRIVILEGE_MANAGE = "__m";
		public static final String[] PRIVILEGE_AUTHENCATION_ALL = new String[] {
			PRIVILEGE_VIEW, PRIVILEGE_WRITE, PRIVILEGE_MANAGE
		};
	}
}
