/*
 * Hands off to the image picker chosen by the launch intent's action and closes once the result
 * comes back. The camera action passes 2 and the picture action passes 1 to
 * BackgroundMgr.startImagePicker. Any other action, or a failed start, finishes the screen at
 * once.
 */
package com.alibaba.mobileim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.mobileim.util.AliActivityEx;
import com.alibaba.mobileim.util.BackgroundMgr;

/**
 * 背景设置的选择界面（相机或者图库）
 *
 */
public class BackgroupSelect extends AliActivityEx
{
    public static final String ACTION_CAMERA = "com.alibaba.mobileim.activity.BackgroupSelect.CAMERA";
    public static final String ACTION_PICTURE = "com.alibaba.mobileim.activity.BackgroupSelect.PICTURE";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Every result goes to BackgroundMgr first. The screen then closes on cancel or on request
    	// code 3021, and other results leave it open.
    	BackgroundMgr.handleActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED)
        {
        	finish();
            return;
        }
        
        if (requestCode == 3021)
        {
        	finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        if (restartPending)
            return;
        String action = this.getIntent().getAction();
        if (ACTION_CAMERA.equals(action))
        {
        	if (!BackgroundMgr.startImagePicker(this, 2))
        		finish();
        }
        else if (ACTION_PICTURE.equals(action))
        {
        	if (!BackgroundMgr.startImagePicker(this, 1))
        		finish();
        }
        else
        {
        	finish();
        }
    }  
}
