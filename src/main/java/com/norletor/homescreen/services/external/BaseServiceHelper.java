/*
 * Binds to a service named by package and class, and lets callers use its interface before the
 * connection exists. Calls made through the proxy from getServiceBinder, and calls to unbind, run
 * at once while a binder is held. Otherwise they are queued and replayed in order after
 * onServiceConnected turns the IBinder into the interface through the delegate. A disconnect
 * clears the binder, so later calls queue again and retry binding.
 */
package com.norletor.homescreen.services.external;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BaseServiceHelper<T extends IInterface> implements ServiceConnection {

	protected interface ServiceConnectedDelegate<T extends IInterface> {
		public T onServiceConnected(IBinder binder);
	}

	private T serviceBinder;

	private ConcurrentLinkedQueue<Runnable> postBindTasks = new ConcurrentLinkedQueue<>();

	private Context context;
	private Class<T> tClass;
	private String packageName;
	private String className;
	private ServiceConnectedDelegate<T> listener;
	private boolean bound;

	public BaseServiceHelper(Context context, Class<T> tClass, String packageName, String className, ServiceConnectedDelegate listener) {
		this.context = context;
		this.tClass = tClass;
		this.packageName = packageName;
		this.className = className;
		this.listener = listener;
		bind();
	}

	protected T getServiceBinder() {
		// Each proxied call returns null at once, and the real call may run later, so the caller
		// never sees a return value from the service; invocation failures are only printed.
		return tClass.cast(Proxy.newProxyInstance(tClass.getClassLoader(), new Class[] {tClass}, (proxy, method, args) -> {
			runOrDelayUntilBound(() -> {
				try {
					method.invoke(serviceBinder, args);
				} catch (IllegalAccessException | InvocationTargetException e) {
					e.printStackTrace();
				}
			});
			return null;
		}));
	}

	private void bind() {
		if (!bound) {
			Intent bindIntent = new Intent();
			bindIntent.setClassName(packageName, className);
			// bound records whether bindService accepted the request, and a false result lets the
			// next queued call try again.
			bound = context.bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
		}
	}

	public void unbind() {
		if (bound) {
			// Queued in order after earlier calls, so pending calls reach the service before it is
			// unbound.
			runOrDelayUntilBound(() -> {
				context.unbindService(this);
				bound = false;
			});
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		serviceBinder = listener.onServiceConnected(service);
		while (!postBindTasks.isEmpty()) {
			Runnable r = postBindTasks.poll();
			if (r == null) {
				break;
			}
			r.run();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		serviceBinder = null;
	}

	private void runOrDelayUntilBound(Runnable r) {
		if (serviceBinder != null) {
			r.run();
		} else {
			postBindTasks.add(r);
			bind();
		}
	}

}
