/*
 * Records microphone audio on a worker thread and encodes it to an MP3 file through native LAME
 * calls, reporting progress and errors as Message codes to an optional Messenger and an optional
 * Handler. start() probes for a working AudioRecord setup, marks the object as recording and
 * launches the worker. pause(), resume() and stop() only change the volatile mStatus, which the
 * worker polls between buffer reads. stop() then blocks on mLockObject until the worker, on its
 * way out, sets READY and notifies it. Recorded duration is summed from wall-clock gaps between
 * reads, so time spent paused is left out.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.torridex.ringtonemaker.audiorecorder.fft.Complex;
import com.torridex.ringtonemaker.audiorecorder.fft.FFT;
import com.torridex.ringtonemaker.audiorecorder.lame.SimpleLame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecMicToMp3 {

	/**
	 * Sent in Message.what; for MSG_DELIVER_DATA, arg1 carries whole seconds of recorded time and
	 * obj may carry spectrum bytes.
	 */
	public static final int MSG_REC_STARTED = 0;
	public static final int MSG_REC_STOPPED = 1;
	public static final int MSG_DELIVER_DATA = 2;
	public static final int MSG_REC_PAUSED = 3;
	public static final int MSG_REC_RESUMED = 4;
	public static final int MSG_REC_REGISTERED = 5;
	public static final int MSG_REC_UNREGISTERED = 6;

	/**
	 * Error codes go only to the Messenger, never to the Handler.
	 */
	public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 32;
	public static final int MSG_ERROR_CREATE_FILE = 33;
	public static final int MSG_ERROR_REC_START = 34;
	public static final int MSG_ERROR_AUDIO_RECORD = 35;
	public static final int MSG_ERROR_AUDIO_ENCODE = 36;
	public static final int MSG_ERROR_WRITE_FILE = 37;
	public static final int MSG_ERROR_CLOSE_FILE = 38;
	public static final int MSG_ERROR_INITIALIZE = 39;
	public static final int MSG_ERROR_STATUS = 40;

	/**
	 * Lifecycle: UNINITIALIZED or READY, then RECORDING, which can switch back and forth with
	 * PAUSING, then STOPPING, and READY again once the worker exits; release() forces
	 * UNINITIALIZED, which also ends the worker loop.
	 */
	public static final int STATUS_UNINITIALIZED = 0;
	public static final int STATUS_READY = 1;
	public static final int STATUS_RECORDING = 2;
	public static final int STATUS_PAUSING = 3;
	public static final int STATUS_STOPPING = 4;

	/**
	 * calculateFFT needs at least twice this many samples in one read, 512 shorts, or it yields no
	 * spectrum.
	 */
	private static final int FFT_POINTS = 256;
	private static final int MAGIC_SCALE = 10;

	private int mSampleRate;
	private int mChannelConfig;
	private int mAudioFormat;

	private int mBitRate;
	/**
	 * Twice the platform minimum; it is passed to AudioRecord as its buffer size and also used as
	 * the length of the short array the worker reads into.
	 */
	private int mBufferSize;
	private int mRecordVolume;

	/**
	 * Monitor for the stop() handshake: stop() waits on it and the worker notifies it when it
	 * finishes.
	 */
	private Object mLockObject = new Object();

	private String mFilePath = null;

	/**
	 * Volatile because callers write it and the worker thread polls it on every loop pass.
	 */
	private volatile int mStatus = STATUS_UNINITIALIZED;
	private volatile long mStartTime = 0;
	private volatile long mDuration = 0;
	private boolean mOutputFftData;
	/**
	 * The latest spectrum, replayed to a Messenger that registers while recording is paused.
	 */
	private volatile byte[] mLastFftData = null;

	private AudioRecord mAudioRecord = null;

	/**
	 * Duration at the last progress report, used to throttle reports to roughly every 450 ms of
	 * recorded time.
	 */
	private volatile long mLastDuration = 0;
	private volatile Messenger mMessenger = null;
	private volatile Handler mHandler = null;

	static {
		// Runs once when the class loads; if the native library is missing, class initialization
		// fails with UnsatisfiedLinkError.
		System.loadLibrary("mp3lame");
	}

	public RecMicToMp3() {
		mStatus = STATUS_UNINITIALIZED;
	}

	/**
	 * stop() blocks until any worker has finished, so the recorder is no longer in use when it is
	 * released here.
	 */
	public void release() {
		stop();
		if (mAudioRecord != null) {
			mAudioRecord.release();
			mAudioRecord = null;
		}
		mLastFftData = null;
		mMessenger = null;
		mStatus = STATUS_UNINITIALIZED;
	}

	/**
	 * Tries the requested rate first and then six fallbacks, each with 16-bit and then 8-bit
	 * samples, mono and then stereo: up to 7 × 2 × 2 = 28 combinations. The first recorder that
	 * reaches STATE_INITIALIZED is kept, and its settings are stored with status READY. If none
	 * works it returns false with mAudioRecord null and mStatus unchanged.
	 */
	private boolean initialize(int sampleRate) {
		// The worker of the last recording has finished with its recorder, so it is released here.
		if (mAudioRecord != null) {
			mAudioRecord.release();
		}
		mAudioRecord = null;

		int[] sampleRates = new int[] { sampleRate, 22050, 44100, 11025, 16000,
				8000, 32000 };
		short[] audioFormats = new short[] { AudioFormat.ENCODING_PCM_16BIT,
				AudioFormat.ENCODING_PCM_8BIT };
		short[] channelConfigs = new short[] { AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.CHANNEL_IN_STEREO };

		for (int rate : sampleRates) {
			for (short audioFormat : audioFormats) {
				for (short channelConfig : channelConfigs) {
					try {
						int minBufferSize = AudioRecord.getMinBufferSize(rate,
								channelConfig, audioFormat);
						// getMinBufferSize returns a negative error code for a combination the
						// device does not support, so that combination is skipped.
						if (minBufferSize <= 0) {
							continue;
						}
						mBufferSize = minBufferSize * 2;
					} catch (Exception e) {
						continue;
					}
					try {
						mAudioRecord = new AudioRecord(
								MediaRecorder.AudioSource.MIC, rate,
								channelConfig, audioFormat, mBufferSize);
						if (mAudioRecord != null
								&& mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
							mSampleRate = rate;
							mAudioFormat = audioFormat;
							mChannelConfig = channelConfig;
							mStatus = STATUS_READY;
							return true;
						} else {
							// A recorder that failed to initialize still holds native resources,
							// so it is freed before the next combination is tried.
							if (mAudioRecord != null) {
								mAudioRecord.release();
							}
							mAudioRecord = null;
						}
					} catch (Exception e) {
						continue;
					}
				}
			}
		}
		return false;
	}

	public boolean start(final String filePath, final int sampleRate,
			final int bitRate, final int volume) {
		// Refuses to start while recording, paused or stopping, so only one worker runs at a time.
		if (mStatus != STATUS_READY && mStatus != STATUS_UNINITIALIZED) {
			return false;
		}
		if (!initialize(sampleRate)) {
			sendMessageIfNeed(MSG_ERROR_INITIALIZE);
			return false;
		}
		mOutputFftData = false;
		mRecordVolume = volume;
		mBitRate = bitRate;
		mFilePath = filePath;
		// Resets timing so each recording's duration and progress reports count from zero.
		mStartTime = 0;
		mDuration = 0L;
		mLastDuration = 0L;
		try {
			// Set before the worker starts, so a stop() or pause() right after start() stands and a
			// worker that fails at once leaves READY behind.
			mStatus = STATUS_RECORDING;
			new Thread() {
				public void run() {
					FileOutputStream fos = null;
					try {
						short[] buffer = new short[mBufferSize];
						// Sized as 7200 bytes plus 1.25 times the byte size of the sample buffer;
						// for example, 4096 shorts gives 7200 + 10240 = 17440 bytes.
						byte[] mp3Buffer = new byte[(int) (7200 + (buffer.length * 2 * 1.25))];
						fos = new FileOutputStream(new File(mFilePath));
						try {
							// The encoder is set up before the recorder starts; any
							// IllegalStateException in this block is reported as
							// MSG_ERROR_REC_START.
							SimpleLame.init(mSampleRate, 1, mSampleRate,
									mBitRate);
							mAudioRecord.startRecording();
							sendMessageIfNeed(MSG_REC_STARTED);
							sendToHandlerIfNeed(MSG_REC_STARTED);
							mStartTime = System.currentTimeMillis();
							long start = System.currentTimeMillis();
							// Exits when release() sets UNINITIALIZED, and breaks out on STOPPING,
							// on a read error or on an encode error.
							while (mStatus != STATUS_UNINITIALIZED) {
								// While paused, the recorder is stopped once and start is reset
								// each pass, so paused time never adds to mDuration; the loop
								// polls every 100 ms.
								if (mStatus == STATUS_PAUSING) {
									start = System.currentTimeMillis();
									if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
										mAudioRecord.stop();
										sendMessageIfNeed(MSG_REC_PAUSED);
									}
									try {
										Thread.sleep(100);
									} catch (Exception e) {

									}
									continue;
								}
								if (mStatus == STATUS_STOPPING) {
									break;
								}
								// After a resume the recorder is still stopped from the pause, so
								// it is restarted here before the next read.
								if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
									try {
										mAudioRecord.startRecording();
										sendMessageIfNeed(MSG_REC_RESUMED);
									} catch (IllegalStateException e) {
										e.printStackTrace();
										sendMessageIfNeed(MSG_ERROR_REC_START);
									} catch (Throwable e) {
										mAudioRecord.stop();
									}
								}
								int readSize = mAudioRecord.read(buffer, 0,
										mBufferSize);
								// A negative result is an AudioRecord error code and ends the
								// recording; a zero-length read is skipped, and its time is
								// counted on the next read.
								if (readSize < 0) {
									sendMessageIfNeed(MSG_ERROR_AUDIO_RECORD);
									break;
								} else if (readSize != 0) {
									// With spectrum data every buffer is sent; without it, a
									// report goes out only after 450 ms more of recorded time.
									if (mMessenger != null) {
										byte[] data = null;
										if (mOutputFftData) {
											data = calculateFFT(buffer,
													readSize);
										}
										if (data != null) {
											mLastFftData = data;
										}
										if (data != null) {
											sendMessageIfNeed(
													MSG_DELIVER_DATA,
													(int) (mDuration / 1000L),
													data);
										} else {
											if (mDuration - mLastDuration >= 450L) {
												sendMessageIfNeed(
														MSG_DELIVER_DATA,
														(int) (mDuration / 1000L),
														null);
												mLastDuration = mDuration;
											}

										}
									}
									// Also fires when the duration has not moved since the last
									// report, which is true on the first read when both are 0; the
									// Messenger and Handler paths share mLastDuration.
									if (mHandler != null) {
										if (mDuration - mLastDuration >= 450L
												|| mDuration == mLastDuration) {
											sendToHandlerIfNeed(
													MSG_DELIVER_DATA,
													(int) (mDuration / 1000L));
											mLastDuration = mDuration;
										}
									}

									SimpleLame.trick(buffer, readSize,
											mRecordVolume);
									int encodedSize = SimpleLame.encode(buffer,
											buffer, readSize, mp3Buffer);
									// A negative size ends the recording; zero means the encoder
									// has nothing to emit yet.
									if (encodedSize < 0) {
										sendMessageIfNeed(MSG_ERROR_AUDIO_ENCODE);
										break;
									} else if (encodedSize != 0) {
										try {
											fos.write(mp3Buffer, 0,
													encodedSize);
										} catch (IOException e) {
											// A failed write is reported, but recording goes on.
											sendMessageIfNeed(MSG_ERROR_WRITE_FILE);
										}
									}
									// Duration grows by the wall-clock time between reads, not by
									// the number of samples read.
									long t = System.currentTimeMillis();
									mDuration += (t - start);
									start = t;
								}
							}
							// Writes out any frames the encoder still holds after the loop ends; a
							// negative result is reported, and writing is still attempted for any
							// nonzero result.
							int flushResult = SimpleLame.flush(mp3Buffer);
							if (flushResult < 0) {
								sendMessageIfNeed(MSG_ERROR_AUDIO_ENCODE);
							}
							if (flushResult != 0) {
								try {
									fos.write(mp3Buffer, 0, flushResult);
								} catch (IOException e) {
									sendMessageIfNeed(MSG_ERROR_WRITE_FILE);
								}
							}
							mAudioRecord.stop();
							SimpleLame.close();
							sendMessageIfNeed(MSG_REC_STOPPED);
							sendToHandlerIfNeed(MSG_REC_STOPPED);
						} catch (IllegalStateException e) {
							sendMessageIfNeed(MSG_ERROR_REC_START);
							SimpleLame.close();
						} finally {
							try {
								fos.close();
							} catch (IOException e) {
							} finally {
								fos = null;
							}
						}
					} catch (FileNotFoundException e) {
						sendMessageIfNeed(MSG_ERROR_CREATE_FILE);
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						mLastFftData = null;
						// Under the lock, so a stop() waiting for the worker sees READY and wakes;
						// every exit path leaves status READY.
						synchronized (mLockObject) {
							if (mStatus == STATUS_STOPPING) {
								mStatus = STATUS_READY;
								mLockObject.notify();
							} else {
								mStatus = STATUS_READY;
							}
						}
					}
				}
			}.start();
		} catch (Exception e) {
			mStatus = STATUS_READY;
			return false;
		}
		return true;
	}

	/**
	 * Builds each input value from two shorts: the low byte of the first and the second shifted up
	 * by 8, scaled by 1/32768 and then by MAGIC_SCALE. For example, shorts 0x0034 and 0x0012 give
	 * 0x1234 = 4660, so 4660 / 32768 × 10 ≈ 1.42. The output has 512 bytes: bin 0 real, the last
	 * bin's real, then real and imaginary pairs for bins 1 to 254, each truncated to a byte.
	 */
	private byte[] calculateFFT(short[] buffer, int readSize) {
		if (readSize < FFT_POINTS * 2) {
			return null;
		}
		Complex complex[] = new Complex[FFT_POINTS];
		for (int i = 0; i < FFT_POINTS; i++) {
			int h = buffer[i * 2];
			h &= 0xFF;
			int l = buffer[i * 2 + 1];
			int value = (l << 8) | h;
			double ratio = (value * 1.0D) / (Short.MAX_VALUE + 1);
			double real = MAGIC_SCALE * ratio;
			complex[i] = new Complex(real, 0D);
		}
		complex = FFT.fft(complex);
		int size = complex.length;
		byte[] data = new byte[size * 2];
		data[0] = (byte) complex[0].re();
		data[1] = (byte) complex[complex.length - 1].re();
		for (int i = 1; i < complex.length - 1; i++) {
			data[i * 2] = (byte) complex[i].re();
			data[i * 2 + 1] = (byte) complex[i].im();
		}
		return data;
	}

	/**
	 * Blocks the caller until the worker finishes its current pass, flushes the encoder and sets
	 * READY; an interrupt ends the wait early and is swallowed.
	 */
	public void stop() {
		synchronized (mLockObject) {
			if (mStatus != STATUS_READY && mStatus != STATUS_UNINITIALIZED) {
				try {
					mStatus = STATUS_STOPPING;
					while (mStatus == STATUS_STOPPING) {
						mLockObject.wait();
					}
				} catch (Exception e) {

				}
				mLastFftData = null;
			}
		}
	}

	/**
	 * The worker acts on this at the start of its next loop pass, after the current read returns.
	 */
	public void pause() {
		if (mStatus == STATUS_RECORDING) {
			mStatus = STATUS_PAUSING;
		}
	}

	public void resume() {
		if (mStatus == STATUS_PAUSING) {
			mStatus = STATUS_RECORDING;
		}
	}

	public int getStatus() {
		return mStatus;
	}

	/**
	 * Sends MSG_REC_REGISTERED, then replays the current state so a client that joins
	 * mid-recording catches up; while paused it also resends the duration and the last spectrum.
	 */
	public void registerMessenger(Messenger messenger) {
		try {
			messenger.send(Message.obtain(null, MSG_REC_REGISTERED));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMessenger = messenger;
		switch (mStatus) {
		case STATUS_RECORDING:
			sendMessageIfNeed(MSG_REC_STARTED);
			break;
		case STATUS_PAUSING:
			sendMessageIfNeed(MSG_REC_PAUSED);
			sendMessageIfNeed(MSG_DELIVER_DATA, (int) (mDuration / 1000L),
					mLastFftData);
			break;
		}
	}

	/**
	 * The field is cleared first so the worker stops sending to it; with no Messenger registered,
	 * the send throws a NullPointerException, which is caught and printed.
	 */
	public void unregisterMessenger() {
		Messenger messenger = mMessenger;
		mMessenger = null;
		try {
			messenger.send(Message.obtain(null, MSG_REC_UNREGISTERED));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Handler receives only MSG_REC_STARTED, MSG_REC_STOPPED and progress reports, never the
	 * error codes.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Wall-clock milliseconds when the worker began recording; 0 until then.
	 */
	public long getStartTime() {
		return mStartTime;
	}

	public long getDuration() {
		return mDuration;
	}

	private void sendMessageIfNeed(int what) {
		sendMessageIfNeed(what, 0, null);
	}

	/**
	 * arg1 is always set, and obj only when non-null; a failed send is printed and the message is
	 * dropped.
	 */
	private void sendMessageIfNeed(int what, int arg1, Object obj) {
		if (mMessenger != null) {
			Message message = Message.obtain(null, what);
			if (obj != null) {
				message.obj = obj;
			}
			message.arg1 = arg1;
			try {
				mMessenger.send(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sendToHandlerIfNeed(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	/**
	 * Handler.sendMessage sets the message target, so the null passed to obtain does not matter.
	 */
	private void sendToHandlerIfNeed(int what, int arg1) {
		if (mHandler != null) {
			Message message = Message.obtain(null, what);
			message.arg1 = arg1;
			mHandler.sendMessage(message);
		}
	}
}
