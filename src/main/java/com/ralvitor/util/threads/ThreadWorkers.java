/*
 * A pool worker that repeatedly takes the first task in the pool's list under DATA_LOCK and runs
 * it outside the lock. When the list is empty it waits up to 20 seconds; if the list is still
 * empty after that, it clears isWorking and the thread ends.
 */
package com.ralvitor.util.threads;

/**
 * Workers for threadpool.
 */
class ThreadWorkers extends Thread
{
	private ThreadPool pool = ThreadPool.getInstance();
	private Runnable t;
	private static final int MAX_FREE_TIME = 20000;
	boolean isWorking = true;

	boolean isFree;
	private static int i = 0;

	public ThreadWorkers()
	{
		setName("pool_thread:" + i++);
	}

	@Override
	public void run()
	{
		while (true)
		{
			try
			{
				while (true)
				{
					t = null;
					synchronized (ThreadPool.DATA_LOCK)
					{
						if (pool.tasks != null && !pool.tasks.isEmpty())
						{
							t = pool.tasks.get(0);
							pool.tasks.remove(0);
						} else
						{
							isFree = true;
							ThreadPool.DATA_LOCK.wait(MAX_FREE_TIME);
							isFree = false;
							if (pool.tasks != null && !pool.tasks.isEmpty())
							{
							} else
							{
								isWorking = false;
								return;
							}
						}
					}
					if (t != null)
						t.run();
				}
			} catch (Exception e)
			{
				// A task that throws is reported here, and the outer loop keeps the worker running
				// for the next task.
				e.printStackTrace();
			}
		}
	}
}
