/*
 * Publishes a release in two stages: it uploads the job's video, sound and image files as
 * multipart posts, then sends the release JSON, with the returned file URLs merged in, to the
 * job's release URL. The type number is read as bits: 8 video, 4 sound, 2 images. An odd type
 * posts the JSON at the end, while an even type reports the merged JSON as success without
 * posting. execute() starts every upload under the task's lock, and each
 * ResponseHandlerInterfaceImp parses its reply into imgBackList and counts it. The reply that
 * brings the parsed count up to the started count builds the JSON and hands it through mHandler to
 * executeTask.
 */
package com.lemon.house.manager.http.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.http.UploadFileBackInfo;
import com.lemon.house.manager.http.UploadFileBackInfoParser;
import com.lemon.house.manager.util.AppConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class ReleaseTask {

	/** publish delay time **/
	private static final int PUBLISH_TIME_DELAY = 1000;
	private static final String TAG = "ReleaseTask";
	public final static int SIZE_UNKNOWN = -1;

	private Context mContext;
	private HttpPost httpPost = null;
	private IReleaseFinishinishListener mFinishListener;
	/**
	 * One result object is reused for every report to the listener, so stateCode and retObj are
	 * overwritten each time.
	 */
	private ReleaseResult mResult = new ReleaseResult(SIZE_UNKNOWN, this, null);
	/**
	 * Parsed upload replies, in the order the replies arrive, each tagged with its file type.
	 */
	private List<UploadFileBackInfo> imgBackList = new ArrayList<UploadFileBackInfo>();
	private ReleaseJob mJob;
	/**
	 * Shared by every upload handler, so progress reaches the job at most once per
	 * PUBLISH_TIME_DELAY across all concurrent uploads.
	 */
	private long mLastUpdateTime = 0L;
	/**
	 * fileNum counts started uploads and tmpNum counts parsed replies; the reply that makes them
	 * equal triggers the merge.
	 */
	private int fileNum = 0;
	private int tmpNum = 0;

	public ReleaseTask(ReleaseJob job, Context context) {
		mContext = context;
		mJob = job;
	}
	/**
     * Handle Message from listener.
     */
	private void executeTask(final String jsonStr) {
		// An even type has no final post, so the JSON given here is reported directly as a 200
		// success.
		if (mJob.getReleaseData().getType()%2 == 0) {
			if (mFinishListener != null) {
				mResult.stateCode = 200;
				mResult.retObj = jsonStr;
				mFinishListener.onTaskSuccess(mResult);
			}
		}else {
			try {
				
				// The StringEntity constructor declares UnsupportedEncodingException, which is the
				// only exception this try handles.
				StringEntity stringEntity = new StringEntity(jsonStr.toString(), "UTF-8");
				stringEntity.setContentType("application/json");
				if(KyptApplication.patchLoaded) {
					Log.d(TAG,"jsonStr="+jsonStr);
					Log.d(TAG,"mJob.getReleaseData().getReleaseUrl()="+mJob.getReleaseData().getReleaseUrl());
				}
				AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
				asyncHttpClient.setTimeout(60000);
				asyncHttpClient.post(mContext, mJob.getReleaseData().getReleaseUrl(), stringEntity,
						"application/json", new AsyncHttpResponseHandler(){

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								if (mFinishListener != null) {
									// stateCode starts at -1 and is replaced only by the body's
									// "code" field, so a null, non-JSON or code-less body counts
									// as failure. For example, HTTP 200 with body {"code":500}
									// still calls onTaskFailure.
									mResult.stateCode = -1;
									try {
										if(responseBody == null)
											mResult.retObj = null;
										else
										{
											mResult.retObj = new String(responseBody, "utf-8");
											try {
												JSONObject jsonObject = new JSONObject(
														new String(responseBody, "utf-8"));
												mResult.stateCode = jsonObject.getInt("code");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											Log.d(TAG, "release result:"+new String(responseBody, "utf-8"));
										}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
 									Log.d(TAG, "release result code=:"+mResult.stateCode);
									if(mResult.stateCode == 200){
										Log.e(TAG, "发布成功");
										mFinishListener.onTaskSuccess(mResult);
									} else{
										mFinishListener.onTaskFailure(mResult);
									}
									

								}
								
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

								if (mFinishListener != null) {
									// A transport or HTTP failure is always reported as failure;
									// retObj keeps the body text, if any, for the listener.
									mResult.stateCode = -1;
									try {
										if(responseBody == null)
											mResult.retObj = null;
										else
										{ 
											mResult.retObj = new String(responseBody, "utf-8");
											Log.d(TAG, "release result:"+new String(responseBody, "utf-8"));
										}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									mFinishListener.onTaskFailure(mResult);
									Log.d(TAG, "最后发布失败");
								}
							}
						});

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this task. executeTask
	 * therefore runs on that thread, whichever thread an upload reply arrives on, and the task
	 * must be built on a thread that has a Looper.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is always a String here, set either by execute() for type 1 or by the merge
			// in onPostProcessResponse.
			String jsonStr = (String) (msg.obj);
			if(KyptApplication.patchLoaded){
				Log.e("jsonStr", jsonStr);
			}
			executeTask(jsonStr);
		}
	};

	/**
	 * background work. Holds the task's lock while the uploads start, so no reply is counted
	 * before every file is counted in fileNum.
	 */
	public synchronized void execute() {
		try {
			// With no release data the method returns without reporting anything to the listener.
			if (mJob.getReleaseData() == null)
				return;
			mJob.getReleaseData().setProgress(0);
			
			int typeTmp = mJob.getReleaseData().getType();
			// typeTmp1 drops the video bit. For example, type 14 gives 14/8=1 (video), 14%8=6 with
			// 6/4=1 (sound), and 6%4/2=1 (images), and since it is even no final post follows.
			int typeTmp1 =typeTmp%8;
			// Only exactly 1 sends the JSON at once; other odd types such as 3 reach executeTask
			// after their uploads merge.
			if(typeTmp == 1){//无发布操作
				Message msg = mHandler.obtainMessage();
				msg.obj = mJob.getReleaseData().getReleaseJsonStr();
				mHandler.sendMessage(msg);
			}
			if(typeTmp/8 > 0){//发布视频
				String videoUrl = mJob.getReleaseData().getVideoUrl();
				if(!TextUtils.isEmpty(videoUrl ))
				{
					//upload video
					execute(videoUrl,8);
				}
			}
			
			if(typeTmp1/4 > 0){//发布语音
				String soundUrl = mJob.getReleaseData().getSoundUrl();
				if(!TextUtils.isEmpty(soundUrl))
				{
					//upload sound
					execute(soundUrl,4);
				}
			}
			if(typeTmp1%4/2 > 0){//发布图片
				List<String> imgPath = mJob.getReleaseData().getImgUrls();
				if(imgPath != null && imgPath.size() > 0)
				{
					// The clear runs while this method still holds the lock, so an earlier video
					// or sound reply cannot have been added to the list yet.
					imgBackList.clear();
					for(int i=0;i<imgPath.size();i++){
						execute(imgPath.get(i),2);
						Log.d(TAG,"imgPath="+imgPath.get(i));
					}
				}
			}

		} catch (Exception ex) {
			Log.e(TAG, "do background error=" + ex.getMessage());
		} finally {
			if (httpPost != null) {
				httpPost.abort();
				httpPost = null;
			}
		}
	}
	
	public synchronized void execute(String upLoadPicUrl, int type) {
		// Counted before the request starts and inside the lock, so no reply can compare against a
		// fileNum that is still growing.
		fileNum++;

		RequestParams params = new RequestParams();
		File file =null;
		file = new File(upLoadPicUrl);
		try {
			params.put("file", file, "multipart/form-data");
			String picUrl = AppConstants.UPLOAD_FILE_URL;
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(60000);
			// The handler carries the type so the parsed reply can be tagged as video, sound or
			// image.
			client.post(picUrl, params, new ResponseHandlerInterfaceImp(type));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// RequestParams.put throws this when the file does not exist, and the failure is
			// reported at once. This file's count stays in fileNum.
			if(mFinishListener!=null){
				mResult.stateCode = -1;
				mFinishListener.onTaskFailure(mResult);
				Log.d(TAG,"filPath is exist "+upLoadPicUrl);
			}
		}
	}

	/**
	 * get Job
	 * 
	 * @return
	 */
	public ReleaseJob getJob() {
		return mJob;
	}

	/**
	 * set upload finish listener
	 * 
	 * @param listener
	 */
	public void setUploadFinishListener(IReleaseFinishinishListener listener) {
		mFinishListener = listener;
	}

	/**
	 * upload task listener
	 * 
	 * 
	 */
	public interface IReleaseFinishinishListener {

		/**
		 * on release task failed
		 * 
		 * @param result
		 */
		abstract public void onTaskFailure(ReleaseResult result);

		/**
		 * on release task success
		 */
		abstract public void onTaskSuccess(ReleaseResult result);

		/**
		 * on release task canceld
		 */
		abstract public void onTaskCanceled(ReleaseJob canceledJob);

	}
	 class ResponseHandlerInterfaceImp implements ResponseHandlerInterface{
		 
		 private int type = 0;
		 /**
		  * uploadTmpSize is the last bytesWritten seen for this upload; uploadTmpSizeBefore is the
		  * part already passed to the job.
		  */
		 private long uploadTmpSize = 0;
		 private long uploadTmpSizeBefore = 0;
		 // whether this reply was counted, and whether its count was the last one
		 private boolean counted = false;
		 private boolean last = false;
		 
		 public ResponseHandlerInterfaceImp(int type){
			 this.type = type;
		 }

		 @Override
		 public void sendProgressMessage(int bytesWritten,
					int totalSize) {
		 	uploadTmpSize = bytesWritten;
			// set progress
			if (System.currentTimeMillis() - mLastUpdateTime > PUBLISH_TIME_DELAY) {
				mLastUpdateTime = System.currentTimeMillis();
				mJob.updateProgress(uploadTmpSize - uploadTmpSizeBefore);
				uploadTmpSizeBefore = uploadTmpSize;
			}
		}
		 
	     @Override
	     public void sendStartMessage() {
	         // Do nothing, override to handle
	     }

	     @Override
	     public void sendFinishMessage() {
	         Log.d(TAG,"sendFinishMessage Finish");
	     }

	     @Override
	     public void sendCancelMessage() {
	         if(mFinishListener!=null)
	        	 mFinishListener.onTaskCanceled(mJob);
	     }

	     @Override
	     public void sendResponseMessage(HttpResponse response) throws IOException {
	    	 Log.d(TAG,"sendResponseMessage");
	     	HttpEntity entity = response.getEntity();
			try {
				InputStream is = entity.getContent();
				UploadFileBackInfoParser mUploadFileBackInfoParser = new UploadFileBackInfoParser();
				if (is != null && mUploadFileBackInfoParser != null) {
					// tmpNum only increases when a response parses, and each parsed result keeps
					// its type. The uploads answer on several threads, so the list and the count
					// change under the task's lock.
					Object o = mUploadFileBackInfoParser.parse(is);
					if (o != null) {
						UploadFileBackInfo uploadFileBackInfo = (UploadFileBackInfo) o;
						uploadFileBackInfo.setFileType(type);
						synchronized (ReleaseTask.this) {
							imgBackList.add(uploadFileBackInfo);
							Log.d(TAG, uploadFileBackInfo.getOriginalPic());
							tmpNum++;
							counted = true;
							// With three started uploads, the third reply to parse sets last to
							// true, and the two before it stay counted but not last.
							last = fileNum == tmpNum;
						}
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	         
	         
	         
	     }
	    
	     public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
	    	 Log.d(TAG,"Success="+responseBody.toString());
	     }

	     @Override
	     public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	    	 Log.d(TAG,"Failure");
	    	 // Each failed upload reports on its own, so one release can notify the listener more
	    	 // than once.
	    	 if (mFinishListener != null) {
	    		 mResult.stateCode = -1;
	    		 mFinishListener.onTaskFailure(mResult);
			}
	     }

	     @Override
	     public void sendRetryMessage(int retryNo) {
	     }
	     
	     public void setUseSynchronousMode(boolean useSynchronousMode) {
	     }

	     @Override
	     public boolean getUseSynchronousMode() {
	         return false;
	     }

	     @Override
	     public void setRequestHeaders(Header[] requestHeaders) {
	     }

	     public Header[] getRequestHeaders() {
	         return null;
	     }

	     @Override
	     public void setRequestURI(URI requestURI) {
	     }

	     public URI getRequestURI() {
	         return null;
	     }

		@Override
		public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
			
		}

		@Override
		public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
			Log.d(TAG,"onPostProcessResponse");
		    // Merging happens once, by the reply that made every counted upload parsed. A reply
		    // that did not parse fails the release.
		    if(last){
		    	try {
		    		JSONObject jsonObject = new JSONObject(
							mJob.getReleaseData().getReleaseJsonStr());
					Log.e(TAG,jsonObject.toString());
					JSONArray jsonArray = new JSONArray();
					int number = 0;
					// Images go into the array in reply order, not upload order. A second video or
					// sound entry would overwrite the first key.
					for(int i=0;i<imgBackList.size();i++)
					{
						if(imgBackList.get(i).getFileType() == 8){
							jsonObject.put("videoUrl", imgBackList.get(i).getOriginalPic());
							
						}else if(imgBackList.get(i).getFileType() == 4){
							jsonObject.put("soundUrl", imgBackList.get(i).getOriginalPic());
							
						}else if(imgBackList.get(i).getFileType() == 2){
							JSONObject theJsonObject = new JSONObject();
							theJsonObject.put("bigUrl", imgBackList.get(i).getOriginalPic());
							theJsonObject.put("smallUrl", imgBackList.get(i).getThumbnailPic());
							jsonArray.put(number, theJsonObject);
							number++;
						}
						Log.d(TAG, "type="+imgBackList.get(i).getFileType() +",return url ="
								+ imgBackList.get(i).getOriginalPic());
					}
					// "urls" is always written, as an empty array when no images were uploaded.
					jsonObject.put("urls", jsonArray);
					// An existing localId in the release JSON takes precedence over the job's own
					// value.
					if(!jsonObject.has("localId")){
						jsonObject.put("localId", mJob.getReleaseData().getLocalId());
					}
					// The merged JSON goes through the handler so executeTask runs on the
					// handler's thread rather than on the upload reply thread.
					Message msg = mHandler.obtainMessage();
					msg.obj = jsonObject.toString();
					mHandler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		    }else if(!counted && mFinishListener != null){
		    	mResult.stateCode = -1;
		    	mFinishListener.onTaskFailure(mResult);
		    }
		     
		}

	}
}
