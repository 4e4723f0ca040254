/*
 * Runs a subclass's doInBackground on a fresh worker thread and delivers onPostExecute back on the
 * thread that constructed the task, through the Handler created in the constructor (so
 * construction needs a thread with a Looper). execute calls onPreExecute on the caller's thread,
 * marks the task running and starts the worker. A volatile status moves from idle to running and
 * back to idle, or to stopping when cancel steps in. The worker and cancel meet on the shared lock
 * object, so a cancelled run wakes the waiting caller instead of posting its result.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.asynctask;

import android.os.Handler;

public abstract class MhmAsyncTask {
   public static final int STATUS_IDLE = 0;
   public static final int STATUS_RUNNING = 1;
   public static final int STATUS_STOPPING = 2;
   private Handler mHandler;
   private Object mLockObject;
   private volatile int mStatus;
   private Runnable mTaskFinishedRunnable;
   private Thread mWorkThread;

   public MhmAsyncTask() {
      this.mHandler = new Handler();
      this.mLockObject = new Object();
      this.mStatus = STATUS_IDLE;
      this.mWorkThread = null;
      // Runs on the Handler's thread after the worker posts it; the thread reference is cleared
      // before the subclass hook sees the result.
      this.mTaskFinishedRunnable = new Runnable() {
         @Override
         public void run() {
            MhmAsyncTask.this.mWorkThread = null;
            MhmAsyncTask.this.onPostExecute();
         }
      };
   }

   public void execute() {
      // Restarting a running task first cancels it, which blocks here until the earlier worker's
      // doInBackground returns.
      if(this.mStatus == STATUS_RUNNING) {
         this.cancel();
      }

      this.mStatus = STATUS_IDLE;
      this.onPreExecute();
      this.mWorkThread = new Thread() {
         @Override
         public void run() {
            try {
               MhmAsyncTask.this.doInBackground();
            } catch (Exception exception) {
            }
            synchronized (MhmAsyncTask.this.mLockObject) {
               try {
                  // A pending cancel() is waiting on the lock; wake it instead of posting the result.
                  if(MhmAsyncTask.this.mStatus == STATUS_STOPPING) {
                     MhmAsyncTask.this.mStatus = STATUS_IDLE;
                     MhmAsyncTask.this.mLockObject.notify();
                     return;
                  }

                  MhmAsyncTask.this.mStatus = STATUS_IDLE;
                  MhmAsyncTask.this.mHandler.post(MhmAsyncTask.this.mTaskFinishedRunnable);
               } catch (Exception e) {
                  return;
               }
            }
         }
      };

      // Status becomes running before start, so a worker that finishes first resets it to idle; if
      // start throws, the task goes back to idle and cancel returns at once.
      try {
         this.mStatus = STATUS_RUNNING;
         this.mWorkThread.start();
      } catch (Exception e) {
         this.mStatus = STATUS_IDLE;
      }
   }

   /**
    * Removes any queued finish post first, so a result posted just before cancel never reaches
    * onPostExecute. While running, it sets stopping and waits; wait releases the lock, letting the
    * worker enter its synchronized block, set idle and notify, which ends the loop.
    */
   public void cancel() {
      synchronized (this.mLockObject) {
      this.mHandler.removeCallbacks(this.mTaskFinishedRunnable);

      if(this.mStatus == STATUS_IDLE) {
         return;
      }

         try {
            this.mStatus = STATUS_STOPPING;

            while(this.mStatus == STATUS_STOPPING) {
               this.mLockObject.wait();
            }
         } catch (Exception e) {
         }

      this.mStatus = STATUS_IDLE;
      this.mWorkThread = null;
      }
   }

   protected void onPreExecute() {
   }

   protected void onPostExecute() {
   }

   protected abstract void doInBackground();
}
