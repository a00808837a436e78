/*
 * On receiving its broadcast, starts StartBootingActivity in a new task with the boolean extra
 * "boot" set to true, then initialises the shared ImageLoader with the same configuration
 * ApplyThemeActivity uses.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BootingReceiver extends BroadcastReceiver { 

	Context context;
	
	public static void initImageLoader(Context context) {

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	@Override
	public void onReceive(Context context, Intent startIntent) {
		this.context = context;
		Intent myIntent = new Intent(context,StartBootingActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an Activity.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myIntent.putExtra("boot", true);
		context.startActivity(myIntent);
		initImageLoader(context);

	}
}
