/*
 * Keeps one process-wide manager that queues release jobs and starts a job only while fewer than
 * RUNNING_MAX are running. addJob2ReleaseQueue inserts a new job at the front of the active list
 * and then either starts it, creating a ReleaseTask wired to the finish listener, or marks it
 * waiting. When the task reports back, the listener lowers the running count, moves a job whose
 * result qualifies into the ended list, and calls notifyJobFinished, which starts the oldest
 * waiting job. When the active list becomes empty, the job that emptied it sends the all-ended
 * event and the ended list is cleared.
 */
package com.lemon.house.manager.http.upload;

import android.content.Context;
import android.util.Log;

import com.lemon.house.manager.http.ReleaseData;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 发布任务管理器
 *
 */
public class ReleaseManager implements IReleaseManager{
	/**
	 * The instance is created on the first getInstance call and keeps that first context; contexts
	 * passed later are ignored.
	 */
	private static ReleaseManager mInstance;
	private Context mContext;
	/**
	 * The count is raised in startDownTask and lowered in the failure and success callbacks, while
	 * the cancel callback leaves it unchanged.
	 */
	private int mRunningCount = 0;
	public static final int RUNNING_MAX = 1;
	private final static String TAG = "ReleaseManager";

	private static final int MAX_REFRESH_TIME = 1500;
	private long mLastUpdateTime;
	//由task完成success、failure回调
	private ReleaseTask.IReleaseFinishinishListener mUploadFinishListener = new ReleaseTask.IReleaseFinishinishListener() {
		@Override
		public void onTaskCanceled(ReleaseJob job) {
			
		}

		@Override
		public void onTaskFailure(ReleaseResult result) {
			mRunningCount--;
			
			// Whatever the state code, the count has already been lowered and notifyJobFinished
			// still runs below; a failure that is not fatal leaves the job in the active list with
			// its state unchanged.
			if(result != null && result.task instanceof ReleaseTask) {
				ReleaseTask releaseTask =  result.task ;
				ReleaseJob job = releaseTask.getJob();
				// 只有致命错误才会停止掉任务, 发送下载失败消息
				if(result.stateCode == -1 ){
					job.setState(ReleaseJob.STATE_FAILED);

					releaseEndJobs.add(job);
					releaseJobs.remove(job);
					//发送发布失败消息
					job.onJobFaild();
					// The job that empties the active list sends the all-ended event to its own
					// listener.
					if(releaseJobs.size() == 0) {
						//发送完成消息
						job.onAllJobFinshed();

						removeAllDownloadedJob();
					}
				}
				
			}
			
			Log.d(TAG,"upload failuer");
			
			notifyJobFinished();
		}

		@Override
		public void onTaskSuccess(ReleaseResult result) {
			mRunningCount--;
			
			if(result != null && result.task instanceof ReleaseTask) {
				ReleaseTask releaseTask =  result.task ;
				ReleaseJob job = releaseTask.getJob();
				
				// A success result that carries -1 is treated as neither outcome: the job stays
				// active, but the count is still lowered.
				if(result.stateCode != -1){
					job.setState(ReleaseJob.STATE_FINISHED);
					
					releaseEndJobs.add(job);
					releaseJobs.remove(job);
					//更新 job 的retObj
					if(result.retObj != null) {
						// The job's data gets the returned object only when one came back;
						// otherwise it keeps what it had.
						job.getReleaseData().setReqObj(result.retObj);
					}
					
					//发送发布成功消息
					job.onJobFinshed();
					if(releaseJobs.size() == 0) {
						//发送完成消息
						job.onAllJobFinshed();
						removeAllDownloadedJob();
					}

				} 
			}
			
			Log.d(TAG,"upload finish");
			
			notifyJobFinished();
			
		}
		
	};
	private ArrayList<ReleaseJob> releaseJobs = new ArrayList<ReleaseJob>() ;//正在上传或等待上传的 job
	private ArrayList<ReleaseJob> releaseEndJobs = new ArrayList<ReleaseJob>();//已经上传完的或者失败的 job
	
	
	private ReleaseManager(Context context) {
		mContext = context;
	}
	
	/**获取第一个等待中的job**/
	private synchronized ReleaseJob getFirstWaitingJob() {
		//拿到第一个等待中的job
						if(releaseJobs == null || releaseJobs.size() == 0) {
							return null;
						}
						synchronized(releaseJobs) {
							// The scan runs from the end because new jobs are inserted at index 0,
							// so the end holds the oldest; for example, adding A and then B gives
							// [B, A], and A is found first.
							for(int i = releaseJobs.size() - 1; i >= 0; --i) {
								ReleaseJob job = releaseJobs.get(i);
								int state = job.getState();
								if(state == ReleaseJob.STATE_WAITING) {
									return job;
								}
							}
							return null;
						}
	}
	
	public static synchronized ReleaseManager getInstance(Context context) {
		if(mInstance== null) {
			mInstance = new ReleaseManager(context);
		}
		
		return mInstance;
	}
	
	private ReleaseJob getJobInQueue(ReleaseJob job) {
		Iterator<ReleaseJob> iterator = this.releaseJobs.iterator();
		ReleaseJob queuedJob;
		while (iterator.hasNext()) {
			queuedJob = iterator.next();
			if (queuedJob.equals(job)) {
				return queuedJob;
			}
		}
		return null;
	}
	
	/**
	 * 被结束完成时触发到有调用 激活下个wait job
	 */
	private synchronized void notifyJobFinished() {
		// With RUNNING_MAX at 1, this holds only after the finished task has lowered the count to
		// 0.
		if(mRunningCount < RUNNING_MAX) {
			//拿到第一个等待中的job
			ReleaseJob waitingJob = getFirstWaitingJob();
			if(waitingJob != null) {
				Log.d(TAG, "dm:notifyJobFinished");
				//读取下一个等待中的job
				addJob2ReleaseQueue(waitingJob);
			}
		}
	}
	
	/**
	 * 开始上传
	 * @param job
	 */
	private void startDownTask(ReleaseJob job) {
		mRunningCount++;
		//回调job处理相应事件。这里是通知管理中心同步UI
		job.onJobStart();
		// A new task is built for every start, so a restarted job never reuses an older task.
		ReleaseTask task = new ReleaseTask(job, mContext);
		task.setUploadFinishListener(this.mUploadFinishListener);
		task.execute();
		//设置task
		job.setTask(task);
	}
	//run to add a task
	public synchronized void addJob2ReleaseQueue(ReleaseJob job) {
		
		// contains uses ReleaseJob.equals, which is identity, so only the same object counts as
		// already queued.
		if(this.releaseJobs.contains(job) == false) {
			Log.d(TAG, "dm: don't contains job");
			//加到等待列表中
			releaseEndJobs.remove(job);//从下载完了的job里删掉
			// getFirstWaitingJob relies on this front insertion to treat the end of the list as
			// the oldest.
			this.releaseJobs.add(0,job); //必须加到 waiting 列表中
			//回调job处理相应事件
			job.onJobAdd();
		}else {//setState for all state which not equal running
			ReleaseJob realJob = getJobInQueue(job);
			// Only a job whose own state field is STATE_RUNNING is left alone; any other queued
			// job falls through and may be started again.
			if(realJob != null && realJob.mState == ReleaseJob.STATE_RUNNING)  {//任務已在队列中且为正在运行的状态
				Log.d(TAG, "dm: job is running");
				return;
			}
		}
		
		//已存在但未在运行的job也会被激活
		if(mRunningCount < RUNNING_MAX) {
			startDownTask(job);
		}else {
			// Only here does the job's own state become STATE_WAITING, which is the value
			// getFirstWaitingJob looks for.
			job.setState(ReleaseJob.STATE_WAITING);
			//回调job处理相应事件
			job.onJobWaiting();
		}
		
	}

	
	@Override
	public ArrayList<ReleaseJob> getAllJobs() {
		// A copy is returned, so callers may change it without touching the active list, and ended
		// jobs are not included.
		ArrayList<ReleaseJob> list = new ArrayList<ReleaseJob>();
		list.addAll(this.releaseJobs);

		return list;
	}


	/**
	 * 从等待队列中查找对应的Job
	 * @param data
	 * @return
	 */
	public ReleaseJob getJobInQueue(ReleaseData data) {
		
		ReleaseJob job = new ReleaseJob(data, null);
		
		Iterator<ReleaseJob> iterator = this.releaseJobs.iterator();
		ReleaseJob queuedJob;
		while (iterator.hasNext()) {
			queuedJob = iterator.next();
			if (queuedJob.equals(job)) {
				return queuedJob;
			}
		}
		
		return null;
	}
	
	/**清掉所有下载完成的job*/
	public synchronized void removeAllDownloadedJob() {
		// The success and failure callbacks call this when the active list empties, right after
		// the all-ended event.
		if(releaseEndJobs != null) {
			releaseEndJobs.clear();
		}
	}

	/**
	 * 从等待队列中删除Job
	 * @param job
	 * @return
	 */
	@Override
	public boolean removeJob(ReleaseJob job) {
		// The lookup is by identity, so only the exact queued object is removed.
		ReleaseJob realJob = getJobInQueue(job);
		if (realJob == null) {
			return false;
		}

		synchronized (this.releaseJobs) {
			this.releaseJobs.remove(realJob);
			if (realJob.getTask() != null) {
			}
			// Only the job's reference to its task is cleared; the task itself is not cancelled
			// here.
			realJob.setTask(null);
		
		}
		return true;
	}

	@Override
	public void updateJob() {
		
	}

}
