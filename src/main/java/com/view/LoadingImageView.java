/*
 * An ImageView that spins with a loaded view animation. loadListAnimation or loadDialogAnimation
 * must run first, because startSpinning does nothing while animation is null. Both loaders set a
 * linear interpolator so the rotation runs at a steady speed, and stopSpinning clears whatever
 * animation is running. LoadingTicker is a separate Runnable that sends message code 1 to handler
 * every frameInterval milliseconds.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.selmevia.www.R;

@SuppressLint( "NewApi" )
public class LoadingImageView extends ImageView
{

	public Context context;
	
	public Animation animation;
	
	public Handler handler;
	
	public static float spinStep = 5;
	
	public static long frameInterval = 10;
	
	public float rotation = 0;
	
	public Thread thread;
	
	public LoadingImageView( Context context , AttributeSet attrs )
	{
		super( context, attrs );
		this.context = context;
	}

	public LoadingImageView( Context context )
	{
		super( context );
		this.context = context;
	}
	
	public LoadingImageView( Context context , AttributeSet attrs
			, int defStyle )
	{
		super( context, attrs, defStyle );
		this.context = context;
	}
	
	/**
	 * 加载列表动画
	 */
	public void loadListAnimation()
	{
		animation = AnimationUtils.loadAnimation( context, R.anim.anim_loading_rotate_list );
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator( lin );
	}
	
	public void loadDialogAnimation()
	{
		animation = AnimationUtils.loadAnimation( context, R.anim.dialog_loading_progressbar );
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator( lin );
	}
	
	/**
	 * 开始动画
	 */
	public void startSpinning()
	{
		if ( animation != null )
			this.startAnimation( animation );
	}
	
	/**
	 * 结束动画
	 */
	public void stopSpinning()
	{
		this.clearAnimation();
	}
	
	// 每隔frameInterval毫秒向handler发送一次消息
	public class LoadingTicker implements Runnable
	{
		@Override
		public void run()
		{
			// The loop has no exit. An interrupted sleep or a failed send is printed and the loop
			// goes on, so a thread running this never finishes.
			while ( true )
			{
				try
				{
					Thread.sleep( frameInterval );
					Message message = new Message();
					message.what = 1;
					handler.sendMessage( message );
				}catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
	}
}
