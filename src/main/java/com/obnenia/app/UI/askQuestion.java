/*
 * Holds one security question's text and its id, as the sign-up spinner uses them.
 */
package com.obnenia.app.UI;

/**
 * <p>
 *        文件描述：注册问题            
 * </p>
 * 
 */
public class askQuestion 
{
	public  String mStrQuestion;
	public  String mStrId;
	public askQuestion(String strQue,String strId)
	{
		this.mStrQuestion = strQue;
		this.mStrId		  = strId;
	}
}
