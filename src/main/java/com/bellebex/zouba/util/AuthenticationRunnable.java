/*
 * Sends one verification POST carrying the authentication string, the current time in milliseconds
 * and a value computed from that time string. It then blocks for the reply and maps it to one of
 * two fixed messages for the listener.
 */
package com.bellebex.zouba.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.bellebex.zouba.util.Authentication.RegisterCompletedListener;

class AuthenticationRunnable implements Runnable {

	/**
	 * Set once by the constructor and only read in run, on the worker thread.
	 */
	private String authenticationUrl;
	private String authentication;
	//登陆完成之后
	private RegisterCompletedListener registerCompletedListener;
	
	/**
	 * 构建一个用户第三方验证信息实体
	 * @param authentication 用户验证身份信息
	 * @param registerCompletedListener 完成之后的回调
	 * */
	public AuthenticationRunnable(String authenticationUrl,String authentication,RegisterCompletedListener registerCompletedListener){
		this.authenticationUrl = authenticationUrl;
		this.authentication = authentication;
		this.registerCompletedListener = registerCompletedListener;
	}
	
	@Override
	public void run() {
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		listParams.add(new BasicNameValuePair("authentication", authentication));
		//当前系统时间
		String time = System.currentTimeMillis()+"";
		
		//加密
		String pig = Util.EncoderPwdByMd5(time);
		
        
        listParams.add(new BasicNameValuePair("time", time));
        listParams.add(new BasicNameValuePair("pig", pig));
            
        // Only a reply exactly equal to "success" counts as success. Matching is case-sensitive
        // and nothing is trimmed, so "success\n" or "SUCCESS" yields the failure message.
        String result = HttpClientHelper.doPost(authenticationUrl, listParams);
        if(result.equals("success")){
        	registerCompletedListener.registerCompleted("登录成功");
        }else{
        	registerCompletedListener.registerCompleted("验证失败");
        }
        
	}

}
