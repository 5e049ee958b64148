/*
 * Runs JSON requests to the server one at a time on a single background thread and turns each
 * response into a typed result through the subclass's convertData. A call to loadData reports
 * onLoadStart on the calling thread and then queues a task ordered by priority. The task sends the
 * params, converts the response and reports completion or failure to the listener from the worker
 * thread. The database helper is opened lazily during conversion and released after every task, so
 * each task starts with no helper held.
 */
package de.elvetec.deerberg_shopping_app.remote.loaders;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.elvetec.deerberg_shopping_app.db.DatabaseHelper;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.remote.JsonRemoteClient;
import de.elvetec.deerberg_shopping_app.remote.ObjectMapperFactory;
import de.elvetec.deerberg_shopping_app.remote.RemoteException;
import de.elvetec.deerberg_shopping_app.remote.request.Params;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public abstract class BaseLoader<T> {

	private static final int THREAD_POOL_SIZE = 1;
	/**
	 * Shared by subclasses as the monitor for their lazily created singletons.
	 */
	protected static final Object locker = new Object();
	/**
	 * Counter for default priorities. Because it is static, all loaders share it, and each
	 * constructor resets it to 0.
	 */
	private static int LAST_PRIORITY;

	private final Logger logger = Logger.getLogger(BaseLoader.class);
	private final Context context;
	private final JsonRemoteClient jsonClient;
	private final ObjectMapper objectMapper;
	private ExecutorService loadingExecutor;
	private DatabaseHelper helper;
	/**
	 * Message sent to listeners when a response can't be converted; it stays null if the settings
	 * lookup fails.
	 */
	private String cantRecognizeResponse; 


	protected BaseLoader(Context context) {
		this.context = context;
		this.jsonClient = new JsonRemoteClient(context);
		this.objectMapper = ObjectMapperFactory.createObjectMapper();
		this.objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		LAST_PRIORITY = 0;
		try {
			cantRecognizeResponse = SettingsUtils.getStringByAlias("Errors.cantRecognizeResponse");
		} catch (MisconfigurationException e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Takes the next counter value, so after a reset the first call gets priority 1 and the next
	 * gets 2. Lower numbers run first, so calls are served in the order they were made.
	 */
	protected final void loadData(Params params, OnLoadListener<T> listener){
		loadData(++LAST_PRIORITY, params, listener);
	}

	/**
	 * A priority below the counter's current value lets a task run before ones already waiting. A
	 * task submitted while the worker is idle runs at once without being compared.
	 */
	protected final void loadData(int priority, Params params, OnLoadListener<T> listener) {
		if (listener == null || params == null) {
			throw new IllegalArgumentException("Wrong arguments were passed");
		}

		listener.onLoadStart(params);
		initExecutorIfNeed();
		loadingExecutor.execute(new BaseRunnable(priority, params, listener));
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * Synchronized with releaseHelper, so opening and releasing the shared helper don't interleave
	 * between threads.
	 */
	protected synchronized DatabaseHelper getHelper() {
		if (helper == null) {
			helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		}
		return helper;
	}

	protected synchronized void releaseHelper() {
		if (helper != null) {
			OpenHelperManager.releaseHelper();
			helper = null;
		}
	}

	protected abstract T convertData(ObjectMapper objectMapper, String response) throws Exception;

	private void initExecutorIfNeed() {
		if (loadingExecutor == null || loadingExecutor.isShutdown()) {
			// Orders waiting tasks by ascending priority. The initial capacity is only a size
			// hint, and the queue grows as needed.
			BlockingQueue<Runnable> taskQueue = new PriorityBlockingQueue<Runnable>(THREAD_POOL_SIZE, new Comparator<Runnable>() {
				@Override
				public int compare(Runnable r1, Runnable r2) {
					int result = 0;
					// Runnables of any other type compare as equal.
					if (r1 instanceof BaseLoader.BaseRunnable && r2 instanceof BaseLoader.BaseRunnable) {
						BaseRunnable br1 = (BaseRunnable) r1;
						BaseRunnable br2 = (BaseRunnable) r2;
						result = br1.compareTo(br2);
					}
					return result;
				}
			});
			// With core and maximum size both 1, tasks run strictly one after another.
			loadingExecutor = new ThreadPoolExecutor(THREAD_POOL_SIZE, THREAD_POOL_SIZE, 0L, TimeUnit.MILLISECONDS, taskQueue, Executors.defaultThreadFactory());
		}
	}

	public interface OnLoadListener<T> {
		public abstract void onLoadStart(Params params);

		public abstract void onLoadingFailed(Params params, String message);

		public abstract void onLoadingCancelled(Params params);

		public abstract void onLoadingComplete(Params params, T data);
	}

	private final class BaseRunnable implements Runnable {

		private final Integer priority;
		private final Params params;
		private final OnLoadListener<T> listener;

		private BaseRunnable(int priority, Params params, OnLoadListener<T> listener) {
			this.priority = priority;
			this.params = params;
			this.listener = listener;
		}

		public int compareTo(BaseRunnable another) {
			return priority.compareTo(another.priority);
		}

		@Override
		public void run() {
			try {
				// Blocks the worker thread until the server answers.
				String response = jsonClient.sendToServer(params.getRequestObject(), params.getAction());

				T loadedData = convertData(objectMapper, response);
				listener.onLoadingComplete(params, loadedData);
			} catch (RemoteException e) {
				logger.error(e.getMessage(), e);
				listener.onLoadingFailed(params, e.getMessage());
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				listener.onLoadingFailed(params, cantRecognizeResponse);
			}
			finally {
				// Releases the helper after success or failure, so the next convertData call opens
				// it again through getHelper.
				releaseHelper();
			}
		}


	}
}
