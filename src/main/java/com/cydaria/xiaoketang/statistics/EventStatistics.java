/*
 * Tags analytics events with the user's login state and with whether the app was initialized
 * today, then reports them through MobclickAgent. A single shared instance works with the stored
 * initialization date, kept in the "xingdai_init" preferences under key "data".
 * writeInitDataSharedPreferences stores today's date there, and isNewUser compares that date with
 * today.
 */
package com.cydaria.xiaoketang.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.util.DateUtil;

import java.util.Date;

public class EventStatistics {

	private final static EventStatistics instance = new EventStatistics();

	public static EventStatistics getInstance() {
		return instance;
	}

	private SharedPreferences  sharedPreferences;
	
	/** 用户登陆与没有用户登陆,新用户与老用户的事件名变量 */
	private String eventId;
	
	/**
	 * Last date parsed from the preferences; it is kept between calls but read only inside
	 * isNewUser.
	 */
	private Date storageDate;
	
	/** 判断准则是，
	 * unlogin_user_new  没有登录的新用户
	 * unlogin_user_old     没有登录的老用户
	 * */
	public boolean isLoginUser() {
		return AppContext.getInstance().isLogin();
	}
	
	/** 用户每天第一次推送这条数据 */
	public boolean isNewUser(Activity activity) {
    	/** 第一步取出SharedPreferences*/
        sharedPreferences = activity.getSharedPreferences("xingdai_init", Context.MODE_PRIVATE);
        /** 第二步,取出参数，这里是缓存*/
        String initdata = sharedPreferences.getString("data", null);
        /** 第三步，判断是否是新用户*/
        if(initdata != null){
        	// A user counts as new unless the stored date is today, so a date from yesterday also
        	// returns true.
        	storageDate = DateUtil.formatDate(initdata); //格式化
        	/** 判断是否今天初始化*/
        	if(DateUtil.isToday(storageDate)){
        		/** 不是新用户*/
        		return false;
        	}
        	/** 新用户*/
        	return true;
        }
        /** 不存在，表明没有存入过，所以是新用户*/
    	return true;
    }
	
	public void writeInitDataSharedPreferences(Context cxt){
		// Writes the current date in DateUtil's format, which isNewUser later parses back; after
		// this call, isNewUser returns false for the rest of the day.
		String currentDateString = DateUtil.formatToString();
		/** 第三步存入数据*/
		SharedPreferences mySharedPreferences = cxt.getSharedPreferences("xingdai_init",
				Context.MODE_APPEND); 
		SharedPreferences.Editor editor = mySharedPreferences.edit();//实例化SharedPreferences.Editor对象
		editor.putString("data", currentDateString);//用putString的方法保存数据 
		editor.commit();//提交当前数据
	}
	
	/** 四个事用户的情况
	 * unlogin_user_new  没有登录的新用户
	 * unlogin_user_old     没有登录的老用户
	 * login_user_new            已经登录的新用户
	 * login_user_old             已经登录的老用户
	 * */
	public void sendUMengEvent(Activity activity,String eventName){
		//没有用户登陆,新用户
        if(!isLoginUser() && isNewUser(activity)){
        	// Suffixes: _nu not logged in and new, _nl logged in and new, _ol logged in and old,
        	// _ou not logged in and old. E.g. "share" from a logged-in user with no date stored
        	// today becomes "share_nl".
        	eventId = eventName+ "_nu";
        }
        //用户登陆,新用户
        else if(isLoginUser() && isNewUser(activity)){
        	eventId = eventName+ "_nl";
        }
        //用户登陆,老用户
        else if(isLoginUser() && !isNewUser(activity)){
        	eventId = eventName+ "_ol";
        }
        //没有用户登陆,老用户
        else if(!isLoginUser() && !isNewUser(activity)){
        	eventId = eventName+ "_ou";
        }
        // eventId is a field, so the id from this call stays set until the next call.
        MobclickAgent.onEvent(activity, eventId);
	}

}
