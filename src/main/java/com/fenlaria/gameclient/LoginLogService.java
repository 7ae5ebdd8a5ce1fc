/*
 * Integer codes for the login log type: entering the game, going to the home screen, exiting.
 */
package com.fenlaria.gameclient;

/**
 * 登录日志类型
 */
public class LoginLogService {
    public static final int LOGIN_LOG_TYPE_IN = 1;// 进入游戏
    public static final int LOGIN_LOG_TYPE_PAUSE = 2;// 回到主页
    public static final int LOGIN_LOG_TYPE_EXIT = 3;// 退出
}
