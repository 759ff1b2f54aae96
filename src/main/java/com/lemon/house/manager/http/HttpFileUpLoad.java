/*
 * Uploads one file to AppConstants.UPLOAD_FILE_URL as a hand-built multipart/form-data POST over
 * HttpURLConnection, blocking the calling thread. Both versions write the same single part: a
 * boundary line, a Content-Disposition header naming the field "file" and the file name, an
 * octet-stream type, the raw bytes and a closing boundary. uploadFile(File) returns the response
 * body on HTTP 200 and null otherwise. uploadFile(String, UpLoadCallback) reports progress, then
 * parses the body with Gson into FileUpLoadResponse and calls uploadSuccess or uploadError.
 */
package com.lemon.house.manager.http;

import com.nostra13.universalimageloader.utils.L;
import com.google.gson.Gson;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.response.FileUpLoadResponse;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class HttpFileUpLoad {
	private static final String TAG = "uploadFile";
	/**
	 * 100000000 ms is about 27.8 hours, used for both the connect and the read timeout.
	 */
	private static final int TIME_OUT = 100000000; // 超时时间
	private static final String CHARSET = "utf-8"; // 设置编码
	
	public static final String SUCCESS="1";
	public static final String FAILURE="0";
 //上传文件
	public static String uploadFile(File file) {
		// A fresh random UUID per request serves as the boundary, so it is unlikely to appear
		// inside the file bytes.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINE_END = "\r\n";
		
		String CONTENT_TYPE="multipart/form-data"; // 内容类型
		String RequestURL=AppConstants.UPLOAD_FILE_URL;
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			// With a null file nothing is written, and the method falls through to return null.
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="+ BOUNDARY);
			//当文件不为空，把文件包装并且上传
			if (file != null) {
				OutputStream outputSteam = conn.getOutputStream();
				DataOutputStream  dos= new DataOutputStream(outputSteam);
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				/**
				 * 这里重点注意： name里面的值为服务端需要key 只有这个key 才可以得到对应的文件
				 * filename是文件的名字
				 *  Content-Type: application/octet-stream这样声明只知道是二进制文件
				*/
				sb.append("Content-Disposition: form-data; name=\"file\"; filename=\""+ file.getName()+"\""+LINE_END);
				sb.append("Content-Type: application/octet-stream; charset="+ CHARSET + LINE_END);
				sb.append(LINE_END);
				
				// getBytes() encodes these header lines, the file name included, in the platform
				// default charset, while the file content is copied byte for byte.
				dos.write(sb.toString().getBytes());
				//通过buf来写入二进制文件
				InputStream in = new FileInputStream(file);
				byte[] buf = new byte[1024];
				int len;
				//通过流开始读取文件
				while ((len = in.read(buf)) != -1) {
					dos.write(buf, 0, len);
				}
				
				in.close();
				// The CRLF ends the file part; the closing boundary that follows carries the
				// trailing "--" that marks the end of the multipart body.
				dos.write("\r\n".getBytes());
				byte[] end_date = ("--" + BOUNDARY + "--\r\n").getBytes();
				dos.write(end_date);
				dos.flush();
					
				//获取请求的返回码 这一步一定要写
				int res = conn.getResponseCode();
				System.out.println(res);
				
				// For statuses of 400 and above, getInputStream throws IOException, which the
				// catch turns into a null return.
				InputStream is = conn.getInputStream();
				
				
				// Any other status that still yields a stream also ends in a null return.
				if (res == 200) { //判断请求返回码是否为200
					
					int ch;
					StringBuilder sb2 = new StringBuilder();
					InputStreamReader reader = new InputStreamReader(is, CHARSET);
					while ((ch = reader.read()) != -1) {
						sb2.append((char) ch);
					}
					System.out.println(sb2.toString());
					return sb2.toString();
                		
				}
			
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
		
	}
	
	
	
	/**
	 * 上传文件
	 * @param filePath
	 * @param callback
	 */
	public static void uploadFile(String filePath,UpLoadCallback callback){
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINE_END = "\r\n";
		
		String CONTENT_TYPE="multipart/form-data"; // 内容类型
		String RequestURL=AppConstants.UPLOAD_FILE_URL;
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="+ BOUNDARY);
			//当文件不为空，把文件包装并且上传
			File file=new File(filePath);
			if (file != null) {
				OutputStream outputSteam = conn.getOutputStream();
				DataOutputStream  dos= new DataOutputStream(outputSteam);
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"file\"; filename=\""+ file.getName()+"\""+LINE_END);
				sb.append("Content-Type: application/octet-stream; charset="+ CHARSET + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				//通过buf来写入二进制文件
				InputStream in = new FileInputStream(file);
				byte[] buf = new byte[1024*4];
				long countRead=0;
				long totalBytes=file.length();
				int len;
				if(callback!=null){
					callback.progress(filePath, 0);
				}
				//通过流开始读取文件
				while ((len = in.read(buf)) != -1) {
					dos.write(buf, 0, len);
					countRead=countRead+len;
					// Percent sent so far. Worked case: a 10000-byte file read in 4096-byte chunks
					// gives 40, 81 and 100, and only 40 and 100 are multiples of 20. An empty file
					// skips the loop, so a totalBytes of 0 is never divided by.
					int progress=(int)(100*countRead/totalBytes);
					if(progress%20==0){
						if(callback!=null){
							callback.progress(filePath, progress);
						}
					}
				}
				
				in.close();
				dos.write("\r\n".getBytes());
				byte[] end_date = ("--" + BOUNDARY + "--\r\n").getBytes();
				dos.write(end_date);
				dos.flush();
					
				//获取请求的返回码 这一步一定要写
				int res = conn.getResponseCode();
				System.out.println(res);
				
				if(callback!=null){
					// 100 is reported again once the server answers, whatever the status.
					callback.progress(filePath, 100);
				}
				
				InputStream is = conn.getInputStream();
				// On a status other than 200, no success or error callback is made.
				if (res == 200) { //判断请求返回码是否为200
					int ch;
					StringBuilder sb2 = new StringBuilder();
					InputStreamReader reader = new InputStreamReader(is, CHARSET);
					while ((ch = reader.read()) != -1) {
						sb2.append((char) ch);
					}
					L.i("文件上传结果："+sb2.toString());
					//调用请求回调
					FileUpLoadResponse uplaodResponse=new Gson().fromJson(sb2.toString(),FileUpLoadResponse.class);
					if(callback!=null){
						// The code field of the parsed body decides the outcome; only 200 passes
						// bigUrl to uploadSuccess.
						if(uplaodResponse.code==200){
							callback.uploadSuccess(filePath,uplaodResponse.bigUrl);
						}else{
                			callback.uploadError(filePath);
						}
					}
				}
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if(callback!=null){
    			callback.uploadError(filePath);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if(callback!=null){
    			callback.uploadError(filePath);
			}
		}
	}
	
	
	
	
	/**
	 * Callbacks run on the thread that called uploadFile, and position is a percentage from 0 to
	 * 100.
	 */
	public interface UpLoadCallback{
		public void progress(String filePath,int position);
        
		public void uploadSuccess(String filePath,String fileUrl);
		
		public void uploadError(String filePath);
		
	}
	
	
}
