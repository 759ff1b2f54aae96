/*
 * Publishes a post that may carry text, pictures, sound and video. execute(ReleaseData) reads the
 * type as flags (1 text, 2 pictures, 4 sound, 8 video) and starts one multipart upload per media
 * file through execute(path, type). Each reply is parsed into an UploadFileBackInfo and collected
 * in imgBackList. When tmpNum, the count of parsed replies, reaches fileNum, the count of started
 * uploads, the returned URLs are merged into the post's JSON. That JSON then goes through mHandler
 * to executeTask, which posts it to the release URL. Results reach the caller through
 * IReleaseFinishinishListener, carried in the shared mResult.
 */
package com.lemon.house.manager.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.lemon.house.manager.application.KyptApplication;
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

public class CommentTask{
	private static final String TAG = "CommentTask";
	public static final int SIZE_UNKNOWN = -1;

	private Context mContext;
	private HttpPost httpPost = null;
	/**
	 * A single result object is reused for every callback, and each callback overwrites its
	 * statusCode and resultObj, so a listener only sees the latest values.
	 */
	private CommentTaskResult mResult = new CommentTaskResult(-1, this, null);
	private IReleaseFinishinishListener mFinishListener;
	private ReleaseData releaseData;
	/**
	 * Holds the parsed upload reply of every file, whatever its type; setFileType tags each reply
	 * with 8, 4 or 2 so the merge step can place it.
	 */
	private List<UploadFileBackInfo> imgBackList = new ArrayList<UploadFileBackInfo>();
	private CustomProgressDialog mProgressDialog = null;

	/**
	 * fileNum counts the uploads started by execute(path, type), and tmpNum counts the replies
	 * that parsed to a non-null result. Both only ever grow over the life of this object.
	 */
	private int fileNum = 0;
	private int tmpNum = 0;

	/**
	 * Bound to the Looper of the thread that constructs this task; each message carries the JSON
	 * string to post in msg.obj, and executeTask handles it on that thread.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			String jsonStr = (String) msg.obj;
			executeTask(jsonStr);
		}
	};

	/**
	 * Posts jsonStr as UTF-8 JSON to releaseData.getReleaseUrl(). When the type's text flag is
	 * clear, it instead reports success at once without sending any request.
	 */
	private void executeTask(final String jsonStr){
		// An even type means the text flag (1) is clear. For example, type 6 (pictures 2 + sound
		// 4) reports status 200 here without posting jsonStr, and resultObj keeps its earlier
		// value.
		if(releaseData.getType()%2 == 0){
			//if type == 0,2,4,6,8 no text , dont need upload
			if(null != mProgressDialog){
				mProgressDialog.hide();
			}
			if(null != mFinishListener){
				mResult.statusCode = 200;
				mFinishListener.onTaskSuccess(mResult);
			}
		}else{
			try {
				StringEntity entity = null;
				entity = new StringEntity(jsonStr.toString(), "UTF-8");
				entity.setContentType("application/json");
				
				if(KyptApplication.patchLoaded){
					Log.d(TAG, "jsonStr="+jsonStr);
					Log.d(TAG, "releaseData.getReleaseUrl()="+releaseData.getReleaseUrl());
				}
				
				//post to server
				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(60000);
				// The handler's callbacks run later, so executeTask returns before the server
				// answers.
				client.post(mContext, releaseData.getReleaseUrl(),entity,"application/json",new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if(null != mProgressDialog){
							mProgressDialog.hide();
						}
						if(null != mFinishListener){
							// The status starts at 200 for an empty body, and a JSON body replaces
							// it with its integer "code" field. If parsing throws, the exception
							// is printed and the listener still gets onTaskSuccess with whatever
							// status was set by then.
							mResult.statusCode = 200;
							try {
								String body;
								if(responseBody == null){
									mResult.resultObj = null;
								}else{
									body = new String(responseBody, "utf-8");
									mResult.resultObj = new JSONObject(body);
									// Re-parses the stored object's string form to read "code"; a
									// body without an integer code throws JSONException and leaves
									// the status at 200.
									JSONObject jsonObject = new JSONObject(String.valueOf(mResult.resultObj));
									mResult.statusCode = jsonObject.getInt("code");
									if(KyptApplication.patchLoaded){
										Log.d(TAG, "release result:"+body);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							
							mFinishListener.onTaskSuccess(mResult);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						if(null != mProgressDialog){
							mProgressDialog.hide();
						}
						if(null != mFinishListener){
							// A failure always reports -1, and any body is kept as a raw UTF-8
							// string rather than as JSON.
							mResult.statusCode = -1;
							try {
								if(responseBody == null){
									mResult.resultObj = null;
								}else{
									mResult.resultObj = new String(responseBody, "utf-8");
									if(KyptApplication.patchLoaded){
										Log.d(TAG, "release result:"+new String(responseBody, "utf-8"));
									}
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							
							mFinishListener.onTaskFailure(mResult);
						}
					}
				});

			}  catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Entry point. Stores releaseData and starts one upload for each media flag that has a
	 * non-empty path. Every upload is asynchronous, so this method returns before any reply
	 * arrives.
	 */
	public synchronized void execute(final ReleaseData releaseData){

		try {

			if(null != mProgressDialog){
				mProgressDialog.show();
			}

			// Stored because executeTask and the merge step read it later, from other callbacks.
			this.releaseData = releaseData;
			
			// type is a set of flags: 1 text, 2 pictures, 4 sound, 8 video
			int releaseType = releaseData.getType();

			//has text
			if(releaseType == 1){
				// Text is sent straight away only when text is the sole flag. With any media flag
				// set, the JSON waits for the upload merge, which sends it through this same
				// handler.
				Message msg = mHandler.obtainMessage();
				msg.obj = releaseData.getReleaseJsonStr();
				mHandler.sendMessage(msg);
			}
			//has video
			if((releaseType/8) > 0){
				// The flags come out by division and remainder. For example, type 11 (8+2+1) gives
				// 11/8 = 1 for video, (11%8)/4 = 3/4 = 0 for sound and ((11%8)%4)/2 = 3/2 = 1 for
				// pictures.
				String videoPath = releaseData.getVideoUrl();
				// A null or empty path skips the upload, so that file is never counted in fileNum.
				if(!TextUtils.isEmpty(videoPath)){
					execute(videoPath,8);
				}
			}

			//has sound
			if(((releaseType%8)/4) > 0){
				String soundPath = releaseData.getSoundUrl();
				if(!TextUtils.isEmpty(soundPath)){
					execute(soundPath,4);
				}
			}

			//has pic
			if((((releaseType%8)%4)/2) > 0){
				List<String> imgPaths = releaseData.getImgUrls();
				if(imgPaths != null && imgPaths.size() >0){
					// The list is emptied before the picture uploads start; the video and sound
					// uploads were already started above.
					imgBackList.clear();
					for(int i=0; i<imgPaths.size(); i++){
						String imgPath = imgPaths.get(i);
						execute(imgPath, 2);
						Log.d(TAG, "imgPath="+imgPath);
					}
				}

			}

		} catch (Exception e) {
			// Any exception is logged and the release stops here without notifying the listener;
			// uploads already started keep running.
			Log.e(TAG, "do background error=" + e.getMessage());
			return;
		} finally {
			if (null != httpPost) {
				httpPost.abort();
				httpPost = null;
			}
		}
	}


	/**
	 * Starts one asynchronous multipart upload of the file, under the form field "file", to
	 * AppConstants.UPLOAD_FILE_URL. The type (8, 4 or 2) travels with the reply handler so the
	 * reply can be tagged.
	 */
	public synchronized void execute(final String uploadFilePath, final int type){

		// Counted before the request is made. Each counted reply compares this count with
		// tmpNum.
		fileNum++;

		//上传文件以二进制流的形式上传
		String url = AppConstants.UPLOAD_FILE_URL;

		RequestParams httpEntity = new RequestParams();
		File f = new File(uploadFilePath);
		try {
			httpEntity.put("file",f,"multipart/form-data");
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(60000);
			client.post(url, httpEntity,new ResponseHandlerInterfaceImp(type));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if(null != mFinishListener){
				mResult.statusCode = -1;
				mFinishListener.onTaskFailure(mResult);
			}
		}

	}

	/**
	 * Implements the library's low-level ResponseHandlerInterface directly. sendResponseMessage
	 * parses the body, and onPostProcessResponse, which the library calls after it for the same
	 * reply, decides whether to merge or to report failure.
	 */
	class ResponseHandlerInterfaceImp implements ResponseHandlerInterface{
		
		private int type = 0;
		// whether this reply was counted, and whether its count was the last one
		private boolean counted = false;
		private boolean last = false;

		public ResponseHandlerInterfaceImp(int type){
			this.type = type;
		}

		@Override
		public void sendResponseMessage(HttpResponse response)
				throws IOException {
			HttpEntity entity = response.getEntity();
			try {
				InputStream instream = entity.getContent();
				IParser parser = new UploadFileBackInfoParser();
				if (instream != null && parser != null) {
					UploadFileBackInfo backInfo = (UploadFileBackInfo) parser.parse(instream);
					// Only a parsed, non-null result is kept and counted in tmpNum, under the
					// task's lock, since the uploads answer on several threads.
					if (null != backInfo) {
						// Tags the reply with its upload type so the merge can tell a video, sound
						// or picture URL apart.
						backInfo.setFileType(type);
						synchronized (CommentTask.this) {
							imgBackList.add(backInfo);
							tmpNum++;
							counted = true;
							// Worked case: three started uploads give fileNum 3. The replies raise
							// tmpNum to 1, 2 and 3, and only the third one sets last.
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

		/**
		 * Left empty; success is decided by sendResponseMessage together with
		 * onPostProcessResponse.
		 */
		public void sendSuccessMessage(int statusCode, Header[] headers,
				byte[] responseBody) {

		}
		@Override
		public void sendFailureMessage(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Reports failure with status -1 through the shared mResult.
			Log.d(TAG,"Failure");
			if(null != mFinishListener){
				mResult.statusCode = -1;
				mFinishListener.onTaskFailure(mResult);
			}
		}
		@Override
		public void sendStartMessage() {

		}
		@Override
		public void sendFinishMessage() {
			Log.d(TAG,"Finish");
		}
		@Override
		public void sendCancelMessage() {
			// Cancelling shows a short toast and hides the dialog, but does not call the listener.
			Toast.makeText(mContext, "取消回复", Toast.LENGTH_SHORT).show();
			if(null != mProgressDialog){
				mProgressDialog.hide();
			}
		}
		@Override
		public void sendProgressMessage(int bytesWritten, int bytesTotal) {

		}
		@Override
		public void setRequestURI(URI requestURI) {

		}
		@Override
		public void setRequestHeaders(Header[] requestHeaders) {

		}
		public void setUseSynchronousMode(boolean flag) {

		}
		@Override
		public boolean getUseSynchronousMode() {
			return false;
		}
		public URI getRequestURI() {
			return null;
		}
		public Header[] getRequestHeaders() {
			return null;
		}
		@Override
		public void sendRetryMessage(int retryNo) {

		}
		@Override
		public void onPreProcessResponse(ResponseHandlerInterface instance,
				HttpResponse response) {

		}
		@Override
		public void onPostProcessResponse(ResponseHandlerInterface instance,
				HttpResponse response) {
			Log.d(TAG,"onPostProcessResponse");
			// The merge runs once, for the reply that made every started upload counted in tmpNum.
			// A reply that was not counted reports failure.
			if(last){
				
				// Starts from the release JSON and adds each reply's URLs by type. For example,
				// one video and two pictures give videoUrl plus urls = [{bigUrl, smallUrl},
				// {bigUrl, smallUrl}].
				try {
					String jsonStr = releaseData.getReleaseJsonStr();
					JSONObject jsonObj = new JSONObject(jsonStr);
					JSONObject urlPair;
					JSONArray urls = new JSONArray();
					for(int j=0; j<imgBackList.size(); j++){
						// A second reply of type 8 or 4 overwrites the earlier key. Pictures are
						// appended in reply order, which need not match the order of getImgUrls.
						if(imgBackList.get(j).getFileType() == 8){
							jsonObj.put("videoUrl", imgBackList.get(j).getOriginalPic());
						}else if(imgBackList.get(j).getFileType() == 4){
							jsonObj.put("soundUrl", imgBackList.get(j).getOriginalPic());
						}else if(imgBackList.get(j).getFileType() == 2){
							//array:urls
							urlPair = new JSONObject();
							urlPair.put("bigUrl", imgBackList.get(j).getOriginalPic());
							urlPair.put("smallUrl", imgBackList.get(j).getThumbnailPic());
							urls.put(urlPair);
						}

						Log.d(TAG,imgBackList.get(j).getOriginalPic());
					}
					
					// urls is always written, as an empty array when no picture came back.
					jsonObj.put("urls", urls);
					// localId is filled from releaseData.getId() only when the release JSON lacks
					// it.
					if(!jsonObj.has("localId")){
						jsonObj.put("localId",releaseData.getId());
					}

					// Sent through mHandler so the final post runs on the handler's thread rather
					// than on this upload's thread.
					Message msg = mHandler.obtainMessage();
					msg.obj = jsonObj.toString();
					mHandler.sendMessage(msg);

				} catch (JSONException e) {
					// A malformed release JSON is only printed; neither the post nor any listener
					// callback follows.
					e.printStackTrace();
				}

			}else if(!counted){
				// A counted reply that is not the last one does nothing. Only an uncounted reply
				// reaches this failure report.
				if(null != mFinishListener){
					mResult.statusCode = -1;
					mFinishListener.onTaskFailure(mResult);
				}
			}
		}
		
	}


	/**
	 * Callbacks for a whole release; with several uploads, onTaskFailure can be called more than
	 * once for the same release.
	 */
	public interface IReleaseFinishinishListener {
		public void onTaskSuccess(CommentTaskResult result);
		public void onTaskFailure(CommentTaskResult result);
	}

	public CommentTask(Context c){
		this.mContext = c;
	}

	public void setUploadFinishListener(
			IReleaseFinishinishListener taskFinishedListener) {
		this.mFinishListener = taskFinishedListener;
	}
	
	/**
	 * execute shows this dialog, and results or cancellation hide it rather than dismiss it.
	 */
	public void setCustomProgressDialog(CustomProgressDialog dialog){
		this.mProgressDialog = dialog;
	}
}
