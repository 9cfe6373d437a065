/*
 * 替身：UC 游戏 SDK（第三方登录与支付服务，不在本项目中）。只有 UcSdkUser 调用的成员，无界面。
 */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
}
