/*
 * Starts the two server flows for third-party sign-in, each on a new thread, so the calling thread
 * returns at once. The outcome comes back through RegisterCompletedListener from that background
 * thread. The static fields hold the app identifiers and are public and mutable.
 */
package com.bellebex.zouba.util;

/**
 * 授权相关内容
 * */
public class Authentication {
	
	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";

	public static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

	public static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

	
	/**
	 * Receives one of a fixed set of result messages. It is called on a worker thread, never on
	 * the thread that started the flow.
	 */
	public interface RegisterCompletedListener{
		/**
		 * 登陆完成
		 * @param message 登陆结果
		 * */
		public void registerCompleted(String message);
	}
	
	/**
	 * 注册第三方信息
	 * @param register 第三方注册信息
	 * @param registerCompletedListener 完成之后的回调
	 * */
	public static void thirdPartyRegister(String registerUrl,String authenticationUrl,String register,RegisterCompletedListener registerCompletedListener){
		Thread thread = new Thread(new ThirdPartyRegisterRunnable(registerUrl, authenticationUrl, register,registerCompletedListener));
		thread.start();
	}
	
	/**
	 * 用户验证身份信息
	 * @param authentication 用户验证身份信息
	 * @param registerCompletedListener 完成之后的回调
	 * */
	public static void authentication(String authenticationUrl,String authentication,RegisterCompletedListener registerCompletedListener){
		Thread thread = new Thread(new AuthenticationRunnable(authenticationUrl, authentication,registerCompletedListener));
		thread.start();
	}

}
