/*
 * Queues Runnables under DATA_LOCK and keeps up to MAX_WORKERS ThreadWorkers threads that take
 * tasks from the shared list. addTask appends a task, counts free workers and reusable slots,
 * starts a new worker when queued tasks outnumber free ones, and then wakes one thread waiting on
 * the lock.
 */
package com.ralvitor.util.threads;

import java.util.LinkedList;
import java.util.List;

/**
 * 线程池：任务排队，由 ThreadWorkers 取出执行；空闲 20 秒的工作线程自行退出，需要时再创建。
 */
public class ThreadPool
{
	static final Object DATA_LOCK = new Object();
	private static final int MAX_WORKERS = 5;
	private static ThreadPool instance;

	List<Runnable> tasks = new LinkedList<Runnable>();
	private ThreadWorkers[] workers = new ThreadWorkers[MAX_WORKERS];

	// 不在构造时创建线程：ThreadWorkers 的字段初始化会调用 getInstance()
	private ThreadPool()
	{
	}

	public static ThreadPool getInstance()
	{
		if (instance == null)
		{
			synchronized (ThreadPool.class)
			{
				if (instance == null)
				{
					instance = new ThreadPool();
				}
			}
		}
		return instance;
	}

	public void addTask(Runnable r)
	{
		synchronized (DATA_LOCK)
		{
			tasks.add(r);
			int free = 0;
			int dead = -1;
			for (int i = 0; i < workers.length; i++)
			{
				ThreadWorkers w = workers[i];
				// A null, non-working or finished slot can be reused, and the lowest such index is
				// kept.
				if (w == null || !w.isWorking || !w.isAlive())
				{
					if (dead < 0)
						dead = i;
				} else if (w.isFree)
				{
					free++;
				}
			}
			// 等待的任务多于空闲线程时，补一个工作线程
			if (tasks.size() > free && dead >= 0)
			{
				workers[dead] = new ThreadWorkers();
				workers[dead].start();
			}
			DATA_LOCK.notify();
		}
	}
}
