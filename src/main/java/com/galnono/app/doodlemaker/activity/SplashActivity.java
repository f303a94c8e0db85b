/*
 * Shows the splash layout without a title bar, then after 1.5 seconds fades it out and, once the
 * fade ends, starts MainMenuActivity with a fade transition. A Handler carries the delay from
 * onCreate to FadeOutRunnable, and the fade's listener carries the intent on to FadeEndListener.
 * onDestroy clears the Handler, so a closed splash posts nothing.
 */
package com.galnono.app.doodlemaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galnono.app.doodlemaker.MainMenuActivity;
import com.galnono.app.doodlemaker.R;
import com.galnono.app.doodlemaker.TransitionCompat;

import java.lang.reflect.InvocationTargetException;

public class SplashActivity extends Activity
{
	private View splashLayout;
	private Animation fadeAnimation;
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		splashLayout = findViewById(R.id.splash_layout);
		handler = new Handler();
		
		// The delay is counted from onCreate, and the runnable runs on this activity's main
		// thread, where it may touch the views.
		handler.postDelayed(new FadeOutRunnable(), 1500);
	}

	@Override
	protected void onDestroy()
	{
		// A splash left within the wait opens no menu.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	class FadeOutRunnable implements Runnable
	{
		@Override
		public void run()
		{	
			//set fade animation
			fadeAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_out);
			splashLayout.startAnimation(fadeAnimation);
			// The intent is built now but is started only by FadeEndListener, once the fade has
			// finished.
			Intent intent = new Intent(getBaseContext(), MainMenuActivity.class);
			
			//set listener when animation is end
			fadeAnimation.setAnimationListener(new FadeEndListener(intent));
		}
		
	}
	
	class FadeEndListener implements Animation.AnimationListener
	{
		private Intent intent;
		public FadeEndListener(Intent i)
		{
			intent = i;
		}
		public void onAnimationEnd(Animation animation) 
		{
			//start actviity and apply activity transition(fading)
			startActivity(intent);
			// When the reflected transition method is null, the menu opens with the default
			// transition. If invoking it fails, the error is only logged, and the menu has already
			// been started.
			if (TransitionCompat.overridePendingTransitionMethod!=null)
	        { try 
	            { 
					TransitionCompat.overridePendingTransitionMethod.invoke(SplashActivity.this, R.anim.activity_fade_in, R.anim.activity_fade_out);
	            } 
	          catch (InvocationTargetException e) 
	            { Log.d("Activity Transition", "Invocation Target Exception");
	            } 
	          catch (IllegalAccessException e) 
	            { Log.d("Activity Transition", "Illegal Access Exception");
	            } 
	        }
		}

		public void onAnimationRepeat(Animation animation) 
		{	
		}

		public void onAnimationStart(Animation animation) 
		{	
		}
		
	}
}
