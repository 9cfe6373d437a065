/*
 * 替身：UC 游戏 SDK（第三方登录与支付服务，不在本项目中）。只有 UcSdkUser 调用的成员，无界面。
 */
package cn.gundam.sdk.shell.open;

/**
 * 游戏参数：游戏ID和界面方向
 */
public class ParamInfo {
	private int gameId;
	private UCOrientation orientation;

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public UCOrientation getOrientation() {
		return orientation;
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}
}
