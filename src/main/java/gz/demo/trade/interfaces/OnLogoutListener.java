/*
 * Callback that PersonSetting invokes when the user logs out.
 */
package gz.demo.trade.interfaces;

/**
 * 退出登录监听
 */
public interface OnLogoutListener {
	void onLogout();
}
