/*
 * Forwards queued Message objects to a Handler from a background thread that wakes every 100 ms
 * and sends at most one message per wake-up, only while the dispatching flag is set. After
 * stopDispatching, the loop ends once the queue is empty and the Handler receives an empty message
 * with what 207.
 */
package com.skplanet.ec2sdk.service;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageDispatchThread extends Thread 
{
	/**
	 * Static, so setDispatching on any instance pauses or resumes every instance at once.
	 */
	private static volatile boolean dispatching = false;
	private volatile boolean running = false;
	private BlockingQueue<Message> messageQueue = new LinkedBlockingQueue<Message>();
	private Handler handler = null;
	
	public MessageDispatchThread(Handler handler)
	{
		setHandler( handler );
	}
	
	public void enqueue(Message message)
	{
		messageQueue.add(message);
	}
	
	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}
	
	public void setDispatching(boolean dispatching)
	{
		MessageDispatchThread.dispatching = dispatching;
	}
	
	public void startDispatching()
	{
		running = false;
		start();
	}
	
	public void stopDispatching()
	{
		running = true;
	}
	
	@Override
	public void run()
	{
		while(true)
		{
			try{
				Thread.sleep(100);
				
				if(running && messageQueue.size() == 0)
				{
					break;
				}
				
				if(dispatching)
				{
					Message msg = messageQueue.poll();
					if(msg != null)
					{
						handler.sendMessage(msg);
					}
				}
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessage( 207 );
	}
}
