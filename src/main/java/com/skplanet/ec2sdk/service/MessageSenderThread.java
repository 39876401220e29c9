/*
 * Runs queued work messages on a background thread that wakes every 100 ms and handles one message
 * per wake-up: what 101 starts a JPEG upload through UploadExecutor, and what 102 looks up a
 * pending request by its uuid and cancels it. Upload progress, completion and cancellation are
 * reported back to the Handler as what 103, 101 and 104. After stopWorker, the loop ends once both
 * the message queue and the pending-request queue are empty, then sends an empty message with what
 * 208.
 */
package com.skplanet.ec2sdk.service;

import app.res.ChatConfig;
import app.chat.db.ChatDatabase;
import app.chat.room2.UploadExecutor;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestHandle;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSenderThread extends Thread {

	private volatile boolean running = false;
	private BlockingQueue<Message> messageQueue = new LinkedBlockingQueue<Message>();
	private BlockingQueue<PendingRequest> pendingRequests = new LinkedBlockingQueue<PendingRequest>(); 
	private Handler handler = null;
	
	private class PendingRequest 
	{
		String uuid;
		RequestHandle request;
	}
	
	MessageSenderThread(Handler handler) 
	{
		this.handler = handler;
	}
	
	void enqueue(Message message) 
	{
		messageQueue.add(message);
	}
	
	void startWorker() 
	{
		running = false;
		start();
	}
	
	void stopWorker() 
	{
		running = true;
	}
	
	@Override
	public void run() 
	{
		while (true) 
		{
			try {
				// Checked before sleeping, so a stop request with nothing queued ends the thread
				// without waiting another 100 ms.
				if (running && messageQueue.size() == 0 && pendingRequests.size() == 0 ) 
				{
					break;
				}
				
				Thread.sleep(100);
				
				Message msg = messageQueue.poll();
				if ( msg != null ) 
				{
					switch( msg.what ) 
					{
					// image upload
					case 101:
						handleImageMessage( msg );
						break;
						
					case 102:
						handleCompletion( msg );
						break;
					}
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessage(208);				
	}
	
	private void handleCompletion(Message msg) {
		JSONObject json = (JSONObject)msg.obj;
		if ( json == null ) return;
		String uuid = null;
		try {
			uuid = json.getString("uuid");
		} catch ( JSONException e ) {
			e.printStackTrace();
			return;
		}
		removePending(uuid, true);
	}
	
	private void removePending(String uuid, boolean canceled) 
	{
		// LinkedBlockingQueue iterators are weakly consistent, so removing the matched entry
		// inside the loop throws no ConcurrentModificationException; the break stops after the
		// first match.
		for ( PendingRequest pendingRequest : pendingRequests ) 
		{
			if ( pendingRequest.uuid.equals(uuid) ) 
			{
				if ( canceled ) 
				{
					pendingRequest.request.cancel(true);
				}
				
				pendingRequests.remove(pendingRequest);
				break;
			}
		}
	}

	private void handleImageMessage(Message msg) {
		final JSONObject json = (JSONObject)msg.obj;
		if ( json == null ) return;
		
		String filename = null;
		try {
			filename = json.getString("filename");
			// Read only to check presence: a body without a uuid throws here and is dropped before
			// any upload starts.
			json.getString("uuid");
		} catch ( JSONException e ) {
			e.printStackTrace();
			return;
		}
		// Drops the local file path so it is not carried in the body passed on to the Handler
		// later.
		json.remove("filename");
		
		UploadExecutor.getInstance().enqueueUpload("I", "image/jpeg", "jpg", filename, new UploadExecutor.UploadListener() {
			
			@Override
			public void onProgress(int progress) {
				// Every callback reads msg.obj, the same JSONObject, so fields added here stay in
				// it for later callbacks; the Handler gets a string copy.
				JSONObject body = (JSONObject)msg.obj;
				String uuid = null;
				try {
					uuid = body.getString("uuid");
					body.put("progress", progress);
					body.put("uuid", uuid);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				Message message = handler.obtainMessage();
				message.what = 103;
				message.obj = body.toString();
				handler.sendMessage( message );
			}
			
			@Override
			public void onComplete( String src, String thumb ) {
				JSONObject body = (JSONObject)msg.obj;
				String uuid = null;
				try {
					body.put("content", Chat.titleOf(ChatType.IMAGE));
					uuid = body.getString("uuid");
					// A body without an etc object reaches the Handler without src and thumb.
					if (body.has("etc")) {
						JSONObject etc = body.getJSONObject("etc");
						etc.put("src", src);
						etc.put("thumb", thumb);
					}
					
					Chat chat = new Chat();
					if (chat.parseJson(body)) {
						((ChatDatabase) null).getInstance(((ChatConfig) null).getContext()).updateChat(chat, ((ChatConfig) null).getIdentifier());
					}
					
					Message message = handler.obtainMessage();
					message.what = 101;
					// Unlike what 103 and 104, this sends the JSONObject itself, not a string.
					message.obj = body;
					handler.sendMessage(message);
	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// If the uuid could not be read it stays null, and equals(null) matches no entry,
				// so nothing is removed.
				removePending(uuid, false);
			}
			
			@Override
			public void onCancel() 
			{
				JSONObject body = (JSONObject)msg.obj;
				String uuid = null;
				try {
					uuid = body.getString("uuid");
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				Message message = handler.obtainMessage();
				message.what = 104;
				message.obj = body.toString();
				handler.sendMessage( message );
				removePending(uuid, false);
			}
		});
	}

}
