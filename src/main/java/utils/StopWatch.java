/*
 * Measures elapsed milliseconds since start or the last lap; waitUntil sleeps until minTime ms
 * have passed since that point.
 */
package utils;

public class StopWatch {
	long time = 0;
	long lastTime = 0;
	public void start() {
		time = System.currentTimeMillis();
	}
	
	public float newLap() {
		long newTime = System.currentTimeMillis();
		// Example: laps 1500 ms apart return 1.5.
		lastTime = newTime - time;
		time = newTime;
		return lastTime / 1000f;
	}
	
	public void waitUntil(long minTime) {
		long sleepTime = minTime - currentTime();
		if(sleepTime > 0) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				Logger.log(e);
			}
		}
	}
	
	public long currentTime() {
		return System.currentTimeMillis() - time;
	}
}
