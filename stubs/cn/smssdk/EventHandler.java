// Stand-in for the SMS verification SDK, which can't be had here: told of each SMS event.
package cn.smssdk;

public abstract class EventHandler {
	public abstract void afterEvent(int event, int result, Object data);
}
