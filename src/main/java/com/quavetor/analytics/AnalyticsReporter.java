/*
 * Records analytics events and user actions as one JSON object per line in a local file named
 * after a random instance id. The constructor opens the file, locks it and starts a single-thread
 * executor. submitEvent and submitAction build each record, and submitJson stamps it and queues
 * the write, so lines appear in submission order. waitPending drains the queue and keeps the file,
 * while abort drains it and deletes the file. Both leave every field null and the reporter
 * disabled for good, since only the constructor can enable it.
 */
package com.quavetor.analytics;

import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonString;
import com.quavetor.model.json.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileLock;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Writes analytics records asynchronously to a local file using an executor service.
 */
public class AnalyticsReporter implements IAnalyticsReporter {
	private static final JsonString JSON_API_KEY = JsonUtil
		.toJson("YOUR_ANALYTICS_API_KEY");
	private static final JsonString JSON_EVENT = JsonUtil.toJson("event");
	private static final JsonString JSON_ACTION = JsonUtil.toJson("action");

	/**
	 * Gate for every public method; it becomes true only once the file, lock, writer and executor
	 * all exist.
	 */
	private boolean mEnabled = false;
	private String mInstanceId;
	private ExecutorService mExecutorService;
	private OutputStreamWriter mFileWriter;
	private FileOutputStream mOutputStream;
	private FileLock mFileLock;
	private File mFile;

	/**
	 * Enabling can fail without an exception reaching the caller: if opening or locking the file
	 * throws, the reporter stays disabled and every call becomes a no-op.
	 */
	public AnalyticsReporter(boolean enable) {
		setEnabled(enable);
	}

	@Override
	public void submitEvent(String type, JsonObject properties) {
		if (!mEnabled) {
			return;
		}

		JsonObject obj = new JsonObject();
		obj.put("type", JSON_EVENT);
		obj.put("tag", JsonUtil.toJson(type));

		if (properties != null) {
			obj.put("properties", properties);
		}

		submitJson(obj);
	}

	@Override
	public void submitAction(String type, Object source, JsonObject properties) {
		if (!mEnabled) {
			return;
		}

		JsonObject obj = new JsonObject();
		obj.put("type", JSON_ACTION);
		obj.put("action", JsonUtil.toJson(type));

		// Only the runtime class name of the source is recorded, not its state.
		if (source != null) {
			obj.put("source", JsonUtil.toJson(source.getClass().getName()));
		}

		if (properties != null) {
			obj.put("properties", properties);
		}

		submitJson(obj);
	}

	/**
	 * Fields are nulled after closing, so a second call returns at the mEnabled check instead of
	 * touching null fields.
	 */
	@Override
	public void waitPending() {
		if (!mEnabled) {
			return;
		}

		// Stop accepting new jobs, and wait for the pending ones to finish.
		mExecutorService.shutdown();
		try {
			while (!mExecutorService.awaitTermination(3, TimeUnit.SECONDS)) {
				System.out.println("Taking a while to clear the analytics jobs ...");
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			mFileLock.release();
			mFileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mEnabled = false;
		mInstanceId = null;
		mExecutorService = null;
		mFileWriter = null;
		mOutputStream = null;
		mFileLock = null;
		mFile = null;
	}

	@Override
	public void abort() {
		setEnabled(false);
	}

	private void setEnabled(boolean enable) {
		if (mEnabled != enable) {
			if (enable) {
				mInstanceId = UUID.randomUUID().toString();
				// With the property unset, the empty first segment makes the path relative, so the
				// file is created in the working directory.
				String analyticsPath = System.getProperty("dc.analytics.path", "");

				try {
					mFile = Path.of(analyticsPath, mInstanceId + "_analytics.json").toFile();
					mOutputStream = new FileOutputStream(mFile);
					mFileLock = mOutputStream.getChannel().lock();
					mFileWriter = new OutputStreamWriter(mOutputStream);
				} catch (IOException e) {
					e.printStackTrace();
					// Only the stream can need cleanup here, because the lock and writer are
					// created after the steps that throw.
					if (mOutputStream != null) {
						try {
							mOutputStream.close();
						} catch (IOException closeError) {
							closeError.printStackTrace();
						}
						mFile.delete();
						mOutputStream = null;
					}
				}

				// The writer is assigned last, so a non-null writer means every earlier step
				// succeeded.
				if (mFileWriter != null) {
					mExecutorService = Executors.newSingleThreadExecutor();
					mEnabled = true;
				}
			} else {
				// Stop accepting new jobs, and wait for the pending ones to finish.
				mExecutorService.shutdown();
				try {
					while (!mExecutorService.awaitTermination(3, TimeUnit.SECONDS)) {
						System.out.println("Taking a while to clear the analytics jobs ...");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				try {
					// Closing the writer also closes the stream and its channel, which releases
					// the lock before the file is deleted.
					mFileWriter.close();
					mFile.delete();
				} catch (IOException e) {
					e.printStackTrace();
				}

				mEnabled = false;
				mInstanceId = null;
				mExecutorService = null;
				mFileWriter = null;
				mOutputStream = null;
				mFileLock = null;
				mFile = null;
			}
		}
	}

	private void submitJson(JsonObject obj) {
		if (JSON_API_KEY != null) {
			obj.put("api_key", JSON_API_KEY);
		}
		obj.put("instance", JsonUtil.toJson(mInstanceId));
		// Seconds since the epoch by integer division, e.g. 1234567 ms becomes 1234.
		obj.put("timestamp", JsonUtil.toJson(System.currentTimeMillis() / 1000L));

		// The queued task writes the already-completed object on the executor thread and flushes
		// after each line, so the file stays current. A failed write is printed and that record is
		// dropped.
		mExecutorService.submit(() -> {
			try {
				mFileWriter.write(obj.toString() + "\n");
				mFileWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
	}

}
