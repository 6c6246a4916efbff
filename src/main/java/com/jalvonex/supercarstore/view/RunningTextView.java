/*
 * Animates a number counting up from 0 to a target, shown with two decimals. animateTo picks a
 * step of target/divisor, at least 0.01, and posts it once from a pool thread. The Handler then
 * resends that same step to itself and updates the text on each pass until the target is reached.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RunningTextView extends TextView{
	public static String TAG=RunningTextView.class.getSimpleName();
	private int divisor=100;
	private double currentValue=0;
	public double targetValue=0;
	private DecimalFormat formatter;
	
	//handler
	private Handler handler;
	//线程池
	private ExecutorService executor;
	public RunningTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public RunningTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		executor = Executors.newCachedThreadPool();
		formatter = new DecimalFormat("0.00");
		handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				RunningTextView.this.setText(formatter.format(currentValue).toString());
				currentValue+=Double.parseDouble(msg.obj.toString());
				// Example: animateTo(50) uses divisor 80 and a step of 0.625, which takes about 80
				// updates and ends on an exact 50.00.
				if(currentValue<targetValue){
					android.os.Message message=handler.obtainMessage();
					message.obj=msg.obj;
					handler.sendMessage(message);
				}else{
					RunningTextView.this.setText(formatter.format(targetValue).toString());
				}
			}
		};
	}
	
	public void animateTo(double count){
		// Cancels any count still running, so a new call restarts from 0.
		handler.removeCallbacksAndMessages(null);
		if(count==0){
			this.setText("0.00");
			return;
		}
		if(count>0&&count<=100){
			divisor=80;
		}else if(count>100&&count<=1000){
			divisor=70;
		}else if(count>1000&&count<=5000){
			divisor=60;
		}else if(count>5000&&count<=10000){
			divisor=50;
		}else if(count>10000){
			divisor=45;
		}
		targetValue=count;
		
		currentValue=0;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				android.os.Message message=handler.obtainMessage();
				double va=targetValue/divisor;
				// Floor of 0.01: for animateTo(0.5), the step 0.5/80 = 0.00625 is raised to 0.01,
				// giving 50 updates.
				message.obj=va<0.01?0.01:va;
				handler.sendMessage(message);
			}
		});
	}
}
