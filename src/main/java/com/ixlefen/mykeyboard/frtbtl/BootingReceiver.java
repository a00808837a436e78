package com.ixlefen.mykeyboard.frtbtl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.b.a.a.a.b.c;
import com.b.a.b.d_2;
import com.b.a.b.e_2;

public class BootingReceiver extends BroadcastReceiver { 

	Context context;
	
	public static void initImageLoader(Context context) {

		e_2 config = new e_2.a_2(context).a(Thread.NORM_PRIORITY - 2).a().a(new c()).a(com.b.a.b.a.g.LIFO).b();
		// Initialize ImageLoader with configuration.
		d_2.a().a(config);
	}
	@Override
	public void onReceive(Context context, Intent startIntent) {
		this.context = context;
		// The boot broadcast opens StartBootingActivity with "boot" set to true; NEW_TASK is
		// required when starting an activity from a receiver context.
		Intent myIntent = new Intent(context,StartBootingActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myIntent.putExtra("boot", true);
		context.startActivity(myIntent);
		// The image loader is set up after the activity start is requested.
		initImageLoader(context);

	}
}
