/*
 * Posts the registration string to registerUrl and discards the reply. It then starts a new
 * AuthenticationRunnable that uses the same string as its authentication value, so the listener
 * only hears the verification outcome.
 */
package com.bellebex.zouba.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.bellebex.zouba.util.Authentication.RegisterCompletedListener;

class ThirdPartyRegisterRunnable implements Runnable {

	private String registerUrl;
	private String authenticationUrl;
	private String register;
	//登陆完成之后
	private RegisterCompletedListener registerCompletedListener;
	
	/**
	 * 构建第三方用户信息实体
	 * @param register 注册用户参数
	 * @param registerCompletedListener 完成之后的回调
	 * */
	public ThirdPartyRegisterRunnable(String registerUrl,String authenticationUrl,String register,
			RegisterCompletedListener registerCompletedListener){
		this.registerUrl = registerUrl;
		this.authenticationUrl = authenticationUrl;
		this.register = register;
		this.registerCompletedListener = registerCompletedListener;
	}
	
	@Override
	public void run() {
		//注册其他第三方登陆信息
		List<NameValuePair> listRegenParams = new ArrayList<NameValuePair>();
		listRegenParams.add(new BasicNameValuePair("register", register));

		// Blocks until the registration request returns; verification starts afterwards whatever
		// the reply was.
		HttpClientHelper.doPost(registerUrl, listRegenParams);
		
    	//登陆身份验证
		Thread thread = new Thread(new AuthenticationRunnable(authenticationUrl, register,registerCompletedListener));
		// This thread ends right after starting the verification thread, so the listener is called
		// from that second thread.
		thread.start();
        
        
	}

}
